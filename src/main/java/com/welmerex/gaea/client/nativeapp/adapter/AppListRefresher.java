package com.welmerex.gaea.client.nativeapp.adapter;

/**
 * Redraws the app list once an icon or package has arrived.
 */
class AppListRefresher implements Runnable {
	final AppListAdapter adapter;

	AppListRefresher(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	public void run() {
		adapter.refresh();
	}
}
