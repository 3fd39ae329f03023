package com.welmerex.gaea.client.html.view.gif;

import android.graphics.Bitmap;

/**
 * One decoded frame of a GIF: its image, when kept in memory, and how long it shows, in
 * milliseconds.
 */
public class FrameDelay {
	public Bitmap image;
	public int delay;

	public FrameDelay(Bitmap image, int delay) {
		this.image = image;
		this.delay = delay;
	}
}
