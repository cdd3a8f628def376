/*
 * Turns a status code sent back by a terminal into readable Chinese text for one of two device
 * types. The device type picks one of two switch tables, ETM or BSM. In that table the matching
 * case sets the result. The method is static and keeps no state, so it can be called from any
 * thread.
 */
package com.dalravik.common;

/**
 * 工具类，主要功能是：将 终端发送回来的字节码 转成 可读的文字信息
 */
public class StatusTable {

	/**
	 * 
	 * @param deviceType  终端类型
	 * @param status  状态码
	 * @return  返回的文字表示；a type other than 4 or 5, or a status with no case, gives ""
	 */
	public static String query(short deviceType, short status) {
		// This stays the result when the device type matches neither branch or the status matches
		// no case, so callers can treat an empty string as an unknown combination.
		String str = "";

		// The status must already hold the unsigned byte value.
		if (deviceType == AudioConstants.DEVICE_TYPE_ETM) {

			// Case labels must be compile-time constants that fit in a short, and duplicates would
			// not compile, so each status selects at most one text.
			switch (status) {
			case AudioConstants.ETM_STATUS0: {
				str = "终端正常";
				break;
			}

			case AudioConstants.ETM_STATUS1: {
				str = "测量温度高于42.2℃";
				break;
			}
			case AudioConstants.ETM_STATUS2: {
				str = "测量温度低于32℃";
				break;
			}
			case AudioConstants.ETM_STATUS3: {
				str = "环境温度高于40℃";
				break;
			}
			case AudioConstants.ETM_STATUS4: {
				str = "环境温度低于10℃";
				break;
			}
			case AudioConstants.ETM_STATUS5: {
				str = "电池电量低";
				break;
			}
			case AudioConstants.ETM_STATUS6: {
				str = "未定义状态0x60";
				break;
			}
			case AudioConstants.ETM_STATUS7: {
				str = "未定义状态0x70";
				break;
			}
			// A sign-extended byte such as -128 matches nothing. Only multiples of 0x10 are listed.
			case AudioConstants.ETM_STATUS8: {
				str = "未定义状态0x80";
				break;
			}
			case AudioConstants.ETM_STATUS9: {
				str = "传感器故障";
				break;
			}
			case AudioConstants.ETM_STATUS10: {
				str = "EEPROM故障";
				break;
			}
			case AudioConstants.ETM_STATUS11: {
				str = "未定义状态0xB0";
				break;
			}
			case AudioConstants.ETM_STATUS12: {
				str = "未定义状态0xC0";
				break;
			}
			case AudioConstants.ETM_STATUS13: {
				str = "未定义状态0xD0";
				break;
			}
			case AudioConstants.ETM_STATUS14: {
				str = "未定义状态0xE0";
				break;
			}
			case AudioConstants.ETM_STATUS15: {
				str = "未定义状态0xF0";
				break;
			}
			}

		} else if (deviceType == AudioConstants.DEVICE_TYPE_BSM) {

			// This table has the same layout as the ETM one. Most codes here describe measurement
			// stages, such as strip inserted, blood needed, measuring or done, and a few codes map
			// to undefined-status placeholders.
			switch (status) {
			case AudioConstants.BSM_STATUS0: {
				str = "终端正常";
				break;
			}

			case AudioConstants.BSM_STATUS1: {
				str = "终端正常,请插入试片";
				break;
			}
			case AudioConstants.BSM_STATUS2: {
				str = "终端正常，请采血并注入试片";
				break;
			}
			case AudioConstants.BSM_STATUS3: {
				str = "终端正常，测量中";
				break;
			}
			case AudioConstants.BSM_STATUS4: {
				str = "终端正常，测量完成，环境温度位于1℃~9℃，结果仅供参考";
				break;
			}
			case AudioConstants.BSM_STATUS5: {
				str = "终端正常，测量完成，请拔除试片";
				break;
			}
			case AudioConstants.BSM_STATUS6: {
				str = "终端正常，环境温度高于40℃，测量终止";
				break;
			}
			case AudioConstants.BSM_STATUS7: {
				str = "终端正常，环境温度低于1℃，测量终止";
				break;
			}
			case AudioConstants.BSM_STATUS8: {
				str = "终端正常，测量故障，使用者移除试片，测量终止";
				break;
			}
			case AudioConstants.BSM_STATUS9: {
				str = "终端正常，测量故障，试片已经使用过，测量终止，请更换试片";
				break;
			}
			case AudioConstants.BSM_STATUS10: {
				str = "终端正常，测量故障，采血量不足，测量终止";
				break;
			}
			case AudioConstants.BSM_STATUS11: {
				str = "未定义状态0xB0";
				break;
			}
			case AudioConstants.BSM_STATUS12: {
				str = "终端故障，电池电量低，测量终止";
				break;
			}
			case AudioConstants.BSM_STATUS13: {
				str = "终端故障，存取记忆体失败，测量终止";
				break;
			}
			case AudioConstants.BSM_STATUS14: {
				str = "未定义状态0xE0";
				break;
			}
			case AudioConstants.BSM_STATUS15: {
				str = "未定义状态0xF0";
				break;
			}
			}
		}
		// For example, passing the BSM type with BSM_STATUS3 returns "终端正常，测量中", while an ETM code
		// with no case here gives "".
		return str;
	}
}
