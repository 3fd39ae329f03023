package com.welmerex.gaea.client.html.view;

import android.view.View;

/**
 * Hides a page's web view while the page cannot show it, and asks for a redraw so it comes back
 * once the page can.
 */
class HideWebViewTask implements Runnable {
	final HtmlView htmlView;

	HideWebViewTask(HtmlView htmlView) {
		this.htmlView = htmlView;
	}

	@Override
	public void run() {
		if (htmlView.webView != null) {
			htmlView.webView.setVisibility(View.GONE);
		}
		htmlView.requestRedraw();
	}
}
