package com.welmerex.gaea.client.view.canvas;

/**
 * How a page is drawn on its canvas: at once or on the next frame, at a scale, and moved by an
 * offset (the offset a drawing event carries, or offsetX and offsetY).
 */
public class CanvasOptions {
	public boolean immediate;
	public Object offset;
	public int offsetX;
	public int offsetY;
	public float scale = 1.0f;
	/** How the page is drawn with these options (1: a finished transition, drawn in place). */
	public int mode;
}
