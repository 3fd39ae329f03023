package com.welmerex.xpush;

import android.content.Context;
import android.content.Intent;

import com.welmerex.xpush.core.PushManager;

/**
 * Deletes the stored push messages (those of the app in the "appid" extra, or all), clears the
 * push notification and closes the wait dialog.
 */
class DeleteMessagesRunnable implements Runnable {
	final EventBroadcastReceiver receiver;
	final Context context;
	final Intent intent;

	DeleteMessagesRunnable(EventBroadcastReceiver receiver, Context context, Intent intent) {
		this.receiver = receiver;
		this.context = context;
		this.intent = intent;
	}

	@Override
	public void run() {
		PushManager.store.removeAll(intent.getStringExtra("appid"));
		receiver.cancelNotification(-1, context);
		String pkg = context.getApplicationInfo().packageName;
		Intent done = new Intent(pkg + "com.fh.xpush.todismissdialog");
		done.setPackage(pkg);
		context.sendBroadcast(done);
	}
}
