package com.welmerex.gaea.client.html.view;

/**
 * A line break of an efont view, adding its height as space below the line it ends.
 */
public class BreakNode extends EfontNode {
	public int height;

	public BreakNode(EfontView owner) {
		super(owner);
	}
}
