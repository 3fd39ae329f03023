package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.AppOpenRequest;
import com.welmerex.gaea.client.core.event.MessageDispatcher;

/**
 * Sends an image element's picture request from the main thread; the reply comes back to the element as its callback.
 */
class ImageLoadRunnable implements Runnable {
	final ImageElement view;
	final AppOpenRequest request;

	ImageLoadRunnable(ImageElement view, AppOpenRequest request) {
		this.view = view;
		this.request = request;
	}

	@Override
	public void run() {
		MessageDispatcher.getInstance().send(1, request, GaeaManager.getAppContext());
	}
}
