package com.welmerex.gaea.client.html;

/**
 * Run shortly after a page has asked to close: lets the page take a close request again.
 */
public class ResumeTask implements Runnable {
	private final HtmlPage2 page;

	public ResumeTask(HtmlPage2 page) {
		this.page = page;
	}

	public void run() {
		page.closeRequested = false;
	}
}
