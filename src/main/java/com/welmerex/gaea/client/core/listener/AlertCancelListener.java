package com.welmerex.gaea.client.core.listener;

import android.content.DialogInterface;

/**
 * Repaints the stack when an alert is cancelled with the back key.
 */
class AlertCancelListener implements DialogInterface.OnCancelListener {
	final PageStack stack;

	AlertCancelListener(PageStack pageStack) {
		stack = pageStack;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		stack.postRefresh();
	}
}
