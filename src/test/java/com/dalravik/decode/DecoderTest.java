/*
 * Feeds the decoder audio built by DeviceStandIn and checks what comes out. One path writes a
 * reply to a recording file through DeviceStandIn.main, decodes that file with AudioDecoder and
 * turns its single frame into an AnalyzedPackage. The other tests pass sample arrays in chunks to
 * a single AudioDecoder, whose held frames, stop and reset carry over from one call to the next. A
 * hand-built frame checks that a bad checksum is classed as an error.
 */
package com.dalravik.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalravik.common.AnalyzedPackage;
import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioConstants;
import com.dalravik.device.DeviceStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DecoderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AnalyzedPackage decodeRecording(String measureType, String... payload) throws Exception {
		// The measure type is set before decoding, because the tests expect different types and
		// texts from the same kind of reply under BSM and ETM.
		AudioConfigurations.configure(Collections.singletonMap(AudioConfigurations.MEASURE_TYPE, measureType));
		File file = new File(folder.getRoot(), "reply.txt");
		// args[0] is the output path and the hex payload strings follow it, the layout that
		// DeviceStandIn.main parses with radix 16.
		String[] args = new String[payload.length + 1];
		args[0] = file.getPath();
		System.arraycopy(payload, 0, args, 1, payload.length);
		DeviceStandIn.main(args);
		List<AudioDecodeResult> results = new AudioDecoder(file).doDecode(null, true);
		// The recording holds a single reply, so anything other than exactly one frame fails the
		// test.
		assertEquals(1, results.size());
		return new AudioResultAnalyzer().analyze(results.get(0));
	}

	@Test
	public void recordingOfADeviceIdAnswerReadsAsTheId() throws Exception {
		AnalyzedPackage pkg = decodeRecording(AudioConstants.MEASURE_TYPE_BSM, "01", "00", "0e", "0c", "13", "03", "01", "02");
		assertEquals(AudioConstants.BSM_REPLY_TYPE_ID, pkg.function);
		assertEquals(AudioConstants.DEVICE_TYPE_BSM, pkg.type);
		assertEquals("2014年12月19日3批258", pkg.info);
	}

	@Test
	public void recordingOfAStatusAnswerReadsAsTheStatusText() throws Exception {
		AnalyzedPackage pkg = decodeRecording(AudioConstants.MEASURE_TYPE_BSM, "15", "10");
		assertEquals(AudioConstants.BSM_REPLY_TYPE_STATUS, pkg.function);
		assertEquals("终端正常,请插入试片", pkg.info);
		// Under ETM, the two data bytes after the status appear in the text as 9e,01.
		pkg = decodeRecording(AudioConstants.MEASURE_TYPE_ETM, "16", "00", "9e", "01");
		assertEquals(AudioConstants.DEVICE_TYPE_ETM, pkg.type);
		assertEquals("终端正常 9e,01", pkg.info);
	}

	@Test
	public void streamFindsAFrameSpreadOverChunksOnce() {
		short[] reply = DeviceStandIn.reply(0x15, 0x30);
		// The 5000 zero samples after the reply make the stream longer than the frame, so the
		// 1000-sample chunks below split the frame across chunk borders; Math.min trims the last
		// chunk to what is left.
		short[] stream = Arrays.copyOf(reply, reply.length + 5000);
		AudioDecoder decoder = new AudioDecoder();
		List<AudioDecodeResult> found = new ArrayList<AudioDecodeResult>();
		for(int offset = 0; offset < stream.length; offset += 1000)
			found.addAll(decoder.doDecode(stream, offset, Math.min(1000, stream.length - offset), 44100));
		// The decoder must join the pieces and report the frame exactly once, not once per chunk.
		assertEquals(1, found.size());
		// The bytes end with the sync byte 0xAB, length 2, the payload 15 30 and the checksum 0xFF
		// - (0x15 + 0x30) = 0xFF - 0x45 = 0xBA.
		assertTrue(new AudioResultAnalyzer().resultListToString(found.get(0)).endsWith(",ab,02,15,30,ba"));
		// One second of silence on the same decoder gives no frame, so the frame already reported
		// is not returned again.
		assertEquals(0, decoder.doDecode(new short[44100], 0, 44100, 44100).size());
	}

	@Test
	public void framesKeptOrStoppedComeLater() {
		short[] reply = DeviceStandIn.reply(0x15, 0x30);
		AudioDecoder decoder = new AudioDecoder();
		// A frame decoded this way is held back and comes out with the next doDecode call, even
		// one of only 100 silent samples.
		decoder.doDecodeWithoutDirectResult(reply, 0, reply.length, 44100);
		assertEquals(1, decoder.doDecode(new short[100], 0, 100, 44100).size());
		// After stop, even a full reply yields nothing until reset is called.
		decoder.stop();
		assertEquals(0, decoder.doDecode(reply, 0, reply.length, 44100).size());
		decoder.reset();
		assertEquals(1, decoder.doDecode(reply, 0, reply.length, 44100).size());
	}

	@Test
	public void frameWithAWrongChecksumIsAnError() {
		AudioDecodeResult frame = new AudioDecodeResult();
		// Preamble, 0xAB, length 2, payload 15 10, then 0xDB; the sum rule gives 0xFF - 0x25 =
		// 0xDA, so the analyzer must report an error.
		for(int b : new int[] {0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAB, 2, 0x15, 0x10, 0xDB})
			frame.add((short) b);
		assertEquals(AudioConstants.BSM_REPLY_TYPE_ERROR, new AudioResultAnalyzer().analyze(frame).function);
	}
}
