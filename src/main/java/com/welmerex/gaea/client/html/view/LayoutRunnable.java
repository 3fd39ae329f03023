package com.welmerex.gaea.client.html.view;

/**
 * The last step of a canvas resize, run after the size change has gone through: the screen lays
 * out its children again and the canvas redraws the relaid page.
 */
class LayoutRunnable implements Runnable {
	final ScreenView owner;

	LayoutRunnable(ScreenView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.requestLayout();
		if (owner.getCanvas() != null) {
			owner.getCanvas().invalidate();
		}
	}
}
