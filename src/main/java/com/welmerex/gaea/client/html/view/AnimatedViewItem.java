package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.node.HtmlNode;

/**
 * A popup item whose content is brought up to date off the main thread: {@link RefreshThread}
 * marks it loading and has it refresh. A popup draws it across its full layout width.
 */
public class AnimatedViewItem extends HtmlView2 {
	/** Set while the item is being brought up to date. */
	public boolean loading;

	public AnimatedViewItem(HtmlNode node) {
		super(node);
	}

	/** Lays the item out again and redraws it; the loading mark is cleared once that is asked. */
	public void refresh() {
		requestLayout();
		requestRedraw();
		loading = false;
	}
}
