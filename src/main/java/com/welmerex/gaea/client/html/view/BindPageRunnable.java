package com.welmerex.gaea.client.html.view;

/**
 * Shows the page element bound to the selected tab and deactivates the pages of the other tabs.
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
		for (int i = 0; i < owner.tabs.size(); i++) {
			TabItem other = (TabItem) owner.tabs.get(i);
			other.selected = other == tab;
			if (other != tab && other.page != null) {
				other.page.setActive(false);
			}
		}
		if (tab.page != null) {
			tab.page.setActive(true);
		}
		owner.requestRedraw();
	}
}
