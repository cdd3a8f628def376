package com.dalravik.common;

import java.util.Map;

/**
 * This class is used to store the settings for audio processing
 *
 */
public class AudioConfigurations {
	/**
	 * Also published as AudioLibInfo.version.
	 */
	public final static String VERSION = "V1.0.2.20141219";
	
	/** the ration of threshold to max value*/
	private static float thresholdRatio = 0.8f;
	/** the first smooth window width*/
	private static int firstSmoothWindowWidth = 7;
	/** the second smooth window width*/
	private static int secondSmoothWindowWidth = 5;
	
	/** the min threshold of pulse wave*/
	private static int pulse_short_threshold = 24;
	/** the max threshold of pulse wave*/
	private static int pulse_long_threshold = 80;
	
	/** whether to record the waves to SD*/
	private static boolean recordWavesToSD = false;
	/** whether to record the results to SD*/
	private static boolean recordResultsToSD = false;
	/** whether to record the results to database*/
	private static boolean recordResultsToDB = false;
	/** whether to show all results*/
	private static boolean showAllResults = false;
	/**
	 * the device type<br/>
	 * EarTemperatureMachine or BloodSugarMachine
	 */
	private static String measureType = AudioConstants.MEASURE_TYPE_ETM;
	/** whether to debug*/
	private static boolean debug = true;
	
	/** whether to set audiorecord thread priority*/
	private static boolean setThreadPriority = false;
	/** the audiorecord thread priority*/
	private static int audioRecordThreadPriority = -16;
	
	/**
	 * These exact strings are the keys configure() looks up in its map.
	 */
	public final static String THRESHOLD_RATION = "阈值比例";
	public final static String FIRST_SMOOTH_WINDOW_WIDTH = "一次平滑滑窗宽度";
	public final static String SECOND_SMOOTH_WINDOW_WIDTH = "二次平滑滑窗宽度";
	public final static String PULSE_SHORT = "宽脉冲下阈值";
	public final static String PULSE_LONG = "宽脉冲上阈值";
	public final static String RECORD_WAVES_TO_SD = "保存波形到文件";
	public final static String RECORD_RESULTS_TO_SD = "保存结果到文件";
	public final static String RECORD_RESULTS_TO_DB = "保存结果到数据库";
	public final static String SHOW_ALL_RESULTS = "显示所有结果";
	public final static String MEASURE_TYPE = "测量类型";
	public final static String DEBUG = "调试";
	
	public final static String AudioRecordThread_Priority = "录音线程优先级";
	
	/**
	 * configure the AudioConfigurations using Map
	 * @param config Map to transfer the configurations.
	 */
	public static void configure(Map<String, String> config) {
		// A null map changes nothing. Keys that are absent keep their current value, because all
		// settings are static and persist across calls.
		if(config != null) {
			if (config.get(THRESHOLD_RATION) != null) {
				// Numbers are parsed with valueOf, which throws NumberFormatException on text that
				// is not a number; keys checked after that point are then not applied.
				thresholdRatio = Float.valueOf(config.get(THRESHOLD_RATION)).floatValue();
			}
			if (config.get(FIRST_SMOOTH_WINDOW_WIDTH) != null) {
				firstSmoothWindowWidth = Integer.valueOf(config.get(FIRST_SMOOTH_WINDOW_WIDTH));
			}
			if (config.get(SECOND_SMOOTH_WINDOW_WIDTH) != null) {
				secondSmoothWindowWidth = Integer.valueOf(config.get(SECOND_SMOOTH_WINDOW_WIDTH));
			}
			if (config.get(PULSE_SHORT) != null) {
				pulse_short_threshold = Integer.valueOf(config.get(PULSE_SHORT));
			}
			if (config.get(PULSE_LONG) != null) {
				pulse_long_threshold = Integer.valueOf(config.get(PULSE_LONG));
			}
			if (config.get(RECORD_WAVES_TO_SD) != null) {
				// Boolean.valueOf yields true only for "true" in any letter case, and any other
				// text sets false.
				recordWavesToSD = Boolean.valueOf(config.get(RECORD_WAVES_TO_SD));
			}
			if (config.get(RECORD_RESULTS_TO_SD) != null) {
				recordResultsToSD = Boolean.valueOf(config.get(RECORD_RESULTS_TO_SD));
			}
			if (config.get(RECORD_RESULTS_TO_DB) != null) {
				recordResultsToDB = Boolean.valueOf(config.get(RECORD_RESULTS_TO_DB));
			}
			if (config.get(SHOW_ALL_RESULTS) != null) {
				showAllResults = Boolean.valueOf(config.get(SHOW_ALL_RESULTS));
			}
			if (config.get(MEASURE_TYPE) != null) {
				// The value is taken as given; AudioConstants.CMD_MAP only has entries for
				// MEASURE_TYPE_ETM and MEASURE_TYPE_BSM.
				measureType = config.get(MEASURE_TYPE);
			}
			if (config.get(DEBUG) != null) {
				debug = Boolean.valueOf(config.get(DEBUG));
			}
			if (config.get(AudioRecordThread_Priority) != null) {
				// Supplying a priority switches setThreadPriority on, and nothing in this method
				// switches it back off.
				setThreadPriority = true;
				audioRecordThreadPriority = Integer.valueOf(config.get(AudioRecordThread_Priority));
			}
		}	
	}
	
	public static float getThresholdRatio() {
		return thresholdRatio;
	}
	public static int getFirstSmoothWindowWidth() {
		return firstSmoothWindowWidth;
	}
	public static int getSecondSmoothWindowWidth() {
		return secondSmoothWindowWidth;
	}
	public static int getPulse_short_threshold() {
		return pulse_short_threshold;
	}
	public static int getPulse_long_threshold() {
		return pulse_long_threshold;
	}
	public static boolean isRecordWavesToSD() {
		return recordWavesToSD;
	}
	public static boolean isRecordResultsToSD() {
		return recordResultsToSD;
	}
	public static boolean isRecordResultsToDB() {
		return recordResultsToDB;
	}
	public static boolean isShowAllResults() {
		return showAllResults;
	}
	public static String getMeasureType() {
		return measureType;
	}
	public static boolean isDebug() {
		return debug;
	}
	public static int getAudioRecordThreadPriority() {
		return audioRecordThreadPriority;
	}
	public static boolean isSetThreadPriority() {
		return setThreadPriority;
	}
	
}
