package com.welmerex.gaea.client.app;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.AppUtil;

import org.mozilla.javascript.Function;

/**
 * Invokes the callback of the finished call, the subscribe callback for a subscription or the
 * switch callback for a switch, on the handler thread once the subscription work is done.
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
		// A subscription (a list) answers its subscribe callback, a switch its switch callback.
		Function callback = thread.list != null ? thread.manager.subscribeCallback : thread.manager.switchCallback;
		if (callback != null) {
			JScript.call(callback, new Object[0]);
		}

	}
}
