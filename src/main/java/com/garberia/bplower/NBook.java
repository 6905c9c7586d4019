/*
 * Lists rows of the NoteBook table, newest note_date first, showing only each row's note_date.
 * Tapping a row copies its columns into extras for EditNBook, and the add button opens EditNBook
 * with no extras. Both use startActivityForResult, so returning from the editor re-runs the query.
 * A long press stores the row's _id and shows a confirmation dialog whose delete button removes
 * that row through DBHelper and re-queries. The DBHelper created in onCreate is closed in finish.
 */
package com.garberia.bplower;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.garberia.bplower.dao.DBHelper;

public class NBook extends ListActivity {
	/**
	 * Must include _id, which SimpleCursorAdapter requires, and every column read by name in
	 * onListItemClick, since getColumnIndexOrThrow throws on a missing one.
	 */
	private String[] keys = new String[] { "_id", "executeTime", "SBP",
			"DBP", "content", "note_date" };
	private DBHelper dbhelper;
	private Cursor cursor;
	/**
	 * Boxed and null until the first long press; it is read only by the dialog's delete button.
	 */
	private Integer deleteId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Light);
		setContentView(R.layout.diary_list);
		this.setTitle("记事本");
		dbhelper = new DBHelper(this);
		ListDiary();

		Button btnAdd = (Button) findViewById(R.id.btnAdd);

		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AddDiary();
			}
		});
	}

	public void ListDiary() {

		// Runs again after every add, edit or delete; if find returns null, the previous adapter
		// and listener stay in place.
		cursor = dbhelper.find("NoteBook", keys, "note_date desc", 1);
		if (cursor != null) {
			startManagingCursor(cursor);
			int[] to = new int[] { android.R.id.text1 };
			SimpleCursorAdapter sAdapter = null;
			try {
				sAdapter = new SimpleCursorAdapter(this,
						android.R.layout.simple_list_item_1, cursor,
						new String[] { "note_date" }, to);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the adapter constructor threw, this sets a null adapter and the list shows
			// nothing.
			setListAdapter(sAdapter);
			getListView().setOnItemLongClickListener(
					new AdapterView.OnItemLongClickListener() {
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The row's _id, cast to int, is kept for the delete button and used as
							// the dialog id. A dialog shown before is reused without onCreateDialog.
							deleteId = (int) id;
							showDialog((int) id);
							// Returning true consumes the long press, so onListItemClick does not
							// also fire and open the editor.
							return true;
						}
					});
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		super.onListItemClick(l, v, pos, id);

		// the adapter leaves the cursor on the last drawn row
		cursor.moveToPosition(pos);
		Intent i = new Intent(NBook.this, EditNBook.class);
		i.putExtra("_id", cursor.getInt(cursor
				.getColumnIndexOrThrow("_id")));
		i.putExtra("content", cursor.getString(cursor
				.getColumnIndexOrThrow("content")));
		i.putExtra("note_date", cursor.getString(cursor
				.getColumnIndexOrThrow("note_date")));
		i
				.putExtra("executeTime", cursor.getString(cursor
						.getColumnIndexOrThrow("executeTime")));
		i.putExtra("SBP", cursor.getString(cursor
				.getColumnIndexOrThrow("SBP")));
		i.putExtra("DBP", cursor.getString(cursor
				.getColumnIndexOrThrow("DBP")));
		startActivityForResult(i, 0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Matches the value the long-press handler already stored, since the dialog id is the row
		// _id.
		deleteId = id;
		super.onCreateDialog(id);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("操作");
		builder.setMessage("是否要删除该记录！");
		builder.setNeutralButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dbhelper.delete("NoteBook", deleteId);
				ListDiary();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		return builder.create();
	}

	public void AddDiary() {
		Intent intent = new Intent(NBook.this, EditNBook.class);
		startActivityForResult(intent, 0);

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-queries whatever resultCode is, so a cancelled edit also refreshes the list.
		ListDiary();
	}

	@Override
	public void finish() {
		dbhelper.close();
		super.finish();
	}
}
