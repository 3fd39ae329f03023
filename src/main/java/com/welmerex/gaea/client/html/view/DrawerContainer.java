package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.node.HtmlNode;

/**
 * A block of the page root that holds drawers; the back key closes the first open drawer in it
 * before it leaves the page.
 */
public class DrawerContainer extends BlockView {

	public DrawerContainer(HtmlNode node) {
		super(node);
	}
}
