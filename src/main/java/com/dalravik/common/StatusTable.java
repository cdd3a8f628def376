package com.dalravik.common;

/**
 * 工具类，主要功能是：将 终端发送回来的字节码 转成 可读的文字信息
 */
public class StatusTable {

	/**
	 * 
	 * @param dtype  终端类型
	 * @param staus  状态码
	 * @return  返回的文字表示；a type other than 4 or 5, or a status with no case, gives ""
	 */
	public static String query(short dtype, short staus) {
		String str = "";

		int dataType = dtype;
		
		// The short is widened unchanged, so it must already hold the unsigned byte value.
		int status  = staus;
	


		if (dataType == 4) {

			switch (status) {
			// Values up to 0x70 fit in a byte, so these casts leave them unchanged.
			case (byte) 0x00: {
				str = "终端正常";
				break;
			}

			case (byte) 0x10: {
				str = "测量温度高于42.2℃";
				break;
			}
			case (byte) 0x20: {
				str = "测量温度低于32℃";
				break;
			}
			case (byte) 0x30: {
				str = "环境温度高于40℃";
				break;
			}
			case (byte) 0x40: {
				str = "环境温度低于10℃";
				break;
			}
			case (byte) 0x50: {
				str = "电池电量低";
				break;
			}
			case (byte) 0x60: {
				str = "未定义状态0x60";
				break;
			}
			case (byte) 0x70: {
				str = "未定义状态0x70";
				break;
			}
			// From here the cases compare against 128 to 240, so a sign-extended byte such as -128
			// matches nothing. Only multiples of 0x10 are listed.
			case 0x80: {
				str = "未定义状态0x80";
				break;
			}
			case 0x90: {
				str = "传感器故障";
				break;
			}
			case 0xA0: {
				str = "EEPROM故障";
				break;
			}
			case 0xB0: {
				str = "未定义状态0xB0";
				break;
			}
			case 0xC0: {
				str = "未定义状态0xC0";
				break;
			}
			case 0xD0: {
				str = "未定义状态0xD0";
				break;
			}
			case 0xE0: {
				str = "未定义状态0xE0";
				break;
			}
			case 0xF0: {
				str = "未定义状态0xF0";
				break;
			}
			}

		} else if (dataType == 5) {

			switch (status) {
			case (byte) 0x00: {
				str = "终端正常";
				break;
			}

			case (byte) 0x10: {
				str = "终端正常,请插入试片";
				break;
			}
			case (byte) 0x20: {
				str = "终端正常，请采血并注入试片";
				break;
			}
			case (byte) 0x30: {
				str = "终端正常，测量中";
				break;
			}
			case (byte) 0x40: {
				str = "终端正常，测量完成，环境温度位于1℃~9℃，结果仅供参考";
				break;
			}
			case (byte) 0x50: {
				str = "终端正常，测量完成，请拔除试片";
				break;
			}
			case (byte) 0x60: {
				str = "终端正常，环境温度高于40℃，测量终止";
				break;
			}
			case (byte) 0x70: {
				str = "终端正常，环境温度低于1℃，测量终止";
				break;
			}
			case 0x80: {
				str = "终端正常，测量故障，使用者移除试片，测量终止";
				break;
			}
			case 0x90: {
				str = "终端正常，测量故障，试片已经使用过，测量终止，请更换试片";
				break;
			}
			case 0xA0: {
				str = "终端正常，测量故障，采血量不足，测量终止";
				break;
			}
			case 0xB0: {
				str = "未定义状态0xB0";
				break;
			}
			case 0xC0: {
				str = "终端故障，电池电量低，测量终止";
				break;
			}
			case 0xD0: {
				str = "终端故障，存取记忆体失败，测量终止";
				break;
			}
			case 0xE0: {
				str = "未定义状态0xE0";
				break;
			}
			case 0xF0: {
				str = "未定义状态0xF0";
				break;
			}
			}
		}
		return str;
	}
}
