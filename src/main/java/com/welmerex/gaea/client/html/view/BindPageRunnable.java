package com.welmerex.gaea.client.html.view;

/**
 * Shows the page element bound to the tab just selected, from the main thread, as a tap on the
 * tab does, and redraws the bar.
 */
class BindPageRunnable implements Runnable {
	final TabBarView owner;
	final TabItem tab;

	BindPageRunnable(TabBarView owner, TabItem tab) {
		this.owner = owner;
		this.tab = tab;
	}

	@Override
	public void run() {
		if (tab.page != null) {
			tab.page.show();
		}
		owner.requestRedraw();
	}
}
