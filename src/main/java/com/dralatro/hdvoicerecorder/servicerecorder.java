/*
 * Records from the microphone on a background capture thread. That thread converts each buffer for
 * the visualizer and, while recording, appends it to a raw file. The binder forwards interface
 * calls to private methods that share flags with the thread. Writes, start, close and save
 * synchronize on the service, so a write and a close never overlap. Capture runs while recording
 * or monitoring and stops only when both are off. After stopRecording, saveRecording puts a WAV
 * header in front of the raw PCM at wavPath() and deletes the raw file.
 */
package com.dralatro.hdvoicerecorder;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone to a raw PCM file in RecorderSettings.recordDir and saves it as WAV. The
 * capture runs on a thread of its own; the binder below carries every call of the interface.
 */
public class servicerecorder extends Service {

	/**
	 * The latest buffer read from the microphone, for the visualizer.
	 */
	public static volatile short[] latestSamples;

	private AudioRecord audioRecord;
	private Thread captureThread;
	/**
	 * Volatile because the capture thread and the binder callers read these flags without the
	 * lock.
	 */
	private volatile boolean capturing, recording, paused, monitoring, silenceMode, limitReached;
	private OutputStream rawOut;
	private File rawFile;
	/**
	 * Counts raw bytes written. Elapsed time and the limit are computed from it, so paused or
	 * silent buffers add nothing.
	 */
	private long bytesWritten;

	private final ServiceRecorderInterface.RecorderStub binder = new ServiceRecorderInterface.RecorderStub() {
		public void startRecording() { servicerecorder.this.startRecording(); }
		public void stopRecording() { servicerecorder.this.stopRecording(); }
		public boolean isRecordingNow() { return recording; }
		public boolean isMonitoringNow() { return monitoring; }
		public void setMonitoring(boolean value) { servicerecorder.this.setMonitoring(value); }
		public void setSilenceMode(boolean value) { silenceMode = value; }
		public boolean isSilenceMode() { return silenceMode; }
		public boolean isPausedNow() { return paused; }
		// Pausing while idle leaves paused false, because it copies the recording flag.
		public void pauseRecording() { paused = recording; updateStatus(); }
		public long getElapsedMillis() { return RecorderSettings.elapsedMillis; }
		public boolean isLimitReached() { return limitReached; }
		public int getStatus() { return RecorderSettings.status; }
		public void resumeRecording() { paused = false; updateStatus(); }
		public void saveRecording() { servicerecorder.this.saveRecording(); }
		public void release() { servicerecorder.this.release(); }
	};

	/**
	 * The WAV that saveRecording writes for the current RecorderSettings.fileIndex.
	 */
	public static String wavPath() {
		return RecorderSettings.recordDir + "record" + RecorderSettings.fileIndex + ".wav";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Published on creation so other code can reach the same binder that onBind returns.
		ServiceHolder.recorderService = binder;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	private static int channels() {
		// Mode 3 selects two channels; any other value records mono.
		return RecorderSettings.channelMode == 3 ? 2 : 1;
	}

	private static int bytesPerSample() {
		return RecorderSettings.bitsMode == 2 ? 2 : 1;
	}

	private static long bytesPerSecond() {
		// Example: 44100 Hz, two channels and two bytes per sample give 44100 * 2 * 2 = 176400
		// bytes per second.
		return (long) RecorderSettings.sampleRate * channels() * bytesPerSample();
	}

	/**
	 * 0 idle, 1 recording, 2 paused, 3 monitoring only.
	 */
	private void updateStatus() {
		RecorderSettings.status = recording ? (paused ? 2 : 1) : (monitoring ? 3 : 0);
	}

	private synchronized void startRecording() {
		// A second start while recording is ignored, so the open raw file is kept.
		if (recording) {
			return;
		}
		try {
			new File(RecorderSettings.recordDir).mkdirs();
			// Skips indexes whose WAV already exists; with record0.wav and record1.wav present, it
			// moves on to index 2.
			while (new File(wavPath()).exists()) {
				RecorderSettings.fileIndex++;
			}
			rawFile = new File(RecorderSettings.recordDir, "record" + RecorderSettings.fileIndex + ".raw");
			// If the file cannot be opened, the constructor throws and the method returns with
			// recording still false.
			rawOut = new FileOutputStream(rawFile);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The counters reset for each recording, so the limit applies to each file separately.
		bytesWritten = 0;
		RecorderSettings.elapsedMillis = 0;
		limitReached = false;
		paused = false;
		recording = true;
		updateStatus();
		startCapture();
	}

	private void stopRecording() {
		// The lock waits for any captured write in progress before the stream closes.
		synchronized (this) {
			recording = false;
			paused = false;
			updateStatus();
			closeRaw();
		}
		// Capture keeps running while monitoring is on, so the visualizer still updates.
		if (!monitoring) {
			stopCapture();
		}
	}

	private void setMonitoring(boolean value) {
		monitoring = value;
		RecorderSettings.isMonitoring = value;
		updateStatus();
		// Turning monitoring off stops capture only when no recording needs it; startCapture
		// ignores a repeated start.
		if (value) {
			startCapture();
		} else if (!recording) {
			stopCapture();
		}
	}

	private void release() {
		// Clears monitoring first so that stopRecording also stops capture.
		monitoring = false;
		RecorderSettings.isMonitoring = false;
		stopRecording();
	}

	private synchronized void closeRaw() {
		if (rawOut != null) {
			try {
				rawOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Nulling the stream makes captured skip any write after the close.
			rawOut = null;
		}
	}

	/**
	 * Writes the raw file as a WAV at wavPath(): a 44-byte header, then the PCM. The raw file is
	 * removed.
	 */
	private synchronized void saveRecording() {
		// Does nothing while recording or when no raw file is pending, for example on a second
		// save after the first deleted it.
		if (recording || rawFile == null || !rawFile.exists()) {
			return;
		}
		long dataLength = rawFile.length();
		int ch = channels();
		int bits = bytesPerSample() * 8;
		long byteRate = bytesPerSecond();
		byte[] header = new byte[44];
		putString(header, 0, "RIFF");
		// The data size is the raw length. The RIFF size is 36 + data because the header is 44
		// bytes and its first 8 are not counted.
		putInt(header, 4, 36 + dataLength, 4);
		putString(header, 8, "WAVEfmt ");
		putInt(header, 16, 16, 4);
		putInt(header, 20, 1, 2);
		putInt(header, 22, ch, 2);
		putInt(header, 24, RecorderSettings.sampleRate, 4);
		putInt(header, 28, byteRate, 4);
		// Block align is the bytes per frame, for example 2 channels * 16 bits / 8 = 4.
		putInt(header, 32, ch * bits / 8, 2);
		putInt(header, 34, bits, 2);
		putString(header, 36, "data");
		putInt(header, 40, dataLength, 4);
		try (InputStream in = new FileInputStream(rawFile);
				OutputStream out = new FileOutputStream(wavPath())) {
			out.write(header);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The raw file is deleted only after a full copy; after an I/O error it stays for another
		// save.
		rawFile.delete();
		rawFile = null;
	}

	private static void putString(byte[] header, int offset, String text) {
		for (int i = 0; i < text.length(); i++) {
			// Each character becomes one byte, which holds for the ASCII tags written here.
			header[offset + i] = (byte) text.charAt(i);
		}
	}

	private static void putInt(byte[] header, int offset, long value, int size) {
		for (int i = 0; i < size; i++) {
			// Little endian: 0x0002B110 (176400) with size 4 gives the bytes 10 B1 02 00.
			header[offset + i] = (byte) (value >> (8 * i));
		}
	}

	private synchronized void startCapture() {
		// Recording and monitoring share capture, so a second start leaves the running thread
		// alone.
		if (capturing) {
			return;
		}
		int channelConfig = channels() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		int encoding = bytesPerSample() == 2 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
		// At least 4096 bytes, rounded down to a multiple of 4 so the buffer holds whole 16-bit
		// stereo frames; for example 3530 becomes 4096 and 7058 becomes 7056.
		final int bufferSize = Math.max(AudioRecord.getMinBufferSize(RecorderSettings.sampleRate, channelConfig, encoding), 4096) / 4 * 4;
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RecorderSettings.sampleRate, channelConfig, encoding, bufferSize);
		audioRecord.startRecording();
		capturing = true;
		captureThread = new Thread(new Runnable() {
			public void run() {
				byte[] buffer = new byte[bufferSize];
				// The flag is rechecked after each blocking read, so stopCapture waits at most one
				// read for the loop to end.
				while (capturing) {
					int n = audioRecord.read(buffer, 0, buffer.length);
					if (n > 0) {
						captured(buffer, n);
					}
				}
			}
		});
		captureThread.start();
	}

	private void stopCapture() {
		Thread thread;
		synchronized (this) {
			if (!capturing) {
				return;
			}
			// The join happens outside the lock. captured is synchronized, so joining while
			// holding the lock would block the very thread that must finish.
			capturing = false;
			thread = captureThread;
		}
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The recorder is stopped and released only after the thread has left read.
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
	}

	/**
	 * Shows the buffer and, unless paused, monitoring only, silent or past the limit, writes it.
	 */
	private synchronized void captured(byte[] buffer, int n) {
		int width = bytesPerSample();
		short[] samples = new short[n / width];
		int peak = 0;
		for (int i = 0; i < samples.length; i++) {
			// 16-bit input is little endian. 8-bit input is unsigned, so 128 becomes 0 and 255
			// becomes 127 << 8 = 32512.
			samples[i] = width == 2
					? (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8))
					: (short) (((buffer[i] & 0xff) - 128) << 8);
			peak = Math.max(peak, Math.abs(samples[i]));
		}
		// Published for every buffer, even when nothing is written, so the visualizer moves while
		// paused or monitoring.
		latestSamples = samples;
		// In silence mode, a buffer whose loudest sample is under silenceStep is dropped whole.
		if (!recording || paused || limitReached || rawOut == null
				|| (silenceMode && peak < RecorderSettings.silenceStep)) {
			return;
		}
		long limitBytes = RecorderSettings.maxRecordMillis * bytesPerSecond() / 1000;
		// The write is cut to whole samples and to what is left under the limit; 4096 bytes with
		// 1000 left writes 1000.
		int length = (int) Math.min(n - n % width, limitBytes - bytesWritten);
		try {
			rawOut.write(buffer, 0, length);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		bytesWritten += length;
		// Elapsed time follows the written bytes: 88200 bytes at 176400 per second give 500 ms.
		RecorderSettings.elapsedMillis = bytesWritten * 1000 / bytesPerSecond();
		// Once set, later buffers are dropped until the next start resets the flag.
		limitReached = bytesWritten >= limitBytes;
	}
}
