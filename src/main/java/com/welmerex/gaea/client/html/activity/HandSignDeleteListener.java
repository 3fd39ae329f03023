package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * The signature popup's delete button: wipes the canvas.
 */
class HandSignDeleteListener implements View.OnClickListener {
	final HandSignPopupWindow popup;

	HandSignDeleteListener(HandSignPopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.signWritingLayout.clear();
	}
}
