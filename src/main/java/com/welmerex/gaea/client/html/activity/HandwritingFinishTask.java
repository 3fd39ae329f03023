package com.welmerex.gaea.client.html.activity;

/**
 * Closes the handwriting screen once the saved drawing has been handed to the page.
 */
class HandwritingFinishTask implements Runnable {
	final HandwritingDoneListener listener;

	HandwritingFinishTask(HandwritingDoneListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.activity.finish();
	}
}
