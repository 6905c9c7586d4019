package com.garberia.bplower.dao;

import android.os.Environment;

import com.garberia.bplower.R;

public class SetData {
	/**
	 * Ends with a slash because DBHelper appends DATABASE_NAME directly to build the file path.
	 */
	public static final String DB_PATH = Environment.getDataDirectory().getAbsolutePath() + "/data/com.garberia.bplower/databases/"; // 数据库路径
	public static final String DATABASE_NAME = "bplower.db";									//数据库名
	public static final String TABLE_NAME = "BPLower";
	public static final int DB = R.raw.bplower;
	public static final String ID = "_id";
	public static final String CODE = "code";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String[] KEYS = {ID,CODE,TITLE,CONTENT};
}
