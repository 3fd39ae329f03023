package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

/**
 * Drives a tab bar's fling on the main thread: message 1031 moves the tabs one animation step.
 */
class TabHandler extends Handler {
	final TabBarView owner;

	TabHandler(TabBarView owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1031) {
			owner.animateScroll();
		}
	}
}
