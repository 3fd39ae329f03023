package com.welmerex.gaea.client.html.view;

/**
 * Starts a card carousel's finger-driven slide toward the next column by drawing its first frame.
 */
class SlideLeftTask implements Runnable {
	final CardCarouselView owner;

	SlideLeftTask(CardCarouselView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.requestRedraw();
	}
}
