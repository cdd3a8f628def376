package com.dalravik.device;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

/**
 * Stand-in for the measuring device's side of the headset jack under Robolectric: the source of
 * AudioRecord. It sends the replies (DeviceStandIn.reply) it is told to send, else silence, at
 * the real sample rate. It is not the device.
 */
public class DeviceAudioSource implements ShadowAudioRecord.AudioRecordSource {

	private static final int SAMPLE_RATE = 44100;

	private static short[] pending = new short[0];
	private static int position = 0;

	/** Robolectric's AudioRecord reads from here from now on; nothing is pending. */
	public static synchronized void install() {
		pending = new short[0];
		position = 0;
		ShadowAudioRecord.setSource(new DeviceAudioSource());
	}

	@Override
	public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
		synchronized(DeviceAudioSource.class) {
			int n = Math.min(sizeInShorts, pending.length - position);
			System.arraycopy(pending, position, audioData, offsetInShorts, n);
			Arrays.fill(audioData, offsetInShorts + n, offsetInShorts + sizeInShorts, (short) 0);
			position += n;
		}
		try {
			Thread.sleep(sizeInShorts * 1000L / SAMPLE_RATE);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return sizeInShorts;
	}

	/** Sends one reply after whatever is still pending. */
	public static synchronized void answer(int... payload) {
		short[] wave = DeviceStandIn.reply(payload);
		short[] rest = Arrays.copyOfRange(pending, position, pending.length + wave.length);
		System.arraycopy(wave, 0, rest, pending.length - position, wave.length);
		pending = rest;
		position = 0;
	}

}
