package com.welmerex.xloc.net.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to a location report (types 2 and 8): how many positions the server took.
 */
public class LocateRequest extends ResponseHandler {
	public int accepted;

	@Override
	protected void parseBody(JSONObject json) throws JSONException {
		accepted = json.optInt("accepted", 0);
	}
}
