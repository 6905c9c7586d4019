/*
 * Exercises the article list, the article page and the bundled about page under Robolectric, each
 * through its activity. The list test writes BPLower rows through DBHelper into the linked data
 * folder, opens ShowList for code A1 and follows a tapped row into the ShowInfo intent. The
 * ShowInfo tests seed the text size in the TXTStatus preferences before launch. They then swipe
 * the text to check that each swipe moves the size by one step, both on screen and in storage, and
 * that the size stops at its limits.
 */
package com.garberia.bplower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garberia.bplower.dao.DBHelper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
	/**
	 * The application that Robolectric gives each test; its preferences and asset manager are the
	 * ones the activities use.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Same file and key that ShowInfo reads the text size from and writes it back to; tests commit
	 * into it before launch and read it after swipes.
	 */
	private final SharedPreferences kept = app.getSharedPreferences("TXTStatus", Context.MODE_PRIVATE);

	/**
	 * Runs ShowInfo through create, start and resume so its views are laid out before a test
	 * touches them.
	 */
	private static ShowInfo showInfo(Intent intent) {
		return Robolectric.buildActivity(ShowInfo.class, intent).setup().get();
	}

	/** A horizontal swipe over the text, from fromX to toX within 100 ms. */
	private static void fling(TextView text, float fromX, float toX) {
		// All three events share downTime 0 and y 50, so they form one gesture moving only in x;
		// event times 0, 50 and 100 ms keep it within the 100 ms named above.
		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	@Test
	public void listShowsMatchingCodesInOrderAndOpensOne() throws Exception {
		// Links the folder before DBHelper opens the database, so the rows land where ShowList
		// will read them.
		Host.linkDataFolder();
		DBHelper helper = new DBHelper(app);
		String[] items = { "code", "title", "content" };
		// A12 is inserted before A1, so the expected order below does not come from insertion
		// order.
		helper.Insert("BPLower", items, new String[] { "A12", "第二篇", "内容二" });
		helper.Insert("BPLower", items, new String[] { "B1", "别的", "内容三" });
		helper.Insert("BPLower", items, new String[] { "A1", "第一篇", "内容一" });
		// Closed so the activity opens the database on its own.
		helper.close();
		ShowList list = Robolectric.buildActivity(ShowList.class,
				new Intent(app, ShowList.class).putExtra("code", "A1")).setup().get();
		ListView view = list.getListView();
		// Two rows: A1 and A12 are listed, while B1 is left out.
		assertEquals(2, view.getAdapter().getCount());
		assertEquals("第一篇", ((TextView) view.getAdapter().getView(0, null, view)).getText().toString());
		assertEquals("第二篇", ((TextView) view.getAdapter().getView(1, null, view)).getText().toString());
		// Position 1 is the second listed row, A12's article, whose title and content must travel
		// as extras to ShowInfo.
		view.performItemClick(null, 1, 1);
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(ShowInfo.class.getName(), opened.getComponent().getClassName());
		assertEquals("第二篇", opened.getStringExtra("title"));
		assertEquals("内容二", opened.getStringExtra("content"));
	}

	@Test
	public void infoShowsArticleAndFlingsResizeKeptText() throws Exception {
		// commit writes synchronously, so the activity sees 30 when it is created.
		kept.edit().putFloat("txtSize", 30).commit();
		ShowInfo info = showInfo(new Intent(app, ShowInfo.class).putExtra("title", "标题")
				.putExtra("content", "第一行\r\n第二行"));
		TextView text = info.findViewById(R.id.content);
		assertEquals("标题", info.getTitle().toString());
		// The \r\n in the extra is shown as a single \n.
		assertEquals("第一行\n第二行", text.getText().toString());
		assertEquals(30f, text.getTextSize(), 0.01f);
		// A right-to-left swipe, 300 to 50, lowers the size by one: 30 becomes 29, both stored and
		// on the view.
		fling(text, 300, 50);
		assertEquals(29f, kept.getFloat("txtSize", 0), 0f);
		assertEquals(29f, text.getTextSize(), 0.01f);
		// Two left-to-right swipes raise it twice: 29 + 1 + 1 = 31.
		fling(text, 50, 300);
		fling(text, 50, 300);
		assertEquals(31f, kept.getFloat("txtSize", 0), 0f);
	}

	@Test
	public void infoKeepsSizeWithinLimitsAndShowsNoContentWithoutExtras() throws Exception {
		// 40 is treated as the upper limit; growing from it leaves 40 stored.
		kept.edit().putFloat("txtSize", 40).commit();
		// No title or content extras, so the fallback title and text are expected.
		ShowInfo info = showInfo(new Intent(app, ShowInfo.class));
		TextView text = info.findViewById(R.id.content);
		assertEquals("没有内容", info.getTitle().toString());
		assertEquals("没有内容！", text.getText().toString());
		fling(text, 50, 300);
		assertEquals(40f, kept.getFloat("txtSize", 0), 0f);
		// A fresh ShowInfo is built so it starts from 12, the lower limit; shrinking from it
		// leaves 12 stored.
		kept.edit().putFloat("txtSize", 12).commit();
		text = showInfo(new Intent(app, ShowInfo.class)).findViewById(R.id.content);
		fling(text, 300, 50);
		assertEquals(12f, kept.getFloat("txtSize", 0), 0f);
	}

	@Test
	public void aboutLoadsTheBundledPageWithJavaScript() throws Exception {
		WebView web = Robolectric.buildActivity(WebAbout.class).setup().get().findViewById(R.id.wbabout);
		// The page comes from the APK's assets folder, not from the network.
		assertEquals("file:///android_asset/info.htm", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// Reads the asset directly to prove that the loaded file is the bundled about page.
		try (InputStream page = app.getAssets().open("info.htm")) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("呼吸降压"));
		}
	}
}
