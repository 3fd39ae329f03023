package com.welmerex.xpush.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.xpush.data.PushInfo;

import java.util.ArrayList;

/**
 * Opens the page of a push message the user tapped: marks it read and opens its app page, or
 * starts the client first when no activity is showing.
 */
public class MessageOpener {

	public void open(PushInfo info, Context context) {
		PushInfo message = info;
		ArrayList<PushInfo> list = PushManager.store.query("where docid=" + info.docId);
		if (list.size() > 0) {
			message = list.get(0);
			PushManager.store.markRead(message.recordId);
		}
		Activity top = GaeaManager.getTopActivity();
		if (top == null) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, WelcomActivity.class);
			context.startActivity(intent);
			return;
		}
		if (message.appId != null && message.appId.length() > 0 && message.pageUrl != null
				&& message.pageUrl.length() > 0) {
			OpenPageRequest pg = new OpenPageRequest();
			pg.appId = message.appId;
			pg.url = message.pageUrl;
			pg.reload = false;
			pg.pageType = 1;
			AppUtil.openPage(pg, top);
		}
	}
}
