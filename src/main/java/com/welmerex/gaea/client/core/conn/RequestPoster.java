package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.app.ConnRequest;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.view.LoadingDialog;

/**
 * Shows, on the UI thread, the progress dialog of a script ajax or form-submit request that asked
 * for one; the dialog closes when the request completes.
 */
class RequestPoster implements Runnable {
	final ConnectManager2 outer;
	final ConnRequest request;

	RequestPoster(ConnectManager2 outer, ConnRequest request) {
		this.outer = outer;
		this.request = request;
	}

	@Override
	public void run() {
		if (request.isFinished() || !request.showProcess) {
			return;
		}
		if (request.dialog == null) {
			request.dialog = new LoadingDialog(GaeaManager.rootContext);
		}
		request.dialog.setLoadingText("\u8fde\u63a5\u4e2d..."); request.dialog.show();
		request.dialogShown = true;
	}
}
