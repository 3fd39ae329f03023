package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * Reports a connect failure that happened in the background: stops the loading indicator and
 * shows the module's error message as an alert.
 */
class ConnectFailRunnable implements Runnable {
	final ConnectModule outer;
	final Context context;

	ConnectFailRunnable(ConnectModule outer, Context context) {
		this.outer = outer;
		this.context = context;
	}

	@Override
	public void run() {
		PageManager pageManager = (PageManager) MessageDispatcher.getInstance().getModule(0);
		if (pageManager.mainView != null)
			pageManager.mainView.resetState();
		AppUtil.showAlert(AlertType.ALERT_INFO, outer.errorMessage, StringResources.getString("EXMOBI_RES_MSG_TIP", context), "", context);
	}
}
