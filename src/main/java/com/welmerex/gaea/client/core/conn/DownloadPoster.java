package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.app.ConnRequest;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.view.InstallProgressView;

/**
 * Shows the main install progress view, on the UI thread, for a script download that was pointed
 * at it.
 */
class DownloadPoster implements Runnable {
	final ConnectManager2 outer;
	final ConnRequest request;

	DownloadPoster(ConnectManager2 outer, ConnRequest request) {
		this.outer = outer;
		this.request = request;
	}

	@Override
	public void run() {
		PageManager pm = (PageManager) MessageDispatcher.getInstance().getModule(0);
		InstallProgressView view = pm.mainView;
		if (view != null && view.showNow && view.connectionId == request.requestId && !request.isFinished()) {
			view.showDialog(GaeaManager.rootContext);
		}
	}
}
