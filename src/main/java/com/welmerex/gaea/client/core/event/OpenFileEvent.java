package com.welmerex.gaea.client.core.event;

/**
 * Asks the data manager (code 12) to open a file.
 */
public class OpenFileEvent extends ActionEvent {
	public String channelId;
	public Object closeOnExit;
	public boolean directOpen;
	public int openMode;
	public String pageUrl;
	public String path;
	public String pushIdentifier;

	public OpenFileEvent() {
		super(12);
	}
}
