package com.welmerex.xloc.net.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to a task status check (type 7): whether the device's task is still to run.
 */
public class TaskStatusCheckRequest extends ResponseHandler {
	public boolean running;

	@Override
	protected void parseBody(JSONObject json) throws JSONException {
		running = "0".equals(json.optString("status", "1"));
	}
}
