package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.html.view.ImageLoader2;

/** Shutting the client down: closing its page activities and dropping cached images. */
public class ClientUtils {

	/** Frees what the client holds in memory for its pages: open page activities and images. */
	public static void release(Context context) {
		ActivityRegistry.finishAll();
		ImageLoader2.getInstance().release();
	}

	/** Called by the splash activities before the process exits. */
	public static void cleanUp(Activity activity) {
		release(activity.getApplicationContext());
	}
}
