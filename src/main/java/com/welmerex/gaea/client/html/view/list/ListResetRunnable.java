/*
 * Runs through AppUtil's handler after the refresh delay: it forces a full layout and repaint of
 * the list, then clears the list's four refresh flags.
 */
package com.welmerex.gaea.client.html.view.list;

import com.welmerex.gaea.client.core.event.RedrawRequest;

class ListResetRunnable implements Runnable {
	final ListRefreshTask task;

	ListResetRunnable(ListRefreshTask listRefreshTask) {
		this.task = listRefreshTask;
	}

	@Override
	public void run() {
		RedrawRequest redrawReq = new RedrawRequest();
		redrawReq.needLayout = true;
		redrawReq.needRepaint = true;
		this.task.owner.refreshView(redrawReq);
		// refreshView runs first, so the height it measures still counts any active refresh hint.
		this.task.owner.refreshScheduled = false;
		this.task.owner.topRefreshing = false;
		this.task.owner.bottomRefreshing = false;
		this.task.owner.pendingReset = false;
	}
}
