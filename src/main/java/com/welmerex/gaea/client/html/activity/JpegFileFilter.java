package com.welmerex.gaea.client.html.activity;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the JPEG files the continuous camera saves.
 */
class JpegFileFilter implements FileFilter {
	final ContinueCameraActivity activity;

	JpegFileFilter(ContinueCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(File file) {
		String name = file.getName().toLowerCase();
		return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg"));
	}
}
