/*
 * Unit tests for the shared helpers: AudioConfigurations settings, StatusTable texts, frame
 * searches by getCmdInfo and findStartofFrame, device ID text and CircularBuffer order.
 * AudioConfigurations is static, so every test here shares and changes the same settings.
 */
package com.dalravik.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonTest {

	/**
	 * Puts the decode settings back after each test, because a changed threshold or pulse width
	 * would make decoder tests that run later fail.
	 */
	@After
	public void restoreDecodeSettings() {
		Map<String, String> config = new HashMap<String, String>();
		config.put(AudioConfigurations.THRESHOLD_RATION, "0.8");
		config.put(AudioConfigurations.SECOND_SMOOTH_WINDOW_WIDTH, "5");
		config.put(AudioConfigurations.PULSE_SHORT, "24");
		config.put(AudioConfigurations.PULSE_LONG, "80");
		AudioConfigurations.configure(config);
	}

	@Test
	public void configureAppliesTheSettingsMap() {
		Map<String, String> config = new HashMap<String, String>();
		config.put(AudioConfigurations.THRESHOLD_RATION, "0.5");
		config.put(AudioConfigurations.SECOND_SMOOTH_WINDOW_WIDTH, "3");
		config.put(AudioConfigurations.PULSE_LONG, "70");
		config.put(AudioConfigurations.RECORD_RESULTS_TO_DB, "TRUE");
		config.put(AudioConfigurations.MEASURE_TYPE, AudioConstants.MEASURE_TYPE_BSM);
		// Setting a thread priority also turns on isSetThreadPriority, which AcceptDualThread
		// checks before its record loop.
		config.put(AudioConfigurations.AudioRecordThread_Priority, "-19");
		AudioConfigurations.configure(config);
		assertEquals(0.5f, AudioConfigurations.getThresholdRatio(), 0f);
		assertEquals(3, AudioConfigurations.getSecondSmoothWindowWidth());
		assertEquals(70, AudioConfigurations.getPulse_long_threshold());
		assertTrue(AudioConfigurations.isRecordResultsToDB());
		assertEquals(AudioConstants.MEASURE_TYPE_BSM, AudioConfigurations.getMeasureType());
		assertTrue(AudioConfigurations.isSetThreadPriority());
		assertEquals(-19, AudioConfigurations.getAudioRecordThreadPriority());
	}

	@Test(expected = NumberFormatException.class)
	public void configureRejectsTextThatIsNotANumber() {
		// configure parses numbers itself and lets the parse error through.
		AudioConfigurations.configure(Collections.singletonMap(AudioConfigurations.PULSE_SHORT, "wide"));
	}

	@Test
	public void statusTableNamesTheStatusOfEachDevice() {
		assertEquals("测量温度高于42.2℃", StatusTable.query(AudioConstants.DEVICE_TYPE_ETM, AudioConstants.ETM_STATUS1));
		assertEquals("传感器故障", StatusTable.query(AudioConstants.DEVICE_TYPE_ETM, AudioConstants.ETM_STATUS9));
		assertEquals("终端正常，请采血并注入试片", StatusTable.query(AudioConstants.DEVICE_TYPE_BSM, AudioConstants.BSM_STATUS2));
		assertEquals("终端故障，电池电量低，测量终止", StatusTable.query(AudioConstants.DEVICE_TYPE_BSM, AudioConstants.BSM_STATUS12));
	}

	@Test
	public void framesAreFoundByTheirHeader() {
		short[] query = AudioConstants.CMD_MAP.get(AudioConstants.MEASURE_TYPE_ETM).get(AudioConstants.COMMUNICATE_TYPE_QUERY);
		CmdInfo info = AudioUtils.getCmdInfo(query);
		// The query command's frame takes bytes 22 to 32 with an exclusive end: seven 0xAA, 0xAB,
		// length 1, data 0x31 and checksum 0xCE, 11 bytes in all.
		assertEquals(22, info.start);
		assertEquals(33, info.end);
		// With only six 0xAA bytes before 0xAB, no header is found, and both indices stay 0.
		info = AudioUtils.getCmdInfo(new short[] {170, 170, 170, 170, 170, 170, 171, 1, 49});
		assertEquals(0, info.start);
		assertEquals(0, info.end);
		// a header with no length byte after it
		info = AudioUtils.getCmdInfo(new short[] {170, 170, 170, 170, 170, 170, 170, 171});
		// A header with no length byte after it is not counted as a frame.
		assertEquals(0, info.end);

		List<Short> frame = Arrays.asList((short) 0x7E, (short) 0xAA, (short) 0xAA, (short) 0xAA, (short) 0xAA,
				(short) 0xAA, (short) 0xAA, (short) 0xAA, (short) 0xAB, (short) 1);
		// Returns the index of the length byte that follows seven 0xAA and 0xAB, even when other
		// bytes come first.
		assertEquals(9, AudioUtils.findStartofFrame(frame));
		// Dropping one 0xAA leaves six, so no start is found and -1 is returned.
		assertEquals(-1, AudioUtils.findStartofFrame(frame.subList(2, 10)));
	}

	@Test
	public void deviceIdReadsAsDateBatchAndNumber() {
		assertEquals("2014年12月19日3批258", AudioUtils.translateDeviceId(
				Arrays.asList((short) 14, (short) 12, (short) 19, (short) 3, (short) 1, (short) 2)));
		assertEquals("2014年12月19日3批258", AudioUtils.translateDeviceId(new short[] {14, 12, 19, 3, 1, 2}));
		// A list one byte short produces no device text.
		assertEquals("", AudioUtils.translateDeviceId(new short[] {14, 12, 19, 3, 1}));
	}

	@Test
	public void circularBufferGivesChunksInOrder() {
		CircularBuffer buffer = new CircularBuffer(4);
		short[] first = {1, 2, 3, 4};
		short[] second = {5, 6};
		buffer.add(first, 4);
		buffer.add(second, 2);
		CircularBuffer.Element element = buffer.get();
		// CircularBuffer returns the arrays it was given, not copies, in the order they were
		// added, together with their lengths.
		assertSame(first, element.element);
		assertEquals(4, element.elength);
		element = buffer.get();
		assertSame(second, element.element);
		assertEquals(2, element.elength);
		assertTrue(buffer.isempty());
	}
}
