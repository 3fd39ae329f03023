package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

/**
 * Steps a carousel's snap animation on the main thread: each message moves the content one step
 * toward the selected item, and the next frame queues the next message while the snap lasts.
 */
class CarouselHandler extends Handler {
	final CarouselView owner;

	CarouselHandler(CarouselView owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (owner.destroyed) {
			return;
		}
		if (owner.snapPending) {
			owner.animateScroll();
		}
		owner.requestRedraw();
	}
}
