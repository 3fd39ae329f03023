package com.welmerex.gaea.client.html.view;

/**
 * Draws the next frame of a card carousel's finger-driven slide, as long as its paint keeps posting it.
 */
class DragSlideTask implements Runnable {
	final CardCarouselView owner;

	DragSlideTask(CardCarouselView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.requestRedraw();
	}
}
