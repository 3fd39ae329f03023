/*
 * Uninstalls one app off the UI thread. It clears the app's data through SrvManager, posts the
 * outcome to the UI handler and redraws the main view. It then tells the server with an
 * UNINSTALLAPP command and removes the app's push messages and its PushManager entry. Because the
 * local clear comes first, the outcome is posted before the server command is sent.
 */
package com.welmerex.gaea.client.app;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.common.net.HttpMethod;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.SessionRequest;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.xpush.core.PushManager;

import org.mozilla.javascript.Function;

class UninstallThread extends Thread{
	final String appId;
	final Function callback;
	final boolean quiet;
	final Context context;
	
	UninstallThread(String appId, Function callback, boolean quiet, Context context){
		this.appId = appId;
		this.callback = callback;
		this.quiet = quiet;
		this.context = context;
	}
	
	public void run() {
		
		// The result is stored in the static SrvManager.operationResult rather than in a field of
		// this thread.
		SrvManager.operationResult = SrvManager.clearAppData(appId, true, callback);
		
		// In quiet mode the silent runnable is posted whatever the result; otherwise success and
		// failure each post their own runnable.
		if(!quiet){
			if(!SrvManager.operationResult){
				AppUtil.uiHandler.post(new UninstallFailRunnable(this));
			}else{
				AppUtil.uiHandler.post(new UninstallDoneRunnable(this));
			}
		}else{
			AppUtil.uiHandler.post(new UninstallSilentRunnable(this));
		}
				
		
		// Processor 0 is cast to PageManager; when there is no main view, the redraw is simply
		// skipped.
		PageManager ls = (PageManager) MessageDispatcher.getInstance().getProcessor(
				0);
		if (ls.mainView!= null) {
			ls.mainView.requestRedraw();
		}
		
		
		
    	ClientSettings settings = AppConfig2.getSetting();
		SessionRequest request = new SessionRequest();
		request.netType = settings.netType;
		request.method = HttpMethod.POST;
		
		if(settings.useHostUrl){			
			request.url = AppConfig2.getInstance().getHost();
		}else{
			request.url = AppConfig2.getInstance()
							.getCommandUrl();
		}
		
		AppUtil.addCommonHeaders(request.headers, true, false);
		
		request.headers.add("cmd", "UNINSTALLAPP");
		request.headers.add("appid", appId);
		// Unlike RemoveThread's request, this one also asks for gzip and adds the dpi and device
		// type headers.
		request.headers.add("Accept-Encoding", "gzip");
		//添加设备dpi
		request.headers.add("dpi", AppConfig2.getInstance().getDensityName());
		//设备类别
		request.headers.add("devicetype",
				AppConfig2.getInstance().getDeviceType());
		request.taskType = 5;
		MessageDispatcher.getInstance().sendMessage(1, request, GaeaManager.getAppContext());

		// delete app push msg info from push message info db
		DataBaseManager.getInstance(context)
				.deleteAppMessages(appId);

		PushManager.instance.removeApp(appId);
		
	}
}
