package com.dralatro.hdvoicerecorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Does the host's part for the tests: creates the recorder service and registers its binder, and
 * feeds the microphone a known signal, a counted number of bytes at a time.
 */
final class TestSupport {
	static final AtomicLong micBudget = new AtomicLong();
	static volatile short micAmplitude;
	static volatile boolean micDrained;

	/** Fresh settings, an empty record folder, and a service ready for ServiceBinder.bind. */
	static servicerecorder startService() {
		RecorderSettings.sampleRate = 44100;
		RecorderSettings.channelMode = 3;
		RecorderSettings.bitsMode = 2;
		RecorderSettings.silenceStep = 500;
		RecorderSettings.showSilenceStep = false;
		RecorderSettings.isRecording = false;
		RecorderSettings.isPaused = false;
		RecorderSettings.isMonitoring = false;
		RecorderSettings.fileIndex = 0;
		File dir = new File(RecorderSettings.recordDir);
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		dir.mkdirs();
		micBudget.set(0);
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				int n = (int) Math.min(size - size % 4, micBudget.get());
				micDrained = n == 0;
				for (int i = 0; i < n; i += 2) {
					short value = (short) (micAmplitude * Math.sin(i / 50.0));
					data[offset + i] = (byte) value;
					data[offset + i + 1] = (byte) (value >> 8);
				}
				micBudget.addAndGet(-n);
				return n;
			}
		});
		servicerecorder service = Robolectric.buildService(servicerecorder.class).create().get();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, servicerecorder.class), service.onBind(null));
		return service;
	}

	/** Lets the microphone deliver bytes of a signal this loud, and waits until all are handled. */
	static void speak(long bytes, int amplitude) {
		micAmplitude = (short) amplitude;
		micDrained = false;
		micBudget.set(bytes);
		await(() -> micBudget.get() == 0 && micDrained);
	}

	/** Clicks the first button whose text holds this text. */
	static void click(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(view -> !(view instanceof Button));
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Polls the condition for up to 20 s, running the main looper's due tasks between polls. */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** A 16-bit stereo 44.1 kHz WAV with the 44-byte header, as the service writes it. */
	static File writeWav(String name, short... samples) throws IOException {
		byte[] wav = new byte[44 + 2 * samples.length];
		String tags = "RIFF....WAVEfmt ";
		for (int i = 0; i < tags.length(); i++) {
			wav[i] = (byte) tags.charAt(i);
		}
		int[][] fields = { { 4, 36 + 2 * samples.length, 4 }, { 16, 16, 4 }, { 20, 1, 2 }, { 22, 2, 2 },
				{ 24, 44100, 4 }, { 28, 176400, 4 }, { 32, 4, 2 }, { 34, 16, 2 },
				{ 40, 2 * samples.length, 4 } };
		for (int[] field : fields) {
			for (int i = 0; i < field[2]; i++) {
				wav[field[0] + i] = (byte) (field[1] >> (8 * i));
			}
		}
		System.arraycopy("data".getBytes(), 0, wav, 36, 4);
		for (int i = 0; i < samples.length; i++) {
			wav[44 + 2 * i] = (byte) samples[i];
			wav[45 + 2 * i] = (byte) (samples[i] >> 8);
		}
		File file = new File(RecorderSettings.recordDir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(wav);
		}
		return file;
	}

	static int readInt(byte[] data, int offset, int size) {
		int value = 0;
		for (int i = size - 1; i >= 0; i--) {
			value = (value << 8) | (data[offset + i] & 0xff);
		}
		return value;
	}

	/** The number of MPEG-1 layer III frames, walked through their headers. */
	static int mp3Frames(File mp3) throws IOException {
		byte[] data = Files.readAllBytes(mp3.toPath());
		int[] bitrates = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
		int[] rates = { 44100, 48000, 32000 };
		int frames = 0;
		int offset = 0;
		while (offset + 4 <= data.length && (data[offset] & 0xff) == 0xff && (data[offset + 1] & 0xfe) == 0xfa) {
			int bitrate = bitrates[(data[offset + 2] & 0xff) >> 4];
			int rate = rates[(data[offset + 2] >> 2) & 3];
			offset += 144000 * bitrate / rate + ((data[offset + 2] >> 1) & 1);
			frames++;
		}
		assertTrue("trailing bytes that are no frame", offset == data.length);
		return frames;
	}
}
