package com.welmerex.gaea.client.core.net;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.ActionData;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.NetRequest;

/**
 * The "application.update" script action: asks the gateway for the client's latest version; the
 * answer comes back to LogicManager.checkVersion, which offers the update.
 */
class AppUpdater {

	static void checkUpdate(ActionData action) {
		NetRequest request = new NetRequest("home_exmobi@welmerex", 12);
		request.forceSend = true;
		MessageDispatcher.getInstance().sendEvent(3, request, GaeaManager.getAppContext());
	}
}
