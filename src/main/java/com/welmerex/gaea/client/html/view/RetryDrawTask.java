package com.welmerex.gaea.client.html.view;

/**
 * Draws a web view element again a little later, when its page was not ready to place the web
 * view.
 */
class RetryDrawTask implements Runnable {
	final ExmobiWebView owner;

	RetryDrawTask(ExmobiWebView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.requestRedraw();
	}
}
