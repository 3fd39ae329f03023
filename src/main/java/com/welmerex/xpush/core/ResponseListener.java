package com.welmerex.xpush.core;

import android.content.Context;

/**
 * Receives the answer to a request sent through PushHttpClient; params is the PushResponse.
 */
public interface ResponseListener {
	void onResponse(int type, int httpStatus, Object params, Context context);
}
