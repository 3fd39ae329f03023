package com.welmerex.gaea.client.html;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs a page's shake handling on the UI thread: a short vibration, then the page's sensor script
 * and its onshake script.
 */
public class SensorTask extends Handler {
	public static final int SHAKE = 1;
	private final HtmlPage2 page;

	public SensorTask(HtmlPage2 page) {
		super(Looper.getMainLooper());
		this.page = page;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != SHAKE || page.destroyed) {
			return;
		}
		if (page.vibrator != null) {
			page.vibrator.vibrate(200L);
		}
		if (page.jsScript == null) {
			return;
		}
		try {
			if (page.sensorScript != null && page.sensorScript.length() > 0) {
				page.jsScript.callJSFunction(page.sensorScript);
			}
			if (page.shakeScript != null && page.shakeScript.length() > 0) {
				page.jsScript.callJSFunction(page.shakeScript);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
