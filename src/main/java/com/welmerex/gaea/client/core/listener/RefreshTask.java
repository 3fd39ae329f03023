package com.welmerex.gaea.client.core.listener;

import com.welmerex.gaea.client.core.event.BackPressEvent;
import com.welmerex.gaea.client.html.HtmlPage2;

/**
 * Repaints the current page of a stack on the main thread.
 */
class RefreshTask implements Runnable {
	final PageStack stack;

	RefreshTask(PageStack pageStack) {
		stack = pageStack;
	}

	@Override
	public void run() {
		HtmlPage2 page = stack.getCurrentPage();
		if (page != null && page.getScreenView() != null) {
			BackPressEvent e = new BackPressEvent();
			e.page = page;
			page.getScreenView().getCanvas().repaint(e);
		}
	}
}
