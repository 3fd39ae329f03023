package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.nativeapp.AppManager;

/**
 * The row's open button: starts the app when it is installed, installs its downloaded package
 * when there is one, and otherwise downloads it.
 */
class NativeAppInstallListener implements View.OnClickListener {
	final AppListAdapter adapter;
	final AppConfig2 app;

	NativeAppInstallListener(AppListAdapter adapter, AppConfig2 app) {
		this.adapter = adapter;
		this.app = app;
	}

	public void onClick(View v) {
		AppManager manager = AppManager.getInstance();
		AppConfig2 local = manager.findLocalApp(app.appId);
		if (local != null && local.installed && manager.openApp(adapter.context, app.appId)) {
			return;
		}
		if (local != null && local.apkPath != null && local.apkPath.length() > 0) {
			AppManager.installApp(app.appId);
			return;
		}
		manager.downloadApp(app, adapter.updater);
	}
}
