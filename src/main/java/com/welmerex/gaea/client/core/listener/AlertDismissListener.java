package com.welmerex.gaea.client.core.listener;

import android.content.DialogInterface;

/**
 * Shows the current page again once an alert of the stack is dismissed.
 */
class AlertDismissListener implements DialogInterface.OnDismissListener {
	final PageStack stack;

	AlertDismissListener(PageStack pageStack) {
		stack = pageStack;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		stack.showCurrentPage();
	}
}
