package com.welmerex.gaea.client.html.view;

/**
 * Redraws a container on the main thread after a script moved its scroll offset.
 */
class ScrollUpdateTask implements Runnable {
	final PullRefreshContainer2 owner;

	ScrollUpdateTask(PullRefreshContainer2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.requestRedraw();
	}
}
