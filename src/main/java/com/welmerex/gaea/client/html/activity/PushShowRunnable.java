package com.welmerex.gaea.client.html.activity;

/**
 * Used when the pushed app is already the active one: the push splash closes, so the running
 * client shows the pushed page.
 */
class PushShowRunnable implements Runnable {
	final WelcomMessagePushActivity activity;

	PushShowRunnable(WelcomMessagePushActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
		if (WelcomMessagePushActivity.instance == activity) {
			WelcomMessagePushActivity.instance = null;
		}
	}
}
