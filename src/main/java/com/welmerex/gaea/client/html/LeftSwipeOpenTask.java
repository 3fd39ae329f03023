package com.welmerex.gaea.client.html;

/**
 * Opens the left page of a page group after a swipe toward it, run on the UI thread.
 */
public class LeftSwipeOpenTask implements Runnable {
	private final HtmlPage page;

	public LeftSwipeOpenTask(HtmlPage page) {
		this.page = page;
	}

	public void run() {
		if (page.activeSide == 0) {
			page.switchToLeft(1);
		}
	}
}
