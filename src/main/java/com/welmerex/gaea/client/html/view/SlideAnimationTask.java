package com.welmerex.gaea.client.html.view;

/**
 * Draws the next frame of a card carousel's horizontal settle slide, as long as its paint keeps posting it.
 */
class SlideAnimationTask implements Runnable {
	final CardCarouselView owner;

	SlideAnimationTask(CardCarouselView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.requestRedraw();
	}
}
