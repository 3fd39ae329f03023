/*
 * Implements an HTML select control: it reads node attributes and style rules into colors, padding
 * and four images, builds OptionItem2 entries from the node's children, and paints an arrow area
 * beside a text area. The current value lives in the attribute map under key 201, which selection
 * methods, text commits, drawing and form submission all read or write, while selectedIndex tracks
 * a position in options. A touch-down sets pendingUpdate, the touch-up hit-tests textRect to set
 * clickState, and isScrollable then acts on that state by opening either a popup option-list page
 * or an inline text input. A choice made in the popup comes back as event type 16 in handleEvent,
 * and a typed value comes back through onTextCommit or event type 11.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.FormField;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.InputInfo;
import com.welmerex.gaea.client.core.ui.ItemSelectEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.PageTemplateRequest;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TextEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.parser.ColorParser;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.util.ArrayList;

import org.mozilla.javascript.Function;

public class SelectView extends HtmlView2 implements FormField {
	
	/**
	 * Holds OptionItem2 entries in child order; the list is untyped, so every read casts.
	 */
	public ArrayList options;//选项的Item
	/**
	 * -1 means nothing selected; addOption and removeOption adjust it, and readers range-check it
	 * before indexing.
	 */
	private int selectedIndex;//选择的项
	/**
	 * True while the inline input box is shown; drawText paints nothing until a text commit, a
	 * type 11 event or focus loss clears it.
	 */
	private boolean suppressUpdate;
	/**
	 * Both rectangles are recomputed by layoutContent on every draw, and textRect is also
	 * hit-tested on touch-up.
	 */
	private Rect2 arrowRect;
	private Rect2 textRect;
	private int textColor;
	private int focusedTextColor;
	private int fontSize;
	private int cornerRadius;
	private int strokeColor;
	private Size arrowSize;
	private int arrowWidth;
	private ImageHolder hintBox;
	private ImageHolder iconBox;
	private ImageHolder overlayBox;
	private ImageHolder overlayClickBox;
	private String hintKey;
	private String selectIconKey;
	private String overlayKey;
	private String overlayClickKey;
	public String url4;
	public String target;
	private boolean clickedWithUrl;
	/**
	 * Set on touch-down and cleared by the next drawContent, so the pressed overlay shows for
	 * exactly one paint.
	 */
	private boolean showOverlay;
	private boolean useTransparent;
	private int displayMode;
	private int itemPadding;
	public Function scriptHandler;
	/**
	 * Index that onShow restores; initWithParent sets it only when a child is marked selected and
	 * the select has no value of its own.
	 */
	private int initialSelected;
	private int backColor;
	//100 表示下拉区域在右侧
	private int layoutMode;
	private int paintStyle;
	
	/**
	 * Written by the touch-up handler and read by isScrollable to decide which popup to open.
	 */
	ClickState clickState = ClickState.NOCLICK;
	public String pleaseSelectText;
	/**
	 * Order matters: the defaults below must be in place before loadViewAttributes and
	 * loadViewConfig, because those two use padding, fontSize and itemPadding as fallbacks.
	 */
	public SelectView(HtmlNode node)
	{
		super(node);
		options = new ArrayList(0);
		selectedIndex = -1;
		focused = false;
		suppressUpdate = false;
		this.clickedWithUrl = false;
		this.showOverlay = false;
		this.useTransparent = false;
		displayMode = 1;
		this.scriptHandler = null;
		this.initialSelected = 0;
		this.contentRect = new Rect2();
		flags |= 1;
		this.arrowRect = new Rect2();
		this.textRect = new Rect2();
		this.padding = new Padding(12, 8, 12, 8);
		// The arrow area is a fixed 40dp wide; onLayout also uses it as the minimum value for
		// spacing.
		this.arrowWidth = AppUtil.dipToPx(40);
		this.arrowSize = new Size(AppUtil.dipToPx(24), AppUtil.dipToPx(24));
		this.layoutMode = 100;
		this.paintStyle = Painter.ROUND_LEFT;
		this.contentWidth = ColorDefaults.DEFAULT_COLOR;
		this.pleaseSelectText = "";

		// Options get 6 units of padding on devices reporting type "pad" and 4 otherwise;
		// attribute 766 may override this, and the result is passed to measurePopup.
		itemPadding = (AppConfig2.getInstance().getDeviceType().equalsIgnoreCase("pad")) ? 6:4; 
		this.loadViewAttributes();
		this.loadViewConfig();
	}
	
	private void loadViewAttributes(){
		// With no attribute map, every field keeps its constructor default.
		AttrMap attr = this.getAttributes();
		if(attr != null){
			this.hidden   = attr.getBoolean(767, false);
			this.backColor = ColorParser.parseColor(attr.getString(727, ""), 0, 0, false);
			this.value = attr.getString(201, "");
			this.tooltip = this.value;
			this.name = attr.getString(200, "select");
			this.disabled = attr.getBoolean(222, false);
			this.busy = attr.getBoolean(215, false);
			this.target = attr.getString(234, "_blank");
			this.label = attr.getString(198, "");
			// A zero color from attribute 197 is treated as unset and replaced by the prompt
			// color.
			this.contentWidth = attr.getColor(197, StringResources.PROMPT_COLOR, true);
			if(this.contentWidth == 0){
				this.contentWidth = StringResources.PROMPT_COLOR;
			}
			this.itemPadding   = AppUtil.parseInt(attr.getString(766, ""), this.itemPadding);
			this.pleaseSelectText   = attr.getString(382, "");
			// An empty prompt falls back to a localized string; the prompt becomes the title bar
			// of the option-list popup.
			if (pleaseSelectText == null || pleaseSelectText.length() <= 0){
				this.pleaseSelectText = StringResources.getString("exmobi_pleaseselect",GaeaManager.getAppContext());
			}
		}
	}
	
	private void loadViewConfig(){
		// Starts from the StringResources values; a style rule found below overrides them.
		this.cornerRadius = StringResources.BORDER_COLOR;
		this.textColor	= StringResources.BACKGROUND_COLOR;
		this.strokeColor = StringResources.BUTTON_COLOR;
		this.tempX          = StringResources.TEXT_COLOR;
		this.focusedTextColor =StringResources.DISABLED_BACKGROUND_COLOR;
		this.fontSize   = AppUtil.getFontSize(1.0, isScaled());
		
		HtmlPage2 htmlPage2 = this.getPage();
		String   styleName = this.getAttributes().getString(203, "");
		// Looks up a style rule for view type 56, the same code getViewType returns, using the
		// page's app id and the style name from attribute 203; without a rule the image holders
		// remain null until applyLayout creates them.
		ViewStyle style = StyleManager.getInstance().findStyleRule(56, htmlPage2.appId, styleName);
		if(style != null){
			this.padding.left   = style.properties.getPaddingLeft(this.padding.left);
			this.padding.top    = style.properties.getPaddingTop(this.padding.top);
			this.padding.right  = style.properties.getPaddingRight(this.padding.right);
			this.padding.bottom = style.properties.getPaddingBottom(this.padding.bottom);
			this.cornerRadius = style.properties.getBorderColor(this.cornerRadius, false);
			this.contentWidth = style.properties.getPromptColor(StringResources.PROMPT_COLOR, false);
			this.tempX          = style.properties.getColor(this.tempX, false);
			this.textColor	= style.properties.getBackgroundColor(this.textColor, false);
			this.strokeColor	= style.properties.getButtonBackgroundColorValue(this.strokeColor, false);
			this.scrollX   = style.properties.getBorderRadius(AppUtil.dipToPx(4));
			this.fontSize   = style.properties.getFontSizeValue(this.fontSize, this.isScaled());
			this.layoutMode = style.properties.getButtonAlign(this.layoutMode);
			this.baseFontSize = style.properties.getBorderSize(AppUtil.dipToPx(1));
			this.hintKey = style.properties.getBackgroundImage("");
			// The holders are only resolved here; applyLayout is what loads their bitmaps.
			this.hintBox = new ImageHolder();
			AppUtil.resolveImage(this.hintKey, this.hintBox, this, null);
			this.selectIconKey = style.properties.getIcon();
			this.iconBox = new ImageHolder();
			AppUtil.resolveImage(this.selectIconKey, this.iconBox, this, ImageKind.SYSTEM_SELECT_ICON);
			this.overlayKey = style.properties.getOverlay();
			this.overlayBox = new ImageHolder();
			AppUtil.resolveImage(this.overlayKey, this.overlayBox,this, ImageKind.SYSTEM_COMMON_OVERLAY);
			this.overlayClickKey = style.properties.getOverlayClick();
			this.overlayClickBox = new ImageHolder();
			AppUtil.resolveImage(this.overlayClickKey, this.overlayClickBox, this, ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
			this.useTransparent = style.properties.getInitialShowScroll(false);
		}
	}
	
	/**
	 * Runs once, from the first onDraw. Each styleSheet getter receives the current field as its
	 * default, so properties absent from the inline style keep the values set earlier. It then
	 * resolves each of the four images and loads system images from systemPath, and other images
	 * from path unless they are deferred.
	 */
	private void applyLayout() {
		this.displayMode = styleSheet.getWindowType(this.displayMode);
		this.cornerRadius = styleSheet.getBorderColor(this.cornerRadius, false);
		this.tempX          = styleSheet.getColor(this.tempX, false);
		this.contentWidth = styleSheet.getPromptColor(this.contentWidth, false);
		this.textColor	= styleSheet.getBackgroundColor(this.textColor, false);
		this.strokeColor	= styleSheet.getButtonBackgroundColorValue(this.strokeColor, false);
		this.scrollX   = styleSheet.getBorderRadius(this.scrollX);
		this.layoutMode = styleSheet.getButtonAlign(this.layoutMode);
		this.baseFontSize = styleSheet.getBorderSize(this.baseFontSize);
		this.useTransparent = styleSheet.getInitialShowScroll(this.useTransparent);
		
		ImageLoader2 imageLoader = GaeaManager.viewManager;
		this.hintKey = styleSheet.getBackgroundImage("");
		if (this.hintBox == null){
			this.hintBox = new ImageHolder();
		}
		AppUtil.resolveImage(this.hintKey, this.hintBox, this, null);
		// The hint image has no system fallback and is loaded only when its resolved path is
		// non-empty.
		if (this.hintBox.path != null && this.hintBox.path.length() > 0){
			this.hintBox.image = imageLoader.loadImage(this.hintBox.path, HtmlPage2.getCurrentContext());
		} 
		this.selectIconKey = styleSheet.getIcon();
		if (this.iconBox == null){
			this.iconBox = new ImageHolder();
		}
		AppUtil.resolveImage(this.selectIconKey, this.iconBox, this, ImageKind.SYSTEM_SELECT_ICON);
		if (this.iconBox.isSystem ) {
			this.iconBox.image = imageLoader.loadImage(this.iconBox.systemPath, HtmlPage2.getCurrentContext());
		} else if(!this.iconBox.deferred) {
			this.iconBox.image = imageLoader.loadImage(this.iconBox.path, HtmlPage2.getCurrentContext());
		}
		this.overlayKey = styleSheet.getOverlay();
		if (this.overlayBox == null){
			this.overlayBox = new ImageHolder();
		}
		AppUtil.resolveImage(this.overlayKey, this.overlayBox,this, ImageKind.SYSTEM_COMMON_OVERLAY);
		if (this.overlayBox.isSystem) {
			this.overlayBox.image = imageLoader.loadImage(this.overlayBox.systemPath, HtmlPage2.getCurrentContext());
		} else if(!this.overlayBox.deferred) {
			this.overlayBox.image = imageLoader.loadImage(this.overlayBox.path, HtmlPage2.getCurrentContext());
		}
		this.overlayClickKey = styleSheet.getOverlayClick();
		if (this.overlayClickBox == null){
			this.overlayClickBox = new ImageHolder();
		}
		AppUtil.resolveImage(this.overlayClickKey, this.overlayClickBox, this, ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
		if (this.overlayClickBox.isSystem) {
			this.overlayClickBox.image = imageLoader.loadImage(this.overlayClickBox.systemPath, HtmlPage2.getCurrentContext());
		} else if(!this.overlayClickBox.deferred) {
			this.overlayClickBox.image = imageLoader.loadImage(this.overlayClickBox.path, HtmlPage2.getCurrentContext());
		}
	}
	
	@Override
	public void onDraw(Painter painter, Rect2 bounds, Context appContext, Callback uiContext)
	{
		// menuPos is reset from bounds on every draw because drawContent insets it in place;
		// without the reset, the inset would accumulate from frame to frame.
		menuPos.set(bounds);
		// The loaded flag keeps image loading out of the per-frame path.
		if(this.loaded == false){
			this.applyLayout();
			loaded = true;
		}
		
		// drawContent must run first, because it calls layoutContent, which sets the textRect that
		// drawText reads.
		drawContent(painter, this.menuPos, appContext);
		drawText(painter, this.menuPos,appContext);
	}
	
	@Override
	public int getDefaultStyle(int requestCode, Context appContext)
	{
		// Request 0 returns the row height and request 1 returns the spacing, both computed in
		// onLayout; any other code returns 0.
		int ret = 0;
		switch (requestCode)
		{
			case 0:
				ret = this.rowIndex;
				break;
			case 1:
				ret = this.spacing;
				break;
		}
		return ret;
	}
	
	//判断作为下拉的节点的序号
	public int indexOfOption(OptionItem2 option){
		return options.indexOf(option);
	}
	
	@Override
	public void onLayout(int x, int y, int width, int height, Context appContext) {
		// Ignores the passed geometry and computes only the text style and sizes. For example, a
		// font height of 20 with left and right padding of 12 each gives a spacing of 44, which is
		// then raised to arrowWidth if that is larger.
		this.fontSize = this.styleSheet.getFontSizeValue(this.fontSize, this.isScaled());
		this.contentStyle = new TextStyle(8, this.fontSize);
		this.rowIndex = AppUtil.getDefaultHeight();
		this.spacing = AppUtil.getFontHeight(this.contentStyle) + this.padding.left + this.padding.right;
		this.spacing = Math.max(this.spacing, this.arrowWidth);
	}
	
	//根据子节点生成选项
	@Override
	public void initWithParent(HtmlView2 parent, Context appContext) {
		// Each child node becomes an option indexed by position, and its caption comes from
		// attribute 201 of the child's first child. The existing options are replaced only when
		// there is at least one child.
		super.initWithParent(parent, appContext);
		this.loadPadding();
		HtmlNode selectNode = this.node;
		int count = selectNode.getChildCount();
		if(count > 0){
			options.clear();
			for(int i=0; i < count; i++){
				OptionItem2 item = new OptionItem2();
				HtmlNode optionNode = selectNode.getChild(i);
				item.index = i;
				item.selected = optionNode.attributes.getBoolean(232, false);
				HtmlNode textNode = optionNode.getChild(0);
				if(textNode != null){
					item.caption = textNode.attributes.getString(201, "");
				}
				item.onclick = optionNode.attributes.getString(219, "");
				item.disabled = optionNode.attributes.getBoolean(222, false);
				item.target = optionNode.attributes.getString(234, "_blank");
				item.urlType = optionNode.attributes.getString(287, "");
				item.fileName = optionNode.attributes.getString(357, "");
				options.add(item);
				// When several children are marked selected, the last one that is not disabled
				// wins; a disabled child is never chosen.
				if(item.selected && !item.disabled){
					this.selectedIndex = i;
				}
			}
			OptionItem2 selected = null;
			if(this.selectedIndex >= 0){
				selected = (OptionItem2)options.get(this.selectedIndex);
			}
			this.value = this.getAttributes().getString(201, "");
			// An explicit value on the select takes precedence. Otherwise the selected caption
			// becomes the value and tooltip, and its index becomes initialSelected, for onShow to
			// restore.
			if(selected != null && this.value.trim().length() == 0){
				this.initialSelected = this.selectedIndex;
				this.tooltip = selected.caption;
				this.getAttributes().put(Integer.valueOf(201), this.tooltip);
			}
		}
	}
	
	//设置 select 选中新值为value
	public void selectValue(String value) {
		// Matches on caption, not value, and the first match wins. A null argument does nothing; a
		// value that matches no caption is still stored, and selectedIndex is left unchanged.
		if(value != null){
			for(int i=0; i < this.options.size(); i++){
				OptionItem2 option = (OptionItem2)this.options.get(i);
				if(value.equals(option.caption)){
					this.selectedIndex = i;
					break;
				}
			}

		    this.value = value;
			AttrMap attributes = this.getAttributes();
			attributes.put(Integer.valueOf(201), this.value);
		}
	}
	
	@Override
	public void onTextCommit(String text, Object data, int code) {
		// An empty commit keeps the old value, but it still ends suppression so the text is drawn
		// again; a non-empty commit is trimmed before it is stored.
		if(text != null && text.length() > 0)
		{
			this.value = text.trim();
			AttrMap attR = this.getAttributes();
			attR.put(Integer.valueOf(201), value);
		}
		suppressUpdate = false;
	}
	
	@Override
	public boolean canHandleEvent(ChannelSender sender)
	{
		AttrMap map = this.getAttributes();
		if(!map.getBoolean(222, false))
		{
			String nodeName = map.getString(200, "");
			if(nodeName.length() > 0)
			{
				String value = map.getString(201, "");
				int index = value.indexOf(".@%#*");
				if(index >= 0)
				{
					value = value.substring(0, index);
				}

				if(this.selectedIndex >= 0 && this.selectedIndex < this.options.size()){
					OptionItem2 item = (OptionItem2)this.options.get(this.selectedIndex);
					if(item != null && item.disabled){
						if(value.equalsIgnoreCase(item.value)){
							return true;
						}
					}
				}
				sender.addField(nodeName, value);
			}
		}
		return true;
	}
	
	@Override
	public boolean onEvent(TouchDownEvent event)
	{
		// A disabled or busy view does not take the press, and returns false.
		if(this.disabled == true || this.busy == true){
			return false;
		}
		// pendingUpdate lets the touch-up act only on a press that began on this view.
		this.pendingUpdate = true;
		this.showOverlay = true;
		event.pressTask.downView = this;
		super.requestFocus(true);
		this.refreshDisplay();
		this.requestRedraw();
		return true;
	}
	
	@Override
	public boolean onEvent(TouchUpEvent event)
	{
		// Event coordinates are shifted by the menuPos origin into the space of textRect; for
		// example, an event x of 30 with menuPos.x of 100 is tested as 130.
		if(this.pendingUpdate && !this.isOutsideMenu(event.x, event.y))
		{
			int clickedX = event.x + this.menuPos.x;
			int clickedY = event.y + this.menuPos.y;
			event.pressTask.upView = this;

			// While disabled or busy, the release is consumed but clickState is left as it was.
			if(this.disabled || this.busy)
			{
				return true;
			}

			// A tap in the text area leads to inline editing, and a tap anywhere else (the arrow
			// area) leads to the option list.
			if(this.textRect.contains(clickedX, clickedY))
			{
				this.clickState = ClickState.RIGHTTEXTRECT;
			}
			else
			{
				this.clickState = ClickState.VIEWRC;
			}
		}
		return true;
	}
	
	@Override
	public boolean onEvent(ActionEvent event) {
		// Type 11 stores the returned text untrimmed, unlike onTextCommit. Every event type
		// returns false.
		switch(event.getType()){
		
		//string字符串类型的返回值
		case 11:
			this.value = ((TextEvent)event).text;
			AttrMap attr = this.getAttributes();
			attr.put(Integer.valueOf(201), this.value);
			this.suppressUpdate = false;
			break;
		default:
			break;
		}
		return false;
	}
	
	//添加子项
	public boolean addOption(OptionItem2 item, int index){
		// A null item is rejected. An index out of range appends the item, and the selection moves
		// to it only if the item is flagged selected.
		if(item == null){
			return false;
		}
		
		if(index < 0 || index >= options.size()){
			options.add(item);
			if(item.selected){
				this.selectedIndex = options.size()-1 ;
				this.requestRedraw();
			}
		}else{
			// Inserting at or before the current selection shifts selectedIndex by one so it keeps
			// pointing at the same item; for example, with 2 selected, an insert at 1 makes it 3.
			// When nothing is selected (-1), the index is never shifted.
			options.add(index, item);
			if(index <= this.selectedIndex){
				this.selectedIndex++;
			}
		}
		
		// Layout and repaint are requested only while the view is visible.
		if(this.visible == true)
		{
			RedrawRequest request = new RedrawRequest();
			request.needLayout = true;
			request.needRepaint = true;
			this.refreshView(request);
		}
		
		return true;
	}
	
	//设置选中下标并更新 value
	public void setSelectedIndex(int index){
		// Writes the caption to attribute 201 without changing any item's selected flag; an
		// out-of-range index is ignored.
		if(index < options.size() && index >= 0){
			this.selectedIndex = index;
			OptionItem2 item = (OptionItem2)options.get(this.selectedIndex);
			AttrMap attr = this.getAttributes();
			attr.put(Integer.valueOf(201), item.caption);
		}
	}
	
	@Override
	public boolean requestFocus(boolean focus)
	{
		// On focus loss, the page is resumed and suppression ends, so the stored value is painted
		// again.
		super.requestFocus(focus);
		
		if(!focus)//失去焦点
		{
			GaeaManager.getInstance().resumePage(getPage());
	        
			this.suppressUpdate = false;
			this.requestRedraw();
		}
		return true;
	}
	
	//获取option节点属性
	public ArrayList getOptions() {
		return options;
	}
	
	//选中option下标的子项
	public void selectItem(int index){
		// With a non-empty caption, this option becomes the only flagged one and the value is
		// rebuilt from the flags. An empty caption clears the value but keeps the new index, and
		// an out-of-range index clears the value while leaving selectedIndex alone.
		if(index >= 0 && index < options.size()){
			this.selectedIndex = index;
			OptionItem2 item = (OptionItem2)options.get(index);
			if(item.caption != null && item.caption.length() > 0){
				clearSelection();
				item.selected = true;
				updateValueFromSelection();
			}else{
				AttrMap attr = this.getAttributes();
				attr.put(Integer.valueOf(201), "");
			}
		}else{
			AttrMap attr = this.getAttributes();
			attr.put(Integer.valueOf(201), "");
		}
	}
	
	public void setHidden(boolean hidden)
	{
		// Stores the flag in busy, and as text in attribute 215, the key loadViewAttributes reads
		// busy from.
		this.busy = hidden;
		AttrMap attributes = this.getAttributes();
		attributes.put(Integer.valueOf(215), String.valueOf(this.busy));
		if(this.visible)
		{
			this.requestRedraw();
		}
	}
	
	@Override
	public int getViewType() {
		return 56;
	}
	
	@Override
	public void setDisabled(boolean disabled)
	{
		AttrMap attributes = this.getAttributes();
		// Stored as the text "true" or "false", which canHandleEvent reads back as a boolean;
		// unlike addOption, this relayouts whether or not the view is visible.
		attributes.put(Integer.valueOf(222), String.valueOf(disabled));
		this.disabled = disabled;
		RedrawRequest request = new RedrawRequest();
		request.needLayout = true;
		request.needRepaint = true;
		this.refreshView(request);
	}
	
	//通过下标删除子项
	public boolean removeOption(int index){
		// Afterwards the selection becomes the first option still flagged selected, or 0 when none
		// is flagged.
		if(index < 0 || index >= options.size()){
			return false;
		}else{
			options.remove(index);
			this.selectedIndex	= 0;
			for(int i=0; i < options.size(); i++){
				OptionItem2 item = (OptionItem2)options.get(i);
				if(item.selected){
					this.selectedIndex = i;
					break;
				}
			}
			
			this.requestRedraw();
			return true;
		}
	}
	
	//释放子项
	@Override
	public void release(){
		// Also clears each item's extras before the list is dropped. Drawing and event methods use
		// these fields without null checks, so no such call should follow release.
		if(options != null && !options.isEmpty()){
			for(int i=0; i < options.size(); i++){
				OptionItem2 item = (OptionItem2)options.get(i);
				item.extras.clear();
				item.extras = null;
			}
			options.clear();
			options  = null;
		}
		
		this.menuPos = null;
		this.scriptHandler = null;
		this.textRect = null;
		this.arrowRect = null;
		this.arrowSize = null;
		if (this.iconBox != null){
			this.iconBox.release();
			this.iconBox = null;
		}
		if (this.overlayBox != null) {
			this.overlayBox.release();
			this.overlayBox = null;
		}
		if (this.overlayClickBox != null) {
			this.overlayClickBox.release();
			this.overlayClickBox = null;
		}
		if (this.hintBox != null) {
			this.hintBox.release();
			this.hintBox = null;
		}
	}
	
	//选项个数
	public int getOptionCount()
	{
		return options.size();
	}
	
	@Override
	public void onRename(String name){
		// The new name is matched as an option caption via selectValue.
		this.selectValue(name);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public boolean handleEvent(ActionEvent event, Context appContext)
	{
		// Type 16 carries the index chosen in the popup. clickedWithUrl becomes true for any
		// non-null onclick, but openLink itself ignores an empty one. selectItem then updates the
		// flags and attribute 201, and the method returns false.
		switch(event.getType())
		{
		case 16:
			int newSelectedIndex = ((ItemSelectEvent)event).index;
			OptionItem2 item = (OptionItem2)options.get(newSelectedIndex);
			this.url4 = item.onclick;
			this.clickedWithUrl = this.url4 != null;
			this.selectedIndex = newSelectedIndex;
			//选中此下标
			this.selectItem(newSelectedIndex);
			if(this.clickedWithUrl){
				openLink(appContext);
			}
			this.requestRedraw();
			break;
		}
		return false;
	}
	
	@Override
	public String getIdentifier()
	{
		return this.id;
	}
	
	@Override
	public void onShow()
	{
		//选中的index
		this.selectedIndex = this.initialSelected;

		if(this.tooltip == null)
		{
			this.tooltip = "";
		}

		this.value = this.tooltip;
		AttrMap attributes = this.getAttributes();
		attributes.put(Integer.valueOf(201), this.value);
	}
	
	public int getSelectedIndex() {
		return this.selectedIndex;
	}
	
	@Override
	public boolean isScrollable()
	{
		// Clears the press state, then opens the option list just below menuPos for an arrow-area
		// tap, or the inline input for a text-area tap. Returns false.
		clickedWithUrl = false;
		pendingUpdate = false;
		if(this.clickState == ClickState.VIEWRC){
			
			showOptionList(menuPos.x, menuPos.bottom() );
			
		}else if(this.clickState == ClickState.RIGHTTEXTRECT){
			this.focused = false;
			
			showPopup();
		}
		return false;
	}
	
	/**
	 * 弹出输入框
	 */
	private void showPopup()
	{
		// Does nothing while busy or disabled.
		if(this.busy == true || this.disabled == true){
			return;
		}
		
		GaeaManager exManager = GaeaManager.getInstance();
		HtmlPage2 page = getPage();
		exManager.dismissPage(page);//隐藏 PopList
		String tempStr = null;
		this.instanceCounter = this.backColor;
		AttrMap attr = this.getAttributes();
		tempStr = attr.getString(201, "");//获取 SELECT 中选中值
		
		//输入框区域
		Rect2 rect = new Rect2(this.textRect.x + this.padding.bottom,this.menuPos.y - AppUtil.scaleSize(3), 
								this.textRect.width - this.padding.bottom,this.menuPos.height + AppUtil.scaleSize(1));
		InputInfo data       = new InputInfo();
		data.text            = tempStr;
		data.bounds.set(rect);
		data.editable            = true;
		data.multiLine   = false;
		data.textColor       = this.tempX;
		data.textStyle       = this.contentStyle;
		data.inputType         = 1;
		exManager.showScreen(this, data, this.getPage());
		// Suppression stops drawText from painting the value underneath the input box until a
		// commit or focus loss.
		this.suppressUpdate = true;
		this.requestRedraw();
	}
	
	private void clearSelection()
	{
		for(int i=0; i < this.options.size(); i++){
			OptionItem2 item = (OptionItem2)this.options.get(i);
			item.selected = false;
		}
	}
	
	//判断SELECT 某一项是否被选中 更新 value 值
	private void updateValueFromSelection()
	{
		// Joins the captions of flagged options with ";" and drops the final separator; for
		// example, flagged A and C give "A;C". With nothing flagged, the first caption is used,
		// and an empty list gives "".
		StringBuffer buff = new StringBuffer();
		for(int i=0; i < this.options.size(); i++)
		{
			OptionItem2 item = (OptionItem2)this.options.get(i);
			if(item.selected == true){
				buff.append(item.caption).append(";");
			}
		}
		
		if(buff.length() == 0 && this.options.size() > 0){
			OptionItem2 item = (OptionItem2)this.options.get(0);
			buff.append(item.caption).append(";");
		}
		
		String value = buff.toString();
		if(value.length() == 0)
		{
			AttrMap attr = this.getAttributes();
			attr.put(Integer.valueOf(201), "");
		}
		else
		{
			//去掉原字符最后的“；”
			value = value.substring(0, value.length()-1);
			AttrMap attr = this.getAttributes();
			attr.put(Integer.valueOf(201), value);
		}
	}
	
	@Override
	public void onUnload()
	{
		super.onUnload();
	}
	/**
	 * The link target comes from the select's own attribute 234, not from the item, and the MIME
	 * type is taken from charset.
	 */
	private void openLink(Context context){
		HtmlPage2 page = this.getPage();
		AttrMap attr = this.getAttributes();
		if (this.url4 != null && url4.length() > 0){
			AttrItem  page_attr = createLinkWithDefaults(this.normalizeUrl(this.url4), "", "", AppUtil.parseTarget(attr.getString(234, "")));
			page_attr.mimeType    = this.charset;
			page.openLink(page_attr, this, false, context);
		}
	}
		
	/**
	 * The fill color is textColor, or focusedTextColor when the view is disabled or busy and not
	 * hidden. The frame is drawn first, then the body beside the arrow, the arrow fill, the
	 * overlay, the icon, and finally the text-area fill and hint image.
	 */
	private void drawContent(Painter painter, Rect2 bounds, Context appContext) {
		int backcolor = this.textColor;
		
		if (!hidden){
			if (this.disabled || this.busy){
				backcolor = focusedTextColor;
			} 
		}
		//绘制背景边框
		painter.drawFrame(bounds, backcolor, 
				cornerRadius, 
				scrollX, baseFontSize, false, -1.0);
		// Mode 100 puts the arrow on the right, so the body keeps its left corners rounded; the
		// other branch offsets the body past the arrow and rounds its right corners.
		if (this.layoutMode == 100){
			//绘制主体内容部分
			Rect2 tempRect = new Rect2(bounds.x, 
										bounds.y,
										bounds.width - this.arrowRect.width, 
										bounds.height);
			tempRect.inset(-AppUtil.getBorderInset(this.baseFontSize));
			painter.fillRect(tempRect, this.scrollX, 1, 
					backcolor, Painter.ROUND_LEFT, 
					Paint.Style.FILL);
		}else{
			//绘制主体内容部分
			Rect2 tempRect = new Rect2(bounds.x + this.arrowRect.width, 
										bounds.y,
										bounds.width - this.arrowRect.width, 
										bounds.height );
			tempRect.inset(-AppUtil.getBorderInset(this.baseFontSize));
			painter.fillRect(tempRect, this.scrollX, 1, 
					backcolor, Painter.ROUND_RIGHT, 
					Paint.Style.FILL);
		}
		
		// This adjusts menuPos itself by the border inset plus one pixel before layoutContent
		// splits it.
		bounds.inset(-AppUtil.getBorderInset(this.baseFontSize) - 1 );
		layoutContent(bounds);
		// The arrow fill rounds its outer side: right corners when it sits on the right, left
		// corners otherwise.
		if (this.layoutMode != 100){
			this.paintStyle = Painter.ROUND_LEFT;
		}else {
			this.paintStyle = Painter.ROUND_RIGHT;
		}
		//绘制下拉控制区域边框
		if(this.disabled || this.busy){
			painter.fillRect(arrowRect, this.scrollX, 0, 
					backcolor, 
					this.paintStyle, Paint.Style.FILL);
		}else{
			painter.fillRect(arrowRect, this.scrollX, 0, 
					this.strokeColor, 
					this.paintStyle, Paint.Style.FILL);
		}
		
		//绘制下拉控制区域：按下状态
		if (this.showOverlay){
			this.showOverlay = false;
			if (this.overlayClickBox.image != null) {
				painter.drawImage(this.overlayClickBox.image,painter.getPaint(), arrowRect, this);
			}
		//绘制下拉控制区域：非按下状态
		}else if (this.overlayBox.image  != null){
			painter.drawImage(this.overlayBox.image,painter.getPaint(), arrowRect,  this);
		}
		//绘制下拉图标
		if (this.iconBox.image != null) {
			new Rect2(this.arrowRect );
			Rect2 centeredRect = AppUtil.centerRect(this.arrowRect, arrowSize.width, arrowSize.height);
			painter.drawImage(this.iconBox.image, painter.getPaint(),centeredRect,  this);
		}
		// With the arrow on the left, the text area starts after the arrow and is narrowed by
		// baseFontSize, the border size read from the style.
		if (this.layoutMode != 100){
			this.paintStyle = Painter.ROUND_RIGHT;
			this.textRect.x = this.arrowRect.x + this.arrowRect.width;
			this.textRect.width = this.textRect.width - this.baseFontSize;
		}else {
			this.paintStyle = Painter.ROUND_LEFT;
		}
		//绘制主体内容部分
		painter.fillRect(textRect, this.scrollX, 0, 
				backcolor, 
				this.paintStyle, Paint.Style.FILL);
		//绘制主体内容部分
		if (this.hintBox.image != null){
			painter.drawImage(this.hintBox.image,painter.getPaint(), this.textRect, this);
		}
	}
	
	//控件下拉LAYOUT布局分配
	private void layoutContent( Rect2 contentRect) {

		// Example: a content rect at x 0, width 300, with an arrowWidth of 80 in mode 100 puts the
		// arrow at x 220. textRect copies menuPos, which is the same inset rectangle passed in
		// from drawContent, minus the arrow's width.
		this.arrowRect.set(contentRect);
		if (this.layoutMode == 100){
			this.arrowRect.x += contentRect.width - this.arrowWidth;
		}
		this.arrowRect.width = this.arrowWidth;
		this.textRect.set(menuPos);
		this.textRect.width = this.menuPos.width - this.arrowRect.width;
	}
	
	/**
	 * 弹出 PopList 框
	 */
	private void showOptionList(int x, int y)
	{
		// An empty option list opens nothing.
		if(this.options.size() <= 0){
			return;
		}
		
		applyZoom();
		PageTemplateRequest request = new PageTemplateRequest();
		request.isPopup = true;
		StringBuffer buff = new StringBuffer();
		// The page orientation, when set, is copied onto the popup's html element.
		if(getPage().orientation != null && getPage().orientation.length() > 0)
		{
			buff.append("<html");
			buff.append(" orientation=\"").append(getPage().orientation);
			buff.append("\">");
		} else {
			buff.append("<html>");
		}
		buff.append("<head><title show=\"false\" /></head>\r\n");
		buff.append("<header style=\"background-color:transparent\">\r\n");
		buff.append("<poppagetitlebar >").append(AppUtil.escapeXml(this.pleaseSelectText)).append("</poppagetitlebar>");
		buff.append("</header>\r\n");
		buff.append("<body style=\"background-color:transparent;margin:0;padding:0\" >");
		buff.append("<option>");
		// Each option becomes an item element with XML-escaped attributes; only the item at
		// selectedIndex is marked selected, and disabled items carry disabled="true".
		for(int i=0; i < this.options.size(); i++)
		{
			OptionItem2 item = (OptionItem2)this.options.get(i);
			buff.append("<item value=\"").append(AppUtil.escapeXml(item.value));
			buff.append("\" caption=\"").append(AppUtil.escapeXml(item.caption));
			buff.append("\" onclick=\"").append(AppUtil.escapeXml(item.onclick));
			buff.append("\" urltype=\"").append(AppUtil.escapeXml(item.urlType));
			buff.append("\" filename=\"").append(AppUtil.escapeXml(item.fileName));
			buff.append("\" target=\"").append(AppUtil.escapeXml(item.target));
			if(i == this.selectedIndex){
				buff.append("\" selected=\"").append("selected");
			}
			if(item.disabled){
				buff.append("\" disabled=\"true");
			}
			buff.append("\" />");
		}
		buff.append("</option>").append("</body>").append("</html>");
		
		request.content = buff.toString();
		request.cacheable = false;
		request.windowType = 1;
		request.autoSize = true;
		// Popup bounds are sized from the option count and itemPadding.
		AppUtil.measurePopup(request.bounds, this.options.size(), this.itemPadding,
				false, this.options, getPage());
		request.isPopup = true;
		request.sourceView = this;
		request.transparent = this.useTransparent;
		HtmlPage2 page =this.getPage();
		if(page!=null){
			request.appId=page.appId;
		}
		request.windowType = 1;
		request.itemCount = this.options.size();
		// displayMode 2, read from the style's window type, gives rounded corners of 30; other
		// modes give 3.
		if (displayMode == 2){
			request.cornerRadius = 30;
		} else {
			request.cornerRadius = 3;
		}
		// The popup request is handed to the dispatcher under code 0; the user's pick returns as
		// event type 16 in handleEvent.
		MessageDispatcher.getInstance().dispatch(
				0,
				request,
				GaeaManager.getAppContext());
	}
	
	//绘制选中值或提示文字
	private void drawText(Painter painter, Rect2 bounds, Context appContext)
	{
		String text = null;
		// The text is placed inside textRect, shifted right by padding.bottom.
		Rect2 newRect = new Rect2(textRect);
		newRect.x += padding.bottom;
		newRect.width  -= padding.bottom ;
		AttrMap attr = this.getAttributes();
		text = attr.getString(201, "");
		// Nothing is painted while the inline input is open.
		if(this.suppressUpdate == false){
			if(text.length() > 0){
				boolean isDisabled = false;
				if(this.selectedIndex >= 0 && this.selectedIndex < this.options.size()){
					OptionItem2 item = (OptionItem2)this.options.get(this.selectedIndex);
					if(item != null && item.disabled){
						isDisabled = true;
					}
				}
				int color = 0;
				if (hidden){
					color = tempX;
				} else {
					// The disabled color is used when the view is disabled or busy, or the
					// selected option is disabled; hidden overrides all of these and keeps the
					// normal color.
					color = disabled || isDisabled ||  this.busy ? 
						StringResources.DISABLED_TEXT_COLOR : this.tempX;
				}
				painter.drawText(text, color, newRect, 0
					, 50, this.contentStyle, -1);
			}else{
				// With no value, the label is painted as a placeholder in the prompt color held in
				// contentWidth.
				if(text.length() <= 0 && this.label.length() > 0){
					int color = 0;
					if (hidden){
						color = this.contentWidth;
					} else {
						color = disabled || busy ? 
							StringResources.DISABLED_TEXT_COLOR : this.contentWidth;
					}
					painter.drawText(this.label, color, newRect, 0
						, 50, this.contentStyle, -1);
				}
			}
		}
	}
	
	//获取选中的值
	public String getSelectedValue(){
		// Refreshes the value field from attribute 201, so getHint and getValue both report the
		// current attribute.
		AttrMap attrs = this.getAttributes();
		this.value = attrs.getString(201, "");
		return this.value;
	}
	
	//清空 select 中全部子项值
	public boolean clearOptions(){
		// Resets the index to none but leaves attribute 201 untouched, so the old value is still
		// drawn; always returns true.
		options.clear();
		if(this.selectedIndex != -1){
			this.selectedIndex = -1;
		}
		this.requestRedraw();
		return true;
	}
	
	//获得select hint
	@Override
	public String getHint(){
		return this.getSelectedValue();
	}

	@Override
	public String getValue(){
		return this.getSelectedValue();
	}

}
