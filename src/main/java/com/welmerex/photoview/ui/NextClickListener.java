package com.welmerex.photoview.ui;

import android.view.View;

/**
 * The menu's next-page button.
 */
class NextClickListener implements View.OnClickListener {
	final ViewPagerActivity activity;

	NextClickListener(ViewPagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.goNext();
	}
}
