package com.dralatro.hdvoicerecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Writes an enhanced copy of a 16-bit WAV record: same header, samples amplified so that the
 * loudest reaches full scale.
 */
public class soundmodifier {

	public static void modify(String in, String out) {
		try {
			byte[] wav = Files.readAllBytes(Paths.get(in));
			int peak = 0;
			for (int i = 44; i + 1 < wav.length; i += 2) {
				peak = Math.max(peak, Math.abs(sample(wav, i)));
			}
			// A silent record keeps its samples.
			double gain = peak == 0 ? 1 : 32767.0 / peak;
			for (int i = 44; i + 1 < wav.length; i += 2) {
				long scaled = Math.round(sample(wav, i) * gain);
				int value = (int) Math.max(-32768, Math.min(32767, scaled));
				wav[i] = (byte) value;
				wav[i + 1] = (byte) (value >> 8);
			}
			try (OutputStream output = new FileOutputStream(out)) {
				output.write(wav);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static int sample(byte[] wav, int offset) {
		return (short) ((wav[offset] & 0xff) | (wav[offset + 1] << 8));
	}
}
