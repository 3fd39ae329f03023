package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.nativeapp.AppManager;

/**
 * A tap on a mark: starts the marked app when it is installed, else installs its downloaded
 * package, else shows nothing more than the row.
 */
class MarkItemClickListener implements View.OnClickListener {
	final AppMarkAdapter adapter;
	final int position;

	MarkItemClickListener(AppMarkAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		if (position >= adapter.items.size()) {
			return;
		}
		String name = ((String[]) adapter.items.get(position))[0];
		AppManager manager = AppManager.getInstance();
		for (int i = 0; i < manager.gridApps.size(); i++) {
			AppConfig2 app = (AppConfig2) manager.gridApps.get(i);
			if (name != null && name.equals(app.name)) {
				AppConfig2 local = manager.findLocalApp(app.appId);
				if (local != null && local.installed) {
					manager.openApp(v.getContext(), app.appId);
				} else if (local != null) {
					AppManager.installApp(app.appId);
				} else {
					manager.downloadApp(app, adapter.iconRefresher);
				}
				return;
			}
		}
	}
}
