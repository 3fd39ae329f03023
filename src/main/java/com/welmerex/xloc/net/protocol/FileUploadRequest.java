package com.welmerex.xloc.net.protocol;

/**
 * Upload of a file (the location log) to an address the server gave: the file is sent gzipped.
 */
public class FileUploadRequest extends BaseRequest {
	public String url = "";
	public String filePath = "";

	public FileUploadRequest() {
		super(6);
	}
}
