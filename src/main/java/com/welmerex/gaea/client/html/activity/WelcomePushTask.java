/*
 * Finishes the stored push welcome instance, then sends two messages to the desktop activity. The
 * first is a close-stack event for pushUrl with animation off; the second is a forced-refresh view
 * request for page manager 0's current stack. The task then makes the desktop activity the app
 * context and posts a PushOpenTask, which reads pushUrl and pushParams through this task.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.CloseStackEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.ViewRequest;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.util.AppUtil;

class WelcomePushTask implements Runnable{
	final WelcomMessagePushActivity activity;
	final String pushUrl;
	
	WelcomePushTask(WelcomMessagePushActivity activity,String pushUrl){
		this.activity = activity;
		this.pushUrl = pushUrl;
	} 

	public void run() {
		if(WelcomMessagePushActivity.instance != null){
			WelcomMessagePushActivity.instance.finish();
			WelcomMessagePushActivity.instance = null;
		}
		PageManager pm = (PageManager)MessageDispatcher.getInstance().getPageManager(0);
		
		CloseStackEvent closeEvent = new CloseStackEvent(pushUrl);
		closeEvent.animated = false;
		MessageDispatcher.getInstance().send(3, closeEvent, GaeaManager.getDeskTopActivity());
		ViewRequest viewRequest = new ViewRequest();
		viewRequest.stackIndex = pm.currentIndex;
		viewRequest.forceRefresh = true;
		MessageDispatcher.getInstance().send(0, viewRequest,GaeaManager.getDeskTopActivity());
		
		Context currentContext = GaeaManager.getDeskTopActivity();
		// This happens before the post, so PushOpenTask, when it runs later, gets the desktop
		// activity from getAppContext.
		GaeaManager.setAppContext(currentContext);
		
		AppUtil.mainHandler.post(new PushOpenTask(this));
	}
	
	
}
