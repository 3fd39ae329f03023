/*
 * Shows a popup of choices built from the child nodes of one HTML node, in one of three styles:
 * "menu" (a rounded panel with an arrow, anchored above or below a spot, laid out as a column or
 * as a grid of five per row), "list" (a full-width sheet at the screen bottom with a cancel row
 * and a dimmed page) or "normal" (the fallback, drawn the same way as "list"). The constructor
 * reads attributes and a style rule, initWithParent turns each child node into an OptionItem2, and
 * layoutVertical with layoutItemCells, or layoutCancelButton, place the items inside
 * containerRect. onDraw paints from that shared geometry, and onDraw copies its clip into menuPos,
 * which layoutVertical uses as the anchor. Touch handlers record a pending click in clickState and
 * pendingItem, which isScrollable and dispatchPendingClick then act on. showMenu, hideMenu and
 * onDraw post message codes to the handler.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.RepaintEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.HtmlParser;
import com.welmerex.gaea.client.html.parser.HtmlBuilder;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.util.ArrayList;

public class OptionPopupView extends HtmlView2 {
	public static final int ITEM_TEXT_SIZE = AppUtil.scaleTextSize(18);
	public static final int ITEM_HEIGHT = AppUtil.scaleHeight(20);
	/**
	 * Set on touch-down over the cancel row in "list" style and cleared in isScrollable; while
	 * set, drawOptions fills the cancel row orange instead of grey.
	 */
	private boolean cancelPressed;
	private int textSize;
	/**
	 * Image laid over every row that drawCancelButton paints, when it loaded; release recycles it
	 * and sets it to null.
	 */
	private ImageHolder overlay;
	/**
	 * Static, so it is shared by every popup; while false, touch-up events are not handled at all.
	 */
	public static boolean animationEnabled = true;
	Rect2 arrowRect = new Rect2();// 绘制箭头区域
	Rect2 containerRect = new Rect2();// 菜单区域
	/**
	 * Filled once by initColors from the style sheet; for "normal" style they stay 0, which
	 * drawItemBackground treats as "draw no fill".
	 */
	public int bgColor, clickBgColor, currentBgColor;
	public int textColor, clickColor, currentColor;
	/**
	 * True when layoutVertical had to put the panel below its anchor; it picks the arrow direction
	 * in drawPanel and the message codes sent to the handler.
	 */
	boolean flipped;
	
	Rect2 cancelButtonRect;// 取消按钮区域
	Rect2 cancelTextRect;// 取消按文字钮区域
	TextStyle textStyle;
	final int itemHeight = 50;// 列表itemHeight
	final int cellPadding = 5;
	int scrollStep = 0;// 列表滚动步长
	int pressX = 0;
	int panelHeight = 0;// List控件,面板的高度
	int dragStartY = 0;// 面板抽动前的Y抽标起始位置
	/**
	 * Set by showMenu and hideMenu; while either is true, every onDraw posts one more state
	 * message through notifyStateChanged.
	 */
	boolean isShowing = false;
	boolean isHiding = false;
	/**
	 * Receives the message codes chosen by showMenu, hideMenu and notifyStateChanged.
	 */
	Handler handler = new RefreshHandler(this);;
	/**
	 * The enabled item hit by the last touch-up; dispatchPendingClick opens its link and resets
	 * this to null.
	 */
	OptionItem2 pendingItem = null;
	/**
	 * What the last touch-up hit (an item, the cancel row, or empty space); isScrollable decides
	 * from it whether to hide and what to select.
	 */
	ClickState clickState = ClickState.NOCLICK;
	int clickIndex = 0;

	/**
	 * After loadStyle, menuStyle is "menu", "list" or "normal" (tested without case); menuLayout
	 * "mix" adds an icon per item, other values show text only; orientation "vertical" gives a
	 * column, any other value a grid.
	 */
	public String menuStyle, menuLayout, orientation;
	public boolean autoDismiss = false ;
	/**
	 * Raw list of OptionItem2, kept in the same order as node.children by insertItem, removeItem
	 * and updateItem.
	 */
	public ArrayList items = new ArrayList();// menu中包含的item
	
	
	public String title = "";
	public String placeholderText = "";
	public int visibleItemCount;//下拉菜单中能够显示的最多选项个数
	public OptionPopupView(HtmlNode node){
		super(node);
		// Default limit is 6 on a "pad" device and 4 otherwise; loadStyle and restoreState may
		// replace it.
		visibleItemCount = AppConfig2.getInstance().getDeviceType().equalsIgnoreCase("pad") ? 6 : 4;
		
		// loadStyle runs first, so a matching style rule read in restoreState overrides the
		// attribute value for the visible count.
		loadStyle();
		restoreState();
	}
	
	/**
	 * Looks up the style rule for this element type, page and the style name held in the node's
	 * attributes; with no rule found, autoDismiss and visibleItemCount keep their values.
	 */
	private void restoreState(){
		HtmlPage2 page = getPage();
		int viewType = StyleManager.getInstance().getElementType(this);
		String style = getAttributes().getString(203, "");
		ViewStyle viewStyle = StyleManager.getInstance().findStyleRule(viewType, page.pageName, style);
		if(viewStyle != null){
			autoDismiss = viewStyle.values.getAutoDismiss(false);
			visibleItemCount = viewStyle.values.getMaxVisibleCount(visibleItemCount);
		}
	}
	
	private void loadStyle(){
		AttrMap attrs = getAttributes();
		title = attrs.getString(239, "");
		id = attrs.getString(228, "");
		menuStyle = attrs.getString(663, "normal");
		menuLayout = attrs.getString(734, "mix");
		orientation = attrs.getString(666, "vertical");
		placeholderText = attrs.getString(382, "");
		// An empty placeholder falls back to the app's localized "please select" string.
		if(placeholderText == null || placeholderText.length() <= 0 ){
			placeholderText = StringResources.getString("exmobi_pleaseselect", GaeaManager.getAppContext());
		}
		
		// Picks the text size per style: "menu" uses dimension 18 (20 when menuLayout is "text"),
		// "list" uses 20 and also sets scrollX to 4dip; "normal" leaves textSize at 0 until
		// initWithParent resolves it.
		if (menuStyle.equalsIgnoreCase("menu")) {
			textSize = StringResources.dimens.getDimension(18);
			if (menuLayout.equalsIgnoreCase("text")) {
				textSize = StringResources.dimens.getDimension(20);
			}
		}else if(menuStyle.equalsIgnoreCase("list")){
			scrollX = AppUtil.dip(4);
			textSize = StringResources.dimens.getDimension(20);
		}else{
			// Any unknown style is rewritten to "normal", so later checks only ever meet the three
			// known values.
			menuStyle = "normal";
		}
		
		overlay = new ImageHolder();
		AppUtil.loadImage("", overlay, this,
				ImageKind.SYSTEM_COMMON_OVERLAY);
		// When the helper only resolved a path, the drawable is fetched through the view manager
		// for the current page context.
		if (overlay.loadRequired){
			ImageLoader2 imageLoader = GaeaManager.viewManager;
			overlay.drawable = imageLoader.loadDrawable(overlay.path, HtmlPage2.currentContext());
		}
		// The attribute value is parsed with the current count as fallback.
		visibleItemCount = AppUtil.parseInt(attrs.getString(766, ""), visibleItemCount);
	}
	
	/**
	 * 排列菜单选项
	 */
	final void layoutItems() {
		// Places rows on a stride of 16dip plus the row height, with the cancel row after the last
		// item. Example at 1px per dip with a 20px font: row height 44, stride 60, item i at
		// containerRect.y + 60*i + 16, and with 3 items the cancel row at containerRect.y + 196.
		// Only y values change; cancelButtonRect must already exist, as layoutCancelButton creates
		// it.
		int count = items.size();
		int cancelItemHeight = AppUtil.getFontHeight(textStyle) + AppUtil.dip(24);
		cancelButtonRect.y = containerRect.y + (AppUtil.dip(16) + cancelItemHeight) * count +  AppUtil.dip(16);
		cancelTextRect.y = cancelButtonRect.y + AppUtil.dip(12);
		
		for (int i = 0; i < count; i++) {
			OptionItem2 item = (OptionItem2) items.get(i);
			item.bounds.y = containerRect.y + (AppUtil.dip(16) + cancelItemHeight) * i + AppUtil.dip(16);
			item.textRect.y = item.bounds.y + AppUtil.dip(12);
		}
	}

	final void postRefresh() {
		// Asks the shared manager to repaint this popup's whole page.
		RepaintEvent repaintEvent = new RepaintEvent();
		repaintEvent.page = this.getPage();
		GaeaManager.getInstance().dispatchEvent(repaintEvent);
	}

	private void notifyStateChanged() {
		// Chooses the same code that showMenu or hideMenu chose, from menuStyle, flipped and
		// isShowing; for "normal" style the code stays at Message's default of 0.
		Message message = new Message();

		if (menuStyle.equalsIgnoreCase("list")) {
			message.what = isShowing ? 1017
					: 1020;
		} else if (menuStyle.equalsIgnoreCase("menu")) {
			if (flipped) {
				message.what = isShowing ? 1015
						: 1018;
			} else {
				message.what = isShowing ? 1016
						: 1019;
			}
		}

		handler.sendMessage(message);
	}

	private void initColors() {
		// Nothing is set for "normal" style. Each colour starts from a per-style default ("menu"
		// is dark with light text, "list" uses dark grey text) and is replaced when the style
		// sheet defines the named key.
		if (!menuStyle.equalsIgnoreCase("normal")) {						
			int cl = Color.parseColor("#eeeeee");
			int cl_b = Color.parseColor("#ff8800");
			int cl_c = Color.parseColor("#000000");
			int cl_cl = Color.parseColor("#000000");
			int cl_cl_b = Color.parseColor("#aaaaaa");
			int cl_cl_c = Color.parseColor("#ff8400");
			
			if (menuStyle.equalsIgnoreCase("menu")) {
				cl = Color.parseColor("#222222");									
				cl_b = Color.parseColor("#000000");
				cl_c = Color.parseColor("#000000");
				cl_cl = Color.parseColor("#bababa");
				cl_cl_b = Color.parseColor("#ff8400");
				cl_cl_c = Color.parseColor("#ff8400");
			} else if (menuStyle.equalsIgnoreCase("list")) {		
				cl_cl = Color.parseColor("#333333");
				cl_cl_b = Color.parseColor("#333333");
			}
			
			bgColor = styleSheet.getColorByKey(cl, true,
					"option-background-color");
			clickBgColor = styleSheet.getColorByKey(cl_b, false,
					"option-background-click-color");
			currentBgColor = styleSheet.getColorByKey(cl_c, false,
					"option-background-current-color");
			textColor = styleSheet.getColorByKey(cl_cl, false,
					"color");
			clickColor = styleSheet.getColorByKey(cl_cl_b, false,
					"click-color");
			currentColor = styleSheet.getColorByKey(cl_cl_c, false,
					"current-color");
		}
	}
	
	private void drawCancelButton(Painter g, Rect2 rect, String caption,
			Rect2 textRect, int backgroundColor, int textColor){
		// Paints one rounded row: the box, the overlay image over it, and the caption at textRect.
		// drawOptions uses it for the cancel row and for every item.
		Rect2 cancelButtonRect = new Rect2();
		Rect2.offset(rect, containerRect, cancelButtonRect);
		
		g.drawBox(cancelButtonRect, backgroundColor,
				StringResources.RENDER_MODE_NORMAL, scrollX, baseFontSize,
				false, -1.0);
		if (overlay.drawable != null){
			g.drawDrawable(overlay.drawable, g.getCanvas(), cancelButtonRect,
					this);
		}
		
		Rect2 r = new Rect2(cancelButtonRect);
		r.inset(-AppUtil.borderWidth(baseFontSize));
		
		g.drawText(caption, textColor, textRect,
				50, 50, textStyle, -1);
	}
	
	private void drawItem(OptionItem2 item, int index, Painter g, Rect2 containerRect, int textAlpha){
		// Item rects are relative to the panel in "menu" style, so each is shifted by the
		// container origin before drawing.
		Rect2 rect = new Rect2(item.bounds);
		rect.x += containerRect.x;
		rect.y += containerRect.y;
		
		ImageLoader2 imageLoader = GaeaManager.viewManager ;
		Rect2 iconRect = new Rect2(item.iconRect) ;
		iconRect.x += containerRect.x;
		iconRect.y += containerRect.y;
		// Icon choice: pressed uses pressedIcon, else icon; selected uses selectedIcon, else icon;
		// otherwise icon. An icon is drawn only when it is enabled and the loader returns a
		// drawable.
		if(item.pressed){
			if (item.pressedIcon != null && item.pressedIcon.enabled) {
				Drawable drawable = imageLoader.loadDrawable(item.pressedIcon.getImagePath(),HtmlPage2.currentContext());
				if(drawable!=null){
					g.drawImage(drawable,g.canvas, iconRect, 1,
							this);
				}				
			} else if (item.icon != null && item.icon.enabled) {
				Drawable drawable = imageLoader.loadDrawable(item.icon.getImagePath(),HtmlPage2.currentContext());
				if(drawable!=null){
					g.drawImage(drawable,g.canvas, iconRect, 1,
							this);
				}
			}
		}else {
			if(item.selected){
				if (item.selectedIcon != null && item.selectedIcon.enabled) {
					Drawable drawable = imageLoader.loadDrawable(item.selectedIcon.getImagePath(),HtmlPage2.currentContext());
					if(drawable!=null){
						g.drawImage(drawable,g.canvas, iconRect, 1,
								this);
					}
				}else if (item.icon != null && item.icon.enabled) {
					Drawable drawable = imageLoader.loadDrawable(item.icon.getImagePath(),HtmlPage2.currentContext());
					if(drawable!=null){
						g.drawImage(drawable,g.canvas, iconRect, 1,
								this);
					}
				}
				
			}else if (item.icon != null && item.icon.enabled) {
				Drawable drawable = imageLoader.loadDrawable(item.icon.getImagePath(),HtmlPage2.currentContext());
				if(drawable!=null){
					g.drawImage(drawable,g.canvas, iconRect, 1,
							this);
				}
			}
		}
		
		Rect2 textRect = new Rect2(item.textRect) ;
		textRect.x += containerRect.x;
		textRect.y += containerRect.y;
		
		// Text colour follows the same priority: pressed, then selected, then the normal colour.
		int textColor = 0 ;
		if(item.pressed){
			textColor = clickColor;
		}else if(item.selected){
			textColor = currentColor;
		}else{
			textColor = this.textColor ;
		}

		// drawPanel passes 0 or 0x32, and OR-ing with 0x32 gives 0x32 in both cases.
		g.drawText(item.caption, textColor,
				textRect, textAlpha | 0x32,
				50, textStyle, -1);
	}

	private void drawOptions(Painter painter, boolean noClip) {
		// containerRect starts with zero width, so the first draw always lays out the sheet; after
		// that the layout is redone only when the width no longer equals the screen width.
		if(containerRect.width != AppConfig2.getInstance().screenWidth){//如果菜单的宽不为屏幕宽则需重新布局
			layoutCancelButton() ;
		}
		this.renderMode = StringResources.RENDER_MODE_NORMAL;
		// The cancel row is grey (#787878) with white text and turns orange (#ff8800) while
		// cancelPressed is set.
		int buttonBackgroundColor = Color.parseColor("#f4f4f4") ;
		painter.fillRectAlpha(containerRect, buttonBackgroundColor, scrollX, 0, 1.0, Paint.Style.FILL);
		int textColor = Color.parseColor("#787878") ;
		int textSelectedColor = Color.parseColor("#ffffff") ;
		int itemSelectedColor = cancelPressed ? Color.parseColor("#ff8800") : textColor ;
		//绘制取消按钮
		drawCancelButton(painter, cancelButtonRect, StringResources.getString("exmobi_cancel", GaeaManager.getAppContext()), 
				cancelTextRect, itemSelectedColor, textSelectedColor);
		// 绘制菜单选项
		int backgroundColor ;
		for (int i = 0; i < items.size(); i++) {
			OptionItem2 item = (OptionItem2) items.get(i);
			
			// Per-item colours: pressed wins over disabled, and disabled wins over the normal
			// colours.
			if(item.pressed){
				backgroundColor = clickBgColor ;
				textColor = clickColor;
			}else{
				if(item.disabled){
					textColor = StringResources.DISABLED_TEXT_COLOR;
					backgroundColor = StringResources.DISABLED_BG_COLOR;
				}else {
					textColor = this.textColor ;
					backgroundColor = bgColor ;
				}
			}
			
			drawCancelButton(painter, item.bounds, item.caption,
					item.textRect, backgroundColor,textColor);
		}
	}

	private String buildOptionHtml(OptionItem2 item){
		// Example: an item with id "a", caption "One" and nothing else set gives `<option  id="a"
		// caption="One" />`. Empty or null fields are skipped, disabled is written only when true,
		// and values are inserted as they are.
		StringBuilder sb = new StringBuilder();
		sb.append("<option ");
		if(item.id != null && item.id.length() > 0)
			sb.append(" id=\"" + item.id).append("\"");
		if(item.disabled)
			sb.append(" disabled=\"" + item.disabled).append("\"");
		if(item.onClick != null && item.onClick.length() > 0)
			sb.append(" onclick=\"" + item.onClick).append("\"");
		if(item.target != null && item.target.length() > 0)
			sb.append(" target=\"" + item.target).append("\"");
		if(item.caption != null && item.caption.length() > 0)
			sb.append(" caption=\"" + item.caption).append("\"");
		if(item.value != null && item.value.length() > 0)
			sb.append(" value=\"" + item.value).append("\"");
		sb.append(" />");
		return sb.toString();
	}
	
	private void selectItem(int id) {
		// Marks one index as pressed and clears both flags on every other item; that item keeps
		// its own selected flag. Passing -1 clears pressed and selected on all items.
		for (int i = 0; i < items.size(); i++) {
			OptionItem2 item = (OptionItem2) items.get(i);
			if (i == id) {
				item.pressed = true;
			} else {
				item.selected = false;
				item.pressed = false;
			}
		}
	}
	
	private void setCurrentItem(int id){
		// Makes the selection exclusive and clears every pressed flag; an index outside the list
		// leaves nothing selected.
		for (int i = 0; i < items.size(); i++) {
			OptionItem2 item = (OptionItem2) items.get(i);
			if (i == id) {
				item.selected = true;
				item.pressed = false;
			} else {
				item.selected = false;
				item.pressed = false;
			}
		}
	}
	
	/**
	 * 清除所有的列表项
	 */
	public boolean clearItems() {
		// Empties only the item list; the node's children stay as they are.
		this.items.clear();
		return true;
	}
	
	void dispatchPendingClick() {
		// Only items with a non-empty onClick open anything. The item's url and link type are
		// written into this view's own attributes before the link is built and opened on the page.
		if (pendingItem != null
				&& pendingItem.onClick != null
				&& pendingItem.onClick.length() > 0) {
			linkUrl = pendingItem.url;
			getAttributes().put(287,
					pendingItem.url);
			getAttributes().put(
					357,
					pendingItem.linkType);

			HtmlPage2 page = this.getPage();
			AttrItem link = createLinkWithDefaults(pendingItem.onClick,
					pendingItem.linkType, pendingItem.url,
					AppUtil.parseTarget(pendingItem.target));
			link.mimeType = charset;
			if (link != null) {
				page.openLink(link, this, false, GaeaManager.appContext);
			}

		}
		// Reset in every case, so a second call does nothing until another touch-up records a
		// click.
		pendingItem = null;
		clickState = ClickState.NOCLICK;
	}
	
	public int indexOf(OptionItem2 item){
		// Matches on both id and caption, not on identity, and returns the first match; a null
		// item or null id gives -1.
		if(items != null && item != null  && item.id != null){
			for (int i = 0, count = items.size(); i < count; i++) {
				if(item.id.equals(((OptionItem2) items.get(i)).id) && item.caption.equals(((OptionItem2) items.get(i)).caption)){
					return i ;
				}
			}
		}
		return -1 ;
	}
	
	@Override
	public void onLayout(int l, int t, int r, int b, Context context) {
		super.onLayout(l, t, r, b, context);
	}

	@Override
	public void onDraw(Painter g, Rect2 clip, Context context, Callback callback) {
		// menuPos becomes the anchor that layoutVertical positions the panel against.
		menuPos.set(clip);
		//绘制覆盖层
		if (menuStyle.equalsIgnoreCase("list")) {
			// Dims the whole canvas with grey at the page's dim level; for example dimAlpha 0.5
			// gives alpha 127.
			int alpha = (int) (this.getPage().dimAlpha * 255.0);
			int shadew = Color.argb(alpha, 64, 64, 64);
			g.canvas.drawColor(shadew);
		}
		// 对颜色进行缓存
		if (!loaded) {
			initColors();
			loaded = true;
		}
		// 绘制弹出项
		if (menuStyle.equalsIgnoreCase("menu")) {
			drawPanel(g, callback.noSave);
		} else {
			drawOptions(g, callback.noSave) ;
		}
		
		if (isShowing || isHiding) {
			notifyStateChanged();
		}
	}
	
	/**
	 * 绘制下拉菜单面板
	 */
	public void drawPanel(Painter g, boolean noClip) {
		// Nothing is drawn while the panel is empty, for example right after showMenu has
		// collapsed it to zero height.
		if (containerRect.width <= 0 || containerRect.height <= 0)
			return;

		Rect2 clip = g.getClip();
		int s = 0;
		boolean needClip = false;

		// 当前剪切区域区域与菜单区域相交的部分
		if (!noClip) {
			needClip = true;
			s = g.getCanvas().save();
			
			g.clipRect(containerRect, getPage());
		}
		/** 绘制菜单区域 */
		Rect2 rc = new Rect2(containerRect);
		// Same 8dip radius as drawItemBackground, so the corner rows line up with the panel's
		// rounded edge.
		int radius = AppUtil.dip(4) * 2;
		g.drawRoundRect(rc, bgColor, radius, 0, Paint.Style.FILL);

		// 绘制item
		for (int i = 0; i < items.size(); i++) {
			OptionItem2 item = (OptionItem2) items.get(i);
			drawItemBackground(item, i, g, rc);
			if (orientation.equalsIgnoreCase("vertical")) {
				drawItem(item, i, g, rc, 0);
			} else {
				drawItem(item, i, g, rc, 0x32);
			}
		}

		// The clip is reset before clipping again to the arrow rect, so that the triangle, which
		// lies outside the panel, stays visible.
		if (!noClip) {
			g.setClip(clip, getPage());
		}

		/** 绘制倒三角 */
		if (!noClip) {
			g.clipRect(arrowRect, getPage());
		}
		// When flipped, the panel is below the anchor, so the apex sits at the top edge and points
		// up; otherwise the apex is at the bottom and points down toward the anchor.
		if (flipped) {
			Point3 p1 = new Point3();
			p1.x = arrowRect.x;
			p1.y = arrowRect.y + arrowRect.height;
			Point3 p2 = new Point3();
			p2.x = arrowRect.x + arrowRect.width;
			p2.y = arrowRect.y + arrowRect.height;
			Point3 p3 = new Point3();
			p3.x = arrowRect.x + arrowRect.width / 2;
			p3.y = arrowRect.y;
			g.drawTriangle(p1, p2, p3, bgColor, Paint.Style.FILL);
		} else {
			Point3 p1 = new Point3();
			p1.x = arrowRect.x;
			p1.y = arrowRect.y;
			Point3 p2 = new Point3();
			p2.x = arrowRect.x + arrowRect.width;
			p2.y = arrowRect.y;
			Point3 p3 = new Point3();
			p3.x = arrowRect.x + arrowRect.width / 2;
			p3.y = arrowRect.y + arrowRect.height;
			g.drawTriangle(p1, p2, p3, bgColor, Paint.Style.FILL);
		}

		if (!noClip) {
			g.setClip(clip, getPage());
		}

		// Brings the canvas back to the state saved before clipping.
		if (needClip) {
			g.getCanvas().restoreToCount(s);
		}
	}
	
	void drawItemBackground(OptionItem2 item, int index, Painter g, Rect2 containerRect) {
		// Pressed rows get clickBgColor and selected rows currentBgColor, each with the rounded
		// corners chosen by item.corner; a colour of 0 skips the fill.
		Rect2 rect = new Rect2(item.bounds);
		rect.x += containerRect.x;
		rect.y += containerRect.y;
		int radius = AppUtil.dip(4) * 2;
		if (item.pressed) {
			if (clickBgColor != 0) {
				g.drawCornerRect(rect, clickBgColor, radius, 0, Paint.Style.FILL, item.corner);

			}
		} else {
			if (item.selected && currentBgColor != 0) {
				g.drawCornerRect(rect, currentBgColor, radius, 0, Paint.Style.FILL, item.corner);
			}
		}
		
	}
	
	@Override
	public void initWithParent(HtmlView2 parent, Context context) {
		super.initWithParent(parent, context);
		// Builds one OptionItem2 per child node; "list" style stops after index 6, so it holds at
		// most 7 items.
		int count = 0;
		
		count = node.childCount();
		autoDismiss = styleSheet.getAutoDismiss(autoDismiss);
		this.items.clear();
		for (int i = 0; i < count; i++) {
			if(menuStyle.equalsIgnoreCase("list") && i > 6){
				break ;
			}
			OptionItem2 item = new OptionItem2();
			HtmlNode childNode = node.childAt(i);
			item.index = i ;
			item.action = childNode.attributes.getString(238, "");
			item.value = childNode.attributes.getString(201, "");
			item.onClick = childNode.attributes.getString(219, "");
			item.method = childNode.attributes.getString(224, "get");// 默认get方式
			item.target = childNode.attributes.getString(234, "_blank");
			item.caption = childNode.attributes.getString(233, "");
			// The same attribute is read as an int for flagged and as a boolean for selected and
			// checked.
			item.flagged = (childNode.attributes.getInt(232, 0) > 0);

			item.url = childNode.attributes.getString(287, "");
			item.linkType = childNode.attributes.getString(357, "");
			item.id = childNode.attributes.getString(228, "");
			item.disabled = childNode.attributes.getBoolean(222, false);
			item.hidden = childNode.attributes.getString(610, "block").equalsIgnoreCase("none");
			item.selected = childNode.attributes.getBoolean(232, false);
			// Icons and checked state are loaded only for "menu" style, the only style that draws
			// icons.
			if (menuStyle.equalsIgnoreCase("menu")) {
				AppUtil.loadImage(childNode.attributes.getString(258, ""), item.icon, this,
						null);
				AppUtil.loadImage(
						childNode.attributes.getString(279, ""), item.pressedIcon,
						this, null);
				AppUtil.loadImage(
						childNode.attributes.getString(665, ""), item.selectedIcon,
						this, null);

				item.checked = childNode.attributes.getBoolean(232, false);
			}
			// An empty caption is taken from the first child node of one particular type, when
			// that child exists.
			if (item.caption.length() == 0) {
				HtmlNode child = childNode.childAt(0);
				if (child != null && child.getType() == 45) {
					item.caption = child.attributes.getString(
							201, "");
				}
			}

			attachOption(item, childNode);

			items.add(item);
		}

		// The text style is built only here, and every layout method measures with it, so layout
		// has to wait until this has run.
		textSize = styleSheet.getFontSizeValue(textSize, isScaled());
		textStyle = StringResources.dimens.getTextStyle(8, textSize);

		// Runs from the end and each setCurrentItem clears the others, so the lowest selected
		// index wins. Example: items 1 and 3 both marked selected leave only item 1 selected.
		for (int i = items.size() - 1; i >= 0; i--) {
			if (((OptionItem2) items.get(i)).selected) {
				setCurrentItem(i);
			}
		}
	}
	
	@Override
	public boolean onEvent(TouchDownEvent event) {
		// Touches are handled only when the page has an event target and the touch lies inside the
		// panel. Any touch inside is consumed, and a touch outside returns false.
		event.pressTask.downView = this;
		boolean processed = false;
		if (this.getPage().eventTarget != null
				&& containerRect.contains(event.x, event.y)) {
			int x = event.x;
			int y = event.y;
			// In "menu" style item bounds are relative to the panel, so the touch point is moved
			// into panel coordinates; "list" bounds are already in screen coordinates.
			if(menuStyle.equalsIgnoreCase("menu")){
				x = x - containerRect.x ;
				y = y - containerRect.y ;
			}
			for (int i = 0; i < items.size(); i++) {
				OptionItem2 item = (OptionItem2) items.get(i);
				if (item.bounds.contains(x, y)) {
					// A disabled item consumes the touch but is not pressed.
					if (item.disabled) {
						return true;
					}
					selectItem(i);
					this.requestRedraw();
					return true;
				}
			}
			//cancel button rect
			if(menuStyle.equalsIgnoreCase("list")){
				if(cancelButtonRect.contains(x, y)){
					cancelPressed = true ;
					this.requestRedraw();
				}
				return true ;
			}
			return true ;
		}
		return processed;
	}

	@Override
	public boolean onEvent(TouchMoveEvent event) {
		boolean processed = false;
		if (this.getPage().eventTarget != null) {
			// "list" style consumes every move; the other styles consume a move only while it is
			// over an item.
			if(menuStyle.equalsIgnoreCase("list")){
				return true ;
			}
			int x = event.x;
			int y = event.y;
			x = x - containerRect.x ;
			y = y - containerRect.y ;
			for (int i = 0; i < items.size(); i++) {
				OptionItem2 item = (OptionItem2) items.get(i);
				if (item.bounds.contains(x, y)) {
					return true;
				}
			}
			return false;
		}
		return processed;
	}

	@Override
	public boolean onEvent(TouchUpEvent event) {
		boolean processed = false;
		// A release outside the menu is consumed without recording any click.
		if (this.getPage().eventTarget != null && animationEnabled) {
			if(this.isOutsideMenu(event.x, event.y)){
				return true ;
			}
			event.pressTask.upView = this;
			int x = event.x;
			int y = event.y;

			// Non-list styles record either an item click or, on a miss, a request to hide, and
			// return false on the miss.
			if(!menuStyle.equalsIgnoreCase("list")){
				x = x - containerRect.x ;
				y = y - containerRect.y ;
				for (int i = 0; i < items.size(); i++) {
					OptionItem2 item = (OptionItem2) items.get(i);
					if (item.bounds.contains(x, y)) {
						if(item.disabled){
							return true ;
						}
						clickIndex = i ;
						clickState = ClickState.NORMLACELLONCLICK ;
						pendingItem = item;
						return true ;
					}
				}
				clickState = ClickState.NORMALHIDMENU ;
				return false;
			}
			// In "list" style a miss on both the items and the cancel row returns true with
			// clickState unchanged.
			if(!cancelButtonRect.contains(x, y)){
				for (int i = 0; i < items.size(); i++) {
					OptionItem2 item = (OptionItem2) items.get(i);
					if (item.bounds.contains(x, y)) {
						if(item.disabled){
							return true ;
						}
						clickIndex = i ;
						clickState = ClickState.LISTCELLONCLICK ;
						pendingItem = item;
						return true ;
					}
				}
			}else{
				clickState = ClickState.LISTCANCELBTNVIEWRECT ;
			}
			return true;
		}
		return processed;
	}
	
	/**
	 * 在指定位置插入选项
	 */
	public boolean insertItem(OptionItem2 item, int index){
		// A null item returns false. Parses the item's option tag into a node and inserts node and
		// item at the same index; an index outside 0..size-1, including size itself, appends both.
		boolean ret = true ;
		if(item != null){
			HtmlPage2 page = this.getPage();
			HtmlParser parser = new HtmlParser(page);
			HtmlBuilder builder = new HtmlBuilder();
			
			HtmlNode node = builder.parse(buildOptionHtml(item), parser);
			if(index >= 0 && index <= items.size() - 1){
				this.node.children.add(index, node);
				items.add(index, item) ;
			}else{
				this.node.children.add(node);
				items.add(item) ;
			}
			// Drops the page's resource cache and asks for layout and repaint, so the new row is
			// measured and placed.
			page.resourceCache = null ;
			RedrawRequest redrawRequest = new RedrawRequest();
			redrawRequest.needLayout = true;
			redrawRequest.needRepaint = true;
			this.refreshView(redrawRequest);
		}else{
			ret = false ;
		}
		
		return ret ;
	}
	
	public void removeItem(int index){
		// Out-of-range indexes are ignored; the node child and the item are removed together to
		// keep both in the same order.
		if(index >= 0 && index < items.size()){
			node.children.remove(index);
			items.remove(index);
			getPage().resourceCache = null;
			this.requestRedraw();
		}
	}
	
	public void updateItem(OptionItem2 item){
		// Replaces both the node child and the item at item.index, only when that index fits both
		// lists, and then lays out again for the style in use.
		if(item != null  && this.items != null && item.index < this.items.size()){
			if(this.node.children != null && item.index < this.node.children.size()){
				HtmlPage2 page = this.getPage();
				HtmlParser parser = new HtmlParser(page);
				HtmlBuilder builder = new HtmlBuilder();
				HtmlNode node = builder.parse(buildOptionHtml(item), parser);
				this.node.children.set(item.index, node) ;
				items.set(item.index, item);
				RedrawRequest redrawRequest = new RedrawRequest();
				redrawRequest.needLayout = true;
				redrawRequest.needRepaint = true;
				this.refreshView(redrawRequest);
				if(this.menuStyle.equalsIgnoreCase("menu")){
					// layoutVertical sets the panel width and measures captions, and
					// layoutItemCells depends on both, so the order matters.
					layoutVertical() ;
					layoutItemCells() ;;
				}else if(this.menuStyle.equalsIgnoreCase("list")){
					layoutCancelButton() ;
				}
			}
		}
	}
	
	public void showMenu(){
		// Saves the full height, the start y and a step of one fifth of the height, then collapses
		// the panel to zero height. Example: y 400, height 300 gives panelHeight 300, dragStartY
		// 400, scrollStep 60, and the panel becomes y 700 with height 0. A flipped menu collapses
		// at its top edge; "list" and an unflipped menu collapse at the bottom edge. "normal"
		// style changes nothing and sends code 0.
		Message msg = new Message() ;
		isShowing = true ;
		
		if(menuStyle.equalsIgnoreCase("list")){
			panelHeight = containerRect.height ;
			dragStartY = containerRect.y ;
			scrollStep = panelHeight / 5 ;
			
			containerRect.y = containerRect.y + containerRect.height ;
			containerRect.height = 0 ;
			msg.what = 1017 ;
		}else if(menuStyle.equalsIgnoreCase("menu")){
			panelHeight = containerRect.height ;
			dragStartY = containerRect.y ;
			scrollStep = panelHeight / 5 ;
			if(flipped){
				containerRect.height = 0 ;
				msg.what = 1015 ;
			}else{
				containerRect.y = containerRect.y + containerRect.height ;
				containerRect.height = 0 ;
				msg.what = 1016 ;
			}
		}
		handler.sendMessage(msg) ;
	}
	
	@Override
	public void release() {
		// Releases each item before clearing the list, then frees the overlay; a second call finds
		// nothing left to free.
		if (items != null && !items.isEmpty()) {
			for (int i = 0; i < items.size(); i++) {
				((OptionItem2) items.get(i)).release();
			}
			items.clear();
		}
		if(overlay != null){
			overlay.recycle();
			overlay = null;
		}
	}
	
	public void hideMenu(){
		// Saves the current height and a one-fifth step but does not move the panel, unlike
		// showMenu.
		isHiding = true ;
		Message msg = new Message() ;
		if(menuStyle.equalsIgnoreCase("list")){
			panelHeight = containerRect.height ;
			scrollStep = panelHeight / 5 ;
			msg.what = 1020 ;
		}else if(menuStyle.equalsIgnoreCase("menu")){
			panelHeight = containerRect.height ;
			scrollStep = panelHeight / 5 ;
			if(flipped){
				msg.what = 1018 ;
			}else{
				msg.what = 1019 ;
			}
		}
		
		handler.sendMessage(msg) ;
	}
	
	public void layoutCancelButton(){
		// Lays out the sheet from the screen bottom up. Example at 1px per dip, 20px font, screen
		// height 800 and 3 items: row 44, stride 60, panel height 60*4+16 = 256 at y 544, items at
		// y 560, 620 and 680, and the cancel row at 740. That leaves a 16px margin at the bottom.
		int textHeight = AppUtil.getFontHeight(textStyle);
		int height = textHeight + AppUtil.dip(24);
		int width = AppConfig2.getInstance().screenWidth - AppUtil.dip(32);
		
		containerRect.x = 0;
		containerRect.width = AppConfig2.getInstance().screenWidth;
		int count = items.size() ; 
		containerRect.height = (AppUtil.dip(16) + height ) * (count + 1) + AppUtil.dip(16);
		int bottom = AppConfig2.getInstance().screenHeight;
		containerRect.y = bottom - containerRect.height;
		Painter g = GaeaManager.getDrawer();
		for (int i = count - 1; i >= 0; i--) {
			OptionItem2 item = (OptionItem2) items.get(i);
			item.bounds.width = width;
			item.bounds.height = height;
			item.bounds.y = bottom - (count - i  + 1) * (AppUtil.dip(16) + height);
			item.bounds.x = AppUtil.dip(16);
			
			// textWidth of -1 means "not measured yet", so each caption is measured once and then
			// reused.
			if(item.textWidth == -1){
				item.textWidth = g.measureText(textStyle,item.caption);
			}
			item.textRect.x = item.bounds.x + (width - item.textWidth)/2 ;
			item.textRect.y = item.bounds.y + AppUtil.dip(12);
			item.textRect.width = item.textWidth;
			item.textRect.height = textHeight;
		}
		
		// Reads the last item's bounds when there are items; with none, the cancel button takes the
		// bottom row. The cancel button sits one row below the last item; this also leaves count
		// one lower, but count is not used afterwards.
		if (count > 0) {
			cancelButtonRect = new Rect2(((OptionItem2) items.get(--count)).bounds);
			cancelButtonRect.y += (height + AppUtil.dip(16)) ;
		} else {
			cancelButtonRect = new Rect2();
			cancelButtonRect.x = AppUtil.dip(16);
			cancelButtonRect.y = bottom - (AppUtil.dip(16) + height);
			cancelButtonRect.width = width;
			cancelButtonRect.height = height;
		}
		cancelTextRect = new Rect2();
		cancelTextRect.width = g.measureText(textStyle,StringResources.getString("exmobi_cancel", GaeaManager.getAppContext()));
		cancelTextRect.height = textHeight ;
		// The caption is centred in the row: row x plus half of the space left over after the text
		// width.
		cancelTextRect.x = cancelButtonRect.x + (width - cancelTextRect.width)/2 ;
		cancelTextRect.y = cancelButtonRect.y + AppUtil.dip(12) ;
	}
	
	@Override
	public boolean isScrollable(){
		// Handles the click recorded by the touch-up handler. "list" style clears every pressed
		// and selected flag and hides on a cancel or item click. Other styles hide and select the
		// clicked item on an item click, and only hide on a miss. The method returns false unless
		// the style is "list" or an item was clicked. clickState and pendingItem are left for
		// dispatchPendingClick to reset.
		boolean consumed = true ;
		if(menuStyle.equalsIgnoreCase("list")){
			cancelPressed = false ;
			selectItem(-1);
			if(clickState == ClickState.LISTCANCELBTNVIEWRECT){
				hideMenu() ;
			}else if(clickState == ClickState.LISTCELLONCLICK){
				hideMenu() ;
			}
		}else{
			if(clickState == ClickState.NORMLACELLONCLICK){
				hideMenu() ;	
				setCurrentItem(clickIndex);
			}else {
				if (clickState == ClickState.NORMALHIDMENU){
					hideMenu() ;
				}
				consumed = false ;
			}
		}
		return consumed ;
	}
	
	@Override
	public void onUnload(){
		super.onUnload();
	}
	
	public void layoutVertical() {
		// With items, sizes the panel and places it against menuPos. Column: row height is
		// max(font, 24dip) + 16dip for "mix", else font + 16dip; width fits the widest caption.
		// Example at 1px per dip, 20px font, 3 "mix" items, widest caption 100: height 120, width
		// 144, and with anchor y 500 the top is 500 - 120 - 6 = 374.
		if (items.size() > 0) {
			if(orientation.equalsIgnoreCase("vertical")){
				int rowHeight =  0 ;
				if(menuLayout.equalsIgnoreCase("mix")){
					// 控制item行的高度
					rowHeight = Math.max(AppUtil.getFontHeight(textStyle),
							AppUtil.dip(24)) + AppUtil.dip(8) * 2;					
				}else{
					rowHeight = AppUtil.getFontHeight(textStyle) + AppUtil.dip(8) * 2 ;
				}
				
				int height = items.size() * (rowHeight);
				int maxTextWidth = 0;

				Painter g = GaeaManager.getDrawer();

				for (int i = 0, count = items.size(); i < count; i++) {
					OptionItem2 item = (OptionItem2) items.get(i);

					// Captions are measured only here, in the column branch; layoutItemCells reads
					// these widths.
					item.textWidth = g.measureText(textStyle,item.caption);

					maxTextWidth = item.textWidth > maxTextWidth ? item.textWidth
							: maxTextWidth;
				}

				int width = 0;
				if (menuLayout.equalsIgnoreCase("mix")) {
					width = AppUtil.dip(28) + maxTextWidth + AppUtil.dip(8) * 2;
				} else {
					width = AppUtil.dip(8) * 2 + maxTextWidth;
				}

				containerRect.width = width;
				containerRect.height = height;
				containerRect.y = menuPos.y - containerRect.height;
				
				Rect2 oldMenuPos = new Rect2(menuPos);
				int centerX = oldMenuPos.x + oldMenuPos.width / 2;
				containerRect.x = centerX - containerRect.width / 2;
				
				int arrowSize = AppUtil.dip(5) + AppUtil.dip(1);
				
				arrowRect.x = centerX - AppUtil.dip(8) / 2 ;
				arrowRect.y = menuPos.y - arrowSize ;
				arrowRect.width = AppUtil.dip(8) ;
				arrowRect.height = AppUtil.dip(5) ;
				
				containerRect.y = containerRect.y - arrowSize ;
				
				// Keeps the panel at least 2dip from both screen edges, shifting it sideways.
				if(containerRect.x + containerRect.width > AppUtil.getScreenWidth() - AppUtil.dip(2)){
					containerRect.x = AppUtil.getScreenWidth() - AppUtil.dip(2) - containerRect.width ;
				}
				
				if(containerRect.x < AppUtil.dip(2)){
					containerRect.x = AppUtil.dip(2) ;
				}
				
				//超出屏幕顶部	
				this.flipped = false ;
				// If the panel would start above AppConfig2's listHeight, it moves below the
				// anchor and the arrow turns around.
				if (containerRect.y < AppConfig2.getInstance().listHeight) {					
					arrowRect.y = menuPos.y + menuPos.height + AppUtil.dip(1);
					containerRect.y = arrowRect.y + arrowRect.height ;
					this.flipped = true;
				}	
				
			}else{
				// Grid: five cells per row and 50dip per row; for example 7 items give (6/5)+1 = 2
				// rows, 100dip tall, across the screen width less 2dip per side.
				int num = items.size() - 1 ;
				int rows = num / 5 + 1 ;
				int height = 0 + rows * AppUtil.dip(50);
				
				int width =  AppConfig2.getInstance().screenWidth - AppUtil.dip(2) * 2 ; 
				
				containerRect.width = width;
				containerRect.height = height;
				containerRect.x = AppUtil.dip(2) ;
				
				
				containerRect.y = menuPos.y - containerRect.height;
				
				Rect2 oldMenuPos = new Rect2(menuPos);
				int centerX = oldMenuPos.x + oldMenuPos.width / 2;
				
				int arrowSize = AppUtil.dip(5) + AppUtil.dip(1);
				arrowRect.x = centerX - AppUtil.dip(8) / 2 ;
				arrowRect.y = menuPos.y - arrowSize ;
				arrowRect.width = AppUtil.dip(8) ;
				arrowRect.height = AppUtil.dip(5) ;
				
				containerRect.y = containerRect.y - arrowSize ;
				this.flipped = false ;
				if (containerRect.y < AppConfig2.getInstance().listHeight) {					
					arrowRect.y = menuPos.y + menuPos.height + AppUtil.dip(1);
					containerRect.y = arrowRect.y + arrowRect.height ;
					this.flipped = true;
				}	
				
			}
			
		}
	}

	public void layoutItemCells() {
		// Places each item relative to the panel's top-left. Needs containerRect.width and the
		// item text widths set by layoutVertical.
		if (items.size() > 0) {
			if(orientation.equalsIgnoreCase("vertical")){
				int margin = AppUtil.dip(8);
				int padding = AppUtil.dip(8);
				int buttonWidth = AppUtil.dip(24);
				int rowHeight = 0 ;
				if(menuLayout.equalsIgnoreCase("mix")){
					// 控制item行的高度
					rowHeight = Math.max(AppUtil.getFontHeight(textStyle),
							buttonWidth) + AppUtil.dip(8) * 2;					
				}else{
					rowHeight = AppUtil.getFontHeight(textStyle) + AppUtil.dip(8) * 2 ;
				}
				int top = 0;
				int count = items.size() ;
				OptionItem2 item ;
	
				for (int i = 0; i < count; i++) {
					item = (OptionItem2) items.get(i);
					
					// The first row gets top corners and the last row bottom corners; a single
					// item gets only TOP.
					if (i == 0) {
						item.corner = MenuCorner.TOP;
					} else if (i == count - 1) {
						item.corner = MenuCorner.BOTTOM;
					}
					
					item.bounds.width = containerRect.width;
					item.bounds.height = rowHeight;
					item.bounds.y = top;
					item.bounds.x = 0;
	
					if (menuLayout.equalsIgnoreCase("mix")) {
						item.iconRect.x = margin;
						item.iconRect.y = item.bounds.y + padding;
						item.iconRect.width = buttonWidth;
						item.iconRect.height = buttonWidth;
	
						item.textRect.x = item.iconRect.x + item.iconRect.width + margin;
						item.textRect.y = item.bounds.y;
						item.textRect.width = item.textWidth ;
						item.textRect.height = rowHeight;
					} else {
						item.textRect.width = item.textWidth;
						item.textRect.x = (item.bounds.width - item.textRect.width) / 2;
						item.textRect.y =   item.bounds.y;
						// Text-only rows are centred, and the text width is capped to the row
						// width less 8dip per side.
						if(item.textRect.width > item.bounds.width - margin*2)
							item.textRect.width =  item.bounds.width  - margin*2;
						item.textRect.height = rowHeight;
					}
				
					top += rowHeight ;
				}
			}else{
				int padding = AppUtil.dip(4);
				int rowHeight = AppUtil.dip(50) ;
				int iconRectValue = AppUtil.dip(24);
				int left = 0, top = 0 ;
				int count = items.size() ;
				OptionItem2 item ;
				// Up to five items share one row equally; the first gets the left corners and the
				// last the right corners.
				if(count <= 5){
					for (int i = 0; i < count; i++) {
						item = (OptionItem2) items.get(i);
						
						if(i == 0){
							item.corner = MenuCorner.LEFT ;
						}else if(i == count - 1){
							item.corner = MenuCorner.RIGHT ;
						}
						
						
						item.bounds.width = containerRect.width / count ;
						item.bounds.height = rowHeight;
						item.bounds.y = 0;
						item.bounds.x = left;
					
						//图标在上 文字在下
						if(menuLayout.equalsIgnoreCase("mix")){
							item.iconRect.x = item.bounds.x + (item.bounds.width - iconRectValue)/2;
							item.iconRect.y = item.bounds.y + padding ;
							item.iconRect.width = iconRectValue ;
							item.iconRect.height = iconRectValue ;
						}else{
							// Without icons, padding is recomputed to centre the text in the 50dip
							// row.
							padding = (rowHeight -  textStyle.height) / 2 ;
						}						
						item.textRect.x = item.bounds.x + AppUtil.dip(2) ;
						item.textRect.y = item.iconRect.y + item.iconRect.height + padding ;
						item.textRect.width = item.bounds.width - AppUtil.dip(2) * 2;
						item.textRect.height = textStyle.height;
						left += item.bounds.width ;
					}				
				}else{
					// The fifth column takes whatever the four equal columns leave, so rounding
					// never leaves a gap; for example width 476 gives columns of 95 and a last one
					// of 96.
					int lastColViewWidth = containerRect.width - containerRect.width / 5 * 4 ;
					for (int i = 0; i < count; i++) {
						item = (OptionItem2) items.get(i);
						
						if(i == 0){
							item.corner = MenuCorner.LEFT_TOP;
						}else if(i == 4){
							item.corner = MenuCorner.RIGHT_TOP ;
						}else if(i == (count - 1) / 5 * 5){
							item.corner = MenuCorner.LEFT_BOTTOM ;
						}else if(i == count - 1 && count % 5 == 0){
							item.corner = MenuCorner.RIGHT_BOTTOM ;
						}

						item.bounds.width = containerRect.width / 5 ;
						if((i + 1) % 5 == 0){
							item.bounds.width = lastColViewWidth ;
						}
						item.bounds.height = rowHeight;
						item.bounds.y = top;
						item.bounds.x = left;
					
						if(menuLayout.equalsIgnoreCase("mix")){
							item.iconRect.x = item.bounds.x + (item.bounds.width - iconRectValue)/2;
							item.iconRect.y = item.bounds.y + padding ;
							item.iconRect.width = iconRectValue ;
							item.iconRect.height = iconRectValue ;
						}else{
							padding = (rowHeight  - textStyle.height) / 2 ;
						}
						
						item.textRect.x = item.bounds.x + AppUtil.dip(2) ;
						item.textRect.y = item.iconRect.y + item.iconRect.height + padding   ; 
						item.textRect.width = item.bounds.width - AppUtil.dip(2) * 2;
						item.textRect.height = textStyle.height ;
						left += item.bounds.width ;
						// Wraps to the next row once the running x reaches the panel width.
						if(left >= containerRect.width){
							top += rowHeight ;
							left = 0 ;
						}
					}
				}
			}
		}
	}
	

	/** Link of the item whose click is being handled. */
	public String linkUrl;

	/** Joins the popup to the view it opens from, as {@link #initWithParent}. */
	public void bind(HtmlView2 parent, Context context) {
		initWithParent(parent, context);
	}

	/** Index of the selected item, -1 for none. */
	public int getSelectedIndex() {
		// Scans from index 0, so the lowest selected index is returned.
		for (int i = 0; i < items.size(); i++) {
			if (((OptionItem2) items.get(i)).selected) {
				return i;
			}
		}
		return -1;
	}

	/** Scrolls the item list back to its start. */
	public void resetScroll() {
		scrollY = 0;
	}

	/** Fills a menu item's sub-items from its node, as {@link #fillMenuItems}. */
	private void attachOption(OptionItem2 item, HtmlNode node) {
		fillMenuItems(item, node);
	}
}
