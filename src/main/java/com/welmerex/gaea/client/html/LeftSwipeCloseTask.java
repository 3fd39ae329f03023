package com.welmerex.gaea.client.html;

/**
 * Closes the left page of a page group after a swipe back toward the main page, run on the UI
 * thread; the left page is deactivated as it closes (close code 4).
 */
public class LeftSwipeCloseTask implements Runnable {
	private final HtmlPage page;

	public LeftSwipeCloseTask(HtmlPage page) {
		this.page = page;
	}

	public void run() {
		if (page.activeSide == 1) {
			page.closePage(4);
		}
	}
}
