package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.ParamMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.canvas.CanvasOptions;

/**
 * A redraw request of the page manager (code 9) for a page or a canvas area.
 */
public class PageRequest extends ActionEvent {
	public String appVersion;
	public ParamMap attributes = new ParamMap();
	public int canvasId;
	public Rect2 clipRect = new Rect2();
	public boolean consumed;
	public Object dirtyArea;
	public Object drawChildren;
	public int drawMode;
	public Object drawRegion;
	public int flags;
	public int height;
	/** how the page is drawn: offset, scale */
	public CanvasOptions options = new CanvasOptions();
	public Painter painter;
	public boolean redrawAll;
	public HtmlPage responseHandler;
	public boolean stackable;
	public boolean sync;
	public String timestamp;
	public int width;
	public int type;
	public int x;
	public int y;

	public PageRequest() {
		super(9);
	}

	public PageRequest(String url, int type) {
		super(9);
		this.url = url;
		this.type = type;
	}

	/** A request to draw the area clipRect of a canvas: x, y, width and height are that area. */
	public PageRequest(Rect2 clipRect) {
		super(9);
		this.clipRect = clipRect;
		this.x = clipRect.x;
		this.y = clipRect.y;
		this.width = clipRect.width;
		this.height = clipRect.height;
	}
}
