/*
 * When run, restores one tab item to its unselected look, using the item view's id as its index.
 */
package com.welmerex.gaea.client.html.view.tabbarmenu;

class ResetItemRunnable implements Runnable {

	final TabbarItem item;
	final TabbarmenuLayout layout;

	ResetItemRunnable(TabbarmenuLayout layout, TabbarItem subzmenuitem) {
		this.layout = layout;
		item = subzmenuitem;
	}

	@Override
	public void run() {
		layout.resetItem(item.itemView, item.itemView.getId());
	}
}
