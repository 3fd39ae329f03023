package com.welmerex.gaea.client.html.view;

/**
 * Worker body that keeps the owner redrawing while it slides between its sub-items; it ends when
 * the owner's isLoading goes false.
 */
class LoadTask implements Runnable {
	final PullRefreshContainer owner;

	LoadTask(PullRefreshContainer owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.runLoadingLoop();
	}
}
