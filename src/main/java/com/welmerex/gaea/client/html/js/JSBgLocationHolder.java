package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.welmerex.xloc.location.LocationTask;
import com.welmerex.xloc.log.Logger;
import com.welmerex.xloc.net.HttpRequestSender;
import com.welmerex.xloc.net.protocol.BaseRequest;
import com.welmerex.xloc.net.protocol.FileUploadRequest;
import com.welmerex.xloc.net.protocol.LocateTaskRequest;
import com.welmerex.xloc.net.protocol.PeriodicLocateRequest;
import com.welmerex.xloc.net.protocol.ResponseHandler;
import com.welmerex.xloc.service.LocalServiceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * Carries out the location jobs that the push server sends (and scripts ask for) in the
 * background: an immediate locate reported for a task, a query of the periodic locate task, and
 * the upload of the location log.
 */
public class JSBgLocationHolder {

	private static JSBgLocationHolder instance;

	public static synchronized JSBgLocationHolder getInstance() {
		if (instance == null) {
			instance = new JSBgLocationHolder();
		}
		return instance;
	}

	/**
	 * Takes the device's position now and, when upload is true, reports it for the task to the
	 * location server (a type 8 request, locate type 1). The callback, if any, gets
	 * {result, latitude, longitude, accuracy, time}.
	 */
	public void startImmediateLocation(final String taskId, final Context context, final JsCallBack callback,
			final boolean upload) {
		final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location latest = null;
		try {
			List<String> providers = lm.getProviders(true);
			for (int i = 0; i < providers.size(); i++) {
				Location l = lm.getLastKnownLocation(providers.get(i));
				if (l != null && (latest == null || l.getTime() > latest.getTime())) {
					latest = l;
				}
			}
			if (latest == null && providers.size() > 0) {
				// No position is known yet: wait for the first fix of the best enabled provider.
				lm.requestSingleUpdate(providers.get(0), new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						located(taskId, context, callback, upload, location);
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}
				}, Looper.getMainLooper());
				return;
			}
		} catch (SecurityException e) {
			Logger.writeLog("no location permission: " + e.getMessage());
		}
		located(taskId, context, callback, upload, latest);
	}

	private void located(String taskId, final Context context, final JsCallBack callback, boolean upload,
			final Location location) {
		if (location == null) {
			Logger.writeLog("immediate locate: no position");
			answer(callback, false, null);
			return;
		}
		if (!upload) {
			answer(callback, true, location);
			return;
		}
		final PeriodicLocateRequest request = new PeriodicLocateRequest(8);
		request.locateType = 1;
		request.taskId = taskId != null ? taskId : "";
		request.locations.add(location);
		new Thread(new Runnable() {
			@Override
			public void run() {
				LocalServiceManager.init(context);
				ResponseHandler rsp = HttpRequestSender.sendRequest(request, false, context);
				Logger.writeLog("immediate locate report: " + (rsp.isSuccess() ? "accepted" : "failed " + rsp.getResultCode()));
				answer(callback, rsp.isSuccess(), location);
			}
		}).start();
	}

	private void answer(JsCallBack callback, boolean result, Location location) {
		if (callback == null) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			if (location != null) {
				json.put("latitude", location.getLatitude());
				json.put("longitude", location.getLongitude());
				json.put("accuracy", (double) location.getAccuracy());
				json.put("time", location.getTime());
			}
		} catch (JSONException e) {
			return;
		}
		callback.call(new Object[] { JScript.parseJson(json.toString()) });
	}

	/**
	 * Asks the location server for the device's periodic locate task (type 5) and, when it sets
	 * one, makes it the task of the location service and starts it.
	 */
	public void queryTask(String content, final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LocalServiceManager.init(context);
				ResponseHandler rsp = HttpRequestSender.sendRequest(new BaseRequest(5), false, context);
				if (rsp.isSuccess() && rsp instanceof LocateTaskRequest && ((LocateTaskRequest) rsp).task != null) {
					LocationTask task = ((LocateTaskRequest) rsp).task;
					task.context = context;
					task.start();
				} else {
					Logger.writeLog("locate task query: " + (rsp.isSuccess() ? "no task" : "failed " + rsp.getResultCode()));
				}
			}
		}).start();
	}

	/**
	 * Sends the location log file gzipped (type 6) to the address in the push content's "url",
	 * or to the location server's log interface when the content names none.
	 */
	public void uploadXLocLog(String content, final Context context) {
		final FileUploadRequest request = new FileUploadRequest();
		request.url = LocalServiceManager.getRequestUrl(6);
		if (content != null && content.length() > 0) {
			try {
				String url = new JSONObject(content).optString("url", "");
				if (url.length() > 0) {
					request.url = url;
				}
			} catch (JSONException e) {
				Logger.writeLog("uploadlog content " + e.getMessage());
			}
		}
		request.filePath = Logger.getLogFilePath();
		if (!new File(request.filePath).exists()) {
			Logger.error("uploadlog: no log file " + request.filePath);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				LocalServiceManager.init(context);
				ResponseHandler rsp = HttpRequestSender.sendRequest(request, false, context);
				Logger.writeLog("log upload: " + (rsp.isSuccess() ? "accepted" : "failed " + rsp.getResultCode()));
			}
		}).start();
	}
}
