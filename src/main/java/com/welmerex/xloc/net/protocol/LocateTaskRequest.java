package com.welmerex.xloc.net.protocol;

import com.welmerex.xloc.location.LocationTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to a task query (type 5): the periodic locate task the server sets for the device, in
 * the "task" object (id, interval in seconds, starttime and endtime as HH:mm), or none.
 */
public class LocateTaskRequest extends ResponseHandler {
	public LocationTask task;

	@Override
	protected void parseBody(JSONObject json) throws JSONException {
		JSONObject t = json.optJSONObject("task");
		if (t != null) {
			task = new LocationTask();
			task.id = t.optString("id", "");
			task.interval = t.optInt("interval", task.interval);
			task.startTime = t.optString("starttime", task.startTime);
			task.endTime = t.optString("endtime", task.endTime);
		}
	}
}
