package com.welmerex.gaea.client.core.listener;

import android.content.DialogInterface;

/**
 * Repaints the stack when a dialog page is cancelled with the back key.
 */
class DialogPageCancelListener implements DialogInterface.OnCancelListener {
	final PageStack stack;

	DialogPageCancelListener(PageStack pageStack) {
		stack = pageStack;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		stack.postRefresh();
	}
}
