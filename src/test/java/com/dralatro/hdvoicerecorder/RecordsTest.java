/*
 * Exercises the Records screen over a fixture directory. It holds two WAVs with fixed modification
 * times, plus a config file and a raw file that the list leaves out. Playback uses Robolectric's
 * media player shadow, which reports the same length for every source, and the main looper is
 * advanced by hand for progress updates. Tests cover the list, playback and seeking, each
 * long-press action by index, the delete confirmations, the buttons that need a selection, and MP3
 * conversion with its cancel.
 */
package com.dralatro.hdvoicerecorder;

import static com.dralatro.hdvoicerecorder.TestSupport.readInt;
import static com.dralatro.hdvoicerecorder.TestSupport.writeWav;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	private Records activity;
	private ListView list;

	@Before
	public void records() throws Exception {
		TestSupport.startService();
		// Every source reports 125000 ms, shown as 02:05.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
		// Modification times set the order: new.wav is newer, so it is listed first.
		writeWav("old.wav", (short) 1000, (short) -2000, (short) 500).setLastModified(1000000000000L);
		writeWav("new.wav", new short[88200]).setLastModified(1500000000000L);
		new File(RecorderSettings.recordDir, "config.dat").createNewFile();
		// Neither file is a WAV; the list skips both, and delete-all keeps only config.dat.
		new File(RecorderSettings.recordDir, "record0.raw").createNewFile();
		open();
	}

	private void open() {
		activity = Robolectric.buildActivity(Records.class).setup().get();
		list = activity.getListView();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog longPress(int position) {
		// Calls the listener directly, with the position doubling as the row id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void chooseAction(int position, int action) {
		// Picks an entry from the long-press menu by index: 0 Open, 1 Convert to MP3, 2 Modify, 3
		// Set as ringtone, 4 Delete, 5 Delete all.
		shadowOf(longPress(position)).clickOnItem(action);
		idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String[] names() {
		String[] names = new File(RecorderSettings.recordDir).list();
		// Sorted because File.list gives no fixed order.
		Arrays.sort(names);
		return names;
	}

	@Test
	public void listsRecordsNewestFirstWithSizeAndDate() {
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("new.wav", text(row, R.id.toptext));
		// 88200 two-byte samples plus the 44-byte header make 176444 bytes, and 176444 / 1024 =
		// 172.3, shown as 172 Ko.
		assertEquals("Size: 172 Ko", text(row, R.id.centerText));
		// The day accepts two values because the rendered date depends on the machine's time zone.
		assertTrue(text(row, R.id.bottomtext).matches("Date: 2017/07/1[34] \\d\\d:\\d\\d"));
		assertEquals("old.wav", ((RecordingInfo) list.getAdapter().getItem(1)).getName());

		File dir = new File(RecorderSettings.recordDir);
		// Moving the directory away checks that the screen still opens, with no adapter, when
		// there is nothing to read.
		assertTrue(dir.renameTo(new File(dir.getParentFile(), "moved")));
		RecorderSettings.isMonitoring = true;
		open();
		assertFalse(activity.isFinishing());
		assertEquals(null, list.getAdapter());
		// With isMonitoring set, the layoutPub panel is expected to be hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.layoutPub).getVisibility());
		shadowOf(activity).clickMenuItem(R.id.menuDeleteAll);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
		assertEquals(null, activity.getListView().getAdapter());
	}

	@Test
	public void tapPlaysAndThePlayButtonPausesAndResumes() {
		View play = activity.findViewById(R.id.playButton);
		play.performClick();
		// Play with nothing selected only shows a toast.
		assertEquals("Please select first a record in the list", ShadowToast.getTextOfLatestToast());

		shadowOf(list).performItemClick(1);
		assertEquals("Pause", play.getTag());
		assertEquals("00:00 / 02:05", text(activity.getWindow().getDecorView(), R.id.TimeRecord));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// One second of looper time moves the shown position by one second.
		assertEquals("00:01 / 02:05", text(activity.getWindow().getDecorView(), R.id.TimeRecord));
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.SeekBarPlayer);
		assertEquals(125000, seekBar.getMax());
		seekBar.setProgress(60000);
		// The test expects the touch to seek to the bar's 60000 ms, so a second later 01:01 shows.
		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("01:01 / 02:05", text(activity.getWindow().getDecorView(), R.id.TimeRecord));
		play.performClick();
		assertEquals("Play", play.getTag());
		play.performClick();
		assertEquals("Pause", play.getTag());

		MediaPlayer first = ReflectionHelpers.getField(activity, "player");
		// Makes new.wav fail to load so the next tap follows the error path.
		ShadowMediaPlayer.addException(DataSource.toDataSource(RecorderSettings.recordDir + "new.wav"), new IOException("not audio"));
		shadowOf(list).performItemClick(0);
		// Choosing another record ends the previous player even when the new one fails, and the
		// button returns to Play.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		play.performClick();
		assertEquals("Play", play.getTag());
	}

	@Test
	public void longPressOpensAndSetsAsRingtone() {
		assertArrayEquals(new CharSequence[] { "Open", "Convert to MP3", "Modify", "Set as ringtone", "Delete", "Delete all" },
				shadowOf(longPress(1)).getItems());
		chooseAction(1, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("audio/*", open.getType());
		assertEquals(Uri.fromFile(new File(RecorderSettings.recordDir + "old.wav")), open.getData());

		chooseAction(1, 3);
		// The ringtone is stored as a file URI pointing to the record.
		assertEquals(Uri.parse("file://" + RecorderSettings.recordDir + "old.wav"),
				RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void modifyWritesAnAmplifiedCopyAndKeepsSilence() throws Exception {
		chooseAction(1, 2);
		byte[] original = Files.readAllBytes(new File(RecorderSettings.recordDir, "old.wav").toPath());
		byte[] modified = Files.readAllBytes(new File(RecorderSettings.recordDir, "old.wav(E).wav").toPath());
		assertArrayEquals(Arrays.copyOf(original, 44), Arrays.copyOf(modified, 44));
		// The peak is 2000, so the gain is 32767 / 2000 = 16.3835. 1000 becomes 16383.5, rounded
		// to 16384; -2000 becomes -32767; 500 becomes 8191.75, rounded to 8192.
		assertArrayEquals(new int[] { 16384, -32767, 8192 }, new int[] { (short) readInt(modified, 44, 2),
				(short) readInt(modified, 46, 2), (short) readInt(modified, 48, 2) });

		chooseAction(0, 2);
		// new.wav is all zeros, so with a gain of 1 the copy matches byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(RecorderSettings.recordDir, "new.wav").toPath()),
				Files.readAllBytes(new File(RecorderSettings.recordDir, "new.wav(E).wav").toPath()));
	}

	@Test
	public void deleteAsksFirstAndDeleteAllKeepsTheConfig() {
		chooseAction(1, 4);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirmation shows the name in parentheses, and No leaves the file.
		assertEquals("(old.wav)", text(confirm.getWindow().getDecorView(), R.id.txtName));
		confirm.findViewById(R.id.btnNo).performClick();
		assertTrue(new File(RecorderSettings.recordDir, "old.wav").exists());

		chooseAction(1, 4);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
		assertFalse(new File(RecorderSettings.recordDir, "old.wav").exists());
		// Deleting also reloads the list, leaving one row.
		assertEquals(1, activity.getListView().getAdapter().getCount());

		chooseAction(0, 5);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
		// Delete all removes every record and the raw file but keeps config.dat.
		assertArrayEquals(new String[] { "config.dat" }, names());
	}

	@Test
	public void menuDeleteAllAsksFirst() {
		shadowOf(activity).clickMenuItem(R.id.menuDeleteAll);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.recordDeleteAll), text(confirm.getWindow().getDecorView(), R.id.textView1));
		confirm.findViewById(R.id.btnNo).performClick();
		// Four files remain before the Yes: two WAVs, the config file and the raw file.
		assertEquals(4, names().length);
		shadowOf(activity).clickMenuItem(R.id.menuDeleteAll);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
		assertArrayEquals(new String[] { "config.dat" }, names());
	}

	@Test
	public void shareDeleteAndConvertButtonsNeedASelection() {
		View root = activity.getWindow().getDecorView();
		for (String button : new String[] { "Share", "Delete", "Convert" }) {
			ShadowToast.reset();
			TestSupport.click(root, button);
			// The button name is the assertion message, so a failure says which button broke.
			assertEquals(button, "Please select first a record in the list", ShadowToast.getTextOfLatestToast());
		}
		shadowOf(list).performItemClick(1);
		TestSupport.click(root, "Share");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Share wraps the send intent in a chooser, so the real intent is read from its extra.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(new File(RecorderSettings.recordDir, "old.wav")), share.getParcelableExtra(Intent.EXTRA_STREAM));

		TestSupport.click(root, "Delete");
		assertEquals("(old.wav)", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtName));
	}

	@Test
	public void convertTurnsTheRecordIntoAnMp3AndReloads() throws Exception {
		chooseAction(0, 1);
		// Polled because conversion runs off the main thread. Success means the WAV is gone and
		// the list still has two rows, with the MP3 in its place.
		TestSupport.await(() -> !new File(RecorderSettings.recordDir, "new.wav").exists()
				&& activity.getListView().getAdapter().getCount() == 2);
		int frames = TestSupport.mp3Frames(new File(RecorderSettings.recordDir, "new.mp3"));
		assertTrue(frames + " frames", frames * 1152 >= 44100 && frames * 1152 < 44100 + 3 * 1152);
	}

	@Test
	public void convertButtonShowsProgressAndCancelStopsIt() throws Exception {
		// A sine tone of amplitude 8000, long enough that cancelling lands well before the end.
		short[] tone = new short[2 * 44100 * 180];
		for (int i = 0; i < tone.length; i++) {
			tone[i] = (short) (8000 * Math.sin(i / 20.0));
		}
		writeWav("long.wav", tone).setLastModified(1600000000000L);
		open();
		shadowOf(list).performItemClick(0);
		TestSupport.click(activity.getWindow().getDecorView(), "Convert");
		Dialog dialog = ShadowDialog.getLatestDialog();
		ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progressBarConversion);
		// Cancels only after progress appears, so the conversion has started.
		TestSupport.await(() -> progress.getProgress() > 0);
		dialog.findViewById(R.id.buttonCancelConversion).performClick();
		TestSupport.await(() -> !dialog.isShowing());
		assertTrue(new File(RecorderSettings.recordDir, "long.wav").exists());
		int frames = TestSupport.mp3Frames(new File(RecorderSettings.recordDir, "long.mp3"));
		// The MP3 stops short of the full tone, and the WAV remains because the conversion was
		// cancelled.
		assertTrue(frames + " frames", frames * 1152 < 44100 * 170);
	}
}
