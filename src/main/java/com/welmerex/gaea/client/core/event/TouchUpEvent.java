package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.view.canvas.CanvasPressTask;

/**
 * A finger going up on the canvas, for the page manager (code 6) and the views.
 */
public class TouchUpEvent extends ActionEvent {
	public int absX;
	public int absY;
	public int canvasId;
	public TouchTarget context = new TouchTarget();
	public TouchTarget dispatch = context;
	public Object eventTime;
	public Object flag;
	public Object flags;
	public TouchTarget focus = context;
	public TouchTarget handler = context;
	public Object height;
	public TouchTarget hitInfo = context;
	public TouchTarget listener = context;
	public int offsetX;
	public int offsetY;
	public Object pointerId;
	/** Where the views record the view that took the down and the up; the canvas puts its own task here. */
	public CanvasPressTask pressTask = new CanvasPressTask(null);
	public int rawX;
	public int rawY;
	public TouchTarget result = context;
	public int screenX;
	public int screenY;
	public int source;
	public TouchTarget state = context;
	public TouchTarget target = context;
	public TouchTarget touchResult = context;
	public TouchTarget touchState = context;
	public TouchTarget touchTarget = context;
	public Object width;
	public int x;
	public int y;

	public TouchUpEvent() {
		super(6);
	}
}
