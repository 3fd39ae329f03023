package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.html.node.HtmlNode;

/**
 * A dialog container (type 31) laid over the page; it keeps the rectangle it was last drawn in,
 * which its children use as their visible area when scrolled into view.
 */
public class SlideContainer extends BlockView {
	public Rect2 visibleRect = new Rect2();

	public SlideContainer(HtmlNode node) {
		super(node);
	}

	@Override
	public void onDraw(Painter p, Rect2 rect, Context context, Callback event) {
		visibleRect.set(rect);
		super.onDraw(p, rect, context, event);
	}
}
