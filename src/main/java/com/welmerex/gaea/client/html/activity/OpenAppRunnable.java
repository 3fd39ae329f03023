package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * The app that the splash was asked for is already the active one: the splash closes and the
 * running app's activity is shown again.
 */
class OpenAppRunnable implements Runnable {
	final WelcomActivity activity;

	OpenAppRunnable(WelcomActivity welcomActivity) {
		activity = welcomActivity;
	}

	@Override
	public void run() {
		if (WelcomActivity.instance != null) {
			WelcomActivity.instance.finish();
			WelcomActivity.instance = null;
		}
		AppUtil.refreshActivity(GaeaManager.getTopActivity());
	}
}
