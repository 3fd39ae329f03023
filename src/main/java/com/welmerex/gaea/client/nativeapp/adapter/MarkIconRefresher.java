package com.welmerex.gaea.client.nativeapp.adapter;

/**
 * Redraws the mark list once an icon has arrived.
 */
class MarkIconRefresher implements Runnable {
	final AppMarkAdapter adapter;

	MarkIconRefresher(AppMarkAdapter adapter) {
		this.adapter = adapter;
	}

	public void run() {
		adapter.notifyDataSetChanged();
	}
}
