package com.welmerex.xloc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.xloc.location.LocationTask;
import com.welmerex.xloc.log.Logger;
import com.welmerex.xloc.net.HttpRequestSender;
import com.welmerex.xloc.net.protocol.PeriodicLocateRequest;
import com.welmerex.xloc.net.protocol.ResponseHandler;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * Runs the periodic locate task: follows the device's position through Android's
 * LocationManager and, every task interval within the task's hours, reports the latest position
 * to the location server (a type 2 request, locate type 0).
 */
public class LocalService extends Service {
	private final Handler handler = new Handler();
	private LocationTask task;
	private Location latest;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			keep(location);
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
	};

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			report();
			handler.postDelayed(this, task.interval * 1000L);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (AppConfig2.getSetting() == null) {
			AppConfig2.getInstance().init2(this, 0, true);
		}
		LocalServiceManager.init(this);
		task = LocationTask.fromIntent(this, intent);
		if (task == null) {
			task = LocalServiceManager.getInstance().task;
		}
		if (task == null) {
			try {
				task = LocationTask.parse(this, getAssets().open("data/sys/locationtask.xml"));
			} catch (IOException e) {
				Logger.writeLog("no locationtask.xml: " + e.getMessage());
			}
		}
		if (task == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		LocalServiceManager.getInstance().task = task;
		follow();
		handler.removeCallbacks(tick);
		handler.post(tick);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			lm.removeUpdates(listener);
		} catch (SecurityException e) {
		}
		super.onDestroy();
	}

	/** Asks every enabled provider for positions at the task's interval. */
	private void follow() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			lm.removeUpdates(listener);
			List<String> providers = lm.getProviders(true);
			for (int i = 0; i < providers.size(); i++) {
				String provider = providers.get(i);
				keep(lm.getLastKnownLocation(provider));
				lm.requestLocationUpdates(provider, task.interval * 1000L, 0, listener);
			}
		} catch (SecurityException e) {
			Logger.writeLog("no location permission: " + e.getMessage());
		}
	}

	private synchronized void keep(Location location) {
		if (location != null && (latest == null || location.getTime() >= latest.getTime())) {
			latest = location;
		}
	}

	private void report() {
		Location location;
		synchronized (this) {
			location = latest;
		}
		if (location == null || !task.isActiveAt(Calendar.getInstance())) {
			return;
		}
		final PeriodicLocateRequest request = new PeriodicLocateRequest(2);
		request.locateType = 0;
		request.taskId = task.id;
		request.locations.add(location);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResponseHandler rsp = HttpRequestSender.sendRequest(request, false, LocalService.this);
				Logger.writeLog("periodic locate report: " + (rsp.isSuccess() ? "accepted" : "failed " + rsp.getResultCode()));
			}
		}).start();
	}
}
