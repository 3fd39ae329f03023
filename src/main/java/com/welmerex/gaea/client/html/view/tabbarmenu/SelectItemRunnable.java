package com.welmerex.gaea.client.html.view.tabbarmenu;

/**
 * Posted from highlightItem to show one bar item as selected on the UI thread, without opening
 * anything; the item's view id is its index.
 */
class SelectItemRunnable implements Runnable {
	final TabbarmenuLayout layout;
	final TabbarItem item;

	SelectItemRunnable(TabbarmenuLayout layout, TabbarItem item) {
		this.layout = layout;
		this.item = item;
	}

	@Override
	public void run() {
		layout.updateItem(item.itemView, item.itemView.getId(), true);
	}
}
