package com.welmerex.gaea.client.html.activity;

import android.content.DialogInterface;

/**
 * The OK of the install failure alert: the splash closes.
 */
class WelcomeErrorListener implements DialogInterface.OnClickListener {
	final WelcomeHandler handler;

	WelcomeErrorListener(WelcomeHandler welcomeHandler) {
		handler = welcomeHandler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		handler.activity.finish();
	}
}
