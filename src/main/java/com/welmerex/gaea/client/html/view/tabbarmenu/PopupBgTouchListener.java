package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.view.MotionEvent;
import android.view.View;

/**
 * A tap on the popup's background, outside its grid, closes the popup grid.
 */
class PopupBgTouchListener implements View.OnTouchListener {
	final TabbarmenuLayout layout;

	PopupBgTouchListener(TabbarmenuLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			layout.hidePopup();
		}
		return true;
	}
}
