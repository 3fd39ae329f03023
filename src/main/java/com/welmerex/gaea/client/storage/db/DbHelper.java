package com.welmerex.gaea.client.storage.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welmerex.gaea.client.util.AppUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * A small SQLite store under the data root's "data/db" directory, opened by init with the table
 * it needs; used for the script-side key/value cache. SQL with values takes them as arguments.
 */
public class DbHelper {
	private SQLiteDatabase db;

	/** Opens (creating when missing) data/db/name and runs createStatement once for a new file. */
	public boolean init(String name, String createStatement) {
		try {
			File dir = new File(AppUtil.getDataPath("db"));
			dir.mkdirs();
			File file = new File(dir, name);
			boolean created = !file.exists();
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
			if (created && createStatement != null && createStatement.length() > 0) {
				db.execSQL(createStatement);
			}
			return true;
		} catch (Exception e) {
			Log.e("DbHelper", "init(): " + e.getMessage());
			db = null;
			return false;
		}
	}

	public boolean execute(String sql) {
		if (db == null) {
			return false;
		}
		try {
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			Log.e("DbHelper", "execute(): " + e.getMessage());
			return false;
		}
	}

	/** Runs sql with its '?' placeholders bound to args in order. */
	public boolean executeWithArgs(String sql, String[] args) {
		if (db == null) {
			return false;
		}
		try {
			db.execSQL(sql, args == null ? new Object[0] : args);
			return true;
		} catch (Exception e) {
			Log.e("DbHelper", "executeWithArgs(): " + e.getMessage());
			return false;
		}
	}

	/** Every row of the query, each as its column values in order (null values as ""). */
	public ArrayList<String[]> queryRows(String sql) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		if (db == null) {
			return rows;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			int columns = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				String[] row = new String[columns];
				for (int i = 0; i < columns; i++) {
					String value = cursor.getString(i);
					row[i] = value == null ? "" : value;
				}
				rows.add(row);
			}
		} catch (Exception e) {
			Log.e("DbHelper", "queryRows(): " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rows;
	}

	/** The first column of the first row, or "" when the query gives no row. */
	public String queryString(String sql) {
		ArrayList<String[]> rows = queryRows(sql);
		return rows.isEmpty() || rows.get(0).length == 0 ? "" : rows.get(0)[0];
	}

	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
