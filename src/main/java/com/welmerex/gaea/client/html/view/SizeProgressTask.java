package com.welmerex.gaea.client.html.view;

/**
 * Shows how much of a download of unknown length has arrived in the install dialog, on the UI
 * thread.
 */
class SizeProgressTask implements Runnable {
	final InstallProgressView owner;
	final String size;

	SizeProgressTask(InstallProgressView owner, String size) {
		this.owner = owner;
		this.size = size;
	}

	@Override
	public void run() {
		if (owner.progressDialog != null) {
			owner.progressDialog.setDetailText(size);
		}
	}
}
