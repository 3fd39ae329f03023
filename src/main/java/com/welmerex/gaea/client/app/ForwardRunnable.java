/*
 * Posts an AppRefreshRunnable to AppUtil's UI handler, so the restart runs as a later message on
 * that handler instead of inside this run call.
 */
package com.welmerex.gaea.client.app;

import com.welmerex.gaea.client.util.AppUtil;

class ForwardRunnable implements Runnable{
	
	final ConnRequest request;
	
	ForwardRunnable(ConnRequest cr){
		request = cr;
	}

	public void run() {
		//跳转到SC后再跳到启动页
		AppUtil.uiHandler.post(new AppRefreshRunnable(this));
	}
}
