/*
 * A form for one NoteBook entry with a date, a treatment time, SBP, DBP and a text note. With an
 * _id extra it shows an existing row from the intent's extras, read-only until the edit button is
 * pressed. Without one it starts a new entry dated now, already in edit mode. save range-checks
 * SBP and DBP, then writes through DBHelper.InsertOrUpdate; delete runs behind a confirm dialog.
 * The date picker refuses future dates, and its choice flows into mTime, the stored timestamp.
 */
package com.garberia.bplower;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.garberia.bplower.dao.DBHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EditNBook extends Activity {

	private EditText txtDate;
	private EditText txtExeTime;
	private EditText txtSBP;
	private EditText txtDBP;
	private EditText txtContent;
	private Button btnEdit;
	private Button btnDelete;
	private Button btnCancel;
	/**
	 * Null marks a new entry; it is passed as the row key to InsertOrUpdate and delete.
	 */
	private Integer rowId;
	/**
	 * Edit mode: the buttons and pickers act only while this is true.
	 */
	private boolean update = false;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Full date-time string saved as note_date.
	 */
	private String mTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_edit);
		setTitle("编写日记");
		init();
		loadData();
		Listener();
	}

	private void Listener() {
		txtDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The date and time pickers open only in edit mode and only for a new entry.
				if (update) {
					if (rowId == null)
						showDialog(1);
				}
			}
		});
		txtExeTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (update) {
					if (rowId == null)
						showDialog(2);
				}
			}
		});
		btnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The first click enters edit mode and relabels the button; later clicks save.
				if (!update) {
					update=true;
					Editable();
					txtContent.requestFocus();
					btnEdit.setText("保存");
				} else {
					save();
				}
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Delete is offered only for an existing row.
				if(rowId!=null)
				showDialog(3);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		txtDate = (EditText) this.findViewById(R.id.txtDate);
		txtExeTime = (EditText) this.findViewById(R.id.txtExeTime);
		txtSBP = (EditText) this.findViewById(R.id.txtSBP);
		txtDBP = (EditText) this.findViewById(R.id.txtDBP);
		txtContent = (EditText) this.findViewById(R.id.txtContent);
		btnEdit = (Button) this.findViewById(R.id.btnEdit);
		btnDelete = (Button) this.findViewById(R.id.btnDelete);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);
	}

	private void loadData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			rowId = extras.getInt("_id");
			if (rowId == null) {
				Editable();
				Date date = new Date(System.currentTimeMillis());
				// Date counts years from 1900 and months from 0, the form that mMonth and the
				// DatePicker use.
				mYear = date.getYear() + 1900;
				mMonth = date.getMonth();
				mDay = date.getDate();
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				mTime = df.format(date);
				updateDisplay();
				txtExeTime.setText("30");
				update=true;
				btnDelete.setVisibility(View.INVISIBLE);
				btnEdit.setText("保存");
			} else {
				// An existing entry's fields come from the intent extras, not from the database.
				String datetime = extras.getString("note_date");
				String exetime = extras.getString("executeTime");
				String sbp = extras.getString("SBP");
				String dbp = extras.getString("DBP");
				String content = extras.getString("content");
				if (datetime != null) {
					mTime = datetime;
					// The first 10 characters are split as year-month-day; the month is lowered by
					// one to make it zero-based, so "03" becomes 2.
					String[] date = datetime.substring(0, 10).split("-");
					mYear = Integer.valueOf(date[0]);
					mMonth = Integer.valueOf(date[1]) - 1;
					mDay = Integer.valueOf(date[2]);
					updateDisplay();
				} else {
					Date date = new Date(System.currentTimeMillis());
					mYear = date.getYear() + 1900;
					mMonth = date.getMonth();
					mDay = date.getDate();
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					mTime = df.format(date);
					updateDisplay();
				}

				// Missing extras fall back to a treatment time of 30 and empty text.
				txtExeTime.setText(exetime != null ? exetime : "30");
				txtSBP.setText(sbp != null ? sbp : "");
				txtDBP.setText(dbp != null ? dbp : "");
				txtContent.setText(content != null ? content : "");
			}
		} else {
			Editable();
			Date date = new Date(System.currentTimeMillis());
			mYear = date.getYear() + 1900;
			mMonth = date.getMonth();
			mDay = date.getDate();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			mTime = df.format(date);
			updateDisplay();
			txtExeTime.setText("30");
			update=true;
			btnDelete.setVisibility(View.INVISIBLE);
			btnEdit.setText("保存");
		}
	}

	public void save() {
		String exetime = txtExeTime.getText().toString().trim();
		String sbp = txtSBP.getText().toString().trim();
		String dbp = txtDBP.getText().toString().trim();
		String content = txtContent.getText().toString().trim();
		// Saves only in edit mode with both values non-empty. Each value is parsed and
		// range-checked: SBP 80..250 and DBP 60..160. Text that is not a number, or a value such
		// as 300, shows a message, focuses the field and returns without writing.
		if (update && sbp != null && sbp.length() > 0 && dbp != null
				&& dbp.length() > 0) {
				try {
					int sbpi = Integer.valueOf(sbp);
					if (sbpi <= 0 || sbpi > 250 || sbpi < 80)
						throw new NumberFormatException();
				} catch (NumberFormatException e) {
					Toast.makeText(this, "请输入正确的收缩压(80~250)！",
							Toast.LENGTH_LONG).show();
					txtSBP.requestFocus();
					return;
				}
				try {
					int dbpi = Integer.valueOf(dbp);
					if (dbpi <= 0 || dbpi > 160 || dbpi < 60)
						throw new NumberFormatException();
				} catch (NumberFormatException e) {
					Toast.makeText(this, "请输入正确的舒张压(60~160)！",
							Toast.LENGTH_LONG).show();
					txtDBP.requestFocus();
					return;
				}

				DBHelper helper = new DBHelper(this);
				ContentValues values = new ContentValues();
				// The stored timestamp is mTime. loadData sets it, and onDateSet replaces it with
				// the chosen date.
				values.put("note_date", mTime);
				values.put("executeTime", exetime);
				values.put("SBP", sbp);
				values.put("DBP", dbp);
				values.put("content", content);
				helper.InsertOrUpdate("NoteBook", rowId, values);
				helper.close();
				finish();
		} else if (sbp != "" && sbp.length() > 1) {
			if (dbp == "" || dbp.length() <= 1) {
				Toast.makeText(this, "请输入正确的舒张压！", Toast.LENGTH_LONG).show();
				txtDBP.requestFocus();
			}
		} else {
			Toast.makeText(this, "请输入正确的收缩压！", Toast.LENGTH_LONG).show();
			txtSBP.requestFocus();
		}
	}

	/**
	 * SBP and DBP become touch-editable only if edit mode is not on yet. The edit button sets
	 * update first, so an existing entry gets only an editable note; loadData calls this before
	 * setting update, so a new entry gets all three.
	 */
	private void Editable() {
		if (!update) {
			txtSBP.setFocusableInTouchMode(true);
			txtDBP.setFocusableInTouchMode(true);
		}
		txtContent.setFocusableInTouchMode(true);
	}

	/**
	 * Whole days from fDate to sDate, from millisecond difference divided by 86,400,000. A first
	 * date two days after the second gives -2. A parse failure also returns -1, the same as one
	 * day in the future.
	 */
	public int getNumberDates(String fDate, String sDate) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date firstDate;
		int nDay = -1;
		try {
			firstDate = df.parse(fDate);
			Date date = df.parse(sDate);
			nDay = (int) ((date.getTime() - firstDate.getTime()) / (24 * 60 * 60 * 1000));
		} catch (Exception e) {
			System.out.println("日期型字符串格式错误");
		}
		return nDay;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			// Dialog ids: 1 is the date picker, 2 the treatment-time list, 3 the delete
			// confirmation.
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		case 2:
			return new AlertDialog.Builder(this).setTitle("治疗时间")
					.setItems(R.array.executeTimes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Log.v("test", "which=" + which);
									// The list shows executeTimes, but the field gets the entry at
									// the same index of executeTimes_value.
									String[] items = getResources()
											.getStringArray(
													R.array.executeTimes_value);
									txtExeTime.setText(items[which]);
								}
							}).create();
		case 3:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("操作");
			builder.setMessage("是否要删除该记录！");
			builder.setNeutralButton("删除",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DBHelper dbHelper = new DBHelper(EditNBook.this);
							// Deletes the row, then closes the form.
							dbHelper.delete("NoteBook", rowId);
							dbHelper.close();
							finish();
						}
					});
			builder.setNegativeButton("取消",null);
			return builder.create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	private void updateDisplay() {
		txtDate.setText(new StringBuilder().append(format(mYear)).append("-")
				.append(format(mMonth + 1)).append("-").append(format(mDay)));
	}

	/**
	 * Pads to two digits, so 7 becomes "07" and 12 stays "12".
	 */
	private String format(int d) {
		String result;
		if (d >= 10) {
			result = d + "";
		} else {
			result = "0" + d;
		}
		return result;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// Today is compared as a date string with no time part, so picking today gives 0 and
			// is accepted.
			Date date = new Date(System.currentTimeMillis());
			// mMonth is zero-based, the parsed pattern expects 1-12
			int days = getNumberDates(mYear + "-" + (mMonth + 1) + "-" + mDay,
					df.format(date));
			// A date later than today is refused, and the fields are reset to today.
			if (days < 0) {
				Toast.makeText(EditNBook.this, "记录日期不能大于今天！",
						Toast.LENGTH_LONG).show();
				mYear = date.getYear() + 1900;
				mMonth = date.getMonth();
				mDay = date.getDate();
			}
			// mTime, the saved note_date, takes the shown date at the current time of day.
			SimpleDateFormat df2 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The Date constructor also counts years from 1900; the time of day is taken from now.
			mTime = df2.format(new Date(mYear - 1900, mMonth, mDay,
					date.getHours(), date.getMinutes(), date.getSeconds()));

			updateDisplay();
		}
	};
}
