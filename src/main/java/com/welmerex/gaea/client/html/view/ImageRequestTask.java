package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.AppOpenRequest;
import com.welmerex.gaea.client.core.event.MessageDispatcher;

/**
 * Sends an animated picture's download request from the main thread; the reply comes back to the view.
 */
class ImageRequestTask implements Runnable {
	final GifImgView view;
	final AppOpenRequest request;

	ImageRequestTask(GifImgView view, AppOpenRequest request) {
		this.view = view;
		this.request = request;
	}

	@Override
	public void run() {
		MessageDispatcher.getInstance().send(1, request, GaeaManager.getAppContext());
	}
}
