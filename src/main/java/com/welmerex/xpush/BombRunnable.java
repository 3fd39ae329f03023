package com.welmerex.xpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;

import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.xpush.core.PushManager;

/**
 * Carries out a remote wipe the push server ordered: deletes the client's local data and the
 * stored push messages, then tells the handler (whose callback shows the exit alert).
 */
class BombRunnable implements Runnable {
	final BroadcastReceiver receiver;
	final Context context;
	final Handler handler;

	BombRunnable(BroadcastReceiver receiver, Context context, Handler handler) {
		this.receiver = receiver;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		PushManager.store.removeAll(null);
		AppUtil.cleanUp(context, true);
		handler.sendEmptyMessage(0);
	}
}
