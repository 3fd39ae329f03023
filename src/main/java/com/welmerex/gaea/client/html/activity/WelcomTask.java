package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.common.ActivityUtil;

/**
 * Frees memory for the start when little is left: stops the process that holds the most.
 */
class WelcomTask implements Runnable {
	final WelcomActivity activity;

	WelcomTask(WelcomActivity welcomActivity) {
		activity = welcomActivity;
	}

	@Override
	public void run() {
		ActivityUtil.killMemoryHogs(activity, false);
	}
}
