package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.nativeapp.AppManager;

/**
 * Downloads the newer package of an app the gateway offers in a higher version, then redraws the
 * list so it can be installed.
 */
class UpdateClickListener implements View.OnClickListener {
	final AppListAdapter adapter;
	final AppConfig2 app;

	UpdateClickListener(AppListAdapter adapter, AppConfig2 app) {
		this.adapter = adapter;
		this.app = app;
	}

	public void onClick(View v) {
		v.setClickable(false);
		AppManager.getInstance().downloadApp(app, adapter.updater);
	}
}
