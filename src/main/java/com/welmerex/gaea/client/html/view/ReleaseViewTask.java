package com.welmerex.gaea.client.html.view;

import android.view.ViewGroup;

/**
 * Takes a released native component's Android view off the page, on the main thread.
 */
class ReleaseViewTask implements Runnable {
	final NativeComponentView owner;

	ReleaseViewTask(NativeComponentView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.view == null) {
			return;
		}
		if (owner.view.getParent() instanceof ViewGroup) {
			((ViewGroup) owner.view.getParent()).removeView(owner.view);
		}
		owner.view = null;
	}
}
