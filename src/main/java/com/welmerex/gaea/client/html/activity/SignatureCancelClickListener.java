package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * The signature screen's cancel button: leaves without saving, ending the page view's redraw
 * state.
 */
class SignatureCancelClickListener implements View.OnClickListener {
	final NewDocActivity activity;

	SignatureCancelClickListener(NewDocActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.signatureView != null) {
			activity.signatureView.finishRedraw();
		}
		activity.finish();
	}
}
