/*
 * Opens or creates the local SQLite file, and on first creation defines the user, device and data
 * tables. Every column is text and no table has a key, so the schema does not reject duplicate
 * rows.
 */
package com.gardanex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：user、device、data 三张表，列名与 DBManager 相同
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "haze.db";
	/**
	 * If this number is raised, the platform calls onUpgrade for files created at an older
	 * version; onCreate runs only when the file is new.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS user (user_id TEXT, pwd TEXT, token TEXT, status TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS device (dev_id TEXT, pwd TEXT, dev_name TEXT, user_id TEXT, status TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS data (dev_id TEXT, type TEXT, value TEXT, time TEXT, status TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
