package com.welmerex.gaea.client.common;

import android.database.DataSetObserver;

/**
 * Redraws the finished-downloads list whenever the download manager's records change.
 */
class DownloadedDataObserver extends DataSetObserver {
	final DownloadedListAdapter adapter;

	DownloadedDataObserver(DownloadedListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		adapter.notifyDataSetChanged();
	}
}
