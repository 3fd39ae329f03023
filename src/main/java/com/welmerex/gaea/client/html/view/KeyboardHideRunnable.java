package com.welmerex.gaea.client.html.view;

/**
 * Ends editing after a rotation closed the keyboard: the text is committed to its field and the
 * canvas redraws the page at its new size.
 */
class KeyboardHideRunnable implements Runnable {
	final ScreenView owner;

	KeyboardHideRunnable(ScreenView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.isEditing()) {
			owner.hideInput();
		}
		if (owner.getCanvas() != null) {
			owner.getCanvas().invalidate();
		}
	}
}
