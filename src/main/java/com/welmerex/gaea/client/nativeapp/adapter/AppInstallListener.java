/*
 * Starts installing an app when its row's install button is tapped. It first registers a new
 * AppInstallBroadCastReceiver, given the app's full APK path from AppUtil.getFullPath, for package
 * added and replaced broadcasts, then hands the app id to AppManager.installApp.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.nativeapp.AppInstallBroadCastReceiver;
import com.welmerex.gaea.client.nativeapp.AppManager;
import com.welmerex.gaea.client.util.AppUtil;

class AppInstallListener implements View.OnClickListener {
	final AppListAdapter adapter;
	final AppConfig2 app;

	AppInstallListener(AppListAdapter adapter, AppConfig2 app) {
		this.adapter = adapter;
		this.app = app;
	}

	public void onClick(View v) {
		AppInstallBroadCastReceiver receiver = new AppInstallBroadCastReceiver();
		String path = AppUtil.getFullPath(v.getContext(),app.apkPath);
		receiver.apkPath = path;
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Package broadcasts carry a package: data URI, and an intent with data matches no filter
		// that lacks a data scheme, so without this line no broadcast would arrive.
		filter.addDataScheme("package"); 
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED); 
		try{
			v.getContext().getApplicationContext().registerReceiver(receiver, filter);
		}catch(Exception e){
			
		}
		AppManager.installApp(app.appId);
	}
}
