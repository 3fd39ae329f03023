package com.welmerex.xloc.net.protocol;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location report (type 2, or 8 for an immediate locate): the task it belongs to, whether it
 * was periodic (locateType 0) or immediate (1), and the positions taken.
 */
public class PeriodicLocateRequest extends BaseRequest {
	public int locateType;
	public String taskId = "";
	public List<Location> locations = new ArrayList<Location>();

	public PeriodicLocateRequest(int requestType) {
		super(requestType);
	}

	@Override
	public String getRequestBody() {
		JSONObject json = new JSONObject();
		try {
			json.put("taskid", taskId);
			json.put("locatetype", String.valueOf(locateType));
			JSONArray points = new JSONArray();
			for (int i = 0; i < locations.size(); i++) {
				Location l = locations.get(i);
				JSONObject p = new JSONObject();
				p.put("lat", l.getLatitude());
				p.put("lon", l.getLongitude());
				p.put("accuracy", (double) l.getAccuracy());
				p.put("provider", l.getProvider());
				p.put("time", l.getTime());
				points.put(p);
			}
			json.put("points", points);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
