package com.welmerex.gaea.client.view;

/**
 * The touch state of a page stack: where the current touch went down and whether it has moved
 * far enough to be a drag rather than a tap.
 */
public class TouchHandler {
	public int downX;
	public int downY;
	public boolean moved;
}
