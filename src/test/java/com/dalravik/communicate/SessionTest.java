/*
 * Session tests that run AudioCommunicater against DeviceAudioSource, with the main looper clock
 * moved forward by hand. They check the order of commands after replies, the stop after eight
 * unanswered sends, a single-command start, wave and result files, and how headset events reach
 * the current handler. Each test builds its own AudioCommunicater whose configure applies this
 * test's settings map.
 */
package com.dalravik.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioConstants;
import com.dalravik.common.AudioDataPacketInfo;
import com.dalravik.decode.AudioDecodeResult;
import com.dalravik.decode.AudioDecoder;
import com.dalravik.decode.AudioResultAnalyzer;
import com.dalravik.device.DeviceAudioSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	private final Messages messages = new Messages();
	private final List<AudioDataPacketInfo> packets = new CopyOnWriteArrayList<AudioDataPacketInfo>();
	private final Map<String, String> config = new HashMap<String, String>();
	private AudioCommunicater communicater;

	@Before
	public void setUp() {
		DeviceAudioSource.install();
		// File saving is off by default, so only the test that checks the files writes to external
		// storage.
		config.put(AudioConfigurations.RECORD_WAVES_TO_SD, "false");
		config.put(AudioConfigurations.RECORD_RESULTS_TO_SD, "false");
	}

	@After
	public void release() throws InterruptedException {
		if(communicater != null)
			communicater.release();
		communicater = null;
		// Waits up to five seconds for the manager instance to clear, so the next test does not
		// see a session that is still ending.
		for(int i = 0; i < 500 && CommunicateManager.getInstance() != null; i ++)
			Thread.sleep(10);
	}

	private void open(String measureType) {
		config.put(AudioConfigurations.MEASURE_TYPE, measureType);
		// Overriding configure makes the session use the test's map instead of its own settings
		// source.
		communicater = new AudioCommunicater(RuntimeEnvironment.getApplication(), messages.handler,
				packets::add, measureType) {
			@Override
			public void configure() {
				AudioConfigurations.configure(config);
			}
		};
		communicater.configure();
	}

	/** Two seconds on the clock, after the manage thread has taken what the receiver gave it. */
	private void nextSend() throws InterruptedException {
		// The real sleep lets the worker threads post what they got before the looper clock moves
		// on.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	@Test
	public void bloodSugarSessionFollowsTheReplies() throws InterruptedException {
		open(AudioConstants.MEASURE_TYPE_BSM);
		communicater.start();
		// A blood sugar session starts with the query command, whose data byte is 0x31.
		assertTrue(messages.await(AudioConstants.MSG_SEND_CMD_OVER, 1).endsWith(">aa,aa,aa,aa,aa,aa,aa,ab,01,31,ce,7e"));
		// The reply's function 0x01 with status 0x00 makes the analyzer read the last six bytes as
		// a device ID.
		DeviceAudioSource.answer(0x01, 0x00, 0x0e, 0x0c, 0x13, 0x03, 0x01, 0x02);
		assertEquals("2014年12月19日3批258", messages.await(AudioConstants.MSG_MESSAGE, 1));
		assertEquals(1, packets.get(0).function);
		// packetInfo holds the type chosen from the configured measure type.
		assertEquals(AudioConstants.DEVICE_TYPE_BSM, packets.get(0).packetInfo);
		nextSend();
		// After the ID reply, the next send is the command with data 0x32.
		assertTrue(messages.await(AudioConstants.MSG_SEND_CMD_OVER, 2).endsWith(",01,32,cd,7e"));
		DeviceAudioSource.answer(AudioConstants.BSM_REPLY_TYPE_STATUS, 0x20);
		messages.await(AudioConstants.MSG_MESSAGE, 2);
		DeviceAudioSource.answer(AudioConstants.BSM_REPLY_TYPE_STATUS, 0x10);
		messages.await(AudioConstants.MSG_MESSAGE, 3);
		nextSend();
		// After the two status replies, the next send is the command with data 0x35.
		assertTrue(messages.await(AudioConstants.MSG_SEND_CMD_OVER, 3).endsWith(",01,35,ca,7e"));
	}

	@Test
	public void noAnswerEndsAfterEightSends() throws InterruptedException {
		open(AudioConstants.MEASURE_TYPE_BSM);
		communicater.start();
		for(int i = 1; i <= 8; i ++) {
			messages.await(AudioConstants.MSG_SEND_CMD_OVER, i);
			nextSend();
		}
		// After the eighth send goes unanswered, this text comes in that message, and the count
		// below shows no ninth send.
		assertEquals("终端无响应，结束本次检测", messages.await(73, 1));
		assertEquals(8, messages.count(AudioConstants.MSG_SEND_CMD_OVER));
	}

	@Test
	public void singleCommandIsSentOnce() throws InterruptedException {
		open(AudioConstants.MEASURE_TYPE_ETM);
		communicater.start(AudioConstants.COMMUNICATE_TYPE_BLACKBODY);
		assertTrue(messages.await(AudioConstants.MSG_SEND_CMD_OVER, 1).endsWith(",01,34,cb,7e"));
		nextSend();
		nextSend();
		// Four seconds on the clock without a reply still leave one send, so a single-command
		// start does not repeat.
		assertEquals(1, messages.count(AudioConstants.MSG_SEND_CMD_OVER));
	}

	@Test
	public void wavesAndResultsAreSavedToFiles() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		config.put(AudioConfigurations.RECORD_WAVES_TO_SD, "true");
		config.put(AudioConfigurations.RECORD_RESULTS_TO_SD, "true");
		open(AudioConstants.MEASURE_TYPE_BSM);
		communicater.start();
		messages.await(AudioConstants.MSG_SEND_CMD_OVER, 1);
		DeviceAudioSource.answer(AudioConstants.BSM_REPLY_TYPE_STATUS, 0x10);
		assertEquals("终端正常,请插入试片", messages.await(AudioConstants.MSG_MESSAGE, 1));
		// The session is released here so the files are closed before they are read. The @After
		// release then finds communicater null.
		release();
		File root = Environment.getExternalStorageDirectory();
		File[] waves = new File(root, "myTest/data").listFiles();
		assertEquals(1, waves.length);
		List<AudioDecodeResult> frames = new AudioDecoder(waves[0]).doDecode(null, true);
		assertEquals(1, frames.size());
		// The wave file is decoded with the same file parser, and its checksum 0xDA = 0xFF - (0x15
		// + 0x10) shows the whole frame was saved.
		assertTrue(new AudioResultAnalyzer().resultListToString(frames.get(0)).endsWith("ab,02,15,10,da"));
		String records = new String(Files.readAllBytes(new File(root, "myTest/BloodSugarMachine.txt").toPath()), "UTF-8");
		assertTrue(records, records.trim().endsWith(" 终端正常,请插入试片"));
	}

	@Test
	public void headsetPlugReachesTheCurrentHandler() {
		open(AudioConstants.MEASURE_TYPE_ETM);
		// Robolectric delivers the broadcast to the LocalAudioManager registered by the session,
		// and count runs the looper so the message arrives.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		messages.count(0);
		assertTrue(communicater.getHeadsetPlugState());
		assertEquals(1, messages.received.get(0).arg1);
		Messages resumed = new Messages();
		// resume must reach the receiver's handler too, because the next plug event goes only to
		// the new handler.
		communicater.resume(RuntimeEnvironment.getApplication(), resumed.handler);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		resumed.count(0);
		assertFalse(communicater.getHeadsetPlugState());
		assertEquals(AudioConstants.MSG_HEADSET_PLUG_STATE_CHANGE, resumed.received.get(0).what);
		assertEquals(0, resumed.received.get(0).arg1);
		// The first handler still holds only its one message, so the unplug event did not reach
		// it.
		assertEquals(1, messages.received.size());
	}
}
