package com.welmerex.gaea.client.html.activity.photoupload;

import android.view.View;

/**
 * The album screen's back button: closes it.
 */
class AlbumBackClickListener implements View.OnClickListener {
	final PhotoUploadAbumActivity activity;

	AlbumBackClickListener(PhotoUploadAbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.goBack();
	}
}
