package com.welmerex.gaea.client.view.canvas;

/**
 * Base of the tasks that a page canvas posts to run later on the UI thread.
 */
public abstract class CanvasTask implements Runnable {
	protected final GaeaCanvas owner;

	protected CanvasTask(GaeaCanvas owner) {
		this.owner = owner;
	}
}
