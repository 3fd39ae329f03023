package com.welmerex.gaea.client.html;

/**
 * Closes the right page of a page group after a swipe back toward the main page, run on the UI
 * thread; the right page is deactivated as it closes (close code 4).
 */
public class RightSwipeCloseTask implements Runnable {
	private final HtmlPage page;

	public RightSwipeCloseTask(HtmlPage page) {
		this.page = page;
	}

	public void run() {
		if (page.activeSide == 2) {
			page.closePage(4);
		}
	}
}
