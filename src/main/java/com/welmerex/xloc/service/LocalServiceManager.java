package com.welmerex.xloc.service;

import android.content.Context;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.xloc.location.LocationTask;
import com.welmerex.xloc.log.Logger;
import com.welmerex.xloc.net.HttpRequestSender;
import com.welmerex.xloc.net.protocol.BaseRequest;

/**
 * The location service of the client: its configuration, the addresses of the location
 * server's interfaces on the gateway (/process/lbs/...), and the periodic task that LocalService
 * runs.
 */
public class LocalServiceManager {
	private static LocalServiceManager instance;
	private static LocationConfig config;
	private static Context appContext;

	/** The periodic locate task read from locationtask.xml, if any. */
	public LocationTask task;

	public static synchronized LocalServiceManager getInstance() {
		if (instance == null) {
			instance = new LocalServiceManager();
		}
		return instance;
	}

	/** Keeps the context and reads the device's location key. */
	public static synchronized void init(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		String key = AppConfig2.getInstance().deviceId;
		if (config == null || !config.getLocationKey().equals(key != null ? key : "")) {
			config = new LocationConfig(key);
		}
	}

	public static LocationConfig getConfig(Context context) {
		if (config == null) {
			init(context);
		}
		return config;
	}

	/**
	 * The address of a request type: 1 status change, 2 and 8 location reports, 3 client
	 * upgrade, 4 cancel of a triggered locate, 5 task query, 7 task status check.
	 */
	public static String getRequestUrl(int requestType) {
		String path;
		switch (requestType) {
			case 1:
				path = "status";
				break;
			case 2:
			case 8:
				path = "locate";
				break;
			case 3:
				path = "upgrade";
				break;
			case 4:
				path = "canceltrigger";
				break;
			case 5:
				path = "task";
				break;
			case 7:
				path = "taskstatus";
				break;
			default:
				path = "log";
				break;
		}
		return getServerUrl() + "/process/lbs/" + path;
	}

	/** http(s)://ip:port of the gateway the settings name. */
	static String getServerUrl() {
		ClientSettings settings = AppConfig2.getSetting();
		if (settings == null) {
			return "";
		}
		if (settings.isHttps) {
			return "https://" + settings.ip + ":" + settings.sslPort;
		}
		return "http://" + settings.ip + ":" + settings.normalPort;
	}

	/**
	 * Starts location for the client: reads the configuration and, when location is on, tells
	 * the server on a worker thread that the location client runs (status 1).
	 */
	public void start(final Context context) {
		init(context);
		ClientSettings settings = AppConfig2.getSetting();
		if (settings == null || !settings.openLbs) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaseRequest request = new BaseRequest(1);
				request.status = 1;
				request.setRequestBody("{\"status\":\"1\"}");
				if (!HttpRequestSender.sendRequest(request, false, context).isSuccess()) {
					Logger.writeLog("location status not accepted");
				}
			}
		}).start();
	}
}
