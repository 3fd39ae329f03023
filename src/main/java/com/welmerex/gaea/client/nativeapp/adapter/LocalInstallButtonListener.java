package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.nativeapp.AppManager;

/**
 * The open button of a local app: starts it when installed, else installs its downloaded
 * package.
 */
class LocalInstallButtonListener implements View.OnClickListener {
	final LocalAppAdapter adapter;
	final AppConfig2 app;

	LocalInstallButtonListener(LocalAppAdapter adapter, AppConfig2 app) {
		this.adapter = adapter;
		this.app = app;
	}

	public void onClick(View v) {
		if (app.installed && AppManager.getInstance().openApp(adapter.context, app.appId)) {
			return;
		}
		AppManager.installApp(app.appId);
	}
}
