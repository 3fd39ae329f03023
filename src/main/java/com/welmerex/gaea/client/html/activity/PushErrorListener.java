package com.welmerex.gaea.client.html.activity;

import android.content.DialogInterface;

/**
 * The OK of the push splash's install failure alert: the splash closes.
 */
class PushErrorListener implements DialogInterface.OnClickListener {
	final WelcomePushHandler handler;

	PushErrorListener(WelcomePushHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		handler.activity.finish();
	}
}
