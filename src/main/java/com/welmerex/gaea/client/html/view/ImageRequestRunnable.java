package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.AppOpenRequest;
import com.welmerex.gaea.client.core.event.MessageDispatcher;

/**
 * Sends a block's background image request from the main thread; the reply comes back to the
 * block as its listener.
 */
class ImageRequestRunnable implements Runnable {
	final BlockView view;
	final AppOpenRequest request;

	ImageRequestRunnable(BlockView view, AppOpenRequest request) {
		this.view = view;
		this.request = request;
	}

	@Override
	public void run() {
		MessageDispatcher.getInstance().send(1, request, GaeaManager.getAppContext());
	}
}
