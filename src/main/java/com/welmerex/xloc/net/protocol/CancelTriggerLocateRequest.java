package com.welmerex.xloc.net.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to the cancel of a triggered locate (type 4): the task the server cancelled.
 */
public class CancelTriggerLocateRequest extends ResponseHandler {
	public String taskId = "";

	@Override
	protected void parseBody(JSONObject json) throws JSONException {
		taskId = json.optString("taskid", "");
	}
}
