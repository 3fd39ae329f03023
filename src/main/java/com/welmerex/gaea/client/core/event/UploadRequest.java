package com.welmerex.gaea.client.core.event;

/**
 * Asks the data manager (code 79) to upload a file.
 */
public class UploadRequest extends ActionEvent {
	public String body;
	public String charset;
	public String data;
	public String extraInfo;
	public String extraInfo2;
	public String fileType;
	public String filename;
	public AppLaunchRequest form;
	public boolean hasFile;
	public String method;
	public int pageIndex;
	public String pageNum;
	public String path;

	public UploadRequest() {
		super(79);
	}
}
