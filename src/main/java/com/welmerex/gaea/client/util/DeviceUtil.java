package com.welmerex.gaea.client.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Device facts for the gateway: a hardware description and the current network state, which a
 * connectivity receiver keeps up to date once registered.
 */
public class DeviceUtil {
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;

	/** Last known network state: NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE. */
	public static int networkState = NETWORK_NONE;
	private static BroadcastReceiver receiver;

	/** "brand;model;manufacturer;device;hardware;sdk" of this phone. */
	public static String getHardwareInfo(Context context) {
		return Build.BRAND + ";" + Build.MODEL + ";" + Build.MANUFACTURER + ";" + Build.DEVICE + ";" + Build.HARDWARE + ";"
				+ Build.VERSION.SDK_INT;
	}

	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}

	/** Registers (once) a receiver that refreshes networkState on every connectivity change. */
	public static synchronized void registerNetworkListener(Context context) {
		if (receiver != null) {
			return;
		}
		receiver = new NetworkStateReceiver();
		context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Updates DeviceUtil.networkState when connectivity changes. */
	static class NetworkStateReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			networkState = getNetworkState(context);
		}
	}
}
