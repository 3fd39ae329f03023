package com.welmerex.gaea.client.html.view;

import java.io.File;

/**
 * A file that sorts by its last-modified time, oldest first, so that the last of a sorted array is
 * the latest file.
 */
public class FileEntry implements Comparable<FileEntry> {
	private final File file;
	private final long modified;

	public FileEntry(File file) {
		this.file = file;
		this.modified = file.lastModified();
	}

	public File getFile() {
		return file;
	}

	@Override
	public int compareTo(FileEntry other) {
		if (modified < other.modified) {
			return -1;
		}
		return modified > other.modified ? 1 : 0;
	}
}
