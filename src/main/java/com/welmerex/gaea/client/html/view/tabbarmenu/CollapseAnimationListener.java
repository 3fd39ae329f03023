package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the toggle button has turned back, closes the popup window and the translucent layer
 * behind it.
 */
class CollapseAnimationListener implements Animation.AnimationListener {
	final TabbarmenuLayout layout;

	CollapseAnimationListener(TabbarmenuLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (layout.popupWindow != null && layout.popupWindow.isShowing()) {
			layout.popupWindow.dismiss();
		}
		if (layout.popupBgFrame.getVisibility() == View.VISIBLE) {
			layout.popupBgFrame.setVisibility(View.GONE);
		}
		layout.toggleBgImage.setImageBitmap(layout.toggleBgBitmap);
	}
}
