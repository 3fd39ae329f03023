package com.welmerex.xpush.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.xpush.data.PushInfo;

import java.util.ArrayList;

/**
 * The received push messages, by record id (the id the message's notification also uses).
 */
public class MessageStore {
	private static final String COLUMNS = "recordid, pushid, docid, title, channel, appid, pageurl, hasattach, receivedate, isread";

	/** Saves a message, replacing one with the same record id. */
	public synchronized void add(PushInfo info) {
		SQLiteDatabase db = PushDatabase.get();
		if (db == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("recordid", info.recordId);
		values.put("pushid", info.pushId);
		values.put("docid", info.docId);
		values.put("title", info.title);
		values.put("channel", info.channel);
		values.put("appid", info.appId);
		values.put("pageurl", info.pageUrl);
		values.put("hasattach", info.hasAttach);
		values.put("receivedate", info.receiveDate);
		values.put("isread", info.read ? 1 : 0);
		db.replace("message", null, values);
	}

	/**
	 * The messages matching a where clause the caller builds (e.g. "where pushid='7'"), newest
	 * first.
	 */
	public synchronized ArrayList<PushInfo> query(String where) {
		ArrayList<PushInfo> list = new ArrayList<PushInfo>();
		SQLiteDatabase db = PushDatabase.get();
		if (db == null) {
			return list;
		}
		Cursor c = db.rawQuery("select " + COLUMNS + " from message " + (where != null ? where : "")
				+ " order by recordid desc", null);
		try {
			while (c.moveToNext()) {
				PushInfo info = new PushInfo();
				info.recordId = c.getInt(0);
				info.pushId = c.getString(1);
				info.docId = c.getLong(2);
				info.title = c.getString(3);
				info.channel = c.getString(4);
				info.appId = c.getString(5);
				info.pageUrl = c.getString(6);
				info.hasAttach = c.getString(7);
				info.receiveDate = c.getString(8);
				info.read = c.getInt(9) != 0;
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The app id and page url of a message, or null when there is none with that id. */
	public synchronized String[] getPageById(int recordId) {
		SQLiteDatabase db = PushDatabase.get();
		if (db == null) {
			return null;
		}
		Cursor c = db.rawQuery("select appid, pageurl from message where recordid = ?",
				new String[] { String.valueOf(recordId) });
		try {
			if (c.moveToFirst()) {
				return new String[] { c.getString(0), c.getString(1) };
			}
		} finally {
			c.close();
		}
		return null;
	}

	public synchronized int getUnreadCount() {
		SQLiteDatabase db = PushDatabase.get();
		if (db == null) {
			return 0;
		}
		Cursor c = db.rawQuery("select count(*) from message where isread = 0", null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public synchronized void markRead(int recordId) {
		SQLiteDatabase db = PushDatabase.get();
		if (db == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("isread", 1);
		db.update("message", values, "recordid = ?", new String[] { String.valueOf(recordId) });
	}

	/** Deletes the message whose notification was cleared. */
	public synchronized void removeNotify(int recordId) {
		SQLiteDatabase db = PushDatabase.get();
		if (db != null) {
			db.delete("message", "recordid = ?", new String[] { String.valueOf(recordId) });
		}
	}

	/** Deletes every message, or those of one app when appId is given. */
	public synchronized void removeAll(String appId) {
		SQLiteDatabase db = PushDatabase.get();
		if (db == null) {
			return;
		}
		if (appId == null) {
			db.delete("message", null, null);
		} else {
			db.delete("message", "appid = ?", new String[] { appId });
		}
	}
}
