package com.welmerex.gaea.client.core.event;

/**
 * The answer to an error log upload, for the data manager (code 83).
 */
public class ErrorLogResponse extends ActionEvent {
	public byte[] body;
	public int code;
	public int status;

	public ErrorLogResponse() {
		super(83);
	}
}
