package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;

/**
 * Hands a connect-failure alert to the page module on the UI thread, after stopping the main
 * view's loading indicator.
 */
class AlertMessageRunnable implements Runnable {
	final ConnectModule outer;
	final AlertMessage message;
	final Context context;

	AlertMessageRunnable(ConnectModule outer, AlertMessage message, Context context) {
		this.outer = outer;
		this.message = message;
		this.context = context;
	}

	@Override
	public void run() {
		PageManager pageManager = (PageManager) MessageDispatcher.getInstance().getModule(0);
		if (pageManager.mainView != null)
			pageManager.mainView.resetState();
		MessageDispatcher.getInstance().sendEvent(0, this.message, this.context);
	}
}
