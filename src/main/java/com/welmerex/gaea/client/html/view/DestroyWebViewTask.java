package com.welmerex.gaea.client.html.view;

import android.view.ViewGroup;

/**
 * Takes a released web view element's web view off the screen and destroys it, on the UI thread.
 */
class DestroyWebViewTask implements Runnable {
	final ExmobiWebView owner;

	DestroyWebViewTask(ExmobiWebView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.webView == null) {
			return;
		}
		if (owner.webView.getParent() instanceof ViewGroup) {
			((ViewGroup) owner.webView.getParent()).removeView(owner.webView);
		}
		owner.webView.stopLoading();
		owner.webView.destroy();
		owner.webView = null;
	}
}
