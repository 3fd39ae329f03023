package com.welmerex.gaea.client.html.js;

import com.welmerex.xpush.data.PushInfo;

import org.mozilla.javascript.ScriptableObject;

/**
 * A received push message handed to the page's push callback; its fields are read from the
 * stored message, and are null when the message was not found.
 */
public class JSPushInfo extends ScriptableObject {

	private static final long serialVersionUID = -3263470931577101046L;

	/** The stored message, or null. */
	public PushInfo pushInfo;

	public String jsGet_title() {
		return pushInfo != null ? text(pushInfo.title) : null;
	}

	public String jsGet_channel() {
		return pushInfo != null ? text(pushInfo.channel) : null;
	}

	public String jsGet_docId() {
		return pushInfo != null ? text(pushInfo.docId) : null;
	}

	public String jsGet_receiveDate() {
		return pushInfo != null ? text(pushInfo.receiveDate) : null;
	}

	public String jsGet_hasAttach() {
		return pushInfo != null ? text(pushInfo.hasAttach) : null;
	}

	private static String text(Object value) {
		return value != null ? value.toString() : null;
	}

	@Override
	public String getClassName() {
		return "JSPushInfo";
	}
}
