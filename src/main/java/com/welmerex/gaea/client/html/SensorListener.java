package com.welmerex.gaea.client.html;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Watches the accelerometer for a page with a shake handler and tells the page's sensor handler
 * when the device is shaken (a jolt on any axis above SHAKE_LIMIT m/s², at most once a second).
 */
public class SensorListener implements SensorEventListener {
	private static final float SHAKE_LIMIT = 17f;
	private final HtmlPage2 page;
	private long lastShake;

	public SensorListener(HtmlPage2 page) {
		this.page = page;
	}

	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float[] values = event.values;
		if (Math.abs(values[0]) > SHAKE_LIMIT || Math.abs(values[1]) > SHAKE_LIMIT
				|| Math.abs(values[2]) > SHAKE_LIMIT) {
			long now = System.currentTimeMillis();
			if (now - lastShake > 1000L && page.sensorHandler != null) {
				lastShake = now;
				page.sensorHandler.sendEmptyMessage(SensorTask.SHAKE);
			}
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
