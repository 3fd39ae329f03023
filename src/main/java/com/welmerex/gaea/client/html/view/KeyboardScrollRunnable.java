package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.HtmlPage2;

/**
 * Redraws a layered page after the keyboard pushed one of its blocks up, so the layer shows the
 * moved content.
 */
class KeyboardScrollRunnable implements Runnable {
	final BlockView view;
	final HtmlPage2 page;

	KeyboardScrollRunnable(BlockView view, HtmlPage2 page) {
		this.view = view;
		this.page = page;
	}

	@Override
	public void run() {
		view.requestRedraw();
		if (page.getScreenView() != null) {
			page.getScreenView().invalidate();
		}
	}
}
