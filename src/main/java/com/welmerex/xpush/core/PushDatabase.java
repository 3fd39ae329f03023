package com.welmerex.xpush.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The push database (xpush.db): received messages, the push services and topics subscribed to,
 * and the users registered for push. Opened on first use with the push context.
 */
class PushDatabase extends SQLiteOpenHelper {
	private static PushDatabase instance;

	private PushDatabase(Context context) {
		super(context, "xpush.db", null, 1);
	}

	/** The open database, or null while no context is known. */
	static synchronized SQLiteDatabase get() {
		if (instance == null) {
			Context context = PushManager.getContext();
			if (context == null) {
				return null;
			}
			instance = new PushDatabase(context.getApplicationContext());
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table message (recordid integer primary key, pushid text, docid integer, title text,"
				+ " channel text, appid text, pageurl text, hasattach text, receivedate text, isread integer default 0)");
		db.execSQL("create table papn (id text primary key, name text, address text)");
		db.execSQL("create table topic (papnid text, pageid text)");
		db.execSQL("create table pushuser (userid text primary key)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
