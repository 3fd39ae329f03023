package com.welmerex.gaea.client.app;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * Invokes the subscribe callback, or else the switch callback, on the handler thread once the
 * subscription work is done.
 */
class SubscribeCallbackRunnable implements Runnable{

	final SubscribeThread thread;
	
	SubscribeCallbackRunnable(SubscribeThread thread){
		this.thread = thread;
	}

	public void run() {
    	
		// With no activity in front, it returns early: the progress stays up and no callback is
		// invoked.
		if (GaeaManager.getTopActivity() == null) {
			return;
		}
		
		AppUtil.dismissProgress();
		// The subscribe callback takes priority, so a subscribe callback left from an earlier call
		// hides a switch callback.
		if (thread.manager.subscribeCallback != null) {
			JScript.call(thread.manager.subscribeCallback, new Object[0]);
		} else if (thread.manager.switchCallback != null) {
			JScript.call(thread.manager.switchCallback, new Object[0]);
		}

	}
}
