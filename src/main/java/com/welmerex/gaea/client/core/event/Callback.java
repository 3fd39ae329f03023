package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.Rect2;

/**
 * The drawing state a view's onDraw gets from its parent: clip, offsets, scale and what to draw.
 */
public class Callback {
	public Rect2 clipRect = new Rect2();
	public Rect2 clipRegion = new Rect2();
	public Object drawChildren;
	public int drawMode;
	public boolean forceRedraw;
	public boolean framed;
	/** views draw without clipping to their area */
	public boolean noClip;
	public boolean noSave;
	/** the page is drawn off the screen (not a normal on-screen draw): native views stay hidden */
	public boolean offscreen;
	public int offsetX;
	public int offsetY;
	public float scale = 1.0f;
	public int step;
	public boolean useDefault;
}
