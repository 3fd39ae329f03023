/*
 * Timer task that, once the refresh delay ends, posts a ListResetRunnable for its list to
 * AppUtil.handler.
 */
package com.welmerex.gaea.client.html.view.list;

import com.welmerex.gaea.client.util.AppUtil;

import java.util.TimerTask;

class ListRefreshTask extends TimerTask {
	final ListView2 owner;

	ListRefreshTask(ListView2 listView2) {
		this.owner = listView2;
	}

	@Override
	public void run() {
		AppUtil.handler.post(new ListResetRunnable(this));
	}
}
