package com.welmerex.gaea.client.html;

import android.content.Context;

import com.welmerex.gaea.client.core.event.VersionCheck;

/**
 * Sends the version check of an app page fetched from its server from the UI thread, after the page request.
 */
public class HttpVersionCheckTask implements Runnable {
	private final HtmlPage2 page;
	private final VersionCheck check;
	private final Context context;

	public HttpVersionCheckTask(HtmlPage2 page, VersionCheck check, Context context) {
		this.page = page;
		this.check = check;
		this.context = context;
	}

	public void run() {
		page.sendEvent(1, check, context);
	}
}
