package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

/**
 * A tap on a row: closes an open operate panel if there is one, otherwise opens this row's.
 */
class AppItemClickListener implements View.OnClickListener {
	final AppListAdapter adapter;
	final AppViewHolder holder;

	AppItemClickListener(AppListAdapter adapter, AppViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	public void onClick(View v) {
		if (adapter.operateLayout != null && adapter.operateLayout.getVisibility() == View.VISIBLE) {
			adapter.operateLayout.setVisibility(View.GONE);
			adapter.operateLayout = null;
			return;
		}
		holder.operateLayout.setVisibility(View.VISIBLE);
		adapter.operateLayout = holder.operateLayout;
	}
}
