package com.welmerex.gaea.client.core.event;

/**
 * Reports an app's id and version to the data manager (code 32).
 */
public class AppInfoEvent extends ActionEvent {
	public String appVersion;
	public byte[] payload;

	public AppInfoEvent() {
		super(32);
	}
}
