package com.welmerex.gaea.client.core.event;

/**
 * Closes the session of an app's stack in the connection module (code 39).
 */
public class CloseStackEvent extends ActionEvent {
	public boolean animated;
	public boolean closeCurrent;
	public boolean closeSelf;
	public boolean reload;

	public CloseStackEvent() {
		super(39);
	}

	public CloseStackEvent(String appId) {
		super(39);
		this.appId = appId;
	}
}
