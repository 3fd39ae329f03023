package com.welmerex.gaea.client.html.view;

/**
 * Redraws a card carousel after its first column was clamped at the snap point.
 */
class ClampTask implements Runnable {
	final CardCarouselView owner;

	ClampTask(CardCarouselView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.requestRedraw();
	}
}
