package com.welmerex.gaea.client.common;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;

/**
 * Gives a finished-download row the screen's pressed colour while it is touched and its normal
 * colour again afterwards; the touch is not consumed, so the row's click still fires.
 */
class DownloadedTouchListener implements View.OnTouchListener {
	final DownloadedListAdapter adapter;
	final RelativeLayout layout;
	final DownLoadManagerActivity activity;

	DownloadedTouchListener(DownloadedListAdapter adapter, RelativeLayout layout, DownLoadManagerActivity activity) {
		this.adapter = adapter;
		this.layout = layout;
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			layout.setBackgroundColor(activity.itemPressedColor);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			layout.setBackgroundColor(activity.itemBackgroundColor);
			break;
		default:
			break;
		}
		return false;
	}
}
