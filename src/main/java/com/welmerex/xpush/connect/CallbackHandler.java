/*
 * Handles a message posted to it by running the registrar's pending script callback, if one is
 * set, then closing the shared progress dialog, but only when this handler was created with
 * progress enabled.
 */
package com.welmerex.xpush.connect;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.AppUtil;

class CallbackHandler extends Handler {
	final PushRegistrar registrar;
	final boolean showProgress;

	CallbackHandler(PushRegistrar r,boolean progress) {
		this.registrar = r;
		this.showProgress=progress;
	}

	@Override
	public void handleMessage(Message msg) {
		// The message contents are ignored, so any message sent here triggers the callback and the
		// dismissal.
		if (registrar.pendingCallback != null) {
			Object jsStack = null;
			AppUtil.enterJsContext();
			jsStack = JScript.call(registrar.pendingCallback, new Object[0]);
		}
		if(registrar.progressDialog!=null&&this.showProgress){
			   registrar.progressDialog.dismiss();
			  }
	}
}
