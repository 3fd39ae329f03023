package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.node.HtmlNode;

/**
 * A drawer: a block that is shown over the page when opened and hidden again when closed.
 */
public class DrawerView extends BlockView {
	public boolean opened;

	public DrawerView(HtmlNode node) {
		super(node);
	}

	/**
	 * Hides the drawer.
	 */
	public void close() {
		opened = false;
		setVisible(false);
		requestRedraw();
	}
}
