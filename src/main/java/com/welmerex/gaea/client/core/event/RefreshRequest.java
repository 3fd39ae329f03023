package com.welmerex.gaea.client.core.event;

/**
 * Asks a pull-to-refresh container to lay out again.
 */
public class RefreshRequest extends LayoutRequest {
	public boolean redraw;
	public boolean refresh;
}
