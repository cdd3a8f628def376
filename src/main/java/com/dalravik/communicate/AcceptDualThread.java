/*
 * Receives reply frames from the microphone using two threads that share a CircularBuffer. The
 * record thread reads PCM chunks and appends them to the buffer, and can also write each sample to
 * the wave file. The decode thread takes chunks in order, demodulates them with AudioDecoder and
 * analyzes each frame. Valid frames become AudioDataPacketInfo packets, which go to the callback,
 * the queue and the handler, and can be written to the records file. Calls must run in the order
 * prepare, start, stop, then release, and resume may swap the handler and callback while both
 * threads run.
 */
package com.dalravik.communicate;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.dalravik.common.AnalyzedPackage;
import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioConstants;
import com.dalravik.common.AudioDataPacketInfo;
import com.dalravik.common.AudioUtils;
import com.dalravik.common.CircularBuffer;
import com.dalravik.decode.AudioDecodeResult;
import com.dalravik.decode.AudioDecoder;
import com.dalravik.decode.AudioResultAnalyzer;
import com.dalravik.savedata.AudioDataSaver;
import com.dalravik.savedata.RecordsSaver;

import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * 功能描述：终端接收。录音线程把麦克风数据放入环形队列（并可存波形到文件），
 * 解码线程从队列取数据解调、分析，把数据包交给callback、队列和handler（并可存结果到文件）。
 */
public class AcceptDualThread implements AcceptInterface {

	private static final String TAG = "AcceptDualThread";
	private static final int SAMPLE_RATE = 44100;

	/**
	 * Volatile because resume replaces the handler and callback from another thread while the
	 * decode thread is reading them.
	 */
	private volatile Handler mHandler;
	private volatile CommunicateManager.DataAnalyzeCallback mDataAnalyzeCallback;
	private BlockingQueue<AudioDataPacketInfo> mPackageQueue;

	private AudioRecord mAudioRecord;
	private int mBufferSize;
	private CircularBuffer mCircularBuffer;
	private AudioDecoder mAudioDecoder;
	private AudioResultAnalyzer mAudioResultAnalyzer;
	private AudioDataSaver mAudioDataSaver;
	private RecordsSaver mRecordsSaver;

	/**
	 * Both worker loops test this flag on every pass, so clearing it ends both threads once their
	 * current read or decode finishes.
	 */
	private volatile boolean isRunning = false;
	private Thread mRecordThread;
	private Thread mDecodeThread;

	public AcceptDualThread(Handler handler, CommunicateManager.DataAnalyzeCallback dataAnalyzeCallback,
			BlockingQueue<AudioDataPacketInfo> packageQueue) {
		mHandler = handler;
		mDataAnalyzeCallback = dataAnalyzeCallback;
		mPackageQueue = packageQueue;
	}

	@Override
	public void prepare() {
		// prepare must run before start, because start uses mAudioRecord, mCircularBuffer and the
		// decoder without null checks. The same count sizes the recorder, the ring and every read.
		mBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
		mCircularBuffer = new CircularBuffer(mBufferSize);
		mAudioDecoder = new AudioDecoder();
		mAudioResultAnalyzer = new AudioResultAnalyzer();
		mAudioDataSaver = new AudioDataSaver();
		mRecordsSaver = new RecordsSaver();
	}

	@Override
	public void start() {
		isRunning = true;
		mAudioRecord.startRecording();
		mRecordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if(AudioConfigurations.isSetThreadPriority()) {
					android.os.Process.setThreadPriority(AudioConfigurations.getAudioRecordThreadPriority());
				}
				while(isRunning) {
					// A new array is needed for each read because CircularBuffer hands back the
					// same array object it was given, as CommonTest checks with assertSame.
					// Reusing one array would overwrite a chunk the decode thread has not taken
					// yet.
					short[] buffer = new short[mBufferSize];
					int length = mAudioRecord.read(buffer, 0, mBufferSize);
					// AudioRecord.read returns 0 or a negative error code when it produces no
					// samples, so only a positive length is queued and saved.
					if(length > 0) {
						mCircularBuffer.add(buffer, length);
						saveWave(buffer, length);
					}
				}
			}
		}, TAG + "-record");
		mDecodeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while(isRunning) {
					// Polls an empty buffer every 5 ms instead of blocking, so the thread still
					// notices isRunning going false.
					if(mCircularBuffer.isempty()) {
						AudioUtils.sleepThread(5);
						continue;
					}
					CircularBuffer.Element chunk = mCircularBuffer.get();
					// The decoder keeps the unfinished tail of each chunk, so a frame that spans
					// two reads is still found on the next call.
					List<AudioDecodeResult> results = mAudioDecoder.doDecode(chunk.element, 0, chunk.elength, SAMPLE_RATE);
					for(AudioDecodeResult result : results) {
						handleResult(result);
					}
				}
			}
		}, TAG + "-decode");
		mRecordThread.start();
		mDecodeThread.start();
	}

	/** 每个采样点一行十进制数*/
	private void saveWave(short[] buffer, int length) {
		// Writes one decimal sample per line, which is the format AudioDecoder.doDecode(File,
		// boolean) parses back. It also keeps the saver's running sample count up to date.
		if(mAudioDataSaver.isFileCreated()) {
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < length; i ++) {
				sb.append(buffer[i]).append('\n');
			}
			mAudioDataSaver.write(sb.toString());
			mAudioDataSaver.setWritedNumbers(mAudioDataSaver.getWritedNumbers() + length);
		}
	}

	private void handleResult(AudioDecodeResult result) {
		AnalyzedPackage pkg = mAudioResultAnalyzer.analyze(result);
		if(AudioConfigurations.isShowAllResults()) {
			AudioUtils.sendMessage(TAG, mHandler, AudioConstants.MSG_DEBUG, 0, 0,
					mAudioResultAnalyzer.resultListToString(result) + " " + pkg.info);
		}
		// Frames that fail the length or checksum test are still shown in the debug message above,
		// but produce no packet, callback call or record.
		if(pkg.function == AudioConstants.BSM_REPLY_TYPE_ERROR)
			return;
		AudioDataPacketInfo packet = new AudioDataPacketInfo();
		packet.packetInfo = pkg.type;
		packet.function = pkg.function;
		packet.status = pkg.status;
		// 长度字节之后是功能码、状态，再后是数据
		int start = AudioUtils.findStartofFrame(result);
		// The length byte counts the function and status bytes as well as the data, so two is
		// subtracted. For example, an ID reply of length 8 gives 6 data bytes, copied from start +
		// 3.
		packet.initDataArray(result.get(start) - 2);
		for(int i = 0; i < packet.data.length; i ++) {
			packet.data[i] = result.get(start + 3 + i);
		}
		// Reads the volatile field once, so a resume between the null check and the call cannot
		// swap in a different callback.
		CommunicateManager.DataAnalyzeCallback callback = mDataAnalyzeCallback;
		if(callback != null) {
			callback.dataAnalyze(packet);
		}
		// offer never blocks the decode thread; if a bounded queue is full, the packet is left out
		// of the queue only.
		if(mPackageQueue != null) {
			mPackageQueue.offer(packet);
		}
		AudioUtils.sendMessage(TAG, mHandler, AudioConstants.MSG_MESSAGE, 0, 0, pkg.info);
		mRecordsSaver.write(AudioUtils.getCurrentDate() + " " + AudioUtils.getCurrentTime() + " " + pkg.info + "\n");
	}

	@Override
	public void stop() {
		// Joins both threads before stopping the recorder, so no read is in progress when
		// AudioRecord.stop runs. Chunks still in the ring are not decoded.
		isRunning = false;
		try {
			if(mRecordThread != null)
				mRecordThread.join();
			if(mDecodeThread != null)
				mDecodeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
			mAudioRecord.stop();
		}
	}

	@Override
	public void release() {
		// stop comes first, so the worker threads have ended before the recorder is released and
		// the savers are closed.
		stop();
		if(mAudioRecord != null) {
			mAudioRecord.release();
			mAudioRecord = null;
		}
		if(mAudioDataSaver != null)
			mAudioDataSaver.close();
		if(mRecordsSaver != null)
			mRecordsSaver.close();
	}

	@Override
	public boolean isrunning() {
		return isRunning;
	}

	@Override
	public void resume(Handler himg, CommunicateManager.DataAnalyzeCallback callback) {
		// Only swaps the targets. The threads keep running, and the next frame is reported to the
		// new handler and callback.
		mHandler = himg;
		mDataAnalyzeCallback = callback;
	}
}
