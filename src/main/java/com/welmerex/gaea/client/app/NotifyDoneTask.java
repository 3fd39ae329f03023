package com.welmerex.gaea.client.app;

import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;

/**
 * Ends the install progress display on the UI thread once a setup has finished.
 */
class NotifyDoneTask implements Runnable {

	public void run() {
		PageManager pm = (PageManager) MessageDispatcher.getInstance().getModule(0);
		if (pm.mainView != null) {
			pm.mainView.resetState();
		}
	}
}
