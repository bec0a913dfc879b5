/*
 * Stores saved logins in one SQLite table keyed by username, with password and gesture columns.
 * onCreate makes the table the first time getReadableDatabase or getWritableDatabase opens the
 * file. Reads turn each row into a UserLoginInfo through read, and writes go through
 * insertOrUpdate.
 */
package com.dravilix.npc.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机保存的登录信息，每个用户名一条
 */
public class UserLoginDB extends SQLiteOpenHelper {

	private static final String DB_NAME = "user_login.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE = "user_login";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String GESTURE = "gesture";

	public UserLoginDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// username is the primary key, which is what lets insertOrUpdate replace an existing row.
		db.execSQL("CREATE TABLE " + TABLE + " (" + USERNAME + " TEXT PRIMARY KEY, " + PASSWORD + " TEXT, " + GESTURE + " TEXT)");
	}

	/**
	 * Only version 1 exists, so there is nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<UserLoginInfo> getAllUserInfo() {
		List<UserLoginInfo> list = new ArrayList<UserLoginInfo>();
		// Returns every row; an empty table gives an empty list.
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			list.add(read(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * 没有保存过该用户时返回null
	 */
	public UserLoginInfo getUserInfo(String username) {
		UserLoginInfo info = null;
		// The name goes in as a selection argument, so quotes in it need no escaping.
		Cursor cursor = getReadableDatabase().query(TABLE, null, USERNAME + "=?", new String[] { username }, null, null, null);
		if (cursor.moveToFirst()) {
			info = read(cursor);
		}
		cursor.close();
		return info;
	}

	/**
	 * 按用户名新增或覆盖
	 */
	public void insertOrUpdate(UserLoginInfo info) {
		ContentValues values = new ContentValues();
		values.put(USERNAME, info.getUsername());
		values.put(PASSWORD, info.getPassword());
		values.put(GESTURE, info.getGesture());
		// CONFLICT_REPLACE deletes the row with the same username and inserts the new one, so all
		// three columns are overwritten.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private UserLoginInfo read(Cursor cursor) {
		UserLoginInfo info = new UserLoginInfo();
		info.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));
		info.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
		// A null gesture column becomes "" through setGesture.
		info.setGesture(cursor.getString(cursor.getColumnIndex(GESTURE)));
		return info;
	}
}
