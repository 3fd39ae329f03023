package com.welmerex.gaea.client.core.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.export.cipherdb.ExmobiSdkCipherdbEngine;

import java.io.File;
import java.util.ArrayList;

/**
 * A SQLite database of the client or of one app, as the system tables and the page scripts use
 * it. Query results are lists of String[] rows whose first row holds the column names.
 */
public class Database {
	private SQLiteDatabase db;
	private String path;
	/** The encrypted store a database opened with a key is kept in. */
	private ExmobiSdkCipherdbEngine cipher;

	/**
	 * Opens the file name: under the given folder when one is given, else under the app's
	 * data/db when appId is set, else under the client's data/db. With create set a missing file
	 * is made. With a key the file is opened through the encrypted store, and a wrong key fails.
	 * Returns whether the database is open.
	 */
	public boolean open(String name, boolean create, String folder, String key, String appId) {
		close();
		if (name == null || name.length() == 0) {
			return false;
		}
		String file;
		if (folder != null && folder.length() > 0) {
			file = folder.endsWith(name) ? folder : folder + (folder.endsWith("/") ? "" : "/") + name;
		} else if (appId != null && appId.length() > 0) {
			file = AppUtil.resolveAppPath(appId, "sys:/data/db/" + name);
		} else {
			file = AppConfig2.getFileRootPath() + "data/db/" + name;
		}
		File f = new File(file);
		if (!f.exists() && !create) {
			return false;
		}
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		if (key != null && key.length() > 0) {
			cipher = new ExmobiSdkCipherdbEngine(null);
			cipher.initCipherDataBase(GaeaManager.getAppContext());
			path = null;
			db = cipher.open(f.getName(), f.getParent(), key) ? cipher.getDatabase() : null;
			return db != null;
		}
		try {
			db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READWRITE
					| (create ? SQLiteDatabase.CREATE_IF_NECESSARY : 0));
			path = file;
			return true;
		} catch (SQLiteException e) {
			db = null;
			return false;
		}
	}

	/** The open database, reopened from its file when it was closed. */
	private SQLiteDatabase db() {
		if ((db == null || !db.isOpen()) && path != null) {
			try {
				db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
			} catch (SQLiteException e) {
				db = null;
			}
		}
		return db;
	}

	public void close() {
		if (cipher != null) {
			cipher.close();
			cipher = null;
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
		db = null;
	}

	/**
	 * Runs one or more statements separated by ';' (outside quotes). Returns false when there is
	 * no database or a statement fails.
	 */
	public boolean execute(String sql) {
		SQLiteDatabase d = db();
		if (d == null || sql == null) {
			return false;
		}
		try {
			for (String statement : split(sql)) {
				d.execSQL(statement);
			}
			return true;
		} catch (SQLiteException e) {
			return false;
		}
	}

	/** Runs one statement with its values bound to the '?' in it. */
	public boolean execute(String sql, Object[] args) {
		SQLiteDatabase d = db();
		if (d == null || sql == null) {
			return false;
		}
		try {
			d.execSQL(sql, args);
			return true;
		} catch (SQLiteException e) {
			return false;
		}
	}

	public boolean execSql(String sql) {
		return execute(sql);
	}

	public boolean executeUpdate(String sql) {
		return execute(sql);
	}

	/** The rows of a query, the column names first; an empty list when it fails. */
	public ArrayList query(String sql) {
		return query(sql, null);
	}

	/** As query(String), with values bound to the '?' in the statement. */
	public ArrayList query(String sql, String[] args) {
		ArrayList rows = new ArrayList();
		SQLiteDatabase d = db();
		if (d == null || sql == null) {
			return rows;
		}
		Cursor c = null;
		try {
			c = d.rawQuery(sql.trim().replaceAll(";\\s*$", ""), args);
			rows.add(c.getColumnNames());
			while (c.moveToNext()) {
				String[] row = new String[c.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = c.isNull(i) ? null : c.getString(i);
				}
				rows.add(row);
			}
		} catch (SQLiteException e) {
			rows.clear();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return rows;
	}

	public ArrayList executeQuery(String sql) {
		return query(sql);
	}

	public boolean isTableExist(String table) {
		SQLiteDatabase d = db();
		if (d == null) {
			return false;
		}
		Cursor c = d.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void beginTransaction() {
		SQLiteDatabase d = db();
		if (d != null) {
			d.beginTransaction();
		}
	}

	/** Marks the open transaction to be kept when it ends. */
	public void commitTransaction() {
		SQLiteDatabase d = db();
		if (d != null && d.inTransaction()) {
			d.setTransactionSuccessful();
		}
	}

	public void endTransaction() {
		SQLiteDatabase d = db();
		if (d != null && d.inTransaction()) {
			d.endTransaction();
		}
	}

	/** Changes the key of a database opened with one; it is encrypted with the new key when closed. */
	public boolean rekey(String key) {
		return cipher != null && cipher.reKey(key);
	}

	/** How long, in milliseconds, a statement waits for a locked database. */
	public void setTimeOut(int millis) {
		SQLiteDatabase d = db();
		if (d != null && millis > 0) {
			Cursor c = d.rawQuery("PRAGMA busy_timeout = " + millis, null);
			c.moveToFirst();
			c.close();
		}
	}

	private static ArrayList<String> split(String sql) {
		ArrayList<String> statements = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		char quote = 0;
		for (int i = 0; i < sql.length(); i++) {
			char ch = sql.charAt(i);
			if (quote != 0) {
				if (ch == quote) {
					quote = 0;
				}
			} else if (ch == '\'' || ch == '"') {
				quote = ch;
			} else if (ch == ';') {
				if (current.toString().trim().length() > 0) {
					statements.add(current.toString());
				}
				current.setLength(0);
				continue;
			}
			current.append(ch);
		}
		if (current.toString().trim().length() > 0) {
			statements.add(current.toString());
		}
		return statements;
	}
}
