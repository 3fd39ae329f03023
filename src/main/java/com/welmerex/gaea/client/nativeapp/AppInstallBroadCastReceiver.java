package com.welmerex.gaea.client.nativeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Waits for the package-added or package-replaced broadcast of an app being installed from a
 * downloaded package: the package file is then removed, the local app list rebuilt, and the
 * receiver unregisters itself.
 */
public class AppInstallBroadCastReceiver extends BroadcastReceiver {
	/** the downloaded package that is being installed */
	public String apkPath;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!Intent.ACTION_PACKAGE_ADDED.equals(action) && !Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			return;
		}
		if (apkPath != null && apkPath.length() > 0) {
			File apk = new File(apkPath);
			if (apk.exists()) {
				apk.delete();
			}
		}
		AppManager.getInstance().getLocalApps();
		try {
			context.getApplicationContext().unregisterReceiver(this);
		} catch (IllegalArgumentException e) {
			// already unregistered by the other of the two broadcasts
		}
	}
}
