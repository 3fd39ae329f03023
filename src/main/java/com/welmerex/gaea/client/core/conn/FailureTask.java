package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.app.ConnRequest;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * Tells the user on the UI thread that a form post failed when the form has no fail handler of
 * its own.
 */
class FailureTask implements Runnable {
	final ConnectManager outer;
	final int errorCode;
	final ConnRequest request;
	final Context context;

	FailureTask(ConnectManager outer, int errorCode, ConnRequest request, Context context) {
		this.outer = outer;
		this.errorCode = errorCode;
		this.request = request;
		this.context = context;
	}

	@Override
	public void run() {
		PageManager pageManager = (PageManager) MessageDispatcher.getInstance().getModule(0);
		if (pageManager.mainView != null)
			pageManager.mainView.resetState();
		String message = StringResources.getString("EXMOBI_RES_MSG_CONNECTFAIL", context);
		AppUtil.showAlert(AlertType.ALERT_INFO, message, StringResources.getString("EXMOBI_RES_MSG_TIP", context), "", context);
	}
}
