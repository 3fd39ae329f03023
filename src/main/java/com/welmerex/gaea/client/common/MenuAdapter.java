package com.welmerex.gaea.client.common;

import android.content.Context;

import com.welmerex.gaea.client.base.AppItem;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppStatus;

import java.util.ArrayList;

/**
 * The app list of the desktop's side panel. Mode 1 lists the apps installed on the device, mode 4
 * every app the client knows, installed or offered by the gateway.
 */
public class MenuAdapter extends FileListAdapter {
	final int mode;

	public MenuAdapter(Context context, int mode) {
		super(context);
		this.mode = mode;
		ArrayList<AppConfig2> apps = AppListManager.getInstance().getAppList();
		for (int i = 0; i < apps.size(); i++) {
			AppConfig2 app = apps.get(i);
			boolean installed = app.status != AppStatus.NOTSETUP;
			if (mode == 1 && !installed) {
				continue;
			}
			AppItem item = new AppItem();
			item.appPath = app.appId;
			item.name = app.name;
			item.description = app.description;
			item.iconPath = app.iconPath;
			items.add(item);
		}
	}
}
