package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

/**
 * Shared by the local list's rows: closes whichever operate panel is open.
 */
class OperateMenuListener implements View.OnClickListener {
	final LocalAppAdapter adapter;

	OperateMenuListener(LocalAppAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View v) {
		if (adapter.operateLayout != null) {
			adapter.operateLayout.setVisibility(View.GONE);
			adapter.operateLayout = null;
		}
	}
}
