package com.welmerex.xloc.net.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to a file upload (type 6): the name the server stored the file under.
 */
public class ImmediateLocateRequest extends ResponseHandler {
	public String fileName = "";

	@Override
	protected void parseBody(JSONObject json) throws JSONException {
		fileName = json.optString("filename", "");
	}
}
