/*
 * Click handler for an alert dialog: it removes the dialog from its page manager's list, then, if
 * the alert carries a non-empty callback script, posts that script with the alert's page to the
 * app handler as an AlertCallbackTask.
 */
package com.welmerex.gaea.client.core.listener;

import android.view.View;

import com.welmerex.gaea.client.core.event.ActionData;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.html.activity.PageDialog;
import com.welmerex.gaea.client.util.AppUtil;

class ActivityClickListener implements View.OnClickListener {
	final PageManager owner;
	final PageDialog activity;
	final AlertMessage item;

	ActivityClickListener(PageManager pageManager, PageDialog pageDialog,
			AlertMessage pageItem) {
		owner = pageManager;
		activity = pageDialog;
		item = pageItem;
	}

	@Override
	public void onClick(View view) {

		owner.activities.remove(activity);
		// 关闭
		if (item.callback != null && item.callback.length() > 0) {
			// 带回调方法的弹出框
			final ActionData actionData = new ActionData();
			actionData.script = item.callback;
			actionData.page = item.page;
			AppUtil.handler.post(new AlertCallbackTask(this, actionData));
		}

	}

}
