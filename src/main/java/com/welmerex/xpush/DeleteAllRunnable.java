package com.welmerex.xpush;

import android.content.Context;
import android.content.Intent;

import com.welmerex.xpush.core.PushManager;

/**
 * The SDK receiver's form of DeleteMessagesRunnable: deletes the stored push messages (of the
 * "appid" extra's app, or all), clears the notification and closes the tip dialog.
 */
class DeleteAllRunnable implements Runnable {
	final ExmobiSDKReceiver receiver;
	final Context context;
	final Intent intent;

	DeleteAllRunnable(ExmobiSDKReceiver receiver, Context context, Intent intent) {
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
