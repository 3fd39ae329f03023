package com.welmerex.photoview.ui;

import android.view.View;

/**
 * The menu's first-page button.
 */
class StartClickListener implements View.OnClickListener {
	final ViewPagerActivity activity;

	StartClickListener(ViewPagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.currentPage == 1) {
			activity.showBeginToast();
			return;
		}
		activity.preloadNeeded = false;
		activity.loadPage(1);
	}
}
