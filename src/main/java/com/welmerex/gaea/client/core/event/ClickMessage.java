package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.HtmlView2;

/**
 * Hands a click on a view to the page that owns it (page manager code 66).
 */
public class ClickMessage extends ActionEvent {
	public int delta;
	public Object direction;
	public int distance;
	public int mode;
	public Object moveState;
	public HtmlView2 target;
	public String targetId;
	public Object targetPage;
	public int type;
	public HtmlView2 view;

	public ClickMessage() {
		super(66);
	}
}
