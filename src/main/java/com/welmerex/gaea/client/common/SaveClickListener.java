package com.welmerex.gaea.client.common;

import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.client.app.DownloadTask;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * The "save" entry of a finished download's menu: closes the menu, copies the file out through
 * the download screen and says whether that worked.
 */
class SaveClickListener implements View.OnClickListener {
	final DownloadedListAdapter adapter;
	final int position;

	SaveClickListener(DownloadedListAdapter adapter, int position) {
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
		DownLoadManagerActivity activity = (DownLoadManagerActivity) adapter.context;
		boolean ok = activity.copyFile(task.filePath);
		String msg = activity.getResources().getString(
				AppUtil.getResourceId(activity, ok ? "R.string.exmobi_filecopysucc" : "R.string.exmobi_filecopyfail"));
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
