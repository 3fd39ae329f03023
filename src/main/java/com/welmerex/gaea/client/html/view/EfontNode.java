package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

/**
 * A node of the rich-text tree of an efont view: the tag it was built from and its child nodes.
 */
public class EfontNode {
	final EfontView owner;
	/** Tag id of the page node: 45 text, 84 break, 141 box, 142 named span. */
	public int tagId;
	public ArrayList children = new ArrayList();

	public EfontNode(EfontView owner) {
		this.owner = owner;
	}
}
