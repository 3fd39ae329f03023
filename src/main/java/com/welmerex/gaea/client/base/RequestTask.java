package com.welmerex.gaea.client.base;

import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.NetRequest;

/**
 * Sends a request to the connection module (module 3) from the main handler.
 */
class RequestTask implements Runnable {
	final NetRequest request;

	RequestTask(NetRequest netRequest) {
		request = netRequest;
	}

	@Override
	public void run() {
		MessageDispatcher.getInstance().sendMessage(3, request, GaeaManager.getAppContext());
	}
}
