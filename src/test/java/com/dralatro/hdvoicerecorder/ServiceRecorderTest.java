package com.dralatro.hdvoicerecorder;

import static com.dralatro.hdvoicerecorder.TestSupport.readInt;
import static com.dralatro.hdvoicerecorder.TestSupport.speak;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceRecorderTest {
	private servicerecorder service;
	private ServiceRecorderInterface recorder;

	@Before
	public void bind() {
		service = TestSupport.startService();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertNotNull(ServiceBinder.bind(activity, null));
		shadowOf(Looper.getMainLooper()).idle();
		recorder = ServiceBinder.serviceInterface;
		assertTrue(recorder == ServiceHolder.recorderService);
	}

	@After
	public void release() throws Exception {
		recorder.release();
	}

	@Test
	public void recordsPausesResumesAndSavesAWav() throws Exception {
		recorder.startRecording();
		assertEquals(1, recorder.getStatus());
		speak(176400, 8000);
		recorder.pauseRecording();
		assertTrue(recorder.isPausedNow());
		assertEquals(2, RecorderSettings.status);
		speak(88200, 8000);
		recorder.resumeRecording();
		speak(88200, 8000);
		recorder.stopRecording();
		assertEquals(1500, recorder.getElapsedMillis());
		assertEquals(0, recorder.getStatus());
		recorder.saveRecording();

		byte[] wav = Files.readAllBytes(new File(servicerecorder.wavPath()).toPath());
		assertEquals(44 + 264600, wav.length);
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
		assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
		assertArrayEquals(new int[] { 36 + 264600, 1, 2, 44100, 176400, 4, 16, 264600 },
				new int[] { readInt(wav, 4, 4), readInt(wav, 20, 2), readInt(wav, 22, 2), readInt(wav, 24, 4),
						readInt(wav, 28, 4), readInt(wav, 32, 2), readInt(wav, 34, 2), readInt(wav, 40, 4) });
		assertEquals((short) (8000 * Math.sin(2 / 50.0)), (short) readInt(wav, 46, 2));
		assertEquals(1, new File(RecorderSettings.recordDir).list().length);
	}

	@Test
	public void stopsWritingAtTheLimit() throws Exception {
		RecorderSettings.sampleRate = 8000;
		RecorderSettings.channelMode = 1;
		recorder.startRecording();
		speak(14 * 16000, 8000);
		assertFalse(recorder.isLimitReached());
		speak(6 * 16000, 8000);
		assertTrue(recorder.isLimitReached());
		assertEquals(15000, RecorderSettings.elapsedMillis);
		recorder.stopRecording();
		recorder.saveRecording();
		assertEquals(44 + 15 * 16000, new File(servicerecorder.wavPath()).length());
	}

	@Test
	public void silenceModeSkipsQuietBuffers() throws Exception {
		recorder.setSilenceMode(true);
		recorder.startRecording();
		speak(176400, 100);
		assertEquals(0, recorder.getElapsedMillis());
		speak(176400, 8000);
		assertEquals(1000, recorder.getElapsedMillis());
		recorder.setSilenceMode(false);
		speak(176400, 100);
		assertEquals(2000, recorder.getElapsedMillis());
	}

	@Test
	public void monitoringShowsWithoutWriting() throws Exception {
		recorder.setMonitoring(true);
		assertTrue(RecorderSettings.isMonitoring);
		assertEquals(3, recorder.getStatus());
		servicerecorder.latestSamples = null;
		speak(176400, 8000);
		assertNotNull(servicerecorder.latestSamples);
		assertEquals(0, new File(RecorderSettings.recordDir).list().length);
		recorder.setMonitoring(false);
		assertFalse(recorder.isMonitoringNow());
		assertFalse(RecorderSettings.isMonitoring);
	}

	@Test
	public void theProxyCarriesEveryCall() throws Exception {
		IBinder stub = recorder.asBinder();
		IBinder remote = (IBinder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IBinder.class },
				(proxy, method, args) -> method.getName().equals("queryLocalInterface") ? null : method.invoke(stub, args));
		ServiceRecorderInterface proxy = ServiceRecorderInterface.RecorderStub.asInterface(remote);
		assertNotSame(recorder, proxy);

		proxy.startRecording();
		assertTrue(proxy.isRecordingNow());
		proxy.setSilenceMode(true);
		assertTrue(proxy.isSilenceMode());
		proxy.setSilenceMode(false);
		speak(88200, 8000);
		assertEquals(500, proxy.getElapsedMillis());
		assertFalse(proxy.isLimitReached());
		proxy.pauseRecording();
		assertTrue(proxy.isPausedNow());
		assertEquals(2, proxy.getStatus());
		proxy.resumeRecording();
		assertFalse(recorder.isPausedNow());
		proxy.setMonitoring(true);
		assertTrue(proxy.isMonitoringNow());
		proxy.stopRecording();
		assertFalse(recorder.isRecordingNow());
		proxy.saveRecording();
		assertEquals(44 + 88200, new File(servicerecorder.wavPath()).length());
		proxy.release();
		assertFalse(recorder.isMonitoringNow());
	}
}
