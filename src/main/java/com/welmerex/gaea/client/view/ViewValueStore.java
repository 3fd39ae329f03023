package com.welmerex.gaea.client.view;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.storage.db.DbHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Saves and restores the values of page views (form fields a page asks to keep), in a table of
 * the client's own database keyed by page path, group name and view id.
 */
public class ViewValueStore {

	private static final String TABLE = "view_value";
	private static ViewValueStore instance;

	private SQLiteDatabase database;

	private ViewValueStore() {
		File file = GaeaManager.getAppContext().getDatabasePath("viewvalue.db");
		file.getParentFile().mkdirs();
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
		database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (page_path TEXT, group_name TEXT, view_id TEXT, value TEXT, value_type TEXT)");
	}

	/**
	 * The store. It keeps its own database, so callers pass null for the helper they would
	 * otherwise share.
	 */
	public static synchronized ViewValueStore getInstance(DbHelper helper) {
		if (instance == null) {
			instance = new ViewValueStore();
		}
		return instance;
	}

	public synchronized boolean exists(String pagePath, String groupName, String viewId) {
		Cursor cursor = select(pagePath, groupName, viewId);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public synchronized boolean insert(ViewValue record) {
		ContentValues values = new ContentValues();
		values.put("page_path", record.pagePath == null ? "" : record.pagePath);
		values.put("group_name", record.groupName == null ? "" : record.groupName);
		values.put("view_id", record.viewId);
		values.put("value", record.value);
		values.put("value_type", record.valueType);
		return database.insert(TABLE, null, values) != -1;
	}

	public synchronized boolean update(ViewValue record) {
		ContentValues values = new ContentValues();
		values.put("value", record.value);
		values.put("value_type", record.valueType);
		ArrayList<String> args = new ArrayList<String>();
		String where = where(record.pagePath, record.groupName, record.viewId, args);
		return database.update(TABLE, values, where, args.toArray(new String[args.size()])) > 0;
	}

	/** Deletes the record's value, or every value of its group when it names no view. */
	public synchronized boolean delete(ViewValue record) {
		ArrayList<String> args = new ArrayList<String>();
		String where = where(record.pagePath, record.groupName, record.viewId, args);
		return database.delete(TABLE, where, args.toArray(new String[args.size()])) > 0;
	}

	/** The saved values of one view, or of a whole group when viewId is null. */
	public synchronized ArrayList query(String pagePath, String groupName, String viewId) {
		ArrayList records = new ArrayList();
		Cursor cursor = select(pagePath, groupName, viewId);
		try {
			while (cursor.moveToNext()) {
				ViewValue record = new ViewValue();
				record.pagePath = cursor.getString(0);
				record.groupName = cursor.getString(1);
				record.viewId = cursor.getString(2);
				record.value = cursor.getString(3);
				record.valueType = cursor.getString(4);
				records.add(record);
			}
		} finally {
			cursor.close();
		}
		return records;
	}

	private Cursor select(String pagePath, String groupName, String viewId) {
		ArrayList<String> args = new ArrayList<String>();
		String where = where(pagePath, groupName, viewId, args);
		return database.query(TABLE, new String[] { "page_path", "group_name", "view_id", "value", "value_type" },
				where, args.toArray(new String[args.size()]), null, null, null);
	}

	private static String where(String pagePath, String groupName, String viewId, ArrayList<String> args) {
		StringBuffer where = new StringBuffer("page_path = ?");
		args.add(pagePath == null ? "" : pagePath);
		where.append(" AND group_name = ?");
		args.add(groupName == null ? "" : groupName);
		if (viewId != null) {
			where.append(" AND view_id = ?");
			args.add(viewId);
		}
		return where.toString();
	}
}
