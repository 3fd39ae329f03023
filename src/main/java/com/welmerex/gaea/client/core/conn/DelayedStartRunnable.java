package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.app.SrvManager;

/**
 * Runs a few seconds after the home page is up again: asks the gateway for the app list so the
 * desktop shows what can be installed or updated.
 */
class DelayedStartRunnable implements Runnable {
	final ConnectModule outer;
	final Context context;

	DelayedStartRunnable(ConnectModule outer, Context context) {
		this.outer = outer;
		this.context = context;
	}

	@Override
	public void run() {
		SrvManager.notifyHomeApp(null, context);
	}
}
