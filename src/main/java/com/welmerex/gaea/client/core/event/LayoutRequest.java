package com.welmerex.gaea.client.core.event;

/**
 * Asks a view to lay out and redraw itself or its page.
 */
public class LayoutRequest extends ActionEvent {
	public boolean fullRefresh;
	public boolean layoutOnly;
	public boolean postLayout;
	public boolean flush;
	public boolean layout;
	public boolean needLayout;
	public boolean needPaint;
	public boolean needRedraw;
	public boolean needRepaint;
	public boolean paint;
	public boolean recursive;
	public boolean relayout;
	public Object data;
	public boolean redraw;
	public boolean redrawAll;
	public boolean repaint;
}
