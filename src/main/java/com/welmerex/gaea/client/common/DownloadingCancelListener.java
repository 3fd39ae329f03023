package com.welmerex.gaea.client.common;

import android.view.View;
import android.widget.TextView;

import com.welmerex.gaea.client.app.DownloadManager;
import com.welmerex.gaea.client.app.DownloadTask;
import com.welmerex.gaea.client.core.event.CancelRequest;
import com.welmerex.gaea.client.core.event.MessageDispatcher;

/**
 * The cancel button of a running download: stops its request on the connections and drops its
 * record and partial file.
 */
class DownloadingCancelListener implements View.OnClickListener {
	final DownloadingListAdapter adapter;
	final TextView cancelText;
	final DownloadTask task;

	DownloadingCancelListener(DownloadingListAdapter adapter, TextView cancelText, DownloadTask task) {
		this.adapter = adapter;
		this.cancelText = cancelText;
		this.task = task;
	}

	public void onClick(View v) {
		cancelText.setEnabled(false);
		CancelRequest cancel = new CancelRequest(task.taskId);
		MessageDispatcher.getInstance().sendMessage(3, cancel, adapter.context);
		DownloadManager.getInstance(null).removeTask(task.taskId, adapter.context);
	}
}
