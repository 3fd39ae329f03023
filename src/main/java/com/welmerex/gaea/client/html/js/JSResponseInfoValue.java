package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The answer to a data manager request as its success or fail callback gets it: status and
 * response text.
 */
public class JSResponseInfoValue extends ScriptableObject {

	private static final long serialVersionUID = 5902846640134447416L;

	public int status;

	public String responseText;

	public int jsGet_status() {
		return status;
	}

	public String jsGet_responseText() {
		return responseText;
	}

	@Override
	public String getClassName() {
		return "JSResponseInfoValue";
	}
}
