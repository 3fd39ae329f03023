package com.welmerex.gaea.client.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts the host activity registered for (sign-in state, SDK connect, kick-off)
 * and hands each one to the activity's onTextCommit as its action, intent and result code.
 */
public class ActionReceiver extends BroadcastReceiver {
	private final GaeaAndroid activity;

	public ActionReceiver(GaeaAndroid activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getAction() != null) {
			activity.onTextCommit(intent.getAction(), intent, getResultCode());
		}
	}
}
