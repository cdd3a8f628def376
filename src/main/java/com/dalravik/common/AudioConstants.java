/*
 * Holds fixed values for the audio link: the two measure-type strings, integer command types,
 * preset command sequences, and message, device, status and reply codes. Callers reach the command
 * sequences only through CMD_MAP. It is a two-level lookup: measure type gives a command table,
 * and command type gives a short array from that table. Because the private arrays and maps are
 * static fields, their order in the source decides their initialization order.
 */
package com.dalravik.common;

import java.util.HashMap;
import java.util.Map;

/**
 * class to store some constants for audio processing
 *
 */
public class AudioConstants {
	/**
	 * These strings are the outer keys of CMD_MAP, and ETM is the value AudioConfigurations gives
	 * measureType at start; any other measure type finds no command table.
	 */
	public final static String MEASURE_TYPE_ETM = "EarTemperatureMachine";
	public final static String MEASURE_TYPE_BSM = "BloodSugarMachine";
	
	/**
	 * Command types are the inner keys of ETM_MAP and BSM_MAP; 3 is not assigned, and each map
	 * holds only some types, so looking up an absent type returns null.
	 */
	public final static int COMMUNICATE_TYPE_QUERY = 1;
	public final static int COMMUNICATE_TYPE_START = 2;
	public final static int COMMUNICATE_TYPE_BLACKBODY = 4;
	public final static int COMMUNICATE_TYPE_REPEAT = 5;
	public final static int COMMUNICATE_TYPE_ADJUST_START = 6;
	public final static int COMMUNICATE_TYPE_ADJUST_ENVTEM = 7;
	public final static int COMMUNICATE_TYPE_ADJUST_25 = 8;
	public final static int COMMUNICATE_TYPE_ADJUST_37 = 9;
	
	/**
	 * Each command array holds values 0..255 in shorts, matching AudioUtils, which compares
	 * elements with 170 and 171 as ints. Traced through AudioUtils.getCmdInfo, the 126 at index 21
	 * resets the count of the first 21 values of 170. The seven 170s at indices 22 to 28, then the
	 * 171 at index 29, give start 22. With the value 1 at index 30, end is 22 + 7 + 1 + 1 + 1 + 1
	 * = 33.
	 */
	private final static short[] ETM_MEASURE_CMD_QUERY_ID = new short[]
			{170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,126,170,170,170,170,170,170,170,171,1,49,206,126,126,};
	private final static short[] ETM_MEASURE_CMD_START = new short[]
			{170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,126,170,170,170,170,170,170,170,171,1,50,205,126,126,};
	private final static short[] ETM_MEASURE_CMD_BLACKBODY = new short[]
			{170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,126,170,170,170,170,170,170,170,171,1,52,203,126,126,};		
	private final static short[] ETM_MEASURE_CMD_ADJUST_START = new short[]
			{170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,126,170,170,170,170,170,170,170,171,1,54,201,126,126,};
	private final static short[] ETM_MEASURE_CMD_ADJUST_ENVTEM = new short[]
			{170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,126,170,170,170,170,170,170,170,171,1,55,200,126,126,};
	private final static short[] ETM_MEASURE_CMD_ADJUST_25 = new short[]
			{170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,126,170,170,170,170,170,170,170,171,1,56,199,126,126,};
	private final static short[] ETM_MEASURE_CMD_ADJUST_37 = new short[]
			{170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,126,170,170,170,170,170,170,170,171,1,57,198,126,126,};	

	/**
	 * The BSM query and start arrays hold the same values as the ETM query and start arrays, so
	 * both tables give equal contents for types 1 and 2; only the lookup path differs.
	 */
	private final static short[] BSM_MEASURE_CMD_QUERY_ID = new short[]
			{170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 126, 170, 170, 170, 170, 170, 170, 170, 171, 1, 49, 206, 126, 126};
	private final static short[] BSM_MEASURE_CMD_START = new short[]
			{170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 126, 170, 170, 170, 170, 170, 170, 170, 171, 1, 50, 205, 126, 126};
	private final static short[] BSM_MEASURE_CMD_REPEAT = new short[]
			{170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 126, 170, 170, 170, 170, 170, 170, 170, 171, 1, 53, 202, 126, 126};
	
	/**
	 * Filled by double-brace initialization, an anonymous HashMap subclass, which is why it
	 * declares serialVersionUID; static fields initialize in source order, so this map must stay
	 * below the arrays it stores or it would store null.
	 */
	private final static Map<Integer, short[]> ETM_MAP = new HashMap<Integer, short[]>() {
		private static final long serialVersionUID = 1L;

		{
			put(COMMUNICATE_TYPE_QUERY, ETM_MEASURE_CMD_QUERY_ID);
			put(COMMUNICATE_TYPE_START, ETM_MEASURE_CMD_START);
			put(COMMUNICATE_TYPE_BLACKBODY, ETM_MEASURE_CMD_BLACKBODY);
			put(COMMUNICATE_TYPE_ADJUST_START, ETM_MEASURE_CMD_ADJUST_START);
			put(COMMUNICATE_TYPE_ADJUST_ENVTEM, ETM_MEASURE_CMD_ADJUST_ENVTEM);
			put(COMMUNICATE_TYPE_ADJUST_25, ETM_MEASURE_CMD_ADJUST_25);
			put(COMMUNICATE_TYPE_ADJUST_37, ETM_MEASURE_CMD_ADJUST_37);			
		}
	};
	
	/**
	 * Holds only query, start and repeat, so blackbody and adjust types give null for the
	 * blood-sugar measure type, while ETM_MAP has no repeat entry.
	 */
	private final static Map<Integer, short[]> BSM_MAP = new HashMap<Integer, short[]>() {
		private static final long serialVersionUID = 1L;
		{
			put(COMMUNICATE_TYPE_QUERY, BSM_MEASURE_CMD_QUERY_ID);
			put(COMMUNICATE_TYPE_START, BSM_MEASURE_CMD_START);
			put(COMMUNICATE_TYPE_REPEAT, BSM_MEASURE_CMD_REPEAT);			
		}
	};
	
	/**
	 * Must stay below ETM_MAP and BSM_MAP for the same initialization-order reason; a caller
	 * resolves a command with CMD_MAP.get(measureType).get(type), and an unknown measure type
	 * already gives null at the first step.
	 */
	public final static Map<String, Map<Integer, short[]>> CMD_MAP = new HashMap<String, Map<Integer, short[]>>() {
		private static final long serialVersionUID = 1L;
		{
			put(AudioConstants.MEASURE_TYPE_ETM, ETM_MAP);
			put(AudioConstants.MEASURE_TYPE_BSM, BSM_MAP);			
		}
	};
	
	/** message to show popupwindow*/
	public static final int MSG_POPUPWINDOW_SHOW = 0x45;
	/** message to headset plug state change*/
	public static final int MSG_HEADSET_PLUG_STATE_CHANGE = 0x46;
	/** message to send command is over*/
	public static final int MSG_SEND_CMD_OVER = 0x47;
	/** message to show a Toast*/
	public static final int MSG_TOAST = 0x48;
	/** message to show debug information*/
	public static final int MSG_DEBUG = 0x49;
	/** message to show some information*/
	public static final int MSG_MESSAGE = 0x4A;
	
	/** 测量耳温机设备类型*/
	public static final short DEVICE_TYPE_ETM = 4;
	/** 血糖仪设备类型*/
	public static final short DEVICE_TYPE_BSM = 5;	
	
	/** 测量仪状态0*/
	public static final short BSM_STATUS0 = 0;
	/** 测量仪状态1*/
	public static final short BSM_STATUS1 = (short) 0x10;
	/** 测量仪状态2*/
	public static final short BSM_STATUS2 = (short) 0x20;
	/** 测量仪状态3*/
	public static final short BSM_STATUS3 = (short) 0x30;
	/** 测量仪状态4*/
	public static final short BSM_STATUS4 = (short) 0x40;
	/** 测量仪状态5*/
	public static final short BSM_STATUS5 = (short) 0x50;
	/** 测量仪状态6*/
	public static final short BSM_STATUS6 = (short) 0x60;
	/** 测量仪状态7*/
	public static final short BSM_STATUS7 = (short) 0x70;
	/** 测量仪状态8*/
	public static final short BSM_STATUS8 = (short) 0x80;
	/** 测量仪状态9*/
	public static final short BSM_STATUS9 = (short) 0x90;
	/** 测量仪状态10*/
	public static final short BSM_STATUS10 = (short) 0xA0;
	/** 测量仪状态11*/
	public static final short BSM_STATUS11 = (short) 0xB0;
	/** 测量仪状态12*/
	public static final short BSM_STATUS12 = (short) 0xC0;
	/** 测量仪状态13*/
	public static final short BSM_STATUS13 = (short) 0xD0;
	/** 测量仪状态14*/
	public static final short BSM_STATUS14 = (short) 0xE0;
	/** 测量仪状态15*/
	public static final short BSM_STATUS15 = (short) 0xF0;
	
	/** 血糖仪设备ID*/
	public static final int BSM_REPLY_TYPE_ID = 0x01;
	/** 血糖仪设备状态*/
	public static final int BSM_REPLY_TYPE_STATUS = 0x15;
	/** 血糖仪测量结果*/
	public static final int BSM_REPLY_TYPE_RESULT = 0x16;
	/** 血糖仪设备error*/
	public static final int BSM_REPLY_TYPE_ERROR = -0x01;
	/** 血糖仪设备出音*/
	public static final int BSM_REPLY_TYPE_AFTERSOUND = 0xFF;
	
	/** 测量仪状态0*/
	public static final short ETM_STATUS0 = 0;
	/** 测量仪状态1*/
	public static final short ETM_STATUS1 = (short) 0x10;
	/** 测量仪状态2*/
	public static final short ETM_STATUS2 = (short) 0x20;
	/** 测量仪状态3*/
	public static final short ETM_STATUS3 = (short) 0x30;
	/** 测量仪状态4*/
	public static final short ETM_STATUS4 = (short) 0x40;
	/** 测量仪状态5*/
	public static final short ETM_STATUS5 = (short) 0x50;
	/** 测量仪状态6*/
	public static final short ETM_STATUS6 = (short) 0x60;
	/** 测量仪状态7*/
	public static final short ETM_STATUS7 = (short) 0x70;
	/** 测量仪状态8*/
	public static final short ETM_STATUS8 = (short) 0x80;
	/** 测量仪状态9*/
	public static final short ETM_STATUS9 = (short) 0x90;
	/** 测量仪状态10*/
	public static final short ETM_STATUS10 = (short) 0xA0;
	/** 测量仪状态11*/
	public static final short ETM_STATUS11 = (short) 0xB0;
	/** 测量仪状态12*/
	public static final short ETM_STATUS12 = (short) 0xC0;
	/** 测量仪状态13*/
	public static final short ETM_STATUS13 = (short) 0xD0;
	/** 测量仪状态14*/
	public static final short ETM_STATUS14 = (short) 0xE0;
	/** 测量仪状态15*/
	public static final short ETM_STATUS15 = (short) 0xF0;
}
