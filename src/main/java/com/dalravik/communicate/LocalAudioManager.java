/*
 * Unmutes the microphone and listens for headset plug broadcasts. It records the latest state in a
 * static flag and forwards the raw state to the handler as arg1 of MSG_HEADSET_PLUG_STATE_CHANGE.
 */
package com.dalravik.communicate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;

import com.dalravik.common.AudioConstants;
import com.dalravik.common.AudioUtils;

/**
 * 功能描述：打开麦克风，并监听耳机的拔插，把插拔状态发给handler
 */
public class LocalAudioManager extends BroadcastReceiver {

	private static final String TAG = "LocalAudioManager";
	/** 最近一次收到的耳机状态，true为已插入*/
	private static boolean headsetPlugState = false;
	private Context mContext;
	private Handler mHandler;

	public LocalAudioManager(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void setMicrophoneOn() {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMicrophoneMute(false);
	}

	/**
	 * Static, so the value is the last broadcast seen by any instance, and it reads false until
	 * the first one arrives.
	 */
	public static boolean getHeadsetPlugState() {
		return headsetPlugState;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
			// state: 1 插入, 0 拔出
			int state = intent.getIntExtra("state", 0);
			// A broadcast without the state extra counts as unplugged, because the default is 0.
			headsetPlugState = (state == 1);
			AudioUtils.sendMessage(TAG, mHandler, AudioConstants.MSG_HEADSET_PLUG_STATE_CHANGE, state, 0, (Object) null);
		}
	}
}
