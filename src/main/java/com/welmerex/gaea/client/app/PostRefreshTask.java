package com.welmerex.gaea.client.app;

import android.content.Context;

import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * After an install on the UI thread: refreshes the desktop's app list and tells the installed app
 * it is ready.
 */
class PostRefreshTask implements Runnable {
	final SrvManager srvManager;
	final Context context;

	PostRefreshTask(SrvManager srvManager, Context context) {
		this.srvManager = srvManager;
		this.context = context;
	}

	public void run() {
		PageManager pm = (PageManager) MessageDispatcher.getInstance().getModule(0);
		if (pm.mainView != null) {
			pm.mainView.resetState();
		}
		AppUtil.onAppInstalled(context);
	}
}
