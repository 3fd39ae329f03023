package com.welmerex.gaea.client.nativeapp.adapter;

/**
 * Redraws the app grid once an icon has arrived.
 */
class GridRefresher implements Runnable {
	final GridAppAdapter adapter;

	GridRefresher(GridAppAdapter adapter) {
		this.adapter = adapter;
	}

	public void run() {
		adapter.notifyDataSetChanged();
	}
}
