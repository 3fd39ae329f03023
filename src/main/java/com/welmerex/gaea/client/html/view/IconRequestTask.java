package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.RequestEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;

/**
 * Sends a list item's icon request from the main thread; the reply comes back to the item, which matches it by the request's tag.
 */
class IconRequestTask implements Runnable {
	final LineItemView view;
	final RequestEvent request;

	IconRequestTask(LineItemView view, RequestEvent request) {
		this.view = view;
		this.request = request;
	}

	@Override
	public void run() {
		MessageDispatcher.getInstance().send(1, request, GaeaManager.getAppContext());
	}
}
