package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.base.GaeaManager;

/**
 * The push splash's background load, as WelcomLoadTask does it for the normal splash: sets up
 * the managers and installs what ships with the client, then reports to the splash's handler
 * (2000 when an install failed).
 */
class PushLoadTask implements Runnable {
	final WelcomMessagePushActivity activity;

	PushLoadTask(WelcomMessagePushActivity activity) {
		this.activity = activity;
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
