package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.HtmlView2;

/**
 * Where the views of a touch record themselves: the view that took the down and the up, under the
 * names the views use.
 */
public class TouchTarget {
	public HtmlView2 downView;
	public HtmlView2 handler;
	public HtmlView2 view;
	public HtmlView2 upView;
	public HtmlView2 owner;
	public HtmlView2 receiver;
	public HtmlView2 target;
	public HtmlView2 downTarget;
	public HtmlView2 focusView;
	public HtmlView2 pressedView;
	public HtmlView2 upTarget;
	public HtmlView2 source;
	public HtmlView2 clickedView;
	public HtmlView2 releasedView;
	public HtmlView2 touchDownView;
	public HtmlView2 touchUpView;
}
