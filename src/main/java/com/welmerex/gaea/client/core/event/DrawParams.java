package com.welmerex.gaea.client.core.event;

/**
 * Options of a text area's drawing.
 */
public class DrawParams {
	public boolean useParentBackground;
}
