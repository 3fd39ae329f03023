package com.welmerex.gaea.client.core.listener;

import com.welmerex.gaea.client.html.HtmlPage2;

/**
 * Hides the page being left, on the main thread, once a new page goes over it.
 */
class PreviousPageHideTask implements Runnable {
	final PageStack stack;
	final HtmlPage2 page;

	PreviousPageHideTask(PageStack pageStack, HtmlPage2 previousPage) {
		stack = pageStack;
		page = previousPage;
	}

	@Override
	public void run() {
		page.hide(false, true);
	}
}
