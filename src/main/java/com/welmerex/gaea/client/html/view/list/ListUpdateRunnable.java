package com.welmerex.gaea.client.html.view.list;

/**
 * Posted after a list changed its height: redraws the list once the parent took the new size.
 */
class ListUpdateRunnable implements Runnable {
	final ListView2 owner;

	ListUpdateRunnable(ListView2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.requestRedraw();
	}
}
