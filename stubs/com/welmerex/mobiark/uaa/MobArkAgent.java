// Stand-in for the MobArk usage-analytics agent: it applies the window settings it is asked for
// and keeps the session start in memory; nothing is reported anywhere.
package com.welmerex.mobiark.uaa;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

/** The agent's calls used by the screens: hardware acceleration, status bar colour and session start. */
public class MobArkAgent {
	private static long sessionStart;
	private static Context sessionContext;

	/** Turns on hardware acceleration for the activity's window. */
	public static void setHardwareAccelerated(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}

	/** Colours the status bar of the activity's window, where the system allows it. */
	public static void setSystemBarColor(int color, Activity activity) {
		if (activity == null || Build.VERSION.SDK_INT < 21) {
			return;
		}
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		activity.getWindow().setStatusBarColor(color);
	}

	/** Marks the start of a usage session; it is kept in memory only. */
	public static void uaaStart(Context context) {
		sessionContext = context.getApplicationContext();
		sessionStart = System.currentTimeMillis();
	}
}
