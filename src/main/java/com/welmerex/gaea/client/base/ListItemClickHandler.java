package com.welmerex.gaea.client.base;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * Opens the mail app picked in MailListActivity's list, then closes the list.
 */
class ListItemClickHandler implements AdapterView.OnItemClickListener {
	final MailListActivity activity;

	ListItemClickHandler(MailListActivity mailListActivity) {
		activity = mailListActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String packageName = ((Map) activity.mailAccounts.get(position)).get("packageName").toString();
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			activity.startActivity(intent);
		}
		activity.finish();
	}
}
