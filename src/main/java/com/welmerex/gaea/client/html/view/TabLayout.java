package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * A container whose children are the pages of a tab bar. A child that needs a new layout has the
 * whole container lay its tab pages out again.
 */
public class TabLayout extends BlockView {

	public TabLayout(HtmlNode node) {
		super(node);
	}

	/**
	 * Lays the tab pages out again at the screen width and redraws them.
	 */
	public void relayoutTabs() {
		onLayout(AppUtil.getScreenWidth(), -1, -1, -1, GaeaManager.appContext);
		requestRedraw();
	}
}
