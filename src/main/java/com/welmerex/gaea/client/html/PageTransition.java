package com.welmerex.gaea.client.html;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.core.event.Callback;

/**
 * A transition playing on a page: while it runs, the root view draws the frame it holds (the
 * page's back buffer) in place of the page background.
 */
public class PageTransition {
	/** Whether the transition is under way. */
	public boolean running;
	private final HtmlPage2 page;

	public PageTransition(HtmlPage2 page) {
		this.page = page;
	}

	/** Draws the page's back buffer stretched over the painter's whole area. */
	public void draw(Painter p, Callback event) {
		Bitmap frame = page.backBitmap;
		if (frame == null || frame.isRecycled()) {
			return;
		}
		p.canvas.drawBitmap(frame, null, new Rect(0, 0, p.width, p.height), null);
	}
}
