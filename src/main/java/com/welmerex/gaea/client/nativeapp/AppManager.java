package com.welmerex.gaea.client.nativeapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.welmerex.gaea.client.app.RequestHeaders;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.nativeapp.util.LocalPathUtil;
import com.welmerex.gaea.client.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The native app centre's lists: the apps offered by the gateway (listApps for a category,
 * gridApps for the home grid), the marks, and the downloaded or installed packages found on the
 * device. Packages are fetched from the gateway by app id into data/nativeapp/ and installed
 * through the system installer.
 */
public class AppManager {
	private static AppManager instance;
	/** apps of the category being shown */
	public ArrayList listApps = new ArrayList();
	/** apps shown in the centre's grid */
	public ArrayList gridApps = new ArrayList();
	/** marks: each a String[] of name, content text and icon url */
	public ArrayList marks = new ArrayList();
	/** downloaded or installed packages; the same list object is kept and refilled */
	private final ArrayList localApps = new ArrayList();

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** The folder downloaded packages are kept in. */
	static String getPackageDir() {
		return AppConfig2.getFileRootPath() + "data/nativeapp/";
	}

	/**
	 * Rebuilds the local list from the downloaded packages (named &lt;appId&gt;.apk) and from
	 * installed packages of the offered apps, and returns it.
	 */
	public ArrayList getLocalApps() {
		Context context = GaeaManager.getAppContext();
		PackageManager pm = context.getPackageManager();
		ArrayList found = new ArrayList();
		File[] files = new File(getPackageDir()).listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String name = files[i].getName();
				if (!files[i].isFile() || !name.endsWith(".apk")) {
					continue;
				}
				AppConfig2 app = new AppConfig2();
				app.appId = name.substring(0, name.length() - 4);
				app.apkPath = files[i].getPath();
				app.name = app.appId;
				app.version = "";
				PackageInfo archive = pm.getPackageArchiveInfo(app.apkPath, 0);
				if (archive != null && archive.versionName != null) {
					app.version = archive.versionName;
				}
				fillInstalled(app, pm);
				found.add(app);
			}
		}
		ArrayList offered = new ArrayList(gridApps);
		offered.addAll(listApps);
		for (int i = 0; i < offered.size(); i++) {
			AppConfig2 remote = (AppConfig2) offered.get(i);
			if (find(found, remote.appId) != null) {
				continue;
			}
			AppConfig2 app = new AppConfig2();
			app.appId = remote.appId;
			app.name = remote.name;
			app.iconPath = remote.iconPath;
			app.apkPath = "";
			app.version = "";
			fillInstalled(app, pm);
			if (app.installed) {
				found.add(app);
			}
		}
		synchronized (localApps) {
			localApps.clear();
			localApps.addAll(found);
		}
		return localApps;
	}

	private static void fillInstalled(AppConfig2 app, PackageManager pm) {
		try {
			PackageInfo info = pm.getPackageInfo(app.appId, 0);
			app.installed = true;
			if (info.versionName != null) {
				app.version = info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			app.installed = false;
		}
	}

	private static AppConfig2 find(ArrayList apps, String appId) {
		for (int i = 0; i < apps.size(); i++) {
			AppConfig2 app = (AppConfig2) apps.get(i);
			if (app.appId != null && app.appId.equalsIgnoreCase(appId)) {
				return app;
			}
		}
		return null;
	}

	/** The downloaded or installed copy of an app, or null. */
	public AppConfig2 findLocalApp(String appId) {
		return find(getLocalApps(), appId);
	}

	/**
	 * Takes the app list of an app-centre answer ({"apps": [{"appid", "name", "version",
	 * "iconurl", "categories": [...]}]}) as the category list; entry type 102 (the centre's home)
	 * also makes it the grid.
	 */
	public void loadApps(JSONObject answer, int entryType) {
		ArrayList apps = new ArrayList();
		JSONArray list = answer.optJSONArray("apps");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			if (item == null) {
				continue;
			}
			AppConfig2 app = new AppConfig2();
			app.appId = item.optString("appid");
			app.name = item.optString("name", app.appId);
			app.remoteVersion = item.optString("version");
			app.iconUrl = item.optString("iconurl");
			app.iconPath = LocalPathUtil.getLocalPath(app.iconUrl);
			JSONArray categories = item.optJSONArray("categories");
			for (int j = 0; categories != null && j < categories.length(); j++) {
				app.categories.add(categories.optString(j));
			}
			apps.add(app);
		}
		listApps.clear();
		listApps.addAll(apps);
		if (entryType == 102) {
			gridApps.clear();
			gridApps.addAll(apps);
		}
	}

	/** Takes the marks of an app-centre answer ({"marks": [{"name", "content", "icon"}]}). */
	public void loadMarks(JSONObject answer) {
		marks.clear();
		JSONArray list = answer.optJSONArray("marks");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			if (item != null) {
				marks.add(new String[] { item.optString("name"), item.optString("content"), item.optString("icon") });
			}
		}
	}

	/** Hands the downloaded package of an app to the system installer. */
	public static void installApp(String appId) {
		AppConfig2 app = getInstance().findLocalApp(appId);
		if (app == null || app.apkPath == null || app.apkPath.length() == 0) {
			return;
		}
		Context context = GaeaManager.getAppContext();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(app.apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Asks the system to uninstall an installed app. */
	public void uninstallApp(Context context, String appId) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + appId));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Deletes the downloaded package of an app. */
	public boolean deletePackage(AppConfig2 app) {
		boolean ok = app.apkPath != null && app.apkPath.length() > 0 && new File(app.apkPath).delete();
		getLocalApps();
		return ok;
	}

	/** Starts the launcher activity of an installed app; false when it has none. */
	public boolean openApp(Context context, String appId) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(appId);
		if (intent == null) {
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/**
	 * Fetches an app's package from the gateway (command NATIVEAPP with its app id) on a
	 * background thread, keeps it as data/nativeapp/&lt;appId&gt;.apk and then runs done on the UI
	 * thread.
	 */
	public void downloadApp(final AppConfig2 app, final Runnable done) {
		new Thread("NativeAppDownload") {
			public void run() {
				String target = getPackageDir() + app.appId + ".apk";
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig2.getInstance().getDefaultServerUrl())
							.openConnection();
					Map headers = RequestHeaders.getHeaders();
					for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
						Map.Entry e = (Map.Entry) it.next();
						if (e.getValue() != null) {
							conn.setRequestProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
						}
					}
					conn.setRequestProperty("cmd", "NATIVEAPP");
					conn.setRequestProperty("appid", app.appId);
					String cookie = AppConfig2.getInstance().cookie;
					if (cookie != null && cookie.length() > 0) {
						conn.setRequestProperty("Cookie", cookie);
					}
					if (conn.getResponseCode() == 200) {
						save(conn.getInputStream(), target);
						app.apkPath = target;
					}
					conn.disconnect();
				} catch (IOException e) {
					new File(target).delete();
				}
				getLocalApps();
				if (done != null) {
					AppUtil.handler.post(done);
				}
			}
		}.start();
	}

	/**
	 * Fetches an icon into its cache file on a background thread and runs done on the UI thread
	 * when it has been stored.
	 */
	public void downloadIcon(final String url, final String path, final Runnable done) {
		if (url == null || url.length() == 0 || path == null) {
			return;
		}
		new Thread("NativeIconDownload") {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() == 200) {
						save(conn.getInputStream(), path);
						if (done != null) {
							AppUtil.handler.post(done);
						}
					}
					conn.disconnect();
				} catch (IOException e) {
					new File(path).delete();
				}
			}
		}.start();
	}

	private static void save(InputStream in, String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
