package com.welmerex.gaea.client.core.listener;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.HtmlPage2;

/**
 * Hides, destroys and detaches the page that navigatePage took out of the stack (tempPage).
 */
class OriginPageClosedTask implements Runnable {
	final PageStack stack;

	OriginPageClosedTask(PageStack pageStack) {
		stack = pageStack;
	}

	@Override
	public void run() {
		HtmlPage2 page = stack.tempPage;
		if (page != null) {
			page.hide(false, false);
			page.destroy();
			GaeaManager.getInstance().hidePage(page);
		}
	}
}
