package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;

/**
 * Finishes a keyboard resize with the values taken when it happened: when the keyboard opened
 * and the page content moved up by the offset, the editor moves up with its field; the canvas
 * then redraws.
 */
class ScrollAdjustRunnable implements Runnable {
	final ScreenView owner;
	final int previousHeight;
	final int newHeight;
	final int offset;

	ScrollAdjustRunnable(ScreenView owner, int previousHeight, int newHeight, int offset) {
		this.owner = owner;
		this.previousHeight = previousHeight;
		this.newHeight = newHeight;
		this.offset = offset;
	}

	@Override
	public void run() {
		if (owner.isEditing() && owner.isNativeMode() && newHeight < previousHeight && offset > 0) {
			Rect2 rect = new Rect2(owner.inputRect);
			rect.y -= offset;
			owner.refreshInput(rect);
		}
		if (owner.getCanvas() != null) {
			owner.getCanvas().invalidate();
		}
	}
}
