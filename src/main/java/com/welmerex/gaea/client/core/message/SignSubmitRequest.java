package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.core.event.ActionEvent;

/**
 * Submits a signature.
 */
public class SignSubmitRequest extends ActionEvent {
	public Object actionId;
	public String data;
	public boolean isAsync;
	public boolean isCached;
	public Object pageId;
	public Object pageUrl;
	public Object params;
	public Object sessionId;
	/** The link target of the page that submits. */
	public String linkTarget;
}
