package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.html.view.HtmlView2;

/**
 * An entry of a page manager's view lists; the view is cleared to null when it leaves the list.
 */
public class ViewHolder {
	public HtmlView2 view;
}
