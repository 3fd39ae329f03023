package com.welmerex.xpush;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

/**
 * Opens the app page an SDK direct push names ("app", "page", "param" in the bundle) once the
 * client shows a page, checking again every half second until then.
 */
class DelayedPushHandler extends Handler {
	final ExmobiSDKReceiver receiver;
	final Bundle bundle;
	final Context context;

	DelayedPushHandler(ExmobiSDKReceiver receiver, Bundle bundle, Context context) {
		this.receiver = receiver;
		this.bundle = bundle;
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		Activity top = GaeaManager.getTopActivity();
		if (top == null || top instanceof WelcomActivity) {
			this.sendEmptyMessageDelayed(0, 500);
			return;
		}
		String app = bundle.getString("app");
		String page = bundle.getString("page");
		String param = bundle.getString("param");
		if (app == null || app.length() == 0 || page == null || page.length() == 0) {
			Toast.makeText(top, StringResources.getString("exmobi_eventbroadcast_msgfail", top), Toast.LENGTH_LONG).show();
			return;
		}
		String openPage = FileUtil.toLocalUrl(AppUtil.getPageUrl(app, page, context), context);
		if (openPage == null) {
			Toast.makeText(top, StringResources.getString("exmobi_eventbroadcast_linkfail", top), Toast.LENGTH_LONG).show();
			return;
		}
		OpenPageRequest opr = new OpenPageRequest();
		opr.appId = app;
		opr.url = openPage;
		if (param != null && param.length() > 0) {
			opr.params.put("drectpushparam", param);
		}
		opr.openType = 1;
		opr.sender = "pushidentifier";
		opr.openInNewActivity = !AppUtil.isAvailable(GaeaManager.getTopGaeaActivity());
		AppUtil.openPage(opr, top);
	}
}
