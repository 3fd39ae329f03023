package com.welmerex.photoview.ui;

import android.view.View;

/**
 * The menu's last-page button.
 */
class EndClickListener implements View.OnClickListener {
	final ViewPagerActivity activity;

	EndClickListener(ViewPagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.currentPage == activity.totalPage) {
			activity.showEndToast();
			return;
		}
		activity.preloadNeeded = false;
		activity.pagingDirection = PagingDirection.GOING_LAST;
		activity.loadPage(activity.totalPage);
	}
}
