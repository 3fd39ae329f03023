package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.nativeapp.AppManager;

/**
 * The delete button of an app that is downloaded but not installed: removes the downloaded
 * package and redraws the list.
 */
class InstallClickListener implements View.OnClickListener {
	final AppListAdapter adapter;
	final AppConfig2 app;

	InstallClickListener(AppListAdapter adapter, AppConfig2 app) {
		this.adapter = adapter;
		this.app = app;
	}

	public void onClick(View v) {
		AppManager.getInstance().deletePackage(app);
		app.apkPath = "";
		adapter.refresh();
	}
}
