package com.welmerex.gaea.client.core.listener;

import com.welmerex.gaea.client.core.event.DownloadEvent;

/**
 * Tells a download's target, after the data went to the image cache, that its file is there.
 */
class DownloadNotifyTask implements Runnable {
	final PageManager owner;
	final DownloadEvent downloadEvent;

	DownloadNotifyTask(PageManager pageManager, DownloadEvent event) {
		owner = pageManager;
		downloadEvent = event;
	}

	@Override
	public void run() {
		downloadEvent.target.onBytesReceived(downloadEvent.content, -1, -1, "");
	}
}
