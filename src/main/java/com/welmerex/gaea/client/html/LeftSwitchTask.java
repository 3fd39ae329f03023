package com.welmerex.gaea.client.html;

/**
 * Opens the left page of a page group (or closes it when it is open), run on the UI thread.
 */
public class LeftSwitchTask implements Runnable {
	private final HtmlPage page;
	private final int switchStyle;

	public LeftSwitchTask(HtmlPage page, int switchStyle) {
		this.page = page;
		this.switchStyle = switchStyle;
	}

	public void run() {
		page.switchToLeft(switchStyle);
	}
}
