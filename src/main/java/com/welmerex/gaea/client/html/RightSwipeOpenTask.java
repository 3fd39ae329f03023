package com.welmerex.gaea.client.html;

/**
 * Opens the right page of a page group after a swipe toward it, run on the UI thread.
 */
public class RightSwipeOpenTask implements Runnable {
	private final HtmlPage page;

	public RightSwipeOpenTask(HtmlPage page) {
		this.page = page;
	}

	public void run() {
		if (page.activeSide == 0) {
			page.switchToRight(1);
		}
	}
}
