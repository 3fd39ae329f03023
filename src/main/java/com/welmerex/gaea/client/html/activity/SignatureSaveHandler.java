package com.welmerex.gaea.client.html.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1000 from SignatureSaveThread: the signature file is written, so it is sent for the
 * page view and the screen closes.
 */
class SignatureSaveHandler extends Handler {
	final NewDocActivity activity;

	SignatureSaveHandler(NewDocActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 1000) {
			return;
		}
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		activity.isSaving = false;
		if (activity.signatureView != null) {
			activity.signatureView.saveSignatureFile(activity.saveName);
		}
		activity.finish();
	}
}
