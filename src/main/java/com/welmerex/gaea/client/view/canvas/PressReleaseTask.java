package com.welmerex.gaea.client.view.canvas;

/**
 * Runs a canvas's press release once the pressed look has been shown for the platform's pressed
 * state duration.
 */
public class PressReleaseTask extends CanvasTask {
	private final CanvasPressTask pressTask;

	public PressReleaseTask(GaeaCanvas canvas, CanvasPressTask pressTask) {
		super(canvas);
		this.pressTask = pressTask;
	}

	public void run() {
		pressTask.run();
	}
}
