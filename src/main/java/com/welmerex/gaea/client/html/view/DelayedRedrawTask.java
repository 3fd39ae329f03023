package com.welmerex.gaea.client.html.view;

/**
 * Draws a native component view again once its page may have its layout, when the first try
 * found none.
 */
class DelayedRedrawTask implements Runnable {
	final NativeComponentView owner;

	DelayedRedrawTask(NativeComponentView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.requestRedraw();
	}
}
