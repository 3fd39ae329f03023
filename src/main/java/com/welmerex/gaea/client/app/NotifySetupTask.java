package com.welmerex.gaea.client.app;

import android.widget.Toast;

/**
 * Shows on the UI thread how the install, update or removal ended.
 */
class NotifySetupTask implements Runnable {
	final SetupTask setupTask;
	final String message;

	NotifySetupTask(SetupTask task, String message) {
		this.setupTask = task;
		this.message = message;
	}

	public void run() {
		if (message != null && message.length() > 0) {
			Toast.makeText(setupTask.context, message, Toast.LENGTH_SHORT).show();
		}
	}
}
