package com.welmerex.gaea.client.core.listener;

import android.view.View;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.ActionData;
import com.welmerex.gaea.client.html.activity.PageDialog;

/**
 * Button of a dialog rebuilt on a new context: runs the callback of the dialog it replaces.
 */
class DialogRecreateListener implements View.OnClickListener {
	final PageManager owner;
	final PageDialog dialog;

	DialogRecreateListener(PageManager pageManager, PageDialog oldDialog) {
		owner = pageManager;
		dialog = oldDialog;
	}

	@Override
	public void onClick(View view) {
		if (dialog.callback instanceof String && ((String) dialog.callback).length() > 0) {
			ActionData actionData = new ActionData();
			actionData.script = (String) dialog.callback;
			owner.aSend(2, actionData, GaeaManager.getAppContext());
		}
	}
}
