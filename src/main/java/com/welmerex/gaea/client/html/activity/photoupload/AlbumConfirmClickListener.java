package com.welmerex.gaea.client.html.activity.photoupload;

import android.view.View;

/**
 * The album screen's confirm button: copies the picked photos into the caller's folder.
 */
class AlbumConfirmClickListener implements View.OnClickListener {
	final PhotoUploadAbumActivity activity;

	AlbumConfirmClickListener(PhotoUploadAbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.saveSelected();
	}
}
