package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * Base of every event, request and message that pages, views and modules send each other through
 * the {@link MessageDispatcher}. Its code tells the receiving module's handleEvent which case runs.
 */
public class ActionEvent {
	/**
	 * Directory where downloaded images are cached; the four names are the ones the views use.
	 * Set by setCacheDir when the dispatcher starts, once the data root is known.
	 */
	public static String imageCacheDir;
	public static String imageCachePath;
	public static String CACHE_PATH;
	public static String CACHE_DIR;

	/** The code the receiving module switches on. */
	private int code;

	public String appId;
	public String callback;
	public String extra;
	public String fileName;
	public FormData formData;
	public HtmlPage2 page;
	public String url;
	/** Sends the request even when no gateway host is configured. */
	public boolean forceSend;

	public ActionEvent() {
		this(0);
	}

	public ActionEvent(int code) {
		this.code = code;
	}

	public int getAction() {
		return this.code;
	}

	public int getType() {
		return this.code;
	}

	public int a() {
		return this.code;
	}

	/**
	 * Points the image cache names at the imagecache directory under the data root.
	 */
	public static void setCacheDir() {
		String dir = AppUtil.getDirPath("imagecache/");
		imageCacheDir = dir;
		imageCachePath = dir;
		CACHE_PATH = dir;
		CACHE_DIR = dir;
	}
}
