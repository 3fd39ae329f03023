package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

/**
 * Steps a menu bar's popup animation: 1021 and 1022 open the popup below or above the bar, 1023
 * and 1024 close it. Each message moves the popup edge by the bar's step; the bar's next frame
 * sends the next message while the animation lasts.
 */
class MenuBarHandler extends Handler {
	final MenuBar owner;

	MenuBarHandler(MenuBar owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (owner.menuBarRect == null || !owner.isAnimating) {
			return;
		}
		int step = Math.max(owner.animationStep, 1);
		switch (msg.what) {
		case 1021:
			// Grows downward from the bar.
			owner.menuBarRect.height += step;
			if (owner.menuBarRect.height >= owner.animationDistance) {
				owner.menuBarRect.height = owner.animationDistance;
				owner.isAnimating = false;
			}
			break;
		case 1022:
			// Grows upward: the top edge moves up as the height grows.
			owner.menuBarRect.y -= step;
			owner.menuBarRect.height += step;
			if (owner.menuBarRect.height >= owner.animationDistance) {
				owner.menuBarRect.y = owner.animationStart;
				owner.menuBarRect.height = owner.animationDistance;
				owner.isAnimating = false;
			}
			break;
		case 1023:
			owner.menuBarRect.height -= step;
			if (owner.menuBarRect.height <= 0) {
				owner.menuBarRect.height = 0;
				owner.isAnimating = false;
				owner.animationHiding = false;
				owner.isMenuOpen = false;
			}
			break;
		case 1024:
			owner.menuBarRect.y += step;
			owner.menuBarRect.height -= step;
			if (owner.menuBarRect.height <= 0) {
				owner.menuBarRect.y = owner.animationStart + owner.animationDistance;
				owner.menuBarRect.height = 0;
				owner.isAnimating = false;
				owner.animationHiding = false;
				owner.isMenuOpen = false;
			}
			break;
		default:
			return;
		}
		owner.requestRedraw();
	}
}
