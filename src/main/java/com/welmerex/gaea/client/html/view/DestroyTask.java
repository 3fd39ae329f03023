package com.welmerex.gaea.client.html.view;

import android.view.ViewGroup;

/**
 * Takes a released page view's web view off the screen and destroys it, on the UI thread.
 */
class DestroyTask implements Runnable {
	final HtmlView htmlView;

	DestroyTask(HtmlView htmlView) {
		this.htmlView = htmlView;
	}

	@Override
	public void run() {
		if (htmlView.webView == null) {
			return;
		}
		if (htmlView.webView.getParent() instanceof ViewGroup) {
			((ViewGroup) htmlView.webView.getParent()).removeView(htmlView.webView);
		}
		htmlView.webView.stopLoading();
		htmlView.webView.destroy();
		htmlView.webView = null;
	}
}
