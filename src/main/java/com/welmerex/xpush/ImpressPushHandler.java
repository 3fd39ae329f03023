package com.welmerex.xpush;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.export.im.ExMobIMEngine;

/**
 * Opens the chat of an instant message notification once the client shows a page, checking
 * again every half second until then.
 */
class ImpressPushHandler extends Handler {
	final EventBroadcastReceiver receiver;
	final Context context;
	final Bundle bundle;

	ImpressPushHandler(EventBroadcastReceiver receiver, Context context, Bundle bundle) {
		this.receiver = receiver;
		this.context = context;
		this.bundle = bundle;
	}

	@Override
	public void handleMessage(Message msg) {
		if (GaeaManager.getTopActivity() == null || GaeaManager.getTopActivity() instanceof WelcomActivity) {
			this.sendEmptyMessageDelayed(0, 500);
			return;
		}
		ExMobIMEngine.openNotifyPage(bundle, GaeaManager.getTopActivity());
	}
}
