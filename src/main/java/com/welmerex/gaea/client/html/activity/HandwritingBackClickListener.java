package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * The title bar's back button: leaves without saving.
 */
class HandwritingBackClickListener implements View.OnClickListener {
	final HandwritingActivity activity;

	HandwritingBackClickListener(HandwritingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
