package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch outside the popup window closes the popup grid.
 */
class PopupTouchInterceptor implements View.OnTouchListener {
	final TabbarmenuLayout layout;

	PopupTouchInterceptor(TabbarmenuLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			layout.hidePopup();
			return true;
		}
		return false;
	}
}
