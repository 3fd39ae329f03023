package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Point2;
import com.welmerex.gaea.client.html.node.HtmlNode;

/**
 * A block whose content scrolls vertically inside its viewport: the base of the pull-to-refresh
 * containers, which hold the page body and the side containers that the keyboard pushes up.
 */
public class ScrollBodyView extends BlockView {

	public ScrollBodyView(HtmlNode node) {
		super(node);
	}

	/**
	 * The top-left point of the visible content: the block's position moved by its padding.
	 */
	public Point2 getContentOrigin() {
		return new Point2(scrollBounds.x + padding.left, scrollBounds.y + padding.top);
	}
}
