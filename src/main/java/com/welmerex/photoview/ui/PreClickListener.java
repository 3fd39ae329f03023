package com.welmerex.photoview.ui;

import android.view.View;

/**
 * The menu's previous-page button.
 */
class PreClickListener implements View.OnClickListener {
	final ViewPagerActivity activity;

	PreClickListener(ViewPagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.goPrevious();
	}
}
