package com.welmerex.gaea.client.html.view;

/**
 * Shows the page element bound to a clicked menu item, from the UI thread.
 */
class MenuItemRunnable implements Runnable {
	final MenuBar owner;
	final MenuItem item;

	MenuItemRunnable(MenuBar owner, MenuItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void run() {
		if (item.bindView != null) {
			item.bindView.show();
		}
		owner.requestRedraw();
	}
}
