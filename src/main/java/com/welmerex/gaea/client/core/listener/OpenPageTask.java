package com.welmerex.gaea.client.core.listener;

import android.content.Context;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.html.js.JsCallBack;

/**
 * Shows the alert that PageManager.openPage queued: its callers hand it an alert's type, title,
 * message, action and exit action, and the app it belongs to.
 */
class OpenPageTask implements Runnable {
	final PageManager owner;
	final AlertType type;
	final String title;
	final String message;
	final String action;
	final String exitAction;
	final JsCallBack callback;
	final boolean needClose;
	final String appId;
	final Context context;

	OpenPageTask(PageManager pageManager, AlertType alertType, String alertTitle, String alertMessage, String alertAction,
			String alertExitAction, JsCallBack call, boolean close, String app, Context ctx) {
		owner = pageManager;
		type = alertType;
		title = alertTitle;
		message = alertMessage;
		action = alertAction;
		exitAction = alertExitAction;
		callback = call;
		needClose = close;
		appId = app;
		context = ctx;
	}

	@Override
	public void run() {
		PageStack stack = owner.findStack(appId);
		if (stack == null) {
			stack = owner.currentStack();
		}
		if (stack != null) {
			stack.showAlert(type, title, message, null, callback, action, context, needClose);
		}
	}
}
