package com.welmerex.gaea.client.util;

import com.welmerex.gaea.client.base.GaeaAndroid;

import java.util.ArrayList;

/** The client's page activities that are alive, in the order they were created. */
public class ActivityRegistry {
	private static final ArrayList<GaeaAndroid> activities = new ArrayList<GaeaAndroid>();

	public static synchronized void register(GaeaAndroid activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static synchronized void unregister(GaeaAndroid activity) {
		activities.remove(activity);
	}

	/** Finishes every registered activity that is still open and forgets them. */
	static synchronized void finishAll() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			GaeaAndroid activity = activities.get(i);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
