package com.welmerex.xpush;

import android.content.Context;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.xpush.core.PushManager;

/**
 * Run when the network comes back on the APN push is bound to: fetches the messages the push
 * server kept for the device meanwhile.
 */
class ApnPushThread extends Thread {
	final EventBroadcastReceiver receiver;
	final Context context;

	ApnPushThread(EventBroadcastReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void run() {
		PushManager.appContext = context.getApplicationContext();
		PushManager.init();
		if (AppConfig2.getSetting() != null && AppConfig2.getSetting().usePush) {
			PushManager.eventHandler.requestPushList();
		}
	}
}
