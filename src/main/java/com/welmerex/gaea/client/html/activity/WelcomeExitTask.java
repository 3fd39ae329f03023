/*
 * Finishes and clears the stored welcome activity instance if one exists. When the activity's
 * appId is non-empty, it then posts a WelcomeOpenTask to the main handler.
 */
package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.util.AppUtil;

class WelcomeExitTask implements Runnable {
	final WelcomActivity activity;

	WelcomeExitTask(WelcomActivity welcomActivity) {
		this.activity = welcomActivity;
	}

	public void run() {
		if (WelcomActivity.instance != null) {
			WelcomActivity.instance.finish();
			WelcomActivity.instance = null;
		}
		if (activity.appId.length() > 0) {
			AppUtil.mainHandler.post(new WelcomeOpenTask(this));
		}
	}
}
