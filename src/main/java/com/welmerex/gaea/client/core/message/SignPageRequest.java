package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.AppLaunchRequest;

/**
 * Asks for the page of a signature.
 */
public class SignPageRequest extends ActionEvent {
	public AppLaunchRequest appRequest;
	public boolean isSignature;
	public Object pageIndex;
	public Object pageKey;
	public String pageUrl;
	public Object sessionId;
}
