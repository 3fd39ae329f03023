package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.node.HtmlNode;

import java.util.Timer;

/**
 * Base of the views that turn their content on their own with a timer; a block stops them when
 * they scroll off screen or the block is hidden.
 */
public class AutoPlayView extends HtmlView2 {
	/** Whether the timer is running. */
	public boolean playing;
	protected Timer autoPlayTimer;

	public AutoPlayView(HtmlNode node) {
		super(node);
	}

	/**
	 * Cancels the timer that turns the content.
	 */
	public void stopAutoPlay() {
		if (autoPlayTimer != null) {
			autoPlayTimer.cancel();
			autoPlayTimer = null;
		}
		playing = false;
	}
}
