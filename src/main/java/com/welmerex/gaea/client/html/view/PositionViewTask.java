package com.welmerex.gaea.client.html.view;

import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.config.Rect2;

/**
 * Moves a native component's Android view over the rectangle the page gave it, on the handler
 * thread.
 */
class PositionViewTask implements Runnable {
	final NativeComponentView owner;
	final Rect2 rect;

	PositionViewTask(NativeComponentView owner, Rect2 rect) {
		this.owner = owner;
		this.rect = new Rect2(rect);
	}

	@Override
	public void run() {
		if (owner.view == null) {
			return;
		}
		owner.view.setLayoutParams(new AbsoluteLayout.LayoutParams(rect.width, rect.height, rect.x,
				rect.y));
	}
}
