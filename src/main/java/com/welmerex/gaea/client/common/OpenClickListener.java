package com.welmerex.gaea.client.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.welmerex.gaea.client.app.DownloadTask;

import java.io.File;

/**
 * The "open" entry of a finished download's menu: closes the menu and opens the file with the
 * app the system has for its type.
 */
class OpenClickListener implements View.OnClickListener {
	final DownloadedListAdapter adapter;
	final int position;

	OpenClickListener(DownloadedListAdapter adapter, int position) {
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
		if (task == null || task.filePath == null) {
			return;
		}
		File file = new File(task.filePath);
		String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
		String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			adapter.context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
