/*
 * Shows a JSON array as a scrollable list, drawing every record through one shared row template
 * between an optional header, footer and top and bottom refresh hints, all picked from the node's
 * children by a marker attribute. setValue loads the rows and calls refreshView, which measures
 * the list through getDefaultStyle, resizes the parent, clamps its scroll offset and posts a
 * ListUpdateRunnable. onDraw stacks the sections from the top, binds each visible row's data
 * before drawing it, and stores the positions the touch handlers hit-test. startRefreshTimer,
 * ListRefreshTask and ListResetRunnable share the refreshScheduled and refreshing flags.
 */
package com.welmerex.gaea.client.html.view.list;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.ClickEvent2;
import com.welmerex.gaea.client.core.event.ClickMessage;
import com.welmerex.gaea.client.core.event.PressEvent;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.CheckableNode;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.ImageElement;
import com.welmerex.gaea.client.html.ElementFactory;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.Logger;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

public class ListView2 extends BlockView {
	public DivView listHeader;
	private DivView listItem;
	public DivView listFooter;
	public DivView listTopDrag;
	public DivView listTopRelease;
	public DivView listTopRefresh;
	public DivView listBottomDrag;
	public DivView listBottomRelease;
	public DivView listBottomRefresh;
	private boolean footerVisible = true;
	public boolean headerVisible = true;
	/**
	 * False when the style attribute is "none"; a disabled list measures to height 0.
	 */
	boolean listEnabled = true;
	/**
	 * Width given to rows and sections; the constructor's screen-based estimate is replaced by the
	 * parent's content width in onLayout.
	 */
	public  int contentWidth2;
	public  String dragHint;
	public  String refreshHint;

	/**
	 * Index of the row a touch up last landed on; -1 until a touch up hits a row.
	 */
	public int selectedIndex = -1;

	/**
	 * While set, the matching refresh hint is drawn and its height is added to the measured list
	 * height; ListResetRunnable clears both flags.
	 */
	public boolean topRefreshing = false;
	public boolean bottomRefreshing = false;
	public boolean pendingReset = false;
	/**
	 * Delay in milliseconds before ListRefreshTask fires, 10 seconds by default.
	 */
	public long refreshDelay = 10000L;
	/**
	 * Guards startRefreshTimer so no second timer is scheduled while one is pending;
	 * ListResetRunnable clears it.
	 */
	public boolean refreshScheduled = false;

	public ItemList items = new ItemList();
	public ItemAdapter adapter;

	/**
	 * Header and footer hit areas in content coordinates: sizes come from onLayout and x and y
	 * from onDraw, and the touch handlers add the padding and the scroll offset.
	 */
	private Rect2 headerBounds = new Rect2();
	private Rect2 footerBounds = new Rect2();
	
	public ListView2(HtmlNode node) {
		super(node);
		// The initial width is the screen width less scale(4) on each side; on a screen 1080 wide
		// where scale(4) is 12, that gives 1056.
		contentWidth2 = AppConfig2.getInstance().screenWidth - AppUtil.scale(4) * 2;
		adapter = new ItemAdapter(getPage().dataSource, items);
		initView();
	}

	/**
	 * Points the template at row index through the hash code of its data record, then starts the
	 * touch on that row's item; true means the template consumed it.
	 */
	private boolean dispatchItemTouch(TouchDownEvent event, int index) {
		listItem.onScrollChanged(items.getData(index).hashCode());
		ListDataItem item = items.getItem(index);
		return listItem.dispatchTouchBeginOnTarget(event, item);
	}

	/**
	 * Same row selection as dispatchItemTouch, but the touch up goes to the template itself.
	 */
	private boolean dispatchItemGesture(TouchUpEvent event, int index) {
		listItem.onScrollChanged(items.getData(index).hashCode());
		return listItem.onEvent(event);
	}

	private void initView() {
		AttrMap am = getAttributes();
		String style = am.getString(610, "");
		dragHint = am.getString(655, "");
		refreshHint = am.getString(650, "");

		// A style attribute of "none", in any letter case, disables the list; only an enabled list
		// becomes the page's list view here.
		if (style.equalsIgnoreCase("none")) {
			listEnabled = false;
		} else {
			getPage().listView = this;
		}
		readAttributes();
	}
	
	/**
	 * Marks parent and every descendant dirty and sets image elements among them to download on
	 * demand; a child matched as a BlockView is recursed into and not handled as an image.
	 */
	private void markDirty(BlockView parent) {
		if (parent == null) {
			return;
		}
		parent.dirty = true;
		ArrayList<HtmlView2> children = parent.children;
		for (HtmlView2 child:children) {
			child.dirty = true;
			if (child instanceof BlockView) {
				markDirty((BlockView) child);
			} else if (child instanceof ImageElement) {
				ImageElement img = (ImageElement) child;
				img.downloadOnDemand = true;
			}
		}
	}
	
	/**
	 * Sets pendingUpdate on parent and all its descendants; a null parent, such as a list with no
	 * row template, does nothing.
	 */
	public void setPendingUpdateRecursive(boolean flag, BlockView parent) {
		if (parent == null) {
			return;
		}
		parent.pendingUpdate = flag;
		ArrayList<HtmlView2> children = parent.children;
		for (HtmlView2 child:children) {
			child.pendingUpdate = flag;
			if (child instanceof BlockView) {
				setPendingUpdateRecursive(flag, (BlockView) child);
			}
		}
	}
	
	/**
	 * Writes index into cachedSize across the whole subtree; touch up calls it first with -1 and
	 * then with the hit row's data hash code.
	 */
	public void setCachedSizeRecursive(int index, BlockView parent) {
		if (parent == null) {
			return;
		}
		parent.cachedSize = index;
		ArrayList<HtmlView2> children = parent.children;
		for (HtmlView2 child:children) {
			child.cachedSize = index;
			if (child instanceof BlockView) {
				setCachedSizeRecursive(index, (BlockView) child);
			}
		}
	}
	
	/**
	 * Writes index into cachedIndex across the subtree; touch down stores the hit row's data hash
	 * code here.
	 */
	public void setCachedIndexRecursive(int index, BlockView parent) {
		if (parent == null) {
			return;
		}
		parent.cachedIndex = index;
		ArrayList<HtmlView2> children = parent.children;
		for (HtmlView2 child:children) {
			child.cachedIndex = index;
			if (child instanceof BlockView) {
				setCachedIndexRecursive(index, (BlockView) child);
			}
		}
	}
	
	/**
	 * Writes index into lastIndex across the subtree; onDraw stores the hash code of the row being
	 * drawn.
	 */
	public void setLastIndexRecursive(int index, BlockView parent) {
		if (parent == null) {
			return;
		}
		parent.lastIndex = index;
		ArrayList<HtmlView2> children = parent.children;
		for (HtmlView2 child:children) {
			child.lastIndex = index;
			if (child instanceof BlockView) {
				setLastIndexRecursive(index, (BlockView) child);
			}
		}
	}
	
	/**
	 * Clears content size and row groups on parent and on its direct block children only; unlike
	 * the other helpers, it does not walk the whole subtree.
	 */
	public void resetScrollState(BlockView parent) {
		if (parent == null) {
			return;
		}
		parent.contentSize.width = 0;
		parent.contentSize.height = 0;
		parent.rowGroups.clear();
		ArrayList<HtmlView2> children = parent.children;
		for (HtmlView2 child:children) {
			if (child instanceof BlockView) {
				((BlockView)child).contentSize.width = 0;
				((BlockView)child).contentSize.height = 0;
				((BlockView)child).rowGroups.clear();
			}
		}
	}

	public void startRefreshTimer() {
		// A checkable parent's active flag is cleared on every call, even when a refresh is
		// already pending.
		HtmlView2 pref = this.getParent();
		if (pref != null && pref instanceof CheckableNode) {
			((CheckableNode)pref).active = false;
		}
		// While a timer is pending, further calls schedule nothing; the task fires once, after
		// refreshDelay milliseconds.
		if (refreshScheduled) {
			return;
		}
		refreshScheduled = true;
		Timer t = new Timer();
		ListRefreshTask task = new ListRefreshTask(this);
		t.schedule(task, refreshDelay);
	}

	/**
	 * Height reserved for the top hint: the largest of the drag, release and refresh sections, so
	 * 40, 60 and 50 give 60. All three sections must exist.
	 */
	public int getTopHeight() {
		return Math.max(Math.max(listTopDrag.getDefaultStyle(1, GaeaManager.appContext),
				listTopRelease.getDefaultStyle(1, GaeaManager.appContext)),
				listTopRefresh.getDefaultStyle(1, GaeaManager.appContext));
	}

	/**
	 * Bottom counterpart of getTopHeight, taken over the three bottom hint sections.
	 */
	public int getBottomHeight() {
		return Math.max(Math.max(listBottomDrag.getDefaultStyle(1, GaeaManager.appContext),
				listBottomRelease.getDefaultStyle(1, GaeaManager.appContext)),
				listBottomRefresh.getDefaultStyle(1, GaeaManager.appContext));
	}

	@Override
	public void initWithParent(HtmlView2 parent, Context context) {
		adapter.listView = this;
		int i, len;
		this.parent = parent;
		len = node.getChildCount();
		if (len >= 0) {
			this.childPositions = new ArrayList<>(len);
			this.childSizes = new ArrayList<>(len);
			for (i = 0; i < len; i++) {
				HtmlNode node2 = node.getChild(i);
				// nodes of tag type 62 are handled as tag type 4
				if (node2.getTagType() == 62) {
					node2.setTagType(4);
				}

				// A child whose node yields no view is skipped and not added.
				HtmlView2 domView = ElementFactory.createView(node2);
				if (domView != null) {
					// A depth of -1 is not passed on; any other depth is given to the child before
					// it initialises itself.
					if (this.depth != -1) {
						domView.setDepth(this.depth);
					}
					domView.initWithParent(this, context);
					this.addChild(-1, domView);
				}
			}
		}

		// Assigns sections by attribute 651, trimmed and compared in lower case. Node child i is
		// paired with children entry i, so this relies on every node child having produced a view,
		// and each marked child must be a DivView for the cast. A later child with the same marker
		// replaces an earlier one.
		for (i = 0; i < len; i++) {
			AttrMap am = node.getChild(i).getAttributes();
			String value = am.getString(651, "");
			value = value.trim().toLowerCase();
			if (value != null && value.equalsIgnoreCase("listheader")) {
				this.listHeader = (DivView) children.get(i);
			} else if (value != null && value.equalsIgnoreCase("listitem")) {
				this.listItem = (DivView) children.get(i);
			} else if (value != null && value.equalsIgnoreCase("listfooter")) {
				this.listFooter = (DivView) children.get(i);
			} else if (value != null && value.equalsIgnoreCase("listtopdrag")) {
				this.listTopDrag = (DivView) children.get(i);
			} else if (value != null && value.equalsIgnoreCase("listtoprelease")) {
				this.listTopRelease = (DivView) children.get(i);
			} else if (value != null && value.equalsIgnoreCase("listtoprefresh")) {
				this.listTopRefresh = (DivView) children.get(i);
			} else if (value != null && value.equalsIgnoreCase("listbottomdrag")) {
				this.listBottomDrag = (DivView) children.get(i);
			} else if (value != null && value.equalsIgnoreCase("listbottomrelease")) {
				this.listBottomRelease = (DivView) children.get(i);
			} else if (value != null && value.equalsIgnoreCase("listbottomrefresh")) {
				this.listBottomRefresh = (DivView) children.get(i);
			}
		}

		// The adapter binds each row's data into this single template, which onDraw then draws
		// once per row.
		adapter.itemView = listItem;
		markDirty(listItem);
	}

	@Override
	public boolean canHandleEvent(ChannelSender cs) {
		// register the channels of enabled items
		ArrayList<ListDataItem> datas = items.getItems();
		// Before the base class check, adds to cs the channel of each row whose channel name is
		// non-empty and enabled.
		for (ListDataItem item:datas) {
			if (item.channelName.length() > 0 && item.channelEnabled) {
				cs.addChannel(item.channelName, item.channelValue);
			}
		}
		return super.canHandleEvent(cs);
	}

	@Override
	public void refreshView(RedrawRequest redrawReq) {
		// items is null after release, so a released list does nothing here.
		if (items == null) {
			return;
		}
		if (getParent() == null) {
			return;
		}
		BlockView parent = (BlockView) getParent();
		// Inside a checkable parent, the parent lays itself out; otherwise this list resizes the
		// parent directly.
		if (!(parent instanceof CheckableNode )) {			
			if (this.listEnabled) {					
				// A positive offset height makes getDefaultStyle take its measuring branch, which
				// sums the header, rows, footer and active hints instead of estimating.
				this.offset.height = 1;
				}
				// A form parent gets the bare list height; other parents add their top and bottom
				// padding, so 601 with padding 8 and 8 gives 617.
				if (parent instanceof FormView) {
					parent.contentSize.height = getDefaultStyle(1, GaeaManager.appContext);
				} else {
					parent.contentSize.height = getDefaultStyle(1, GaeaManager.appContext) + parent.padding.top + parent.padding.bottom;
				}

				// Finds this list among the parent's children by hash code; if it is not found,
				// nothing past the content height set above changes.
				int idx = -1;
				int children = parent.getChildren().size();
				for (int i = 0; i < children; i++) {
					if (parent.getChild(i).hashCode() == this.hashCode()) {
						idx = i;
						break;
					}
				}
				if (idx != -1) {
					// A disabled list records a child height of 0.
					if (!listEnabled) {
						this.offset.height = 0;
					}
					parent.getChildSize(idx).height = this.offset.height;
					// For a form, the same height is carried one level up to the form's parent,
					// whose first child size is taken to be the form's.
					if (parent instanceof FormView) {
						parent = (BlockView) parent.getParent();
						parent.contentSize.height = this.offset.height + parent.padding.top + parent.padding.bottom;
						parent.getChildSize(0).height = this.offset.height;
					}
					// Clamps the scroll offset so it is never positive and is 0 whenever the
					// content fits in the scroll area.
					if ((parent.getScrollOffsetY() > 0 || parent.getScrollSize().height >= parent.getContentSize().height)) {
						parent.setScrollOffsetY(0);
					}
					// When the content is taller than the scroll area, the offset may not go below
					// scroll height minus content height: with 800 and 1200 the floor is -400, so
					// -500 becomes -400.
					if ((parent.getScrollSize().height < parent.getContentSize().height) && (parent.getScrollOffsetY() < (parent.getScrollSize().height - parent.getContentSize().height))) {
						parent.setScrollOffsetY((parent.getScrollSize().height - parent.getContentSize().height));
					}
					// The rest of the update runs later, as a ListUpdateRunnable posted to the app
					// handler.
					Runnable r = new ListUpdateRunnable(this);
					AppUtil.getHandler().post(r);
				}
			
		} else {
			((CheckableNode)parent).refreshLayout();
		}
	}

	/**
	 * Left empty; the list's height comes from getDefaultStyle and refreshView.
	 */
	@Override
	public void adjustContentHeight(int count) {
	}

	/**
	 * Taps, presses, moves and clicks are not consumed by the list; rows react to touch down and
	 * touch up.
	 */
	@Override
	public boolean onEvent(TapEvent event) {
		return false;
	}

	@Override
	public boolean onEvent(PressEvent event) {
		return false;
	}

	@Override
	public boolean onEvent(TouchDownEvent event) {
		boolean ret = false;
		// Hit areas are built from stored bounds plus the left padding and the current scroll
		// offset, so they follow scrolling without a redraw.
		int pw = this.padding.left;
		int sy = this.scrollOffsetY;
		Rect2 br = new Rect2();
		// The header is tested first and gets the event unchanged, in list coordinates; the footer
		// below gets coordinates relative to its own top-left corner.
		if (this.listHeader != null && this.headerVisible) {
			br.x = this.headerBounds.x + pw;
			br.y = this.headerBounds.y + sy;
			br.width = this.headerBounds.width;
			br.height = this.headerBounds.height;
			if (br.contains(event.x, event.y)) {
				ret = this.listHeader.onEvent(event);
				return ret;
			}
		}
		if (this.listFooter != null && this.footerVisible) {
			br.x = this.footerBounds.x + pw;
			br.y = this.footerBounds.y + sy;
			br.width = this.footerBounds.width;
			br.height = this.footerBounds.height;
			if (br.contains(event.x, event.y)) {
				TouchDownEvent footerEvent = new TouchDownEvent();
				footerEvent.x = event.x - br.x;
				footerEvent.y = event.y - br.y;
				footerEvent.pressTask = event.pressTask;
				ret = this.listFooter.onEvent(footerEvent);
				return ret;
			}
		}
		int count = items.getCount();
		// With no rows, a touch outside the header and footer is not handled.
		if (count == 0) {
			return false;
		}
		// Every row's selected and clicked state is cleared before the new press is looked up.
		for (int i = 0; i < count; i++) {
			ListDataItem item = items.getItem(i);
			item.selected = false;
			item.clicked = false;
		}
		this.setPendingUpdateRecursive(false, this.listItem);
		this.pressPoint.x = event.x;
		this.pressPoint.y = event.y;
		this.lastPoint.x = event.x;
		this.lastPoint.y = event.y;
		// Only the first row containing the point is used. Example: a row at offsetY 200 with a
		// scroll offset of -150 starts at 50, so a touch at y 70 reaches the template as y 20.
		for (int i = 0; i < count; i++) {
			ListDataItem item = items.getItem(i);
			Rect2 r_ = item.bounds;
			br.x = r_.x + pw;
			br.y = item.offsetY + sy;
			br.width = r_.width;
			br.height = r_.height;
			if (br.contains(event.x, event.y)) {
				TouchDownEvent itemEvent = new TouchDownEvent();
				itemEvent.x = event.x - br.x;
				itemEvent.y = event.y - br.y;
				// The row's data hash code is stored as cachedIndex across the template before
				// dispatch.
				this.setCachedIndexRecursive(this.items.getData(i).hashCode(), this.listItem);
				itemEvent.pressTask = event.pressTask;

				// If the template does not consume the touch, the list redraws and still reports
				// the touch as handled.
				if (this.dispatchItemTouch(itemEvent, i)) {
					return true;
				} else {
					refreshDisplay();
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	@Override
	public boolean onEvent(TouchUpEvent event) {
		boolean ret = false;
		int pw = this.padding.left;
		int sy = this.scrollOffsetY;
		Rect2 br = new Rect2();
		if (this.listHeader != null && this.headerVisible) {
			br.x = this.headerBounds.x + pw;
			br.y = this.headerBounds.y + sy;
			br.width = this.headerBounds.width;
			br.height = this.headerBounds.height;
			if (br.contains(event.x, event.y)) {
				ret = this.listHeader.onEvent(event);
				return ret;
			}
		}
		if (this.listFooter != null && this.footerVisible) {
			br.x = this.footerBounds.x + pw;
			br.y = this.footerBounds.y + sy;
			br.width = this.footerBounds.width;
			br.height = this.footerBounds.height;
			if (br.contains(event.x, event.y)) {
				TouchUpEvent footerEvent = new TouchUpEvent();
				footerEvent.x = event.x - br.x;
				footerEvent.y = event.y - br.y;
				footerEvent.pressTask = event.pressTask;
				ret = this.listFooter.onEvent(footerEvent);
				return ret;
			}
		}
		int count = items.getCount();
		if (count == 0) {
			return false;
		}
		for (int i = 0; i < count; i++) {
			ListDataItem item = items.getItem(i);
			item.clicked = false;
			item.selected = false;
		}
		// cachedSize is reset to -1 across the template, then set to the hit row's data hash code
		// if a row is hit.
		this.setCachedSizeRecursive(-1, this.listItem);
		for (int i = 0; i < count; i++) {
			ListDataItem item = this.items.getItem(i);
			Rect2 r_ = item.bounds;
			br.x = r_.x + pw;
			br.y = item.offsetY + sy;
			br.width = r_.width;
			br.height = r_.height;
			if (br.contains(event.x, event.y)) {
				// Records the row the finger lifted on, whatever happens next.
				this.selectedIndex = i;
				TouchUpEvent itemEvent = new TouchUpEvent();
				itemEvent.x = event.x - br.x;
				itemEvent.y = event.y - br.y;
				this.setCachedSizeRecursive(this.items.getData(i).hashCode(), this.listItem);
				this.listItem.pendingUpdate = true;
				itemEvent.pressTask = event.pressTask;

				// Outcomes in order: the template consuming the touch ends it; a row without an
				// href is marked clicked and redrawn; a row with an href inside a scroll parent
				// returns handled without opening the link.
				if (this.dispatchItemGesture(itemEvent, i)) {
					return true;
				} else if (item.href == null || item.href.length() == 0) {
					item.clicked = true;
					this.requestRedraw();
					ret = true;
					break;
				} else {
					if (this.hasScrollParent()) {
						return true;
					} else {
						// open the item's link
						this.listItem.actionUrl = item.href;
						// The shared template's actionUrl is set only for openLink and cleared
						// after it, so the URL does not stay on the template for other rows.
						this.listItem.openLink();
						this.listItem.actionUrl = null;

						item.clicked = true;
						this.requestRedraw();
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}

	@Override
	public boolean onEvent(TouchMoveEvent event) {
		return false;
	}

	/**
	 * Left empty; onLayout lays out the sections, and the adapter measures the rows in
	 * getDefaultStyle.
	 */
	@Override
	public void relayoutChildren(int parentContentWidth, Context context) {
	}

	@Override
	public void onLayout(int parentContentWidth, int parentContentWidthOffset, int parentContentHeight, int parentContentHeightOffset, Context context) {
		// Every section is laid out at the parent's content width. Header and footer heights and
		// widths are stored for hit-testing, and their x and y come from onDraw. Rows are not laid
		// out here.
		contentWidth2 = parentContentWidth;
		if ((this.listHeader) != null) {
			this.listHeader.onLayout(contentWidth2, -1, parentContentHeight, parentContentHeightOffset, context);
			this.headerBounds.height = this.listHeader.getDefaultStyle(1, context);
			this.headerBounds.width = contentWidth2;
		}
		if ((this.listFooter) != null) {
			this.listFooter.onLayout(contentWidth2, -1, parentContentHeight, parentContentHeightOffset, context);
			this.footerBounds.height = this.listFooter.getDefaultStyle(1, context);
			this.footerBounds.width = contentWidth2;
		}
		if ((this.listTopDrag) != null) {
			this.listTopDrag.onLayout(contentWidth2, -1, parentContentHeight, parentContentHeightOffset, context);
		}
		if ((this.listTopRelease) != null) {
			this.listTopRelease.onLayout(contentWidth2, -1, parentContentHeight, parentContentHeightOffset, context);
		}
		if ((this.listTopRefresh) != null) {
			this.listTopRefresh.onLayout(contentWidth2, -1, parentContentHeight, parentContentHeightOffset, context);
		}
		if ((this.listBottomDrag) != null) {
			this.listBottomDrag.onLayout(contentWidth2, -1, parentContentHeight, parentContentHeightOffset, context);
		}
		if ((this.listBottomRelease) != null) {
			this.listBottomRelease.onLayout(contentWidth2, -1, parentContentHeight, parentContentHeightOffset, context);
		}

		if ((this.listBottomRefresh) != null) {
			this.listBottomRefresh.onLayout(contentWidth2, -1, parentContentHeight, parentContentHeightOffset, context);
		}
		
	}

	@Override
	public int getDefaultStyle(int property, Context context) {
		// Property 0 yields the width and property 1 the height; any other property returns -1.
		switch (property) {
		case 0:
			this.offset.width = this.contentWidth2;
			return this.offset.width;
		case 1:
			// A disabled list measures 0 and leaves offset.height unchanged.
			if (!this.listEnabled) {
				return 0;
			} else {
				// Until refreshView has made offset.height positive, the height comes from the
				// header and footer only, without measuring rows.
				if (this.offset.height <= 0) {
					this.offset.height = AppConfig2.getInstance().screenHeight - AppConfig2.getInstance().listHeight;
					if (this.listHeader != null && this.headerVisible) {
						this.offset.height = this.listHeader.getDefaultStyle(1, context);
					}
					if (this.listFooter != null && this.footerVisible) {
						this.offset.height = this.offset.height + this.listFooter.getDefaultStyle(1, context);
					}
				} else {
					// Measuring branch: header, all rows from adapter.measure, footer and any
					// active refresh hints. Example: header 50, three rows of 100 and footer 40
					// give 390.
					this.offset.height = 0;
					if (this.listHeader != null && this.headerVisible) {
						this.offset.height = this.listHeader.getDefaultStyle(1, context);
					}
					this.adapter.measure();
					this.offset.height = this.offset.height + this.adapter.getTotalHeight();
					if (this.listFooter != null && this.footerVisible) {
						this.offset.height = this.offset.height + this.listFooter.getDefaultStyle(1, context);
					}
					if (this.listTopRefresh != null && this.topRefreshing) {
						this.offset.height = this.offset.height + this.listTopRefresh.getDefaultStyle(1, context);
					}
					if (this.listBottomRefresh != null && this.bottomRefreshing) {
						this.offset.height = this.offset.height + this.listBottomRefresh.getDefaultStyle(1, context);
					}
				}
				// The result is raised to at least one more than the viewport height, so 390 in a
				// viewport of 600 becomes 601. It is stored in offset.height, so with a
				// non-negative viewport later calls stay on the measuring branch.
				int bH = this.getPage().viewportSize.height;
				this.offset.height = Math.max(this.offset.height, bH + 1);
				return this.offset.height;
			}
		}
		return -1;
	}

	@Override
	public void onDraw(Painter aPainter, Rect2 clipRect, Context context, Callback callback) {
		int i;

		// Drawing registers this list as the page's list view, even when initView did not.
		getPage().listView = this;

		scrollBounds.set(clipRect);
		// y starts at the clip top shifted by the scroll offset, so a negative offset moves every
		// section up.
		int x = clipRect.x + this.padding.left;
		int y = clipRect.y + this.scrollOffsetY;
		int w = this.contentWidth2;
		int count;

		Rect2 parentClipRect, bounds, newClipRect;
		parentClipRect = aPainter.getClipRect();
		newClipRect = new Rect2(clipRect);
		// search intersect rectangle.
		Rect2.intersect(parentClipRect, newClipRect, clipBounds);
		boolean hasClip = false;
		int saveCount = 0;
		// Only a non-empty intersection saves the canvas and clips to it; otherwise sections are
		// tested against the unclipped rect.
		if (clipBounds.width > 0 && clipBounds.height > 0) {
			hasClip = true;
			// save canvas to clip canvas
			saveCount = aPainter.getCanvas().save();
			aPainter.setClip(clipBounds, getPage());
			newClipRect.set(clipBounds);
		}
		// draw top refresh hint and list header
		bounds = new Rect2(newClipRect);
		// Sections stack downward, and y advances by each section's height whether it is drawn or
		// not, so an off-screen section still pushes later ones down.
		if (this.listTopRefresh != null && this.topRefreshing) {
			bounds.x = x;
			bounds.y = y;
			bounds.width = w;
			bounds.height = this.listTopRefresh.getDefaultStyle(1, context);
			int bottomY = y + bounds.height;
			// search intersect rectangle.
			Rect2.intersect(bounds, newClipRect, measuredRect);
			if (measuredRect.width > 0 && measuredRect.height > 0) {
				// draw top refresh hint
				this.listTopRefresh.onDraw(aPainter, bounds, context, callback);
			}
			y = bottomY;
		} else if (this.listTopRefresh != null) {
			this.listTopRefresh.onHide();
		}

		if (this.listHeader != null && this.headerVisible) {
			bounds.x = x;
			bounds.y = y;
			bounds.width = w;
			bounds.height = this.listHeader.getDefaultStyle(1, context);
			headerBounds.x = x;
			// Header y is kept at 0 relative to the content; the footer y below is relative to the
			// content too, without the scroll offset the touch handlers add.
			headerBounds.y = 0;
			int topY = y + bounds.height;
			// search intersect rectangle.
			Rect2.intersect(bounds, newClipRect, measuredRect);
			if (measuredRect.width > 0 && measuredRect.height > 0) {
				// draw list header
				this.listHeader.onDraw(aPainter, bounds, context, callback);
			}
			y = topY;
		}

		// draw items
		count = this.adapter.getCount();
		// Rows are counted by the adapter but read from items, so both must agree on the row
		// count; each row's on-screen x and y are recorded in item.bounds.
		for (i = 0; i < count; i++) {

			bounds.x = x;
			bounds.y = y;
			ListDataItem item = items.getItem(i);
			bounds.width = (item.bounds.width);
			bounds.height = (item.bounds.height);
			item.bounds.x = x;
			item.bounds.y = y;
			int bottomY = y + bounds.height;
			// search intersect rectangle.
			Rect2.intersect(bounds, newClipRect, measuredRect);
			if (measuredRect.width > 0 && measuredRect.height > 0) {
				// The one template is reused for every visible row: row i's data is bound, the
				// template is pointed at that row's data hash code, and its selected look is set
				// before drawing. A JSON error while binding is logged, and the row is still
				// drawn.
				if (listItem.isVisible()) {
					// bind the item's data before drawing
					try {
						this.adapter.drawing = true;
						this.adapter.bindItem(i);
					} catch (JSONException ex) {
						Logger.log("json exception " + ex.getMessage());
					}
					listItem.onScrollChanged(items.getData(i).hashCode());
					if (item.selected) {
						listItem.pendingUpdate = true;
						listItem.bgVisible = true;
					} else {
						listItem.pendingUpdate = false;
						listItem.bgVisible = false;
					}
					this.setLastIndexRecursive(items.getData(i).hashCode(), listItem);

					listItem.onDraw(aPainter, bounds, context, callback);
				} else {
					listItem.onHide();
				}
			} else {
				// An off-screen row hides the template and clears bypassCheck.
				listItem.setVisible(false);
				listItem.bypassCheck = false;
				listItem.onHide();
			}
			y = bottomY;
		}

		if (this.listFooter != null && this.footerVisible) {
			bounds.x = x;
			bounds.y = y;
			bounds.width = w;
			bounds.height = this.listFooter.getDefaultStyle(1, context);
			footerBounds.x = x;
			// Removing the clip top and scroll offset gives the footer's content position, the sum
			// of the heights above it: a header of 50 and three rows of 100 put it at 350 at any
			// scroll, plus any top hint.
			footerBounds.y = y - clipRect.y - this.scrollOffsetY;
			int topY = y + bounds.height;
			// search intersect rectangle.
			Rect2.intersect(bounds, newClipRect, measuredRect);
			if (measuredRect.width > 0 && measuredRect.height > 0) {
				// draw list footer
				this.listFooter.onDraw(aPainter, bounds, context, callback);
			}
			y = topY;
		}
		if (this.listBottomRefresh != null && this.bottomRefreshing) {
			bounds.x = x;
			bounds.y = y;
			bounds.width = w;
			bounds.height = this.listBottomRefresh.getDefaultStyle(1, context);
			// search intersect rectangle.
			Rect2.intersect(bounds, newClipRect, measuredRect);
			if (measuredRect.width > 0 && measuredRect.height > 0) {
				// draw bottom refresh hint
				this.listBottomRefresh.onDraw(aPainter, bounds, context, callback);
			}
		} else if (this.listBottomRefresh != null) {
			this.listBottomRefresh.onHide();
		}

		// restore the parent clip
		aPainter.restoreClip(parentClipRect, getPage());
		// restoreToCount runs only when the canvas was saved above, matching that single save.
		if (hasClip) {
			aPainter.getCanvas().restoreToCount(saveCount);
		}
		this.clipRect.setBounds(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
	}

	@Override
	public void release() {
		super.release();
		// items and adapter are set to null, so refreshView returns early afterwards; each section
		// view is then released.
		if (items != null) {
			items.release();
			items = null;
		}
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}

		if (listItem != null) {
			listItem.release();
		}
		if (listHeader != null) {
			listHeader.release();
		}
		if (listFooter != null) {
			listFooter.release();
		}
		if (listTopDrag != null) {
			listTopDrag.release();
		}
		if (listTopRelease != null) {
			listTopRelease.release();
		}
		if (listTopRefresh != null) {
			listTopRefresh.release();
		}
		if (listBottomDrag != null) {
			listBottomDrag.release();
		}
		if (listBottomRelease != null) {
			listBottomRelease.release();
		}
		if (listBottomRefresh != null) {
			listBottomRefresh.release();
		}
	}

	public void setHeaderVisible(boolean headerVisible) {
		// Each of the three setters does nothing when the value is unchanged; otherwise it
		// requests a full layout and repaint through refreshView.
		if (this.headerVisible == headerVisible) {
			return;
		}
		this.headerVisible = headerVisible;
		RedrawRequest redrawReq = new RedrawRequest();
		redrawReq.needLayout = true;
		redrawReq.needRepaint = true;
		refreshView(redrawReq);
	}

	public void setFooterVisible(boolean footerVisible) {
		if (this.footerVisible == footerVisible) {
			return;
		}
		this.footerVisible = footerVisible;
		RedrawRequest redrawReq = new RedrawRequest();
		redrawReq.needLayout = true;
		redrawReq.needRepaint = true;
		refreshView(redrawReq);
	}

	public void setListEnabled(boolean listEnabled) {
		if (this.listEnabled == listEnabled) {
			return;
		}
		this.listEnabled = listEnabled;
		RedrawRequest redrawReq = new RedrawRequest();
		redrawReq.needLayout = true;
		redrawReq.needRepaint = true;
		refreshView(redrawReq);
		// The list registers as the page's list view whether it was enabled or disabled.
		getPage().listView = this;
	}

	/**
	 * The page's script hands the list its rows as its value: a JSON array of records, one per row,
	 * which the row template shows. The list is measured and drawn again; a value that is no JSON
	 * array leaves the rows as they are.
	 */
	@Override
	public void setValue(String value) {
		try {
			items.setData(new JSONArray(value));
		} catch (JSONException e) {
			return;
		}
		// The stored value is updated only after parsing succeeds, so an invalid value is not kept
		// either.
		super.setValue(value);
		RedrawRequest redrawReq = new RedrawRequest();
		redrawReq.needLayout = true;
		redrawReq.needRepaint = true;
		refreshView(redrawReq);
	}

	@Override
	public boolean fireScrollScript(int y) {
		return false;
	}

	@Override
	public boolean dispatchFocus(ClickMessage ev) {
		return false;
	}

	@Override
	public boolean onEvent(ClickEvent2 clickEvent) {
		return false;
	}

}
