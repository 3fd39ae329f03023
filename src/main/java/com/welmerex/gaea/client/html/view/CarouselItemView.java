package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.node.HtmlNode;

/**
 * One item of a carousel: a block with its own children and an optional label shown under the
 * carousel while it is selected.
 */
public class CarouselItemView extends BlockView {
	/** The item's y position in the carousel, set with its layout. */
	public int weight;
	/** Keeps the item drawn while a neighbour snap runs. */
	public boolean keepVisible;
	/** The item's place among the carousel's items. */
	public int index;

	public CarouselItemView(HtmlNode node) {
		super(node);
	}

	/**
	 * Records the item's place after items were added or removed.
	 */
	public void setIndex(int index) {
		this.index = index;
	}
}
