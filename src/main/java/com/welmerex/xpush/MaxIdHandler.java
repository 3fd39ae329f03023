package com.welmerex.xpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.activity.WelcomActivity;

/**
 * Opens a tapped notification that stands for several messages (its maxid): the push list page
 * when the home app has one, else the newest message. Waits until the client shows a page.
 */
class MaxIdHandler extends Handler {
	final EventBroadcastReceiver receiver;
	final Intent intent;

	MaxIdHandler(EventBroadcastReceiver receiver, Intent intent) {
		this.receiver = receiver;
		this.intent = intent;
	}

	@Override
	public void handleMessage(Message msg) {
		Activity top = GaeaManager.getTopActivity();
		if (top == null || top instanceof WelcomActivity) {
			this.sendEmptyMessageDelayed(msg.what, 500);
			return;
		}
		if (!receiver.openPushList(true, top)) {
			receiver.openMessage(intent.getIntExtra("maxid", -1), intent.getStringExtra("notification_type"));
		}
	}
}
