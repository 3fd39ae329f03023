package com.welmerex.gaea.client.html.activity;

import android.view.View;

import java.io.File;

/**
 * The directory picker's sdcard button: goes to the top of the storage card.
 */
class SdcardButtonListener implements View.OnClickListener {
	final SelectDirActivity activity;

	SdcardButtonListener(SelectDirActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		File sdcard = new File(activity.startPath);
		activity.navigateTo(sdcard.isDirectory() ? sdcard : activity.rootDir);
	}
}
