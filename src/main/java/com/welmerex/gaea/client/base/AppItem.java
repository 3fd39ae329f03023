package com.welmerex.gaea.client.base;

/**
 * An app as the desktop's lists show it: what a tap opens (appPath, the app id), its name, its
 * description and its icon file.
 */
public class AppItem {
	public String appPath;
	public String name;
	public String description;
	public String iconPath;
}
