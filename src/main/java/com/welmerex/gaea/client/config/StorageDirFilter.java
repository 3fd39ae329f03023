package com.welmerex.gaea.client.config;

import java.io.File;
import java.io.FileFilter;

/** Accepts the directories beside the default external storage that may be storage volumes. */
public class StorageDirFilter implements FileFilter {

	public boolean accept(File file) {
		String name = file.getName().toLowerCase();
		return file.isDirectory() && (name.startsWith("sdcard") || name.startsWith("extsd") || name.startsWith("emulated")
				|| name.startsWith("usb") || name.startsWith("external"));
	}
}
