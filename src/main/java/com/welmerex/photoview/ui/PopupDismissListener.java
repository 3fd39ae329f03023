package com.welmerex.photoview.ui;

import android.widget.PopupWindow;

/**
 * Fades the dimmed backdrop out when the page list popup closes.
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {
	final ShowPopupClickListener listener;

	PopupDismissListener(ShowPopupClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDismiss() {
		listener.activity.fadeOutOverlay();
	}
}
