package com.welmerex.xpush;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.activity.WelcomActivity;

/**
 * Opens the home app's push list page after a notification was tapped, once the client (started
 * for it if need be) shows a page.
 */
class OpenPageDelayedHandler extends Handler {
	final EventBroadcastReceiver receiver;
	final Context context;

	OpenPageDelayedHandler(EventBroadcastReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		Activity top = GaeaManager.getTopActivity();
		if (top == null || top instanceof WelcomActivity) {
			this.sendEmptyMessageDelayed(msg.what, 500);
			return;
		}
		receiver.openPushList(true, top);
		receiver.openPageReady = true;
	}
}
