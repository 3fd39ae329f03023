package com.welmerex.gaea.client.html.view;

import android.content.Context;

/**
 * Frees memory before the camera starts when little is left: the images held by the image loader
 * are dropped and a garbage collection is asked for, on a background thread.
 */
class MemoryCleanTask implements Runnable {
	final CameraView owner;
	final Context context;

	MemoryCleanTask(CameraView owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void run() {
		ImageLoader2.getInstance().release();
		System.gc();
	}
}
