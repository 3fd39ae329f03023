package com.welmerex.gaea.client.base;

/**
 * Takes the temporary web view out of the root layout once the first screen is in front of it.
 */
class WebViewCleanupTask implements Runnable {
	final GaeaManager manager;

	WebViewCleanupTask(GaeaManager gaeaManager) {
		manager = gaeaManager;
	}

	@Override
	public void run() {
		if (manager.webViewTemp != null) {
			manager.rootLayout.removeView(manager.webViewTemp);
			manager.webViewTemp = null;
		}
	}
}
