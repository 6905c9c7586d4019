package com.garberia.bplower;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private ActivityMain main;

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void startsBoundWithLoadedDefaults() throws Exception {
		main = Host.start().get();
		assertEquals("1.5", text(R.id.tvInhale));
		assertEquals("3.0", text(R.id.tvExhale));
		assertEquals("13.3次/分钟", text(R.id.txtSpeed));
		assertEquals("00:00", text(R.id.txtCurrent));
		assertEquals("20:00", text(R.id.txtTotal));
	}
}
