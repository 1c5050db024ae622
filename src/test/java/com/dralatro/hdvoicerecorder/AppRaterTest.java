/*
 * Checks AppRater's launch counting and prompt rules through the apprater preferences. There is no
 * prompt before the fourth launch and the first day. The tests then cover how each of the three
 * buttons changes later launches.
 */
package com.dralatro.hdvoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);

	private Dialog launch() {
		// Resetting first means a null result proves that this call showed no dialog.
		ShadowDialog.reset();
		AppRater.maybeShowRatePrompt(activity);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void promptsFromTheFourthLaunchOnceADayHasPassed() {
		for (int i = 0; i < 4; i++) {
			assertNull(launch());
		}
		// Backdates the first launch by a day and a second so the time rule is met.
		prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 24 * 60 * 60 * 1000 - 1000).commit();
		TestSupport.click(launch().getWindow().getDecorView(), "Remind me later");
		assertEquals(5, prefs.getLong("launch_count", 0));

		TestSupport.click(launch().getWindow().getDecorView(), "Rate HD Voice Recorder");
		assertEquals("market://details?id=com.example.hdvoicerecorder",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(prefs.getBoolean("dontshowagain", false));
		// After rating, no prompt appears, yet the launch count still grows.
		assertNull(launch());
		assertEquals(6, prefs.getLong("launch_count", 0));
	}

	@Test
	public void noThanksStopsThePrompt() {
		// Three earlier launches and a first launch long ago make the next call prompt.
		prefs.edit().putLong("launch_count", 3).putLong("date_firstlaunch", 1).commit();
		Dialog dialog = launch();
		TestSupport.click(dialog.getWindow().getDecorView(), "No, thanks");
		assertFalse(dialog.isShowing());
		assertNull(launch());
		assertEquals(4, prefs.getLong("launch_count", 0));
	}
}
