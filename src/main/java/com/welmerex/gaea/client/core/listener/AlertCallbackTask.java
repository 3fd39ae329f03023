package com.welmerex.gaea.client.core.listener;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.ActionData;

/**
 * Runs the callback of a closed alert: hands its action to the page manager as a script action.
 */
class AlertCallbackTask implements Runnable {
	final ActivityClickListener listener;
	final ActionData actionData;

	AlertCallbackTask(ActivityClickListener activityClickListener, ActionData data) {
		listener = activityClickListener;
		actionData = data;
	}

	@Override
	public void run() {
		listener.owner.aSend(2, actionData, GaeaManager.getAppContext());
	}
}
