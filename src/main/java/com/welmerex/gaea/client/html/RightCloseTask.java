package com.welmerex.gaea.client.html;

/**
 * Closes the open right page of a page group and returns to its main page, run on the UI thread.
 */
public class RightCloseTask implements Runnable {
	private final HtmlPage page;

	public RightCloseTask(HtmlPage page) {
		this.page = page;
	}

	public void run() {
		if (page.activeSide == 2) {
			page.closePage(2);
		}
	}
}
