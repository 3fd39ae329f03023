package com.welmerex.gaea.client.util;

import android.util.Log;

/** The client's log, written to the Android log under one tag. */
public class Logger {
	private static final String TAG = "Gaea";

	public static void log(String message) {
		Log.i(TAG, message);
	}

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
