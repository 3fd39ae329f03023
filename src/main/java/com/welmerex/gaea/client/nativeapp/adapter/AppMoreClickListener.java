package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

/**
 * The row's "more" button: opens the row's operate panel, closing the one open on another row,
 * or closes it when it is already open.
 */
class AppMoreClickListener implements View.OnClickListener {
	final AppListAdapter adapter;
	final AppViewHolder holder;

	AppMoreClickListener(AppListAdapter adapter, AppViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	public void onClick(View v) {
		if (holder.operateLayout.getVisibility() == View.VISIBLE) {
			holder.operateLayout.setVisibility(View.GONE);
			adapter.operateLayout = null;
			return;
		}
		if (adapter.operateLayout != null) {
			adapter.operateLayout.setVisibility(View.GONE);
		}
		holder.operateLayout.setVisibility(View.VISIBLE);
		adapter.operateLayout = holder.operateLayout;
	}
}
