/*
 * Calls AppUtil.onAppInstalled with the setup thread's context; SetupThread posts it to the UI
 * handler after a setup that succeeds.
 */
package com.welmerex.gaea.client.app;

import com.welmerex.gaea.client.util.AppUtil;

class SetupDoneRunnable implements Runnable{
	
	final SetupThread sthread;
	
	SetupDoneRunnable(SetupThread st){
		sthread = st;
	}

	public void run() {
		AppUtil.onAppInstalled(sthread.context);
	}
}
