package com.welmerex.gaea.client.html.view;

/**
 * The lock a web page's synchronous native call waits on, and the value the page hands back
 * through it.
 */
public class JsReturnHolder {
	public String retValue;
}
