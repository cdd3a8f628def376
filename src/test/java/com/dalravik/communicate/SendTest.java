/*
 * Tests command sending and the round trip from waveform to frame: PostCMDThread reports each
 * frame it plays, and AudioDecoder decodes every command waveform from OutputBufferMaker to that
 * command's frame, including frames with stuffed zeros.
 */
package com.dalravik.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioConstants;
import com.dalravik.common.AudioUtils;
import com.dalravik.common.CmdInfo;
import com.dalravik.decode.AudioDecodeResult;
import com.dalravik.decode.AudioDecoder;
import com.dalravik.decode.AudioResultAnalyzer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SendTest {

	@Test
	public void playSendsTheCommandAndReportsIt() {
		AudioConfigurations.configure(Collections.singletonMap(AudioConfigurations.MEASURE_TYPE, AudioConstants.MEASURE_TYPE_ETM));
		Messages messages = new Messages();
		PostCMDThread post = new PostCMDThread(messages.handler);
		post.play(AudioConstants.COMMUNICATE_TYPE_QUERY);
		// The trailing bytes follow the checksum rule: data 0x31 gives 0xFF - 0x31 = 0xCE.
		assertTrue(messages.await(AudioConstants.MSG_SEND_CMD_OVER, 1).endsWith(">aa,aa,aa,aa,aa,aa,aa,ab,01,31,ce,7e"));
		// two sends queued at once each keep their own type
		post.play(AudioConstants.COMMUNICATE_TYPE_START);
		// Both calls happen before either send ends, so the second and third reports show that a
		// queued type does not overwrite the one ahead of it. The checksums are 0xCD and 0xCB.
		post.play(AudioConstants.COMMUNICATE_TYPE_BLACKBODY);
		assertTrue(messages.await(AudioConstants.MSG_SEND_CMD_OVER, 2).endsWith(",01,32,cd,7e"));
		assertTrue(messages.await(AudioConstants.MSG_SEND_CMD_OVER, 3).endsWith(",01,34,cb,7e"));
		post.stop();
	}

	@Test
	public void eachCommandWaveformDecodesToItsFrame() {
		AudioConfigurations.configure(Collections.singletonMap(AudioConfigurations.MEASURE_TYPE, AudioConstants.MEASURE_TYPE_ETM));
		OutputBufferMaker maker = new OutputBufferMaker(32, 1024);
		for(int type : new int[] {1, 2, 4, 6, 7, 8, 9}) {
			short[] cmd = AudioConstants.CMD_MAP.get(AudioConstants.MEASURE_TYPE_ETM).get(type);
			CmdInfo info = AudioUtils.getCmdInfo(cmd);
			List<Short> frame = new ArrayList<Short>();
			for(int i = info.start; i < info.end; i ++)
				frame.add(cmd[i]);
			for(int divisor : new int[] {1, 3}) {
				// A clone is taken so that scaling does not change the maker's stored waveform.
				short[] wave = maker.getOutputBuf(type).clone();
				for(int i = 0; i < wave.length; i ++)
					wave[i] /= divisor;
				List<AudioDecodeResult> results = new AudioDecoder().doDecode(wave, 0, wave.length, 44100);
				assertEquals("type " + type + " / " + divisor, Collections.singletonList(frame), results);
			}
		}
	}

	@Test
	public void stuffedZerosInTheDataKeepLaterBytesInStep() {
		AudioConfigurations.configure(Collections.singletonMap(AudioConfigurations.MEASURE_TYPE, AudioConstants.MEASURE_TYPE_ETM));
		Map<Integer, short[]> commands = AudioConstants.CMD_MAP.get(AudioConstants.MEASURE_TYPE_ETM);
		short[] adjust37 = commands.get(AudioConstants.COMMUNICATE_TYPE_ADJUST_37);
		short[] cmd = Arrays.copyOf(adjust37, adjust37.length + 2);
		// Each 0xFF data byte holds eight ones, so stuffed zeros must be dropped. The checksum is
		// (0xFF - (0xFF + 0xFF + 0x10)) & 0xFF = (255 - 526) & 255 = 0xF1.
		short[] frame = {170, 170, 170, 170, 170, 170, 170, 171, 3, 0xFF, 0xFF, 0x10, 0xF1};
		System.arraycopy(frame, 0, cmd, 22, frame.length);
		// The new frame ends two bytes later than the original, so the array was lengthened by 2
		// and the closing bytes were written after it.
		cmd[35] = cmd[36] = 126;
		commands.put(AudioConstants.COMMUNICATE_TYPE_ADJUST_37, cmd);
		try {
			short[] wave = new OutputBufferMaker(32, 1024).getOutputBuf(AudioConstants.COMMUNICATE_TYPE_ADJUST_37);
			List<AudioDecodeResult> results = new AudioDecoder().doDecode(wave, 0, wave.length, 44100);
			assertEquals(1, results.size());
			assertEquals("aa,aa,aa,aa,aa,aa,aa,ab,03,ff,ff,10,f1", new AudioResultAnalyzer().resultListToString(results.get(0)));
		} finally {
			// CMD_MAP is shared static data, so the original command is put back even if an
			// assertion fails.
			commands.put(AudioConstants.COMMUNICATE_TYPE_ADJUST_37, adjust37);
			new OutputBufferMaker(32, 1024);
		}
	}
}
