package com.welmerex.gaea.client.nativeapp.util;

import com.welmerex.gaea.client.config.AppConfig2;

/**
 * Where the native app centre keeps its downloaded files: icons are cached under
 * data/nativeapp/icons/ with a name made from their url.
 */
public class LocalPathUtil {

	/**
	 * The cache file of an icon url, or null for an empty url. The name keeps the url's last
	 * segment and adds the url's hash, so two urls ending alike do not share a file; for example
	 * "http://h/a/logo.png" gives ".../icons/&lt;hash&gt;_logo.png".
	 */
	public static String getLocalPath(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		String name = url;
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return AppConfig2.getFileRootPath() + "data/nativeapp/icons/" + Integer.toHexString(url.hashCode()) + "_" + name;
	}
}
