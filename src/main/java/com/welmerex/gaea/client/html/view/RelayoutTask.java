package com.welmerex.gaea.client.html.view;

/**
 * Redraws an icon view after its parent was laid out again around it.
 */
class RelayoutTask implements Runnable {
	final IconView owner;

	RelayoutTask(IconView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.requestRedraw();
	}
}
