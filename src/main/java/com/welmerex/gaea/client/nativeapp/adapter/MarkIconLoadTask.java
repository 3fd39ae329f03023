package com.welmerex.gaea.client.nativeapp.adapter;

import com.welmerex.gaea.client.nativeapp.AppManager;
import com.welmerex.gaea.client.nativeapp.util.LocalPathUtil;

/**
 * Fetches the icon of the mark at a position into its cache file and then redraws the list.
 */
class MarkIconLoadTask implements Runnable {
	final AppMarkAdapter adapter;
	final int position;

	MarkIconLoadTask(AppMarkAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void run() {
		if (position >= adapter.items.size()) {
			return;
		}
		String url = ((String[]) adapter.items.get(position))[2];
		AppManager.getInstance().downloadIcon(url, LocalPathUtil.getLocalPath(url), adapter.iconRefresher);
	}
}
