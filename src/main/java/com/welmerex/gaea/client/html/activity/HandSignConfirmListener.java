package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * The signature popup's OK button: saves the signature for the page view and closes.
 */
class HandSignConfirmListener implements View.OnClickListener {
	final HandSignPopupWindow popup;

	HandSignConfirmListener(HandSignPopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.saveSignature();
		popup.dismiss();
	}
}
