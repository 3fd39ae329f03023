/*
 * Refreshes the top activity when page manager 0 has a current index inside its stack bounds.
 * Otherwise it opens the welcome activity's appId, reached through the exit task, on the app
 * context.
 */
package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.util.AppUtil;

class WelcomeOpenTask implements Runnable {
	final WelcomeExitTask parent;

	WelcomeOpenTask(WelcomeExitTask exitTask) {
		this.parent = exitTask;
	}

	public void run() {
		PageManager pm = (PageManager) MessageDispatcher.getInstance()
				.getPageManager(0);
		if (pm.currentIndex >= 0 && pm.currentIndex < pm.getStackCount()) {
			AppUtil.refreshActivity(GaeaManager.getTopActivity());
		} else {
			AppUtil.openApp(parent.activity.appId,
							GaeaManager.getAppContext(), false);
		}
	}
}
