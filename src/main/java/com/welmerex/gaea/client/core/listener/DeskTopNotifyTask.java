package com.welmerex.gaea.client.core.listener;

import android.app.Activity;

import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;

/**
 * Tells the desktop, once the first app stack has opened, that an app is running.
 */
class DeskTopNotifyTask implements Runnable {
	final PageManager owner;
	final Activity activity;

	DeskTopNotifyTask(PageManager pageManager, Activity deskTop) {
		owner = pageManager;
		activity = deskTop;
	}

	@Override
	public void run() {
		if (activity instanceof DeskTopActivity) {
			((DeskTopActivity) activity).setAppRunning(true);
		} else if (activity instanceof DeskTopPadActivity) {
			((DeskTopPadActivity) activity).setAppRunning(true);
		}
	}
}
