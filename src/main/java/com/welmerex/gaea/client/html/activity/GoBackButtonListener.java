package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * The directory picker's title bar back button: leaves without picking.
 */
class GoBackButtonListener implements View.OnClickListener {
	final SelectDirActivity activity;

	GoBackButtonListener(SelectDirActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
