// Stand-in for the analytics SDK's AnalyticsAgent: it accepts the calls, keeps the settings and
// the current session in memory, and sends nothing anywhere.
package org.xinhua.analytics.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ids, mode flags and user the app hands over, the pages open in the session and the
 * events recorded; none of it leaves the device.
 */
public class AnalyticsAgent {
	private static String appId;
	private static String appKey;
	private static String appStoreId;
	private static String userId;
	private static String userName;
	private static boolean pageMode;
	private static boolean debugMode;
	private static int sessionContinueMillis = 30000;
	private static boolean started;
	private static final List<String> openPages = new ArrayList<String>();
	private static final List<BeHaviorInfo> events = new ArrayList<BeHaviorInfo>();

	public static void setAppID(Context context, String id) {
		appId = id;
	}

	public static void setAppKey(Context context, String key) {
		appKey = key;
	}

	public static void setAppStoreID(Context context, String id) {
		appStoreId = id;
	}

	/** Starts the in-memory session; nothing is reported. */
	public static void startWithAppKey(Context context) {
		started = true;
		openPages.clear();
		events.clear();
	}

	public static void setPageMode(boolean mode) {
		pageMode = mode;
	}

	public static void setDebugMode(boolean mode) {
		debugMode = mode;
	}

	public static void setUserName(Context context, String name) {
		userName = name;
	}

	public static void setUserId(Context context, String id) {
		userId = id;
	}

	public static void setSessionContinueMills(Integer millis) {
		sessionContinueMillis = millis.intValue();
	}

	public static void onPageStart(Context context, String pageId) {
		openPages.add(pageId);
	}

	public static void onPageEnd(Context context, String pageId) {
		openPages.remove(pageId);
	}

	/** Records the event in memory while a session is started; it is never sent. */
	public static void setEvent(Context context, BeHaviorInfo info) {
		if (started) {
			events.add(info);
		}
	}
}
