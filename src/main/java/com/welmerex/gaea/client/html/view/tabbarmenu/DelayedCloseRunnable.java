package com.welmerex.gaea.client.html.view.tabbarmenu;

/**
 * Posted shortly after a popup item was tapped: closes the popup grid.
 */
class DelayedCloseRunnable implements Runnable {
	final PopupItemClickListener listener;

	DelayedCloseRunnable(PopupItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.layout.hidePopup();
	}
}
