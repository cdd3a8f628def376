/*
 * Demodulates the reply waveform into frames. doDecode puts the samples left from the last call in
 * front of the new ones. decode smooths the joined samples and splits them at zero crossings into
 * half-waves, which it classes as short or long by width. shortPulse and longPulse join half-waves
 * into bits, and bit shifts them into the header register or, after the header, into frame bytes,
 * dropping stuffed zeros. The state is reset at every decode call, so anything after the last
 * complete frame is kept for the next call. The sample entry points are synchronized, while stop
 * only sets a volatile flag that ends decoding early.
 */
package com.dalravik.decode;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能描述：终端回传声波的解调。
 * 每bit两个半周期：前半为负、后半为正是'1'，反之是'0'；相邻bit不同时，跨越边界的半波宽一倍。
 * 帧头为七个0xAA加0xAB，帧内连续五个'1'后插入的'0'被去掉，随后是长度、数据和校验。
 */
public class AudioDecoder implements AudioDecodeInterface {

	private static final String TAG = "AudioDecoder";
	/** 脉宽阈值对应的采样率*/
	private static final int STANDARD_RATE = 44100;
	/** 帧头：七个0xAA后接0xAB*/
	private static final long FRAME_HEAD = 0xAAAAAAAAAAAAAAABL;
	/** 保留的未解完数据最多这么多点，与CircleBuffer的大小一致*/
	private static final int KEPT_MAX = 44100;

	/**
	 * Used by doDecode(File, boolean) only when that call is passed null.
	 */
	private File mWavFile;
	/** 未解完的尾部数据*/
	private CircleBuffer mCircleBuffer = new CircleBuffer();
	/**
	 * Next write index in the ring; together with mKept it locates the start of the kept tail.
	 */
	private int mWritePos = 0;
	/**
	 * Number of samples after the last complete frame that are decoded again, in front of the next
	 * block.
	 */
	private int mKept = 0;
	/** doDecodeWithoutDirectResult 解出、等下一次doDecode返回的帧*/
	private List<AudioDecodeResult> mKeptResults = new ArrayList<AudioDecodeResult>();
	/**
	 * Checked inside the half-wave loop and before each return, so stop can cut a running decode
	 * short and make it return no frames.
	 */
	private volatile boolean isStopped = false;

	/** 解调状态*/
	private boolean aligned;
	/**
	 * Sign of the first half of the bit being read, 0 when no half is pending. For example, -1
	 * followed by +1 gives a '1'.
	 */
	private int firstHalf;
	/**
	 * Holds the last 64 bits received while no frame is open, so the header is matched bit by bit.
	 */
	private long headRegister;
	private AudioDecodeResult frame;
	/**
	 * Count of consecutive '1' bits inside a frame, used to find the stuffed '0'.
	 */
	private int ones;
	private int bitsOfByte;
	private int currentByte;

	public AudioDecoder() {
	}

	public AudioDecoder(File wavFile) {
		mWavFile = wavFile;
	}

	@Override
	public synchronized List<AudioDecodeResult> doDecode(short[] data, int offset, int size, int samplesPerSecond) {
		// Frames saved by doDecodeWithoutDirectResult go first, so they are returned by the next
		// direct call. When stopped, those frames are dropped too.
		List<AudioDecodeResult> results = new ArrayList<AudioDecodeResult>(mKeptResults);
		mKeptResults.clear();
		if(isStopped)
			return new ArrayList<AudioDecodeResult>();
		// 上次留下的尾部接上本段数据
		short[] samples = Arrays.copyOf(mCircleBuffer.get((mWritePos - mKept + KEPT_MAX) % KEPT_MAX, mKept), mKept + size);
		// For example, with 300 kept samples and a block of 1024, decode sees 1324 samples, and
		// the first 300 are the old tail.
		System.arraycopy(data, offset, samples, mKept, size);
		int consumed = decode(samples, samplesPerSecond, results);
		// The ring holds at most KEPT_MAX samples, so only the last KEPT_MAX samples of a larger
		// block are stored.
		int toRing = Math.min(size, KEPT_MAX);
		mCircleBuffer.add(Arrays.copyOfRange(data, offset + size - toRing, offset + size));
		mWritePos = (mWritePos + toRing) % KEPT_MAX;
		// Everything after the last frame's end is carried over, but never more than the ring can
		// hold. With no frame found, consumed is 0 and the whole joined block is kept.
		mKept = Math.min(samples.length - consumed, KEPT_MAX);
		return isStopped ? new ArrayList<AudioDecodeResult>() : results;
	}

	@Override
	public List<AudioDecodeResult> doDecode(File wavFile, boolean clearAll) {
		// An explicit file takes priority over the one given to the constructor.
		File file = (wavFile != null) ? wavFile : mWavFile;
		if(clearAll)
			reset();
		short[] samples;
		try {
			List<String> lines = Files.readAllLines(file.toPath());
			samples = new short[lines.size()];
			int count = 0;
			for(String line : lines) {
				if(!line.trim().isEmpty())
					samples[count++] = Short.parseShort(line.trim());
			}
			// Trims the array to the count of non-blank lines, so blank lines do not become zero
			// samples.
			samples = Arrays.copyOf(samples, count);
		} catch (IOException | NumberFormatException e) {
			AudioUtils.printInfo(TAG, "read " + file + " failed: " + e);
			return new ArrayList<AudioDecodeResult>();
		}
		// The file is assumed to be recorded at STANDARD_RATE, so pulse widths are used without
		// scaling. With clearAll false, the tail from earlier calls is decoded first.
		List<AudioDecodeResult> results = doDecode(samples, 0, samples.length, STANDARD_RATE);
		AudioResultAnalyzer analyzer = new AudioResultAnalyzer();
		for(AudioDecodeResult result : results) {
			AudioUtils.printInfo(TAG, "decoded frame: " + analyzer.resultListToString(result));
		}
		return results;
	}

	@Override
	public void doDecode(File wavFile) {
		doDecode(wavFile, true);
	}

	@Override
	public synchronized void doDecodeWithoutDirectResult(short[] data, int offset, int size, int samplesPerSecond) {
		// The lock is reentrant, so calling the synchronized doDecode from here does not deadlock.
		mKeptResults.addAll(doDecode(data, offset, size, samplesPerSecond));
	}

	@Override
	public void stop() {
		isStopped = true;
	}

	@Override
	public synchronized void reset() {
		mCircleBuffer = new CircleBuffer();
		mWritePos = 0;
		mKept = 0;
		mKeptResults.clear();
		isStopped = false;
	}

	/**
	 * 解调samples，把解出的完整帧加入results
	 * @return 最后一帧结束处的下标，没有帧时为0
	 */
	private int decode(short[] samples, int samplesPerSecond, List<AudioDecodeResult> results) {
		// 滑动平均
		int width = AudioConfigurations.getSecondSmoothWindowWidth();
		// Prefix sums let each moving average cost one subtraction; long avoids overflow when many
		// 16-bit samples are summed.
		long[] prefix = new long[samples.length + 1];
		for(int i = 0; i < samples.length; i ++) {
			prefix[i + 1] = prefix[i] + samples[i];
		}
		int[] smoothed = new int[samples.length];
		int max = 0;
		for(int i = 0; i < samples.length; i ++) {
			// The window is centred and clipped at both ends. With width 5, i = 10 averages
			// samples 8 to 12, while i = 0 averages only 0 to 2.
			int low = Math.max(0, i - width / 2);
			int high = Math.min(samples.length, i - width / 2 + width);
			smoothed[i] = (int) ((prefix[high] - prefix[low]) / (high - low));
			max = Math.max(max, Math.abs(smoothed[i]));
		}
		// The threshold scales with the loudest smoothed value, so a uniformly quieter signal
		// passes the same half-waves. With ratio 0.8 and a max of 1000, weaker half-waves must
		// peak at 800 or more.
		float threshold = AudioConfigurations.getThresholdRatio() * max;

		// Bit and frame state start fresh on each call. This is why doDecode re-feeds the samples
		// after the last complete frame.
		breakFrame();
		int consumed = 0;
		int start = 0;
		int peak = 0;
		// 只处理以过零点结束的半波，末尾未结束的半波留到下一次
		for(int i = 0; i < samples.length && !isStopped; i ++) {
			// A sign change at i closes the half-wave that covers start to i - 1. The first one
			// may be cut short because it begins at index 0.
			if((smoothed[i] >= 0) != (smoothed[start] >= 0)) {
				int sign = (smoothed[start] >= 0) ? 1 : -1;
				// Widths are scaled to STANDARD_RATE, so the thresholds hold at any sample rate.
				// For example, 10 samples at 22050 Hz count as 20.
				int pulseWidth = (int) ((long) (i - start) * STANDARD_RATE / samplesPerSecond);
				// A weak or over-long half-wave ends any frame in progress, and bit alignment has
				// to be found again.
				if(peak < threshold || pulseWidth > AudioConfigurations.getPulse_long_threshold()) {
					breakFrame();
				} else if(pulseWidth < AudioConfigurations.getPulse_short_threshold()) {
					if(shortPulse(sign, results))
						consumed = i;
				} else if(longPulse(sign, results)) {
					consumed = i;
				}
				start = i;
				peak = 0;
			}
			peak = Math.max(peak, Math.abs(smoothed[i]));
		}
		return consumed;
	}

	/** 半个bit宽的半波*/
	private boolean shortPulse(int sign, List<AudioDecodeResult> results) {
		if(!aligned)
			return false;
		// A short half-wave with nothing pending is the first half of a bit; a second short
		// half-wave of the same sign cannot complete a bit, so the frame is dropped.
		if(firstHalf == 0) {
			firstHalf = sign;
			return false;
		}
		if(firstHalf == sign) {
			breakFrame();
			return false;
		}
		// A negative first half means '1', as in the class description.
		boolean done = bit(firstHalf < 0 ? 1 : 0, results);
		firstHalf = 0;
		return done;
	}

	/** 一个bit宽的半波，其中点是bit边界*/
	private boolean longPulse(int sign, List<AudioDecodeResult> results) {
		boolean done = false;
		// A long half-wave is the second half of one bit merged with the first half of the next,
		// because both have the same sign. It completes the pending bit and opens the next one.
		if(aligned && firstHalf != 0 && firstHalf != sign) {
			done = bit(firstHalf < 0 ? 1 : 0, results);
		} else if(aligned) {
			breakFrame();
		}
		// A long half-wave is the only thing that sets alignment, because its midpoint is a known
		// bit boundary.
		aligned = true;
		firstHalf = sign;
		return done;
	}

	/** 波形中断或出错：重新找bit边界和帧头*/
	private void breakFrame() {
		aligned = false;
		firstHalf = 0;
		headRegister = 0;
		frame = null;
	}

	/**
	 * @return 这一bit是否使一帧完整
	 */
	private boolean bit(int bit, List<AudioDecodeResult> results) {
		if(frame == null) {
			// Once the register's 64 bits equal seven 0xAA bytes followed by 0xAB, a frame opens,
			// and the header bytes are added to it directly.
			headRegister = (headRegister << 1) | bit;
			if(headRegister == FRAME_HEAD) {
				frame = new AudioDecodeResult();
				for(int i = 0; i < 7; i ++)
					frame.add((short) 0xAA);
				frame.add((short) 0xAB);
				// 0xAB ends in binary 11, so the run of ones already stands at two when the first
				// frame bit arrives.
				ones = 2;
				bitsOfByte = 0;
				currentByte = 0;
			}
			return false;
		}
		// 连续五个'1'后插入的'0'
		if(ones == 5) {
			// The bit after five ones is discarded without being added to the byte, and the run
			// starts again from zero.
			ones = 0;
			return false;
		}
		ones = (bit == 1) ? ones + 1 : 0;
		currentByte = (currentByte << 1) | bit;
		if(++ bitsOfByte < 8)
			return false;
		frame.add((short) currentByte);
		bitsOfByte = 0;
		currentByte = 0;
		// 帧头8字节、长度1字节、数据、校验1字节
		if(frame.size() < 9 || frame.size() < frame.get(8) + 10)
			return false;
		// A frame is complete at length byte + 10 bytes, counting 8 header bytes, the length byte
		// and 1 checksum byte. For example, length 1 needs 11 bytes.
		results.add(frame);
		frame = null;
		headRegister = 0;
		return true;
	}
}
