package com.welmerex.gaea.client.view.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welmerex.gaea.client.base.GaeaManager;

/**
 * Run after a canvas has drawn when screen capture is on: copies what the canvas shows into the
 * shared screen bitmap, so a capture of the screen finds the current frame there.
 */
public class AfterDrawTask extends CanvasTask {

	public AfterDrawTask(GaeaCanvas canvas) {
		super(canvas);
	}

	public void run() {
		Bitmap screen = GaeaManager.getInstance().getScreenBitmap();
		if (screen != null && owner.getWidth() > 0 && owner.getHeight() > 0) {
			owner.draw(new Canvas(screen));
		}
	}
}
