package com.welmerex.gaea.client.html.view;

/**
 * Starts a card carousel's finger-driven slide toward the previous column by drawing its first frame.
 */
class SlideRightTask implements Runnable {
	final CardCarouselView owner;

	SlideRightTask(CardCarouselView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.requestRedraw();
	}
}
