package com.welmerex.gaea.client.core.listener;

import com.welmerex.gaea.client.html.view.HtmlView2;

/**
 * One tick of a view's repeating timer (started by a timer start request, code 53): hands the
 * timer id to the view's onItemChanged on the UI thread.
 */
class ViewTimerTask implements Runnable {
	final HtmlView2 view;
	final int timerId;

	ViewTimerTask(HtmlView2 view, int timerId) {
		this.view = view;
		this.timerId = timerId;
	}

	@Override
	public void run() {
		view.onItemChanged(timerId);
	}
}
