/*
 * Opens and closes the desktop's right-hand slide panel, with slideOpen as its state. Opening
 * resets the tab strip to the first tab, shifts slideView, hides the overlay and rebuilds the menu
 * list. Closing moves the view back to x 0 and leaves the rest to the activity's closeSlide.
 */
package com.welmerex.gaea.client.html.activity;

import android.graphics.Color;
import android.view.View;

import com.welmerex.gaea.client.common.MenuAdapter;
import com.welmerex.gaea.client.app.SrvManager;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * 门户首页右侧滑动面板显示切换控制
 * 
 */
class DeskTopSlideToggleListener implements View.OnClickListener {

	final DeskTopActivity activity;

	DeskTopSlideToggleListener(DeskTopActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		if (activity.slideOpen) {
			activity.slideView.startAnimation(activity.slideInAnim);
			activity.slideParams.x = 0;
			activity.slideView.setLayoutParams(activity.slideParams);
			activity.closeSlide();
			activity.slideOpen = false;
		} else {

			activity.tabOneView.setBackgroundColor(Color
					.parseColor("#ed6c00"));
			activity.tabTwoView.setBackgroundColor(Color
					.parseColor("#e5e5e5"));

			activity.tabOneText.setTextColor(Color
					.parseColor("#f7f7f7"));
			activity.tabTwoText
					.setTextColor(android.graphics.Color.parseColor("#808080"));

			activity.tabOneList.setVisibility(View.VISIBLE);
			activity.tabTwoList.setVisibility(View.GONE);

			activity.slideView.startAnimation(activity.slideOutAnim);
			// The shift mirrors the panel toggle's: slideWidth minus 48dp, e.g. 300 - 96 = 204px
			// at 2x density.
			activity.slideParams.x = activity.slideWidth
					- AppUtil.dp(48);
			activity.slideView.setLayoutParams(activity.slideParams);
			activity.overlayView.setVisibility(View.GONE);


			{
				activity.menuView.setVisibility(View.VISIBLE);
				activity.slideOpen = true;
				activity.menuHelper.refresh();
				// Clearing the adapter first drops the old list before a fresh MenuAdapter is
				// attached in mode 1, the same mode the first tab uses.
				activity.listView.setAdapter(null);
				MenuAdapter adapter = new MenuAdapter(activity, 1);
				activity.listView.setAdapter(adapter);
				SrvManager.notifyHomeApp(null, activity);
			}

		}
	}
}
