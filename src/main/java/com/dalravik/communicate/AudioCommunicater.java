/*
 * Abstract base that prepares audio communication with a terminal. The constructor registers a
 * LocalAudioManager as a headset-plug receiver and creates a named handler thread. start and stop
 * post tasks to that thread, and those tasks create, resume or release the CommunicateManager
 * singleton. release undoes all of this. resume rebinds the context and handler, registers the
 * receiver again and calls the subclass's configure.
 */
package com.dalravik.communicate;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

/**
 * 功能描述：这个类的作用，完成通信前的注册。
 * 具体做法：
 * 1. 在构造函数中注册 检测耳机拔插 的监听器；
 * 2. 测量的启动和停止交给内部的处理线程执行。
 */
public abstract class AudioCommunicater {

	/**
	 * This is refreshed from CommunicateManager.getInstance on every measure call, so it may refer
	 * to an instance created or released elsewhere.
	 */
	private CommunicateManager mCommunicateManager;
	private LocalNativeHandlerThread mNativeHandlerThread;
	private Context mContext;
	private Handler mHandler;
	private CommunicateManager.DataAnalyzeCallback mDataAnalyzeCallback;
	private LocalAudioManager mLocalAudioManager;
	/**
	 * Registration happens only when the context is non-null, so this flag keeps
	 * unregisterReceiver from unregistering a receiver that was never registered, or unregistering
	 * the same one twice.
	 */
	private boolean isHeadsetRegistered = false;

	public AudioCommunicater(Context context, Handler handler,
			CommunicateManager.DataAnalyzeCallback dataAnalyzeCallback, String measureType) {
		super();
		mContext = context;
		mHandler = handler;
		mDataAnalyzeCallback = dataAnalyzeCallback;
		registerHeadsetPlugReceiver();
		// measureType is used only in the thread name.
		mNativeHandlerThread = new LocalNativeHandlerThread("NativeHandlerThread" + "@" + measureType);
	}

	/**
	 * resume calls this hook after the headset receiver has been registered again.
	 */
	public abstract void configure();

	/**
	 * This reads a static method, so it works even when no context was given and no
	 * LocalAudioManager exists.
	 */
	public boolean getHeadsetPlugState(){
		return LocalAudioManager.getHeadsetPlugState();
	}

	/**
	 * 获取一个播放相关的管理类实例mLocalAudioManager
	 */
	private void registerHeadsetPlugReceiver(){
		if(null != mContext){
			mLocalAudioManager = new LocalAudioManager(mContext, mHandler);
			mLocalAudioManager.setMicrophoneOn();
			/**
			 * 检测耳机的拔插
			 */
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			mContext.registerReceiver(mLocalAudioManager, filter);
			isHeadsetRegistered = true;
		}
	}

	/**
	 * 由处理线程中的Runnable调用，开始测量
	 * @param type 通信类型
	 */
	private synchronized void startMeasure(int type){
		// The three measure methods synchronize on this object, so a start and a stop cannot
		// interleave.
		mCommunicateManager = CommunicateManager.getInstance();

		//若空，则创建，而后执行创建实例后的 start()函数， 非空则执行 resume()函数。
		if(null == mCommunicateManager){
			// The CommunicateManager constructor stores itself as the singleton, so later calls to
			// getInstance find this instance.
			mCommunicateManager = new CommunicateManager(mHandler, mDataAnalyzeCallback);
			//开始接收终端发来的声音信息
			mCommunicateManager.start(type);
		}else{//若实例已经创建，就执行恢复操作
			// When an instance already exists, only its handler and callback are swapped. The type
			// argument is ignored and no threads restart.
			mCommunicateManager.resume(mHandler, mDataAnalyzeCallback);
		}

	}

	private synchronized void startMeasure(){

		mCommunicateManager = CommunicateManager.getInstance();


		if(null == mCommunicateManager){

			mCommunicateManager = new CommunicateManager(mHandler, mDataAnalyzeCallback);

			mCommunicateManager.start();

		}else{

			mCommunicateManager.resume(mHandler, mDataAnalyzeCallback);

		}

	}

	private synchronized void stopMeasure(){

		mCommunicateManager = CommunicateManager.getInstance();

		if(null != mCommunicateManager){

			mCommunicateManager.release();

		}

	}

	/**
	 * Each method wraps a measure call in a Runnable and posts it to this thread, so starting and
	 * stopping never run on the caller's thread.
	 */
	private final class LocalNativeHandlerThread extends NativeHandlerThread {

		public LocalNativeHandlerThread(String name) {
			super(name);
		}

		public void doPost() {
			super.post(new Runnable() {
				@Override
				public void run() {
					startMeasure();
				}
			});
		}

		public void doPost(final int type) {
			super.post(new Runnable() {
				@Override
				public void run() {
					startMeasure(type);
				}
			});
		}

		public void stopM(){
			super.post(new Runnable() {
				@Override
				public void run() {
					stopMeasure();
				}
			});
		}

	}

	private void unregisterReceiver(){

		if(null != mLocalAudioManager && null != mContext && isHeadsetRegistered){

			mContext.unregisterReceiver(mLocalAudioManager);

			isHeadsetRegistered = false;

		}

	}

	/**
	 * stopMeasure releases the manager and clears the singleton. So, if the two tasks run in
	 * posting order, the startMeasure posted next finds no instance and builds a fresh one.
	 */
	public void start(){
		//启动前先停止正在进行的测量
		mNativeHandlerThread.stopM();
		//剩下的任务交给 mNativeHandlerThread 去处理
		mNativeHandlerThread.doPost();

	}

	public void start(int communicateType){

		mNativeHandlerThread.stopM();

		mNativeHandlerThread.doPost(communicateType);

	}

	public void stop(){

		mNativeHandlerThread.stopM();

	}

	/**
	 * This nulls the handler thread, so start and stop must not be called after release.
	 */
	public void release(){

		stop();

		unregisterReceiver();

		if(null != mNativeHandlerThread){
			mNativeHandlerThread.stop();
			mNativeHandlerThread = null;
		}

	}

	public void resume(Context context, Handler handler) {

		// This must run before mContext is replaced, because the receiver was registered on the
		// old context.
		unregisterReceiver();

		mContext = context;

		// Assigned before registerHeadsetPlugReceiver, so the new LocalAudioManager sends to it.
		mHandler = handler;

		registerHeadsetPlugReceiver();

		configure();

		// This is non-null only after a measure task has run at least once.
		if(null != mCommunicateManager){

			mCommunicateManager.resume(mHandler, mDataAnalyzeCallback);

		}

	}

}
