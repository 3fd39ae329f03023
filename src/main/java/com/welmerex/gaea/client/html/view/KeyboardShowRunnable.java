package com.welmerex.gaea.client.html.view;

/**
 * Redraws the page after the keyboard opened or closed over it, moving the editor back over its
 * field while editing goes on.
 */
class KeyboardShowRunnable implements Runnable {
	final ScreenView owner;

	KeyboardShowRunnable(ScreenView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.isEditing()) {
			owner.refreshInput(owner.inputRect);
		}
		if (owner.getCanvas() != null) {
			owner.getCanvas().invalidate();
		}
	}
}
