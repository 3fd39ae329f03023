package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.core.conn.ConnectManager;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.html.view.ImageLoader2;
import com.welmerex.gaea.client.setting.ClientSettings;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;

/**
 * Client-wide chores: applying the proxy of the settings to the connections, and shutting the
 * client down (closing its page activities and dropping cached images).
 */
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

	/**
	 * Makes both connection queues go through the proxy the settings name (proxyEnable, proxyIp,
	 * proxyPort), or directly again when it is off or has no address.
	 */
	public static void applyProxy(Context context) {
		ClientSettings settings = AppConfig2.getSetting();
		if (settings != null && settings.proxyEnable && settings.proxyIp != null && settings.proxyIp.length() > 0) {
			HttpHost proxy = new HttpHost(settings.proxyIp, settings.proxyPort > 0 ? settings.proxyPort : 80);
			ConnectManager.httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			ConnectManager2.httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		} else {
			ConnectManager.httpParams.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			ConnectManager2.httpParams.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}
}
