package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.Rect2;

/**
 * The drawing state a view's onDraw gets from its parent: clip, offsets, scale and what to draw.
 */
public class Callback {
	public boolean active;
	public boolean clipDisabled;
	public Rect2 clipRect = new Rect2();
	public Rect2 clipRegion = new Rect2();
	public boolean consumed;
	public Object drawChildren;
	public int drawMode;
	public boolean forceRedraw;
	public boolean framed;
	public Object fullUpdate;
	public Object isScrolling;
	public boolean noClip;
	public boolean noSave;
	public boolean offscreen;
	public Object offsetX;
	public Object offsetY;
	public boolean partial;
	public Object scale;
	public boolean skipClip;
	public int step;
	public boolean useDefault;
}
