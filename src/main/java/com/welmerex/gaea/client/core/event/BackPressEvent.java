package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.view.canvas.CanvasOptions;
import java.util.ArrayList;

/**
 * Asks the canvas to redraw a page, or part of it, after its content or state changed.
 */
public class BackPressEvent extends LayoutRequest {
	public boolean animate;
	public boolean animating;
	public ArrayList area = new ArrayList();
	public int backType;
	public CanvasOptions canvasOptions;
	public boolean checkTop;
	public Object dirtyArea;
	public boolean dismiss;
	public int drawMode;
	public Object drawRegion;
	public int flags;
	public boolean force;
	public boolean forceDraw;
	public boolean forceRedraw;
	public boolean immediate;
	public int index;
	public boolean measureOnly;
	public Object offset;
	public Object rect;
	public boolean redrawMain;
	public boolean repaintNow;
	public boolean show;
	public boolean skipMain;
	public Object source;
	public Object target;
	public Object view;
}
