package com.welmerex.gaea.client.base;

import com.welmerex.gaea.client.html.HtmlPage2;

/**
 * Brings a page built behind the current views to the front with its switch animation.
 */
class PageTransitionTask implements Runnable {
	final GaeaManager manager;
	final HtmlPage2 page;

	PageTransitionTask(GaeaManager gaeaManager, HtmlPage2 transitionPage) {
		manager = gaeaManager;
		page = transitionPage;
	}

	@Override
	public void run() {
		manager.playPageAnimation(page);
	}
}
