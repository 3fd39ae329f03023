/*
 * Finishes an app install or update off the UI thread, working from a network response. The
 * gettype header decides whether the app counts as the current one. Updates go to
 * SrvManager.onInstallFinished, while new installs go to SrvManager.finishSetup with a SetupTask
 * filled from the response. It reports back only when the top page stack belongs to the same app:
 * a SetupDoneRunnable on the UI handler on success, or otherwise an alert page that offers to
 * exit.
 */
package com.welmerex.gaea.client.app;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.NetResponse;
import com.welmerex.gaea.client.util.AppUtil;

class SetupThread extends Thread{
	
	final NetResponse response;
	
	final SrvManager srvManager;

	final boolean isUpdate;
	
	final Context context;
	
	final PageManager pageManager;
	
	SetupThread(SrvManager srvManager, NetResponse response, boolean isUpdate,
			Context context, PageManager pageManager){
		
		this.srvManager = srvManager;
		this.response = response;
		this.isUpdate = isUpdate;
		this.context = context;
		this.pageManager = pageManager;
	}
		
	public void run() {

		String type = response.headers.getValue("gettype");
		String appfile = response.appFile;

		//1为当前应用，其它为独立应用
		boolean isCurrentApp;
		// When the response has no app file, a leftover tmp/appinfo.dat is removed.
		if (appfile == null || appfile.length() <= 0) {
			AppUtil.deleteFile("tmp", "appinfo.dat");
		}
		if (type.equalsIgnoreCase("1")) {
			isCurrentApp = true;
		} else {
			isCurrentApp = false;
		}
		
		boolean result;
		if(isUpdate){
			result = srvManager.onInstallFinished(srvManager, context, 
					response.appId, isCurrentApp, response.appFile);
		}else{
			SetupTask setupTask = new SetupTask(srvManager);
			setupTask.manager = srvManager;
			setupTask.context = context;
			setupTask.appId = response.appId;
			setupTask.isCurrentApp = isCurrentApp;
			setupTask.appPath = response.appPath;
			setupTask.infoPath = response.appFile;
			setupTask.updateInfo = response.updateInfo;
			setupTask.updateType = response.updateType;
			setupTask.resourceSize = response.resourceSize;
			result = SrvManager.finishSetup(setupTask);
		}
		
		// No feedback is given when no stack is open or when another app's stack is on top.
		if(pageManager.currentStack() !=null && pageManager.currentStack().appId.equals(response.appId)){
			
			// A response that carries updateInfo counts as success here even when result is false.
			if(isCurrentApp || result || response.updateInfo!=null){
				AppUtil.uiHandler.post(new SetupDoneRunnable(this));
			}else {
				String pageparams = "script:exitapp";
				String msg = StringResources.getString(
						"exmobi_res_msg_appinstallfail", context);
				// When a home app is configured (homeAppId is non-empty), the alert uses the exit_
				// script and the external-app failure text instead.
				if (AppConfig2
						.getInstance().homeAppId.length() > 0) {
					pageparams = "script:exit_";
					msg = StringResources
							.getString("exmobi_res_msg_appinstallfail_extapp",
									context);
				}
				AlertMessage alertmsg = new AlertMessage(
						AlertType.ALERT_INFO, StringResources.getString(
								"EXMOBI_RES_MSG_TIP", context),
								msg, pageparams, "", null);
				// The alert opens as a page on the shared app context and is tied to the
				// installing app's id.
				pageManager.openPage(
						alertmsg.type, alertmsg.title,
						alertmsg.message, alertmsg.action,
						null, "", GaeaManager.getAppContext(), false, response.appId);
			}
		}
	}
}
