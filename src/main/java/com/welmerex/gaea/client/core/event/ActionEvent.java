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
	 */
	public static String imageCacheDir = AppUtil.getDirPath("imagecache/");
	public static String imageCachePath = imageCacheDir;
	public static String CACHE_PATH = imageCacheDir;
	public static String CACHE_DIR = imageCacheDir;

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
}
