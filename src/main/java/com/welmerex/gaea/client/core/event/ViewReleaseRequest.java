package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.HtmlView2;

/**
 * Asks for a view to be released.
 */
public class ViewReleaseRequest extends ActionEvent {
	public HtmlView2 view;
}
