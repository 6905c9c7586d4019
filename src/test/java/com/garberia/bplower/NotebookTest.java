/*
 * Covers the blood-pressure notebook: the NBook list and the EditNBook screen, both over the
 * NoteBook table. NBook is opened through the main screen's button after Host.start, and the
 * EditNBook it starts is built from the recorded intent. backToBook hands NBook a result so that
 * the list reloads. rows() reads the table straight through DBHelper in _id order, so each test
 * can check storage apart from what the list shows. Dialogs are driven through Robolectric's
 * latest-dialog shadows, and Host.idle(0) lets each click's posted work finish.
 */
package com.garberia.bplower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garberia.bplower.dao.DBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotebookTest {
	private NBook book;
	private EditNBook edit;
	private Intent editIntent;

	/** Opens NBook from the main screen's notebook button, as the app does. */
	private void openBook() throws Exception {
		ActivityMain main = Host.start().get();
		main.findViewById(R.id.IbtnNoteB).performClick();
		book = Robolectric.buildActivity(NBook.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Opens the EditNBook that NBook started. */
	private void openEdit() {
		// Consumes NBook's recorded start, so each openEdit must follow a click that started
		// EditNBook.
		editIntent = shadowOf(book).getNextStartedActivity();
		edit = Robolectric.buildActivity(EditNBook.class, editIntent).setup().get();
	}

	/** Returns from EditNBook to the list, which reloads. */
	private void backToBook() {
		// EditNBook must finish itself after saving or deleting before the list gets its result.
		assertTrue(edit.isFinishing());
		// RESULT_CANCELED with no data is enough; the tests expect the list to reload on any
		// return.
		shadowOf(book).receiveResult(editIntent, Activity.RESULT_CANCELED, null);
	}

	/**
	 * Writes straight into the table, so tests that call it must link the data folder first.
	 */
	private static void addRow(String date, String sbp) {
		ContentValues values = new ContentValues();
		values.put("note_date", date);
		values.put("executeTime", "30");
		values.put("SBP", sbp);
		values.put("DBP", "80");
		values.put("content", "row " + date);
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		helper.Insert("NoteBook", values);
		helper.close();
	}

	/** The stored rows, each as "note_date|executeTime|SBP|DBP|content". */
	private static List<String> rows() {
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		// _id order is insertion order, unlike the list, which sorts by date.
		Cursor c = helper.find("select note_date, executeTime, SBP, DBP, content from NoteBook order by _id");
		List<String> rows = new ArrayList<>();
		while (c.moveToNext())
			rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3)
					+ "|" + c.getString(4));
		c.close();
		helper.close();
		return rows;
	}

	private void pickDate(Calendar day) {
		edit.findViewById(R.id.txtDate).performClick();
		// The click opens the date picker, which becomes the latest dialog.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
	}

	private String[] listed() {
		ListView list = book.getListView();
		Adapter adapter = list.getAdapter();
		String[] lines = new String[adapter.getCount()];
		for (int i = 0; i < lines.length; i++)
			lines[i] = ((TextView) adapter.getView(i, null, list)).getText().toString();
		return lines;
	}

	private String text(int id) {
		return ((TextView) edit.findViewById(id)).getText().toString();
	}

	private void type(int id, String value) {
		((TextView) edit.findViewById(id)).setText(value);
	}

	private static void confirmDelete() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要删除该记录！", shadowOf(dialog).getMessage());
		// The delete prompt confirms through its neutral button, not its positive one.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.idle(0);
	}

	/** Holds a finger on the row at pos past the long-press time, then lifts it. */
	private void longPress(int pos) {
		ListView list = book.getListView();
		// getChildAt counts visible rows, so pos works as a list position only while the list is
		// scrolled to the top.
		View row = list.getChildAt(pos);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Waits 200 ms beyond the long-press timeout so the long press fires before the finger
		// lifts.
		Host.idle(ViewConfiguration.getLongPressTimeout() + 200);
		// Same downTime as the ACTION_DOWN, so the up ends that gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Host.idle(0);
	}

	private static void cancelDelete() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(0);
	}

	private static String today() {
		// The same yyyy-MM-dd form as the edit screen's date field.
		return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
	}

	@Test
	public void listsNewestFirstByDate() throws Exception {
		// Linked here because the rows are written before openBook's Host.start would link it.
		Host.linkDataFolder();
		addRow("2026-01-05 08:00:00", "120");
		addRow("2026-03-01 08:00:00", "130");
		addRow("2025-12-31 08:00:00", "140");
		openBook();
		String[] lines = listed();
		assertEquals(3, lines.length);
		// Inserted January, March, December 2025; listed March, January, December: newest date
		// first.
		assertEquals("2026-03-01 08:00:00", lines[0]);
		assertEquals("2026-01-05 08:00:00", lines[1]);
		assertEquals("2025-12-31 08:00:00", lines[2]);
	}

	@Test
	public void addSavesANewRecordShownOnReturn() throws Exception {
		openBook();
		book.findViewById(R.id.btnAdd).performClick();
		openEdit();
		// A new record starts with today's date and 30 as the exercise time.
		assertEquals(today(), text(R.id.txtDate));
		assertEquals("30", text(R.id.txtExeTime));
		type(R.id.txtSBP, "135");
		type(R.id.txtDBP, "88");
		type(R.id.txtContent, "早上");
		edit.findViewById(R.id.btnEdit).performClick();
		backToBook();
		assertEquals(1, rows().size());
		// The saved note_date starts with today; the rest of the row must match exactly what was
		// typed.
		assertTrue(rows().get(0).startsWith(today()));
		assertTrue(rows().get(0).endsWith("|30|135|88|早上"));
		assertEquals(1, listed().length);
	}

	@Test
	public void pressuresAreCheckedBeforeSaving() throws Exception {
		openBook();
		book.findViewById(R.id.btnAdd).performClick();
		openEdit();
		// Each case is systolic, diastolic, expected toast. Empty fields get a plain message,
		// while non-numbers and values outside 80–250 or 60–160 get the range message.
		String[][] cases = { { "", "80", "请输入正确的收缩压！" },
				{ "abc", "80", "请输入正确的收缩压(80~250)！" },
				{ "79", "80", "请输入正确的收缩压(80~250)！" },
				{ "251", "80", "请输入正确的收缩压(80~250)！" },
				{ "120", "", "请输入正确的舒张压！" },
				{ "120", "59", "请输入正确的舒张压(60~160)！" } };
		for (String[] c : cases) {
			type(R.id.txtSBP, c[0]);
			type(R.id.txtDBP, c[1]);
			edit.findViewById(R.id.btnEdit).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			// A rejected save keeps the screen open, and nothing reaches the table.
			assertFalse(edit.isFinishing());
		}
		assertEquals(0, rows().size());
	}

	@Test
	public void tappedRowOpensReadOnlyAndEditsContent() throws Exception {
		Host.linkDataFolder();
		addRow("2026-02-03 07:30:00", "150");
		openBook();
		// Position 0 with id 1, the only row.
		book.getListView().performItemClick(null, 0, 1);
		openEdit();
		// The date field shows only the date part of the stored 07:30:00 stamp.
		assertEquals("2026-02-03", text(R.id.txtDate));
		assertEquals("150", text(R.id.txtSBP));
		assertEquals("row 2026-02-03 07:30:00", text(R.id.txtContent));
		assertFalse(edit.findViewById(R.id.txtContent).isFocusable());
		// The first click switches to edit mode: the content becomes focusable but the pressures
		// stay locked. The second click saves.
		edit.findViewById(R.id.btnEdit).performClick();
		assertEquals("保存", text(R.id.btnEdit));
		assertTrue(edit.findViewById(R.id.txtContent).isFocusable());
		assertFalse(edit.findViewById(R.id.txtSBP).isFocusable());
		type(R.id.txtContent, "改过");
		edit.findViewById(R.id.btnEdit).performClick();
		backToBook();
		// Only content changed; the stored time, 07:30:00, is kept.
		assertEquals("[2026-02-03 07:30:00|30|150|80|改过]", rows().toString());
	}

	@Test
	public void deletesFromTheRecord() throws Exception {
		Host.linkDataFolder();
		addRow("2026-02-01 07:00:00", "120");
		addRow("2026-02-02 07:00:00", "130");
		openBook();
		// Position 0 is the newest row, 2026-02-02, inserted second and so given id 2.
		book.getListView().performItemClick(null, 0, 2);
		openEdit();
		edit.findViewById(R.id.btnDelete).performClick();
		confirmDelete();
		backToBook();
		assertEquals(1, listed().length);
		// The older row remains in both the list and the table.
		assertEquals("2026-02-01 07:00:00", listed()[0]);
		assertEquals(1, rows().size());
	}

	@Test
	public void longPressPromptsOnlyAndDeletesThePressedRow() throws Exception {
		Host.linkDataFolder();
		addRow("2026-02-03 07:00:00", "120");
		addRow("2026-02-02 07:00:00", "130");
		addRow("2026-02-01 07:00:00", "140");
		openBook();
		// Lets pending layout and posts run so the rows exist as children before touching them.
		Host.idle(0);
		longPress(0);
		// A long press only prompts; it must not open EditNBook as a tap does.
		assertNull(shadowOf(book).getNextStartedActivity());
		cancelDelete();
		longPress(1);
		cancelDelete();
		// Row 0 is 2026-02-03, the newest, so that is the row removed.
		longPress(0);
		confirmDelete();
		assertEquals("[2026-02-02 07:00:00|30|130|80|row 2026-02-02 07:00:00, "
				+ "2026-02-01 07:00:00|30|140|80|row 2026-02-01 07:00:00]", rows().toString());
	}

	@Test
	public void dateAfterTodayIsRefusedAndEarlierDateIsSaved() throws Exception {
		openBook();
		book.findViewById(R.id.btnAdd).performClick();
		openEdit();
		Calendar day = Calendar.getInstance();
		// Ten days ahead is refused with a toast, and the field keeps today.
		day.add(Calendar.DAY_OF_MONTH, 10);
		pickDate(day);
		assertEquals("记录日期不能大于今天！", ShadowToast.getTextOfLatestToast());
		assertEquals(today(), text(R.id.txtDate));
		// Minus 20 from ten days ahead is ten days ago, which is accepted.
		day.add(Calendar.DAY_OF_MONTH, -20);
		String earlier = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		pickDate(day);
		assertEquals(earlier, text(R.id.txtDate));
		edit.findViewById(R.id.txtExeTime).performClick();
		AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
		// Item 3 of the exercise-time list reads 45 minutes, and picking it stores 45.
		assertEquals("45 分钟", shadowOf(times).getItems()[3]);
		shadowOf(times).clickOnItem(3);
		assertEquals("45", text(R.id.txtExeTime));
		type(R.id.txtSBP, "120");
		type(R.id.txtDBP, "80");
		// Rows are read right after saving; no return to the list is needed.
		edit.findViewById(R.id.btnEdit).performClick();
		assertTrue(rows().get(0).startsWith(earlier));
		assertTrue(rows().get(0).contains("|45|"));
	}
}
