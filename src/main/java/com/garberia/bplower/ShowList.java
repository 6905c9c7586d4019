/*
 * Lists the rows that find returns from SetData's table for the code extra plus a trailing %,
 * showing each row's title. Tapping a row opens ShowInfo with that row's title and content. The
 * DBHelper is closed and dropped in finish.
 */
package com.garberia.bplower;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.garberia.bplower.dao.DBHelper;
import com.garberia.bplower.dao.SetData;

public class ShowList extends ListActivity {
	private DBHelper dbhelper;
	private String[] keys = SetData.KEYS;
	private Cursor tbcursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Light);
		setContentView(R.layout.showlist);
		dbhelper = new DBHelper(this);
		Bundle bundle = this.getIntent().getExtras();
		// Assumes extras carrying code; without extras, getExtras returns null and this line
		// throws.
		String s = bundle.getString("code");
		ShowLists(s);
	}

	public void ShowLists(String code) {
		// For example, a code of 12 is passed as 12%.
		tbcursor = dbhelper.find(SetData.TABLE_NAME, keys, code + "%");
		startManagingCursor(tbcursor);
		SimpleCursorAdapter sAdapter = null;
		try {
			sAdapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_list_item_1, tbcursor,
					new String[] { "title" }, new int[] { android.R.id.text1 });
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A constructor failure leaves the adapter null and the list empty.
		setListAdapter(sAdapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// the adapter leaves the cursor on the last drawn row
		tbcursor.moveToPosition(position);
		Intent intent = new Intent(ShowList.this, ShowInfo.class);
		Bundle bundle = new Bundle();
		// title and content must be among SetData.KEYS, or getColumnIndexOrThrow throws.
		bundle.putString("title", tbcursor.getString(tbcursor
				.getColumnIndexOrThrow("title")));
		bundle.putString("content", tbcursor.getString(tbcursor
				.getColumnIndexOrThrow("content")));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void finish() {
		super.finish();
		dbhelper.close();
		dbhelper = null;
	}
}
