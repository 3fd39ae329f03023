package com.welmerex.gaea.client.task;

import java.util.ArrayList;

import android.os.AsyncTask;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;

/**
 * Sends the requests of the given queues, off the main thread, to the data manager (slot 1),
 * which loads them and answers their listeners. Queues are drained as they are sent; a
 * cancelled task stops between requests.
 */
public class RequestTask extends AsyncTask<ArrayList, Integer, Integer> {

	@Override
	protected Integer doInBackground(ArrayList... queues) {
		int sent = 0;
		for (int i = 0; i < queues.length; i++) {
			ArrayList queue = queues[i];
			if (queue == null) {
				continue;
			}
			while (!isCancelled()) {
				ActionEvent request;
				synchronized (queue) {
					if (queue.isEmpty()) {
						break;
					}
					request = (ActionEvent) queue.remove(0);
				}
				if (MessageDispatcher.getInstance().post(1, request, GaeaManager.getAppContext())) {
					sent++;
				}
			}
		}
		return Integer.valueOf(sent);
	}
}
