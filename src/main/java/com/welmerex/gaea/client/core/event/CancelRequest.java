package com.welmerex.gaea.client.core.event;

/**
 * Cancels the connection request with the given id.
 */
public class CancelRequest extends ActionEvent {
	public boolean cancelAll;
	public int requestId;

	public CancelRequest() {
		super(105);
	}

	public CancelRequest(int requestId) {
		super(105);
		this.requestId = requestId;
	}
}
