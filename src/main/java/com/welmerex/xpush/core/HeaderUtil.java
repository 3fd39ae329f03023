package com.welmerex.xpush.core;

import com.welmerex.gaea.client.config.AppConfig2;

import java.util.Map;

/**
 * The headers every request to the push server carries: the device, its model and channel, and
 * the session cookie the push side kept, if any.
 */
public class HeaderUtil {

	public static void addHeaders(Map headers) {
		AppConfig2 config = AppConfig2.getInstance();
		headers.put("User-Agent", "exmobi-android");
		headers.put("Content-Type", "application/json; charset=UTF-8");
		headers.put("deviceid", config.deviceId != null ? config.deviceId : "");
		headers.put("phonemodel", config.phoneModel != null ? config.phoneModel : "");
		headers.put("channel", config.channelCode != null ? config.channelCode : "");
		if (PushService.cookieRecord != null && PushService.cookieRecord.getCookie().length() > 0) {
			headers.put("Cookie", PushService.cookieRecord.getCookie());
		}
	}
}
