/*
 * Runs one measuring exchange from start to finish. DeviceAudioSource supplies the audio, an
 * AudioCommunicater in BSM mode sends commands and reports them on a main-looper Handler, and each
 * decoded packet reaches the callback, which stores a device-ID or status text through
 * DatabaseOperator. The test thread drives everything by polling two counters and idling the main
 * looper. While it waits for the second command it also advances the looper clock. Each reply is
 * queued only after the matching command has been counted, and the stored records are printed
 * before release.
 */
package com.dalravik.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioConstants;
import com.dalravik.common.AudioDataPacketInfo;
import com.dalravik.common.AudioUtils;
import com.dalravik.common.StatusTable;
import com.dalravik.communicate.AudioCommunicater;
import com.dalravik.communicate.CommunicateManager;
import com.dalravik.database.DatabaseOperator;
import com.dalravik.device.DeviceAudioSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The library's example: an app's part in measuring with the blood sugar meter. Robolectric is
 * its Android host, and the device stand-in (DeviceAudioSource) answers in the device's place.
 * Run it with: mvn -q test -Dtest=MeasureExample
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureExample {

	/**
	 * Counts MSG_SEND_CMD_OVER messages and packets passed to the callback; waitFor polls both to
	 * pace the exchange.
	 */
	private final AtomicInteger sends = new AtomicInteger();
	private final AtomicInteger packets = new AtomicInteger();

	@Test
	public void measure() throws InterruptedException {
		// Installed first, so that AudioRecord reads come from DeviceAudioSource, which returns
		// silence until answer queues a reply.
		DeviceAudioSource.install();
		Context context = RuntimeEnvironment.getApplication();
		final Map<String, String> settings = new HashMap<String, String>();
		settings.put(AudioConfigurations.MEASURE_TYPE, AudioConstants.MEASURE_TYPE_BSM);
		settings.put(AudioConfigurations.RECORD_RESULTS_TO_DB, "true");
		final DatabaseOperator database = new DatabaseOperator(context);

		// Runs only when waitFor idles the main looper; it logs every message and counts the
		// finished sends.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				System.out.println("message " + msg.what + ": " + msg.obj);
				if(msg.what == AudioConstants.MSG_SEND_CMD_OVER)
					sends.incrementAndGet();
			}
		};
		CommunicateManager.DataAnalyzeCallback callback = new CommunicateManager.DataAnalyzeCallback() {
			@Override
			public void dataAnalyze(AudioDataPacketInfo packet) {
				packet.print();
				// An ID answer is stored as the translated device ID, and any other answer as the
				// StatusTable text for its packet info and status.
				database.addRecord(packet.function == AudioConstants.BSM_REPLY_TYPE_ID
						? AudioUtils.translateDeviceId(packet.data)
						: StatusTable.query((short) packet.packetInfo, packet.status));
				packets.incrementAndGet();
			}
		};
		// configure is overridden to apply the local settings map, so the BSM type and database
		// recording are in force once it is called below, before start.
		AudioCommunicater communicater = new AudioCommunicater(context, handler, callback,
				AudioConstants.MEASURE_TYPE_BSM) {
			@Override
			public void configure() {
				AudioConfigurations.configure(settings);
			}
		};
		communicater.configure();
		communicater.start();

		// the query is sent at once, the next command two seconds later
		waitFor(sends, 1, false);
		// Queued only after the first send has been counted, so the ID answer follows the query
		// instead of coming before it.
		DeviceAudioSource.answer(AudioConstants.BSM_REPLY_TYPE_ID, 0x00, 0x0e, 0x0c, 0x13, 0x03, 0x01, 0x02);
		waitFor(packets, 1, false);
		// runClock lets the looper's clock reach the delayed second command; the other waits only
		// run what is already due.
		waitFor(sends, 2, true);
		DeviceAudioSource.answer(AudioConstants.BSM_REPLY_TYPE_STATUS, AudioConstants.BSM_STATUS1);
		waitFor(packets, 2, false);

		// Prints the two stored lines, the device ID and then the status text, in the order they
		// arrived.
		System.out.print(database.getRecord());
		communicater.release();
	}

	/** Waits until the count is reached; with runClock the clock runs two seconds each second. */
	private void waitFor(AtomicInteger count, int value, boolean runClock) throws InterruptedException {
		// There is no time limit: the loop returns only once the count reaches value. step starts
		// at 1, so the first clock jump comes on the tenth pass, after about one second of sleep.
		for(int step = 1; count.get() < value; step ++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			if(runClock && step % 10 == 0)
				ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		}
	}
}
