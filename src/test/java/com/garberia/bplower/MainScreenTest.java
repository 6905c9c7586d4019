/*
 * Checks ActivityMain against a live MainService bound through Host, reading service state through
 * the IPlayback binder and screen state through view texts and background drawable ids. Host.tick
 * runs the service's 100 ms update n times with its own thread stopped, and Host.idle runs the
 * screen's posted polls. A value from getTime is therefore a tick count: 1200 ticks is two
 * minutes, and 12000 ticks is the default twenty-minute session. Tests that need other settings
 * store them in the Setting preferences before open(), because the service reads them when it
 * starts.
 */
package com.garberia.bplower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garberia.bplower.dao.IPlayback;
import com.garberia.bplower.dao.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private ActivityMain main;
	/**
	 * The same binder interface the activity gets, so asserts see what the screen sees.
	 */
	private IPlayback playback;

	/**
	 * Must run first in every test: it starts a fresh service and activity and replaces both
	 * fields.
	 */
	private void open() throws Exception {
		main = Host.start().get();
		playback = Host.playback();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * The drawable resource a button's background was inflated from, used to tell the play and
	 * pause images apart.
	 */
	private int image(int id) {
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void play() {
		main.findViewById(R.id.IbtnPlay).performClick();
	}

	/** Runs ticks until the service's clock reads time, then lets the screen poll. */
	private void tickTo(int time) throws Exception {
		// Counts ticks from the current clock, so the target must not be behind it; a smaller
		// target runs no ticks.
		Host.tick(time - playback.getTime());
		Host.idle(100);
	}

	private void storeSetting(String key, int value) {
		RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE)
				.edit().putInt(key, value).commit();
	}

	@Test
	public void startsBoundWithLoadedDefaults() throws Exception {
		open();
		assertEquals("1.5", text(R.id.tvInhale));
		assertEquals("3.0", text(R.id.tvExhale));
		// 60 / (1.5 + 3.0) = 13.3 breaths per minute.
		assertEquals("13.3次/分钟", text(R.id.txtSpeed));
		assertEquals("00:00", text(R.id.txtCurrent));
		assertEquals("20:00", text(R.id.txtTotal));
	}

	@Test
	public void playFillsRedThenBlueWithCuesAndShowsTimes() throws Exception {
		open();
		BreathView bar = main.findViewById(R.id.bvShow);
		play();
		// The fill step follows the bar's pixel height, which exists only because Host.start
		// measured and laid out the view.
		assertEquals((bar.getHeight() - 1) / 15f, playback.getIfq(), 0.001f);
		assertEquals(R.drawable.pause, image(R.id.IbtnPlay));
		assertEquals(Color.RED, playback.getBColor());
		// Steps one tick at a time so the color and cue are checked right at the switch from
		// inhale to exhale.
		while (playback.isInhale())
			Host.tick(1);
		assertEquals(Color.BLUE, playback.getBColor());
		assertTrue(Host.sounds().wasResourcePlayed(R.raw.music10));
		assertFalse(Host.sounds().wasResourcePlayed(R.raw.music1));
		while (!playback.isInhale())
			Host.tick(1);
		assertTrue(Host.sounds().wasResourcePlayed(R.raw.music1));
		// 1200 ticks is 120 s: 02:00 elapsed and 18:00 left of 20:00, and the SeekBar reads 100.
		tickTo(1200);
		assertEquals("02:00", text(R.id.txtCurrent));
		assertEquals("18:00", text(R.id.txtTotal));
		assertEquals(100, ((android.widget.SeekBar) main.findViewById(R.id.progress)).getProgress());
	}

	@Test
	public void silentGuidePlaysNoCue() throws Exception {
		// Guide sound 0 is the silent choice; 100 ticks, ten seconds, must pass without either
		// cue.
		storeSetting("musicSelect", 0);
		open();
		play();
		Host.tick(100);
		assertFalse(Host.sounds().wasResourcePlayed(R.raw.music1));
		assertFalse(Host.sounds().wasResourcePlayed(R.raw.music10));
	}

	@Test
	public void pauseStopsTimeAndBlinksElapsed() throws Exception {
		open();
		play();
		// 50 ticks is five seconds, shown as 00:05.
		tickTo(50);
		play();
		assertEquals(R.drawable.play, image(R.id.IbtnPlay));
		assertTrue(playback.isNotPlayer());
		// Real time passes so that any tick thread still running would move the clock; it must
		// stay at 50.
		Thread.sleep(300);
		assertEquals(50, playback.getTime());
		// While paused, the elapsed text alternates every 500 ms between empty and the frozen
		// time.
		Host.idle(0);
		assertEquals("", text(R.id.txtCurrent));
		Host.idle(500);
		assertEquals("00:05", text(R.id.txtCurrent));
		Host.idle(500);
		assertEquals("", text(R.id.txtCurrent));
	}

	@Test
	public void sessionEndPausesOnceAndReleasesWakeLock() throws Exception {
		open();
		play();
		// Ten ticks past the 12000-tick end: the session pauses, duration drops to 0 and the wake
		// lock wl is let go.
		tickTo(12010);
		assertEquals(0, playback.getDuration());
		assertEquals(R.drawable.play, image(R.id.IbtnPlay));
		assertTrue(playback.isNotPlayer());
		assertFalse(main.wl.isHeld());
	}

	@Test
	public void sessionWithTimeOffHasNoEndAndHidesTimes() throws Exception {
		// timeSelect 0 turns the time limit off.
		storeSetting("timeSelect", 0);
		open();
		// The screen's first poll sees duration 0 and toggles play once by itself (isCheck).
		if (playback.isNotPlayer())
			play();
		// 20000 ticks is well past twenty minutes, yet play continues and the time views stay
		// hidden.
		tickTo(20000);
		assertFalse(playback.isNotPlayer());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.txtCurrent).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.txtTotal).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void breathsSlowOverTenMinutesThenHold() throws Exception {
		open();
		play();
		// At 3000 ticks, five minutes, both phases lie strictly between their first and last
		// lengths.
		tickTo(3000);
		assertTrue(playback.getInhale() > 1.5f && playback.getInhale() < 3.5f);
		assertTrue(playback.getExhale() > 3.0f && playback.getExhale() < 6.5f);
		// Past ten minutes the lengths hold at 3.5 and 6.5 s: 60 / 10 = 6.0 breaths per minute.
		tickTo(7000);
		assertEquals("3.5", text(R.id.tvInhale));
		assertEquals("6.5", text(R.id.tvExhale));
		assertEquals("6.0次/分钟", text(R.id.txtSpeed));
	}

	@Test
	public void callPausesAndIdleDoesNotResume() throws Exception {
		open();
		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		play();
		// A ringing call pauses; returning to idle leaves it paused, and an off-hook call pauses
		// too.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
		assertTrue(playback.isNotPlayer());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(playback.isNotPlayer());
		assertEquals(R.drawable.play, image(R.id.IbtnPlay));
		play();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "1");
		assertTrue(playback.isNotPlayer());
	}

	@Test
	public void notebookAndSettingButtonsOpenTheirScreens() throws Exception {
		open();
		// Each row holds a button id, its pressed drawable and its normal drawable.
		int[][] buttons = { { R.id.IbtnNoteB, R.drawable.nbook2, R.drawable.nbook },
				{ R.id.IbtnSetting, R.drawable.setting2, R.drawable.setting } };
		Class<?>[] screens = { NBook.class, Setting.class };
		for (int i = 0; i < 2; i++) {
			View button = main.findViewById(buttons[i][0]);
			// Touch down shows the pressed image and touch up restores it; idle(0) then runs the
			// posted start of the next screen.
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			assertEquals(buttons[i][1], image(buttons[i][0]));
			button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
			assertEquals(buttons[i][2], image(buttons[i][0]));
			Host.idle(0);
			assertEquals(screens[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void closingEndsLoopsAndStopsService() throws Exception {
		ActivityController<ActivityMain> controller = Host.start();
		main = controller.get();
		// The wake lock is held from start and must be released once the activity is destroyed.
		assertTrue(main.wl.isHeld());
		play();
		controller.pause().stop().destroy();
		Application app = RuntimeEnvironment.getApplication();
		// After destroy the poll flag UPDATE is 0; once a second has passed the main looper has
		// nothing left queued.
		assertEquals(0, main.UPDATE);
		Host.idle(1000);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		// One unbind and one stopService for MainService, with isNotPlay set back to true.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertEquals(MainService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(MainService.isNotPlay);
		assertFalse(main.wl.isHeld());
	}
}
