/*
 * Opens the pushed page on the app context, using the parent task's pushUrl and the "pagename" and
 * "drectpushparam" entries from the push activity's pushParams map.
 */
package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.AppUtil;

class PushOpenTask implements Runnable{
	final WelcomePushTask parent;

	PushOpenTask(WelcomePushTask welcomePushTask) {
		this.parent = welcomePushTask;
	}

	public void run() {
		//推送打开页面
		AppUtil.openPushPage(parent.pushUrl,GaeaManager.getAppContext(),(String) parent.activity.pushParams.get("pagename"),(String) parent.activity.pushParams.get("drectpushparam"));
	}
}
