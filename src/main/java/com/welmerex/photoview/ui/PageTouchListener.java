package com.welmerex.photoview.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A tap on the pager (a touch that does not move past the touch slop) shows or hides the menu
 * and exit button; the touch is still left to the pager for paging.
 */
class PageTouchListener implements View.OnTouchListener {
	final ViewPagerActivity activity;

	float downX;
	float downY;
	boolean moved;

	PageTouchListener(ViewPagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				activity.toggleControls();
			}
			break;
		default:
			break;
		}
		return false;
	}
}
