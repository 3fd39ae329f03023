package com.welmerex.gaea.client.core.event;

/**
 * Asks the page manager (code 51) to open a url.
 */
public class OpenUrlEvent extends ActionEvent {
	public String body;
	public String charset;
	public String data;
	public String extraInfo;
	public String fileType;
	public String filename;
	public AppLaunchRequest form;
	public boolean hasFile;
	public String method;
	public String originalFileUrl;
	public int pageIndex;
	public String pageNum;
	public String path;
	public String srcFileUrl;

	public OpenUrlEvent() {
		super(51);
	}
}
