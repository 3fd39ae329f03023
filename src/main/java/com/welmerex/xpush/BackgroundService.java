package com.welmerex.xpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.xloc.log.Logger;
import com.welmerex.xpush.connect.PushRegistrar;
import com.welmerex.xpush.core.PushManager;

/**
 * The push process's service: it registers the device with the push server (the answer starts
 * TCPPushService or polling) holding a wake lock until the registration is answered, and keeps a
 * repeating alarm that checks the push services are alive.
 */
public class BackgroundService extends Service {
	private PowerManager.WakeLock wakeLock;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PushManager.appContext = getApplicationContext();
		if (AppConfig2.getSetting() == null) {
			AppConfig2.getInstance().init2(this, 0, true);
		}
		PushManager.init();
		if (intent != null && intent.getBooleanExtra("relesseWakeLock", false)) {
			// the registration was answered
			releaseWakeLock();
			return START_STICKY;
		}
		Logger.debug("xpush---BackgroundService register");
		acquireWakeLock();
		new PushRegistrar(this).start2();
		scheduleRepeating();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(repeatingIntent());
		releaseWakeLock();
		super.onDestroy();
	}

	private PendingIntent repeatingIntent() {
		Intent intent = new Intent(getApplicationInfo().packageName + ".com.welmerex.xpush.repeating");
		intent.setClass(this, EventBroadcastReceiver.class);
		return PendingIntent.getBroadcast(this, 998, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/** The check runs every pushfrequency seconds of the settings. */
	private void scheduleRepeating() {
		long interval = AppConfig2.getSetting().pushFrequency * 1000L;
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval,
				repeatingIntent());
	}

	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "xpush:register");
			wakeLock.setReferenceCounted(false);
		}
		// held at most as long as a registration may take
		wakeLock.acquire(60000);
	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
