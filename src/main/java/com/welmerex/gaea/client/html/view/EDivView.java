/*
 * Backs a block element whose children can be replaced or extended at run time from markup
 * strings. setInnerHtml2 reparses a wrapped string and rebuilds both the node tree and the child
 * views, while insertHtml parses new fragments and puts them before or after the current children.
 * getContent and wrapInnerHtml rebuild the opening tag from the parser's markup, or from the
 * superclass content, and place child content after it. popupTarget caches the inner markup and is
 * kept in step by getInnerHtml, setInnerHtml2 and insertHtml. When dirty, onLayout caches child
 * positions and sizes under the lastIndex key, and onScrollChanged restores them from those maps.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.Point2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.ElementFactory;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.HtmlParser;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class EDivView extends BlockView {
	/**
	 * Cleared when attributes are read and in the last focus branch; requestFocus reads it to
	 * choose how the background and child focus behave.
	 */
	public boolean loadPending;
	/**
	 * Set only by setInnerHtml2; once set, its markup replaces super.getContent() as the source of
	 * the opening tag in getContent and wrapInnerHtml.
	 */
	private HtmlParser xhtmlParser;
	public HashMap nodeCache = null;
	
	/**
	 * 构造函数
	 */
	public EDivView(HtmlNode node) {
		super(node);
		this.loadImageUrl();
	}

	/**
	 * Copies attribute values into fields and drops any child views; a non-empty actionUrl also
	 * sets bit 0x1 of flags.
	 */
	private void loadImageUrl() {
		this.loadPending = false;
		this.loadPadding();
		this.actionUrl = this.attributes.getString(216, "");
		this.name = this.attributes.getString(200, "");

		if (this.actionUrl != null && this.actionUrl.length() > 0) {
			this.flags |= 0x1; 
		}
		this.busy = this.attributes.getBoolean(215, false);
		this.disabled = this.attributes.getBoolean(222, false);
		
		this.clearChildViews();
	}
	
	/**
	 * Returns the text after the first "<", up to the first space or ">", whichever comes first, or
	 * else the end, trimmed. For "<ediv id='a'>" this gives "ediv". It returns "" for null or empty
	 * input, or when there is no "<".
	 */
	private String parseTagName(final String uiContent) {
		String tagname = "";
		if (uiContent != null && uiContent.length() > 0) {
			int dd = uiContent.indexOf("<");
			if (dd >= 0) {
				tagname = uiContent.substring(dd + 1);
				if (tagname.length() > 0) {
					dd = tagname.indexOf(" ");
					int gt = tagname.indexOf(">");
					// The earlier of space and ">" wins, so "<p>x y" gives "p" because ">" at 1
					// comes before the space at 3.
					if (dd < 0 || (gt >= 0 && gt < dd))
						dd = gt;
					if (dd < 0)
						dd = tagname.length();

					tagname = tagname.substring(0, dd).trim();
				}
			}
		}
		return tagname;
	}

	/**
	 * 取出子节点内容
	 */
	@Override
	public String getInnerHtml() {
		// Computed once from the node; after that, within this class only setInnerHtml2 and
		// insertHtml change the cached string.
		if (this.popupTarget == null) {
			this.popupTarget = AppUtil.getInnerHtml(this.node);
		}
		return this.popupTarget;
	}

	/**
	 * 拼接所有子view的内容
	 */
	public String loadStyleStrings() {
		// Joins each child's content in child order; with no children the result is the empty
		// string.
		StringBuffer sb = new StringBuffer();
		int size = children.size();

		for (int i = 0; i < size; i++) {
			HtmlView2 view = (HtmlView2) children.get(i);
			sb.append(view.getContent());
		}

		return sb.toString();
	}

	@Override
	public String getContent() {
		StringBuffer sb;
		String uiContent = null;
		if (this.xhtmlParser != null) {
			uiContent = this.xhtmlParser.getMarkup();
		} else {
			uiContent = super.getContent();
		}
		// 只保留开始标签，自闭合的<ediv />改为<ediv>
		int i = uiContent.indexOf(">");
		uiContent = uiContent.substring(0, i + 1);
		// A self-closing "<ediv/>" becomes "<ediv>" so child content can follow it.
		if (uiContent.endsWith("/>")) {
			uiContent = uiContent.substring(0, uiContent.length() - 2) + ">";
		}

		sb = new StringBuffer(uiContent);
		int childCount = getChildCount();
		for (int i2 = 0; i2 < childCount; i2++) {
			HtmlView2 htmlView = (HtmlView2) getChild(i2);
			sb.append(htmlView.getContent());
		}

		// The closing tag is the literal "</ediv>", while wrapInnerHtml closes with the parsed tag
		// name.
		sb.append("</ediv>");
		return sb.toString();
	}

	/**
	 * 用原开始标签包裹uiContent
	 * @param uiContent
	 * @return 完整的标签内容
	 */
	@Override
	public String wrapInnerHtml(String uiContent) {
		String markup = null;
		if (this.xhtmlParser != null) {
			markup = this.xhtmlParser.getMarkup();
		} else {
			markup = super.getContent();
		}
		// 只保留开始标签，自闭合的标签改为开始标签
		int dd = markup.indexOf(">");
		// The name is taken from the full markup before it is cut down to the opening tag.
		String tagname = parseTagName(markup);
		markup = markup.substring(0, dd + 1);
		if (markup.endsWith("/>")) {
			markup = markup.substring(0, markup.length() - 2) + ">";
		}
		markup += uiContent;
		// For markup "<div class='x'/>" and content "a", this gives "<div class='x'>a</div>".
		if (tagname != null && tagname.length() > 0) {
			markup += "</" + tagname + ">";
		} else {
			markup += "</ediv>";
		}
		return markup;
	}

	/**
	 * 布局
	 */
	@Override
	public void onLayout(int x, int y, int width, int height, Context ctx) {
		// When dirty and both caches already hold an entry for lastIndex, layout is skipped and
		// the cached positions and sizes are reused.
		if (this.dirty) {
			if (this.cachedAttrs == null) {
				this.cachedAttrs = new HashMap();
			}
			if (this.cacheMap == null) {
				this.cacheMap = new HashMap();
			}
			if (this.cachedAttrs.containsKey(this.lastIndex + "")
					&& this.cacheMap.containsKey(this.lastIndex + "")) {
				return;
			}
		}
		super.onLayout(x, y, width, height, ctx);
		
		if (this.dirty) {
			ArrayList<Point2> pos = new ArrayList<Point2>();
			// Each point is copied into a new Point2, so the cached list shares no objects with
			// childPositions; the key is lastIndex as text, such as 3 becoming "3".
			for (Point2 point : (ArrayList<Point2>) this.childPositions) {
				Point2 np = new Point2();
				np.x = point.x;
				np.y = point.y;
				pos.add(np);
			}
			this.cachedAttrs.put(this.lastIndex + "", pos);

			ArrayList<Size> cPositions = new ArrayList<Size>();
			for (Size point : (ArrayList<Size>) this.childSizes) {
				Size np = new Size();
				np.width = point.width;
				np.height = point.height;
				cPositions.add(np);
			}
			this.cacheMap.put(this.lastIndex + "", cPositions);
		}
	}

	@Override
	public void setInnerHtml2(String uiContent, Context ctx) {
		// Null or the text "null" in any case leaves the view unchanged.
		if (uiContent == null || uiContent.equalsIgnoreCase("null")) {
			return;
		}
		// 如果正在聚焦这需要隐藏
		this.onHide();
		// Focus is read before the children are released so that it can be restored after the
		// rebuild.
		boolean focused = this.isSelectable();
		int oldCount = this.getChildCount();
		for (int k = 0; k < oldCount; k++) {
			this.getChild(k).release();
		}
		this.clearChildViews();
		this.node.children.clear();
		// Stores the raw, unwrapped content so that getInnerHtml returns it without the outer tag.
		this.popupTarget = uiContent;
		// Wrapping in this element's own opening tag gives the parser one root whose children are
		// the new nodes.
		uiContent = this.wrapInnerHtml(uiContent);

		this.xhtmlParser = new HtmlParser(this.getPage());
		// A parse failure is only logged; the method goes on with whatever root the parser yields.
		if (!this.xhtmlParser.loadXHtml(uiContent)) {
			Log.e("EDivView", "setInnerHtml(): loadXHtml Error!");
		}
		HtmlNode xnode = this.xhtmlParser.getRoot();
		if (xnode == null)
			return;
		
		// The new nodes are moved under this node and the parsed root itself is dropped.
		int count = xnode.getChildCount();
		for (int i = 0; i < count; i++) {
			HtmlNode node = xnode.getChild(i);
			node.parent = this.node;
			this.node.children.add(node);
		}

		xnode = this.node;
		int size = xnode.getChildCount();
		RedrawRequest request;
		this.getPage().needLayout = true;
		
		if (size >= 0) {
			// New, empty lists sized for the children, to be filled by the next layout.
			this.childPositions = new ArrayList<Point2>(size);
			this.childSizes = new ArrayList<Size>(size);
			for (int j = 0; j < size; j++) {
				HtmlNode childNode = (HtmlNode) xnode.getChild(j);
				// A node for which the factory returns null stays in the tree but gets no view, so
				// node and view counts can differ.
				HtmlView2 childView = ElementFactory.createView(childNode);
				if (childView != null) {
					if (this.depth != -1) {
						childView.setDepth(this.depth);
					}
					childView.initWithParent(this, ctx);
					this.addChild(-1, childView);

				}
			}
		}
		this.resetScroll();
		request = new RedrawRequest();
		request.needLayout = true;
		request.needRepaint = true;
		this.requestRedraw(request);
		if (focused) {
			this.requestFocus(true);
		}
		
		HtmlPage2 page = this.getPage();
		if (page != null) {
			page.invalidate();
			page.relayout();
			page.refreshCurrent();
		}
	}
	
	/**
	 * dir 1 inserts before the current children and any other value appends; returns true only
	 * when the parsed fragment has at least one child.
	 */
	public boolean insertHtml(String uiContent, int dir) {
		boolean ret = false;
		this.getPage().needLayout = true;
		
		if (dir != 1 && dir != 0) {
			dir = 0;
		}
		
		// Wrapping in "<ediv>" gives the parser a single root that holds all the fragments.
		String markup = wrapWithTag(uiContent);
		HtmlParser parser = new HtmlParser(this.getPage());
		parser.loadXHtml(markup);
		HtmlNode rootNode = parser.getRoot();

		if (rootNode == null)
			return ret;

		int childCount = rootNode.getChildCount();
		if (childCount > 0) {
			ret = true;
			// Fills popupTarget first, because concatenating with a null string would add the text
			// "null".
			if (this.popupTarget == null) 
				this.getInnerHtml();		
			
			if (dir == 1) { // before, insert children at the begin of target.
				// Walking backwards while inserting at 0 keeps the fragment order: for A and B, B
				// goes in first, then A, giving A, B, then the old children.
				for (int i = childCount - 1; i >= 0; i--) {
					HtmlNode childNode = rootNode.getChild(i);
					// Each inserted node gets a fresh id.
					childNode.nodeId = childNode.createNodeId();
					childNode.parent = node;
					this.node.children.add(0, childNode);
					HtmlView2 childView = ElementFactory.createView(childNode);
					if (childView != null) {
						if (this.depth != -1) {
							childView.setDepth(this.depth);
						}
						childView.initWithParent(this, GaeaManager.getAppContext());
						addChild(0, childView);
					}
				}
				this.popupTarget = uiContent + this.popupTarget;
			} else { //after, so add children at the end of target.
				for (int i = 0; i < childCount; i++) {
					HtmlNode childNode = rootNode.getChild(i);
					childNode.nodeId = childNode.createNodeId();
					childNode.parent = node;
					node.children.add(childNode);
					HtmlView2 childView = ElementFactory.createView(childNode);
					if (childView != null) {
						if (this.depth != -1) {
							childView.setDepth(this.depth);
						}
						childView.initWithParent(this, GaeaManager.getAppContext());
						this.addChild(-1, childView);
					}
				}
				// The cached inner markup grows by the raw fragment, not the wrapped one.
				this.popupTarget += uiContent;
			}

			
			int size = node.getChildCount();
			childPositions = new ArrayList<Point2>(size);
			childSizes = new ArrayList<Size>(size);

			resetScroll();
			RedrawRequest request = new RedrawRequest();
			request.needLayout = true;
			request.needRepaint = true;
			this.requestRedraw(request);

			HtmlPage2 page = this.getPage();
			page.invalidate();
			page.relayout();
			page.refreshCurrent();
		}
		return ret;
	}

    /**
     * 滚动
     */
	@Override
	public void onScrollChanged(int lastIndex) {
		// Restores the lists cached for this index; with no entry the map returns null and the
		// field becomes null.
		if (this.cachedAttrs != null) {
			this.childPositions = (ArrayList<Point2>) this.cachedAttrs
					.get(lastIndex + "");
		}
		if (this.cacheMap != null) {
			this.childSizes = (ArrayList<Size>) this.cacheMap.get(lastIndex
					+ "");
		}
		// Each child is told of the same index so that nested caches switch with it.
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			HtmlView2 view = (HtmlView2) iter.next();
			view.onScrollChanged(lastIndex);
		}
	}

	/**
	 * 按键事件
	 */
	@Override
	public boolean onKeyPressed(int keyCode, Context ctx) {
		// Any key opens the link, and the event is always reported as handled.
		openLink();
		return true;
	}

	public boolean checkEvent(TapEvent ev) {
		return showPopupText();
	}

	/**
	 * 设置聚焦
	 * @param focusable 是否可聚焦
	 */
	@Override
	public boolean requestFocus(boolean focusable) {
		boolean ret = true;
		super.requestFocus(focusable);
		// Non-empty actionUrl, no pending load and focus being lost while the background shows:
		// the background is hidden.
		if (!focusable && this.bgVisible && this.actionUrl != null
				&& this.actionUrl.length() > 0 && !this.loadPending) {
			this.bgVisible = focusable;
			this.pendingUpdate = focusable;
		} else if (!this.bgVisible && this.actionUrl != null
				&& this.actionUrl.length() > 0 && !this.loadPending) {
			this.bgVisible = focusable;
			this.pendingUpdate = focusable;
		} else if (focusable && !this.bgVisible && this.actionUrl != null
				&& this.actionUrl.length() > 0 && this.loadPending) {
			this.bgVisible = true;
			this.pendingUpdate = true;
		} else if (this.actionUrl != null && this.actionUrl.length() <= 0
				|| this.loadPending) {
			if (this.bgVisible) {
				this.bgVisible = false;
				this.pendingUpdate = false;
			}
			int size = this.getChildCount();
			// The first child that accepts focus ends the search and the method returns true.
			for (int i = 0; i < size; ++i) {
				HtmlView2 child = this.getChild(i);
				if (child.requestFocus(true)) {
					return ret;
				}
			}
			// No child took focus, so the pending flag is cleared and false is returned.
			this.loadPending = false;
			ret = false;
		} else {
			ret = false;
		}

		return ret;
	}

	@Override
	public String wrapWithTag(String uiContent) {
		StringBuffer str = new StringBuffer();
		str.append("<ediv>");
		str.append(uiContent);
		str.append("</ediv>");
		return str.toString();
	}

	/**
	 * 释放内存
	 */
	@Override
	public void release() {
		// Releases each child node, then detaches this node so a second call skips this block.
		if (nodeCache != null) {
			nodeCache.clear();
		}
		
		if (node != null && node.children != null) {
			int size = node.children.size();
			HtmlNode childNode = null;
			for (int i = 0; i < size; i++) {
				childNode = (HtmlNode) node.children.get(i);
				childNode.release();
			}
			node.children.clear();
			node.children = null;
			node = null;
		}
		
		// Child views are released before the list is nulled; onFocusGained and onFocusLost check
		// for null because of this.
		if (children != null) {
			int count = this.getChildCount();
			for (int i = 0; i < count; i++) {
				this.getChild(i).release();
			}
			clearPositions();
			this.children = null;
		}
	}

	/**
	 * 获取聚焦
	 */
	@Override
	public void onFocusGained() {
		if (children != null) {
			int childrenCount = this.getChildCount();
			HtmlView2 childPage = null;
			for (int j = 0; j < childrenCount; j++) {
				childPage = this.getChild(j);
				childPage.onFocusGained();
			}
		}
	}

	/**
	 * 失去聚焦
	 */
	@Override
	public void onFocusLost() {
		if (children != null) {
			int childrenCount = this.getChildCount();
			HtmlView2 childPage = null;
			for (int i = 0; i < childrenCount; i++) {
				childPage = this.getChild(i);
				childPage.onFocusLost();
			}
		}
	}

	/**
	 * 卸载窗口
	 */
	@Override
	public void onUnload() {
		super.onUnload();
	}

	/**
	 * 初始化view
	 */
	@Override
	public void onInit() {
		// The superclass sets up first; config styles are applied next, and the current field
		// value is passed into each styleSheet getter after that.
		super.onInit();
		this.applyStyleFromConfig();
		this.cornerRadius = this.styleSheet.getCornerRadius(this.cornerRadius);
		this.strokeColor = this.styleSheet.getStrokeColor(this.strokeColor, false);
		this.strokeWidth = this.styleSheet.getStrokeWidth(this.strokeWidth);
		this.borderLeftWidth = this.styleSheet
				.getBorderLeftWidth(this.borderLeftWidth);
		this.borderRightWidth = this.styleSheet
				.getBorderRightWidth(this.borderRightWidth);
		this.borderTopWidth = this.styleSheet
				.getBorderTopWidth(this.borderTopWidth);
		this.borderBottomWidth = this.styleSheet
				.getBorderBottomWidth(this.borderBottomWidth);
	}
}
