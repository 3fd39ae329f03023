package com.welmerex.gaea.client.core.event;

/**
 * Asks a view to lay out (needLayout) and redraw (needRepaint) itself or its page.
 */
public class LayoutRequest extends ActionEvent {
	public boolean flush;
	public boolean needLayout;
	public boolean needRepaint;
	public boolean recursive;
	public Object data;
	public boolean redraw;
	public boolean redrawAll;
}
