package com.dalravik.communicate;

import android.os.Handler;

/**
 * 功能描述：统一操作终端接收的接口，
 * 可调用接口中的方法来操作（准备、起始、停止、恢复、释放）终端的接收
 * 
 */
public interface AcceptInterface {

	/**
	 * 为接收声音做⼀些准备⼯作
	 */
	public void prepare();

	/**
	 * 启动终端接收声音
	 */
	public void start();

	/**
	 * 停止终端接收声音
	 */
	public void stop();
	/**
	 * 释放资源
	 */
	public void release();

	/**
	 * 返回接收线程是否在运行
	 * @return 接收线程是否在运行
	 */
	public boolean isrunning();

	/**
	 * 恢复接收，设置新的handler和callback
	 * @param himg
	 * @param callback
	 */
	public void resume(Handler himg, CommunicateManager.DataAnalyzeCallback callback);
}
