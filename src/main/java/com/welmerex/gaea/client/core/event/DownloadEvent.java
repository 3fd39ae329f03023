package com.welmerex.gaea.client.core.event;

/**
 * Hands downloaded bytes to the page manager (code 26), which caches them or passes them to the
 * target.
 */
public class DownloadEvent extends ActionEvent {
	public byte[] content;
	public String downloadUrl;
	public Object encoding;
	public String pageUrl;
	public byte[] payload;
	public int requestFlag;
	public int requestType;
	public Object tag;
	public DownloadTarget target;
	public Object type;

	public DownloadEvent() {
		super(26);
	}
}
