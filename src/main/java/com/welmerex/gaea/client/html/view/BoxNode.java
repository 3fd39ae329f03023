package com.welmerex.gaea.client.html.view;

/**
 * A box placeholder of an efont view; it takes the size of the view's placeholder text.
 */
public class BoxNode extends EfontNode {

	public BoxNode(EfontView owner) {
		super(owner);
	}
}
