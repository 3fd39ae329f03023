package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.nativeapp.AppManager;

/**
 * Downloads an offered app's package from the gateway, then redraws the list.
 */
class DownloadClickListener implements View.OnClickListener {
	final AppListAdapter adapter;
	final AppConfig2 app;

	DownloadClickListener(AppListAdapter adapter, AppConfig2 app) {
		this.adapter = adapter;
		this.app = app;
	}

	public void onClick(View v) {
		v.setClickable(false);
		AppManager.getInstance().downloadApp(app, adapter.updater);
	}
}
