package com.welmerex.gaea.client.html.js;

/**
 * A stored push message looked up by its record id (Util.getDirectPushInfo); read like
 * {@link JSPushInfo}.
 */
public class JSDirectPushInfo extends JSPushInfo {

	private static final long serialVersionUID = 6110926009232788427L;

	@Override
	public String getClassName() {
		return "JSDirectPushInfo";
	}
}
