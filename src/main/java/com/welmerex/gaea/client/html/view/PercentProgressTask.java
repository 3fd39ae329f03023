package com.welmerex.gaea.client.html.view;

/**
 * Shows a download's progress in the install dialog, on the UI thread: the loaded and total sizes
 * with the percent done under the current operation.
 */
class PercentProgressTask implements Runnable {
	final InstallProgressView owner;
	final String sizes;
	final int percent;

	PercentProgressTask(InstallProgressView owner, String sizes, int percent) {
		this.owner = owner;
		this.sizes = sizes;
		this.percent = percent;
	}

	@Override
	public void run() {
		if (owner.progressDialog != null) {
			owner.progressDialog.setDetailText(sizes + " (" + percent + "%)");
		}
	}
}
