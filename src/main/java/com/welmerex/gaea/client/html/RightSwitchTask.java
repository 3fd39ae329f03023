package com.welmerex.gaea.client.html;

/**
 * Opens the right page of a page group (or closes it when it is open), run on the UI thread.
 */
public class RightSwitchTask implements Runnable {
	private final HtmlPage page;
	private final int switchStyle;

	public RightSwitchTask(HtmlPage page, int switchStyle) {
		this.page = page;
		this.switchStyle = switchStyle;
	}

	public void run() {
		page.switchToRight(switchStyle);
	}
}
