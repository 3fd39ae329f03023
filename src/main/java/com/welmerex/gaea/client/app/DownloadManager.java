package com.welmerex.gaea.client.app;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.core.database.Database;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.html.view.FileBrowserHtmlBuilder;
import com.welmerex.gaea.client.util.AppUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the download records (apps, client updates, plain downloads and pushed files, told apart
 * by tag) in data/db/downloadInfo.db, and the two lists the download manager screen shows:
 * list 0 holds unfinished downloads, list 1 finished ones. Observers hear of every change.
 */
public class DownloadManager {
	public static final String APP_TAG = "app";
	public static final String CLIENT_TAG = "client";
	public static final String DOWNLOAD_TAG = "download";
	public static final String FILE_TAG = "file";

	private static DownloadManager instance;

	/** true while no download manager screen is showing */
	public boolean backgroundMode = true;
	/** the folder the file browser of the download screen is in */
	public String currentPath = "";
	/** the view a chosen save location is handed to */
	public Object saveTarget;
	public AppConfig2 settings;
	public AppConfig2 storage;
	/** the finished download the user is saving elsewhere, and the file it is copied from */
	public DownloadTask saveTask;
	public String saveSource;

	private SQLiteDatabase db;
	private final ArrayList<DownloadTask> downloading = new ArrayList<DownloadTask>();
	private final ArrayList<DownloadTask> downloaded = new ArrayList<DownloadTask>();
	private final DataSetObservable observers = new DataSetObservable();

	private DownloadManager() {
		settings = AppConfig2.getInstance();
		storage = AppConfig2.getInstance();
	}

	/**
	 * The shared manager. Its records live in their own file beside the system database, so the
	 * database handed in is not needed for them.
	 */
	public static synchronized DownloadManager getInstance(Database database) {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	private synchronized SQLiteDatabase db() {
		if (db == null || !db.isOpen()) {
			File file = new File(AppConfig2.getFileRootPath() + "data/db/downloadInfo.db");
			file.getParentFile().mkdirs();
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS DownloadInfo (taskid INTEGER, fileid TEXT, tag TEXT, filepath TEXT, "
					+ "totalsize INTEGER, downloadedsize INTEGER, finished INTEGER, updatetime INTEGER)");
		}
		return db;
	}

	public void createTables(Context context) {
		db();
	}

	/** Reads the records into the two lists. */
	public void loadData() {
		ArrayList<DownloadTask> running = new ArrayList<DownloadTask>();
		ArrayList<DownloadTask> done = new ArrayList<DownloadTask>();
		Cursor c = db().rawQuery("SELECT taskid, fileid, tag, filepath, totalsize, downloadedsize, finished FROM DownloadInfo", null);
		try {
			while (c.moveToNext()) {
				DownloadTask task = new DownloadTask();
				task.taskId = c.getInt(0);
				task.fileId = c.getString(1);
				task.tag = c.getString(2);
				task.filePath = c.getString(3);
				task.totalSize = c.getLong(4);
				task.downloadedSize = c.getLong(5);
				String path = task.filePath != null && task.filePath.length() > 0 ? task.filePath : task.fileId;
				task.fileName = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
				if (c.getInt(6) != 0) {
					done.add(task);
				} else {
					running.add(task);
				}
			}
		} finally {
			c.close();
		}
		synchronized (this) {
			downloading.clear();
			downloading.addAll(running);
			downloaded.clear();
			downloaded.addAll(done);
		}
	}

	/**
	 * Reloads the lists and brings each unfinished download's size up to what its partial file
	 * holds now.
	 */
	public void loadTasks() {
		loadData();
		synchronized (this) {
			for (int i = 0; i < downloading.size(); i++) {
				DownloadTask task = downloading.get(i);
				if (task.filePath != null && task.filePath.length() > 0) {
					File file = new File(task.filePath);
					if (file.exists()) {
						task.downloadedSize = file.length();
					}
				}
			}
		}
	}

	public synchronized int getTaskCount(int list) {
		return list == 0 ? downloading.size() : downloaded.size();
	}

	public synchronized DownloadTask getTask(int list, int position) {
		ArrayList<DownloadTask> tasks = list == 0 ? downloading : downloaded;
		return position >= 0 && position < tasks.size() ? tasks.get(position) : null;
	}

	public void addObserver(DataSetObserver observer) {
		observers.registerObserver(observer);
	}

	public void removeObserver(DataSetObserver observer) {
		observers.unregisterObserver(observer);
	}

	/** Tells the observers on the UI thread that the lists changed. */
	private void changed() {
		AppUtil.handler.post(new Runnable() {
			public void run() {
				observers.notifyChanged();
			}
		});
	}

	/** The record of a file id under a tag, or null. */
	public DownloadInfo find(String fileId, String tag) {
		if (fileId == null) {
			return null;
		}
		Cursor c = db().rawQuery("SELECT taskid, filepath, totalsize, downloadedsize FROM DownloadInfo WHERE fileid = ? AND tag = ?",
				new String[] { fileId, tag });
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			DownloadInfo info = new DownloadInfo();
			info.taskId = c.getInt(0);
			info.fileId = fileId;
			info.tag = tag;
			info.filePath = c.getString(1);
			info.totalSize = c.getLong(2);
			info.downloadedSize = c.getLong(3);
			return info;
		} finally {
			c.close();
		}
	}

	/** Records a download that stopped part way so it can be resumed. */
	public void addRecord(int taskId, String fileId, String tag, String filePath, int totalSize) {
		long written = 0;
		if (filePath != null && filePath.length() > 0 && new File(filePath).exists()) {
			written = new File(filePath).length();
		}
		ContentValues values = new ContentValues();
		values.put("taskid", taskId);
		values.put("fileid", fileId);
		values.put("tag", tag);
		values.put("filepath", filePath);
		values.put("totalsize", totalSize);
		values.put("downloadedsize", written);
		values.put("finished", totalSize > 0 && written >= totalSize ? 1 : 0);
		values.put("updatetime", System.currentTimeMillis());
		db().insert("DownloadInfo", null, values);
		loadData();
		changed();
	}

	/** Stores how much of a file is fetched; a file fetched whole moves to list 1. */
	public void updateProgress(String fileId, long written, long total) {
		ContentValues values = new ContentValues();
		values.put("downloadedsize", written);
		values.put("totalsize", total);
		values.put("finished", total > 0 && written >= total ? 1 : 0);
		values.put("updatetime", System.currentTimeMillis());
		db().update("DownloadInfo", values, "fileid = ?", new String[] { fileId });
		loadData();
		changed();
	}

	/** A download was stopped: the lists are reread so the screen shows where it halted. */
	public void notifyStopped(int taskId, Context context) {
		loadTasks();
		changed();
	}

	/** Forgets a download and deletes its partial file. */
	public void removeTask(int taskId, Context context) {
		Cursor c = db().rawQuery("SELECT filepath, finished FROM DownloadInfo WHERE taskid = ?",
				new String[] { String.valueOf(taskId) });
		try {
			while (c.moveToNext()) {
				String path = c.getString(0);
				if (c.getInt(1) == 0 && path != null && path.length() > 0) {
					new File(path).delete();
				}
			}
		} finally {
			c.close();
		}
		db().delete("DownloadInfo", "taskid = ?", new String[] { String.valueOf(taskId) });
		loadData();
		changed();
	}

	/** Forgets every download record (the files are left to the cache clearing). */
	public void clearTasks(Context context) {
		db().delete("DownloadInfo", null, null);
		loadData();
		changed();
	}

	/** Forgets the records not touched for more than the given number of days ("0" forgets all). */
	public void deleteDataByTime(String days) {
		long limit = System.currentTimeMillis() - AppUtil.parseLong(days, 0) * 24L * 3600L * 1000L;
		db().delete("DownloadInfo", "updatetime IS NULL OR updatetime <= ?", new String[] { String.valueOf(limit) });
		loadData();
		changed();
	}

	private DownloadTask findTask(String taskId) {
		int id = AppUtil.parseInt(taskId, -1);
		synchronized (this) {
			for (int i = 0; i < downloaded.size(); i++) {
				if (downloaded.get(i).taskId == id) {
					return downloaded.get(i);
				}
			}
			for (int i = 0; i < downloading.size(); i++) {
				if (downloading.get(i).taskId == id) {
					return downloading.get(i);
				}
			}
		}
		return null;
	}

	/** Deletes a download's file and forgets it. */
	public void removeFileAndTask(String taskId, Context context) {
		DownloadTask task = findTask(taskId);
		if (task == null) {
			return;
		}
		if (task.filePath != null && task.filePath.length() > 0) {
			new File(task.filePath).delete();
		}
		removeTask(task.taskId, context);
	}

	/** Opens a finished download with the app the system has for its type. */
	public void openFile(String taskId, Context context) {
		DownloadTask task = findTask(taskId);
		if (task != null && task.filePath != null) {
			AppUtil.openFile(task.filePath, context);
		}
	}

	/**
	 * Starts saving a finished download elsewhere: remembers it and opens the save page, which
	 * browses the folders from the download folder and ends in script:savefile.
	 */
	public void saveFile(String taskId, Context context) {
		DownloadTask task = findTask(taskId);
		if (task == null || task.filePath == null) {
			return;
		}
		saveTask = task;
		saveSource = task.filePath;
		OpenPageRequest page = new OpenPageRequest();
		page.content = FileBrowserHtmlBuilder.buildSaveFileHtml(task.fileName, settings.getDownloadPath());
		page.closeCurrent = false;
		page.openMode = 0;
		page.pageType = 15;
		MessageDispatcher.getInstance().send(0, page, context);
	}

	/** On leaving the page stack: the screen is gone, so the manager is in background mode again. */
	public void reset(Context context) {
		backgroundMode = true;
	}

	/** On start: rereads the records and the partial files. */
	public void restore(Context context) {
		loadTasks();
		changed();
	}

	/**
	 * Shows an alert over the download manager screen. The callback runs on the positive button: a
	 * Runnable is run, a non-empty string is opened as a link.
	 */
	public void showAlert(String title, String buttonText, String message, final Object callback, String positiveLabel,
			String negativeLabel, final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
		String ok = positiveLabel != null && positiveLabel.length() > 0 ? positiveLabel : buttonText;
		if (ok == null || ok.length() == 0) {
			ok = context.getString(android.R.string.ok);
		}
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (callback instanceof Runnable) {
					((Runnable) callback).run();
				} else if (callback instanceof String && ((String) callback).length() > 0) {
					AppUtil.openPage((String) callback, context, false);
				}
			}
		});
		if (negativeLabel != null && negativeLabel.length() > 0) {
			builder.setNegativeButton(negativeLabel, null);
		}
		builder.show();
	}
}
