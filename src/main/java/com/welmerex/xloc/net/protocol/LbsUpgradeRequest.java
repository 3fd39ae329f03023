package com.welmerex.xloc.net.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to an upgrade check (type 3): the newest version of the location client and where to
 * get it.
 */
public class LbsUpgradeRequest extends ResponseHandler {
	public String version = "";
	public String url = "";

	@Override
	protected void parseBody(JSONObject json) throws JSONException {
		version = json.optString("version", "");
		url = json.optString("url", "");
	}
}
