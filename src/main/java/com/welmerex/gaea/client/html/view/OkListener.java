package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

/**
 * OK button of the dialog that shows a page script's alert: it confirms the alert to the script.
 */
class OkListener implements DialogInterface.OnClickListener {
	final WebChromeClient client;
	final JsResult result;

	OkListener(WebChromeClient client, JsResult result) {
		this.client = client;
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
