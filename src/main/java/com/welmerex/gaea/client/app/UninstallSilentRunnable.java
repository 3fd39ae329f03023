package com.welmerex.gaea.client.app;

import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * After an uninstall that asked for no prompt: only calls the script's callback with the result.
 */
class UninstallSilentRunnable implements Runnable {
	final UninstallThread uthread;

	UninstallSilentRunnable(UninstallThread ut) {
		uthread = ut;
	}

	public void run() {
		if (uthread.callback == null) {
			return;
		}
		HtmlPage2 page = AppUtil.getCurrentPage();
		if (page != null && page.jsScript != null) {
			page.jsScript.callJSFunction(uthread.callback,
					new Object[] { Boolean.valueOf(SrvManager.operationResult), uthread.appId });
		}
	}
}
