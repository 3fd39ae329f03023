package com.welmerex.gaea.client.app;

import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * Calls the script's install callback with false on the UI thread after a failed setup.
 */
class PostFailTask implements Runnable {
	final SetupTask setupTask;

	PostFailTask(SetupTask task) {
		this.setupTask = task;
	}

	public void run() {
		HtmlPage2 page = AppUtil.getCurrentPage();
		if (page != null && page.jsScript != null) {
			page.jsScript.callJSFunction(setupTask.callback, new Object[] { Boolean.FALSE, setupTask.appId });
		}
	}
}
