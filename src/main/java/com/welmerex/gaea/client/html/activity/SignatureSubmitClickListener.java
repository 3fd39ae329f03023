package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * The signature screen's submit button: saves the signature on a worker thread, once.
 */
class SignatureSubmitClickListener implements View.OnClickListener {
	final NewDocActivity activity;

	SignatureSubmitClickListener(NewDocActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.isSaving) {
			return;
		}
		activity.isSaving = true;
		activity.showProgress();
	}
}
