package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.node.HtmlNode;

/**
 * Base of the views whose content runs on its own, such as media and native plug-in components; a
 * block pauses them when they scroll off screen or the block is hidden.
 */
public abstract class MediaView extends HtmlView2 {

	public MediaView(HtmlNode node) {
		super(node);
	}

	/**
	 * Stops playback, keeping the position so that playing can go on later.
	 */
	public abstract void pause();
}
