package com.welmerex.gaea.client.html.js;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;

/**
 * Waits for the result of a barcode scan started from script and hands it to the script's
 * callback as {result, value, time, type, scanType}; value is a list for a multi-select scan.
 */
public class JSDecodeHolder {

	/** The callback, cleared once the scan has answered. */
	public Function scanCallBack;

	private final JScript script_;

	public JSDecodeHolder(JScript script, Function callback) {
		this.script_ = script;
		this.scanCallBack = callback;
	}

	public void afterReturn(boolean success, String value, String time, String type, int scanType) {
		answer(success, value, time, type, scanType);
	}

	public void afterReturn(boolean success, String[] values, String time, String type, int scanType) {
		JSONArray list = new JSONArray();
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				list.put(values[i]);
			}
		}
		answer(success, list, time, type, scanType);
	}

	private void answer(boolean success, Object value, String time, String type, int scanType) {
		if (script_ == null || scanCallBack == null) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("result", success);
			json.put("value", value != null ? value : "");
			json.put("time", time != null ? time : "");
			json.put("type", type != null ? type : "");
			json.put("scanType", scanType);
		} catch (JSONException e) {
			return;
		}
		script_.callUIJSFunction(scanCallBack, new Object[] { JScript.parseJson(json.toString()) });
	}
}
