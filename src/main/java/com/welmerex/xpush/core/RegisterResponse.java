package com.welmerex.xpush.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push server's answer to a registration: resultCode "0" with the push mode in content (TCP,
 * UDP or POLL), "1" with an address to register again, anything else with a message.
 */
public class RegisterResponse {
	public String resultCode = "";
	public String content = "";
	public String msg = "";

	public void parse(String body) {
		if (body == null || body.length() == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject(body);
			resultCode = json.optString("resultcode", "");
			content = json.optString("content", "");
			msg = json.optString("msg", "");
		} catch (JSONException e) {
			msg = e.getMessage();
		}
	}
}
