package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.nativeapp.AppManager;

/**
 * Asks the system to uninstall an installed app.
 */
class UninstallClickListener implements View.OnClickListener {
	final AppListAdapter adapter;
	final AppConfig2 app;

	UninstallClickListener(AppListAdapter adapter, AppConfig2 app) {
		this.adapter = adapter;
		this.app = app;
	}

	public void onClick(View v) {
		AppManager.getInstance().uninstallApp(adapter.context, app.appId);
	}
}
