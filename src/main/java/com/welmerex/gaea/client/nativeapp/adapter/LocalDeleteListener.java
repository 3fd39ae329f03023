package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.nativeapp.AppManager;

/**
 * Deletes the downloaded package of a local app that is not installed, and redraws the list.
 */
class LocalDeleteListener implements View.OnClickListener {
	final LocalAppAdapter adapter;
	final AppConfig2 app;

	LocalDeleteListener(LocalAppAdapter adapter, AppConfig2 app) {
		this.adapter = adapter;
		this.app = app;
	}

	public void onClick(View v) {
		AppManager.getInstance().deletePackage(app);
		adapter.notifyDataSetChanged();
	}
}
