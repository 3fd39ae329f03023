package com.welmerex.gaea.client.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseArray;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Phone sensors for page scripts: each sensor can be switched on with a script callback that gets
 * the sensor's values (x, y, z; or the one value of the light sensor) on every change, at the
 * delay the script asks for (SensorManager's SENSOR_DELAY_* codes).
 */
public class SensorUtil {
	private static final SparseArray<SensorListener> listeners = new SparseArray<SensorListener>();

	private static SensorManager manager(Context context) {
		return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	private static boolean isSupport(Context context, int type) {
		SensorManager sm = manager(context);
		return sm != null && sm.getDefaultSensor(type) != null;
	}

	private static synchronized void open(Context context, int type, int rate, Function callback) {
		close(context, type);
		SensorManager sm = manager(context);
		Sensor sensor = sm == null ? null : sm.getDefaultSensor(type);
		if (sensor == null) {
			return;
		}
		SensorListener listener = new SensorListener(callback);
		if (sm.registerListener(listener, sensor, rate < 0 ? SensorManager.SENSOR_DELAY_NORMAL : rate)) {
			listeners.put(type, listener);
		}
	}

	private static synchronized void close(Context context, int type) {
		SensorListener listener = listeners.get(type);
		if (listener != null) {
			SensorManager sm = manager(context);
			if (sm != null) {
				sm.unregisterListener(listener);
			}
			listeners.remove(type);
		}
	}

	private static synchronized boolean isOpen(int type) {
		return listeners.get(type) != null;
	}

	public static boolean isSupportAccelerometer(Context context) {
		return isSupport(context, Sensor.TYPE_ACCELEROMETER);
	}

	public static void openAccelerometer(Context context, int rate, Function callback) {
		open(context, Sensor.TYPE_ACCELEROMETER, rate, callback);
	}

	public static boolean isOpenAccelerometer() {
		return isOpen(Sensor.TYPE_ACCELEROMETER);
	}

	public static void closeAccelerometer(Context context) {
		close(context, Sensor.TYPE_ACCELEROMETER);
	}

	public static boolean isSupportGyro(Context context) {
		return isSupport(context, Sensor.TYPE_GYROSCOPE);
	}

	public static void openGyro(Context context, int rate, Function callback) {
		open(context, Sensor.TYPE_GYROSCOPE, rate, callback);
	}

	public static boolean isOpenGyro() {
		return isOpen(Sensor.TYPE_GYROSCOPE);
	}

	public static void closeGyro(Context context) {
		close(context, Sensor.TYPE_GYROSCOPE);
	}

	public static boolean isSupportLight(Context context) {
		return isSupport(context, Sensor.TYPE_LIGHT);
	}

	public static void openLight(Context context, int rate, Function callback) {
		open(context, Sensor.TYPE_LIGHT, rate, callback);
	}

	public static boolean isOpenLight() {
		return isOpen(Sensor.TYPE_LIGHT);
	}

	public static void closeLight(Context context) {
		close(context, Sensor.TYPE_LIGHT);
	}

	public static boolean isSupportMagnetic(Context context) {
		return isSupport(context, Sensor.TYPE_MAGNETIC_FIELD);
	}

	public static void openMagnetic(Context context, int rate, Function callback) {
		open(context, Sensor.TYPE_MAGNETIC_FIELD, rate, callback);
	}

	public static boolean isOpenMagnetic() {
		return isOpen(Sensor.TYPE_MAGNETIC_FIELD);
	}

	public static void closeMagnetic(Context context) {
		close(context, Sensor.TYPE_MAGNETIC_FIELD);
	}

	@SuppressWarnings("deprecation")
	public static boolean isSupportOrientation(Context context) {
		return isSupport(context, Sensor.TYPE_ORIENTATION);
	}

	@SuppressWarnings("deprecation")
	public static void openOrientation(Context context, int rate, Function callback) {
		open(context, Sensor.TYPE_ORIENTATION, rate, callback);
	}

	@SuppressWarnings("deprecation")
	public static boolean isOpenOrientation() {
		return isOpen(Sensor.TYPE_ORIENTATION);
	}

	@SuppressWarnings("deprecation")
	public static void closeOrientation(Context context) {
		close(context, Sensor.TYPE_ORIENTATION);
	}

	/** Hands each reading of one sensor to the script callback. */
	static class SensorListener implements SensorEventListener {
		private final Function callback;

		SensorListener(Function callback) {
			this.callback = callback;
		}

		public void onSensorChanged(SensorEvent event) {
			Object[] args = new Object[event.values.length];
			for (int i = 0; i < args.length; i++) {
				args[i] = Double.valueOf(event.values[i]);
			}
			org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
			try {
				Scriptable scope = callback.getParentScope();
				callback.call(cx, scope, scope, args);
			} finally {
				org.mozilla.javascript.Context.exit();
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}
}
