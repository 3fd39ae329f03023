package com.welmerex.xpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.xpush.core.PollState;
import com.welmerex.xpush.core.PushManager;

/**
 * Started by the repeating check of the push process: in polling mode it fetches the messages
 * waiting on the push server, in TCP mode it makes sure TCPPushService runs.
 */
public class BGForPushService extends Service {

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
		if (PollState.active) {
			PushManager.eventHandler.requestPushList();
		} else if (PushManager.useTcp || PushManager.state.length() > 0) {
			Intent tcp = new Intent(Intent.ACTION_RUN);
			tcp.setClass(this, TCPPushService.class);
			tcp.setAction("osboot");
			startService(tcp);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
