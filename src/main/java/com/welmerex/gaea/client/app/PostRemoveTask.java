package com.welmerex.gaea.client.app;

import com.welmerex.gaea.client.core.event.ActionData;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * Calls the script's remove callback with the result on the UI thread.
 */
class PostRemoveTask implements Runnable {
	final SrvManager srvManager;
	final boolean ok;
	final ActionData data;

	PostRemoveTask(SrvManager srvManager, boolean ok, ActionData data) {
		this.srvManager = srvManager;
		this.ok = ok;
		this.data = data;
	}

	public void run() {
		HtmlPage2 page = AppUtil.getCurrentPage();
		if (page != null && page.jsScript != null) {
			page.jsScript.callJSFunction(data.callback, new Object[] { Boolean.valueOf(ok) });
		}
	}
}
