/*
 * Sends the user's push subscription choices to the server, or a push on/off switch when no list
 * is given, then brings the push service and the registrar in line. The callback and the progress
 * flag are first parked on the RequestManager, in the subscribe slot when there is a list and in
 * the switch slot otherwise. SubscribeCallbackRunnable later reads them back from that slot, and
 * the last step posts that runnable to AppUtil's handler.
 */
package com.welmerex.gaea.client.app;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.LoadingDialog;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.connect.PushRegistrar;
import com.welmerex.xpush.core.PushManager;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.mozilla.javascript.Function;

class SubscribeThread extends Thread{
	final List list;
	final Function callback;
	final boolean showProgress;
	final String url;
	final Context context;
	final LoadingDialog dialog;
	final PushRegistrar registrar;
	final RequestManager manager;
	
	SubscribeThread(RequestManager manager, List list, Function callback, boolean showProgress, 
			String url, Context context, LoadingDialog dialog, PushRegistrar registrar){
		this.manager = manager;
		this.list = list;
		this.callback = callback;
		this.showProgress = showProgress;
		this.url = url;
		this.context = context;
		this.dialog = dialog;
		this.registrar = registrar;
	}
	
	public void run() {
		if (list != null) {
			manager.subscribeCallback = callback;
			manager.subscribeShowProgress = showProgress;
		} else {
			manager.switchCallback = callback;
			manager.switchShowProgress = showProgress;
		}
		ConnRequest request = new ConnRequest();
		request.url = url;
		// Command type 21 carries the UTF-8 body built from the list. UTF-8 is a charset every
		// Java platform must support.
		request.cmdType = 21;
		try {
			//upload the User selected service and non selected service
			request.body = manager.constructSubsribeServiceData(list).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		request.needProgress = false;
		manager.sendRequest(request, context,
				null, null, null,
				-1L, null, null);

		if (showProgress) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		// Once sendRequest has returned, the registrar takes the manager's pendingList for a
		// subscription, or its enabledFlag for a switch.
		if (list != null) {
			registrar.listPending = manager.pendingList;
		} else {
			registrar.enabledFlag = manager.enabledFlag;
		}
		// The background service is started only for a subscription while the isSubscribe setting
		// is on. setAction replaces the action passed to the Intent constructor, so the service
		// receives osboot.
		if (list != null && AppConfig2.getSetting().isSubscribe) {
			Intent serviceIntent = new Intent("android.intent.action.RUN");
			serviceIntent.setClass(context, BackgroundService.class);
			serviceIntent.setAction("osboot");
			context.startService(serviceIntent);
		} else {
			// In every other case the push state is checked. If PushManager is still not
			// connected, the background service is stopped and push is shut down.
			manager.checkPushState(context);
			if (!PushManager.connected) {
				Intent it = new Intent("android.intent.action.RUN");
				it.setClass(context, BackgroundService.class);
				it.setAction("osboot");
				context.stopService(it);

				manager.stopPush(context);
			}
		}
		
		// Posted last, after the service changes, so the callback runs once they have been made.
		AppUtil.getHandler().post(new SubscribeCallbackRunnable(this));
		
	}
	
}
