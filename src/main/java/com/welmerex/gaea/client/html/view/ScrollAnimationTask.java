package com.welmerex.gaea.client.html.view;

/**
 * Draws the next frame of a card carousel's vertical settle, as long as its paint keeps posting it.
 */
class ScrollAnimationTask implements Runnable {
	final CardCarouselView owner;

	ScrollAnimationTask(CardCarouselView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.requestRedraw();
	}
}
