package com.welmerex.gaea.client.common;

import android.database.DataSetObserver;

/**
 * Redraws the running-downloads list whenever the download manager's records change.
 */
class DownloadingDataObserver extends DataSetObserver {
	final DownloadingListAdapter adapter;

	DownloadingDataObserver(DownloadingListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		adapter.notifyDataSetChanged();
	}
}
