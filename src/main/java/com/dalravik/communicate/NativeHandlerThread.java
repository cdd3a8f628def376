/*
 * Runs posted Runnables one at a time, in posting order, on its own looper thread, which starts as
 * soon as the object is constructed.
 */
package com.dalravik.communicate;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 功能描述：带消息队列的工作线程，构造时即启动，任务按投递顺序在该线程上执行
 */
public class NativeHandlerThread {

	private HandlerThread mHandlerThread;
	private Handler mHandler;

	public NativeHandlerThread(String name) {
		mHandlerThread = new HandlerThread(name);
		mHandlerThread.start();
		// getLooper waits until the new thread has prepared its looper, so the Handler can be
		// created right after start.
		mHandler = new Handler(mHandlerThread.getLooper());
	}

	public void post(Runnable runnable) {
		mHandler.post(runnable);
	}

	public void postDelayed(Runnable runnable, long delayMillis) {
		mHandler.postDelayed(runnable, delayMillis);
	}

	/**
	 * 结束线程：已到时的任务（如刚投递的停止任务）先执行完，延时未到的任务被丢弃
	 */
	public void stop() {
		mHandlerThread.quitSafely();
	}
}
