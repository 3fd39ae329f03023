package com.welmerex.gaea.client.html.view;

/**
 * Worker body that keeps a carousel redrawing while it is dragged, until the gesture ends.
 */
class CarouselAnimationTask implements Runnable {
	final CarouselView owner;

	CarouselAnimationTask(CarouselView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.awaitStop();
	}
}
