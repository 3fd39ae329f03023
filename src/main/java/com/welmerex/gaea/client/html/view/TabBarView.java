/*
 * Draws a horizontal, scrollable tab bar from an HtmlNode's child elements and turns taps and
 * drags on it into selection, page binding or link opening. initWithParent reads the bar style,
 * mix type and column count, then reloadTabs builds the TabItem list. onLayout fixes the bar
 * height, and the first onDraw (while loaded is false) resolves colours and images and runs
 * layoutTabs before one of three style painters draws the tabs. Touch down, move and up share
 * pendingUpdate, needsRedraw, scrollOffset, pressedIndex and clickState. isScrollable later acts
 * on the clickState left by touch up, and endDrag may start a fling that animateScroll steps down.
 * setXml and insertTabs reset loaded so the next draw lays the tabs out again.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.BackPressEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.MoveState;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.HtmlParser;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.NumberUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.util.ArrayList;

/**
 * A tab strip that keeps its own TabItem list rather than child views. The selection, press,
 * scroll and gesture state below is read and written by the drawing, touch and selection methods
 * together.
 */
public class TabBarView extends HtmlView2 {
	/**
	 * Filled by loadStyle from a matching class style rule; initWithParent falls back to it when
	 * the bar's own style attribute is not one of the three known names.
	 */
	public TabBarType defaultBarStyle;
	
	/**
	 * Filled by loadStyle in the same way as defaultBarStyle and used by initWithParent when the
	 * mix attribute is not mixh, mixv or text.
	 */
	public TabBarType defaultMixType;
	
	/**
	 * Column count from the style rule's col property, 3 when that property is absent or does not
	 * parse; the tab-count attribute overrides it in initWithParent.
	 */
	public int defaultTabCount;
	
	/**
	 * Each ...ColorId field holds the value taken from the class style rule in loadStyle, and the
	 * matching field without the suffix holds the colour resolved on the first onDraw by passing
	 * that id to the styleSheet getter.
	 */
	public int bgColorId; 
	public int bgColor;
	public int normalBgColorId;
	public int normalBgColor;
	public int pressedBgColorId;
	public int pressedBgColor;
	public int selectedBgColorId;
	public int selectedBgColor;
	public int borderColorId;
	public int borderColor;
	public int lineColorId;
	public int lineColor;
	/**
	 * bgImage holds the drawable painted across the whole bar in onDraw; bgImageFallback is parsed
	 * from the same URL and only supplies a URL when bgImage has none.
	 */
	public ImageHolder bgImage;
	public ImageHolder bgImageFallback;
	public ImageHolder normalBgImage;
	public ImageHolder selectedBgImage;
	/**
	 * System arrow images loaded in loadStyle; a custom arrow image from the style rule or
	 * styleSheet replaces each one only when it actually loads.
	 */
	private Drawable leftArrow;
	private Drawable rightArrow;
	public int normalTextColorId;
	public int normalTextColor;
	public int pressedTextColorId;
	public int pressedTextColor;
	public int selectedTextColorId;
	public int selectedTextColor;
	public TextStyle font;
	/**
	 * Font size chosen in initWithParent: a base of 20 for text-only tabs and 18 for mixed ones,
	 * then passed through styleSheet.getFontSize before building font.
	 */
	private int barHeight;
	/// <summary>
	/// 是否正在滑动中
	/// </summary>
	public boolean isFlinging = false; 
	/// <summary>
	/// 滑动状态下触碰标志
	/// </summary>
	boolean isFlingActive = false; 
	
	/**
	 * Set on the first handled move of a gesture so the drag start point and time are recorded
	 * once; endDrag clears it when the gesture finishes without an active fling.
	 */
	public boolean dragStarted;
	
	/**
	 * Marks a touch-up that moved more than 10 px within 500 ms of touch down; endDrag uses it to
	 * allow a fling even when needsRedraw never became true.
	 */
	protected boolean isFastMove;

	private Drawable customLeftArrow;
	
	private Drawable customRightArrow;
	
	/**
	 * Sign of the last horizontal move delta; when a move goes the opposite way,
	 * onEvent(TouchMoveEvent) restarts the drag start point and time so fling speed is measured
	 * from the turn.
	 */
	protected int scrollDirection; 
	
	/**
	 * Padding added around the content height in onLayout for the horizontal-mix and text-only
	 * modes.
	 */
	private int verticalPadding = AppUtil.dip(12);
	
	/**
	 * Gap used between tabs in the trapezia style and between icon, text and tab edges in every
	 * style.
	 */
	private int innerPadding = AppUtil.dip(4);

	/**
	 * Icon size actually used by layoutTabs, recomputed in onLayout from the styleSheet with the
	 * ...Id values as defaults.
	 */
	private int iconWidth = AppUtil.dip(24); 
	
	private int iconHeight = AppUtil.dip(24);
	
	/**
	 * Icon size read from the class style rule in loadStyle, starting at 24 dip when the rule
	 * gives nothing.
	 */
	private int iconWidthId = AppUtil.dip(24);
	
	private int iconHeightId = AppUtil.dip(24);
	
    /**
     * Height of font, set in onLayout and used by layoutTabs to size and centre every text
     * rectangle.
     */
    int textHeight = 0;
	
    public TabBarType barStyle;
	  
    public TabBarType mixType;
	/**
	 * Index of the selected tab or -1; reloadTabs and setXml fall back to 0 whenever at least one
	 * tab exists.
	 */
	public int selectedIndex; 
	/**
	 * Tab under the finger between touch down and touch up, or -1; the painters give it the
	 * pressed colours ahead of the selected ones.
	 */
	public int pressedIndex;
	
	/**
	 * Number of tabs that fit across the bar. Tab width is the bar width divided by this, so
	 * scrolling is enabled only when there are more tabs than this count.
	 */
	public int tabCount;
	
	/**
	 * Horizontal shift added to every tab's x when drawing and hit testing. It is zero or
	 * negative, and clampScrollOffset keeps it between menuPos.width minus the content width and
	 * 0.
	 */
	public int scrollOffset;
	
	/**
	 * Margin at the bar's edges, set per style by layoutTabs (innerPadding, 0 or 8 dip);
	 * scrollToTab subtracts it when limiting how far the last tab may scroll left.
	 */
	public int edgeInset;
	
	/**
	 * drawArrows paints arrows only while this is NoMove; isScrollable sets MoveToCenter after a
	 * drag ends and scrollToTab resets it to NoMove.
	 */
	public MoveState moveState;
	
	boolean showArrows;

	private boolean hideArrows = false;
	
	/**
	 * Raw list of TabItem objects, cast on every access; its order is the tab order used for
	 * indexes everywhere in this class.
	 */
	public ArrayList tabs;
	
	/**
	 * Shared state passed to each tab tip's measure and draw calls; CellContent.applyStyle styles
	 * it from the bar's styleSheet on the first onDraw.
	 */
	public CellBorderPainter tipState;
	
	public Point3 touchDownPoint; 
	
	public Point3 lastTouchPoint;
	
	/**
	 * Last tab tested in the touch-up hit loop; isScrollable reads its page or href when
	 * clickState is SHOWBINDPAGE or CELLCLICK.
	 */
	TabItem pressedTab = null;

	/**
	 * Outcome of the last touch-up (tap on a page-bound tab, tap on a link tab, drag, or touch
	 * outside), consumed later by isScrollable.
	 */
	ClickState clickState = ClickState.NOCLICK;
	
	/**
	 * TabHandler bound to this view; onDraw and sendRedrawMessage post messages with what = 1031
	 * to it.
	 */
	Handler handler = new TabHandler(this);
	
	// 快速滑动参数
	protected long downTime = 0;
    /**
     * Time of the first handled move, or of the last direction reversal; endDrag requires more
     * than 10 ms since this before it considers a fling.
     */
    protected long dragStartTime = 0;
    /**
     * Time of the last move with a nonzero delta; a fling starts only if the finger lifts within
     * 100 ms of it.
     */
    protected long lastMoveTime = 0;
    /**
     * Touch-up time stored by onEvent(TouchUpEvent) before endDrag reads it.
     */
    protected long currentTime = 0;
    protected Point3 dragStartPoint = new Point3();
    protected Point3 dragCurrentPoint = new Point3();
    /**
     * Fling speed in px/s is divided by this to get the per-step scroll amount, so 1500 px/s gives
     * a speed of 100 px per step.
     */
    protected int flingDivisor = 15; 
    /**
     * Pixels added to scrollOffset per animateScroll step; its sign gives the direction and it
     * shrinks in size by 2 each step.
     */
    protected int scrollSpeed = 10;
	
    /**
     * Sets the starting state (trapezia style, horizontal mix, three columns, nothing selected or
     * pressed), then loadStyle pulls defaults from a matching class style rule; initWithParent
     * applies the bar's own attributes over these later.
     */
    public TabBarView(HtmlNode node) {
		super(node);
		
		this.barStyle = TabBarType.TABBARTYPE_TRAPEZIA;
		this.mixType = TabBarType.TABBARTYPE_MIXTYPE_H;
		this.selectedIndex = -1;
		this.pressedIndex = -1;
		this.tabCount = 3;  // 默认为3列显示
		this.scrollOffset = 0;
		this.edgeInset = 0;
		this.moveState = MoveState.NoMove;
		this.showArrows = false;
		this.tabs = new ArrayList();
		this.tipState = new CellBorderPainter();
		this.touchDownPoint = new Point3();
		this.lastTouchPoint = new Point3();
		
		// 加载默认样式
		this.loadStyle();
	}
	
	/**
	 * Advances a fling by one step. Content width is the bar width divided by tabCount times the
	 * tab count; with width 300, tabCount 3 and 5 tabs that is 500, so the offset may range from
	 * -200 to 0. When the bar is not narrower than its content, the fling simply ends.
	 */
	final void animateScroll() {
        double contentWidth = (((double)this.menuPos.width / tabCount) * tabs.size()); 
		if (this.menuPos.width > 0 && this.menuPos.width < contentWidth)
		{
            int needsStop = 0; 
			// 移动标尺
			this.scrollOffset += scrollSpeed; 

			// 处理到头的情况
			if (this.scrollOffset < this.menuPos.width - contentWidth)
			{
				// The offset passed the far end, so it is pinned at width minus content width (for
				// example -200) and the fling ends.
				this.scrollOffset = (int)(this.menuPos.width - contentWidth);
				needsStop = 1;
			}
			else if (this.scrollOffset >= 0)
			{
				// Scrolling right reached the start edge, so the offset is pinned at 0 and the
				// fling ends.
				this.scrollOffset = 0;
				needsStop = 1;
			}

			// 调整速度
			if (scrollSpeed > 0)
			{
				// Speed decays by 2 per step toward zero; once it is 8 or less in size the fling
				// ends, so a speed of 20 takes seven steps.
				scrollSpeed -= 2;
				if (scrollSpeed <= 8)
				{
					needsStop = 1;
				}
			}
			else
			{
				scrollSpeed += 2;
				if (scrollSpeed >= -8)
				{
					needsStop = 1;
				}
			}

			// 判断终止动画
			if (needsStop != 0)
			{
				this.isFlinging = false;
			}
			
			// Each step dispatches a BackPressEvent for this page with redraw set through
			// GaeaManager so the page repaints at the new offset.
			BackPressEvent backPressEvent = new BackPressEvent();
			backPressEvent.source = null;
			backPressEvent.redraw = true;
			backPressEvent.page = this.getPage();
			GaeaManager.getInstance().dispatchEvent(backPressEvent);
		}
		else
		{
			this.isFlinging = false;
		}
	}

	/**
	 * Pulls scrollOffset back into range and reports whether it assigned a new value. When all
	 * tabs fit, the offset becomes 0. Otherwise a positive offset becomes 0, and one reaching past
	 * the end is set to width minus content width: with width 300 and content 500, -250 becomes
	 * -200.
	 */
	private boolean clampScrollOffset() {
        boolean redraw = false; 
        
        double contentWidth = ((double)this.menuPos.width / tabCount) * tabs.size(); 
		if (this.menuPos.width >= contentWidth)
		{
			// 处理到头的情况
			if (this.scrollOffset > 0)
			{
				this.scrollOffset = 0;
				redraw = true;
			}
			if (this.scrollOffset < 0)
			{
				this.scrollOffset = 0;
				redraw = true;
			}
		}
		else
		{
			// 处理到头的情况
			if (this.scrollOffset > 0)
			{
				this.scrollOffset = 0;
				redraw = true;
			}
			// 处理到头的情况
			if (this.scrollOffset < 0 && Math.abs(scrollOffset) + menuPos.width >= contentWidth)
			{
				// The test uses >=, so an offset already exactly at the end is reassigned and
				// still reported as a change.
				this.scrollOffset = (int)(this.menuPos.width - contentWidth);
				redraw = true;
			}
		}
		
		return redraw;
	}
	
	/**
	 * Reads defaults from the class style rule found for this element type, the page's appId and
	 * the string in barStyle. System arrows load first so they stay in place when no rule or
	 * custom arrow exists. Every default below is assigned only when a rule is found.
	 */
	private void loadStyle() {
		ImageLoader2 imageLoader = ImageLoader2.getInstance();
		leftArrow = imageLoader.loadSystemImage(ImageKind.SYSTEM_IMAGE_TABBAR_ARROW_LEFT, HtmlPage2.currentContext());
		rightArrow = imageLoader.loadSystemImage(ImageKind.SYSTEM_IMAGE_TABBAR_ARROW_RIGHT, HtmlPage2.currentContext());
		
		HtmlPage2 page = this.getPage();
		
		int type = StyleManager.getInstance().getElementType(this);
		
		AttrMap attrs = this.getAttributes();
		ImageLoader2 factory = GaeaManager.viewManager;
		String barStyle = attrs.getString(203, "");
		
		// 查找是否存在类样式规则
        ViewStyle style = StyleManager.getInstance().findStyleRule(type, page.appId, barStyle);
		if(style != null) {
			String css_barStyle = style.properties.getTabType();
			// The default is assigned before the null check so a rule without a tab type still
			// yields trapezia; unknown names also map to trapezia.
			this.defaultBarStyle=TabBarType.TABBARTYPE_TRAPEZIA;
			if (css_barStyle != null)
			{
				 if (css_barStyle.equalsIgnoreCase("trapezia"))
		         {
					 this.defaultBarStyle=TabBarType.TABBARTYPE_TRAPEZIA;
		         }
		         else if (css_barStyle.equalsIgnoreCase("rect"))
		         {
		        	 this.defaultBarStyle=TabBarType.TABBARTYPE_RECT;
		         }
		         else if (css_barStyle.equalsIgnoreCase("slide"))
		         {
		        	 this.defaultBarStyle=TabBarType.TABBARTYPE_SLIDE;
		         }
		         else
		         {
		        	 this.defaultBarStyle=TabBarType.TABBARTYPE_TRAPEZIA;
		         }
			}
			
			String css_mixType = style.properties.getShowType();
			// Text-only is the default mix when the rule has no show type or an unknown one.
			this.defaultMixType=TabBarType.TABBARTYPE_MIXTYPE_TEXT;
	        if (css_mixType != null)
	        {
	        	if (css_mixType.equalsIgnoreCase("text"))
	        	{
	        		this.defaultMixType=TabBarType.TABBARTYPE_MIXTYPE_TEXT;
	        	}
	        	else if (css_mixType.equalsIgnoreCase("mixh"))
			    {
	        		this.defaultMixType=TabBarType.TABBARTYPE_MIXTYPE_H;
			    }
			    else if (css_mixType.equalsIgnoreCase("mixv"))
			    {
			    	this.defaultMixType=TabBarType.TABBARTYPE_MIXTYPE_V;
			    }
			    else 
			    {
			    	this.defaultMixType=TabBarType.TABBARTYPE_MIXTYPE_TEXT;
			    }
	        }

	        String css_tabcount = style.properties.getCol();
	        this.defaultTabCount=3;//设置默认值3
	        if(css_tabcount!=null)
	        {
	        	 this.defaultTabCount = AppUtil.parseInt(css_tabcount, 3);
	        }
	        
			this.bgColorId=style.properties.getBackgroundColor(0,true);
			normalBgColorId = style.properties.getNormalBgColor(0);
			// Pressed colours default to the normal ones when the rule gives no pressed value.
			pressedBgColorId = style.properties.getPressedBgColor(normalBgColorId);
			selectedBgColorId = style.properties.getSelectedBgColor(0);
			this.borderColorId = style.properties.getBorderColor(0,true);
			lineColorId = style.properties.getLineColor(0);
			iconWidthId = style.properties.getIconWidth(iconWidthId,0);
			iconHeightId = style.properties.getIconHeight(iconHeightId,0);
			normalTextColorId = style.properties.getColor(0,true);
			pressedTextColorId = style.properties.getPressedTextColor(normalTextColorId);
			selectedTextColorId = style.properties.getSelectedTextColor(0);
			String bkImageUrl=style.properties.getBackgroundImage("");
			if(bgImage == null) bgImage = new ImageHolder();
			AppUtil.parseImage(bkImageUrl, bgImage, this, null);
			if(bgImageFallback == null) bgImageFallback = new ImageHolder();
			AppUtil.parseImage(bkImageUrl, bgImageFallback, this, null);
			// The drawable always goes into bgImage, loaded from its own URL or else from the
			// fallback holder's URL.
			if((bgImage.url!=null)&&(bgImage.url.length()>0))
			{
				bgImage.drawable=factory.loadImage(bgImage.url, HtmlPage2.currentContext());
			}
			else if((bgImageFallback.url != null)&&(bgImageFallback.url.length() > 0)) {
				bgImage.drawable=factory.loadImage(bgImageFallback.url, HtmlPage2.currentContext());
			}
			String normalBgImageUrl = style.properties.getNormalBgImage();
			if(normalBgImage == null) normalBgImage = new ImageHolder();
			AppUtil.parseImage(normalBgImageUrl, normalBgImage, this, null);
			if((normalBgImage.url!=null)&&(normalBgImage.url.length()>0))
			{
				normalBgImage.drawable=factory.loadImage(normalBgImage.url, HtmlPage2.currentContext());
			}
			String selectedBgImageUrl = style.properties.getSelectedBgImage();
			if(selectedBgImage == null) selectedBgImage = new ImageHolder();
			AppUtil.parseImage(selectedBgImageUrl, selectedBgImage, this, null);
			if((selectedBgImage.url!=null)&&(selectedBgImage.url.length()>0))
			{
				selectedBgImage.drawable=factory.loadImage(selectedBgImage.url, HtmlPage2.currentContext());
			}
			
			// 加载自定义箭头
			String leftArrowUrl = style.properties.getLeftArrowImage();
			// Arrow URLs are normalised before loading; a failed load leaves the system arrow in
			// place.
			leftArrowUrl = normalizeUrl(leftArrowUrl);
			customLeftArrow = factory.loadImage(leftArrowUrl, HtmlPage2.currentContext());
			if(customLeftArrow != null) {
				leftArrow = customLeftArrow;
			}
			String rightArrowUrl = style.properties.getRightArrowImage();
			rightArrowUrl = normalizeUrl(rightArrowUrl);
			customRightArrow = factory.loadImage(rightArrowUrl, HtmlPage2.currentContext());
			if(customRightArrow != null) {
				rightArrow = customRightArrow;
			}
		}
	}
	
	/**
	 * Scrolls so tab index sits in the middle column, only when there are more tabs than tabCount.
	 * With an odd tabCount n, the tab is aligned with column (n+1)/2-1; for n = 3, selecting tab 4
	 * gives offset = tab1.x - tab4.x. The result is then clamped between the last tab's right edge
	 * and 0. The redraw argument suppresses the redraw request when true.
	 */
	private void scrollToTab(int index, boolean redraw) {
		if (tabs.size() > this.tabCount)
		{
			int i = 0;
			TabItem tab = (TabItem)(tabs.get(index));
			Rect2 r = new Rect2(tab.bounds);
			r.x += scrollOffset;
			
			if (this.tabCount % 2 == 0)  // 处理双数
			{
				// With an even count the target is first aligned with the column left of centre
				// and then nudged right by up to half a column.
				int all = this.tabCount / 2 - 1;
				TabItem ft= (TabItem)(tabs.get(all));
				this.scrollOffset = ft.bounds.x - tab.bounds.x;
				if ((index >= 2 && index <= tabs.size() - 2) ||
                  (index == 1 && tabCount == 2))
				{
					r.x = tab.bounds.x + this.scrollOffset;
					if (r.x < this.menuPos.width / 2)
					{
						// Example: width 400, tabCount 4, 100-wide tabs; tab 3 at x 300 is aligned
						// to column 1 (x 100), giving -200. Its shifted x of 100 is left of 200,
						// so the offset grows by 200-100-50 to -150, putting the tab at 150-250,
						// centred.
						this.scrollOffset += (this.menuPos.width / 2 - r.x - r.width / 2);
					}
				}
			}
			else  // 处理单数
			{
				int f = (this.tabCount + 1) / 2 - 1;
				TabItem ta =(TabItem)(tabs.get(f));
				this.scrollOffset = ta.bounds.x - tab.bounds.x;
				
			}
			
			// The first tabs cannot be pulled right of the bar's start.
			if (this.scrollOffset > 0)
			{
				this.scrollOffset = 0;
			}
			r.set(((TabItem)(tabs.get(tabs.size() - 1))).bounds);
			// i is the most negative offset that still keeps the last tab's right edge inside the
			// bar minus edgeInset: width 300, edgeInset 0, last tab at x 400 width 100 gives -200.
			i = (int)(this.menuPos.width - edgeInset - (r.x + r.width));
			if (this.scrollOffset < i)
				this.scrollOffset = i;
			
			this.moveState = MoveState.NoMove;
			if (! redraw)
				this.requestRedraw();   
		}
	}

	/**
	 * Computes each tab's bounds relative to the bar, and its icon and text rectangles relative to
	 * the tab, for the current barStyle and mixType. Tab height is spacing from onLayout. Every
	 * tab but the last gets the equal width cx; the last gets mx, which absorbs the remainder of
	 * the integer division.
	 */
	private void layoutTabs(final Painter painter, final Rect2 r) {
		int x = 0;
		int y = 0;
		int cx = 0;
		int cy = 0;
        int mx = 0;
        int i = 0;
        int j = 0;
        TabItem tab = null;
        Rect2 r0 = null;
        
		if(this.barStyle==TabBarType.TABBARTYPE_TRAPEZIA)
		{
			// 设置尺寸
			this.edgeInset = innerPadding; 
			// Example: width 320, tabCount 3, innerPadding 4 gives cx = (320-16)/3 = 101 and mx =
			// 320-2*101-16 = 102, so the tabs start at 4, 109 and 214 and end at 316, with 4 px
			// left at the right.
			cx = (r.width - (this.tabCount + 1) * innerPadding) / this.tabCount; 
			cy = spacing;
			mx = r.width - (this.tabCount - 1) * cx - (this.tabCount + 1) * innerPadding;

			// 循环布局子项
			x = innerPadding;
			// Tabs start 4 dip down so the rounded tops have room above them.
			y = AppUtil.dip(4);   // 上下预留一个自定义宽度的空隙
			for (i = 0; i < tabs.size(); i++)
			{
				// 计算上下文
				tab = (TabItem)(tabs.get(i));

				// 计算框架
				tab.bounds.x = x;
				tab.bounds.y = y;
				if (i == tabs.size() - 1)
				{
					tab.bounds.width = mx;
				}
				else
				{
					tab.bounds.width = cx;
				}
				tab.bounds.height = cy;

				// 计算图文
				if (this.mixType == TabBarType.TABBARTYPE_MIXTYPE_TEXT) // 没有图标
				{
					// Text-only tabs get an empty icon rectangle so icon drawing is skipped by the
					// intersection test in the painters.
					tab.iconBounds = new Rect2(0,0,0,0);
					tab.textBounds.width = tab.bounds.width - 2 * innerPadding;
					tab.textBounds.height = textHeight;
					tab.textBounds.x = innerPadding;
					tab.textBounds.y = (tab.bounds.height - tab.textBounds.height) / 2;

					// 根据测试结果重新计算
					j = painter.textWidth(this.font, tab.text);
					// Text narrower than the padded box is shrunk to its measured width and
					// centred; wider text keeps the full box.
					if (j < tab.textBounds.width)
					{
						r0 = new Rect2(0,0,j,this.textHeight);
						r0.x = tab.textBounds.x + (tab.textBounds.width - r0.width) / 2;
						r0.y = tab.textBounds.y + (tab.textBounds.height - r0.height) / 2;
						tab.textBounds.set(r0);
					}
				}
				else if (this.mixType == TabBarType.TABBARTYPE_MIXTYPE_H) // 水平混排
				{
					j = painter.textWidth(this.font, tab.text);
					// If icon, gap and text fit inside the padded tab, the group is centred.
					// Example: width 101, padding 4, icon 24, text 40 gives 68 < 93, so the icon x
					// is (93-68)/2 = 12 and the text x is 40.
					if (this.iconWidth + innerPadding + j < tab.bounds.width - 2 * innerPadding)
					{
						tab.iconBounds.width = this.iconWidth;
						tab.iconBounds.height = this.iconHeight;
						tab.iconBounds.x = (tab.bounds.width - 2 * innerPadding - (tab.iconBounds.width + innerPadding + j)) / 2;
						tab.iconBounds.y = (tab.bounds.height - tab.iconBounds.height) / 2;
						
						tab.textBounds.x = tab.iconBounds.x + tab.iconBounds.width + innerPadding;
						tab.textBounds.y = (tab.bounds.height - this.textHeight) / 2;
						tab.textBounds.width = j;
						tab.textBounds.height = this.textHeight;
					}
					else  // 处理宽度不够的情况下
					{
						tab.iconBounds.width = this.iconWidth;
						tab.iconBounds.height = this.iconHeight;
						// When the group does not fit, the icon goes to the tab's left edge and
						// the text takes the remaining width.
						tab.iconBounds.x = 0;
						tab.iconBounds.y = (tab.bounds.height - tab.iconBounds.height) / 2;
						
						tab.textBounds.x = tab.iconBounds.x + tab.iconBounds.width + innerPadding;
						tab.textBounds.y = (tab.bounds.height - this.textHeight) / 2;
						tab.textBounds.width = tab.bounds.width - 2 * innerPadding - tab.textBounds.x;
						tab.textBounds.height = this.textHeight;
					}
				}
				else if (this.mixType == TabBarType.TABBARTYPE_MIXTYPE_V)   // 垂直混排
				{
					tab.iconBounds.width = this.iconWidth;
					tab.iconBounds.height = this.iconHeight;
					// Vertical mix centres the icon horizontally under the top padding and puts a
					// full-width text line below it.
					tab.iconBounds.x = (tab.bounds.width - 2 * innerPadding - tab.iconBounds.width) / 2 + innerPadding;
					tab.iconBounds.y = innerPadding;
					
					tab.textBounds.x = innerPadding;
					tab.textBounds.y = tab.iconBounds.y + tab.iconBounds.height + innerPadding;
					tab.textBounds.width = tab.bounds.width - 2 * innerPadding;
					tab.textBounds.height = this.textHeight;
				}

				// 计算下一个
				x += tab.bounds.width + innerPadding;
			}
		}
		else if(this.barStyle == TabBarType.TABBARTYPE_SLIDE)
		{
			// 设置尺寸
			this.edgeInset = 0; 
			// Slide tabs have no edge margin, so cx is simply the bar width divided by tabCount
			// and the last tab takes the remainder.
			cx = (r.width / this.tabCount); 
			cy = this.spacing; 
			mx = r.width - (this.tabCount - 1) * cx; 

			// 循环布局子项
			x = 0;
			y = 0; 
			for (i = 0; i < tabs.size(); i ++)
			{
				// 计算上下文
				tab = (TabItem)(tabs.get(i));

				// 计算框架
				tab.bounds.x = x;
				tab.bounds.y = y;
				if (i == tabs.size() - 1)
				{
					tab.bounds.width = mx;
				}
				else
				{
					tab.bounds.width = cx;
				}
				tab.bounds.height = cy;

				// 计算图文
				if (this.mixType == TabBarType.TABBARTYPE_MIXTYPE_TEXT) // 没有图标
				{
					tab.iconBounds = new Rect2(0,0,0,0);
					tab.textBounds.width = tab.bounds.width - 2 * innerPadding;
					tab.textBounds.height = this.textHeight;
					tab.textBounds.x = innerPadding;
					tab.textBounds.y = (tab.bounds.height - tab.textBounds.height) / 2;

					// 根据测试结果重新计算
					j = painter.textWidth(font, tab.text);
					if (j < tab.textBounds.width)
					{
						r0 = new Rect2(0,0,j, this.textHeight);
						r0.x = tab.textBounds.x + (tab.textBounds.width - r0.width) / 2;
						r0.y = tab.textBounds.y + (tab.textBounds.height - r0.height) / 2;
						tab.textBounds.set(r0);
					}
				}
				else if (this.mixType == TabBarType.TABBARTYPE_MIXTYPE_H) // 水平混排
				{
					j = painter.textWidth(font, tab.text);
					if (this.iconWidth + innerPadding + j < tab.bounds.width - 2 * innerPadding)
					{
						tab.iconBounds.width = this.iconWidth;
						tab.iconBounds.height = this.iconHeight;
						tab.iconBounds.x = (tab.bounds.width - 2 * innerPadding - (tab.iconBounds.width + innerPadding + j)) / 2;
						tab.iconBounds.y = (tab.bounds.height - tab.iconBounds.height) / 2;
						
						tab.textBounds.x = tab.iconBounds.x + tab.iconBounds.width + innerPadding;
						tab.textBounds.y = (tab.bounds.height - this.textHeight) / 2;
						tab.textBounds.width = j;
						tab.textBounds.height = this.textHeight;
					}
					else  // 处理宽度不够的情况下
					{
						tab.iconBounds.width = this.iconWidth;
						tab.iconBounds.height = this.iconHeight;
						tab.iconBounds.x = innerPadding;
						tab.iconBounds.y = (tab.bounds.height - tab.iconBounds.height) / 2;
						
						tab.textBounds.x = tab.iconBounds.x + tab.iconBounds.width + innerPadding;
						tab.textBounds.y = (tab.bounds.height - this.textHeight) / 2;
						tab.textBounds.width = tab.bounds.width - tab.textBounds.x - innerPadding;
						tab.textBounds.height = this.textHeight;
					}
				}
				else if (this.mixType == TabBarType.TABBARTYPE_MIXTYPE_V)   // 垂直混排
				{
					tab.iconBounds.width = this.iconWidth;
					tab.iconBounds.height = this.iconHeight;
					tab.iconBounds.x = (tab.bounds.width - 2 * innerPadding - tab.iconBounds.width) / 2 + innerPadding;
					tab.iconBounds.y = innerPadding;
					
					tab.textBounds.x = innerPadding;
					tab.textBounds.y = tab.iconBounds.y + tab.iconBounds.height + innerPadding;
					tab.textBounds.width = tab.bounds.width - 2 * innerPadding;
					tab.textBounds.height = this.textHeight;
				}

				// 计算下一个
				x += tab.bounds.width;
			}
		}
		else if(this.barStyle == TabBarType.TABBARTYPE_RECT)
		{
			// 设置尺寸
			this.edgeInset = AppUtil.dip(8); 
			// Rect tabs leave edgeInset (8 dip) at both ends; x starts at the same 8 dip.
			cx = (r.width - 2 * this.edgeInset) / this.tabCount; 
			cy = this.spacing;
			mx = r.width - 2 * this.edgeInset - (this.tabCount - 1) * cx; 

			// 循环布局子项
			x = AppUtil.dip(8);
			y = 0;
			AppUtil.dip(4);
			if (this.mixType == TabBarType.TABBARTYPE_MIXTYPE_TEXT) // 没有图标
			{
			}
			else if (this.mixType == TabBarType.TABBARTYPE_MIXTYPE_H) // 水平混排
			{
			}
			for (i = 0; i < tabs.size(); i ++)
			{
				// 计算上下文
				tab = (TabItem)(tabs.get(i));

				// 计算框架
				tab.bounds.x = x;
				tab.bounds.y = y;
				if (i == tabs.size() - 1)
				{
					tab.bounds.width = mx;
				}
				else
				{
					tab.bounds.width = cx;
				}
				tab.bounds.height = cy;

				// 计算图文
				if (this.mixType == TabBarType.TABBARTYPE_MIXTYPE_TEXT) // 没有图标
				{
					tab.bounds.y = 0;
					tab.iconBounds = new Rect2(0,0,0,0);
					tab.textBounds.width = tab.bounds.width - 2 * innerPadding;
					tab.textBounds.height = this.textHeight;
					tab.textBounds.x = innerPadding;
					tab.textBounds.y = (tab.bounds.height - tab.textBounds.height) / 2;

					// 根据测试结果重新计算
					j = painter.textWidth(font, tab.text);
					if (j < tab.textBounds.width)
					{
						r0 = new Rect2(0,0,j,this.textHeight);
						r0.x = tab.textBounds.x + (tab.textBounds.width - r0.width) / 2;
						r0.y = tab.textBounds.y + (tab.textBounds.height - r0.height) / 2;
						tab.textBounds.set(r0);
					}
				}
				else if (this.mixType == TabBarType.TABBARTYPE_MIXTYPE_H) // 水平混排
				{
					j = painter.textWidth(font, tab.text);
					if (this.iconWidth + innerPadding + j < tab.bounds.width - 2 * innerPadding)
					{
						tab.iconBounds.width = this.iconWidth;
						tab.iconBounds.height = this.iconHeight;
						tab.iconBounds.x = (tab.bounds.width - 2 * innerPadding - (tab.iconBounds.width + innerPadding + j)) / 2;
						tab.iconBounds.y = (tab.bounds.height - tab.iconBounds.height) / 2;
						
						tab.textBounds.x = tab.iconBounds.x + tab.iconBounds.width + innerPadding;
						tab.textBounds.y = (tab.bounds.height - this.textHeight) / 2;
						tab.textBounds.width = j;
						tab.textBounds.height = this.textHeight;
					}
					else   // 处理宽度不够的情况下
					{
						tab.iconBounds.width = this.iconWidth;
						tab.iconBounds.height = this.iconHeight;
						tab.iconBounds.x = innerPadding;
						tab.iconBounds.y = (tab.bounds.height - tab.iconBounds.height) / 2;
						
						tab.textBounds.x = tab.iconBounds.x + tab.iconBounds.width + innerPadding;
						tab.textBounds.y = (tab.bounds.height - this.textHeight) / 2;
						tab.textBounds.width = tab.bounds.width - tab.textBounds.x - innerPadding;
						tab.textBounds.height = this.textHeight;
					}
				}
				else if (this.mixType == TabBarType.TABBARTYPE_MIXTYPE_V)   // 垂直混排
				{
					tab.iconBounds.width = this.iconWidth;
					tab.iconBounds.height = this.iconHeight;
					tab.iconBounds.x = (tab.bounds.width - 2 * innerPadding - tab.iconBounds.width) / 2 + innerPadding;
					tab.iconBounds.y = innerPadding;
					
					tab.textBounds.x = innerPadding;
					tab.textBounds.y = tab.iconBounds.y + tab.iconBounds.height + innerPadding;
					tab.textBounds.width = tab.bounds.width - 2 * innerPadding;
					tab.textBounds.height = this.textHeight;
				}

				// 计算下一个
				x += tab.bounds.width;
			}
		}
	}

	/**
	 * Draws the tip bubble of each tab whose showTip is set. The bubble sits just right of the
	 * icon (vertical mix) or of the text (other mixes), is pushed left so it ends at the tab's
	 * right edge, and sits 2 dip below the tab top. It is shifted by the bar origin and
	 * scrollOffset like the tabs. onDraw calls it after the bar clip is restored.
	 */
	private void drawTabContents(final Painter painter, final Rect2 r) {
		int i = 0;
        TabItem tab = null;
        Rect2 r0 = null;
        
		// 绘制每个子项的提示气泡
		for (i = 0; i < tabs.size(); i ++)
		{
			Size size;
			
			// 取得上下文和框架
			tab = (TabItem)(tabs.get(i));
			if(tab.showTip) {
				if(this.mixType==TabBarType.TABBARTYPE_MIXTYPE_V ) {
					size = tab.tip.measure(this.tipState);
					r0 = new Rect2(0,0,size.width,size.height);
					r0.x = tab.bounds.x + tab.iconBounds.x + tab.iconBounds.width;
					if(r0.x + r0.width > tab.bounds.x + tab.bounds.width) {
						r0.x = tab.bounds.x + tab.bounds.width - r0.width; 	
					} 
					r0.x += r.x + this.scrollOffset;
					r0.y = tab.bounds.y + AppUtil.dip(2);
					r0.y += r.y;
					// The bubble is kept from rising above the bar's top edge.
					if(r0.y < r.y) r0.y = r.y;
					tab.tip.draw(painter, r0, tab.tip, this.tipState);
				}
				else if(this.mixType == TabBarType.TABBARTYPE_MIXTYPE_H){
					size = tab.tip.measure(this.tipState);
					r0 = new Rect2(0,0,size.width,size.height);
					r0.x = tab.bounds.x + tab.textBounds.x + tab.textBounds.width;
					if(r0.x + r0.width > tab.bounds.x + tab.bounds.width) {
						r0.x = tab.bounds.x + tab.bounds.width - r0.width; 	
					} 
					r0.x += r.x + this.scrollOffset;
					r0.y = tab.bounds.y + AppUtil.dip(2);
					r0.y += r.y;
					if(r0.y < r.y) r0.y = r.y;
					tab.tip.draw(painter, r0, tab.tip, this.tipState);
				}else{
					size = tab.tip.measure(this.tipState);
					r0 = new Rect2(0,0,size.width,size.height);
					r0.x = tab.bounds.x + tab.textBounds.x + tab.textBounds.width;
					if(r0.x + r0.width > tab.bounds.x + tab.bounds.width) {
						r0.x = tab.bounds.x + tab.bounds.width - r0.width; 	
					} 
					r0.x += r.x + this.scrollOffset;
					r0.y = tab.bounds.y + AppUtil.dip(2);
					r0.y += r.y;
					if(r0.y < r.y) r0.y = r.y;
					tab.tip.draw(painter, r0, tab.tip, this.tipState);
				}
			}
		}
	}

	/**
	 * Paints trapezia tabs in two passes: every unselected tab first, then a bottom line across
	 * the bar, then the selected tab last so it lies on top. The selected tab's own bottom edge is
	 * painted over in selectedBgColor so it opens onto the content below. Tabs outside the clip
	 * are skipped.
	 */
	private void drawTrapezia(final Painter painter, final Rect2 r) {
        int i = 0;
        int j = 0;
        TabItem tab = null;
        Rect2 r0 = null;
        
		// cr is the part of the bar inside the current clip; tabs and icons that do not overlap it
		// are not painted.
		Rect2 cr = Rect2.intersect(painter.getClip(), r);
		// 绘制每个等分子项
		for (i = 0; i < tabs.size(); i ++)
		{
			if (i == this.selectedIndex) continue;   // 不是选中的才绘制

			// 取得上下文和框架
			tab = (TabItem)(tabs.get(i));
			r0 = new Rect2(tab.bounds);
			// 处理滚动偏移
			r0.x += scrollOffset;   
			r0.x += r.x;
			r0.y += r.y;

			j = Rect2.intersect(cr, r0).width; 
			if (j <= 0 || Rect2.intersect(cr, r0).height <= 0)
			{
				continue;
			}

			// 计算图文位置
			if(pressedIndex == i) {
			    // 绘制背景
				painter.drawRect(new Rect2(r0.x + 1, r0.y + 1, r0.width - 2, r0.height + AppUtil.dip(4)), this.borderColor,
							AppUtil.dip(4) * 2, 1, Paint.Style.STROKE);
				painter.drawRoundRect(new Rect2(r0.x + 1, r0.y + 1, r0.width - 2, r0.height), AppUtil.dip(4) * 2, 1, this.pressedBgColor, 
						 Painter.CORNER_TOP, Paint.Style.FILL);
			}
			else {
				painter.drawRect(new Rect2(r0.x + 1, r0.y + 1, r0.width - 2, r0.height + AppUtil.dip(4)), this.borderColor,
					  AppUtil.dip(4) * 2, 1, Paint.Style.STROKE);
				painter.drawRoundRect(new Rect2(r0.x + 1, r0.y + 1, r0.width - 2, r0.height), AppUtil.dip(4) * 2, 1, this.normalBgColor, 
						 Painter.CORNER_TOP, Paint.Style.FILL);
			}
			// The normal background image is painted over the fill for every unselected tab,
			// pressed or not.
			if(normalBgImage != null && normalBgImage.drawable != null) {
				painter.drawImage(normalBgImage.drawable, painter.getCanvas(), r0, this);
			}

			// 绘制图标
			Rect2 rec = new Rect2(tab.iconBounds);
			rec.x += r0.x;
			rec.y += r0.y;
			
			j = Rect2.intersect(cr, rec).width; 
			if (j <= 0 || Rect2.intersect(cr, rec).height <= 0)
			{
				
			}
			else {
				if(pressedIndex == i) {
					if(tab.clickIcon != null && tab.clickIcon.drawable != null) {
						painter.drawImage(tab.clickIcon.drawable, painter.getCanvas(), rec, this);
					}
				}
				else if(selectedIndex == i) {
					if(tab.currentIcon != null && tab.currentIcon.drawable != null) {
						painter.drawImage(tab.currentIcon.drawable, painter.getCanvas(), rec, this);
					}
				}
				else {
					if(tab.icon != null && tab.icon.drawable != null) {
						painter.drawImage(tab.icon.drawable, painter.getCanvas(), rec, this);
					}
				}
			}

			// 绘制文字
			rec = new Rect2(tab.textBounds);
			rec.x += r0.x;
			rec.y += r0.y;
			if(pressedIndex == i) {
				painter.drawText(tab.text, this.pressedTextColor, rec, 50, 50, this.font, -1);
			}
			else if(selectedIndex == i){
				painter.drawText(tab.text, this.selectedTextColor, rec, 50, 50, this.font, -1);
			}
			else {
				painter.drawText(tab.text, this.normalTextColor, rec, 50, 50, this.font, -1);
			}
		}
		
		painter.drawLine(r.x,r.y+r.height-1,r.x+r.width,r.y+r.height-1,this.lineColor,1.0f);
		// 绘制每个等分子项
		for (i = 0; i < tabs.size(); i ++)
		{
			if (i != this.selectedIndex) continue;   // 不是选中的排除在外

			// 取得上下文和框架
			tab = (TabItem)(tabs.get(i));
			r0 = new Rect2(tab.bounds);
			// 处理滚动偏移
			r0.x += scrollOffset;   
			r0.x += r.x;
			r0.y += r.y;

			j = Rect2.intersect(cr, r0).width; 
			if (j <= 0 || Rect2.intersect(cr, r0).height <= 0)
			{
				continue;
			}

			// 计算图文位置
			if(pressedIndex == i) {
			    // 绘制背景
				painter.drawRect(new Rect2(r0.x + 1, r0.y + 1, r0.width - 2, r0.height + AppUtil.dip(4)), this.lineColor,
							AppUtil.dip(4) * 2, 1, Paint.Style.STROKE);
				painter.drawRoundRect(new Rect2(r0.x + 1, r0.y + 1, r0.width - 2, r0.height), AppUtil.dip(4) * 2, 1, this.pressedBgColor, 
						 Painter.CORNER_TOP, Paint.Style.FILL);
				if(selectedBgImage != null && selectedBgImage.drawable != null) {
					painter.drawImage(selectedBgImage.drawable, painter.getCanvas(), r0, this);
				}
				painter.drawLine(r0.x,r0.y+r0.height,r0.x+r0.width,r0.y+r0.height, // 用选中背景色覆盖底线
						this.selectedBgColor,1.0f);
			}
			else {
				painter.drawRect(new Rect2(r0.x + 1, r0.y + 1, r0.width - 2, r0.height + AppUtil.dip(4)), this.lineColor,
					  AppUtil.dip(4) * 2, 1, Paint.Style.STROKE);
				painter.drawRoundRect(new Rect2(r0.x + 1, r0.y + 1, r0.width - 2, r0.height), AppUtil.dip(4) * 2, 1, this.selectedBgColor, 
						 Painter.CORNER_TOP, Paint.Style.FILL);
				if(selectedBgImage != null && selectedBgImage.drawable != null) {
					painter.drawImage(selectedBgImage.drawable, painter.getCanvas(), r0, this);
				}
				
				painter.drawLine(r0.x,r0.y+r0.height,r0.x+r0.width,r0.y+r0.height, // 用选中背景色覆盖底线
						this.selectedBgColor,1.0f);
			}
			
			// 绘制图标
			Rect2 rec = new Rect2(tab.iconBounds);
			rec.x += r0.x;
			rec.y += r0.y;
			
			j = Rect2.intersect(cr, rec).width; 
			if (j <= 0 || Rect2.intersect(cr, rec).height <= 0)
			{
				
			}
			else {
				if(pressedIndex == i) {
					if(tab.clickIcon != null && tab.clickIcon.drawable != null) {
						painter.drawImage(tab.clickIcon.drawable, painter.getCanvas(), rec, this);
					}
				}
				else if(selectedIndex == i) {
					if(tab.currentIcon != null && tab.currentIcon.drawable != null) {
						painter.drawImage(tab.currentIcon.drawable, painter.getCanvas(), rec, this);
					}
				}
				else {
					if(tab.icon != null && tab.icon.drawable != null) {
						painter.drawImage(tab.icon.drawable, painter.getCanvas(), rec, this);
					}
				}
			}

			// 绘制文字
			rec = new Rect2(tab.textBounds);
			rec.x += r0.x;
			rec.y += r0.y;
			if(pressedIndex == i) {
				painter.drawText(tab.text, this.pressedTextColor, rec, 50, 50, this.font, -1);
			}
			else if(selectedIndex == i){
				painter.drawText(tab.text, this.selectedTextColor, rec, 50, 50, this.font, -1);
			}
			else {
				painter.drawText(tab.text, this.normalTextColor, rec, 50, 50, this.font, -1);
			}
		}
	}

	// 未设置背景色时沿父节点向上查找，找不到则使用默认色
	private int resolveBackgroundColor(int color) {
		// A nonzero colour is returned as it is. For zero, the nearest ancestor with a nonzero
		// background (read with getBackgroundColor(0,false)) wins, else the fixed light grey.
		if (color == 0)
		{
		   HtmlView2 obj = this.getParent();
		   while (obj != null)
		   {
			   color = obj.styleSheet.getBackgroundColor(0,false);
			   if (color != 0)
			   {
				   break;
			   }
			   else
			   {
			      obj = obj.getParent();
			   }
		   }
		   if (color == 0)
		   {
			   color = NumberUtil.parseColor("#F7F7F7", 0, true);
		   }
		}
		
		return color;
	}
	
	/**
	 * Paints the rect style as a segmented control: the first tab rounds its left corners, the
	 * last its right corners, and middle tabs are plain fills. Each shape is outlined by first
	 * filling a lineColor shape 1 px larger underneath. Colours go pressed, then selected, then
	 * normal. With a single tab, the i == 0 branch handles it, so only left corners are rounded.
	 */
	private void drawRect(final Painter painter, final Rect2 r) {
		int x = 0;
		int y = 0;
		// 绘制每个等分子项
		int i=0;
        int j;
        TabItem tab = null;
        Rect2 r0 = null;
        
		Rect2 cr = Rect2.intersect(painter.getClip(), r);
		for (i = 0; i < tabs.size(); i ++)
		{
			// 取得上下文和框架
			tab = (TabItem)(tabs.get(i));
			r0 = new Rect2(tab.bounds);
			// 处理滚动偏移
			r0.x += scrollOffset;   
			r0.x += r.x;
			r0.y += r.y;

			j = Rect2.intersect(cr, r0).width; 
			if (j == 0 || Rect2.intersect(cr, r0).height == 0)
			{
				continue;
			}

			// 计算图文位置
			if (i == 0)
			{
				if(i == pressedIndex) {
					painter.drawRoundRect(new Rect2(r0.x - 1, r0.y - 1, r0.width + 2, r0.height + 2), AppUtil.dip(4) * 2, 1, this.lineColor, 
							 Painter.CORNER_LEFT, Paint.Style.FILL);
					painter.drawRoundRect(r0, AppUtil.dip(4) * 2, 1,this.pressedBgColor, 
							 Painter.CORNER_LEFT, Paint.Style.FILL);
					if(normalBgImage != null && normalBgImage.drawable != null) {
						painter.drawImage(normalBgImage.drawable, painter.getCanvas(), r0, this);
					}
				}
				else if(i == selectedIndex) {
					painter.drawRoundRect(new Rect2(r0.x - 1, r0.y - 1, r0.width + 2, r0.height + 2), AppUtil.dip(4) * 2, 1, this.lineColor, 
							 Painter.CORNER_LEFT, Paint.Style.FILL);
					painter.drawRoundRect(r0, AppUtil.dip(4) * 2, 1,this.selectedBgColor, 
							 Painter.CORNER_LEFT, Paint.Style.FILL);
					if(selectedBgImage != null && selectedBgImage.drawable != null) {
						painter.drawImage(selectedBgImage.drawable, painter.getCanvas(), r0, this);
					}
				}
				else {
					painter.drawRoundRect(new Rect2(r0.x - 1, r0.y - 1, r0.width + 2, r0.height + 2), AppUtil.dip(4) * 2, 1, this.lineColor, 
							 Painter.CORNER_LEFT, Paint.Style.FILL);
					painter.drawRoundRect(r0, AppUtil.dip(4) * 2, 1,this.normalBgColor, 
							 Painter.CORNER_LEFT, Paint.Style.FILL);
					if(normalBgImage != null && normalBgImage.drawable != null) {
						painter.drawImage(normalBgImage.drawable, painter.getCanvas(), r0, this);
					}
				}
			}
			else if (i == this.tabs.size() - 1)
			{
				if(i == pressedIndex) {
					painter.drawRoundRect(new Rect2(r0.x - 1, r0.y - 1, r0.width + 1, r0.height + 2), AppUtil.dip(4) * 2, 1, this.lineColor, 
							 Painter.CORNER_RIGHT, Paint.Style.FILL);
					painter.drawRoundRect(r0, AppUtil.dip(4) * 2, 1, this.pressedBgColor, 
							 Painter.CORNER_RIGHT, Paint.Style.FILL);
					if(normalBgImage != null && normalBgImage.drawable != null) {
						painter.drawImage(normalBgImage.drawable, painter.getCanvas(), r0, this);
					}
				}
				else if(i == selectedIndex) {
					painter.drawRoundRect(new Rect2(r0.x - 1, r0.y - 1, r0.width + 2, r0.height + 2), AppUtil.dip(4) * 2, 1, this.lineColor, 
							 Painter.CORNER_RIGHT, Paint.Style.FILL);
					painter.drawRoundRect(r0, AppUtil.dip(4) * 2, 1, this.selectedBgColor, 
							 Painter.CORNER_RIGHT, Paint.Style.FILL);
					if(selectedBgImage != null && selectedBgImage.drawable != null) {
						painter.drawImage(selectedBgImage.drawable, painter.getCanvas(), r0, this);
					}
				}
				else {
					painter.drawRoundRect(new Rect2(r0.x - 1, r0.y - 1, r0.width + 2, r0.height + 2), AppUtil.dip(4) * 2, 1, this.lineColor, 
							 Painter.CORNER_RIGHT, Paint.Style.FILL);
					painter.drawRoundRect(r0, AppUtil.dip(4) * 2, 1,this.normalBgColor , 
							 Painter.CORNER_RIGHT, Paint.Style.FILL);
					if(normalBgImage != null && normalBgImage.drawable != null) {
						painter.drawImage(normalBgImage.drawable, painter.getCanvas(), r0, this);
					}
				}
				// The last tab gets a vertical separator on its left edge.
				x = r0.x;
				y = r0.y;
				painter.drawLine(x, y, x, y + r0.height - 1,this.lineColor, 1.0f);
			}
			else
			{
				if(i == pressedIndex) {
						painter.drawRectAlpha(r0, this.pressedBgColor, 1, 1.0, Paint.Style.FILL);
						if(normalBgImage != null && normalBgImage.drawable != null) {
							painter.drawImage(normalBgImage.drawable, painter.getCanvas(), r0, this);
						}
				}
				else if(i == selectedIndex){
					
					painter.drawRectAlpha(r0, this.selectedBgColor, 1, 1.0, Paint.Style.FILL);
					if(selectedBgImage != null && selectedBgImage.drawable != null) {
						painter.drawImage(selectedBgImage.drawable, painter.getCanvas(), r0, this);
					}
				}
				else {
					painter.drawRectAlpha(r0, this.normalBgColor, 1, 1.0, Paint.Style.FILL);
					if(normalBgImage != null && normalBgImage.drawable != null) {
						painter.drawImage(normalBgImage.drawable, painter.getCanvas(), r0, this);
					}
				}
				// Middle tabs draw their own top, bottom and left lines, since they have no
				// rounded outline underneath.
				x = r0.x;
				y = r0.y + 1;
				painter.drawLine(x, y, x + r0.width, y, this.lineColor, 1.0f);
				y = r0.y + r0.height - 1;
				painter.drawLine(x, y, x + r0.width, y, this.lineColor, 1.0f);
				x = r0.x;
				y = r0.y;
				painter.drawLine(x, y, x, y + r0.height - 1,this.lineColor, 1.0f);
			}			
			// 绘制图标
			Rect2 rec = new Rect2(tab.iconBounds);
			rec.x += r0.x;
			rec.y += r0.y;
			
			j = Rect2.intersect(cr, rec).width; 
			if (j <= 0 || Rect2.intersect(cr, rec).height <= 0)
			{
				
			}
			else {
				
				if(pressedIndex == i) {
					if(tab.clickIcon != null && tab.clickIcon.drawable != null) {
						painter.drawImage(tab.clickIcon.drawable, painter.getCanvas(), rec, this);
					}
				}
				else if(selectedIndex == i) {
					if(tab.currentIcon != null && tab.currentIcon.drawable != null) {
						painter.drawImage(tab.currentIcon.drawable, painter.getCanvas(), rec, this);
					}
				}
				else {
					if(tab.icon != null && tab.icon.drawable != null) {
						painter.drawImage(tab.icon.drawable, painter.getCanvas(), rec, this);
					}
				}
				
			}

			// 绘制文字
			rec = new Rect2(tab.textBounds);
			rec.x += r0.x;
			rec.y += r0.y;
			if(pressedIndex == i) {
				painter.drawText(tab.text, this.pressedTextColor, rec, 50, 50, this.font, -1);
			}
			else if(selectedIndex == i){
				painter.drawText(tab.text, this.selectedTextColor, rec, 50, 50, this.font, -1);
			}
			else {
				painter.drawText(tab.text, this.normalTextColor, rec, 50, 50, this.font, -1);
			}
		}
	}

	/**
	 * Paints flat slide tabs: a fill in the pressed, selected or normal colour, the icon and text,
	 * then a 2 dip strip at the bottom. The strip is lineColor under the selected tab and
	 * borderColor under the others, and each is drawn only when that colour is nonzero.
	 */
	private void drawSlide(Painter painter, Rect2 r) {
        int i = 0;
        int j = 0;
        TabItem tab = null;
        Rect2 r0 = null;
        
		Rect2 cr = Rect2.intersect(painter.getClip(), r);
		int cl = AppUtil.dip(2);
		for (i = 0; i < tabs.size(); i ++)
		{
			
			// 设置背景色
			int clr = 0;
			if(i == pressedIndex) { // 按下
				clr = this.pressedBgColor;
			}else if(i == selectedIndex){ // 选择
				clr = this.selectedBgColor;
			}else {
				clr = this.normalBgColor;
			}

			// 取得上下文和框架
			tab = (TabItem)(tabs.get(i));
			r0 = new Rect2(tab.bounds);
			// 处理滚动偏移
			r0.x += scrollOffset;   
			r0.x += r.x;
			r0.y += r.y;

			j = Rect2.intersect(cr, r0).width; 
			if (j <= 0 || Rect2.intersect(cr, r0).height <= 0)
			{
				continue;
			}

			// 绘制背景
			painter.drawRect(r0, clr, 0, 0, Paint.Style.FILL);   
			// The selected background image only follows selection; a pressed tab that is not
			// selected gets the normal image.
			if(i == selectedIndex) {
				if(selectedBgImage != null && selectedBgImage.drawable != null) {
					painter.drawImage(selectedBgImage.drawable, painter.getCanvas(), r0, this);
				}
			}
			else {
				if(normalBgImage != null && normalBgImage.drawable != null) {
					painter.drawImage(normalBgImage.drawable, painter.getCanvas(), r0, this);
				}
			}

			// 绘制图标
			Rect2 rec = new Rect2(tab.iconBounds);
			rec.x += r0.x;
			rec.y += r0.y;
			
			j = Rect2.intersect(cr, rec).width; 
			if (j <= 0 || Rect2.intersect(cr, rec).height <= 0)
			{
				
			}
			else {
				if(pressedIndex == i) {
					if(tab.clickIcon != null && tab.clickIcon.drawable != null) {
						painter.drawImage(tab.clickIcon.drawable, painter.getCanvas(), rec, this);
					}
				}
				else if(selectedIndex == i) {
					if(tab.currentIcon != null && tab.currentIcon.drawable != null) {
						painter.drawImage(tab.currentIcon.drawable, painter.getCanvas(), rec, this);
					}
				}
				else {
					if(tab.icon != null && tab.icon.drawable != null) {
						painter.drawImage(tab.icon.drawable, painter.getCanvas(), rec, this);
					}
				}
			}

			// 绘制文字
			rec = new Rect2(tab.textBounds);
			rec.x += r0.x;
			rec.y += r0.y;
			if(pressedIndex == i) {
				painter.drawText(tab.text, this.pressedTextColor, rec, 50, 50, this.font, -1);
			}
			else if(selectedIndex == i){
				painter.drawText(tab.text, this.selectedTextColor, rec, 50, 50, this.font, -1);
			}
			else {
				painter.drawText(tab.text, this.normalTextColor, rec, 50, 50, this.font, -1);
			}

			// 绘制装饰线
			if (this.lineColor != 0)
			{
				if (i == selectedIndex) // 只有当前选中的那一个绘制装饰条
				{
					rec = new Rect2(r0);
					rec.height = cl;
					rec.y = r0.y + r0.height - rec.height;
					painter.drawRect(rec, this.lineColor, 0, 0, Paint.Style.FILL);       // 指定颜色绘制矩形
				}
			}
			// 绘制下边线
			if (i != selectedIndex)
			{
				if (this.borderColor != 0)
				{
					rec = new Rect2(r0);
					rec.height = cl;
					rec.y = r0.y + r0.height - rec.height;
					painter.drawRect(rec, this.borderColor, 0, 0, Paint.Style.FILL);   // 指定颜色绘制矩形

				}
			}
		}
	}

	
	
	/**
	 * Ends a drag on touch-up. A touch-up during a fling just stops the fling. Otherwise a fling
	 * starts only when the speed over the gesture reaches 100 px/s: 150 px over 300 ms is 500
	 * px/s, so scrollSpeed becomes 500/15 = 33 and a redraw message is sent.
	 */
	private void endDrag(int x) {
		if (this.isFlinging)
        {
            this.isFlinging = false;
        }
        else
        {
            // 检测快速鼠标移动情况
            long dt = currentTime - downTime; //现在时间和第一次down的时间差
            int dp = x - touchDownPoint.x;    //现在的moveX和第一次down的位置差
            // A move of more than 10 px finished within 500 ms counts as fast even if needsRedraw
            // never became true.
            if (Math.abs(dp) > 10 && dt < 500)
            {
                this.isFastMove = true;
            }

            if (this.needsRedraw)   // 已拖动的情况
            {
                // After a real drag, the fling also needs the drag to have lasted over 10 ms, to
                // span more than 3 px since its start or last reversal, and to have moved within
                // the last 100 ms.
                if ((currentTime - this.dragStartTime) > 10)
                {
                    dp = this.dragCurrentPoint.x - this.dragStartPoint.x;
                    if (Math.abs(dp) > 3 && (currentTime - this.lastMoveTime) <= 100)
                    {
                        // The division is in floating point, so a zero interval gives an infinite
                        // speed rather than an exception.
                        float vx = (float)(dp * 1000.0) / (currentTime - this.downTime);
                        if (Math.abs(vx) >= 100)
                        {
                            this.scrollSpeed = ((int)vx) / this.flingDivisor;
                            this.isFlinging = true;
                            this.isFlingActive = true;
                            this.sendRedrawMessage();
                        }
                    }
                }
            }
            else if (this.isFastMove)
            {
                dp = x - this.touchDownPoint.x;
                float vx = (float)(dp * 1000.0) / (currentTime - this.downTime);
                if (Math.abs(vx) >= 100)
                {
                    this.scrollSpeed = ((int)vx) / this.flingDivisor;
                    this.isFlinging = true;
                    this.isFlingActive = true;
                    this.sendRedrawMessage();
                }
            }

            // Clearing pendingUpdate and needsRedraw ends this gesture, so later moves are ignored
            // until the next touch down.
            this.pendingUpdate = false;
            this.needsRedraw = false;
            this.dragStarted = false;
            this.isFastMove = false;
        }
	}

	/**
	 * Paints scroll hints only when showArrows is set and no move animation is pending. A tab
	 * counts as visible when more than a quarter of its width lies inside r. A left arrow appears
	 * inside the first visible tab if tabs lie before it, and a right arrow inside the last
	 * visible tab if tabs lie after it.
	 */
	private void drawArrows(Painter painter, Rect2 r) {
        if (this.moveState == MoveState.NoMove && this.showArrows)
        {
			// 确定最左和最右可见子项
        	int x = 0;
        	int y = 0;
        	int cx = 0;
        	int cy = 0;
        	int firstItem = -1;
            int lastItem = -1;
            
            for (int i = 0; i < tabs.size(); i ++)
            {
            	TabItem tab = (TabItem) (tabs.get(i));
                Rect2 rtab = new Rect2(tab.bounds);
                // 处理滚动偏移
                rtab.x += this.scrollOffset;   
                rtab.x += r.x;
                rtab.y += r.y;
                Rect2 rr = Rect2.intersect(r, rtab);
                
                // Example: 100-wide tabs with offset -120 put tab 0 at -120..-20 (hidden) and tab
                // 1 at -20..80, whose 80 px inside r exceed 25, so firstItem is 1 and a left arrow
                // is drawn.
                if (rr.width > rtab.width / 4 && rr.height > 0)
                {
                    if (firstItem == -1) firstItem = i;
                    lastItem = i;
                }
            }
            
            // 绘制箭头
            int w = AppUtil.dip(12);
            if (firstItem > 0)
            {
            	TabItem tab = (TabItem) (tabs.get(firstItem));
                Rect2 rtab = new Rect2(tab.bounds);
                // 处理滚动偏移
                rtab.x += this.scrollOffset;   
                rtab.x += r.x;
                rtab.y += r.y;

                // 计算箭头位置
                x = rtab.x + AppUtil.dip(4);
                y = rtab.y + (rtab.height - w) / 2;
                cx = w;
                cy = w;
                Rect2 rectArrow = new Rect2(x,y,cx,cy);
                
              if(leftArrow != null)
	               painter.drawImage(leftArrow, painter.getCanvas(), rectArrow, this);
            }
            if (lastItem != -1 && lastItem != tabs.size() - 1)
            {
            	TabItem tab = (TabItem) (tabs.get(lastItem));
                Rect2 rtab = new Rect2(tab.bounds);
                // 处理滚动偏移
                rtab.x += this.scrollOffset;   
                rtab.x += r.x;
                rtab.y += r.y;

                // 计算箭头位置
                x = rtab.x + rtab.width - AppUtil.dip(4) - w;
                y = rtab.y + (rtab.height - w) / 2;
                cx = w;
                cy = w;
                Rect2 rectArrow = new Rect2(x,y,cx,cy);
               if(rightArrow != null)
	                painter.drawImage(rightArrow, painter.getCanvas(), rectArrow, this);
            }
        }
    }
	
	/**
	 * Writes each tab as a self-closing tab element on its own CRLF-terminated line. Optional
	 * attributes appear only when non-empty, target is always written, and selected="true" marks
	 * the tab at selectedIndex.
	 */
	public String toXml() {
        StringBuffer sb = new StringBuffer();
        TabItem tab = null;
        for (int i = 0; i < tabs.size(); i ++)
        {
            tab = (TabItem)(tabs.get(i));
            sb.append("<tab ");
            if (tab.id!= null && tab.id.length() > 0)
            {
                sb.append("id=\"").append(tab.id).append("\" ");
            }
            if (tab.text != null && tab.text.length() > 0)
            {
                sb.append("text=\"").append(tab.text).append("\" ");
            }
            if (tab.href != null && tab.href.length() > 0)
            {
                sb.append("href=\"").append(tab.href).append("\" ");
            }
            if (tab.showTip)
            {
                sb.append("isshowtip=\"").append("true").append("\" ");
            }
            if (tab.tip != null && tab.tip.text != null && tab.tip.text.length() > 0)
            {
                sb.append("tiptext=\"").append(tab.tip.text).append("\" ");
            }
            if (tab.bindPage != null && tab.bindPage.length() > 0)
            {
                sb.append("bindpage=\"").append(tab.bindPage).append("\" ");
            }
            if (tab.icon != null&&tab.icon.url.length()>0)
            {
                sb.append("icon=\"").append(tab.icon.url).append("\" ");
            }
            if (tab.clickIcon != null&&tab.clickIcon.url.length()>0)
            {
                sb.append("clickicon=\"").append(tab.clickIcon.url).append("\" ");
            }
            if (tab.currentIcon != null&&tab.currentIcon.url.length()>0)
            {
                sb.append("currenticon=\"").append(tab.currentIcon.url).append("\" ");
            }
            sb.append("target=\"").append(AppUtil.targetToString(tab.target)).append("\" ");
            if (selectedIndex == i)
            {
                sb.append("selected=\"").append("true").append("\" ");
            }
            sb.append("/>\r\n");
        }
        return sb.toString();
    }

	/**
	 * Rebuilds tabs from the node's children, one TabItem per child in order. Click and current
	 * icons without their own URL reuse the plain icon's drawable. The first child flagged
	 * selected wins; with none flagged, the first tab is selected if any exist.
	 */
	public void reloadTabs() {
		int count;

        this.tabs.clear();
        this.selectedIndex = -1;
        		
        AttrMap cmlAtts;
        ImageLoader2 imageLoader = GaeaManager.viewManager;
        count = this.node.getChildCount();
        TabItem tabItem = null;
        
        for (int i = 0; i < count; i ++)
        {
        	cmlAtts = this.node.getChild(i).getAttributes();

            tabItem = new TabItem();

            tabItem.id = cmlAtts.getString(228,"");
            tabItem.text = cmlAtts.getString(251, "");
            tabItem.bindPage = cmlAtts.getString(714, "");
            tabItem.href = cmlAtts.getString(216, "");
            tabItem.title = cmlAtts.getString(200, "");
            tabItem.target = AppUtil.parseTarget(cmlAtts.getString(234, ""));

            String iconUrl = cmlAtts.getString(258, "");
            // The raw URL strings are kept on the item next to the parsed image holders.
            tabItem.iconUrl = iconUrl;
            if(tabItem.icon == null)
            	tabItem.icon = new ImageHolder();
            AppUtil.parseImage(iconUrl, tabItem.icon,this,null);
            if((tabItem.icon.url != null) && (tabItem.icon.url.length() > 0)) {
            	tabItem.icon.drawable = imageLoader.loadImage(tabItem.icon.url,  HtmlPage2.currentContext());
            }
            
            String clickiconUrl = cmlAtts.getString(279, "");
            tabItem.clickIconUrl = clickiconUrl;
            if(tabItem.clickIcon == null)
            	tabItem.clickIcon = new ImageHolder();
            AppUtil.parseImage(clickiconUrl, tabItem.clickIcon,this,null);
            if((tabItem.clickIcon.url != null) && (tabItem.clickIcon.url.length() > 0)) {
            	tabItem.clickIcon.drawable = imageLoader.loadImage(tabItem.clickIcon.url,  HtmlPage2.currentContext());
            }
            else {
            	tabItem.clickIcon.drawable = tabItem.icon.drawable;
            }
            
            String currenticonUrl = cmlAtts.getString(665, "");
            tabItem.currentIconUrl = currenticonUrl;
            if(tabItem.currentIcon == null)
            	tabItem.currentIcon = new ImageHolder();
            AppUtil.parseImage(currenticonUrl, tabItem.currentIcon,this,null);
            if((tabItem.currentIcon.url != null) && (tabItem.currentIcon.url.length() > 0)) {
            	tabItem.currentIcon.drawable = imageLoader.loadImage(tabItem.currentIcon.url,  HtmlPage2.currentContext());
            }
            else {
            	tabItem.currentIcon.drawable = tabItem.icon.drawable;
            }

            boolean selected = cmlAtts.getBoolean(232, false);
            if (selected && this.selectedIndex == -1)
            {
                this.selectedIndex = i;
            }
            
            boolean tmpbool = cmlAtts.getString(680, "").equalsIgnoreCase("true");
            if(tmpbool) {
    			tabItem.showTip = true;
    		}
    		else {
    			tabItem.showTip = false;
    		}
    		tabItem.selected = selected;
    		String tiptext = cmlAtts.getString(681,"");
    		tabItem.tip.setText(tiptext);
            this.tabs.add(tabItem);
        }
        if (this.selectedIndex == -1 && this.tabs.size() > 0)
        {
            this.selectedIndex = 0;
        }
    }

	/**
	 * Type 0 returns rowIndex, which onLayout sets to the screen width; type 1 returns spacing,
	 * the bar height; any other type returns 0.
	 */
	@Override
	public int getDefaultStyle(int type, Context context) {
		int size;
		switch (type) {
			case 0:
				size = this.rowIndex;
				break;
			case 1:
				size = this.spacing;
				break;
			default:
				size = 0;
				break;
		}
		return size;
	}
	
	/**
	 * Sizes the bar as the screen width by a height that depends on the mix type. With iconHeight
	 * 24, textHeight 20, verticalPadding 12 and innerPadding 4, horizontal mix gives max(24,20)+12
	 * = 36, vertical gives 24+20+12 = 56, and text-only gives 20+24 = 44. It reads font, so
	 * initWithParent must have run first.
	 */
	@Override
	public void onLayout(int cx, int cy, int availableWidth, int availableHeight, Context context) {
		this.rowIndex = AppUtil.screenWidth();
		this.spacing = 0;  // 实时的高度
		
		// 读取属性与样式
		this.iconWidth = this.styleSheet.getIconWidth(this.iconWidthId,cx);
		this.iconHeight = this.styleSheet.getIconHeight(this.iconHeightId,cy);

		this.textHeight = AppUtil.fontHeight(font);
		if (this.mixType == TabBarType.TABBARTYPE_MIXTYPE_H)
		{
			this.spacing = Math.max(this.iconHeight, this.textHeight) + verticalPadding;
		}
		else if (this.mixType == TabBarType.TABBARTYPE_MIXTYPE_V)
		{
			this.spacing = this.iconHeight + this.textHeight + 3 * innerPadding;
		}
		else
		{
			this.spacing = this.textHeight + 2 * verticalPadding;
		}
		
	}

	/**
	 * Paints the whole bar. On the first call after a (re)load it resolves colours and images
	 * against the styleSheet and runs layoutTabs. It then fills the background, clips to the bar
	 * while the style painter runs, and draws tips and arrows after the clip is restored.
	 */
	@Override
	public void onDraw(final Painter painter, final Rect2 r, final Context context, final Callback observer) {
		// While a fling is active and the bar is scrolled, every draw posts another message with
		// what = 1031 to the handler.
		if (this.isFlingActive && this.scrollOffset != 0)
        {
           if(handler != null){
        	   Message message = new Message();
        	   message.what = 1031;
        	   handler.sendMessage(message);
           }
        }
		
		// menuPos keeps the last drawn rectangle; the scroll and fling code takes the bar width
		// from it.
		this.menuPos = new Rect2(r);
		if (this.loaded == false)
		{
			ImageLoader2 imageLoader = GaeaManager.viewManager;
			this.bgColor = this.styleSheet.getBackgroundColor(this.bgColorId,true);
			this.normalBgColor = this.styleSheet.getNormalBgColor(this.normalBgColorId);
			// Rect tabs need an opaque fill, so a missing normal colour is inherited from an
			// ancestor or the grey default.
			if(this.barStyle==TabBarType.TABBARTYPE_RECT&&this.normalBgColor==0)
			{
			  this.normalBgColor=resolveBackgroundColor(this.normalBgColor);
			}
			this.pressedBgColor = this.styleSheet.getPressedBgColor(this.pressedBgColorId);
			this.selectedBgColor = this.styleSheet.getSelectedBgColor(this.selectedBgColorId);
			this.borderColor = this.styleSheet.getBorderColor(this.borderColorId,true);
			this.lineColor = this.styleSheet.getLineColor(this.lineColorId);
			this.normalTextColor = this.styleSheet.getColor(this.normalTextColorId,true);
			this.pressedTextColor = this.styleSheet.getPressedTextColor(this.pressedTextColorId);
			this.selectedTextColor = this.styleSheet.getSelectedTextColor(this.selectedTextColorId);
			String backImgUrl =  this.styleSheet.getBackgroundImage("");
			if(bgImage == null) bgImage = new ImageHolder();
			AppUtil.parseImage(backImgUrl, bgImage, this, null);
			if(bgImageFallback == null) bgImageFallback = new ImageHolder();
			AppUtil.parseImage(backImgUrl, bgImageFallback, this, null);
			if((bgImage.url != null)&&(bgImage.url.length() > 0)) {
				bgImage.drawable = imageLoader.loadImage(bgImage.url,  HtmlPage2.currentContext());
			}
			else if((bgImageFallback.url != null)&&(bgImageFallback.url.length() > 0)) {
				bgImage.drawable = imageLoader.loadImage(bgImageFallback.url, HtmlPage2.currentContext());
			}

			// Layout needs the resolved font metrics and the current r, so it runs here on the
			// first draw, not in onLayout; setting loaded afterwards keeps it from running again
			// until setXml or insertTabs clear the flag.
			this.layoutTabs(painter, r);
			CellContent.applyStyle(this.styleSheet, this.tipState, this);
			this.loaded = true;
			
			if (this.selectedIndex >= 0 && this.selectedIndex < this.tabs.size())
			{
			}
			
			//加载自定义箭头
			String leftArrowUrl = this.styleSheet.getLeftArrowImage();
			leftArrowUrl = normalizeUrl(leftArrowUrl);
			customLeftArrow = imageLoader.loadImage(leftArrowUrl, HtmlPage2.currentContext());
			if(customLeftArrow != null) {
				leftArrow = customLeftArrow;
			}
			String rightArrowUrl = this.styleSheet.getRightArrowImage();
			rightArrowUrl = normalizeUrl(rightArrowUrl);
			customRightArrow = imageLoader.loadImage(rightArrowUrl, HtmlPage2.currentContext());
			if(customRightArrow != null) {
				rightArrow = customRightArrow;
			}
		}

		// 绘制背景
		if (this.bgColor != 0)  // 使用背景色
		{
			painter.drawRect(r, this.bgColor, 0, 0, Paint.Style.FILL); 
		}
		if (this.bgImage != null && this.bgImage.drawable != null)
		{
			painter.drawImage(this.bgImage.drawable, painter.getCanvas(), r, this);
		}

		// Canvas state is saved before the clip changes and restored by count afterwards so the
		// clip does not leak into later drawing.
		int n = painter.getCanvas().save();
		// 准备常用参数
		Rect2 cr = painter.getClip();
		// 创建剪裁区域
		painter.setClip(Rect2.intersect(cr, r), this.getPage());
		
		// 绘制分类样式
		switch (this.barStyle)
		{
			case TABBARTYPE_SLIDE:
				this.drawSlide(painter, r);
				break;
			case TABBARTYPE_RECT:
				this.drawRect(painter, r);
				break;
			case TABBARTYPE_TRAPEZIA:
				this.drawTrapezia(painter, r);
				break;
		}
		 
		painter.restoreClip(cr, this.getPage());
		painter.getCanvas().restoreToCount(n);
		
		// 绘制提示气泡
		this.drawTabContents(painter, r);
		// 显示箭头
		if (!this.hideArrows)
		{
			this.drawArrows(painter, r);
		}
	}

	/**
	 * Reads the bar's own attributes over the style defaults, in order. Bar style and mix type
	 * come from recognised names or the loadStyle defaults, and the column count from its
	 * attribute or the default. reloadTabs then builds the tabs, the font size follows the mix
	 * type and styleSheet, and arrows turn on only for the literal "true".
	 */
	@Override
	public void initWithParent(HtmlView2 parent, Context context) {
		super.initWithParent(parent, context);		
		// 读取属性与样式
		this.readAttributes();
		
		AttrMap attrs = this.getAttributes();
		
		String sId=attrs.getString(228,"");
		this.id=sId;  
		
		String v = attrs.getString(710, "");
		if (v.equalsIgnoreCase("slide"))
		{
			this.barStyle = TabBarType.TABBARTYPE_SLIDE;
		}
		else if (v.equalsIgnoreCase("rect"))
		{
			this.barStyle = TabBarType.TABBARTYPE_RECT;
		}
		else if (v.equalsIgnoreCase("trapezia"))
		{
			this.barStyle = TabBarType.TABBARTYPE_TRAPEZIA;
		}
		else
		{
			this.barStyle = this.defaultBarStyle;
		}
		
		v = attrs.getString(663, "");
		if (v.equalsIgnoreCase("mixh"))
		{
			this.mixType = TabBarType.TABBARTYPE_MIXTYPE_H;
		}
		else if (v.equalsIgnoreCase("mixv"))
		{
			this.mixType = TabBarType.TABBARTYPE_MIXTYPE_V;
		}
		else if (v.equalsIgnoreCase("text"))
		{
			this.mixType = TabBarType.TABBARTYPE_MIXTYPE_TEXT;
		}
		else
		{
			this.mixType = this.defaultMixType;
		}
		
		v = attrs.getString(662, "");
		if(v!=null&&v.length()>0)
		{
			// A non-numeric value falls back to defaultTabCount through AppUtil.parseInt.
			this.tabCount = AppUtil.parseInt(v, this.defaultTabCount);
		}
		else{
			this.tabCount =this.defaultTabCount;
		}
				
		this.reloadTabs();
		
		if(this.mixType==TabBarType.TABBARTYPE_MIXTYPE_TEXT) {
			this.barHeight = StringResources.TextStyles.fontSize(20);
		}
		else {
			this.barHeight = StringResources.TextStyles.fontSize(18);
		}
		this.barHeight = this.styleSheet.getFontSize(this.barHeight,this.getAvailableHeight(false));
		this.font = StringResources.TextStyles.getFont(8,this.barHeight);

		
		// 是否显示箭头
		v = attrs.getString(777, "");
		if(v.equalsIgnoreCase("true"))
		{
		 this.showArrows=true;
		}
	}

	/**
	 * Replaces all tabs with the tab elements in xml, wrapped in a tabbar root so several siblings
	 * parse together. Input with no elements changes nothing. Otherwise the xml is kept in
	 * popupTarget, tabs are rebuilt with the same rules as reloadTabs, and loaded is cleared so
	 * the next draw lays them out again.
	 */
	public void setXml(String xml) {
		StringBuffer template = new StringBuffer();
		template.append("<tabbar>").append(xml).append("</tabbar>");
		
		HtmlParser htmlParser = new HtmlParser(this.getPage());
		htmlParser.parse(template.toString());
		HtmlNode nd = htmlParser.getRoot();
		if (nd.getChildCount() > 0)
		{
			this.popupTarget = xml;
			
			this.tabs.clear();
			this.selectedIndex = -1;
			AttrMap cmlAtts;
			ImageLoader2 imageLoader = GaeaManager.viewManager;
			int count = nd.getChildCount();
	        TabItem tabItem = null;
			for (int i = 0; i < count; i ++)
	        {
				cmlAtts = nd.getChild(i).getAttributes();

	            tabItem = new TabItem();

	            tabItem.id = cmlAtts.getString(228,"");
	            tabItem.text = cmlAtts.getString(251, "");
	            tabItem.bindPage = cmlAtts.getString(714, "");
	            tabItem.href = cmlAtts.getString(216, "");
	            tabItem.title = cmlAtts.getString(200, "");
	            tabItem.target = AppUtil.parseTarget(cmlAtts.getString(234, ""));

	            String iconUrl = cmlAtts.getString(258, "");
	            if(tabItem.icon == null)
	            	tabItem.icon = new ImageHolder();
	            AppUtil.parseImage(iconUrl, tabItem.icon,this, null);
	            if((tabItem.icon.url != null) && (tabItem.icon.url.length() > 0)) {
	            	tabItem.icon.drawable = imageLoader.loadImage(tabItem.icon.url,  HtmlPage2.currentContext());
	            }
	            
	            String clickiconUrl = cmlAtts.getString(279, "");
	            if(tabItem.clickIcon == null)
	            	tabItem.clickIcon = new ImageHolder();
	            AppUtil.parseImage(clickiconUrl, tabItem.clickIcon,this, null);
	            if((tabItem.clickIcon.url != null) && (tabItem.clickIcon.url.length() > 0)) {
	            	tabItem.clickIcon.drawable = imageLoader.loadImage(tabItem.clickIcon.url,  HtmlPage2.currentContext());
	            }
	            else {
	            	tabItem.clickIcon.drawable = tabItem.icon.drawable;
	            }
	            
	            String currenticonUrl = cmlAtts.getString(665, "");
	            if(tabItem.currentIcon == null)
	            	tabItem.currentIcon = new ImageHolder();
	            AppUtil.parseImage(currenticonUrl, tabItem.currentIcon,this, null);
	            if((tabItem.currentIcon.url != null) && (tabItem.currentIcon.url.length() > 0)) {
	            	tabItem.currentIcon.drawable = imageLoader.loadImage(tabItem.currentIcon.url,  HtmlPage2.currentContext());
	            }
	            else {
	            	tabItem.currentIcon.drawable = tabItem.icon.drawable;
	            }

	            boolean tmpbool = cmlAtts.getBoolean(232, false);
	            if (tmpbool && this.selectedIndex == -1)
	            {
	                this.selectedIndex = i;
	            }
	            
	            tmpbool = cmlAtts.getString(680, "").equalsIgnoreCase("true");
	            if(tmpbool) {
	    			tabItem.showTip = true;
	    		}
	    		else {
	    			tabItem.showTip = false;
	    		}
	    		String tiptext = cmlAtts.getString(681,"");
	    		tabItem.tip.setText(tiptext);
	            this.tabs.add(tabItem);
	        }

	        if (this.selectedIndex == -1 && this.tabs.size() > 0)
	        {
	            this.selectedIndex = 0;
	        }
	        this.loaded = false;
	        this.requestRedraw();
		}
	}

	/**
	 * Starts a gesture: records the time and point, registers this view as downView, and arms move
	 * handling through pendingUpdate. needsRedraw is cleared because it marks whether this gesture
	 * has turned into a drag. The first tab whose scrolled bounds contain the point becomes
	 * pressed; a miss leaves pressedIndex unchanged.
	 */
	@Override
	public boolean onEvent(TouchDownEvent touchDown) {
		this.downTime = System.currentTimeMillis();
		touchDown.pressTask.downView = this;
        this.pendingUpdate = true;
        this.needsRedraw = false;
		this.moveState = MoveState.NoMove;
        this.touchDownPoint.x = touchDown.x; 
        this.touchDownPoint.y = touchDown.y;
		this.lastTouchPoint = this.touchDownPoint;
		this.isFastMove = false;
		
		TabItem tab;
		Rect2 rrr;
		// 记录按下的子项
		{
			 for (int i = 0; i < this.tabs.size(); i++)
            {
				tab = (TabItem)(this.tabs.get(i));
                rrr = new Rect2(tab.bounds);
                rrr.x += this.scrollOffset;
                int x = touchDown.x;
                int y = touchDown.y;
                if (rrr.contains(x, y))
                {
                	this.pressedIndex = i;
                	this.requestRedraw();
                	break;
                }
            }
		}
		
		return true;
	}

	/**
	 * Drags the tab strip. Moves are ignored (returning false) unless a touch down armed
	 * pendingUpdate and there are more tabs than tabCount. The first handled move records the drag
	 * start, needsRedraw turns true once the drag spans more than 3 px, and scrollOffset follows
	 * the finger by the delta from the last point.
	 */
	@Override
	public boolean onEvent(TouchMoveEvent touchMove) {
		boolean handled = true;
		if (!this.pendingUpdate || this.tabs.size() <= this.tabCount)
        {
            handled = false;
        }
        else
        {
            if (!this.dragStarted)
            {
                this.dragStarted = true;
				this.dragStartPoint.x = touchMove.x;
				this.dragStartPoint.y = touchMove.y;
                this.dragCurrentPoint.x = touchMove.x;
                this.dragCurrentPoint.y = touchMove.y;
                this.dragStartTime = System.currentTimeMillis();
            }

            double cx = ((double)this.menuPos.width / this.tabCount) * this.tabs.size();
            if (cx <= this.menuPos.width)  // 如果不足一页，则不处理
            {
                ;
            }
            else
            { 
                // 只在移动大于3才触发
                if (!this.needsRedraw)
                {
					this.needsRedraw = Math.abs(this.dragCurrentPoint.x - this.dragStartPoint.x) > 3;
                }
				
                int dp = touchMove.x - this.lastTouchPoint.x;
                // 检测到末尾，停止移动
                if (Math.abs(this.scrollOffset) + this.menuPos.width > cx && touchMove.x <= 5 /* 五个像素以内视作到末尾的情况*/)
                {
                    // A finger within 5 px of the left edge while the offset already reaches past
                    // the end pins the offset to the end.
                    this.scrollOffset = (int)(this.menuPos.width - cx);
                }
                // 检测到开头，停止移动
                else if (this.scrollOffset > 0 && this.menuPos.width - touchMove.x <= 5/* 五个像素以内视作到开头的情况*/)
                {
                    // A finger within 5 px of the right edge while the offset is positive pins the
                    // offset to the start.
                    this.scrollOffset = 0;
                }
                else
                {
                    this.scrollOffset += dp;
                }
                // Whatever branch ran, the offset is clamped back into range before redrawing.
                this.clampScrollOffset();
                this.requestRedraw(); 
                
                if ( dp != 0)
                {
                    this.lastMoveTime = System.currentTimeMillis();
                }
                
                if (this.scrollDirection == 0)
                {
                    this.scrollDirection = dp;
                }
                else if (dp > 0 && this.scrollDirection < 0 ||
                   dp < 0 && this.scrollDirection > 0)
                {
                    // On a reversal the drag start point and time restart, so endDrag measures
                    // fling distance only since the turn.
                    this.scrollDirection = dp;
                    this.dragStartTime = System.currentTimeMillis();
					this.dragStartPoint.x = touchMove.x;
					this.dragStartPoint.y = touchMove.y;
                }
                
				this.dragCurrentPoint.x = touchMove.x;
				this.dragCurrentPoint.y = touchMove.y;
				this.lastTouchPoint.x = touchMove.x;
				this.lastTouchPoint.y = touchMove.y;
            }
        }
		
		return handled;
	}

	/**
	 * Finishes a gesture and records what isScrollable should do with it. Touches ending outside
	 * the bar or under a scrolling parent become BODYPENMOVE, and drags become PENMOVE; both go
	 * through endDrag. A tap selects the tab under it and becomes SHOWBINDPAGE when that tab has a
	 * bound page, or CELLCLICK when it has an href.
	 */
	@Override
	public boolean onEvent(TouchUpEvent touchUp) {
		this.pressedIndex = -1;
		touchUp.pressTask.upView = this;
		// 检测选中项
		this.clickState = ClickState.NOCLICK;
        this.currentTime = System.currentTimeMillis();

		if (this.isOutsideMenu(touchUp.x, touchUp.y) || this.hasScrollParent())
		{
			this.clickState = ClickState.BODYPENMOVE;
			this.endDrag(touchUp.x); 
		}
		else
		{
			if (this.needsRedraw)
			{
				this.clickState = ClickState.PENMOVE;
				this.endDrag(touchUp.x);
			}
			else
			{
				Rect2 rrr;
   
				// If no tab contains the point, pressedTab is left as the last tab tested, but
				// clickState stays NOCLICK so isScrollable ignores it.
				for(int i=0;i<tabs.size();i++)
				{
					this.pressedTab=(TabItem)(tabs.get(i));
					rrr=new Rect2(this.pressedTab.bounds);
					rrr.x+=this.scrollOffset;
					if(rrr.contains(touchUp.x,touchUp.y))
					{
						this.selectedIndex=i;
						if(this.pressedTab.page!=null)
						{
							this.clickState=ClickState.SHOWBINDPAGE;
						}
						else if(this.pressedTab.href!=null&&pressedTab.href.length()>0)
						{
							this.clickState=ClickState.CELLCLICK;
						}
						break;
					}
				}
				this.requestRedraw();
			}
		}
		
		return true;
	}

	/**
	 * Releases tip state, background images and every tab before handing over to the parent's
	 * release; fields are nulled so a released view holds no drawables.
	 */
	@Override
	public void release() {
		this.font = null;
		this.menuPos = null;
		this.moveState = null;
		this.lastTouchPoint = null;
		this.touchDownPoint = null;
		if(this.tipState != null) {
			this.tipState.release();
			this.tipState = null;
		}
		if(this.normalBgImage != null) {
			this.normalBgImage.release();
			this.normalBgImage = null;
		}
		if(this.selectedBgImage != null) {
			this.selectedBgImage.release();
			this.selectedBgImage = null;
		}
		if(this.bgImageFallback != null) {
			this.bgImageFallback.release();
			this.bgImageFallback = null;
		}
		if(this.bgImage != null) {
			this.bgImage.release();
			this.bgImage = null;
		}
		if(tabs != null) {
			int tabSize = this.tabs.size();
			TabItem tabItem = null;
			for(int i = 0; i < tabSize; i++) {
				tabItem = (TabItem)(this.tabs.get(i));
				if(tabItem != null){
					tabItem.release();
				}
			}
			this.tabs.clear();
		}
		super.release();
	}

	// 绑定各子项对应的页面
	public void bindTabPages()
	{
        // Resolves each tab's bindPage id on the page once (bindLoaded guards repeats) and links
        // matching CheckableNode elements back to this bar with their tab index. Tabs flagged
        // selected then activate their page, but only when this call bound at least one page.
        int count = tabs.size();
        TabItem tab;
        boolean sSet = false;
        for (int i = 0; i < count; i++)
        {
            tab = (TabItem)(tabs.get(i));
            if((tab.bindPage != null)&&(tab.bindPage.length() > 0)&&(!tab.bindLoaded)){
            	HtmlView2 checkableNode = this.getPage().getElementById(tab.bindPage);
            	if(checkableNode!= null
            			&& checkableNode instanceof CheckableNode){
            		tab.bindLoaded = true;
            		tab.page = (CheckableNode)checkableNode;
            		tab.page.tabBar = this;
            		tab.page.tabIndex= i;
            		sSet = true;
            	}
            }
        }
        for (int i = 0; i < tabs.size(); i++)
        {
            if (((TabItem)(tabs.get(i))).selected && (((TabItem)(tabs.get(i))).page!= null) && sSet)
            {
                ((TabItem)(tabs.get(i))).page.setActive(true);
            }
        }
    }

	/**
	 * Carries out the clickState left by the last touch-up and clears pendingUpdate and
	 * needsRedraw. Drags set MoveToCenter, a bound-page tap shows that page, and a link tap opens
	 * the normalised href unless handleDebouncedPopMenu takes it. It returns true only for
	 * BODYPENMOVE.
	 */
	@Override
	public boolean isScrollable() {
		boolean needSendScrollStop = false;
		
		this.pendingUpdate = false;
        this.needsRedraw = false;
        
		if (this.clickState == ClickState.BODYPENMOVE)
        {
            // 处理弹起
			this.moveState = MoveState.MoveToCenter;
            this.requestRedraw();
            needSendScrollStop = true;
        }
        else if (this.clickState == ClickState.PENMOVE)
        {
            // 处理弹起
			this.moveState = MoveState.MoveToCenter;
            this.requestRedraw();
        }
        else if (this.clickState == ClickState.SHOWBINDPAGE)
        {
            (pressedTab.page).show();
            this.requestRedraw();
        }
        else if (this.clickState == ClickState.CELLCLICK)
        {
			String href = normalizeUrl(pressedTab.href);
			HtmlPage2 p = this.getPage();
			if ( this.handleDebouncedPopMenu(href) == false )
			{
                AttrItem attri = createLinkWithDefaults(href, "", "", pressedTab.target);
                if(attri != null){
                    // The link's target is replaced by the string for this bar's targetCode rather
                    // than the one built from the tab.
                    attri.target = AppUtil.targetToString(this.targetCode);
                    p.openLink(attri, this, false, GaeaManager.getAppContext());
                }						
			}
            this.requestRedraw();
        }
		
		return needSendScrollStop; 
	}

	@Override
	public void onUnload() {
		
		super.onUnload();
	}

	/**
	 * Parses xml as tab elements and inserts them at pos, or appends them when pos is negative.
	 * The new tabs are inserted from pos onward in the order of the elements.
	 * Returns false and changes nothing when the xml has no elements.
	 */
	public boolean insertTabs(String xml, int pos) {
		StringBuffer template = new StringBuffer();
		template.append("<tabbar>").append(xml).append("</tabbar>");
		
		HtmlParser htmlParser = new HtmlParser(this.getPage());
		htmlParser.parse(template.toString());
		HtmlNode cc = htmlParser.getRoot();
		if (cc.getChildCount() > 0)
		{
			AttrMap cmlAtts;
			ImageLoader2 imageLoader = GaeaManager.viewManager;
			int count = cc.getChildCount();
	        TabItem tabItem;
	        boolean bSelect = false;
	        int selIndex = -1;
	        // The old size is kept so a selection in appended tabs can be turned into an index in
	        // the combined list.
	        int tabSizeBak = tabs.size();
	        for (int i = 0; i <  count; i ++)
	        {
				cmlAtts = cc.getChild(i).getAttributes();

	            tabItem = new TabItem();

	            tabItem.id = cmlAtts.getString(228,"");
	            tabItem.text = cmlAtts.getString(251, "");
	            tabItem.bindPage = cmlAtts.getString(714, "");
	            tabItem.href = cmlAtts.getString(216, "");
	            tabItem.title = cmlAtts.getString(200, "");
	            tabItem.target = AppUtil.parseTarget(cmlAtts.getString(234, ""));
	            String iconUrl = cmlAtts.getString(258, "");
	            if(tabItem.icon == null)
	            	tabItem.icon = new ImageHolder();
	            AppUtil.parseImage(iconUrl, tabItem.icon,this,null);
	            if((tabItem.icon.url != null) && (tabItem.icon.url.length() > 0)) {
	            	tabItem.icon.drawable = imageLoader.loadImage(tabItem.icon.url,  HtmlPage2.currentContext());
	            }
	            
	            // If several new elements are flagged selected, the last one wins, as selIndex is
	            // overwritten on each.
	            bSelect = cmlAtts.getBoolean(232, false);
	            if(bSelect){
	            	selIndex = i;
	            }
	            
	            String clickiconUrl = cmlAtts.getString(279, "");
	            if(tabItem.clickIcon == null)
	            	tabItem.clickIcon = new ImageHolder();
	            AppUtil.parseImage(clickiconUrl, tabItem.clickIcon,this,null);
	            if((tabItem.clickIcon.url != null) && (tabItem.clickIcon.url.length() > 0)) {
	            	tabItem.clickIcon.drawable = imageLoader.loadImage(tabItem.clickIcon.url,  HtmlPage2.currentContext());
	            }
	            else {
	            	tabItem.clickIcon.drawable = tabItem.icon.drawable;
	            }
	            
	            String currenticonUrl = cmlAtts.getString(665, "");
	            if(tabItem.currentIcon == null)
	            	tabItem.currentIcon = new ImageHolder();
	            AppUtil.parseImage(currenticonUrl, tabItem.currentIcon,this,null);
	            if((tabItem.currentIcon.url != null) && (tabItem.currentIcon.url.length() > 0)) {
	            	tabItem.currentIcon.drawable = imageLoader.loadImage(tabItem.currentIcon.url,  HtmlPage2.currentContext());
	            }
	            else {
	            	tabItem.currentIcon.drawable = tabItem.icon.drawable;
	            }

	            
	            boolean showTip = cmlAtts.getString(680, "").equalsIgnoreCase("true");
	    		if(showTip) {
	    			tabItem.showTip = true;
	    		}
	    		else {
	    			tabItem.showTip = false;
	    		}
	    		
	    		String tiptext = cmlAtts.getString(681,"");
	    		tabItem.tip.setText(tiptext);
	            
	    		if(pos >= 0) {
	    			// ArrayList.add throws IndexOutOfBoundsException when pos + i exceeds the
	    			// current list size.
	    			tabs.add(pos + i, tabItem);
	    		}
	    		else {
	    			tabs.add(tabItem);
	    		}
	        }
	        // When appending, a selected new tab's index is shifted by the old tab count, e.g. 3
	        // old tabs with new tab 1 selected gives 4. When inserting without a selection, an
	        // old selection at or after pos moves right by the number of inserted tabs.
	        if(selIndex >= 0){
	        	if(pos < 0){
	        		this.selectedIndex = selIndex + tabSizeBak;
	        	}else{
	        		this.selectedIndex = pos + selIndex;
	        	}
	        }else if(pos >= 0 && this.selectedIndex >= pos){
	        	this.selectedIndex += count;
	        }
	        
	        // Clearing loaded makes the next onDraw run layoutTabs so the new tabs get bounds.
	        this.loaded = false;
	        this.requestRedraw();
	        return true;
		}
		
		return false;
	}
	
	/**
	 * Selects the tab whose bound page has the given tabIndex, which bindTabPages sets to the
	 * tab's position. It scrolls it toward the centre with redraw true, so scrollToTab requests no
	 * redraw itself. Tabs without a bound page are skipped, and no match changes nothing.
	 */
	public void selectTabByPageId(int pageid) {
		for(int i=0;i<this.tabs.size();i++)
		{
		  TabItem item=(TabItem)this.tabs.get(i);
		  if(item.page!=null&&item.page.tabIndex!=-1)
		  {
			if(item.page.tabIndex==pageid)
			{
			  selectedIndex=i;
			  pressedIndex=-1;
			  this.scrollToTab(selectedIndex,true);
			  break;
			}
		  }
		}
	}
	
	/**
	 * Selects and centres the tab at index. A bound page is handled on the main thread through a
	 * BindPageRunnable, and other tabs just request a redraw. Any exception, such as tabs.get
	 * failing on an out-of-range index, is swallowed after selectedIndex has already been set.
	 */
	public void selectTab(int index) {
		try
		{
			this.selectedIndex = index;
			this.scrollToTab(index, false);
			
			TabItem tab = (TabItem) (tabs.get(index)); 
			if (tab.page!= null)
	        {
				AppUtil.mainHandler.post(new BindPageRunnable(this, tab));
	        }
			else
			{
				this.requestRedraw();
			}
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Posts a message with what = 1031 to this view's handler; endDrag calls it when a fling
	 * starts.
	 */
	public void sendRedrawMessage() {
		Message message = new Message();
 	   	message.what = 1031;
 	   	handler.sendMessage(message);	
	}

}
