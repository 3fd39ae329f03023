package com.welmerex.gaea.client.core.event;

/**
 * Asks the data manager (code 78) to download a file.
 */
public class DownloadRequest extends ActionEvent {
	public Object action;
	public String body;
	public String charset;
	public String data;
	public String extraInfo;
	public String extraInfo2;
	public String fileType;
	public String filename;
	public AppLaunchRequest form;
	public boolean keepFile;
	public int pageIndex;
	public String pageNum;
	public String path;
	public Object retain;
	public Object targetCharset;

	public DownloadRequest() {
		super(78);
	}
}
