package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.HtmlNode;

import java.util.ArrayList;

/**
 * A block whose items zoom between an overview and an enlarged layout. Its handler moves every
 * item by a fifth of its offset per frame, then scrolls the block to the target point and flips
 * the zoom state.
 */
public class ZoomView extends BlockView {
	/** ZoomItem items; itemCount of them take part in the animation. */
	public ArrayList items = new ArrayList();
	public int itemCount;
	/** How far each item moves in the whole animation, by item. */
	public int[] sizeDeltaX = new int[0];
	public int[] sizeDeltaY = new int[0];
	/** The frame of the animation running, 0 to 4. */
	public int animStep;
	public boolean animating;
	public boolean pendingLayout;
	public boolean zoomedIn;
	/** Where the block scrolls to when the animation ends. */
	public Point3 targetPoint = new Point3();

	public ZoomView(HtmlNode node) {
		super(node);
	}

	public HtmlPage2 getHtmlPage() {
		return getPage();
	}

	/**
	 * Scrolls the content so that the point (x, y) comes to the block's top left, and redraws.
	 */
	public void moveTo(int x, int y) {
		contentPaddingX = -x;
		scrollOffsetY = -y;
		requestRedraw();
	}
}
