package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.view.canvas.CanvasPressTask;

/**
 * A finger going down on the canvas, for the page manager (code 7) and the views.
 */
public class TouchDownEvent extends ActionEvent {
	public int canvasId;
	public TouchTarget context = new TouchTarget();
	public TouchTarget dispatch = context;
	public Object eventTime;
	public Object flags;
	public TouchTarget focus = context;
	public TouchTarget handler = context;
	public TouchTarget hitInfo = context;
	public TouchTarget listener = context;
	public Object pointerId;
	/** Where the views record the view that took the down and the up; the canvas puts its own task here. */
	public CanvasPressTask pressTask = new CanvasPressTask(null);
	public TouchTarget result = context;
	public int source;
	public TouchTarget state = context;
	public TouchTarget target = context;
	public TouchTarget touchResult = context;
	public TouchTarget touchState = context;
	public TouchTarget touchTarget = context;
	public int x;
	public int y;

	public TouchDownEvent() {
		super(7);
	}
}
