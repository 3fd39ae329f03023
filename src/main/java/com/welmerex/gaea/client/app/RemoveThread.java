/*
 * Removes one app off the caller's thread. It sends an UNINSTALLAPP command for the app id through
 * MessageDispatcher, then lets SrvManager finish the local removal, and finally drops the app from
 * PushManager. No reply to the command is read before onRemoveFinished runs.
 */
package com.welmerex.gaea.client.app;

import android.content.Context;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.common.net.HttpMethod;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.core.event.ActionData;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.SessionRequest;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.xpush.core.PushManager;

class RemoveThread extends Thread{
	
	final String appId;
	final Context context;
	final SrvManager srvManager;
	final ActionData action;
	
	RemoveThread(SrvManager srvManager, String appId, Context context, ActionData action){
		this.srvManager = srvManager;
		this.appId = appId;
		this.context = context;
		this.action = action;
	}
	
	public void run() {
		ClientSettings settings = AppConfig2.getSetting();
		SessionRequest request = new SessionRequest();
		request.netType = settings.netType;
		request.method = HttpMethod.POST;
		
		// useHostUrl sends the command to the host address; otherwise the command URL is used.
		if(settings.useHostUrl){			
			request.url = AppConfig2.getInstance().getHost();
		}else{
			request.url = AppConfig2.getInstance()
							.getCommandUrl();
		}
		
		// The common headers go in first, then the command name and app id that mark this request
		// as an uninstall.
		AppUtil.addCommonHeaders(request.headers, true, false);
		
		request.headers.add("cmd", "UNINSTALLAPP");
		request.headers.add("appid", appId);
		// Task type 5 and message type 1 are the same ones UninstallThread uses for this command.
		request.taskType = 5;
		MessageDispatcher.getInstance().sendMessage(1, request, context);
		
		//删除应用相关的资源  卸载结果直接返回
		srvManager.onRemoveFinished(appId, context, action);
		
		PushManager.instance.removeApp(appId);
	}
}
