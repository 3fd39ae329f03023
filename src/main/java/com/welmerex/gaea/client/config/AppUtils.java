package com.welmerex.gaea.client.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the installed client (package, label, storage directory and preference file names)
 * and the service and log switches kept in its preferences, loaded by init before receivers and
 * activities use them.
 */
public class AppUtils {
	public static String packageName = "";
	public static boolean debugMode = false;
	/** Whether the push or location service is switched on in the settings. */
	public static boolean serviceEnabled = false;
	public static boolean printXlocLog = false;
	public static boolean printXpushLog = false;
	private static Context appContext;

	/** Remembers the application context and loads the switches AppConfig2 stored in preferences. */
	public static void init(Context context) {
		initContext(context);
		SharedPreferences pref = context.getSharedPreferences(getPreferenceName(context), Context.MODE_PRIVATE);
		printXlocLog = pref.getBoolean("exmobi_printxloclog", printXlocLog);
		printXpushLog = pref.getBoolean("exmobi_printxpushlog", printXpushLog);
		serviceEnabled = pref.getBoolean("exmobi_openpush", false) || pref.getBoolean("exmobi_openlbs", false);
	}

	public static void initContext(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		packageName = appContext.getPackageName();
		debugMode = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		if (AppConfig2.context == null) {
			AppConfig2.context = appContext;
		}
	}

	public static String getPackageName(Context context) {
		return context != null ? context.getPackageName() : packageName;
	}

	public static String getAppPackageName(Context context) {
		return getPackageName(context);
	}

	/** The directory of the client's data on external storage: the last part of its package name. */
	public static String getAppDirName(Context context) {
		String name = getPackageName(context != null ? context : appContext);
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/** The label the launcher shows for the client. */
	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getProjectName(Context context) {
		return getAppName(context);
	}

	public static String getPreferenceName(Context context) {
		return getPackageName(context) + "_preferences";
	}
}
