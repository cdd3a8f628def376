/*
 * Holds the bytes of one decoded frame, from the seven 0xAA header bytes through the checksum.
 */
package com.dalravik.decode;

import java.util.ArrayList;

/**
 * 一帧解码结果：从七个0xAA起，经0xAB、长度、数据，到校验字节为止的各字节
 */
public class AudioDecodeResult extends ArrayList<Short> {
	private static final long serialVersionUID = 1L;
}
