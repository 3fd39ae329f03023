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
	public Painter graphics;
	public int height;
	public CanvasOptions options;
	public Painter painter;
	public boolean redrawAll;
	public HtmlPage responseHandler;
	public Object scale;
	public Callback scrollInfo;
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

	public PageRequest(Rect2 clipRect) {
		super(9);
		this.clipRect = clipRect;
	}
}
