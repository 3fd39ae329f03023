package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.nativeapp.AppManager;

/**
 * Asks the system to uninstall an installed app of the local list.
 */
class LocalUninstallListener implements View.OnClickListener {
	final LocalAppAdapter adapter;
	final AppConfig2 app;

	LocalUninstallListener(LocalAppAdapter adapter, AppConfig2 app) {
		this.adapter = adapter;
		this.app = app;
	}

	public void onClick(View v) {
		AppManager.getInstance().uninstallApp(adapter.context, app.appId);
	}
}
