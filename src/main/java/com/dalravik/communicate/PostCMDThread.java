/*
 * Plays command waveforms through an AudioTrack on a NativeHandlerThread and reports each
 * completed send to the Handler. The constructor first creates the track, whose minimum buffer
 * size then sets the chunk size for the shared OutputBufferMaker. play and start post mRunnable,
 * which looks up the command for the current measure type and writes two low-amplitude lead-in
 * blocks. It then writes the cached waveform chunk by chunk and finally sends the command bytes as
 * hex with a time stamp.
 */
package com.dalravik.communicate;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioConstants;
import com.dalravik.common.AudioUtils;
import com.dalravik.common.CmdInfo;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * @description: 发送指令的线程
 */
public class PostCMDThread implements CommunicateInterface {

	private static final String TAG = "PostCMDThread";
	
	/** 发送线程传递的参数 **/
	private OutputBufferMaker mOutputBufferMaker;
	private int mCommunicateType;
	
	/** 音频设置参数 **/
	private int mFrequency = 44100;
	private AudioTrack mTrack;
	/**
	 * volatile because cancel() clears it from another thread while the chunk loop in mRunnable
	 * polls it.
	 */
	private volatile boolean isPlaying = false;
	private final int SAMPLESPERBIT = 32;//每bit采32个点

	private NativeHandlerThread mNativeHandlerThread;
	private Handler mHandler;
	/**
	 * Used as the chunk length, counted in shorts, and as the minBufSize given to
	 * OutputBufferMaker.
	 */
	private int audioTrackMinBufferSize;
	
	public PostCMDThread(Handler handler) {
		mHandler = handler;
		// The order matters: prepare() needs the audioTrackMinBufferSize that setupAudioTrack()
		// sets.
		setupAudioTrack();
		prepare();
	}
	
	private void prepare() {
		// An existing OutputBufferMaker is reused with the sizes it was built with; a new one is
		// made only when none exists.
		mOutputBufferMaker = OutputBufferMaker.getInstance();
		if(mOutputBufferMaker == null)
			mOutputBufferMaker = new OutputBufferMaker(SAMPLESPERBIT, this.audioTrackMinBufferSize);
		mNativeHandlerThread = new NativeHandlerThread(TAG);
	}
	
	private void setupAudioTrack() {
		try {
			// audioTrackBufferSize为当前AudioTrack初始化所需要用到的缓冲区的最小尺寸大小
			int audioTrackBufferSize = AudioTrack.getMinBufferSize(mFrequency,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			this.audioTrackMinBufferSize = audioTrackBufferSize;
			// 多媒体音量的流模式输出
			mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mFrequency, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, audioTrackBufferSize, AudioTrack.MODE_STREAM);
			AudioUtils.printLogInfo(TAG, "PostCMDThread audioTrackBufferSize:==>" + audioTrackBufferSize);
		} catch (IllegalArgumentException e) {
			// On failure mTrack stays null, and the handler receives message 71.
			AudioUtils.sendMessage(TAG, this.mHandler, 71, 0, 0, "初始化track失败");
			e.printStackTrace();
		}
	}

	private void sendCmdOverAndNotify() {
		short[] sendCmdHex = AudioConstants.CMD_MAP.get(AudioConfigurations.getMeasureType()).get(this.mCommunicateType);
		if(sendCmdHex == null)
			return;

		CmdInfo cmdInfo = AudioUtils.getCmdInfo(sendCmdHex);
		
		StringBuffer sb = new StringBuffer();
		sb.append("<");
		sb.append(getCurrentTime());
		sb.append(">");
		// Prints bytes start..end inclusive, separated by commas. For each byte, 0xFF & b |
		// 0xFFFFFF00 gives eight hex digits ending in that byte (0x0A gives ffffff0a), and
		// substring(6) keeps "0a".
		for(int j = cmdInfo.start; j < cmdInfo.end; j ++) {
			sb.append(Integer.toHexString(0xFF & (sendCmdHex[j]) | 0xFFFFFF00).substring(6));
			sb.append(",");
		}
		sb.append(Integer.toHexString(0xFF & (sendCmdHex[cmdInfo.end]) | 0xFFFFFF00).substring(6));
		AudioUtils.sendMessage(TAG, mHandler, AudioConstants.MSG_SEND_CMD_OVER, 0, 0, sb.toString());
	}
	
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			isPlaying = true;
			short[] sendCmdHex = AudioConstants.CMD_MAP.get(AudioConfigurations.getMeasureType()).get(mCommunicateType);
			if(sendCmdHex == null)
				return;

			// Uses the same rounding as OutputBufferMaker's buffer size. For example, 10 bytes
			// with size 1024 gives 2880/1024+1 = 3 chunks.
			int chunkCount = ((sendCmdHex.length*9*SAMPLESPERBIT/audioTrackMinBufferSize) + 1);
	        short[] bufferTmp = mOutputBufferMaker.getOutputBuf(mCommunicateType);
	        short[] bufferToPlay = new short[audioTrackMinBufferSize];
	        try {
				if(mTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					mTrack.play();
					playTrackClip();
					// When the waveform ends mid-chunk, bufferToPlay keeps the earlier chunk's
					// samples past the copied part and is still written at full length.
					for(int i = 0; isPlaying && i < chunkCount; i ++) {
						/** 从buffer偏移i个拿出minbufsize长度的数据，不够就只拷剩余部分 **/
						if((i + 1) * audioTrackMinBufferSize > bufferTmp.length)
				        	System.arraycopy(bufferTmp, i * audioTrackMinBufferSize, bufferToPlay, 0,
									bufferTmp.length - i * audioTrackMinBufferSize);
				        else System.arraycopy(bufferTmp, i * audioTrackMinBufferSize, bufferToPlay, 0,
				        		audioTrackMinBufferSize);
						/**直接写到音频输出 **/
				        mTrack.write(bufferToPlay, 0, bufferToPlay.length);
				    }
					// A send ended by cancel() is not reported.
					if(!isPlaying)
						return;
					// Cleared only when a send finishes normally, before the completion message is
					// sent.
					isPlaying = false;
				} else {
					AudioUtils.printLogErr(TAG, "AudioTrack is not initialized!");
					return;
				}
				AudioUtils.printLogInfo(TAG, "send cmd over: " + Arrays.toString(sendCmdHex));
				sendCmdOverAndNotify();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
	};
	
	/**
	 * Writes a sine of amplitude -1000 with a 64-sample period (π/32 per sample) twice; this is
	 * skipped if play() did not start the track.
	 */
	private void playTrackClip() {//发数据前先写两段低幅度前导波形
		if(this.mTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			short[] buffer = new short[this.audioTrackMinBufferSize];
			for(int i = 0; i < this.audioTrackMinBufferSize; i ++)
				buffer[i] = (short) (-1000.0 * Math
						.sin(Math.PI / 32 * i + Math.PI));
		       //直接写到音频输出 
		    for(int j = 0; j<2; j++)
		        this.mTrack.write(buffer, 0, buffer.length);
		}
		else
			AudioUtils.printLogInfo(TAG, "AudioTrack is not playing!");
	}

	private String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date curDate =  new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * Queues a send that sets the type when it runs, so each send keeps its own type. start()
	 * resends whatever type was set last.
	 */
	public void play(final int cmdtype) {
		mNativeHandlerThread.post(new Runnable() {
			@Override
			public void run() {
				mCommunicateType = cmdtype;
				mRunnable.run();
			}
		});
	}
	
	public void start() {
		mNativeHandlerThread.post(mRunnable);
	}
	
	/**
	 * Ends the chunk loop of a send, and stops the track only if it is currently playing.
	 */
	public void cancel() {
		this.isPlaying = false;
		if(this.mTrack != null)
			if(this.mTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
				this.mTrack.stop();
	}
	
	/**
	 * After stop(), both the track and the handler thread are null, so this object cannot send
	 * again.
	 */
	public void stop() {
		cancel();
		release();
		if(mNativeHandlerThread != null) {
			mNativeHandlerThread.stop();
			mNativeHandlerThread = null;
		}
	}

	public void release() {
		if(this.mTrack != null) {
			this.mTrack.release();
			this.mTrack = null;
		}
	}
	
	/**
	 * Only stores the value; the track was already created in the constructor with the earlier
	 * frequency.
	 */
	public void configureFreq(int frequency) {
		this.mFrequency = frequency;
	}

	@Override
	public void setCommunicateType(int type) {
		this.mCommunicateType = type;
	}

	@Override
	public void configure(boolean threshold, boolean pulse, boolean standard) {}
	
	public void resume(Handler handler) {
		mHandler = handler;
	}
}
