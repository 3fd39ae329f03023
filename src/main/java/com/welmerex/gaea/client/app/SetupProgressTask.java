package com.welmerex.gaea.client.app;

import android.content.Context;

import com.welmerex.gaea.client.core.event.NetResponse;
import com.welmerex.gaea.client.core.event.ShowMode;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.event.ConnectStage;
import com.welmerex.gaea.client.html.view.InstallProgressView;

/**
 * Puts the main install progress view up on the UI thread when an install starts in the
 * foreground.
 */
class SetupProgressTask implements Runnable {
	final SrvManager srvManager;
	final PageManager pageManager;
	final boolean nativeSetup;
	final Context context;
	final NetResponse response;

	SetupProgressTask(SrvManager srvManager, PageManager pageManager, boolean nativeSetup, Context context,
			NetResponse response) {
		this.srvManager = srvManager;
		this.pageManager = pageManager;
		this.nativeSetup = nativeSetup;
		this.context = context;
		this.response = response;
	}

	public void run() {
		InstallProgressView ipv = pageManager.mainView;
		if (ipv == null) {
			return;
		}
		ipv.reset();
		pageManager.mode = ShowMode.ShowNcView;
		ipv.released = false;
		ipv.showNow = true;
		ipv.showMode = ShowMode.showSetupApp;
		ipv.setTransferState(0, 0, ConnectStage.ConnectServer, context);
		ipv.showDialog(context);
	}
}
