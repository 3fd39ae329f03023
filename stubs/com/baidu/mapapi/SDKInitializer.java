// Stand-in for the Baidu map SDK's SDKInitializer: the map stand-ins need only the context kept.
package com.baidu.mapapi;

import android.content.Context;

/** Keeps the application context that map resources (marker icons) are loaded through. */
public class SDKInitializer {
	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	/** The context given to {@link #initialize}, or null before it. */
	public static Context getContext() {
		return context;
	}
}
