package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.util.AppUtil;

/**
 * Loads a URL into a web view element's web view, on the UI thread; a local path is loaded as a
 * file URL.
 */
class LoadUrlTask implements Runnable {
	final ExmobiWebView owner;
	final String url;

	LoadUrlTask(ExmobiWebView owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		if (owner.webView == null) {
			return;
		}
		if (AppUtil.isLocalUrl(url) && !url.startsWith("file:")) {
			owner.webView.loadUrl("file://" + url);
		} else {
			owner.webView.loadUrl(url);
		}
	}
}
