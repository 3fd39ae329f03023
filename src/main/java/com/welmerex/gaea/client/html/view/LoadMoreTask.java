package com.welmerex.gaea.client.html.view;

/**
 * Runs the refresh of the owner's top header when content shorter than the view was pulled
 * down past the header.
 */
class LoadMoreTask implements Runnable {
	final PullRefreshContainer owner;

	LoadMoreTask(PullRefreshContainer owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.topHeader.refresh();
	}
}
