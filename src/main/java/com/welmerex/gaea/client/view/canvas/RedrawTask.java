package com.welmerex.gaea.client.view.canvas;

/**
 * Redraws a canvas from the UI thread.
 */
public class RedrawTask extends CanvasTask {

	public RedrawTask(GaeaCanvas canvas) {
		super(canvas);
	}

	public void run() {
		owner.invalidate();
	}
}
