package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.util.AppUtil;

import java.util.TimerTask;

/**
 * The once-a-second check of a page that has activate or inactivate handlers: on the UI thread it
 * tells the page to fire them when it has been shown or hidden since the last check.
 */
public class RefreshTask extends TimerTask {
	private final HtmlPage2 page;

	public RefreshTask(HtmlPage2 page) {
		this.page = page;
	}

	public void run() {
		AppUtil.handler.post(new Runnable() {
			public void run() {
				page.checkActivation();
			}
		});
	}
}
