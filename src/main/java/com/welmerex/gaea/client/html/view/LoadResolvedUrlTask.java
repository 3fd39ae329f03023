package com.welmerex.gaea.client.html.view;

/**
 * Loads a web view element's resolved URL into its web view after a script set a new URL, on the
 * UI thread; a local path is loaded as a file URL.
 */
class LoadResolvedUrlTask implements Runnable {
	final ExmobiWebView owner;

	LoadResolvedUrlTask(ExmobiWebView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		String url = owner.resolvedUrl;
		if (owner.webView == null || url == null || url.length() == 0) {
			return;
		}
		if (owner.isLocal && !url.startsWith("file:")) {
			owner.webView.loadUrl("file://" + url);
		} else {
			owner.webView.loadUrl(url);
		}
	}
}
