package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

/**
 * A tap on the open operate panel of the local list closes it.
 */
class OperateLayoutClickListener implements View.OnClickListener {
	final LocalAppAdapter adapter;

	OperateLayoutClickListener(LocalAppAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View v) {
		v.setVisibility(View.GONE);
		if (adapter.operateLayout == v) {
			adapter.operateLayout = null;
		}
	}
}
