package com.welmerex.gaea.client.html.activity.photoupload;

import android.view.View;

/**
 * The grid screen's back button: returns to the albums, keeping the picks.
 */
class BackClickListener implements View.OnClickListener {
	final ImageGridActivity activity;

	BackClickListener(ImageGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.goBack();
	}
}
