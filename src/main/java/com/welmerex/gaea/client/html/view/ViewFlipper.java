package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.node.HtmlNode;

/**
 * A container that shows its children one after another; when a child needs a new layout, the
 * whole flipper is laid out again at the screen width.
 */
public class ViewFlipper extends BlockView {

	public ViewFlipper(HtmlNode node) {
		super(node);
	}
}
