package com.welmerex.xpush.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The users (device ids) the push server has confirmed as registered on this device.
 */
public class UserStore {

	public synchronized List getUsers() {
		List list = new ArrayList();
		SQLiteDatabase db = PushDatabase.get();
		if (db == null) {
			return list;
		}
		Cursor c = db.rawQuery("select userid from pushuser", null);
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public synchronized void addUser(String userId) {
		SQLiteDatabase db = PushDatabase.get();
		if (db == null || userId == null || userId.length() == 0) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("userid", userId);
		db.replace("pushuser", null, values);
	}
}
