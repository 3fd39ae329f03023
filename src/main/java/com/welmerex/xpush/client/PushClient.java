package com.welmerex.xpush.client;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.xpush.core.PushManager;

/**
 * Starts push for the client once its settings are loaded: reads the push server from them and
 * starts the background push service when push is on.
 */
public class PushClient {
	final Context context;

	public PushClient() {
		this(GaeaManager.getAppContext());
	}

	public PushClient(Context context) {
		this.context = context;
	}

	public void start() {
		if (context != null) {
			PushManager.appContext = context.getApplicationContext();
		}
		PushManager.pushClient = this;
		PushManager.start();
	}
}
