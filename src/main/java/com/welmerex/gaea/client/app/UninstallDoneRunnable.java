package com.welmerex.gaea.client.app;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * After a successful uninstall on the UI thread: calls the script's callback with true, or shows
 * the uninstall-succeeded alert when there is none.
 */
class UninstallDoneRunnable implements Runnable {
	final UninstallThread uthread;

	UninstallDoneRunnable(UninstallThread ut) {
		uthread = ut;
	}

	public void run() {
		if (uthread.callback != null) {
			HtmlPage2 page = AppUtil.getCurrentPage();
			if (page != null && page.jsScript != null) {
				page.jsScript.callJSFunction(uthread.callback, new Object[] { Boolean.TRUE, uthread.appId });
			}
			return;
		}
		AppUtil.showAlert(AlertType.ALERT_INFO,
				StringResources.getString("exmobi_RES_MSG_UNINSTASUCC", uthread.context),
				StringResources.getString("EXMOBI_RES_MSG_TIP", uthread.context), "",
				uthread.context);
	}
}
