package com.welmerex.gaea.client.nativeapp.request;

import org.json.JSONObject;

/**
 * Event 112 for an app recommended by a link: asks the gateway about the app (appId), its
 * parameters (version, file name, screen and os) sent as the JSON body (data).
 */
public class NativeAppParams extends NativeBrowseRequest {
	public JSONObject params = new JSONObject();
}
