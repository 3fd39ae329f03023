package com.welmerex.gaea.client.html.view;

import java.util.TimerTask;

/**
 * Timer task of an auto-playing carousel: each tick moves the selection to the next item, and
 * from the last item back to the first, on the carousel's handler thread.
 */
class CarouselAutoPlayTask extends TimerTask {
	final CarouselView owner;

	CarouselAutoPlayTask(CarouselView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.handler.post(new Runnable() {
			public void run() {
				int count = owner.getChildCount();
				// A tick is skipped while the user drags or a snap is still running.
				if (owner.destroyed || count < 2 || owner.animating || owner.snapPending) {
					return;
				}
				int next = owner.getSelectedIndex() + 1;
				if (next >= count) {
					next = 0;
				}
				owner.selectItem(next);
			}
		});
	}
}
