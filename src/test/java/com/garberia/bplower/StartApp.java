package com.garberia.bplower;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, kept out of the default test run:
 * mvn test -Dtest=StartApp. It opens the main screen, taps play, lets a few seconds pass and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		ActivityMain main = Host.start().get();
		main.findViewById(R.id.IbtnPlay).performClick();
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			Host.idle(100);
		}
		System.out.println("inhale: " + text(main, R.id.tvInhale) + "  exhale: " + text(main, R.id.tvExhale)
				+ "  speed: " + text(main, R.id.txtSpeed) + "  elapsed: " + text(main, R.id.txtCurrent)
				+ "  remaining: " + text(main, R.id.txtTotal));
		main.findViewById(R.id.IbtnPlay).performClick();
	}

	private static CharSequence text(ActivityMain main, int id) {
		return ((TextView) main.findViewById(id)).getText();
	}
}
