package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

/**
 * One line of an efont view's text: the items placed on it left to right, its height once
 * computed (-1 before), and the vertical alignment of its items.
 */
public class TextLine {
	final EfontView view;
	public ArrayList items = new ArrayList();
	private int height = -1;

	public TextLine(EfontView view) {
		this.view = view;
	}

	public void add(LayoutItem item) {
		items.add(item);
	}

	/**
	 * Sets the line height to that of its tallest item.
	 */
	public void computeHeight() {
		int max = 0;
		for (int i = 0; i < items.size(); i++) {
			LayoutItem item = (LayoutItem) items.get(i);
			if (item.size.height > max) {
				max = item.size.height;
			}
		}
		height = max;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The width from the line's left edge to the right edge of its last item.
	 */
	public int getWidth() {
		int width = 0;
		for (int i = 0; i < items.size(); i++) {
			LayoutItem item = (LayoutItem) items.get(i);
			int right = item.bounds.x + item.bounds.width;
			if (right > width) {
				width = right;
			}
		}
		return width;
	}

	/**
	 * Moves items lower than the line down inside it: an item aligned 100 sits on the line's
	 * bottom, one aligned 50 in its middle, others stay at its top.
	 */
	public void alignItems() {
		if (items.isEmpty()) {
			return;
		}
		if (height < 0) {
			computeHeight();
		}
		int top = ((LayoutItem) items.get(0)).bounds.y;
		for (int i = 0; i < items.size(); i++) {
			LayoutItem item = (LayoutItem) items.get(i);
			int space = height - item.bounds.height;
			if (space <= 0) {
				continue;
			}
			if (item.align == 100) {
				item.bounds.y = top + space;
			} else if (item.align == 50) {
				item.bounds.y = top + space / 2;
			}
		}
	}
}
