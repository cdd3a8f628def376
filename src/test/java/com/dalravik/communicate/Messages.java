/*
 * Test helper that collects the messages sent to a main-looper handler by background threads.
 * count first runs the queued main-looper messages. await polls with real sleeps until the
 * requested message shows up or ten seconds pass.
 */
package com.dalravik.communicate;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Assert;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A main-looper handler that keeps the messages it gets, and waits for them in real time. */
public class Messages {

	public final List<Message> received = new CopyOnWriteArrayList<Message>();
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) keeps a copy, because the looper recycles the original after
			// handleMessage returns.
			received.add(Message.obtain(msg));
		}
	};

	public int count(int what) {
		// Messages posted from worker threads wait in the paused Robolectric main looper until
		// idle() delivers them.
		shadowOf(Looper.getMainLooper()).idle();
		int count = 0;
		for(Message message : received)
			if(message.what == what)
				count ++;
		return count;
	}

	/** Waits up to ten seconds for the n-th message of this kind and returns its text. */
	public String await(int what, int n) {
		// Real time is used here because the sender and receiver threads run outside the looper
		// clock.
		for(long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			if(count(what) >= n) {
				int seen = 0;
				for(Message message : received)
					if(message.what == what && ++ seen == n)
						return String.valueOf(message.obj);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		Assert.fail("no message " + what + " #" + n + " in " + received.size() + " messages");
		return null;
	}
}
