/*
 * Turns each command's byte sequence into a 16-bit PCM waveform and caches one waveform per
 * command type for the current measure type. The constructor stores the bit width and chunk size
 * in static fields, builds the buffers through setAllOutputBuf, and registers itself as the
 * instance getInstance hands out. getInstance rebuilds the buffers whenever the configured measure
 * type differs from the one they were built for. setOutputBuf writes each byte as eight bits, most
 * significant first, and inserts a '0' after five consecutive '1's inside the command's data
 * range. It then writes one sine cycle per bit, with opposite phase for '1' and '0', and passes
 * the result through SmoothWindow.
 */
package com.dalravik.communicate;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioConstants;
import com.dalravik.common.AudioUtils;
import com.dalravik.common.CmdInfo;

/**
 * @description: 发送数据的生成方法类
 */
public class OutputBufferMaker {

	private static final String TAG = "OutputBufferMaker";

	/**
	 * Shared by all instances; set by the constructor and read by setOutputBuf, so every cached
	 * waveform uses the values of the last construction.
	 */
	private static int samplesPerBit;
	private static int minBufSize;

	/**
	 * Measure type the cached buffers were built for; getInstance compares it with the configured
	 * type to decide on a rebuild.
	 */
	private static String measureType;

	private SmoothWindow mSmoothWindow = new SmoothWindow(
			AudioConfigurations.getFirstSmoothWindowWidth());

	/**
	 * Stays null until a constructor has run, so getInstance returns null before that.
	 */
	private static OutputBufferMaker mInstance = null;

	/**
	 * @param samplesPerBit 每bit采样点数
	 * @param minBufSize 最小buffer大小
	 */
	public OutputBufferMaker(int samplesPerBit, int minBufSize) {
		OutputBufferMaker.samplesPerBit = samplesPerBit;
		OutputBufferMaker.minBufSize = minBufSize;
		// The statics must be set before setAllOutputBuf, which sizes and shapes every waveform
		// from them.
		measureType = AudioConfigurations.getMeasureType();
		setAllOutputBuf();
		mInstance = this;
	}

	public static OutputBufferMaker getInstance() {
		if(mInstance == null)
			return null;
		else {
			if(!measureType.equals(AudioConfigurations.getMeasureType())) {
				measureType = AudioConfigurations.getMeasureType();
				mInstance.setAllOutputBuf();
			}
			return mInstance;
		}
	}

	/**
	 * Only looks up a cached buffer and never encodes; returns null for an unlisted type or for a
	 * buffer that has never been built.
	 */
	public short[] getOutputBuf(int cmdtype) {
		short[] buf = null;
		switch(cmdtype) {
		case AudioConstants.COMMUNICATE_TYPE_QUERY: buf = getQueryIdBuf();
			break;
		case AudioConstants.COMMUNICATE_TYPE_START: buf = getStartMeasureBuf();
			break;
		case AudioConstants.COMMUNICATE_TYPE_REPEAT: buf = getRepeatMeasureBuf();
			break;
		case AudioConstants.COMMUNICATE_TYPE_BLACKBODY: buf = getBlackbodyMeasureBuf();
			break;
		case AudioConstants.COMMUNICATE_TYPE_ADJUST_START: buf = getAdjustStartBuf();
			break;
		case AudioConstants.COMMUNICATE_TYPE_ADJUST_ENVTEM: buf = getAdjustEnvtmpBuf();
			break;
		case AudioConstants.COMMUNICATE_TYPE_ADJUST_25: buf = getAdjust25Buf();
			break;
		case AudioConstants.COMMUNICATE_TYPE_ADJUST_37: buf = getAdjust37Buf();
			break;
		default: break;
		}

		return buf;
	}

	/**
	 * ETM builds seven buffers and BSM three. Buffers that a branch does not set keep what they
	 * held before, and any other measure type builds nothing.
	 */
	private void setAllOutputBuf() {
		AudioUtils.printInfo(TAG, "measure type changed and make new cmd buffer: " + measureType);
		if(measureType.equals(AudioConstants.MEASURE_TYPE_ETM)) {
			setQueryIdBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_QUERY)));
			setStartMeasureBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_START)));
			setBlackbodyMeasureBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_BLACKBODY)));
			setAdjustStartBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_ADJUST_START)));
			setAdjustEnvtmpBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_ADJUST_ENVTEM)));
			setAdjust25Buf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_ADJUST_25)));
			setAdjust37Buf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_ADJUST_37)));
		} else if(measureType.equals(AudioConstants.MEASURE_TYPE_BSM)) {
			setQueryIdBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_QUERY)));
			setStartMeasureBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_START)));
			setRepeatMeasureBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_REPEAT)));
		}
	}

	/**
	 * 生成声波数据
	 * @param cmd 输入指令
	 * @return 返回一组波，short[]类型
	 */
	private short[] setOutputBuf(short[] cmd) {
		// Each cmd value must lie in 0..255 so that its binary string fits the eight leading slots
		// of sendByte.
		int cmdlength = cmd.length;
		// 按每字节9位估算总采样点数，并向上取整为minBufSize的整数倍
		int bufferSize = ((cmdlength*9*samplesPerBit/minBufSize) + 1) * minBufSize;
		short[] bufferTmp = new short[bufferSize];
		// highCount is not reset per byte, so a run of '1's carries over from one data byte into
		// the next.
		int highCount = 0;
		int allbitcount = 0;
		char bitChar='0';
		char lastbitChar='0';
		int bitcount=8;
		final double amp = -32755.0;
		// Ten slots: eight for the byte, plus room for bits pushed right by inserted zeros.
		char[] sendByte={'0','0','0','0','0','0','0','0','0','0'};
		char[] tmpSendByte={'0','0','0','0','0','0','0','0','0','0'};
		char[] reallySendByte;
		CmdInfo cmdInfo = AudioUtils.getCmdInfo(cmd);
		for(int k=0;k<cmdlength;k++){//动作字节判断

			sendByte = new char[]{'0','0','0','0','0','0','0','0','0','0'};
			tmpSendByte = new char[]{'0','0','0','0','0','0','0','0','0','0'};
			bitcount = 8;
			// Left-pads the binary digits. For example, 0x05 gives "101", which is copied to
			// sendByte[5..7], so the byte reads 00000101.
			reallySendByte = Integer.toBinaryString(cmd[k]).toCharArray();
			for(int bit = 0; bit < reallySendByte.length; bit ++) {
				sendByte[8 - reallySendByte.length + bit] = reallySendByte[bit];
			}
			
			// 有效数据区内连续5个'1'后插入一个'0'
			if(k>=cmdInfo.start && k<=cmdInfo.end) {
				for(int i=0;i<bitcount;i++){//位判断
					if(sendByte[i]=='1'){
						highCount++;
					}else{
						highCount = 0;
					}
					if(highCount==5){
						bitcount++;
						highCount = 0;
						// Shifts sendByte[i+1..] one slot right through tmpSendByte, dropping the
						// last slot, then puts the '0' at i+1.
						System.arraycopy(sendByte, i + 1, tmpSendByte, 0, sendByte.length - i - 2);
						sendByte[i + 1] = '0';
						System.arraycopy(tmpSendByte, 0, sendByte, i + 2, sendByte.length - i - 2);
					}
				}
			}

			for(int i=0;i<bitcount;i++){//位判断
								
				bitChar=sendByte[i];
				// Seeding lastbitChar with the first bit keeps the very first bit out of the
				// change branch, whose (i-1) index would fall before the buffer.
				if(k==0&&i==0){
					lastbitChar=sendByte[i];
				}
				
				// 每bit分前后两段写入，后段偏移16个采样点
				for(int j=0;j<samplesPerBit/2;j++){//生成波
					// With no change of bit, a '1' is sin(πj/16) followed by sin(πj/16+π), one
					// full cycle scaled by the negative amp; a '0' is the same cycle shifted by π.
					// The +16 offset is half a bit when samplesPerBit is 32.
					if(sendByte[i]=='1'){//发'1'
						if(bitChar!=lastbitChar) {//前面1后面0或前0后1，则补半个角频率在变换
							// On a change of bit, the second half of the previous bit is
							// overwritten at half the angular step, and this bit's first half
							// continues from π/2, so the phase turns across the boundary. When i
							// is 0, the previous bit is the last bit of the prior byte, because
							// allbitcount already points past it.
							bufferTmp[allbitcount+(i-1)*samplesPerBit+j+16] = 
									(short) (amp * Math.sin(Math.PI/32*j));
							
							bufferTmp[allbitcount+i*samplesPerBit+j] = 
									(short) (amp * Math.sin(Math.PI/32*j+Math.PI/2));
							
							bufferTmp[allbitcount+i*samplesPerBit+j+16] = 
									(short) (amp * Math.sin(Math.PI/16*j+Math.PI));
						}else{//前后都是1 则角频率不变
							bufferTmp[allbitcount+i*samplesPerBit+j] = 
									(short) (amp * Math.sin(Math.PI/16*j));
							
							bufferTmp[allbitcount+i*samplesPerBit+j+16] = 
									(short) (amp * Math.sin(Math.PI/16*j+Math.PI));
						}
					}else{//发'0'
						if(bitChar!=lastbitChar){//前面1后面0或前0后1，则补半个角频率在变换
							
							bufferTmp[allbitcount+(i-1)*samplesPerBit+j+16] = 
									(short) (amp * Math.sin(Math.PI/32*j+Math.PI));
							
							bufferTmp[allbitcount+i*samplesPerBit+j] = 
									(short) (amp * Math.sin(Math.PI/32*j+Math.PI/2+Math.PI));
							
							bufferTmp[allbitcount+i*samplesPerBit+j+16] = 
									(short) (amp * Math.sin(Math.PI/16*j));
						}else{//前后都是0 则角频率不变
							bufferTmp[allbitcount+i*samplesPerBit+j] = (short) (amp * Math.sin(Math.PI/16*j+Math.PI));
							bufferTmp[allbitcount+i*samplesPerBit+j+16] = (short) (amp * Math.sin(Math.PI/16*j));
						}
					}																	
				}		
				lastbitChar=bitChar;
			}
			// Advances by the bits actually written, nine or more when zeros were inserted, so
			// stuffing shifts every later byte.
			allbitcount+=bitcount*samplesPerBit;
		}
		AudioUtils.printLogInfo(TAG, "setOutputBuf(int[] cmd) executed");
		
		// Each output sample averages raw neighbours from bufferTmp rather than already smoothed
		// ones, which is why a second array is used.
		short[] buffer = new short[bufferTmp.length];
		for(int i = 0; i < bufferTmp.length; i++) {
			buffer[i] = mSmoothWindow.smooth(bufferTmp, bufferTmp.length, i);
		}
		return buffer;
	}

	/**
	 * 平滑滤波算法内部类
	 */
	protected class SmoothWindow {
		/** 平滑窗宽度 **/
		private int width = AudioConfigurations.getFirstSmoothWindowWidth();

		/**
		 * 类构造方法
		 *
		 * @param windowWidth 平滑窗度
		 */
		public SmoothWindow(int windowWidth) {
			width = windowWidth;
		}

		public SmoothWindow() {

		}

		public void setWindowWidth(int windowWidth) {
			width = windowWidth;
		}

		/**
		 * Mean of a window around index, shrunk symmetrically near both ends. width must be at
		 * least 1, or the middle branch divides by zero. Example with width 5: index 1 averages
		 * ary[0..2], index 10 averages ary[8..12], and the last index returns itself.
		 */
		public short smooth(short[] ary, int length, int index) {
			// Arrays shorter than the window come back unsmoothed, one sample at a time.
			if(length < width) return ary[index];
			if(index < width / 2) {
				int sum = 0;
				for(int i = 0; i < 2 * index + 1; i ++) {
					sum += ary[i];
				}
				return (short) (sum / (2 * index + 1));
			} else if(index >= width / 2 && index < length - width / 2) {
				int sum = 0;
				// For an even width the window reaches one sample further right than left.
				for(int i = index - width / 2; i < index - width / 2 + width; i ++) {
					sum += ary[i];
				}
				return (short) (sum / width);
			} else {
				int sum = 0;
				int half = length - index - 1;
				for(int i = index - half; i <= index + half; i ++) {
					sum += ary[i];
				}
				return (short) (sum / (2 * half + 1));
			}
		}
	}

	/**
	 * 各指令对应的输出波形缓存
	 */
	private static short[] queryIdBuf = null;
	/**
	 * Each buffer stays null until setAllOutputBuf builds it for a measure type that includes its
	 * command.
	 */
	private static short[] getQueryIdBuf() {
		return queryIdBuf;
	}
	private static void setQueryIdBuf(short[] queryIdBuf) {
		OutputBufferMaker.queryIdBuf = queryIdBuf;
	}

	private static short[] startMeasureBuf = null;
	private static short[] getStartMeasureBuf() {
		return startMeasureBuf;
	}
	private static void setStartMeasureBuf(short[] startMeasureBuf) {
		OutputBufferMaker.startMeasureBuf = startMeasureBuf;
	}

	private static short[] blackbodyMeasureBuf = null;
	private static short[] getBlackbodyMeasureBuf() {
		return blackbodyMeasureBuf;
	}
	private static void setBlackbodyMeasureBuf(short[] blackbodyMeasureBuf) {
		OutputBufferMaker.blackbodyMeasureBuf = blackbodyMeasureBuf;
	}

	private static short[] repeatMeasureBuf = null;
	private static short[] getRepeatMeasureBuf() {
		return repeatMeasureBuf;
	}
	private static void setRepeatMeasureBuf(short[] repeatMeasureBuf) {
		OutputBufferMaker.repeatMeasureBuf = repeatMeasureBuf;
	}

	private static short[] adjustStartBuf = null;
	private static short[] getAdjustStartBuf() {
		return adjustStartBuf;
	}
	private static void setAdjustStartBuf(short[] adjustStartBuf) {
		OutputBufferMaker.adjustStartBuf = adjustStartBuf;
	}

	private static short[] adjustEnvtmpBuf = null;
	private static short[] getAdjustEnvtmpBuf() {
		return adjustEnvtmpBuf;
	}
	private static void setAdjustEnvtmpBuf(short[] adjustEnvtmpBuf) {
		OutputBufferMaker.adjustEnvtmpBuf = adjustEnvtmpBuf;
	}

	private static short[] adjust25Buf = null;
	private static short[] getAdjust25Buf() {
		return adjust25Buf;
	}
	private static void setAdjust25Buf(short[] adjust25Buf) {
		OutputBufferMaker.adjust25Buf = adjust25Buf;
	}

	private static short[] adjust37Buf = null;
	private static short[] getAdjust37Buf() {
		return adjust37Buf;
	}
	private static void setAdjust37Buf(short[] adjust37Buf) {
		OutputBufferMaker.adjust37Buf = adjust37Buf;
	}

}
