package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.config.AppConfig2;

import java.io.File;

/**
 * The directory picker's home button: goes to the client's own data folder when it lies inside
 * the picker's root, else to the root.
 */
class HomeButtonListener implements View.OnClickListener {
	final SelectDirActivity activity;

	HomeButtonListener(SelectDirActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		File home = AppConfig2.fileRootPath != null ? new File(AppConfig2.fileRootPath) : null;
		if (home == null || !home.isDirectory()
				|| !home.getAbsolutePath().startsWith(activity.rootDir.getAbsolutePath())) {
			home = activity.rootDir;
		}
		activity.navigateTo(home);
	}
}
