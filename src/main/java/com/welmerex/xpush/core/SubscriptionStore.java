package com.welmerex.xpush.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.xpush.data.PapnInfo;
import com.welmerex.xpush.data.Subscription;

import java.util.ArrayList;
import java.util.List;

/**
 * The push services (papns) known to the client and, per app page id, the services it subscribed
 * to (its topics).
 */
public class SubscriptionStore {

	/** Every known push service as a PapnInfo. */
	public synchronized List getPapns() {
		List list = new ArrayList();
		SQLiteDatabase db = PushDatabase.get();
		if (db == null) {
			return list;
		}
		Cursor c = db.rawQuery("select id, name, address from papn", null);
		try {
			while (c.moveToNext()) {
				PapnInfo papn = new PapnInfo();
				papn.id = c.getString(0);
				papn.name = c.getString(1);
				papn.address = c.getString(2);
				list.add(papn);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The topics of a page id, each as {papn id, page id}. */
	public synchronized List getTopics(String pageId) {
		List list = new ArrayList();
		SQLiteDatabase db = PushDatabase.get();
		if (db == null) {
			return list;
		}
		Cursor c = db.rawQuery("select papnid, pageid from topic where pageid = ?",
				new String[] { pageId != null ? pageId : "" });
		try {
			while (c.moveToNext()) {
				list.add(new String[] { c.getString(0), c.getString(1) });
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Keeps the subscriptions a page id made, replacing its earlier topics. */
	public synchronized void save(List subscriptions, String pageId) {
		SQLiteDatabase db = PushDatabase.get();
		if (db == null || subscriptions == null) {
			return;
		}
		String page = pageId != null ? pageId : "";
		db.delete("topic", "pageid = ?", new String[] { page });
		for (int i = 0; i < subscriptions.size(); i++) {
			Subscription sub = (Subscription) subscriptions.get(i);
			ContentValues papn = new ContentValues();
			papn.put("id", sub.id);
			papn.put("name", sub.name);
			papn.put("address", sub.address);
			db.replace("papn", null, papn);
			ContentValues topic = new ContentValues();
			topic.put("papnid", sub.id);
			topic.put("pageid", page);
			db.insert("topic", null, topic);
		}
	}

	/** Forgets the topics of an app that was removed. */
	public synchronized void removePage(String pageId) {
		SQLiteDatabase db = PushDatabase.get();
		if (db != null && pageId != null) {
			db.delete("topic", "pageid = ?", new String[] { pageId });
		}
	}
}
