package com.welmerex.gaea.client.view;

import android.graphics.drawable.Drawable;

/**
 * One row of a directory list: a file or directory name with its icon and text colour. Items sort
 * by name, ignoring case.
 */
public class FileListItem implements Comparable<FileListItem> {
	private final String name;
	private final Drawable icon;
	private int textColor = 0xff000000;

	public FileListItem(String name, Drawable icon) {
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int compareTo(FileListItem other) {
		return name.compareToIgnoreCase(other.name);
	}
}
