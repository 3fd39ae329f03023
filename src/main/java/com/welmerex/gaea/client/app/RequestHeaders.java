/*
 * Builds one shared map of device and client headers, once, when the class is first initialized,
 * from AppConfig2 and AppUtil values read at that moment. getHeaders returns that same map object
 * to every caller, so later config changes are not reflected in it.
 */
package com.welmerex.gaea.client.app;

import java.util.HashMap;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.util.AppUtil;

public class RequestHeaders {

	private static HashMap headers = null;

	static {
		// An initial capacity of 16 holds the eleven entries put below without resizing, since the
		// default load factor allows 12.
		headers = new HashMap(16);
		String imei = AppConfig2.getInstance().deviceId;
		String osver = AppConfig2.getInstance().osVersion;
		String version = AppConfig2.softVersion;
		String platformid = AppConfig2.getInstance().getPhoneModel();
		// The width header takes screenWidth and the height header takes screenHeight.
		String swidth = String.valueOf(AppConfig2.getInstance().screenWidth);
		String sheight = String.valueOf(AppConfig2.getInstance().screenHeight);
		String dpi = AppConfig2.getInstance().getDensityName();

		headers.put("User-Agent", "GAEA-Client");
		headers.put("Connection",
				"keep-alive");
		headers.put("esn", imei);
		headers.put("dpi", dpi);
		headers.put("devicetype", "phone");
		headers.put("osversion", osver);
		headers.put("platformid", platformid);
		headers.put("clientid", AppUtil.getClientId());
		headers.put("clientversion", version);
		headers.put("screenwidth", swidth);
		headers.put("screenheight", sheight);
	}
	
	public static HashMap getHeaders(){
		return headers;
	}
}
