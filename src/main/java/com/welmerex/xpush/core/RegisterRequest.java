package com.welmerex.xpush.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the registration a device sends to the push server's /services/register: the kind of
 * push asked for (or the page it registers for), its channel and its device id.
 */
public class RegisterRequest {
	public String type = "";
	public String channel = "";
	public String deviceId = "";

	public String toBody() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type != null ? type : "");
			json.put("channel", channel != null ? channel : "");
			json.put("deviceid", deviceId != null ? deviceId : "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
