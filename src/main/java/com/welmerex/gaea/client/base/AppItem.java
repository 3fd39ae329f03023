package com.welmerex.gaea.client.base;

/**
 * One app in a desktop list: where it is installed (its app id path), and what the row shows.
 */
public class AppItem {
	public String appPath;
	public String name;
	public String description;
	public String iconPath;
}
