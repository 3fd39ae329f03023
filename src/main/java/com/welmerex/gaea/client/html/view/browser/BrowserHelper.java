package com.welmerex.gaea.client.html.view.browser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.welmerex.gaea.client.core.database.Database;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.core.event.OpenUrlEvent;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.LinkView;
import com.welmerex.gaea.client.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the views that wait for a file chooser, a signature or a link to come back, and the
 * previews of server files: a preview the server sends is kept under the digest of its request
 * (table PreviewCacheTab), so that asking for the same file again shows the kept copy.
 */
public class BrowserHelper {
	private static final String TAG = "BrowserHelper";
	private static final String TABLE = "PreviewCacheTab";

	private static BrowserHelper instance = null;

	/** The view waiting for a file, a signature or a dialog to come back. */
	public HtmlView2 activeView;
	/** The view that opened the file chooser, or the signature view to reload. */
	public HtmlView2 currentView;
	/** The link whose download is running. */
	public LinkView activeLink;

	private Database database;
	/** Digest of a preview request to the file holding its preview. */
	private final HashMap<String, String> previews = new HashMap<String, String>();

	private BrowserHelper(Database database) {
		this.database = database;
	}

	public static synchronized BrowserHelper getInstance() {
		if (instance == null) {
			instance = new BrowserHelper(DataBaseManager.getInstance((Context) null).getMainDatabase());
		}
		return instance;
	}

	public static synchronized BrowserHelper getInstance(Database database) {
		if (instance == null) {
			instance = new BrowserHelper(database);
		} else if (instance.database == null) {
			instance.database = database;
		}
		return instance;
	}

	/** Same as {@link #getInstance()}. */
	public static BrowserHelper a() {
		return getInstance();
	}

	/** Drops the shared instance and the views it held. */
	public static synchronized void release() {
		if (instance != null) {
			instance.activeView = null;
			instance.currentView = null;
			instance.activeLink = null;
			instance.previews.clear();
		}
		instance = null;
	}

	// ---- table

	public void createTables(Context context) {
		if (database != null) {
			database.execute("create table if not exists " + TABLE
					+ " (uid INTEGER primary key autoincrement, md5 nvarchar(64), filename nvarchar(256),"
					+ " updatetime nvarchar(30))", new Object[0]);
		}
	}

	/** Brings a table made by an older client to the current columns. */
	public void upgradeTables() {
		if (database == null) {
			return;
		}
		ArrayList<String[]> rows = database.query("select * from " + TABLE + " limit 1", new String[0]);
		String[] columns = rows != null && rows.size() > 0 ? rows.get(0) : null;
		if (columns == null) {
			createTables(null);
			return;
		}
		boolean hasTime = false;
		for (int i = 0; i < columns.length; i++) {
			if ("updatetime".equalsIgnoreCase(columns[i])) {
				hasTime = true;
			}
		}
		if (!hasTime) {
			database.execute("alter table " + TABLE + " add column updatetime nvarchar(30)", new Object[0]);
		}
	}

	/** Reads the kept previews whose files still exist. */
	public void loadData() {
		previews.clear();
		if (database == null) {
			return;
		}
		ArrayList<String[]> rows = database.query("select md5, filename from " + TABLE, new String[0]);
		// The first row of a query result holds the column names.
		for (int i = 1; rows != null && i < rows.size(); i++) {
			String[] row = rows.get(i);
			if (row.length > 1 && row[0] != null && row[1] != null && new File(row[1]).exists()) {
				previews.put(row[0], row[1]);
			}
		}
	}

	/** Deletes the kept previews older than the given number of days, files and rows. */
	public void b(String days) {
		int day = AppUtil.parseInt(days, -1);
		if (day < 0 || database == null) {
			return;
		}
		String threshold = String.valueOf(AppUtil.currentSeconds() - day * 24 * 3600);
		ArrayList<String[]> rows = database.query("select md5, filename from " + TABLE + " where updatetime < ?",
				new String[] { threshold });
		for (int i = 1; rows != null && i < rows.size(); i++) {
			String[] row = rows.get(i);
			if (row.length > 1 && row[1] != null) {
				File file = new File(row[1]);
				if (file.exists() && !file.delete()) {
					Log.e(TAG, "b(): can not delete " + row[1]);
				}
			}
			previews.remove(row[0]);
			database.execute("delete from " + TABLE + " where md5 = ?", new Object[] { row[0] });
		}
	}

	// ---- previews

	/** The digest that names a preview request: of its url, body and page number. */
	public String computePreviewKey(OpenUrlEvent evt) {
		StringBuffer buffer = new StringBuffer();
		if (evt.data != null) {
			buffer.append(new String(evt.data));
		}
		buffer.append('\n');
		if (evt.body != null) {
			buffer.append(new String(evt.body));
		}
		buffer.append('\n').append(evt.pageNum);
		return md5(buffer.toString());
	}

	/**
	 * Shows the kept preview of the request named key, if there is one; true when it was shown.
	 */
	public boolean tryShowCachedPreview(OpenUrlEvent evt, String key, Context context, String fileName, String extra) {
		String path = previews.get(key);
		if (path == null || !new File(path).exists()) {
			return false;
		}
		return open(context, path);
	}

	/**
	 * The keys of the server's "filepreview" header: the digest first, then any further values,
	 * separated by '|' or ';'. An empty header gives no keys.
	 */
	public String[] parsePreviewKeys(String signature) {
		if (signature == null || signature.trim().length() == 0) {
			return new String[0];
		}
		return signature.trim().split("[|;]");
	}

	/** Keeps the preview the server sent and opens it in the viewer for its file type. */
	public void showFilePreview(Object request, byte[] body, String[] keys, Context context,
			Object previewMode, String fileName, String fallbackUrl) {
		String path = keep(body, keys, fileName != null ? fileName : fallbackUrl);
		if (path != null) {
			open(context, path);
		}
	}

	/**
	 * Keeps the preview the server sent and shows it in the given web view of the page; a view that
	 * is no web view gets it opened as by {@link #showFilePreview}.
	 */
	public void showFilePreviewInView(Object request, byte[] body, String[] keys, Object view,
			Context context, Object previewMode, String fileName, String pageUrl) {
		String path = keep(body, keys, fileName != null ? fileName : pageUrl);
		if (path == null) {
			return;
		}
		if (view instanceof HtmlView) {
			((HtmlView) view).loadPage("file://" + path);
		} else {
			open(context, path);
		}
	}

	/** Writes a preview under the preview directory and records it under its digest key. */
	private String keep(byte[] body, String[] keys, String name) {
		if (body == null) {
			return null;
		}
		String key = keys != null && keys.length > 0 && keys[0].length() > 0 ? keys[0] : md5(new String(body));
		String ext = MimeTypeMap.getFileExtensionFromUrl(name != null ? name : "");
		File dir = new File(AppUtil.getFilePath("data", "preview"));
		if (!dir.exists() && !dir.mkdirs()) {
			Log.e(TAG, "keep(): can not make " + dir.getPath());
			return null;
		}
		File file = new File(dir, key + (ext != null && ext.length() > 0 ? "." + ext : ""));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(body);
		} catch (IOException e) {
			Log.e(TAG, "keep(): " + e.getMessage());
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "keep(): " + e.getMessage());
				}
			}
		}
		String path = file.getPath();
		previews.put(key, path);
		if (database != null) {
			database.execute("delete from " + TABLE + " where md5 = ?", new Object[] { key });
			database.execute("insert into " + TABLE + " (md5, filename, updatetime) values (?, ?, ?)",
					new Object[] { key, path, String.valueOf(AppUtil.currentSeconds()) });
		}
		return path;
	}

	/** Opens a file in the viewer that handles its type. */
	private static boolean open(Context context, String path) {
		if (context == null) {
			return false;
		}
		String ext = MimeTypeMap.getFileExtensionFromUrl(path);
		String type = ext != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase()) : null;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), type != null ? type : "*/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "open(): no viewer for " + path);
			return false;
		}
	}

	private static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				hex.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(text.hashCode());
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(text.hashCode());
		}
	}
}
