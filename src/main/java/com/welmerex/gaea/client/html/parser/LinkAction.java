package com.welmerex.gaea.client.html.parser;

import com.welmerex.gaea.client.util.AppUtil;

/**
 * A link that a view asks its page to follow: the address, where to open it (target code), the
 * app it belongs to, and the script, callback and extra data that go with it.
 */
public class LinkAction {
	public String url;
	public Short target = Short.valueOf((short) 0);
	public String appId;
	public String script;
	public String callback;
	public String extra;
	public String fileName;
	public String charset;
	public boolean replace;

	public LinkAction() {
	}

	/** A link to url opened in the named target ("_blank", "_self" ...) of the app appId. */
	public LinkAction(String url, String target, String appId) {
		this.url = url;
		this.target = Short.valueOf(AppUtil.parseTarget(target));
		this.appId = appId;
	}

	/** Two links are the same when they lead to the same address in the same target. */
	public boolean equals(Object obj) {
		if (!(obj instanceof LinkAction)) {
			return false;
		}
		LinkAction other = (LinkAction) obj;
		return url != null && url.equals(other.url) && target != null && target.equals(other.target);
	}

	public int hashCode() {
		return url == null ? 0 : url.hashCode();
	}
}
