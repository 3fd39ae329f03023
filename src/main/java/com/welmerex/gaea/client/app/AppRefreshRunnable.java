/*
 * Runnable that ForwardRunnable posts to the UI handler; it restarts the app with GaeaManager's
 * app context, passing true to AppUtil.restartApp.
 */
package com.welmerex.gaea.client.app;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.AppUtil;

class AppRefreshRunnable implements Runnable{
	
	final ForwardRunnable forward;
	
	AppRefreshRunnable(ForwardRunnable forward){
		this.forward = forward;
	}

	public void run() {
		AppUtil.restartApp(GaeaManager.appContext, true);
	}
}
