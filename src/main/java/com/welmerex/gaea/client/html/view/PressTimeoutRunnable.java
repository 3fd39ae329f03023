package com.welmerex.gaea.client.html.view;

/**
 * Runs 300 ms after a press starts: if the press has not ended by then, the view is redrawn so it
 * shows its pressed state.
 */
class PressTimeoutRunnable implements Runnable {
	final HtmlView2 view;

	PressTimeoutRunnable(HtmlView2 view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (!view.pressed && view.pendingUpdate) {
			view.requestRedraw();
		}
	}
}
