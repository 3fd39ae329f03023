package com.welmerex.xpush.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.xpush.BackgroundService;

/**
 * Starts the background push service of a context, and keeps the session cookie the push side
 * got (cookieRecord), which the client reuses on a normal start.
 */
public class PushService {
	private static final String PREFS = "xpush_cookie";

	public static CookieRecord cookieRecord;

	final Context context;

	public PushService(Context context) {
		this.context = context;
		if (cookieRecord == null && context != null) {
			SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String cookie = sp.getString("cookie", "");
			if (cookie.length() > 0) {
				cookieRecord = new CookieRecord(cookie, sp.getString("savetime", "0"));
			}
		}
	}

	/** Starts BackgroundService when push is switched on. */
	public void start() {
		if (context == null || AppConfig2.getSetting() == null || !AppConfig2.getSetting().usePush) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_RUN);
		intent.setClass(context, BackgroundService.class);
		intent.setAction("osboot");
		context.startService(intent);
	}

	/** Keeps a cookie with the current time, in memory and in the preferences. */
	static void saveCookie(String cookie) {
		String now = String.valueOf(System.currentTimeMillis());
		cookieRecord = new CookieRecord(cookie, now);
		Context context = PushManager.getContext();
		if (context != null) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("cookie", cookie)
					.putString("savetime", now).commit();
		}
	}
}
