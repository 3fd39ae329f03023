package com.welmerex.photoview.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Brings the end of a page load from the loading thread to the preview: what holds the page
 * number, arg1 is 1 when the page file is there.
 */
class ActivityHandler extends Handler {
	final ViewPagerActivity activity;

	ActivityHandler(ViewPagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.isFinishing()) {
			return;
		}
		activity.adapter.notifyDataSetChanged();
		activity.onPreloadFinished(msg.what);
	}
}
