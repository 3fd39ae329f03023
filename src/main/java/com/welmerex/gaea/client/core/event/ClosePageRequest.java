package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.HtmlView2;

/**
 * Asks the page manager (code 20) to pop pages off the current stack.
 */
public class ClosePageRequest extends ActionEvent {
	public int type;
	public HtmlView2 view;

	public ClosePageRequest() {
		super(20);
	}
}
