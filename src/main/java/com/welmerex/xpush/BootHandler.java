package com.welmerex.xpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Starts the background push service a while after the device booted, when push is on.
 */
class BootHandler extends Handler {
	final EventBroadcastReceiver receiver;
	final Context context;
	final Context serviceContext;

	BootHandler(EventBroadcastReceiver receiver, Context context, Context serviceContext) {
		this.receiver = receiver;
		this.context = context;
		this.serviceContext = serviceContext;
	}

	@Override
	public void handleMessage(Message msg) {
		if (receiver.usePush) {
			Intent service = new Intent("android.intent.action.RUN");
			service.setClass(serviceContext, BackgroundService.class);
			service.setAction("osboot");
			serviceContext.startService(service);
		}
	}
}
