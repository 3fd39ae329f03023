/*
 * Same steps as AppInstallListener, but for LocalAppAdapter rows. It registers a new
 * AppInstallBroadCastReceiver, holding the app's full APK path, for package added and replaced
 * broadcasts, then asks AppManager.installApp to install the app by id.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.nativeapp.AppInstallBroadCastReceiver;
import com.welmerex.gaea.client.nativeapp.AppManager;
import com.welmerex.gaea.client.util.AppUtil;

class LocalAppInstallListener implements View.OnClickListener {
	final LocalAppAdapter adapter;
	final AppConfig2 app;
	
	LocalAppInstallListener(LocalAppAdapter adapter, AppConfig2 app) {
		this.adapter = adapter;
		this.app = app;
	}
	
	public void onClick(View v) {
		AppInstallBroadCastReceiver receiver = new AppInstallBroadCastReceiver();
		String path = AppUtil.getFullPath(v.getContext(),app.apkPath);
		receiver.apkPath = path;
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package"); 
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);  
		try{
			// Registered on the application context, so it does not depend on the screen holding
			// the row. It is registered before installApp so that a broadcast for this install can
			// reach it.
			v.getContext().getApplicationContext().registerReceiver(receiver, filter);
		}catch(Exception e){
			
		}
		
		AppManager.installApp(app.appId);
	}
}
