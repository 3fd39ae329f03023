/*
 * Keeps one shared manager that opens the system database and a registry of per-application
 * databases. When the system database file is missing, construction wipes the download, opened and
 * preview caches and their database files, opens the system database and has each helper create
 * its tables before loading data. When the file exists, it opens it, upgrades the browser tables
 * and loads data. It then registers one database per installed application, keyed by that
 * application's home name, which later lookups, close and remove calls use.
 */
package com.welmerex.gaea.client.core.database;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.app.DownloadManager;
import com.welmerex.gaea.client.app.LayoutManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.core.database.Database;
import com.welmerex.gaea.client.html.view.browser.BrowserHelper;
import com.welmerex.gaea.client.html.view.ImageLoader2;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.ViewHelper;
import com.welmerex.gaea.client.view.ViewLoader;
import com.welmerex.xpush.core.PushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DataBaseManager {

	public static String dbDir = "sys:data/db";
	/**
	 * File name of the system database; used both to test whether the file exists under the root
	 * path and as the name passed to open.
	 */
	public static String systemDbName = "system.db3";

	/**
	 * Created lazily by the two accessors and reset to null by close.
	 */
	private static DataBaseManager instance = null;
	private Database database;

	@SuppressWarnings("rawtypes")
	private HashMap databases;

	public DataBaseManager(Context context) { // this is a singleton
		initialize(context);
	}

	/**
	 * Creates the manager on the first call, using the context only then; later calls return the
	 * same object and ignore the context.
	 */
	public static DataBaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataBaseManager(context);
		}
		return instance;
	}

	public static DataBaseManager getOrCreateInstance(Context context) {
		if (instance == null) {
			instance = new DataBaseManager(context);
		}
		return instance;
	}

	/**
	 * Called only when the system database is missing, so these files and directories are cleared
	 * together with it.
	 */
	private void deleteDbFiles() {
		// 删除下载插件基础表
		boolean result = true;
		String downloadDbPath = AppUtil.resolvePath("sys:\\data\\db\\downloadInfo.db");
		File downloadDbFile = new File(downloadDbPath);
		if (downloadDbFile.exists()) {
			// &= keeps result false once any file delete fails; the directory deletions below do
			// not affect it, so the log line reports only database file failures.
			result &= downloadDbFile.delete();
		}
		// 删除OPENEDCACHE表
		String openedDbPath = AppUtil.resolvePath("sys:\\data\\db\\openedcache.db");
		File openedDbFile = new File(openedDbPath);
		if (openedDbFile.exists()) {
			result &= openedDbFile.delete();
		}
		// 删除PreviewInfo表
		String previewDbPath = AppUtil
				.resolvePath("sys:\\data\\db\\previewInfo.db");
		File previewDbFile = new File(previewDbPath);
		if (previewDbFile.exists()) {
			result &= previewDbFile.delete();
		}
		// 删除插件下载已下载插件目录
		String downloadCachePath = AppUtil
				.resolvePath("sys:\\data\\downloadcache\\");
		File downloadCacheDir = new File(downloadCachePath);
		if (downloadCacheDir.exists()) {
			FileUtil.deleteDirectory(downloadCacheDir);
		}
		// 删除插件下载已使用插件目录
		String openedCachePath = AppUtil.resolvePath("sys:\\data\\openedcache\\");
		File openedCacheDir = new File(openedCachePath);
		if (openedCacheDir.exists()) {
			FileUtil.deleteDirectory(openedCacheDir);
		}
		// 删除已预览插件目录
		String previewCachePath = AppUtil
				.resolvePath("sys:\\data\\previewcache\\");
		File previewCacheDir = new File(previewCachePath);
		if (previewCacheDir.exists()) {
			FileUtil.deleteDirectory(previewCacheDir);
		}
		if (!result) {
			Log.e("DataBaseManager", "Can not delete DB file!");
		}
	}

	@SuppressWarnings({ "unchecked" })
	private void initialize(Context context) {
		// 初始化
		database = new Database();
		// The registry must exist before setup, because setup ends by registering application
		// databases in it.
		databases = new HashMap();
		this.setupDatabases(context);
	}

	@SuppressWarnings({ "unused" })
	private void setupDatabases(Context context) {
		String systemDbPath = AppConfig2.getFileRootPath() + "data/db/" + systemDbName;

		File systemDb = new File(systemDbPath);
		if (!systemDb.exists()) {
			// 删除数据库文件
			deleteDbFiles();
			// 初始化系统数据库
			if (database.open(systemDbName, true, "", "", "") == false) {
				return;
			}
			// Each helper's tables are created before any loadData call, so the loads read from
			// tables that exist.
			ViewHelper.getInstance(database).createTables(context);
			DownloadManager.getInstance(database).createTables(context);
			BrowserHelper.getInstance(database).createTables(context);
			ImageLoader2.getInstance(database).initTables(context);
			ViewLoader.getInstance(database).loadData();
			ViewHelper.getInstance(database).loadData();
			DownloadManager.getInstance(database).loadData();
			BrowserHelper.getInstance(database).loadData();
			ImageLoader2.getInstance(database).loadData();
			LayoutManager.getInstance(database).loadData();

		} else {
			// Here the open result is not checked, and only the image and browser helpers adjust
			// tables before data is loaded.
			database.open(systemDbName, true, "", "", "");
			ImageLoader2.getInstance(database).initTables(context);
			ViewHelper.getInstance(database).loadData();
			DownloadManager.getInstance(database).loadData();
			BrowserHelper.getInstance(database).upgradeTables();
			BrowserHelper.getInstance(database).loadData();
			ImageLoader2.getInstance(database).loadData();
			ViewLoader.getInstance(database).loadData();
			LayoutManager.getInstance(database).loadData();
		}

		// Open the database of every application.
		ArrayList<AppConfig2> appConfigs = new ArrayList<AppConfig2>();
		// Fills the list with the installed applications' configs; each one's home name becomes a
		// database name.
		AppUtil.loadAppList(appConfigs);
		for (int i = 0; i < appConfigs.size(); i++) {
			AppConfig2 config = appConfigs.get(i);
			openDatabase(config.userDefinedHome);
		}
	}

	/**
	 * Appends the extension, e.g. "demo" becomes "demo.db3".
	 */
	private String buildDbFileName(String dbName) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(dbName).append(".db3");
		return buffer.toString();
	}

	private String getDbDirectory(String dbName) {
		String dbDirectory = "";
		StringBuffer buffer = new StringBuffer();
		buffer.append("sys:/data/db");
		dbDirectory = buffer.toString();
		return dbDirectory;
	}

	/**
	 * Returns null for a null name or for a name openDatabase never registered.
	 */
	public Database getDatabase(String dbName) {
		if (dbName == null) {
			return null;
		}

		Database database = (Database) databases.get(dbName);
		return database;
	}

	/**
	 * close dataBaseManager.
	 */
	public void close() {
		if (database != null) {
			database.close();
			database = null;
		}

		// Only the system database is closed above; clearing the instance makes the next accessor
		// build a new manager and rerun setup.
		instance = null;
	}

	/**
	 * detect whether db exists or not
	 * 
	 * @param target
	 */
	@SuppressWarnings({ "rawtypes" })
	public boolean containsDatabase(Database target) {
		boolean result = false;
		if (databases != null) {
			// Matches by value through equals, not by name.
			result = databases.containsValue(target);
		}
		return result;
	}

	/**
	 * Drops the push messages an app received, from the push message store, when the app is
	 * removed.
	 */
	public void deleteAppMessages(String appId) {
		if (appId != null && appId.length() > 0) {
			PushManager.store.removeAll(appId);
		}
	}

	public Database getMainDatabase() {
		return this.database;
	}

	public void closeDatabase(String dbName) {
		// Closes but keeps the entry, so getDatabase still returns it; unknown names are ignored.
		Database target = (Database) databases.get(dbName);
		if (target != null) {
			target.close();
		}
	}

	public void removeDatabase(String dbName) {
		// Does nothing for an unregistered name; otherwise closes it, drops it from the registry
		// and deletes its file.
		Database target = (Database) databases.get(dbName);
		if (target != null) {
			target.close();
			databases.remove(dbName);
			String filePath = getDbFilePath(dbName);
			File dbFile = new File(filePath);
			if (dbFile.exists()) {
				dbFile.delete();
			}
		}
	}

	public String getDbFilePath(String dbName) {
		StringBuffer buffer = new StringBuffer();
		// For "demo" this builds "sys:/data/db\demo.db3", which AppUtil then resolves for that
		// application.
		buffer.append(getDbDirectory(dbName)).append("\\").append(buildDbFileName(dbName));
		String filePath = AppUtil.resolveAppPath(dbName, buffer.toString());
		return filePath;
	}

	/**
	 * Registers the database of the given application, creating its file
	 * when it does not exist yet.
	 * 
	 * @param dbName
	 */
	public void openDatabase(String dbName) {
		// 创建db对象
		String dbFileName = buildDbFileName(dbName);
		String dbDirectory = getDbDirectory(dbName);

		StringBuffer buffer = new StringBuffer(50);
		buffer.append(dbDirectory).append("\\").append(dbFileName);

		String appFilePath = AppUtil.resolvePath(buffer.toString());
		File dbFile = new File(appFilePath);
		// Null, empty and home_exmobi@welmerex names are never registered. A new file is opened
		// once and closed again, and the entry is added only if that open succeeded.
		if (!dbFile.exists() && dbName != null && dbName.length() > 0
				&& !dbName.equalsIgnoreCase("home_exmobi@welmerex")) {
			Database database = new Database();
			if (database.open(dbFileName, true, "", "", dbName)) {
				database.close();
				databases.put(dbName, database);
			}
		} else if (dbFile.exists() && dbName != null && dbName.length() > 0
				&& !dbName.equalsIgnoreCase("home_exmobi@welmerex")) {
			// database file already exists
			Database database = new Database();
			// An existing file is registered without being opened.
			databases.put(dbName, database);
		}
	}

}
