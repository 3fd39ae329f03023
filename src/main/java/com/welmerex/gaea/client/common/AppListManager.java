package com.welmerex.gaea.client.common;

import com.welmerex.gaea.client.app.SrvManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppStatus;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.ArrayList;

/**
 * The list of apps installed under the data root's "apps" directory, read from their config.xml
 * files, with the install state that the server's app list gives each of them.
 */
public class AppListManager {
	private static AppListManager instance;
	private ArrayList<AppConfig2> apps;

	public static synchronized AppListManager getInstance() {
		if (instance == null) {
			instance = new AppListManager();
		}
		return instance;
	}

	/** Reads the installed apps again from the apps directory. */
	public synchronized void refresh() {
		apps = new ArrayList<AppConfig2>();
		ArrayList local = SrvManager.scanLocalApps();
		for (int i = 0; i < local.size(); i++) {
			apps.add((AppConfig2) local.get(i));
		}
	}

	public synchronized ArrayList<AppConfig2> getAppList() {
		if (apps == null) {
			refresh();
		}
		return apps;
	}

	/** The installed app with this id (case-insensitive), or null. */
	public synchronized AppConfig2 getAppInfo(String appId) {
		ArrayList<AppConfig2> list = getAppList();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).appId.equalsIgnoreCase(appId)) {
				return list.get(i);
			}
		}
		return null;
	}

	/**
	 * Compares each installed app with the server's entry of the same id and sets its status and
	 * server version: newer on the server needs an update, older is a higher local version.
	 */
	public synchronized void updateAppList(ArrayList serverApps) {
		ArrayList<AppConfig2> list = getAppList();
		for (int i = 0; i < list.size(); i++) {
			AppConfig2 app = list.get(i);
			app.status = AppStatus.LOCALSETUPED;
			for (int j = 0; j < serverApps.size(); j++) {
				AppConfig2 server = (AppConfig2) serverApps.get(j);
				if (server.appId.equalsIgnoreCase(app.appId)) {
					String serverVersion = server.serverVersion.length() > 0 ? server.serverVersion : server.version;
					int cmp = AppUtil.compareVersion(serverVersion, app.version);
					app.status = cmp > 0 ? AppStatus.NEEDUPDATE : cmp < 0 ? AppStatus.HIGHVERSION : AppStatus.SETUPED;
					app.serverVersion = serverVersion;
					break;
				}
			}
		}
	}
}
