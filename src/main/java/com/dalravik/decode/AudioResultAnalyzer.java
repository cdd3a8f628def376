/*
 * Turns a decoded frame into an AnalyzedPackage. It checks that the length byte found by
 * AudioUtils.findStartofFrame fits in the frame and that the checksum matches. It then reads the
 * function, status and data, and builds the info text from either the device ID or the status
 * table.
 */
package com.dalravik.decode;

import com.dalravik.common.AnalyzedPackage;
import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioConstants;
import com.dalravik.common.AudioUtils;
import com.dalravik.common.StatusTable;

import java.util.List;

/**
 * 功能描述：分析解码得到的数据帧（长度、校验、功能码、状态和数据）
 */
public class AudioResultAnalyzer {

	/**
	 * @return 各字节的两位小写十六进制，以逗号分隔
	 */
	public String resultListToString(List<Short> result) {
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < result.size(); i ++) {
			if(i > 0)
				sb.append(",");
			// & binds before |, so the byte becomes ffffffXX and substring(6) keeps two digits
			// with a leading zero. For example, 0x0E gives "0e".
			sb.append(Integer.toHexString(0xFF & result.get(i) | 0xFFFFFF00).substring(6));
		}
		return sb.toString();
	}

	/**
	 * 帧格式：0xAB之后为长度n、n字节数据（功能码、状态、数据）、校验(0xFF减数据之和)
	 */
	public AnalyzedPackage analyze(AudioDecodeResult result) {
		AnalyzedPackage pkg = new AnalyzedPackage();
		// The device type comes from the configured measure type, not from any byte of the frame.
		pkg.type = AudioConstants.MEASURE_TYPE_BSM.equals(AudioConfigurations.getMeasureType())
				? AudioConstants.DEVICE_TYPE_BSM : AudioConstants.DEVICE_TYPE_ETM;
		int start = AudioUtils.findStartofFrame(result);
		// Rejects a frame with no length byte, a length below 2 (which cannot hold both function
		// and status), or a checksum index at or past the end.
		if(start == -1 || start >= result.size() || result.get(start) < 2
				|| start + result.get(start) + 1 >= result.size()) {
			pkg.function = AudioConstants.BSM_REPLY_TYPE_ERROR;
			pkg.info = "数据帧不完整";
			return pkg;
		}
		int length = result.get(start);
		int sum = 0;
		for(int i = start + 1; i <= start + length; i ++) {
			sum += result.get(i);
		}
		// For example, length 2 with data 0x15, 0x10 sums to 0x25, and 0xFF - 0x25 gives the
		// expected checksum 0xDA. The mask keeps larger sums in one byte.
		if(((0xFF - sum) & 0xFF) != result.get(start + length + 1)) {
			pkg.function = AudioConstants.BSM_REPLY_TYPE_ERROR;
			pkg.info = "数据帧校验错误";
			return pkg;
		}
		pkg.function = result.get(start + 1);
		pkg.status = result.get(start + 2);
		// The data runs from after the status up to the checksum, so it is empty when the length
		// is 2.
		List<Short> data = result.subList(start + 3, start + length + 1);
		if(pkg.function == AudioConstants.BSM_REPLY_TYPE_ID) {
			pkg.info = AudioUtils.translateDeviceId(data);
		} else {
			pkg.info = StatusTable.query((short) pkg.type, pkg.status);
			if(!data.isEmpty()) {
				pkg.info += " " + resultListToString(data);
			}
		}
		return pkg;
	}
}
