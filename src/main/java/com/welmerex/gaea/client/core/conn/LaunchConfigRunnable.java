package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.app.ConnRequest;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * When the app-list request of the home app fails, opens the home page from the local config
 * instead, so the client still starts without its gateway.
 */
class LaunchConfigRunnable implements Runnable {
	final ConnectModule outer;
	final ConnRequest request;
	final Context context;

	LaunchConfigRunnable(ConnectModule outer, ConnRequest request, Context context) {
		this.outer = outer;
		this.request = request;
		this.context = context;
	}

	@Override
	public void run() {
		String home = AppConfig2.getInstance().homeAppId;
		if (home != null && home.length() > 0) {
			AppUtil.openPage(home, context, false);
		}
	}
}
