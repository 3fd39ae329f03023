package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.HtmlView2;

/**
 * Hands downloaded bytes to the page manager (code 26), which caches them or passes them to the
 * view that asked for them, if its page (page, pageUrl, appId) is still open.
 */
public class DownloadEvent extends ActionEvent {
	public byte[] content;
	public String pageUrl;
	public int requestFlag;
	public int requestType;
	public Object tag;
	/** the view the bytes are for */
	public HtmlView2 target;
	/** the bytes are written to the image cache before the target is told */
	public boolean cacheToFile;

	public DownloadEvent() {
		super(26);
	}
}
