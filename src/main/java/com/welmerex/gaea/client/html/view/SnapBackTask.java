package com.welmerex.gaea.client.html.view;

/**
 * Redraws a card carousel after its columns snapped back into place.
 */
class SnapBackTask implements Runnable {
	final CardCarouselView owner;

	SnapBackTask(CardCarouselView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.requestRedraw();
	}
}
