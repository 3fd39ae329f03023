package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebViewClient;

/**
 * OK button of the dialog that a web client shows for a page load error: it closes the dialog.
 */
class DialogDismissListener implements DialogInterface.OnClickListener {
	final WebViewClient client;
	final AlertDialog dialog;

	DialogDismissListener(WebViewClient client, AlertDialog dialog) {
		this.client = client;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface di, int which) {
		dialog.dismiss();
	}
}
