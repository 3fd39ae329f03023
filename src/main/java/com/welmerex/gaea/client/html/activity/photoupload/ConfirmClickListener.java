package com.welmerex.gaea.client.html.activity.photoupload;

import android.app.Activity;
import android.view.View;

/**
 * The grid screen's confirm button: ends picking in this album and returns to the albums,
 * where the shared selection is saved.
 */
class ConfirmClickListener implements View.OnClickListener {
	final ImageGridActivity activity;

	ConfirmClickListener(ImageGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_OK);
		activity.goBack();
	}
}
