package com.welmerex.gaea.client.core.event;

/**
 * Reports a failed request; status is the http status when there is one.
 */
public class ErrorEvent extends ActionEvent {
	public Object sourceId;
	public int type;
	public int status;

	public ErrorEvent() {
	}

	public ErrorEvent(int status) {
		this.status = status;
	}
}
