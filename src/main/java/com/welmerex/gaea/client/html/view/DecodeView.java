/*
 * A form field that pairs a scan button with a text area and an optional clear icon, and keeps its
 * value mirrored into attribute 201 on every change. The constructor applies the theme,
 * initWithParent reads the attributes, onLayout sizes the field, and onDraw loads images once and
 * then runs drawContent, layoutRects and drawText to rebuild the hit rectangles. A touch-down
 * marks which area was hit, a touch-up records clickTarget, and isScrollable then clears the
 * value, starts the scan activity or opens the text editor. The running flag decides whether the
 * D-pad center key scans or edits, and pendingUpdate2 hides the drawn text while the editor is
 * open.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.FormField;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.ClickMessage;
import com.welmerex.gaea.client.core.event.InputInfo;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.TextEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import decode.CaptureActivity;

public class DecodeView extends HtmlView2 implements FormField {

	/**
	 * Set from attribute 558. When true, a touch-up on the text area selects RIGHTTEXTRECT and a
	 * type 11 TextEvent replaces the value; when false, both are ignored.
	 */
	private boolean rightTextEnabled = false;

	/**
	 * Number of text lines, forced to at least 1 in initWithParent. A value of 1 draws a single
	 * line and opens a single-line editor; onLayout also multiplies the line height by it.
	 */
	private int lineCount = 1;

	/**
	 * Chooses the D-pad center action: true starts a scan, false opens the text editor. D-pad left
	 * and right and touches on either area toggle it.
	 */
	public boolean running= true;

	private int bgColor;

	private int fontColor;

	// borderLine的颜色
	private int lineColor;

	// 按下的颜色
	private int pressedColor;
	
	/**
	 * Reused twice in drawContent: first for the corner style of the button fill, then for the
	 * corner style of the text area fill.
	 */
	private int drawStyle;
	// 是否填充控件的背景颜色
	private boolean fillBackground;

	/**
	 * Width in pixels of the scan button rectangle, 40dp.
	 */
	private int padding2 ;
	private int scale;

	/**
	 * The icon is drawn as a square of this size, centred in the button rectangle.
	 */
	private static final int ICON_SIZE = AppUtil.dipToPx(24);

	boolean clearPressed = false;
	/**
	 * 在onDraw的时候绘制，是否显示clear的标记
	 */
	boolean showClear = false;
	/**
	 * Read from attribute 776. The clear icon shows only when this is set and the value is
	 * non-empty.
	 */
	boolean clearEnabled = false;
	/**
	 * Written on each touch-up and acted on by isScrollable. It is reset to NOCLICK at the start
	 * of the next touch-up, not after it is used.
	 */
	ClickTarget clickTarget = ClickTarget.NOCLICK;
	private Rect2 clearRect;
	// 在软键盘未收起，切换时，页面刷新使用此标记来避免重绘
	private boolean pendingUpdate2 = false;

	/**
	 * Kept as "1" or "2" only; setCameraId replaces any other value with "2".
	 */
	private String cameraId = "2";
	// 下面几个矩形区域是绘制刷新阶段重新计算的
	// 右边可编辑文本的矩形区域
	private Rect2 rightTextRect;
	// 左边image的矩形区域
	private Rect2 leftImageRect;

	private String overlayPath;
	private String overlayClickPath;
	private ImageHolder iconImage;
	private ImageHolder overlayImage;
	private ImageHolder overlayClickImage;
	private String iconPath;
	private int alpha;
	/**
	 * Kept as "still" or "video" only; setScanType replaces any other value with "still".
	 */
	private String scanType= "still";

	/**
	 * value starts empty so getText and drawText never see null before initWithParent runs. The
	 * density value registered here is reused as the request code and extra in startScan.
	 * applyTheme runs last, so a matching style rule overrides the padding and alpha set above.
	 */
	public DecodeView(HtmlNode source_node) {
		super(source_node);
		value = "";
		flags |= 1;
		clearRect = new Rect2();
		contentRect3 = new Rect2();
		rightTextRect = new Rect2();
		leftImageRect = new Rect2();
		padding = new Padding(12, 8, 12, 8);
		padding2 = AppUtil.dipToPx(40);
		registerIndexed(density, this);

		alpha = 100;
		applyTheme();
	}

	/**
	 * Called once, from the first onDraw. For each of the three images it reuses the holder or
	 * creates one, starts the load, and then takes the default drawable if useDefault is set, or
	 * the path drawable if the load is no longer pending. While the load is pending, the drawable
	 * is left unchanged.
	 */
	private void loadResources() {
		scrollX = styleSheet.getCornerRadius(AppUtil.dipToPx(4));
		bgColor = styleSheet.getBackgroundColor(bgColor, false);
		fontColor = styleSheet.getFontColor(fontColor, true);
		lineColor = styleSheet.getLineColor(lineColor);
		contentWidth = styleSheet.getLabelColor(contentWidth, false);
		tempX = styleSheet.getTextColor(tempX);
		baseFontSize = styleSheet.getBorderWidth(baseFontSize);
		// The style value is truncated to int; only whether it equals 100 (or 0, in layoutRects)
		// matters to the layout.
		alpha = (int) styleSheet.getButtonAlign(alpha);
		ImageLoader2 iconLoader = GaeaManager.viewManager;
		iconPath = styleSheet.getIconPath();
		if (iconImage == null)
			iconImage = new ImageHolder();
		AppUtil.loadImage(iconPath, iconImage, this,
				ImageKind.SYSTEM_ICON_DECODE);
		if (iconImage.useDefault) {
			iconImage.drawable = iconLoader.getDrawable(iconImage.defaultPath,
					HtmlPage2.getCurrentPage());
		} else if (!iconImage.pending) {
			iconImage.drawable = iconLoader.getDrawable(iconImage.path,
					HtmlPage2.getCurrentPage());
			
		}
		
		overlayPath = styleSheet.getOverlayPath();
		if (overlayImage == null)
			overlayImage = new ImageHolder();
		AppUtil.loadImage(overlayPath, overlayImage, this,
				ImageKind.SYSTEM_COMMON_OVERLAY);
		if (overlayImage.useDefault) {
			overlayImage.drawable = iconLoader.getDrawable(overlayImage.defaultPath,
					HtmlPage2.getCurrentPage());
		} else if (!overlayImage.pending) {
			overlayImage.drawable = iconLoader.getDrawable(overlayImage.path,
					HtmlPage2.getCurrentPage());
			
		}
		
		overlayClickPath = styleSheet.getOverlayClickPath();
		if (overlayClickImage == null)
			overlayClickImage = new ImageHolder();
		AppUtil.loadImage(overlayClickPath, overlayClickImage, this,
				ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
		if (overlayClickImage.useDefault) {
			overlayClickImage.drawable = iconLoader.getDrawable(overlayClickImage.defaultPath,
					HtmlPage2.getCurrentPage());
		} else if (!overlayClickImage.pending) {
			overlayClickImage.drawable = iconLoader.getDrawable(overlayClickImage.path,
					HtmlPage2.getCurrentPage());
			
		}
	}



	/**
	 * Border and fill use fontColor and bgColor, except when the field is not hidden and is
	 * disabled or busy. For example, with disabled=true and hidden=false, both border and fill
	 * take pressedColor.
	 */
	private void drawContent(Painter painter, Rect2 rect) {
		int textcolor = fontColor;
		int fillcolor = bgColor;		
		if (hidden || (!disabled && !busy)) {

			textcolor = fontColor;
			fillcolor = bgColor;
			
		} else {
			{
				int color = pressedColor;
				textcolor = color;
				fillcolor = color;
			}
		}		
		painter.drawRoundRect(rect, textcolor,
				fillcolor, scrollX, baseFontSize, fillBackground, -1.0);
		// rect is contentRect3 itself, so this shrink persists. layoutRects and the touch hit
		// tests therefore work inside the border; the inner fills then leave the stroke visible.
		rect.inflate(-AppUtil.getStrokeInset(baseFontSize) - 1);
		layoutRects(rect);
		// With alpha 100 the button sits at the right edge, so its right corners are rounded;
		// otherwise it sits at the left edge and its left corners are rounded.
		if(alpha!=100){
			drawStyle = Painter.CORNERS_LEFT;
		}else{
			drawStyle = Painter.CORNERS_RIGHT;
		}
		if (disabled||busy) {
			painter.fillCornerRect(leftImageRect, scrollX, 0, textcolor,
					drawStyle, Paint.Style.FILL);
		} else {
			painter.fillCornerRect(leftImageRect, scrollX, 0, lineColor,
					drawStyle, Paint.Style.FILL);
		}
		// The pressed overlay is drawn while needsRepaint() holds; otherwise the normal overlay is
		// drawn. A null drawable (still loading) is simply skipped.
		if (needsRepaint()) {
			if (overlayClickImage.drawable != null) {
				painter.drawImage(overlayClickImage.drawable, painter.getCanvas(),
						leftImageRect, this);
			}
		} else {
			if (overlayImage.drawable != null) {
				painter.drawImage(overlayImage.drawable, painter.getCanvas(),
						leftImageRect, this);

			}
		}
		if (iconImage.drawable != null) {
			Rect2 imgRect = new Rect2(leftImageRect);
			Rect2 imgRect1 = AppUtil
					.centerRect(leftImageRect, ICON_SIZE, ICON_SIZE);
			painter.drawImage(iconImage.drawable, painter.getCanvas(),
					imgRect1, this);
		}
		// When the button is on the left, the text area starts right after it and gives up one
		// border width on its right side.
		if(alpha != 100){
			drawStyle = Painter.CORNERS_RIGHT;
			rightTextRect.x = leftImageRect.x + leftImageRect.width;
			rightTextRect.width -= baseFontSize;
		}else{
			drawStyle = Painter.CORNERS_LEFT;
		}
		painter.fillCornerRect(rightTextRect, scrollX, 0, textcolor,
				drawStyle, Paint.Style.FILL);
	}

	// 计算左边image和右边text的矩形区域
	private void layoutRects(Rect2 rect) {
		leftImageRect.set(rect);
		clearRect.set(rect);
		if(alpha == 100){
			leftImageRect.x+=(rect.width - padding2);
			clearRect.x += (rect.width - marginSmall-marginLarge - padding2);
		}else{
			clearRect.x +=(rect.width - marginSmall-marginLarge );
		}
		if (showClear) {
			clearRect.width = marginLarge;
			clearRect.height = marginLarge;
			clearRect.y = rect.y + (rect.height - marginLarge) / 2;
		} else {
			// With the clear icon hidden its rect has zero size, so it neither narrows the text
			// area nor matches any touch.
			clearRect.width = 0;
			clearRect.height = 0;
		}
		leftImageRect.width = padding2;
		rightTextRect.set(contentRect3);
		// When alpha is 0 and the clear icon shows, the text x is set to an absolute offset, not
		// relative to rect.x.
		if(alpha ==0&&showClear){
			rightTextRect.x = marginLarge+marginSmall;
		}
		rightTextRect.width = contentRect3.width - leftImageRect.width -clearRect.width ;
		if(showClear)
			rightTextRect.width-=marginSmall;
	}

	/**
	 * Moves rightTextRect inward by the padding, less the border width, in place. layoutRects
	 * rebuilds the rect on every draw, so the shift does not build up. showTextEditor then uses
	 * this padded rect as the editor bounds.
	 */
	private void drawText(Painter painter) {
		rightTextRect.x += padding.left - baseFontSize;
		rightTextRect.y += padding.top - baseFontSize;
		rightTextRect.width -= padding.left + padding.right - 2 * baseFontSize;
		rightTextRect.height -= padding.top + padding.bottom - 2 * baseFontSize;
		int color = tempX;
		// value is drawn in tempX, or in the disabled text colour when the field is visible and
		// disabled or busy. If value is empty, the label is drawn instead.
		if (!hidden && (disabled || busy)) {
			color = StringResources.disabledTextColor;
		}
		 if (this.value != null && this.value.length() > 0) {
			if (this.lineCount == 1) {
				painter.drawText(value, color, rightTextRect, 0, 50,
						this.contentStyle, -1);
			} else {
				painter.drawTextLines(value,
						color, rightTextRect, 0, 0, contentStyle, -1, null);
			}
		} else if (label != null && label.length() > 0) {
			// The label switches to the label colour unless both busy and disabled are set.
			if(!busy||!disabled)
				color = contentWidth;
			if (this.lineCount == 1) {
				painter.drawText(label, color,
						rightTextRect, 0, 50, this.contentStyle, -1);
			} else {
				painter.drawTextLines(label, color, rightTextRect, 0, 0,
						contentStyle, -1, null);
			}
		}
	}

	/**
	 * Starts from the StringResources defaults. If a style rule matches the element type, the
	 * page's app id and the class attribute, it overrides padding, colours, font size, corner
	 * radius, alpha and border width. It also creates fresh image holders and starts their loads;
	 * loadResources later reuses these holders.
	 */
	private void applyTheme() {
		bgColor = StringResources.defaultBackgroundColor;
		fontColor = StringResources.defaultFontColor;
		lineColor = StringResources.defaultLineColor;
		tempX = StringResources.defaultTextColor;
		pressedColor = StringResources.defaultPressedColor;
		contentWidth = StringResources.defaultLabelColor;
		scale = AppUtil.getFontSize(1.0, this.isScaled());
		HtmlPage2 ownerPage = this.getPage();
		int type = StyleManager.getInstance().getElementType(this);
		// get the class attribute
		String className = this.getAttributes().getString(203, "");
		
		ViewStyle style = StyleManager.getInstance().findStyleRule(type, ownerPage.appId, className);
		if( style != null ) {
			this.padding.top = style.styleSheet.getPaddingTop(this.padding.top);
			this.padding.right = style.styleSheet.getPaddingRight(this.padding.right);
			this.padding.bottom = style.styleSheet.getPaddingBottom(this.padding.bottom);
			this.padding.left = style.styleSheet.getPaddingLeft(this.padding.left);
			this.tempX = style.styleSheet.getTextColor(this.tempX);
			this.scale = style.styleSheet.getFontSizeValue(AppUtil.getFontSize(1.0, this.isScaled()), this.isScaled());
			this.bgColor = style.styleSheet.getBackgroundColor(this.bgColor, false);
			this.fontColor = style.styleSheet.getFontColor(this.fontColor,  true);
			this.scrollX = style.styleSheet.getCornerRadius(AppUtil.dipToPx(4));
			this.lineColor = style.styleSheet.getLineColor(this.lineColor);
			this.alpha = (int) style.styleSheet.getButtonAlign(this.alpha);
			this.contentWidth = style.styleSheet.getLabelColor(this.contentWidth, false);
			this.baseFontSize = style.styleSheet.getBorderWidth(this.baseFontSize);
			
			iconPath = style.styleSheet.getIconPath();
			this.iconImage = new ImageHolder();
			AppUtil.loadImage(this.iconPath, iconImage, this, ImageKind.SYSTEM_ICON_DECODE);
			
			overlayPath = style.styleSheet.getOverlayPath();
			overlayImage = new ImageHolder();
			AppUtil.loadImage(this.overlayPath, this.overlayImage, this, ImageKind.SYSTEM_COMMON_OVERLAY);
			
			overlayClickPath = style.styleSheet.getOverlayClickPath();
			overlayClickImage = new ImageHolder();
			AppUtil.loadImage(this.overlayClickPath, this.overlayClickImage, this, ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
		}
	}

	@Override
	public String getHint() {
		// The hint is the current value, not the label.
		return this.getText();
	}

	// 返回控件的缺省宽度和高度
	@Override
	public int getDefaultStyle(int defaultStyle, Context context) {
		switch (defaultStyle) {
		case 0:
			// 最小宽度
			return rowIndex;
		case 1:
			// 最小高度
			return spacing;
		}
		// Any selector other than 0 or 1 yields 0.
		return 0;
	}

	@Override
	public void onLayout(int l, int t, int r, int b, Context context) {
		// Default height example: line height 20, lineCount 2 and padding 8+8 give 20*2+16 = 56.
		scale = styleSheet.getFontSizeValue(scale, this.isScaled());
		contentStyle = StringResources.fontFactory.getFont(styleSheet.getFontStyle()
				| styleSheet.getTextAlign(8), scale);
		rowIndex = AppUtil.getDefaultWidth();
		spacing = AppUtil.getLineHeight(contentStyle) * lineCount + padding.top + padding.bottom;
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, Callback callback) {
		// Both rects are reset from the incoming rect on each draw, undoing the border shrink that
		// drawContent applied last time.
		contentRect3.set(rect);
		menuPos.set(rect);
		if (!this.loaded) {
			this.loadResources();
			this.loaded = true;
		}
		// Recomputed on each draw, so clearing the value hides the icon at the next redraw.
		if (clearEnabled && value != null && value.length() > 0) {
			showClear = true;
		} else {
			showClear = false;
		}
		drawContent(painter, contentRect3);
		// While the editor is open, the text is not painted, so it does not show under the editor.
		if (!pendingUpdate2) {
			drawText(painter);
		}
		if (showClear) {
			if (clearPressed) {
				// The clear drawables are looked up by resource name on every draw that shows the
				// icon.
				painter.drawImage(context.getResources().getDrawable(
						AppUtil.getResourceId(context,
								"R.drawable.exmobi_clear_click")),
						painter.getCanvas(), clearRect, this);
			} else {
				painter.drawImage(context.getResources().getDrawable(
						AppUtil.getResourceId(context, "R.drawable.exmobi_clear")),
						painter.getCanvas(), clearRect, this);
				
			}
			
		}
	}

	@Override
	public void initWithParent(HtmlView2 parent, Context context) {
		// Reads the field's state from attributes after the parent init. value is trimmed, and
		// scanType and cameraId are normalised and written back to their attributes.
		super.initWithParent(parent, context);
		AttrMap attrsmap = getAttributes();

		this.clearEnabled =attrsmap.getBoolean(776, false);
		validationRules = attrsmap.getString(667,  "");
		this.filePath = attrsmap.getString(668, "");
		this.scanType = attrsmap.getString(268, "still");
		this.name = attrsmap.getString(200, "");
		this.id =  attrsmap.getString(228, "");
		this.cameraId = attrsmap.getString(615, "2");
		this.rightTextEnabled = attrsmap.getBoolean(558, false);
		this.disabled=attrsmap.getBoolean(222, false);
		this.busy=attrsmap.getBoolean(215, false);
		this.value = attrsmap.getString(201, "");
		this.value = value.trim();
		this.label = attrsmap.getString(198, "");
		this.fillBackground=attrsmap.getBoolean(194, false);
		this.hidden=attrsmap.getBoolean(767, false);
		this.lineCount =attrsmap.getInt(264, 1);
		// A zero or negative line count would give a zero or negative default height in onLayout.
		if (this.lineCount < 1) {
			this.lineCount = 1;
		}
		this.setScanType(this.scanType);
		this.setCameraId(this.cameraId);
	}

	public void setCameraId(String id) {
		// Example: "3" becomes "2", while "1" is kept. The result is also written to attribute
		// 615.
		if (!"1".equalsIgnoreCase(id) 
				&& !"2".equalsIgnoreCase(id)) {
			id = "2";
		}
		this.cameraId = id;
		this.getAttributes().put(615, this.cameraId);
	}

	@Override
	public void onTextCommit(String value,  Object valueDescription,
			int anInt) {
		// value must be non-null because it is trimmed. Committing also ends the editing state, so
		// drawText paints again.
		this.value = value.trim();
		AttrMap attrsmap = getAttributes();
		attrsmap.put(201, this.value);
		this.pendingUpdate2 = false;
	}


	@Override
	public boolean canHandleEvent(ChannelSender pageStub) {
		AttrMap attrsmap = getAttributes();

		boolean needsSendStop = true;
		if (attrsmap.getBoolean(222, false)) {
			return needsSendStop;
		}
		String id = attrsmap.getString(200, "");
		if (validateInput()) {
			openFile();
			// command and move focus if view is enabled.
			if (disabled || busy) {
				needsSendStop = false;
			} else {
				if (!visible) {
					HtmlPage2 page = getPage();
					ClickMessage clickMessage = new ClickMessage();
					clickMessage.type = 0;
					clickMessage.view = this;
					clickMessage.page = page;
					MessageDispatcher.getInstance().sendMessage(
							0,
							clickMessage, GaeaManager.getAppContext());
				}
				requestFocus(true);
				needsSendStop = false;
			}
		} else if (id.length() > 0)// validation failure
		{
			pageStub.send(id, value);
		}
		return needsSendStop;

	}

	@Override
	public boolean onEvent(KeyEvent2 ke, Context context) {
		// Right while not running selects scan, and left while running selects text. Any other
		// arrow press, for example right while already running, is posted onward. Every arrow key
		// is consumed.
		if (ke.keyCode == KeyEvent.KEYCODE_DPAD_DOWN||ke.keyCode==KeyEvent.KEYCODE_DPAD_RIGHT||ke.keyCode==KeyEvent.KEYCODE_DPAD_UP||ke.keyCode==KeyEvent.KEYCODE_DPAD_LEFT) {
			if((ke.keyCode==KeyEvent.KEYCODE_DPAD_RIGHT&&!running)){
				running=true;
				return true;
			}
			else if((ke.keyCode==KeyEvent.KEYCODE_DPAD_LEFT&&running)){
				running=false;
				return true;
			}else{
				postMessage(ke.keyCode, context);
				return true;
			}
		} else if (ke.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if(running){
				startScan();
			}
			else {
				showTextEditor();
			}
		}
		return false;
	}

	@Override
	public boolean onEvent(TouchDownEvent event) {
		// Disabled or busy fields leave touches unconsumed. Event coordinates are offset by the
		// contentRect3 origin to match the hit rectangles.
		if( disabled||busy) {
			return false;
		}
		int x = event.x + contentRect3.x;
		int y = event.y + contentRect3.y;
		event.pressTask.downView = this;
		// A hit on the clear icon only marks it pressed and does not take focus; every other touch
		// requests focus.
		if (clearRect.contains(x, y)) {
			clearPressed = true;
			this.pressed = true;
			this.requestRedraw();
		}
		else {
			if(leftImageRect.contains(x, y)){
				this.pressed = true;
				running = true;
				this.onPressDown();
				this.requestRedraw();
			}
			else if(rightTextRect.contains(x, y)){
				running=false;
				refreshDisplay();
				this.requestRedraw();
			}
			requestFocus(true);
		}
		return true;
	}

	@Override
	public boolean onEvent(TouchUpEvent event) {
		// Reset first so that an early return below never leaves a stale target for isScrollable.
		this.clickTarget = ClickTarget.NOCLICK;
		if (this.hasScrollParent()) {
			return true;
		}
		if (isOutsideMenu(event.x, event.y)) {
			return true;
		}
		if(disabled||busy){
			return true;
		}
		onPressUp();
		int x = event.x + contentRect3.x;
		int y = event.y + contentRect3.y;
		event.pressTask.upView = this;
		// The clear icon is tested first, with a wider margin, then the button, then the text
		// area. A point in an overlap therefore goes to the earlier target.
		if (showClear && clearRect.containsWithMargin(x, y, marginSmall*2, this.contentRect3.height)) {
			this.clickTarget = ClickTarget.DELETEIMGRECT;
		} 
		else if(leftImageRect.contains(x, y)){
			this.clickTarget = ClickTarget.LEFTIMGRECT;
		}
		else if (this.rightTextEnabled && rightTextRect.contains(x, y)) {
			this.clickTarget = ClickTarget.RIGHTTEXTRECT;
		}
		
		return true;
	}

	@Override
	public boolean onEvent(ActionEvent event) {
		// Only event type 11 is handled, and only when text editing is enabled; the event must
		// then be a TextEvent. The method always returns false.
		if (this.rightTextEnabled) {
			switch (event.getType()) {

			case 11: {
				TextEvent te = (TextEvent) event;
				this.value = te.text.trim();
				AttrMap attrsmap = getAttributes();
				attrsmap.put(201, this.value);
				this.pendingUpdate2 = false;
				this.requestRedraw();
			}
				break;

			default:
				break;
			}
		}
		return false;
	}

	@Override
	public boolean requestFocus(boolean focused) {
		super.requestFocus(focused);
		// Losing focus resumes the page and ends the editing state, so the text is drawn again.
		if (!focused) {
			GaeaManager.getInstance().resumePage(getPage());
			this.pendingUpdate2 = false;
		}
		return true;
	}

	/**
	 * 打开扫码界面，以控件的id作为请求码
	 */
	public void startScan() {
		
			// The view's density value serves as both the request code and the "ScannerctrlId"
			// extra. Any exception, including a context that is not an Activity, is swallowed.
			if (!this.disabled && !this.busy) {
				try {
					Intent intent = new Intent(
							GaeaManager.appContext,
							CaptureActivity.class);
					intent.putExtra("ScannerctrlId", density);
					((Activity) GaeaManager.getAppContext())
							.startActivityForResult(intent, density);
				} catch (Exception e) {
				}
			}
			
	}
	
	public void setScanType(String scantype) {
		if (!"still".equalsIgnoreCase(scantype)
				&& !"video".equalsIgnoreCase(scantype))
			scantype = "still";
		this.scanType = scantype;
		this.getAttributes().put(268, this.scanType);
	}

	public void setDisabled2(boolean disabled) {
		// Sets busy and attribute 215, not disabled.
		this.busy = disabled;
		this.getAttributes().put(215, this.busy);
	}

	@Override
	public int getTypeId() {
		return 102;
	}

	public void setText4(String text) {
		// Null becomes "". Unlike the commit and text event paths, the text is not trimmed.
		this.value = text == null ? "" : text;
		AttrMap attrsmap = getAttributes();
		attrsmap.put(201, this.value);
		this.requestRedraw();
	}


	@Override
	public void release() {
		super.release();
		if (overlayClickImage != null) {
			overlayClickImage.release();
			overlayClickImage = null;
		}
		if (overlayImage != null) {
			overlayImage.release();
			overlayImage = null;
		}
		if (iconImage != null) {
			iconImage.release();
			iconImage = null;
		}
		rightTextRect = null;
		leftImageRect = null;
		contentRect3 = null;
	}

	public void setRightTextEnabled(boolean enabled) {
		this.rightTextEnabled = enabled;
		this.getAttributes().put(558, this.rightTextEnabled);
	}

	/**
	 * 控件可用时，在右边文本区域上显示文本编辑框
	 */
	public void showTextEditor() {

		if (!this.disabled && !this.busy) {
			// Uses rightTextRect as left by the last drawText, made one scaled pixel taller and
			// moved three scaled pixels up.
			int width = rightTextRect.width;
			int height = rightTextRect.height + AppUtil.scalePx(1);
			int x = rightTextRect.x;
			int y = rightTextRect.y - AppUtil.scalePx(3);
			Rect2 rect = new Rect2(x, y, width, height);
			InputInfo iinfo = new InputInfo();
			iinfo.text = value;
			iinfo.bounds.set(rect);
			if (lineCount == 1) {
				iinfo.singleLine = true;
			} else {
				iinfo.singleLine = false;
				iinfo.lines = lineCount;
			}
			iinfo.password = false;
			iinfo.inputType = 65536;
			iinfo.textColor = tempX;
			iinfo.textStyle = contentStyle;
			GaeaManager.getInstance().showScreen(this, iinfo, this.getPage());
			// Suppresses drawText until a commit, a type 11 text event or a focus loss clears the
			// flag.
			this.pendingUpdate2 = true;
			this.requestRedraw();
		}
	}

	@Override
	public void onRename(String newName) {
		this.setText4(newName);

	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	@Override
	public void onShow() {
		// Copies tooltip into value, treating null as "".
		if (this.tooltip == null) {
			this.tooltip = "";
		}
		this.value = this.tooltip;
		AttrMap attrsmap = getAttributes();
		attrsmap.put(201, this.value);
		this.requestRedraw();
	}

	public String getText() {
		return this.value;
	}

	@Override
	public String getTypeName() {
		return "decode";
	}

	@Override
	public boolean isScrollable() {
		// Clears the pressed states, then acts on the target recorded at the last touch-up. It
		// always returns false.
		this.pressed = false;
		this.clearPressed = false;
		this.onPressUp();
		if (clickTarget == ClickTarget.DELETEIMGRECT) {
			this.setText4("");
		} 
		else if(clickTarget == ClickTarget.LEFTIMGRECT){
			startScan();
		}
		else if (clickTarget == ClickTarget.RIGHTTEXTRECT) {
			this.showTextEditor();
		}
		return false;
	}


	@Override
	public void onUnload() {

		super.onUnload();
	}

	public boolean isRightTextEnabled() {
		return rightTextEnabled;
	}

	/** Where the decoded content is drawn. */
	public Rect2 contentRect3;
}
