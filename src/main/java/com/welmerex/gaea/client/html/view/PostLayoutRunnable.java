package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.HtmlPage2;

/**
 * The post-layout step of a view's refresh, run on the main handler after the layout: the view is
 * redrawn in its new place, unless its page was destroyed meanwhile.
 */
class PostLayoutRunnable implements Runnable {
	final HtmlView2 view;
	final HtmlPage2 page;

	PostLayoutRunnable(HtmlView2 view, HtmlPage2 page) {
		this.view = view;
		this.page = page;
	}

	@Override
	public void run() {
		if (page.destroyed) {
			return;
		}
		view.requestRedraw();
	}
}
