package com.welmerex.gaea.client.html;

/**
 * Closes the open left page of a page group and returns to its main page, run on the UI thread.
 */
public class LeftCloseTask implements Runnable {
	private final HtmlPage page;

	public LeftCloseTask(HtmlPage page) {
		this.page = page;
	}

	public void run() {
		if (page.activeSide == 1) {
			page.closePage(2);
		}
	}
}
