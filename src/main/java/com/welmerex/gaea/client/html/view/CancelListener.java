package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

/**
 * Cancelling the dialog that shows a page script's alert cancels the alert to the script, so the
 * script goes on.
 */
class CancelListener implements DialogInterface.OnCancelListener {
	final WebChromeClient client;
	final JsResult result;

	CancelListener(WebChromeClient client, JsResult result) {
		this.client = client;
		this.result = result;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		result.cancel();
	}
}
