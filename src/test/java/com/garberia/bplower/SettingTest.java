/*
 * Checks the Setting preference screen, opened from the main screen's button as the app does,
 * against the Setting preferences the service reads. change() calls a preference's change listener
 * directly, as the framework does when the user enters or picks a value; true means the value was
 * accepted. The tests then read the stored ints and floats and each summary. The last two tests
 * follow what leaving the screen does. A change gives RESULT_OK; Host.passStarts hands the
 * recorded startService intents to MainService, and the result reaches ActivityMain, which
 * restarts the session with the new settings.
 */
package com.garberia.bplower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.view.View;

import com.garberia.bplower.dao.IPlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private ActivityMain main;
	private Intent opened;
	private Setting setting;
	/**
	 * The same preferences file the screen and the service use; tests may seed it before open().
	 */
	private final SharedPreferences stored = RuntimeEnvironment.getApplication()
			.getSharedPreferences("Setting", Context.MODE_PRIVATE);

	/** Opens Setting from the main screen's settings button, as the app does. */
	private void open() throws Exception {
		main = Host.start().get();
		main.findViewById(R.id.IbtnSetting).performClick();
		opened = shadowOf(main).getNextStartedActivity();
		setting = Robolectric.buildActivity(Setting.class, opened).setup().get();
	}

	@SuppressWarnings("deprecation")
	private Preference pref(String key) {
		return setting.findPreference(key);
	}

	/** What the preference does with a value the user enters or picks. */
	private boolean change(String key, String value) {
		// Bypasses the dialog, so only the listener's own checks and side effects are exercised.
		Preference p = pref(key);
		return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
	}

	private String summary(String key) {
		return pref(key).getSummary().toString();
	}

	@Test
	public void opensWithDefaults() throws Exception {
		open();
		assertEquals("导引音：导引音一", summary("lpMusic"));
		assertEquals("时间：20 分钟", summary("lpExerciseTime"));
		assertEquals("吸气：1.5 秒", summary("etpInhaleF"));
		assertEquals("呼气：3.0 秒", summary("etpExhaleF"));
		assertEquals("吸气：3.5 秒", summary("etpInhaleL"));
		assertEquals("呼气：6.5 秒", summary("etpExhaleL"));
	}

	@Test
	public void opensWithStoredValuesAndTimeOff() throws Exception {
		// Committed before open so the screen's summaries start from these values.
		stored.edit().putInt("musicSelect", 0).putInt("timeSelect", 0).putFloat("exhaleL", 8f).commit();
		open();
		assertEquals("导引音：无导引音", summary("lpMusic"));
		assertEquals("时间：关闭", summary("lpExerciseTime"));
		assertEquals("呼气：8.0 秒", summary("etpExhaleL"));
	}

	@Test
	public void choosingSoundAndTimeStoresInts() throws Exception {
		open();
		assertTrue(change("lpMusic", "2"));
		// Time choice 0 shows as off, and 30 shows as thirty minutes; both choices are stored as
		// ints, not strings.
		assertTrue(change("lpExerciseTime", "0"));
		assertEquals(2, stored.getInt("musicSelect", -1));
		assertEquals(0, stored.getInt("timeSelect", -1));
		assertEquals("导引音：导引音二", summary("lpMusic"));
		assertEquals("时间：关闭", summary("lpExerciseTime"));
		assertTrue(change("lpExerciseTime", "30"));
		assertEquals("时间：30 分钟", summary("lpExerciseTime"));
	}

	@Test
	public void breathDurationsAreCheckedAgainstTheirRanges() throws Exception {
		open();
		// key, stored name, summary word, lowest, highest
		String[][] ranges = { { "etpExhaleF", "exhaleF", "呼气", "2.5", "4.0" },
				{ "etpInhaleF", "inhaleF", "吸气", "0.7", "2.0" },
				{ "etpExhaleL", "exhaleL", "呼气", "5.0", "20.0" },
				{ "etpInhaleL", "inhaleL", "吸气", "3.0", "10.0" } };
		for (String[] r : ranges) {
			String before = summary(r[0]);
			float high = Float.parseFloat(r[4]);
			// Just above the top of the range, for example 4.0 + 0.1 = 4.1 for exhaleF, is refused
			// with a toast naming the range.
			assertFalse(change(r[0], String.valueOf(high + 0.1f)));
			assertTrue(ShadowToast.getTextOfLatestToast().contains(r[3] + "～" + r[4]));
			assertFalse(change(r[0], String.valueOf(Float.parseFloat(r[3]) - 0.1f)));
			// Refused values change neither the summary nor storage, so the key is still absent.
			assertEquals(before, summary(r[0]));
			assertFalse(stored.contains(r[1]));
			// The lowest bound itself is accepted, then stored as a float and shown in the
			// summary.
			assertTrue(change(r[0], r[3]));
			assertEquals(Float.parseFloat(r[3]), stored.getFloat(r[1], 0), 0f);
			assertEquals(r[2] + "：" + r[3] + " 秒", summary(r[0]));
		}
		// Cleared so the next assert sees only the toast from the non-number.
		ShadowToast.reset();
		assertFalse(change("etpInhaleF", "abc"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("0.7～2.0"));
		// 0.7 from the loop stays stored after the refused input.
		assertEquals(0.7f, stored.getFloat("inhaleF", 0), 0f);
	}

	@Test
	public void leavingAfterAChangeRestartsTheSession() throws Exception {
		// Time off, so the progress bar starts hidden.
		stored.edit().putInt("timeSelect", 0).commit();
		open();
		IPlayback playback = Host.playback();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.progress).getVisibility());
		// 500 ticks so the clock is clearly nonzero before the restart resets it.
		Host.tick(500);
		change("lpExerciseTime", "10");
		change("lpMusic", "2");
		change("etpInhaleF", "2.0");
		setting.finish();
		// RESULT_OK because something changed.
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		// Delivered before the result, so the service already has the new settings when the screen
		// reacts.
		Host.passStarts();
		shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
		assertEquals(0, playback.getTime());
		// Ten minutes gives a duration of 600 and shows the progress bar again; inhale starts at
		// the new 2.0 s.
		assertEquals(600, playback.getDuration());
		assertEquals(2.0f, playback.getInhale(), 0f);
		assertEquals(View.VISIBLE, main.findViewById(R.id.progress).getVisibility());
		while (playback.isInhale())
			Host.tick(1);
		// Guide sound 2 plays its own cue at the end of the first inhale.
		assertTrue(Host.sounds().wasResourcePlayed(R.raw.music20));
	}

	@Test
	public void leavingWithoutAChangeStartsNothing() throws Exception {
		open();
		// 9 lies outside exhaleF's 2.5–4.0 range and is refused, so nothing counts as changed.
		change("etpExhaleF", "9");
		setting.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());
		// RESULT_CANCELED, and no service start is recorded.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
