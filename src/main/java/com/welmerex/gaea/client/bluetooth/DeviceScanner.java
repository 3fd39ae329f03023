package com.welmerex.gaea.client.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

/**
 * Looks for Bluetooth devices for a Bluetooth field; its state is 0 while idle and 1 while it
 * searches. What a device sends reaches the field through the handler.
 */
public class DeviceScanner {
	final Activity activity;
	final Handler handler;
	private int state;

	public DeviceScanner(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public int getState() {
		return state;
	}

	public void startScan() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && adapter.startDiscovery()) {
			state = 1;
		}
	}
}
