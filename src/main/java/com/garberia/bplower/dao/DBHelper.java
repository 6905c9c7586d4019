/*
 * Keeps one SQLite database for the app, copied on first use from the bundled raw resource into
 * the app's databases directory and then opened writable. The constructor runs the check-copy-open
 * sequence, so the shared db field is ready before any query method runs. The find, insert, update
 * and delete overloads all wrap calls on that field and catch their exceptions. A failed query
 * comes back as a null cursor, and a failed write comes back as false.
 */
package com.garberia.bplower.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garberia.bplower.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelper extends SQLiteOpenHelper {
	private static String DB_PATH = SetData.DB_PATH;
	private static String DB_NAME = SetData.DATABASE_NAME;
	private SQLiteDatabase db;
	private Context myContext;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		// The copy must happen before getWritableDatabase runs, or the helper would create a blank
		// file, and the empty onCreate would leave it with no tables.
		this.createDataBase();
	}
	

	public void createDataBase() {
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			this.copydatabase();
		}
		db = this.getWritableDatabase();
	}

	/**
	 * Makes the databases directory if it is missing so that FileOutputStream can create the file
	 * there, then reports only whether the database file itself exists.
	 */
	private boolean checkDataBase() {
		File f = new File(DB_PATH);
		File ff = new File(DB_PATH+DB_NAME);
		if(!f.exists()){
			f.mkdir();
		}
		return ff.exists();
	}

	public void copydatabase() {
		InputStream myInput;
		try {
			// A failure here is printed and the part-written file removed. The constructor still
			// opens the path, where the helper then makes a new empty database.
			myInput = myContext.getResources().openRawResource(R.raw.bplower);
			String outFileName = DB_PATH + DB_NAME;
			OutputStream myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop; each pass writes only the
			// bytes actually read.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch (IOException e) {
			e.printStackTrace();
			new File(DB_PATH + DB_NAME).delete();
		}

	}

	/**
	 * Empty because the tables come from the copied resource file, not from SQL here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase dbs, int oldVersion, int newVersion) {
		// replace the database with the bundled copy
		if(db!=null&&db.isOpen()){
			db.close();
		}
		File f = new File(DB_PATH+DB_NAME);
		f.delete();
		this.copydatabase();
		// The field is reopened on the fresh copy because the query methods use it directly and
		// would otherwise hold a closed handle.
		db = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
	}
	/**
	 * Every find overload returns null when the query throws, so callers must check before using
	 * the cursor. An id of 5 gives the clause "_id=5", and a null id returns every row.
	 */
	public Cursor find(String tableName, String[] columns, Integer id) {
		Cursor cursor = null;
		try {
			if (id != null) {
				cursor = db.query(tableName, columns, SetData.ID + "=" + id,
						null, null, null, null);
			} else {
				cursor = db.query(tableName, columns, null, null, null, null,
						null);
			}
		} catch (Exception e) {
		}
		return cursor;
	}
	
	public Cursor find(String tableName,String []columns){
		Cursor cursor = null;
		try{
				cursor = db.query(tableName, columns, null, null, null, null,
						null);
		}catch(Exception e){
			
		}
		return cursor;
	}
	public Cursor find(String sql){
		Cursor cursor = null;
		try{
				cursor = db.rawQuery(sql, null);
		}catch(Exception e){
			
		}
		return cursor;
	}
	
	/**
	 * code is bound as a LIKE pattern, so the caller adds any wildcards; for example, "A%" matches
	 * codes starting with A. Rows are sorted by code.
	 */
	public Cursor find(String tableName, String[] columns, String code) {
		Cursor cursor = null;
		try {
			if (code != null) {
				cursor = db
						.query(tableName, columns,
								SetData.CODE + " like ?",
								new String[] { code }, null, null, SetData.CODE);
			} else {
				cursor = db.query(tableName, columns, null, null, null, null,SetData.CODE);
			}
		} catch (Exception e) {
		}
		return cursor;
	}
	
	public Cursor find(String tableName,String [] columns,String orderBy,int type){
		Cursor cursor = null;
		try{
			cursor =  db.query(tableName, columns, null, null, null, null, orderBy);

		}catch(Exception e){
			
		}
		return cursor;
	}
	
	/**
	 * param's toString fills the single placeholder in paramName=?, so a null param throws inside
	 * the try and the method returns null.
	 */
	public Cursor find(String tableName,String[] columns,String paramName,Object param){
		Cursor cursor = null;
		try{
			cursor = db.query(tableName, columns,
					paramName + "=?", new String[] { param.toString() }, null, null,
					null);
		}catch(Exception e){
			
		}
		return cursor;
	}
	

	/**
	 * update returns the count of changed rows and insert returns the new row id or -1, so true
	 * means something was written.
	 */
	public boolean InsertOrUpdate(String tableName, Integer id, ContentValues values) {
		boolean isSuc = false;
		try {
			if (id != null) {
				isSuc = (db.update(tableName, values, SetData.ID + "=" + id,
						null) > 0);
			} else {
				isSuc = (db.insert(tableName, null, values) > 0);
			}
		} catch (Exception e) {
		}
		return isSuc;
	}
	
	public boolean Insert(String tableName, String[] items, String[] value) {
		boolean isSuc = false;
		ContentValues values = new ContentValues();
		// Each items[i] names the column for value[i]; when the lengths differ nothing is written
		// and false is returned.
		if (items.length == value.length) {
			for (int i = 0; i < value.length; i++) {
				values.put(items[i], value[i]);
			}
			try {
				isSuc = (db.insert(tableName, null, values)>0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuc;
	}

	public boolean Insert(String tableName, ContentValues values) {
		boolean isSuc = false;
		try {
			isSuc = (db.insert(tableName, null, values)>0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuc;
	}
	
	public boolean update(String tableName,ContentValues values,String [] args,String where){
		boolean isSuc = false;
		try{
			// args fill the ? placeholders in where, in order.
			isSuc = (db.update(tableName, values, where, args) > 0);
		}catch(Exception e){
			e.printStackTrace();
		}
		return isSuc;
	}
	
	public boolean update(String tableName, String[] items, String[] value,String where) {
		ContentValues values = new ContentValues();
		boolean isSuc = false;
		if (items.length == value.length) {
			for (int i = 0; i < value.length; i++) {
				values.put(items[i], value[i]);
			}
			try {
				// No arguments are bound, so where must hold literal values.
				isSuc = (db.update(tableName, values,where,null) > 0);
			} catch (Exception e) {
			}
		}
		return isSuc;
	}

	public boolean delete(String tableName,Integer id) {
		boolean isSuc = false;
		try {
			isSuc = (db.delete(tableName, SetData.ID + "=" + id, null) > 0);
		} catch (Exception e) {
		}
		return isSuc;
	}
	
	public boolean delete(String tableName,String where){
		boolean isSuc = false;
		try {
			isSuc = (db.delete(tableName, where, null) > 0);
		} catch (Exception e) {
		}
		return isSuc;
	}

	public synchronized void close() {
		// super.close shuts the helper's own connection; the isOpen check avoids closing the field
		// a second time when it is that same connection.
		super.close();
		if (db.isOpen()) {
			db.close();
		}
	}
}
