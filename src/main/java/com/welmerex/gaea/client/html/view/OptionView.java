/*
 * Implements a drop-down select control drawn on a canvas, with a caption area and a square button
 * holding an overlay and an icon. The constructor reads attributes and theme defaults,
 * initWithParent builds the OptionItem2 list from child nodes, and onDraw applies the style sheet
 * once and then paints the frame and the selected caption. A touch down sets pendingUpdate, and
 * isScrollable consumes that flag to call showOptions. showOptions posts markup for a popup page,
 * and the chosen row comes back through handleEvent as event type 16. selectedIndex, the items
 * list and attribute 201 are shared state. Attribute 201 holds the selection as a raw value, as
 * "value.@%#*caption", or as a semicolon-joined list, depending on which method last wrote it.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.OptionSelectEvent;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.PageTemplateRequest;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.util.ArrayList;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class OptionView extends HtmlView2 {
	public Function jsFunction;
	public ScriptableObject scope;
	public String url8;
	public String target;
	/**
	 * Holds OptionItem2 entries in display order; selectedIndex, the popup rows and the node
	 * children written by markSelected all index into this list.
	 */
	public ArrayList items = new ArrayList(0);
	public String emptyHint;
	public TextStyle font;
	/**
	 * Popup rows shown before scrolling. It starts at 6 on a "pad" device type and at 4 otherwise,
	 * then attribute 766 can override it, then the style sheet's show number can override that.
	 */
	private int visibleCount;
	private String titleText;
	private String iconName;
	private String overlayName;
	private String overlayClickName;
	private ImageHolder titleHolder;
	private ImageHolder iconHolder;
	private ImageHolder overlayHolder;
	private ImageHolder overlayClickHolder;
	/**
	 * Square button area at one end of the frame, minHeight wide, recomputed by layoutRects on
	 * every draw.
	 */
	private Rect2 contentRect6;
	/**
	 * Caption area; it is the rest of menuPos once the button width is taken away.
	 */
	private Rect2 itemsRect;
	private Size iconSize;
	/**
	 * Index of the shown item. clearItems sets it to -1, and getHint reports it as text.
	 */
	private int selectedIndex = 0;
	/**
	 * Selection captured at the end of initWithParent and restored by onShow.
	 */
	private int savedSelection;
	private boolean valueSet = false;
	private boolean hideIcon = false;
	/**
	 * Set on touch down and cleared by the next drawItems, so the pressed overlay shows for a
	 * single frame.
	 */
	private boolean overlayClickPending = false;
	private boolean changed = false;
	private boolean multiple = false;
	/**
	 * A value of 2 makes showOptions use popup animation 30; any other value uses 3.
	 */
	private int displayMode = 1;
	/**
	 * 40dp. It is the floor for the row height in onLayout and also the button width in
	 * layoutRects.
	 */
	private int minHeight;
	private int fontSize;
	/**
	 * The value 100 places the button at the right end of the frame; any other value places it at
	 * the left.
	 */
	private int layoutDirection;
	private int normalColor;
	private int disabledColor;
	private int frameColor;
	private int backgroundColor;
	private int disabledTextColor;
	private int textSize;
	private ArrayList itemTexts = new ArrayList();

	public OptionView(HtmlNode obj) {
		super(obj);
		offset = new Size(-1,-1);
		menuPos = new Rect2();
		contentRect6 = new Rect2();
		itemsRect = new Rect2();
		emptyHint = "";
		this.flags |= 1;
		padding = new Padding(12,8,12,8);
		minHeight = AppUtil.dip(40);
		iconSize = new Size(AppUtil.dip(24),AppUtil.dip(24));
		layoutDirection = 100;
		backgroundColor = Painter.CORNER_LEFT;
		itemTexts = new ArrayList();
		// Any device type other than "pad", ignoring case, gets the smaller default.
		visibleCount = (AppConfig2.getInstance().getDeviceType()
				.equalsIgnoreCase("pad") ? 6 : 4);
		// loadAttributes runs before applyTheme, so theme values win where the style rule defines
		// them, such as the row count. A border width zeroed by hideIcon is also only the default
		// passed to the sheet.
		this.loadAttributes();
		this.applyTheme();
	}
	
	/**
	 * Starts from the StringResources select defaults. It then looks up a style rule by the view's
	 * style type, the page appId and the attribute 203 string, and overrides each default that the
	 * rule defines. Image names are parsed into holders here, but no bitmaps are loaded.
	 */
	private void applyTheme() {
		textSize = StringResources.SELECT_TEXT_SIZE;
		normalColor = StringResources.SELECT_NORMAL_COLOR;
		frameColor = StringResources.SELECT_FRAME_COLOR;
		tempX = StringResources.SELECT_TEXT_COLOR;
		disabledColor = StringResources.SELECT_DISABLED_COLOR;
		disabledTextColor = StringResources.SELECT_DISABLED_TEXT_COLOR;
		HtmlPage2 htmlPage2 = getPage();
		StyleManager styleManager = StyleManager.getInstance();
		int i2 = styleManager.getStyleType(this);
		AttrMap attrMap = getAttributes();
		String s = attrMap.getString(203, "");
		ViewStyle viewStyle = styleManager.findStyleRule(i2, htmlPage2.appId,
				s);
		// With no rule, the four image holders stay null. applyStyle creates them on the first
		// draw, which is why drawItems can rely on them.
		if (viewStyle == null)
			return;
		padding.left = viewStyle.sheet.getPaddingLeft(padding.left);
		padding.top = viewStyle.sheet.getPaddingTop(padding.top);
		padding.right = viewStyle.sheet.getPaddingRight(padding.right);
		padding.bottom = viewStyle.sheet.getPaddingBottom(padding.bottom);
		textSize = viewStyle.sheet.getTextSize(
				textSize, false);
		tempX = viewStyle.sheet.getTextColor(
				tempX, false);
		normalColor = viewStyle.sheet.getNormalColor(
				normalColor, false);
		frameColor = viewStyle.sheet.getFrameColor(
				frameColor, true);
		// scrollX is passed as the corner radius to every drawFrame and drawRoundRect call in this
		// class.
		scrollX = viewStyle.sheet.getCornerRadius(AppUtil.dip(4));
		fontSize = viewStyle.sheet.getFontSizeValue(AppUtil.scaledFontSize(1.0,
				isScaled()), isScaled());
		layoutDirection = viewStyle.sheet.getButtonAlign(
				layoutDirection);
		titleText = viewStyle.sheet.getTitleImage("");
		// baseFontSize serves as the border width; AppUtil.borderInset turns it into the inset
		// used when drawing.
		this.baseFontSize = viewStyle.sheet
				.getBorderWidth(this.baseFontSize);
		titleHolder = new ImageHolder();
		AppUtil.parseImage(titleText, titleHolder, this,
				null);
		iconName = viewStyle.sheet.getIconImage();
		iconHolder = new ImageHolder();
		AppUtil.parseImage(iconName, iconHolder, this,
				ImageKind.SYSTEM_SELECT_ICON);
		overlayName = viewStyle.sheet.getOverlayImage();
		overlayHolder = new ImageHolder();
		AppUtil.parseImage(overlayName, overlayHolder,
				this, ImageKind.SYSTEM_COMMON_OVERLAY);
		overlayClickName = viewStyle.sheet.getOverlayClickImage();
		overlayClickHolder = new ImageHolder();
		AppUtil.parseImage(overlayClickName,
				overlayClickHolder, this,
				ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
		valueSet = viewStyle.sheet.getInitialShowScroll(false);
		visibleCount = viewStyle.sheet.getShowNumber(visibleCount);
	}

	/**
	 * Runs once, from the first onDraw. It re-reads each value from styleSheet, passing the
	 * current value as the fallback, and then loads bitmaps through GaeaManager.viewManager.
	 */
	private void applyStyle() {
		ImageLoader2 imageLoader = GaeaManager.viewManager;
		displayMode = styleSheet.getDisplayMode(displayMode);
		textSize = styleSheet.getTextSize(textSize, false);
		tempX = styleSheet.getTextColor(tempX, false);
		normalColor = styleSheet.getNormalColor(normalColor, true);
		frameColor = styleSheet.getFrameColor(frameColor, true);
		scrollX = styleSheet.getCornerRadius(scrollX);
		baseFontSize = styleSheet.getBorderWidth(baseFontSize);
		layoutDirection = styleSheet.getButtonAlign(layoutDirection);
		valueSet = styleSheet.getInitialShowScroll(valueSet);
		titleText = styleSheet.getTitleImage("");
		if (titleHolder == null)
			titleHolder = new ImageHolder();
		AppUtil.parseImage(titleText, titleHolder, this,
				null);
		// The title bitmap loads only when a source is set. The other three holders load
		// defaultSrc when useDefault is set, otherwise src unless noImage is set.
		if ((titleHolder.src != null)
				&& (titleHolder.src.length() > 0))
			titleHolder.bitmap = imageLoader.loadImage(
					titleHolder.src, HtmlPage2.getPageContext());
		iconName = styleSheet.getIconImage();
		if (iconHolder == null)
			iconHolder = new ImageHolder();
		AppUtil.parseImage(iconName, iconHolder, this,
				ImageKind.SYSTEM_SELECT_ICON);
		if (iconHolder.useDefault)
			iconHolder.bitmap = imageLoader.loadImage(
					iconHolder.defaultSrc, HtmlPage2.getPageContext());
		else if (!iconHolder.noImage)
			iconHolder.bitmap = imageLoader.loadImage(
					iconHolder.src, HtmlPage2.getPageContext());
		overlayName = styleSheet.getOverlayImage();
		if (overlayHolder == null)
			overlayHolder = new ImageHolder();
		AppUtil.parseImage(overlayName, overlayHolder,
				this, ImageKind.SYSTEM_COMMON_OVERLAY);
		if (overlayHolder.useDefault)
			overlayHolder.bitmap = imageLoader
					.loadImage(overlayHolder.defaultSrc,
							HtmlPage2.getPageContext());
		else if (!overlayHolder.noImage)
			overlayHolder.bitmap = imageLoader
					.loadImage(
							overlayHolder.src,
							HtmlPage2.getPageContext());
		overlayClickName = styleSheet.getOverlayClickImage();
		if (overlayClickHolder == null)
			overlayClickHolder = new ImageHolder();
		AppUtil.parseImage(overlayClickName,
				overlayClickHolder, this,
				ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
		if (overlayClickHolder.useDefault)
			overlayClickHolder.bitmap = imageLoader
					.loadImage(overlayClickHolder.defaultSrc,
							HtmlPage2.getPageContext());
		else if (!overlayClickHolder.noImage)
			overlayClickHolder.bitmap = imageLoader.loadImage(
					overlayClickHolder.src,
					HtmlPage2.getPageContext());
	}

	/**
	 * Writes the selected item as value, separator and caption into both tooltip and attribute
	 * 201, e.g. value "cn" and caption "China" give "cn.@%#*China". onShow later restores from
	 * tooltip. Requires selectedIndex to be a valid index into items.
	 */
	private void syncSelection() {
		OptionItem2 optionItem = (OptionItem2) items
				.get(this.selectedIndex);
		if (optionItem != null) {
			AttrMap attrMap = getAttributes();
			StringBuffer stringBuffer = new StringBuffer();
			// value and caption are joined with the ".@%#*" separator
			stringBuffer.append(optionItem.value)
					.append(".@%#*")
					.append(optionItem.caption);
			this.tooltip = stringBuffer.toString();
			attrMap.put(201,
					stringBuffer.toString());
		}
	}
	
	/**
	 * Joins the values of all flagged items with ';' and drops the trailing separator. For
	 * example, a (selected), b, c (selected) gives "a;c". If no item is flagged it falls back to
	 * the first item, giving "a". An empty list writes "" and leaves value as it was.
	 */
	private void saveSelectedValues() {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i2 = 0; i2 < this.items.size(); i2++) {
			OptionItem2 optionItem = (OptionItem2) this.items
					.get(i2);
			if (optionItem.selected) {
				stringBuffer.append(optionItem.value).append(";");
			}
		}
		if ((stringBuffer.length() == 0)
				&& (this.items.size() > 0)) {
			OptionItem2 optionItem2 = (OptionItem2) this.items
					.get(0);
			stringBuffer.append(optionItem2.value)
					.append(";");
		}
		String string = stringBuffer.toString();
		if (string.length() == 0) {
			getAttributes().put(201, "");
		} else {
			string = string.substring(0,
					string.length() - 1);
			getAttributes().put(201, string);
			this.value = string;
		}
	}
	
	private void clearSelection() {
		for (int i2 = 0; i2 < this.items.size(); i2++) {
			OptionItem2 optionItem = (OptionItem2) this.items
					.get(i2);
			optionItem.selected = false;
		}
	}
	
	/**
	 * Despite its name, this opens a link rather than the option list. The link comes from url8
	 * and uses the target in attribute 234 and this view's charset. It does nothing while url8 is
	 * empty.
	 */
	private void openPopup(Context activity){
		AttrItem link1;
		HtmlPage2 page2 = getPage();
		AttrMap attrMap = getAttributes();
		if(this.url8 != null && this.url8.length() > 0){
			link1 = createLinkWithDefaults(normalizeUrl(url8), "", "", AppUtil.parseTarget(attrMap.getString(
					234, "")));
			link1.mimeType = charset;
			page2.openLink(link1, this, false, activity);
		}
	}
	
	/**
	 * Paints the frame first, then the selected item's caption inside itemsRect. The caption is
	 * indented by padding.bottom, and nothing is drawn when items is empty or the index is out of
	 * range.
	 */
	private void drawContent(Painter painter, Context activity){
		drawItems(painter,this.menuPos);
		if(this.items != null){
			if(this.items.size() == 0)
				return;
			Rect2 textRect = new Rect2(itemsRect);
			String descr = "";
			if(this.selectedIndex >= 0
					&& this.selectedIndex < this.items.size()){
				OptionItem2 item = (OptionItem2)this.items.get(this.selectedIndex);
				descr = item.caption;
			}
			textRect.x += this.padding.bottom;
			textRect.width -= this.padding.bottom;
			// Hidden views always use the normal text colour, tempX; visible views use the
			// disabled text colour while disabled or busy.
			if (this.hidden || (!this.disabled && !this.busy))
				painter.drawText(descr, this.tempX, textRect, 0, 50,
						this.font, -1);
			else 
				painter.drawText(descr, this.disabledTextColor, textRect, 0, 50,
						this.font, -1);
				
		}
	}
	
	/**
	 * rect2 is menuPos itself, so the expand below shrinks menuPos in place. layoutRects then
	 * sizes itemsRect from the shrunk menuPos. The inset does not build up over frames because
	 * onDraw resets menuPos from viewRect before each draw.
	 */
	private void drawItems(Painter painter, Rect2 rect2) {
		int i2 = this.normalColor;
		if (!this.hidden && (this.disabled || this.busy))
			i2 = this.disabledColor;
		painter.drawFrame(rect2, i2, this.textSize,
				this.scrollX, this.baseFontSize,
				this.hideIcon, -1.0D);
		// contentRect6 still holds the previous draw's layout here, since layoutRects runs only
		// below. The caption-side fill therefore uses last frame's button width.
		if (this.layoutDirection == 100) {
			Rect2 rect = new Rect2(rect2.x, rect2.y,
					rect2.width - this.contentRect6.width, rect2.height);
			rect.expand(-AppUtil
					.borderInset(this.baseFontSize));
			painter.drawRoundRect(rect, this.scrollX, 1, i2,
					Painter.CORNER_LEFT, Paint.Style.FILL);
		} else {
			Rect2 rect = new Rect2(rect2.x + this.contentRect6.width,
					rect2.y, rect2.width - this.contentRect6.width,
					rect2.height);
			rect.expand(-AppUtil
					.borderInset(this.baseFontSize));
			painter.drawRoundRect(rect, this.scrollX, 1, i2,
					Painter.CORNER_RIGHT, Paint.Style.FILL);
		}
		rect2.expand(-AppUtil.borderInset(this.baseFontSize) - 1);
		this.layoutRects(rect2);
		// The corner flag follows the button side: CORNER_RIGHT when the button is on the right
		// (layoutDirection 100), CORNER_LEFT otherwise.
		if (this.layoutDirection != 100)
			this.backgroundColor = Painter.CORNER_LEFT;
		else
			this.backgroundColor = Painter.CORNER_RIGHT;
		// Enabled controls fill the button with frameColor; disabled or busy ones reuse the frame
		// colour chosen above.
		if (!this.disabled && !this.busy) {
			painter.drawRoundRect(this.contentRect6, this.scrollX, 0,
					this.frameColor, this.backgroundColor,
					Paint.Style.FILL);
		} else {
			painter.drawRoundRect(this.contentRect6, this.scrollX, 0, i2,
					this.backgroundColor, Paint.Style.FILL);
		}
		// The flag is cleared before drawing, so the next redraw falls back to the normal overlay.
		if (this.overlayClickPending) {
			this.overlayClickPending = false;
			if (this.overlayClickHolder.bitmap != null)
				painter.drawImage(this.overlayClickHolder.bitmap,
						painter.getCanvas(),
						this.contentRect6, this);
		} else if (this.overlayHolder.bitmap != null) {
			painter.drawImage(this.overlayHolder.bitmap,
					painter.getCanvas(),
					this.contentRect6, this);
		}
		if (this.iconHolder.bitmap != null) {
			Rect2 rect = new Rect2(this.contentRect6);
			// Centres an iconSize box, 24dp square, inside the button area.
			rect = AppUtil.centerRect(this.contentRect6,
					this.iconSize.width, this.iconSize.height);
			painter.drawImage(this.iconHolder.bitmap,
					painter.getCanvas(), rect, this);
		}
		// With the button on the left, itemsRect starts at the button's right edge and loses one
		// border width. Its corner flag is set to CORNER_RIGHT, the side away from the button.
		if (this.layoutDirection != 100) {
			this.backgroundColor = Painter.CORNER_RIGHT;
			this.itemsRect.x = this.contentRect6.x
					+ this.contentRect6.width;
			this.itemsRect.width -= this.baseFontSize;
		} else {
			this.backgroundColor = Painter.CORNER_LEFT;
		}
		painter.drawRoundRect(this.itemsRect, this.scrollX, 0, i2,
				this.backgroundColor, Paint.Style.FILL);
		if (this.titleHolder.bitmap != null) {
			painter.drawImage(this.titleHolder.bitmap,
					painter.getCanvas(), this.itemsRect,
					this);
		}
	}
	
	/**
	 * Example: with rect2 at x=10 and width=300 and minHeight=80px, the button gets
	 * x=10+300-80=230 and width 80. itemsRect gets menuPos.width-80. In left mode the button keeps
	 * x=10.
	 */
	private void layoutRects(Rect2 rect2) {
		this.contentRect6.set(rect2);
		if (this.layoutDirection == 100) {
			this.contentRect6.x += rect2.width - this.minHeight;
		}
		this.contentRect6.width = this.minHeight;
		this.itemsRect.set(this.menuPos);
		this.itemsRect.width = (this.menuPos.width - this.contentRect6.width);
	}
	
	
	public int getItemCount(){
		return items.size();
	}
	
	public boolean isEditable(){
		return false;
	}
	
	/**
	 * Reports the selected index as decimal text, e.g. "2", or "-1" after clearItems.
	 */
	@Override
	public String getHint(){
		return selectedIndex+"";
	}
	
	public int getSelectedIndex(){
		return this.selectedIndex;
	}
	
	/**
	 * Builds the markup for a popup page listing every item and posts it as a PageTemplateRequest
	 * through MessageDispatcher. It returns without posting when there are no items.
	 */
	public void showOptions() {
		if(this.items.size() <= 0)
			return;
		this.applyZoom();
		final PageTemplateRequest pageActivity = new PageTemplateRequest();
		// builds the markup of the popup page that lists the options
		StringBuffer stringBuffer = new StringBuffer();
		if ((getPage().orientation != null)
				&& (getPage().orientation.length() > 0)) {
			stringBuffer.append("<html");
			stringBuffer.append(" orientation=\"");
			stringBuffer.append(getPage().orientation);
			stringBuffer.append("\">");
		} else {
			stringBuffer.append("<html>");
		}
		stringBuffer.append("<head><title show=\"false\" /></head>\r\n");
		stringBuffer
				.append("<header style=\"background-color:transparent;margin:0;padding:0\">\r\n")
				.append("<poppagetitlebar>")
				.append(AppUtil.escapeXml(this.emptyHint))
				.append("</poppagetitlebar>").append("</header>\r\n");
		stringBuffer
				.append("<body style=\"background-color:transparent;margin:0;padding:0\" >");
		stringBuffer.append("<option ");
		if (multiple) {
			stringBuffer.append("multiple=\"true\" ");
		}
		stringBuffer.append("shownumber=\"").append(this.visibleCount)
				.append("\" ");
		stringBuffer.append("id=\"").append("option").append("\" ");
		stringBuffer.append(">\r\n");
		for (int i = 0; i < this.items.size(); ++i) {
			OptionItem2 optionItem = (OptionItem2) this.items.get(i);
			stringBuffer.append("<item value=\"")
					.append(AppUtil.escapeXml(optionItem.value))
					.append("\" caption=\"")
					.append(AppUtil.escapeXml(optionItem.caption))
					.append("\" onclick=\"")
					.append(AppUtil.escapeXml(optionItem.onclick))
					.append("\" urltype=\"").append(optionItem.urlType)
					.append("\" filename=\"").append(optionItem.fileName)
					.append("\" target=\"").append(optionItem.target);
			if (optionItem.disabled) {
				stringBuffer.append("\" disabled=\"true");
			}
			// Only the row at selectedIndex is marked selected in the popup, even when multiple is
			// set.
			if (i == this.selectedIndex) {
				stringBuffer.append("\" selected=\"").append("selected");
			}
			stringBuffer.append("\" />");
		}
		stringBuffer.append("</option>").append("</body>")
				.append("<footer style=\"background-color:transparent\">\r\n")
				.append("</footer>\r\n").append("</html>");
		pageActivity.content = stringBuffer.toString();
		pageActivity.scrollable = false;
		pageActivity.pageType = 1;
		pageActivity.transparent = true;
		int i3 = this.items.size();
		// Popup bounds are computed from the item count, the visible row count and the multiple
		// flag, and written into pageActivity.bounds.
		AppUtil.computePopupBounds(pageActivity.bounds, i3,
				this.visibleCount, this.multiple,
				this.items, getPage());
		pageActivity.popup = true;
		pageActivity.sourceView = this;
		pageActivity.keepValue = this.valueSet;
		HtmlPage2 htmlPage2 = getPage();
		if (htmlPage2 != null) {
			pageActivity.activityClass = htmlPage2.activityClass;
		}
		pageActivity.pageType = 1;
		pageActivity.itemCount = i3;
		pageActivity.visibleCount = this.visibleCount;
		if (this.displayMode == 2)
			pageActivity.animation = 30;
		else
			pageActivity.animation = 3;
		MessageDispatcher.getInstance().post(0, pageActivity,
				GaeaManager.getAppContext());
	}
	
	/**
	 * Empties the list and resets the index to -1, attribute 201 to "" and valueSet to false. It
	 * returns true on every call.
	 */
	public boolean clearItems(){
		valueSet = false;
		this.items.clear();
		this.selectedIndex = -1;
		getAttributes().put(201, "");
		this.requestRedraw();
		return true;
	}
	
	/**
	 * Re-runs setSelection so attribute 201 is rebuilt in semicolon form, then returns it. For
	 * example, index 1 with value "b" and caption "B" returns "b". An out-of-range index or an
	 * empty caption returns "".
	 */
	public String getValue(){
		setSelection(this.selectedIndex);
		this.value = getAttributes().getString(201, "");
		return this.value;
	}
	
	/**
	 * Serialises items as <option> elements. Empty fields are omitted, the caption becomes element
	 * text, and an item with no caption becomes a self-closing tag. An item is marked selected
	 * when it is checked or sits at selectedIndex.
	 */
	public String getItemsHtml(){
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<items.size(); i++){
			OptionItem2 item = (OptionItem2)items.get(i);
			sb.append("<option ");
			if(item.value != null && item.value.length() > 0)
				sb.append("value=\"").append(item.value).append("\" ");
			if(item.onclick != null && item.onclick.length() > 0)
				sb.append("onclick=\"").append(item.onclick).append("\" ");
			if(item.target != null && item.target.length() > 0)
				sb.append("target=\"").append(item.target).append("\" ");
			if(item.urlType != null && item.urlType.length() > 0)
				sb.append("urltype=\"").append(item.urlType).append("\" ");
			if(item.fileName != null && item.fileName.length() > 0)
				sb.append("filename=\"").append(item.fileName).append("\" ");
			if(item.checked)
				sb.append("selected=\"").append("true").append("\" ");
			else if(this.selectedIndex == i)
				sb.append("selected=\"").append("true").append("\" ");
			if(item.disabled)
				sb.append("disabled=\"").append("true").append("\" ");
			if(item.caption != null && item.caption.length() > 0){
				sb.append(">");
				sb.append(item.caption);
				sb.append("</option>");
			}else
				sb.append("/>");
			sb.append("\r\n");
		}
		return sb.toString();
	}
	
	@Override
	public int getDefaultStyle(int nPropertyID, Context pActivity){
		int ret = 0;
		switch (nPropertyID){
		       case 0:
		    	   ret = this.rowIndex;
		    	   break;
		       case 1:
		    	   ret = this.spacing;
		    	   break;
		}
		return ret;
	}
	
	public int indexOf(OptionItem2 item){
		return items.indexOf(item);
	}
	
	@Override
	public void onLayout(int x, int y, int height, int width, Context activity){
		fontSize = this.styleSheet
				.getFontSizeValue(fontSize, isScaled());
		font = new TextStyle(8, fontSize);
		this.rowIndex = AppUtil.getDefaultWidth();
		this.spacing = AppUtil.getFontHeight(font)
				+ this.padding.left + this.padding.right;
		this.spacing = Math.max(this.spacing, minHeight);
	}
	
	@Override
	public void onDraw(Painter painter, Rect2 viewRect,
			Context activity, Callback pageCallback){
		menuPos.set(viewRect);
		if(!this.loaded){
			applyStyle();
			this.loaded = true;
		}
		drawContent(painter, activity);
	}
	
	@Override
	public void initWithParent(HtmlView2 parent, Context activity) {
		super.initWithParent(parent, activity);
		layoutDirection = styleSheet.getButtonAlign(layoutDirection);
		loadPadding();
		HtmlNode node = this.node;
		int i = node.getChildCount();
		// Returning here skips syncSelection, which would otherwise index into the empty list.
		if (i <= 0)
			return;
		OptionItem2 optionItem;
		HtmlNode child;
		HtmlNode child0;
		for (int l = 0; l < i; l++) {
			optionItem = new OptionItem2();
			child = node.getChild(l);
			optionItem.value = child.attributes.getString(
					201, "");
			optionItem.disabled = child.attributes.getBoolean(
					222, false);
			optionItem.id = child.attributes.getString(228,
					"");
			optionItem.onclick = child.attributes.getString(
					219, "");
			optionItem.selected = child.attributes.getBoolean(
					232,
					false);
			optionItem.urlType = child.attributes.getString(
					287, "");
			optionItem.fileName = child.attributes.getString(
					357, "");
			// The last selected, enabled child wins. Children 0 and 2 both selected give index 2.
			// If child 2 is disabled, the index stays at 0, its default.
			if (optionItem.selected && !optionItem.disabled)
				this.selectedIndex = l;
			optionItem.target = child.attributes.getString(
					234, "_blank");
			optionItem.defaultSelected = optionItem.selected;
			child0 = child.getChild(0);
			if (child0 != null) {
				optionItem.caption = child0.attributes.getString(
						201, "");
			}
			optionItem.index = l;
			this.items.add(optionItem);
			this.itemTexts.add(optionItem.caption);
		}
		// Stores "value.@%#*caption" in tooltip and attribute 201, keeps only the chosen item
		// flagged, and records the index for onShow.
		syncSelection();
		markSelected(this.selectedIndex);
		this.savedSelection = this.selectedIndex;
	}
	
	/**
	 * The argument is not read. The selected item's raw value goes into attribute 201, and every
	 * caption is appended to itemTexts.
	 */
	public void updateTitle(String value){
		AttrMap attrMap = this.getAttributes();
		OptionItem2 optionItem2 = (OptionItem2) this.items
		.get(this.selectedIndex);
		attrMap.put(201, optionItem2.value);
		int i = this.items.size();
		for (int j = 0; j < i; ++j) {
			OptionItem2 optionItem = (OptionItem2) this.items
					.get(j);
			this.itemTexts.add(optionItem.caption);
		}
	}
	
	@Override
	public boolean canHandleEvent(ChannelSender pMsgSender){
		int separatorPos;
		String fieldValue;
		AttrMap attrMap = getAttributes();
		if(!attrMap.getBoolean(222, false)){
			if(this.items.size() > 0){
				String fname = attrMap.getString(200, "");
				String fvalue = attrMap.getString(201, "");
				if(fname.length() > 0){
					separatorPos = fvalue.indexOf(".@%#*");
					if(separatorPos >= 0)
						fieldValue = fvalue.substring(0, separatorPos);
					else
						fieldValue = fvalue;
					if(this.items != null && selectedIndex >= 0 && selectedIndex< items.size()){
						OptionItem2 item = (OptionItem2)items.get(selectedIndex);
					    if(item != null && item.disabled)
					        return true;
					}
					pMsgSender.addParam(fname,fieldValue);
				}
			}
		}
		return true;
	}
	
	@Override
	public boolean onEvent(TouchDownEvent touchDownEvent){
		if (!this.disabled && !this.busy) {
			touchDownEvent.pressTask.downView = this;
			requestFocus(true);
			this.pendingUpdate = true;
			this.overlayClickPending = true;
			refreshDisplay();
			requestRedraw();
		}
		return true;
	}
	
	@Override
	public boolean onEvent(TouchUpEvent touchUpEvent){
		if ((!hasScrollParent())
				&& (!isOutsideMenu(touchUpEvent.x, touchUpEvent.y))) {
			touchUpEvent.pressTask.upView = this;
		}
		return true;
	}
	
	/**
	 * A negative index or one past the end appends the item. A selected item takes over
	 * selectedIndex. An unselected insert at or before the selection moves the index up so it
	 * keeps pointing at the same item, e.g. 2 becomes 3 for an insert at 1. A null item returns
	 * false.
	 */
	public boolean addItem(OptionItem2 item, int Index){
		boolean ret = false;
		int index = Index;
		if(index <= -1)
			index = -1;
		if(item != null){
			if(index == -1 || index >= items.size()){
				items.add(item);
				if(item.selected){
					this.selectedIndex = items.size()-1;
					requestRedraw();
				}
			}else{
				this.items.add(index, item);
				if(item.selected){
					this.selectedIndex = index;
					requestRedraw();
				}else
					if(index <= this.selectedIndex)
						this.selectedIndex++;
			}
			// An index of -1 becomes 0 once the list has items; setSelection then rebuilds
			// attribute 201.
			if((this.items.size() > 0) && (this.selectedIndex == -1))
				this.selectedIndex = 0;
			setSelection(this.selectedIndex);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Leaves only selectedIdx flagged. selectedIndex changes only when selectedIdx lies within the
	 * list.
	 */
	public void markSelected(int selectedIdx){
		for(int i = items.size() - 1; i >= 0; i--){
			OptionItem2 item = (OptionItem2)items.get(i);
			if(i != selectedIdx)
				item.selected = false;
			else{
				item.selected = true;
				this.selectedIndex = selectedIdx;
			}
		}
		int count = node.getChildCount();
		if(count <= 0)
			return;
		// Child selected flags (attribute 232) are written only when the node has exactly one
		// child per item.
		if(count == items.size()){
			for(int i = 0; i < count; i++){
				HtmlNode childNode = node.getChild(i);
				childNode.attributes.put(232, this.selectedIndex==i);
			}
		}
	}
	
	/**
	 * Selects the first item whose value equals the argument and stores the raw value in attribute
	 * 201. With no match the selection stays but a redraw is still requested. A null argument
	 * returns before redrawing.
	 */
	public void setValue(String value){
		boolean valueSet = false;
		if(value == null)
			return;
		for(int i=0; i<this.items.size(); i++){
			OptionItem2 item = (OptionItem2)this.items.get(i);
			if(value.equals(item.value)){
				this.selectedIndex = i;
				valueSet = true;
				break;
			}
		}
		if(valueSet){
			this.value = value;
			getAttributes().put(201, this.value);
		}
		requestRedraw();
	}
	
	/**
	 * busy blocks touch handling and makes drawing use the disabled colours; attribute 215 keeps
	 * the flag as text.
	 */
	public void setReadOnly(boolean readOnlyFlag){
		this.busy = readOnlyFlag;
		getAttributes().put(215, String.valueOf(readOnlyFlag));
		if(this.visible)
			requestRedraw();
	}
	
	/**
	 * An index at or past the end is ignored. Otherwise it stores "value.@%#*caption" in attribute
	 * 201 without changing the items' selected flags.
	 */
	public void selectItem(int index){
		if(index < items.size()){
			selectedIndex = index;
			OptionItem2 item = (OptionItem2)items.get(selectedIndex);
			StringBuffer value = new StringBuffer();
			value.append(item.value).append(".@%#*").append(item.caption);
			getAttributes().put(201, value.toString());
			if(this.visible)
				requestRedraw();
		}
	}
	
	@Override
	public void setDisabled(boolean disabledFlag){
		this.disabled = disabledFlag;
		getAttributes().put(222, String.valueOf(disabledFlag));
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.needLayout = true;
		redrawRequest.needRepaint = true;
		refreshView(redrawRequest);
	}
	
	@Override
	public void release(){
		if (!items.isEmpty()) {
			items.clear();
			items = null;
		}
		if (!itemTexts.isEmpty()) {
			itemTexts.clear();
			itemTexts = null;
		}
		if (titleHolder != null) {
			titleHolder.recycle();
			titleHolder = null;
		}
		if (overlayClickHolder != null) {
			overlayClickHolder.recycle();
			overlayClickHolder = null;
		}
		if (overlayHolder != null) {
			overlayHolder.recycle();
			overlayHolder = null;
		}
		if (iconHolder != null) {
			iconHolder.recycle();
			iconHolder = null;
		}
		contentRect6 = null;
		itemsRect = null;
		font = null;
		scope = null;
		jsFunction = null;
		menuPos = null;
	}
	
	/**
	 * Removes from the end until j items remain, e.g. a size of 5 with j=2 removes indices 4, 3
	 * and 2. A j at or above the size removes nothing.
	 */
	public void truncateItems(int j)
	{
		for (int k = this.items.size(); k > j; k--)
			this.items.remove(k - 1);
		if(this.visible)
			requestRedraw();
	}
	
	/**
	 * An out-of-range index returns false. When the list empties, it returns true and leaves the
	 * index and attribute 201 untouched. Otherwise the selection moves to the first item still
	 * flagged selected, or to 0, and attribute 201 gets "value.@%#*caption".
	 */
	public boolean removeItem(int idx){
		boolean ret = false;
		if((idx < 0) || (idx >= this.items.size()))
			return false;
		this.items.remove(idx);
		if(this.items.size() == 0){
			ret = true;
		}else{
			this.selectedIndex = 0;
			for(int i = 0; i < this.items.size(); ++i){
				OptionItem2 optionItem2 = (OptionItem2) this.items.get(i);
				if(optionItem2.selected){
					this.selectedIndex = i;
					break;
				}
			}
			OptionItem2 optionItem2 = (OptionItem2)this.items.get(selectedIndex);
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(optionItem2.value).append(".@%#*").append(optionItem2.caption);
			getAttributes().put(201, stringBuffer.toString());
			this.requestRedraw();
			return true;
		}
		return ret;
	}
	
	/**
	 * A valid index whose item has a caption becomes the only flagged item, and attribute 201 is
	 * rebuilt in semicolon form. An empty caption or an out-of-range index writes "" instead; an
	 * out-of-range index also leaves selectedIndex unchanged.
	 */
	public void setSelection(int selIdx){
		if((selIdx >= 0) && (selIdx < items.size())){
			selectedIndex = selIdx;
			OptionItem2 item = (OptionItem2)items.get(selIdx);
			if((item.caption != null) && (item.caption.length() > 0)){
				this.clearSelection();
				item.selected = true;
				this.saveSelectedValues();
			}else
				getAttributes().put(201, "");
		}else
			getAttributes().put(201, "");
	}
	
	@Override
	public void onRename(String id){
		if(id != null && id.length() > 0){
			int newindex = AppUtil.parseInt(id, -1);
			if(newindex >= 0 && newindex < items.size()){
				OptionItem2 item = (OptionItem2)items.get(newindex);
				selectedIndex = newindex;
				this.value = item.value;
				this.getAttributes().put(201, this.value);
				this.requestRedraw();
			}
		}
	}
	
	@Override
	public boolean isDisabled(){
		return this.disabled;
	}
	
	@Override
	public boolean handleEvent(ActionEvent pEvent, Context pActivity){
		int nEventType = pEvent.getType();
		switch (nEventType){
		   case 16:
		   {
			   OptionSelectEvent optionEvent = (OptionSelectEvent)pEvent;
			   int newIndex = optionEvent.index;
			   this.changed = (newIndex != this.selectedIndex) && (this.url8 != null);
			   this.selectedIndex = newIndex;
			   this.setSelection(newIndex);
			   if(this.changed)
				   this.openPopup(pActivity);
			   this.requestRedraw();
			   break;
		   }
		   default:
			   break;
		}
		return false;
	}
	
	@Override
	public String getIdentifier(){
		return this.id;
	}
	
	@Override
	public String getName(){
		return this.name;
	}
	
	@Override
	public boolean isBusy(){
		return this.busy;
	}
	
	@Override
	public void onShow(){
		this.selectedIndex = 0;
		this.value = this.tooltip;
		this.selectedIndex = this.savedSelection;
		getAttributes().put(201, this.value);
		this.requestRedraw();
	}
	
	/**
	 * Reads value, name (default "select"), id, link, target, the disabled and busy flags,
	 * hideIcon, the row count, hidden, multiple and the popup title. An empty title falls back to
	 * a localized string resource.
	 */
	public void loadAttributes(){
		AttrMap attrMap = this.getAttributes();
		if (attrMap == null) {
			return;
		}
		this.value = attrMap.getString(201, "");
		this.name = attrMap.getString(200, "select");
		this.id = attrMap.getString(228, "");
		this.url8 = attrMap.getString(220, "");
		this.target = attrMap.getString(234, "_blank");
		this.disabled = attrMap.getBoolean(222, false);
		this.busy = attrMap.getBoolean(215, false);
		this.hideIcon = attrMap.getBoolean(194, false);
		// Hiding the icon zeroes the border width used for drawing insets.
		if (this.hideIcon)
			this.baseFontSize = 0;
		String rnStr = attrMap.getString(766, "");
		this.visibleCount = AppUtil.parseInt(rnStr, this.visibleCount);
		this.hidden = attrMap.getBoolean(
				767, false);
		this.multiple = attrMap.getBoolean(
				231, false);
		this.emptyHint = attrMap.getString(
				382, "");
		if ((this.emptyHint == null)
				|| (this.emptyHint.length() <= 0))
			this.emptyHint = StringResources
					.getString("exmobi_pleaseselect",
							GaeaManager
									.getAppContext());
	}
	
	@Override
	public boolean isScrollable(){
		this.changed = false;
		if(this.pendingUpdate){
			this.pendingUpdate = false;
			if(this.disabled || this.busy)
				return false;
			else{
				this.showOptions();
				this.requestFocus(true);
			}
		}
		return false;
	}
	
	@Override
	public void onUnload(){
		super.onUnload();
	}
	
	/**
	 * Returns the list itself, so callers that change it change this view's items.
	 */
	public ArrayList getItems(){
		return items;
	}

}
