package com.welmerex.gaea.client.nativeapp.adapter;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.nativeapp.AppManager;
import com.welmerex.gaea.client.nativeapp.util.LocalPathUtil;

/**
 * Fetches an app's icon into its cache file and then redraws the grid.
 */
class GridIconLoadTask implements Runnable {
	final GridAppAdapter adapter;
	final AppConfig2 app;

	GridIconLoadTask(GridAppAdapter adapter, AppConfig2 app) {
		this.adapter = adapter;
		this.app = app;
	}

	public void run() {
		AppManager.getInstance().downloadIcon(app.iconUrl, LocalPathUtil.getLocalPath(app.iconUrl), adapter.gridRefresher);
	}
}
