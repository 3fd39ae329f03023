package com.welmerex.photoview.ui;

import android.view.View;

/**
 * The exit button: closes the preview.
 */
class ExitClickListener implements View.OnClickListener {
	final ViewPagerActivity activity;

	ExitClickListener(ViewPagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
