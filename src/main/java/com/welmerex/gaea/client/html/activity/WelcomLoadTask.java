package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.base.GaeaManager;

/**
 * The splash's background load: sets up the managers, installs the apps that ship in the assets
 * and the wrapper and camera files, then reports to the splash's handler (2000 when an install
 * failed).
 */
class WelcomLoadTask implements Runnable {
	final WelcomActivity activity;

	WelcomLoadTask(WelcomActivity welcomActivity) {
		activity = welcomActivity;
	}

	@Override
	public void run() {
		GaeaManager.setRootContext(activity);
		GaeaManager.initialize(activity);
		boolean installed = GaeaManager.installPreload2(activity);
		GaeaManager.installWrapper(activity);
		GaeaManager.installCameraAudio(activity);
		activity.handler.sendEmptyMessage(installed ? 0 : 2000);
	}
}
