package com.welmerex.gaea.client.html.activity;

import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.config.Rect2;

/**
 * Touches on the dimmed area around the signature box close the popup without saving.
 */
class HandSignTouchListener implements View.OnTouchListener {
	final HandSignPopupWindow popup;
	final Rect2 size;

	HandSignTouchListener(HandSignPopupWindow popup, Rect2 size) {
		this.popup = popup;
		this.size = size;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int left = (v.getWidth() - size.width) / 2;
			int top = (v.getHeight() - size.height) / 2;
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (x < left || x > left + size.width || y < top || y > top + size.height) {
				popup.dismiss();
			}
		}
		return true;
	}
}
