package com.welmerex.xloc.net.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to a status change (type 1): the status the server now records for the device.
 */
public class StatusChangeRequest extends ResponseHandler {
	public String status = "";

	@Override
	protected void parseBody(JSONObject json) throws JSONException {
		status = json.optString("status", "");
	}
}
