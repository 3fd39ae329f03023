package com.welmerex.gaea.client.core.listener;

import android.content.DialogInterface;

/**
 * Shows the page under a dialog page again once the dialog is dismissed.
 */
class DialogPageDismissListener implements DialogInterface.OnDismissListener {
	final PageStack stack;

	DialogPageDismissListener(PageStack pageStack) {
		stack = pageStack;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		stack.showCurrentPage();
	}
}
