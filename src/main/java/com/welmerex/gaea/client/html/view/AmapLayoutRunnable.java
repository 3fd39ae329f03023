package com.welmerex.gaea.client.html.view;

import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * Places the screen's AMap view at the given layout and shows it, unless the map was hidden.
 */
class AmapLayoutRunnable implements Runnable {
	final ScreenView owner;
	final AbsoluteLayout.LayoutParams params;

	AmapLayoutRunnable(ScreenView owner, AbsoluteLayout.LayoutParams params) {
		this.owner = owner;
		this.params = params;
	}

	@Override
	public void run() {
		if (owner.amapView == null) {
			return;
		}
		if (owner.amapView.getParent() == null) {
			owner.addView(owner.amapView, params);
		} else {
			owner.amapView.setLayoutParams(params);
		}
		if (!owner.gmapHidden) {
			owner.amapView.setVisibility(View.VISIBLE);
		}
	}
}
