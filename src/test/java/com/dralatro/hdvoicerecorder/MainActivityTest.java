/*
 * Drives MainActivity against the running recorder service in Robolectric. The main looper is
 * advanced by hand so the 100 ms tick runs on demand. Tests cover binding and unbinding, recording
 * with pause, the save dialog's naming, library and cancel paths, MP3 saving, the length limit,
 * and the silence, monitor, records and about buttons. Many assertions read files under
 * RecorderSettings.recordDir and the content resolver's recorded inserts.
 */
package com.dralatro.hdvoicerecorder;

import static com.dralatro.hdvoicerecorder.TestSupport.speak;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		TestSupport.startService();
		// Written before the activity is built so onCreate reads 1234 instead of the default.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("RECORDER_SLIENCE_STEP", 1234).commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Lets the bind connection callback run, which posts the first tick.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tick() {
		// One tick period, enough for a single run of the activity's tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Record, half a second, pause, half a second dropped, resume, half a second, Stop. */
	private Dialog recordOneSecond() {
		TextView pause = (TextView) activity.findViewById(R.id.pauseButton);
		activity.findViewById(R.id.recordButton).performClick();
		assertEquals("Stop", ((TextView) activity.findViewById(R.id.recordButton)).getText().toString());
		speak(88200, 8000);
		pause.performClick();
		assertEquals("Resume", pause.getText().toString());
		// Spoken while paused, so the service writes none of it; only the first and third bursts
		// reach the file.
		speak(88200, 8000);
		pause.performClick();
		assertEquals("Pause", pause.getText().toString());
		speak(88200, 8000);
		// Runs a tick so the time text reflects the written bytes.
		tick();
		assertEquals("00:01", ((TextView) activity.findViewById(R.id.timeText)).getText().toString());
		// The second click stops, saves the WAV and opens the save dialog returned below.
		activity.findViewById(R.id.recordButton).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void launchBindsTheRecorderAndReadsTheSilenceStep() {
		assertSame(ServiceHolder.recorderService, ServiceBinder.serviceInterface);
		assertEquals(1234, RecorderSettings.silenceStep);
		// The count is 1 because onCreate runs the rating check once.
		assertEquals(1, activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The test expects unbinding on destroy to clear the shared interface.
		assertNull(ServiceBinder.serviceInterface);
	}

	@Test
	public void savesUnderATypedNameIntoTheLibrary() {
		Dialog dialog = recordOneSecond();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.tbName)).setText("talk");
		// Ticking the library box makes the save insert a media row whose _data is the final path.
		dialog.findViewById(R.id.checkBoxAddLibrary).performClick();
		dialog.findViewById(R.id.bSave).performClick();

		// 44 header bytes plus the data of the one-second recording.
		assertEquals(44 + 176400, new File(RecorderSettings.recordDir, "talk.wav").length());
		assertFalse(new File(servicerecorder.wavPath()).exists());
		assertEquals(RecorderSettings.recordDir + "talk.wav", shadowOf(activity.getContentResolver())
				.getInsertStatements().get(0).getContentValues().getAsString("_data"));
		assertFalse(dialog.isShowing());

		Dialog again = recordOneSecond();
		((EditText) again.findViewById(R.id.tbName)).setText("talk");
		again.findViewById(R.id.bSave).performClick();
		assertEquals(44 + 176400, new File(RecorderSettings.recordDir, "talk.wav").length());
		// A second save under a taken name gets the (1) suffix instead of overwriting.
		assertEquals(44 + 176400, new File(RecorderSettings.recordDir, "talk(1).wav").length());
		Dialog unnamable = recordOneSecond();
		((EditText) unnamable.findViewById(R.id.tbName)).setText("no/such");
		// A name with a slash cannot be used, so the file stays at wavPath() and that path appears
		// in the third insert.
		unnamable.findViewById(R.id.bSave).performClick();
		assertEquals(servicerecorder.wavPath(), shadowOf(activity.getContentResolver())
				.getInsertStatements().get(2).getContentValues().getAsString("_data"));
		assertTrue(new File(servicerecorder.wavPath()).exists());
	}

	@Test
	public void aBlankNameKeepsTheFileAndCancelDeletesIt() {
		// A blank name leaves the generated record0.wav in place and adds no library row.
		recordOneSecond().findViewById(R.id.bSave).performClick();
		assertTrue(new File(RecorderSettings.recordDir, "record0.wav").exists());
		assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());

		recordOneSecond().findViewById(R.id.bCancel).performClick();
		assertEquals("record1.wav", new File(servicerecorder.wavPath()).getName());
		assertFalse(new File(servicerecorder.wavPath()).exists());
		// Cancel deleted record1.wav, so record0.wav is the only file left, raw files included.
		assertEquals(1, new File(RecorderSettings.recordDir).list().length);
	}

	@Test
	public void saveMp3ConvertsTheRecording() throws Exception {
		recordOneSecond().findViewById(R.id.bSaveMp3).performClick();
		// The conversion runs asynchronously; the test polls RecorderSettings.isRecording before
		// reading the output.
		TestSupport.await(() -> RecorderSettings.isRecording);
		assertFalse(new File(RecorderSettings.recordDir, "record0.wav").exists());
		int frames = TestSupport.mp3Frames(new File(RecorderSettings.recordDir, "record0.mp3"));
		// The frames must cover at least 44100 samples, with fewer than three frames to spare.
		assertTrue(frames + " frames", frames * 1152 >= 44100 && frames * 1152 < 44100 + 3 * 1152);
	}

	@Test
	public void theLimitStopsTheRecordingAndOffersIt() {
		activity.findViewById(R.id.recordButton).performClick();
		// Sixteen times the one-second data size, which is one second past the cap.
		speak(16 * 176400, 8000);
		tick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("15 seconds"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The file holds exactly fifteen seconds of data because the last write is cut at the
		// limit.
		assertEquals(44 + 15 * 176400, new File(servicerecorder.wavPath()).length());
		assertEquals("Record", ((TextView) activity.findViewById(R.id.recordButton)).getText().toString());
	}

	@Test
	public void silenceAndMonitorButtonsReachTheRecorder() throws Exception {
		View root = activity.getWindow().getDecorView();
		TestSupport.click(root, "Silence");
		assertTrue(ServiceBinder.serviceInterface.isSilenceMode());
		assertTrue(RecorderSettings.showSilenceStep);
		View visualizer = activity.findViewById(R.id.visualizer);
		// Drawn once before the touch. The test expects a touch at three quarters of the height to
		// set the step to 8192 and save it under the key that onCreate reads.
		visualizer.draw(new Canvas(Bitmap.createBitmap(visualizer.getWidth(), visualizer.getHeight(), Bitmap.Config.ARGB_8888)));
		visualizer.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0,
				visualizer.getHeight() * 3 / 4f, 0));
		assertEquals(8192, RecorderSettings.silenceStep);
		assertEquals(8192, PreferenceManager.getDefaultSharedPreferences(activity).getInt("RECORDER_SLIENCE_STEP", 0));

		// Two clicks on Monitor turn monitoring on and then off.
		TestSupport.click(root, "Monitor");
		assertTrue(ServiceBinder.serviceInterface.isMonitoringNow());
		assertTrue(RecorderSettings.isMonitoring);
		TestSupport.click(root, "Monitor");
		assertFalse(RecorderSettings.isMonitoring);
	}

	@Test
	public void recordsAndAboutButtonsOpenThoseScreens() {
		View root = activity.getWindow().getDecorView();
		TestSupport.click(root, "Records");
		Intent records = shadowOf(activity).getNextStartedActivity();
		// Compared by class name because the intent names its target component.
		assertEquals(Records.class.getName(), records.getComponent().getClassName());
		TestSupport.click(root, "About");
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(aboutcls.class.getName(), about.getComponent().getClassName());
	}
}
