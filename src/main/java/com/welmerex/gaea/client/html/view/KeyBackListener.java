package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

/**
 * The back key on the dialog that shows a page script's alert confirms the alert and closes the
 * dialog; other keys are left to the dialog.
 */
class KeyBackListener implements DialogInterface.OnKeyListener {
	final WebChromeClient client;
	final JsResult result;

	KeyBackListener(WebChromeClient client, JsResult result) {
		this.client = client;
		this.result = result;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			result.confirm();
			dialog.dismiss();
		}
		return true;
	}
}
