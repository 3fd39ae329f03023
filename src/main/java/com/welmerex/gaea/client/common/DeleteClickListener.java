package com.welmerex.gaea.client.common;

import android.view.View;

import com.welmerex.gaea.client.app.DownloadManager;
import com.welmerex.gaea.client.app.DownloadTask;

import java.io.File;

/**
 * The "delete" entry of a finished download's menu: closes the menu, deletes the file and drops
 * its record, which redraws the list.
 */
class DeleteClickListener implements View.OnClickListener {
	final DownloadedListAdapter adapter;
	final int position;

	DeleteClickListener(DownloadedListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		if (adapter.selectedMenu != null) {
			adapter.selectedMenu.setVisibility(View.GONE);
			adapter.selectedMenu = null;
			adapter.menuVisible = false;
		}
		DownloadTask task = (DownloadTask) adapter.getItem(position);
		if (task == null) {
			return;
		}
		if (task.filePath != null && task.filePath.length() > 0) {
			new File(task.filePath).delete();
		}
		DownloadManager.getInstance(null).removeTask(task.taskId, adapter.context);
	}
}
