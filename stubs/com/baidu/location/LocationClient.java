// Stand-in for the Baidu location SDK's LocationClient. There is no Baidu location service here;
// the client only keeps whether it was started.
package com.baidu.location;

import android.content.Context;

/** A location client that can be started and stopped. */
public class LocationClient {
	private final Context context;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
