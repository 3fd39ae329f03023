package com.welmerex.gaea.client.html.activity;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the picture files (jpg, jpeg, png, bmp, gif) of the continuous camera's folder.
 */
class ImageFileFilter implements FileFilter {
	final ContinueCameraActivity activity;

	ImageFileFilter(ContinueCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(File file) {
		if (!file.isFile()) {
			return false;
		}
		String name = file.getName().toLowerCase();
		return name.endsWith(".jpg") || name.endsWith(".jpeg")
				|| name.endsWith(".png") || name.endsWith(".bmp")
				|| name.endsWith(".gif");
	}
}
