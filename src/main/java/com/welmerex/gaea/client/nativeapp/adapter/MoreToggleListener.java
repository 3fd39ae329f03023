package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

/**
 * A tap on the open operate panel itself closes it.
 */
class MoreToggleListener implements View.OnClickListener {
	final AppListAdapter adapter;

	MoreToggleListener(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View v) {
		v.setVisibility(View.GONE);
		if (adapter.operateLayout == v) {
			adapter.operateLayout = null;
		}
	}
}
