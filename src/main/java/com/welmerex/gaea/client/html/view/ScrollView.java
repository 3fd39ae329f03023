/*
 * A scrollable container element that reads its settings from node attributes and draws
 * background, border, clipped children shifted by scrollOffsetY, and a scrollbar thumb. It
 * serializes itself back to markup inside a scroll tag, and it can replace or extend its children
 * by parsing HTML into nodes and creating a view for each through ElementFactory. popupTarget
 * caches the raw inner HTML, and setInnerHtml2 and insertHtml keep it in step with the children.
 * While flinging, onDraw posts message 1030 to scrollHandler, which clamps the offset at the edges
 * or ends the fling.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point2;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.ElementFactory;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.HtmlParser;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 可滚动的panel组件。
 *
 */
public class ScrollView extends PullRefreshContainer2 {
	/**
	 * Reset to false on construction; requestFocus branches on it and clears it after no child
	 * accepts focus.
	 */
	public boolean loading;
	/**
	 * Set by setInnerHtml2; when present, getContent and wrapInnerHtml take the opening tag from
	 * its HTML instead of super.getContent().
	 */
	private HtmlParser parser;

	public ScrollView(HtmlNode htmlNode) {
		super(htmlNode);
		loadStyleStrings();
	}
	
	private void loadStyleStrings() {
		loading = false;
		readAttributes();
		// Attributes are looked up by numeric key with an empty-string or false default; a
		// non-empty actionUrl sets bit 1 of flags.
		this.actionUrl = this.attributes.getString(216, ""); 
		this.name = this.attributes.getString(200, "");
	
		if (null != this.actionUrl && this.actionUrl.length() > 0) {
			this.flags |= 1;
		}
		this.busy = this.attributes.getBoolean(215, false);
		this.disabled = this.attributes.getBoolean(222, false);
		this.scrollBottomUrl = this.attributes.getString(655, "");
		this.scrollTopUrl = this.attributes.getString(650, "");
	
		registerSoftKeys();
	}
 	
	@Override
	public String getInnerHtml() {
		// Inner HTML is computed lazily once and then kept in popupTarget.
		if(null == this.popupTarget) {
			this.popupTarget = AppUtil.getInnerHtml(this.node);
		}
		return this.popupTarget;	
	}
	@Override
	public String getContent() {
		String xml;
		if(null!=this.parser){
			xml = this.parser.getHtml();
		}else{
			xml = super.getContent();
		}

		// Keeps only the first tag, up to its first '>'; a self-closing "<scroll a="1"/>" becomes
		// "<scroll a="1">" so children can follow. If the text has no '>', indexOf gives -1 and
		// head is empty.
		String head = xml.substring(0, xml.indexOf(">")+1);
		if(head.endsWith("/>")){
			head = head.substring(0, head.length() - 2) + ">";
		}
		int childcount = getChildCount();
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(head);
		
		// Each child serializes itself in order; the closing tag is always "</scroll>" whatever
		// the opening tag's name.
		for (int i=0; i<childcount;i++){
			HtmlView2 child = getChild(i);
			String str = child.getContent();
			sBuffer.append(str);
		}
		
		sBuffer.append("</scroll>");
		
		return sBuffer.toString();
	}

	@Override
	public int getDefaultStyle(int property, Context context) {
		return super.getDefaultStyle(property, context);
	}

	/**
	 * Does nothing; viewport size is set in onLayout instead.
	 */
	@Override
	public void onMeasure(Size max, Context context) {
		
	}
	
	/**
	 * Builds the same opening tag as getContent but puts the given content inside; setInnerHtml2
	 * parses the result.
	 */
	@Override
	public String wrapInnerHtml(String content){
		String head;
		if(null!=this.parser){
			head = this.parser.getHtml();
		}else{
			head = super.getContent();
		}
		head = head.substring(0, head.indexOf(">")+1);
		if(head.endsWith("/>")){
			head = head.substring(0, head.length() - 2) + ">";
		}

		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(head);//头标签
		sBuffer.append(content); //子内容
		sBuffer.append("</scroll>");//尾标签
	
		return sBuffer.toString();
		
	}
	
	/* (non-Javadoc)
	 * @see com.welmerex.gaea.client.html.view.PullRefreshContainer2#onLayout(int, int, int, int, android.content.Context)
	 */
	@Override
	public void onLayout(
			int left,
			int top,
			int clientWidth,
			int clientHeight,
			Context context
	) {
		super.onLayout(left, top, clientWidth, clientHeight, context);
		// Viewport height is always clientHeight, and viewport width is clientWidth only when
		// positive, otherwise left; e.g. left 10 with clientWidth 0 gives width 10.
		this.contentSize.width = left;
		if(clientWidth>0){
			this.viewportSize.width = clientWidth;
		}else{
			this.viewportSize.width = left;
		}
		this.viewportSize.height = clientHeight;
	}
	
	/**
	 * Cleared by release when non-null.
	 */
	public HashMap cache = null;

	@Override
	public void onDraw(Painter p, Rect2 clientRect, Context context, Callback callback) {
		this.scrollBounds.set(clientRect);

		int childx=clientRect.x + this.padding.left;
		// Children are shifted by the scroll offset: with offset -120, a child laid out at y 0 is
		// drawn at clientRect.y - 120.
		int childy=clientRect.y + this.scrollOffsetY;

		Rect2 srcRect = p.getClip();
		Rect2 clientRect2 = new Rect2(clientRect);
		int saveCount = 0;
		boolean clipped = false;
		// Clips to the overlap of the current clip and the client rect; the canvas is saved only
		// when that overlap is non-empty, pairing with restoreToCount at the end.
		Rect2.intersect(srcRect, clientRect2, this.clipBounds);
		if (this.clipBounds.width > 0 && this.clipBounds.height > 0) {
			clipped = true;
			saveCount = p.getCanvas().save();
			p.setClip(this.clipBounds, this.getPage());
			clientRect2.set(this.clipBounds);
		}
		Rect2 curChildRect = new Rect2(clientRect2);	
		final int type = this.getType();

		// Style values are read from the style sheet once, on the first draw; the loaded flag
		// skips this afterwards.
		if (!this.loaded) {
			this.loaded = true;
			this.overflowHidden = this.styleSheet.getOverflowHidden(this.overflowHidden);

			this.borderWidth = this.styleSheet.getBorderTopWidth(this.topBorderWidth);
			this.borderHeight = this.styleSheet.getBorderBottomWidth(this.bottomBorderWidth);

			this.backgroundColor = this.styleSheet.getBackgroundColor(this.backgroundColor, 
					false);
			this.opacity=this.styleSheet.getOpacity(this.opacity);
			
			if (type == 29 || type == 31) {
				this.dialogOffset = this.styleSheet.getDialogOffset();
			}
			this.pressedColor = this.styleSheet.getPressedColor(this.pressedColor, 
					false);
		}

		HtmlPage2 page = this.getPage();

		curChildRect.set(clientRect);
		// measuredRect is scratch space for overlap tests; background and border are drawn only
		// when the element overlaps the visible area.
		Rect2.intersect(curChildRect, clientRect2, measuredRect);
		if (measuredRect.width > 0 && measuredRect.height > 0) {
			this.drawBackground(p, curChildRect, context, type);
		}
		if (measuredRect.width > 0 && measuredRect.height > 0&&pendingUpdate){
			// The pressed overlay depends on bgVisible and pendingUpdate, both set by
			// requestFocus, and on a nonzero pressed color.
			if (this.bgVisible && this.pressedColor != 0) {
				int cornerRadius = this.cornerRadius;
				if (type == 29 || type == 31) {//dialog element
					cornerRadius = this.dialogOffset;
				}
				p.drawRoundRect(curChildRect, this.pressedColor, cornerRadius, 0,
						this.opacity,
						android.graphics.Paint.Style.FILL);
			}
		}
		this.drawBackgroundImage(clientRect, p);

		if (measuredRect.width > 0 && measuredRect.height > 0) {
			this.drawBorder(p, curChildRect, context);
		}

		// Types 4 and 33 with an action URL and visible background get an orange stroked rounded
		// frame.
		if (this.bgVisible && this.actionUrl != null
				&& this.actionUrl.length() > 0) {
			if (type == 4 || type == 33) {
				p.drawRoundRect(clientRect, NumberUtil.parseColor("#ff6e02",0), 7,
						0, android.graphics.Paint.Style.STROKE);
			}
		}

		// 标题栏虚拟菜单按钮图标在drawBorder 之后绘制
		if (type == 1) {
			if (null != page && page.hasTitleMenuButton && page.titleMenuButtonShown) {
				int bgCornerRadius = AppUtil.dipToPx(4);
				p.drawFrame(curChildRect, page.titleMenuButtonBgColor, page.titleMenuButtonBorderColor,
						bgCornerRadius, page.titleMenuButtonLineWidth, false, -1);
			}
		}
		
		// Unless the callback disables clipping, children are clipped to the client rect minus top
		// and bottom padding: y 0, height 500, padding 10 and 20 give y 10, height 470. An empty
		// overlap leaves the clip unchanged.
		if(!callback.noClip){
			Rect2 prevClipRect = p.getClip();
			if (this.padding.bottom > 0
					|| this.padding.top > 0) {
				Rect2 paddingClientRect = new Rect2(
						clientRect);
				paddingClientRect.height = paddingClientRect.height
						- this.padding.bottom;
				if(this.padding.top>0){
					paddingClientRect.y=paddingClientRect.y
					+this.padding.top;
					paddingClientRect.height = paddingClientRect.height
					- this.padding.top;
				}
				Rect2 r = Rect2.intersect(prevClipRect, paddingClientRect);
				if( r.width > 0 && r.height > 0 )
					p.setClip(r,this.getPage());
			}
		}

		drawRefreshers(curChildRect, context, clientRect,
				childx, p,callback);
		
		int cnt = this.getChildCount();

		// Size and position lists may hold fewer entries than there are children, for example
		// right after they are recreated empty; a missing entry gives an empty rect, so that child
		// is hidden below.
		for (int i = 0; i < cnt; i++) {
			Size childSize;
			if (this.getChildSizeCount() > i) {
				childSize = this
				.getChildSize(i);
			} else {
				childSize = new Size();
			}
			Point2 childLocation;
			if (this.getPositionCount() > i) {
				childLocation = this
				.getPosition(i);
			} else {
				childLocation = new Point2();
			}
			curChildRect.x = childx + childLocation.x;
			curChildRect.y = childy + childLocation.y;
			curChildRect.width = childSize.width;
			curChildRect.height = childSize.height;

			HtmlView2 childView = this.getChild(i);
			if (childView != null) {
				Rect2.intersect(curChildRect, clientRect2,
						measuredRect);
				// Only children overlapping the visible area are drawn; others are marked
				// invisible, have bypassCheck cleared and get onHide.
				if (measuredRect.width > 0 && measuredRect.height > 0) {
					if (childView.isVisible()) {
						childView.onDraw(p, curChildRect, context,callback);
					} else {
						childView.onHide();
					}
				} else {
					childView.setVisible(false);
					childView.bypassCheck = false;
					childView.onHide();
				}
			}
		}

		// draw scrollbar
		if ((this.needRedraw || this.overflowHidden) && this.enabled ) {
			// A thumb is shown only when content is taller than the viewport.
			if(this.scrollbarVisible&&this.viewportSize.width!=0&&
					this.viewportSize.height < this.contentSize.height) {
				int scrollbarHeight;
				int len = contentSize.height;
				// Thumb height is viewport squared over content, at least 10: viewport 400 and
				// content 1600 give 100.
				scrollbarHeight = (viewportSize.height*viewportSize.height) / len;
				if (scrollbarHeight < 10) {
					scrollbarHeight = 10;
				}
				// A negative offset gives a negative topY, which moves the thumb down: offset -600
				// gives topY -150, so the thumb starts 150 below clientRect.y.
				int topY = (viewportSize.height * scrollOffsetY) / len;

				// The thumb is 3 wide, placed 5 in from the right edge and further left by right
				// padding and stroke width.
				curChildRect.x = clientRect.right() - 2 - 3;
				curChildRect.y = clientRect.y - topY;
				curChildRect.width = 3;
				curChildRect.height = scrollbarHeight;		
				curChildRect.x -= padding.right;
				
				curChildRect.x -= strokeWidth;
				
				p.drawRoundRect(curChildRect, ColorDefaults.SCROLLBAR_COLOR,1, 0, android.graphics.Paint.Style.FILL);
			}
		}
		p.restoreClip(srcRect,this.getPage());
		if (clipped) {
			p.getCanvas().restoreToCount(saveCount);
		}
		clipRect.set( clientRect.x, clientRect.y, clientRect.width, clientRect.height );
		// Each draw during a fling with a nonzero offset posts message 1030 so scrollHandler can
		// clamp at the edges or stop the fling.
		if(flinging && scrollOffsetY != 0 && scrollHandler != null) {
			Message msg = new Message();
			msg.what = 1030;
			msg.obj = this;
			scrollHandler.sendMessage(msg);
		}
	}

	@Override
	public void initWithParent(HtmlView2 parent, Context context) {
		super.initWithParent(parent, context);
	}

	/**
	 * Ignores null and the literal string "null". Otherwise it replaces all nodes and views,
	 * caches the raw HTML in popupTarget and parses it inside this element's own opening tag with
	 * a parser kept in this.parser. A failed load is only logged; any root still returned is used.
	 */
	@Override
	public void setInnerHtml2(String html,Context context){
	
		if (null == html || html.equalsIgnoreCase("null")) {
			return;
		}
		// Read before the children are cleared so focus can be requested again once the new
		// children exist.
		boolean hasFocus = this.isSelectable();
		this.node.children.clear();
		this.clearChildViews();
		this.popupTarget = html;
				
		String content;
		content = wrapInnerHtml(html);

		this.parser = new HtmlParser(this.getPage());
		boolean loaded = this.parser.load(content);
		if (!loaded) {
			Log.e("DivView", "setInnerHtml(): loadXHtml Error!");
		}
		final HtmlNode root = this.parser.getRoot();
		if (null != root) {
			int count = root.childCount();
			HtmlNode innerNode;
			for (int i = 0; i < count; i++) {
				innerNode = root.childAt(i);
				// Parsed nodes are moved under this element's node, which becomes their parent.
				innerNode.parent = this.node;
				this.node.children.add(innerNode);
			}

			final HtmlNode rt = this.node;
			int appendCount = rt.childCount();
			if (appendCount >= 0) {
				// Layout lists start empty and are filled by the next layout; nodes for which
				// ElementFactory returns null get no view.
				this.childPositions = new ArrayList<Point2>(appendCount);
				this.childSizes = new ArrayList<Size>(appendCount);
				for (int i = 0; i < appendCount; i++) {
					final HtmlNode childNode = rt.childAt(i);
					HtmlView2 childView = ElementFactory
							.createView(childNode);
					if (null != childView) {
						if(this.depth!=-1){
							childView.setDepth(this.depth);
						}
						childView.initWithParent(this, context);
						this.addChild(-1, childView);
					}
				}
			}
			// After adding children, the scroll is reset and a layout and repaint are requested
			// before the page focus list is rebuilt.
			this.resetScroll();
			RedrawRequest r = new RedrawRequest();
			r.needLayout = true;
			r.needRepaint = true;
			refreshView(r);
			
			if (hasFocus) {
				this.requestFocus(true);
			}
			HtmlPage2 page = this.getPage();
			if (page != null) {
				page.refreshFocusList();
				page.invalidate();
			}
		
		}		
	
	}
	
	@Override
	public boolean onEvent(TouchDownEvent event) {
		return super.onEvent(event);
	}

	@Override
	public boolean onEvent(TouchMoveEvent event) {
		return super.onEvent(event);
	}

	@Override
	public boolean onEvent(TouchUpEvent event) {
		return super.onEvent(event);
	}
	
	@Override
	public boolean insertHtml(String html,int pos){
		boolean ret=false;
		// 1: 插入到头部, 0: 追加到尾部
		if( pos!=1 && pos!=0 )
			pos = 0;
		// Content is parsed inside a bare scroll tag; the method returns true only when the parsed
		// root has at least one child.
		String content=wrapWithTag(html);
		HtmlParser parser2=new HtmlParser(getPage());
		parser2.load(content);
		final HtmlNode root=parser2.getRoot();
		if(root!=null){
			int count=root.childCount();
			if(count>0){
				
				// Fills popupTarget first so the new HTML is joined to the real inner HTML rather
				// than to null.
				if(this.popupTarget==null)
				{
					this.getInnerHtml();
				}
				HtmlNode innerNode;
				if(1==pos){
					// Prepending walks the parsed nodes backwards and inserts each at index 0, so
					// A, B, C end up in front as A, B, C.
					for ( int  i = count -1 ; i >= 0; i--) {
						innerNode = root.childAt(i);
						innerNode.state=innerNode.computeState();
						innerNode.parent = this.node;
						this.node.children.add(0, innerNode);
						
						HtmlView2 childView=ElementFactory.createView(innerNode);
						if(childView!=null){
							if(this.depth!=-1){
								childView.setDepth(this.depth);
							}
							childView.initWithParent(this, GaeaManager.getAppContext());
							this.addChild(0, childView);
						}
					}
					this.popupTarget=html+this.popupTarget;
				}else{
					for (int  i = 0 ; i < count; i++) {
						innerNode = root.childAt(i);
						innerNode.state=innerNode.computeState();
						innerNode.parent = this.node;
						this.node.children.add(innerNode);
						
						HtmlView2 childView=ElementFactory.createView(innerNode);
						if(childView!=null){
							if(this.depth!=-1){
								childView.setDepth(this.depth);
							}
							childView.initWithParent(this, GaeaManager.getAppContext());
							this.addChild(-1, childView);
						}
					}
					this.popupTarget=this.popupTarget+html;
				}

				int appendCount = this.node.childCount();
				// Layout lists are recreated empty for the new child count and refilled by the
				// requested layout.
				this.childPositions = new ArrayList<Point2>(appendCount);
				this.childSizes = new ArrayList<Size>(appendCount);	
				this.resetScroll();
				RedrawRequest r = new RedrawRequest();
				r.needLayout = true;
				r.needRepaint = true;
				refreshView(r);
				HtmlPage2 page = this.getPage();			
				page.refreshFocusList();
				ret=true;
	 			}
		}
		return ret;
	}

	/**
	 * Ignores the edge notifications that ScrollHandler posts to this view.
	 */
	@Override
	public void onScrollChanged(int direction){
		return;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, Context context){
		// Any key opens the link and reports the key as handled.
		this.openLink();
		
		return true;
	}
	
	/**
	 * With a non-empty actionUrl and not loading, the highlight (bgVisible and pendingUpdate)
	 * follows gainFocus and true is returned, except that gaining focus while already highlighted
	 * returns false. While loading, gaining focus with the highlight off turns it on. Otherwise,
	 * when actionUrl is empty or loading is set, the highlight is cleared and focus is offered to
	 * each child in order, returning true at the first that accepts.
	 */
	@Override
	public boolean requestFocus(boolean gainFocus) {
		boolean isSuccess = true;
		super.requestFocus(gainFocus);
		if(!gainFocus && this.bgVisible && null != this.actionUrl && this.actionUrl.length() > 0 && !this.loading){
			this.bgVisible = gainFocus;
			this.pendingUpdate = gainFocus;
		}else if(!this.bgVisible && null != this.actionUrl && this.actionUrl.length() > 0 && !this.loading ){
			this.bgVisible = gainFocus;
			this.pendingUpdate = gainFocus;
		}else if(gainFocus && !this.bgVisible && null != this.actionUrl && this.actionUrl.length() > 0 && this.loading){
			this.bgVisible =true;
			this.pendingUpdate = true;
		}else{
			// A null actionUrl counts as neither empty nor non-empty here: when not loading,
			// nothing is offered to children and false is returned.
			if((null != this.actionUrl && this.actionUrl.length() <= 0) || this.loading){
				if(this.bgVisible){
					this.bgVisible = false;
					this.pendingUpdate = false;
				}
				int childrenCount = getChildCount();
				for(int i=0; i<childrenCount; i++){
					HtmlView2 child = this.getChild(i);
					boolean requested = child.requestFocus(true);
					if(requested){
						return isSuccess;
					}
				}
				// Reached only when no child accepts focus; clears loading before returning false.
				this.loading = false;
			}
			isSuccess= false;
		}
		

		return isSuccess;
	}
	

	/**
	 * Uses a bare tag without attributes, unlike wrapInnerHtml, which reuses this element's
	 * opening tag.
	 */
	@Override
	public String wrapWithTag(String content) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("<scroll>");
		sBuffer.append(content);
		sBuffer.append("</scroll>");
		return sBuffer.toString();
	}
	
	/**
	 * Releases every child node and view, then sets node and children to null, so later calls that
	 * depend on them find nothing.
	 */
	@Override
	public void release() {
		
		if(this.cache != null) {
			this.cache.clear();
		}
		
		if (node != null && node.children != null) {
			for (int i = 0, l = node.children.size(); i < l; ++i) {
				HtmlNode hn = (HtmlNode) node.children.get(i);
				hn.release();
			}
			node.children.clear();
			node.children = null;
			node = null;
		}
		
		if (this.children != null) {
			for (int i=0, len = this.getChildCount(); i <len; i++) {
				HtmlView2 hv2 = this.getChild(i);
				hv2.release();
			}
			this.clearChildViews();
			this.children=null;
		}
	}
	
	/**
	 * Focus changes are forwarded to every child; the null check covers views whose children were
	 * released.
	 */
	@Override
	public void onFocusGained() {
		if(this.children != null){
			int cnt = this.getChildCount();
			for( int i = 0; i < cnt; i++ ){
				HtmlView2 view = this.getChild(i);
				view.onFocusGained();
			}
		}
	}
	
	@Override
	public void onFocusLost() {
		if(this.children != null){
			int cnt = this.getChildCount();
			for( int i=0; i<cnt; i++ ){
				HtmlView2 child = this.getChild(i);
				child.onFocusLost();
			}
		}
	}
}
