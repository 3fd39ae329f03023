package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.html.node.HtmlNode;

/**
 * The body of a page (view type 3): the scrolling, pull-to-refresh area between the page's title
 * bar, side containers and tool bar. The page gives it the room left over, which becomes its
 * viewport.
 */
public class BodyView extends PullRefreshContainer {
	/** Scripts run when the volume keys are pressed on this page. */
	public String volumeUpScript;
	public String volumeDownScript;
	/** A pull-to-refresh is held until the page starts again. */
	public boolean refreshHeld;

	/** The largest and smallest size the page allows the body. */
	public Size maxSize = new Size();
	public Size minSize = new Size();

	public BodyView(HtmlNode node) {
		super(node);
	}

	/** Sets the room the page leaves the body; it becomes the body's viewport. */
	public void setMaxSize(Size size) {
		maxSize = new Size(size.width, size.height);
		viewportSize.width = size.width;
		viewportSize.height = size.height;
	}

	/** Sets the smallest size the body takes, whatever its content. */
	public void setMinSize(Size size) {
		minSize = new Size(size.width, size.height);
		if (contentSize.height < size.height) {
			contentSize.height = size.height;
		}
	}

	/** The visible part of the body, where its scroll bounds start. */
	public Rect2 getScrollRect() {
		return new Rect2(scrollBounds.x, scrollBounds.y, viewportSize.width, viewportSize.height);
	}
}
