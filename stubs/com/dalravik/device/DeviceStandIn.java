package com.dalravik.device;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the measuring device (ear thermometer, blood sugar meter) on the headset jack. It
 * is not the device and knows nothing of measuring: it only sends the reply its caller gives.
 * The reply is framed as the device frames it (0xAA x21, 0x7E, 0xAA x7, 0xAB, length, payload,
 * checksum, 0x7E 0x7E; a '0' after five '1's inside the frame) and modulated at 32 samples a bit
 * at 44100 Hz ('1': negative half then positive half, '0' the reverse; where two neighbouring
 * halves have the same sign they form one half-wave twice as wide).
 * It writes a reply as a recording file (one sample a line) from main; under Robolectric,
 * DeviceAudioSource sends its replies to AudioRecord.
 */
public class DeviceStandIn {

	private static final int HALF_BIT = 16;
	private static final double AMPLITUDE = 30000.0;

	/** The samples of one reply carrying these payload bytes (function, status, data). */
	public static short[] reply(int... payload) {
		List<Integer> bytes = new ArrayList<Integer>();
		for(int i = 0; i < 21; i ++)
			bytes.add(0xAA);
		bytes.add(0x7E);
		int frameStart = bytes.size();
		for(int i = 0; i < 7; i ++)
			bytes.add(0xAA);
		bytes.add(0xAB);
		bytes.add(payload.length);
		int sum = 0;
		for(int b : payload) {
			bytes.add(b);
			sum += b;
		}
		bytes.add((0xFF - sum) & 0xFF);
		int frameEnd = bytes.size();
		bytes.add(0x7E);
		bytes.add(0x7E);

		// the sign of each half bit
		List<Integer> halves = new ArrayList<Integer>();
		int ones = 0;
		for(int k = 0; k < bytes.size(); k ++) {
			for(int b = 7; b >= 0; b --) {
				int bit = (bytes.get(k) >> b) & 1;
				halves.add(bit == 1 ? -1 : 1);
				halves.add(bit == 1 ? 1 : -1);
				ones = (bit == 1) ? ones + 1 : 0;
				if(k >= frameStart && k < frameEnd && ones == 5) {
					halves.add(1);
					halves.add(-1);
					ones = 0;
				}
			}
		}
		// each run of equal halves is one half sine
		short[] wave = new short[halves.size() * HALF_BIT];
		int at = 0;
		for(int i = 0; i < halves.size(); ) {
			int run = 1;
			while(i + run < halves.size() && halves.get(i + run).equals(halves.get(i)))
				run ++;
			int width = run * HALF_BIT;
			for(int j = 0; j < width; j ++)
				wave[at ++] = (short) (halves.get(i) * AMPLITUDE * Math.sin(Math.PI * (j + 0.5) / width));
			i += run;
		}
		return wave;
	}

	/** java DeviceStandIn FILE HEX... : writes the reply to FILE as a recording, one sample a line. */
	public static void main(String[] args) throws IOException {
		int[] payload = new int[args.length - 1];
		for(int i = 1; i < args.length; i ++)
			payload[i - 1] = Integer.parseInt(args[i], 16);
		File file = new File(args[0]);
		if(file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try(PrintWriter writer = new PrintWriter(file)) {
			for(short sample : reply(payload))
				writer.println(sample);
		}
	}
}
