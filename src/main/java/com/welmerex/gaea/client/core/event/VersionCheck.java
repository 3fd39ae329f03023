package com.welmerex.gaea.client.core.event;

/**
 * Checks an app's version, locally or online, before its page opens.
 */
public class VersionCheck extends ActionEvent {
	public boolean online;
	public String version;

	public VersionCheck(String appId, String version) {
		this.appId = appId;
		this.version = version;
	}
}
