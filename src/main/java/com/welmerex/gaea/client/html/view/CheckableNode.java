package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.view.tabbarmenu.TabbarMenuData;

/**
 * One of the stacked sub-pages of a container (the pages of a tab bar, menu bar or swipe form):
 * all sit at the same place and only the checked one is shown, the others slide in and out
 * while the user swipes.
 */
public class CheckableNode extends PullRefreshContainer {
	/** The sub-page is the one shown. */
	private boolean checked;
	/** The sub-page is being slid in or out. */
	private boolean swiping;
	/** The sub-page leads a slide (it is drawn first). */
	private boolean leading;
	/** The sub-page's content was loaded. */
	private boolean ready;

	/** The shown sub-page of a running page; cleared while the page is stopped. */
	public boolean active;
	/** Drawn over its siblings while it slides (set with active). */
	public boolean floating;
	/** A touch on the sub-page is under way. */
	public boolean touched;
	/** The sub-page takes the whole container. */
	public boolean expanded = true;
	public boolean pressed;
	public boolean needsRelayout;
	public boolean hasNativeChild;
	public boolean hasMapChild;
	public boolean containsMapView;
	public boolean containsWebView;

	/** Where the sub-page was last placed in its container. */
	public final Rect2 itemBounds = new Rect2();

	/** The bar whose tab or item shows this sub-page, and its index there. */
	public TabBarView tabBar;
	public MenuBar menuBar;
	public MenuItem menuItem;
	public TabbarMenuData tabbarData;
	public int tabIndex = -1;

	public CheckableNode(HtmlNode node) {
		super(node);
	}

	public boolean isChecked() {
		return checked;
	}

	/** Shows or hides the sub-page; the shown one is active. */
	public void setChecked(boolean value) {
		checked = value;
		active = value;
		floating = value;
		requestRedraw();
	}

	/** Makes this the shown sub-page of its container, hiding its siblings. */
	public void select() {
		HtmlView2 parent = getParent();
		if (parent instanceof BlockView) {
			BlockView container = (BlockView) parent;
			for (int i = 0; i < container.getChildCount(); i++) {
				HtmlView2 child = container.getChild(i);
				if (child != this && child instanceof CheckableNode) {
					((CheckableNode) child).setChecked(false);
				}
			}
		}
		setChecked(true);
	}

	/** Same as {@link #select()}: shows this sub-page. */
	public void show() {
		select();
	}

	/** Same as {@link #setChecked(boolean)}. */
	public void setCurrent(boolean value) {
		setChecked(value);
	}

	public boolean isTabSelected() {
		return checked;
	}

	/** Marks the sub-page as sliding in or out. */
	public void setSelected(boolean value) {
		swiping = value;
	}

	/** Same as {@link #setSelected(boolean)}. */
	public void setSwiping(boolean value) {
		swiping = value;
	}

	public boolean isSwiping() {
		return swiping;
	}

	public void setLeading(boolean value) {
		leading = value;
	}

	/** Whether the sub-page takes part in layout and drawing: shown, or sliding. */
	public boolean isActive() {
		return checked || swiping;
	}

	public void setActive(boolean value) {
		active = value;
		floating = value;
	}

	/** Makes the shown sub-page active again and ends any slide, as when its page restarts. */
	public void resetState() {
		active = checked;
		floating = checked;
		swiping = false;
		leading = false;
		pressed = false;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean value) {
		ready = value;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setItemBounds(Rect2 bounds) {
		itemBounds.set(bounds);
	}

	/** Same as {@link #setItemBounds}. */
	public void setBounds(Rect2 bounds) {
		setItemBounds(bounds);
	}

	/** Makes the sub-page at least as tall as its container's inner height. */
	public void stretchToHeight(int height) {
		if (contentSize.height < height) {
			contentSize.height = height;
			needsRelayout = true;
		}
	}

	/** Lays the sub-page out again on the next pass. */
	public void refreshLayout() {
		needsRelayout = true;
		requestLayout();
	}
}
