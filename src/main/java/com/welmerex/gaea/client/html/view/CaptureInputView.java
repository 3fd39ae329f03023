/*
 * A form field view that draws a bordered box split into an icon button region and a text region,
 * and acts on a text value kept in attribute 201. Pressing the icon region (touch release, or key
 * 23 while active is true) sends the value to BluetoothManager for printing. Pressing the text
 * region opens an input screen through GaeaManager.showScreen, and the committed text comes back
 * through onTextCommit or a type 11 ActionEvent. Styles are read from StyleManager in the
 * constructor and read again from styleSheet on the first onDraw after loaded is cleared. Touch
 * handling relies on contentRect4 and trailRect, which only drawButtons lays out, so a view that
 * has not been drawn has empty regions.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.bluetooth.BluetoothManager;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.FormField;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.InputInfo;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TextEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.util.HashMap;

public class CaptureInputView extends HtmlView2 implements FormField{
	private String hintText;
	private boolean hidden4 = false;
	public boolean active;//true: 图标按钮获得焦点, false: 文本区域获得焦点
	/**
	 * Set by startCapture and cleared by onTextCommit; while it and focused are both true, onDraw
	 * skips drawing the value so it does not show under the open input screen.
	 */
	private boolean captureStarted = false;
	private boolean fullWidth;
	private String captureMode;
	private String displayMode;
	private int normalColor;
	private int disabledColor;
	private int selectedColor;
	private int borderColor; 
	private int strokeColor;
	private int scaledStroke;
	/**
	 * Number of text lines, clamped to at least 1 in initWithParent; 1 selects single-line drawing
	 * and editing, and larger values select multiline and scale the height computed in onLayout.
	 */
	private int count;

	private String iconPath;
	private ImageHolder printerIcon;
	private Rect2 contentRect4;
	private Rect2 trailRect;
	private int widthPercent; // 为100时图标按钮位于右侧

	/**
	 * Side of the square the printer icon is centered into inside contentRect4.
	 */
	private static final int iconSize = AppUtil.dipToPx(24);
	private String overlayPath;
	private ImageHolder overlayIcon;
	private String overlayClickPath;
	private ImageHolder overlayClickIcon;
	/**
	 * Width of the icon region when hidden4 is false.
	 */
	private int sideWidth;

	
	public CaptureInputView(HtmlNode node) {
		super(node);
		
		value = "";
		flags |= 1;
		active = true;
		captureMode = "1";
		displayMode = "2";
		count = 1;
		fullWidth = false;
		menuPos = new Rect2();
		contentRect4 = new Rect2();
		trailRect = new Rect2();
		padding = new Padding(12, 8, 12, 8);
		sideWidth = AppUtil.dipToPx(44);
		widthPercent = 100;
		// Runs last because each style getter falls back to the value already in the field, so the
		// defaults above must be set first.
		loadTheme();
	}
	
	/**
	 * Finds the style rule for this element type, the page's appId and the class attribute 203.
	 * With no rule, every default stays and no image holder is created; reloadResources creates
	 * them later.
	 */
	private void loadTheme() {
		normalColor = StringResources.BUTTON_BG;
		selectedColor = StringResources.BUTTON_BG;
		borderColor = StringResources.BUTTON_BORDER;
		strokeColor = StringResources.BUTTON_FILL;
		// tempX holds the text color that onDraw passes to drawText.
		tempX = StringResources.TEXT_COLOR;
		disabledColor = StringResources.DISABLED_COLOR;

		scaledStroke = AppUtil.getFontSize(1.0, isScaled());

		// 加载样式
		HtmlPage2 page = getPage();
		int typeCode = StyleManager.getInstance().getElementType(this);
		String id = getAttributes().getString(
				203, "");
		ViewStyle vs = StyleManager.getInstance()
				.findStyleRule(typeCode, page.appId, id);

		if (vs != null) {
			padding.left = vs.style.getPaddingLeft(padding.left);
			padding.top = vs.style.getPaddingTop(padding.top);
			padding.right = vs.style.getPaddingRight(padding.right);
			padding.bottom = vs.style.getPaddingBottom(padding.bottom);

			tempX = vs.style.getTextColor(tempX);
			normalColor = vs.style.getBackgroundColor(normalColor, false);
			selectedColor = vs.style.getFocusBackgroundColor(selectedColor, false);
			strokeColor = vs.style.getButtonColor(strokeColor, false);
			borderColor = vs.style.getBorderColor(borderColor, true);
			// scrollX holds the corner radius (4dp by default) and baseFontSize the border width;
			// drawFrame and fillRoundRect take them in those roles.
			scrollX = vs.style.getRadius(AppUtil.dipToPx(4));
			baseFontSize = vs.style.getBorderSize(baseFontSize);

			scaledStroke = vs.style.getFontSizeValue(scaledStroke, isScaled());
			widthPercent = vs.style.getButtonAlign(widthPercent);
			
			iconPath = vs.style.getIconPath();
			printerIcon = new ImageHolder();
			AppUtil.loadImage(iconPath, printerIcon, this, ImageKind.SYSTEM_ICON_PRINTER);

			overlayPath = vs.style.getBackgroundImage("");
			overlayIcon = new ImageHolder();
			AppUtil.loadImage(overlayPath, overlayIcon,
					this, ImageKind.SYSTEM_COMMON_OVERLAY);
			
			overlayClickPath = vs.style.getPressedBackgroundImage();
			overlayClickIcon = new ImageHolder();
			AppUtil.loadImage(overlayClickPath, overlayClickIcon,
					this, ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
		}
	}
	/**
	 * 加载样式资源
	 */
	private void reloadResources() {
		// Runs from onDraw while loaded is false, including after setText clears it. For each of
		// the three images, loadImage fills the holder; a local path is then decoded at once
		// through GaeaManager.viewManager, a remote path that is not async is fetched at once, and
		// an async one is not fetched here.
		scrollX = styleSheet.getRadius(AppUtil.dipToPx(4));
		normalColor = styleSheet.getBackgroundColor(normalColor, false);
		borderColor  =styleSheet.getBorderColor(borderColor, true);
		strokeColor = styleSheet.getButtonColor(strokeColor, true);
		contentWidth = styleSheet.getLabelColor(contentWidth, false);
		tempX = styleSheet.getTextColor(tempX);
		widthPercent = styleSheet.getButtonAlign(widthPercent);
		
		ImageLoader2 imageLoader = GaeaManager.viewManager;
		iconPath = styleSheet.getIconPath();
		if(printerIcon==null) {
			printerIcon = new ImageHolder();
		}
		AppUtil.loadImage(iconPath, printerIcon, this, ImageKind.SYSTEM_ICON_DECODE);
		if(printerIcon.isLocal) {
			printerIcon.bitmap = imageLoader.getImage(printerIcon.localPath,HtmlPage2.getCurrentContext());
		} else {
			if(!printerIcon.isAsync) {
				printerIcon.bitmap = imageLoader.getImage(printerIcon.path,HtmlPage2.getCurrentContext());
			}
		}
		
		overlayPath = styleSheet.getBackgroundImage("");
		if(overlayIcon==null) {
			overlayIcon = new ImageHolder();
		}
		AppUtil.loadImage(overlayPath, overlayIcon, this, ImageKind.SYSTEM_COMMON_OVERLAY);
		if(overlayIcon.isLocal) {
			overlayIcon.bitmap = imageLoader.getImage(overlayIcon.localPath,HtmlPage2.getCurrentContext());
		} else {
			if(!overlayIcon.isAsync) {
				overlayIcon.bitmap = imageLoader.getImage(overlayIcon.path,HtmlPage2.getCurrentContext());
			}
		}
		
		overlayClickPath = styleSheet.getPressedBackgroundImage();
		if(overlayClickIcon ==null) {
			overlayClickIcon = new ImageHolder();
		}
		AppUtil.loadImage(overlayClickPath, overlayClickIcon, this, ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
		if(overlayClickIcon.isLocal) {
			overlayClickIcon.bitmap = imageLoader.getImage(overlayClickIcon.localPath,HtmlPage2.getCurrentContext());
		} else {
			if(!overlayClickIcon.isAsync) {
				overlayClickIcon.bitmap = imageLoader.getImage(overlayClickIcon.path,HtmlPage2.getCurrentContext());
			}
		}
		
	}
	
	/**
	 * Splits the frame into the icon region contentRect4 and the text region trailRect. Example
	 * with frame x=0, width=300, sideWidth=44 and widthPercent 100: contentRect4 gets x=256,
	 * width=44, and trailRect gets x=0, width=256. When hidden4 is true, the icon region shrinks
	 * to the border width.
	 */
	private void layoutRects(Rect2 frame) {
		contentRect4.set(frame);
		if (widthPercent == 100) {
			contentRect4.x = contentRect4.x
					+ (frame.width - sideWidth);
		}
		if (hidden4 == false) {
			contentRect4.width = sideWidth;
		} else {
			contentRect4.width = baseFontSize;
		}

		// trailRect copies menuPos, not frame; from onDraw both are the same object.
		trailRect.set(menuPos);
		trailRect.width = menuPos.width - contentRect4.width;
	}

	public String getHintText() {
		return hintText;
	}
	
	/**
	 * Returns the class attribute 203, or "" when the view has no attribute map.
	 */
	@Override
	public String getCssClass() {

		AttrMap fAttr = getAttributes();
		if (null == fAttr) {
			return "";
		}
		return fAttr.getString(
				203, "");
	}
	public String getText() {
		return value;
	}
	
	@Override
	public int getDefaultStyle(int widthPolicy, Context context) {
		int w = 0;
		switch (widthPolicy) {
		case 0: {
			w = rowIndex;
		}
			break;
		case 1: {
			w = spacing;
		}
			break;
		default:
			w = 0;
		}

		return w;
	}

	@Override
	public void onLayout(int changedx, int changedy, int changedw,
			int changedh, Context context) {
		rowIndex = AppUtil.getScreenWidth();
		spacing = padding.left + padding.right
				+ (AppUtil.getLineHeight(contentStyle) * count);
	}

	/**
	 * Focus switches the fill to selectedColor. Disabled or busy replaces both fill and border
	 * with disabledColor, and also switches the text color that onDraw uses.
	 */
	public void drawButtons(Painter painter,
			Rect2 frame) {
		int borderColor = this.borderColor;
		int strokeColor = this.normalColor;

		if (focused) {
			strokeColor = selectedColor;
		}

		if (disabled || busy) {
			strokeColor = disabledColor;
			borderColor = strokeColor;
			tempX = StringResources.DISABLED_TEXT_COLOR;
		}
		
		painter.drawFrame(frame, borderColor, strokeColor,
				scrollX, baseFontSize, fullWidth, -1.0);
		// frame is menuPos when called from onDraw, so this inset also changes the bounds that
		// trailRect and the text rectangle are built from.
		frame.inset(-baseFontSize);
		layoutRects(frame);

		int corners; 
		// The icon region rounds only the corners on its own side: the left ones when it is not on
		// the right.
		if (widthPercent != 100) {
			corners = Painter.CORNERS_LEFT;
		} else {
			corners = Painter.CORNERS_RIGHT;
		}
		if (hidden4 == false) {
			if (disabled || busy) {
				painter.fillRoundRect(contentRect4,
						scrollX, 0, borderColor, corners,
						Paint.Style.FILL);
			} else {
				painter.fillRoundRect(contentRect4,
						scrollX, 0, this.strokeColor, corners,
						Paint.Style.FILL);
			}
		}

		// When the icon sits on the left, the text region is moved to start at the icon's right
		// edge and is shortened, and it rounds its right corners.
		if (widthPercent != 100){
			corners = Painter.CORNERS_RIGHT;
			trailRect.x = contentRect4.x
					+ contentRect4.width;
			trailRect.width = trailRect.width
					- baseFontSize ;
		}else {
			corners = Painter.CORNERS_LEFT;
		}

		if (widthPercent != 100){
			corners = Painter.CORNERS_RIGHT;
			trailRect.x = contentRect4.x
					+ contentRect4.width;
			trailRect.width = trailRect.width
					- baseFontSize ;
		}else {
			corners = Painter.CORNERS_LEFT;
		}
		// The text region is filled with the border color, which is disabledColor while disabled
		// or busy.
		painter.fillRoundRect(trailRect, scrollX, 0,
				borderColor, corners,
				Paint.Style.FILL);
	}

	@Override
	public void onDraw(Painter painter, Rect2 clip,
			Context context, Callback callback) {
		// menuPos is refreshed from clip on every draw, so the layout and the touch offsets follow
		// the latest clip.
		menuPos.set(clip);
		if (this.loaded == false) {
			reloadResources();
			this.loaded = true;
		}
		drawButtons(painter, menuPos);
		
		if (hidden4 == false) {
			// The pressed-state overlay is drawn while a repaint is pending; otherwise the normal
			// overlay is drawn.
			if(this.needsRepaint()) {
				if(overlayClickIcon != null) {
					painter.drawImage(overlayClickIcon.bitmap, painter.getCanvas(), contentRect4, this);
				}
			} else {
				if(overlayIcon.bitmap != null) {
					painter.drawImage(overlayIcon.bitmap, painter.getCanvas(), contentRect4, this);
				}
			}
			if(printerIcon.bitmap != null) {
				Rect2 iconRect = new Rect2(contentRect4);
				iconRect = AppUtil.centerRect(contentRect4, iconSize, iconSize);
				painter.drawImage(printerIcon.bitmap, painter.getCanvas(), iconRect, this);
			}
		}

		if (focused == true && captureStarted == true) {
			return;
		}

		// The text rectangle is trailRect shrunk by the padding and raised 2dp. startCapture
		// reuses it for the editor bounds.
		this.contentRect = new Rect2(this.trailRect);

		contentRect.x += padding.bottom;
		contentRect.width -= padding.bottom + padding.top;
		contentRect.y += padding.left - AppUtil.dipToPx(2);
		contentRect.height -= padding.left + padding.right;
		// With count 1 the value is drawn as a single line; otherwise it wraps over several lines.
		if (count == 1) {
			painter.drawText(
					this.value,
					tempX,
					this.contentRect,
					0,50,
					this.contentStyle, -1);
		} else {
			painter.drawMultilineText(this.value, tempX,
					this.contentRect, 0, 0, contentStyle, -1,
					null);
		}

	}
	/**
	 * Reads the field's settings from the attributes after the parent is set up. hint and value
	 * are trimmed, and count is clamped, so 0 or -3 become 1.
	 */
	@Override
	public void initWithParent(HtmlView2 parentView,
			Context context) {
		super.initWithParent(parentView, context);
		AttrMap attr = getAttributes();
		hintText = attr.getString(204, "").
				trim();
		captureMode = attr.getString(
				268, "1");
		name = attr.getString(200, "");
		hidden4 = attr.getBoolean(636, false);
		id = attr.getString(228, "");
		displayMode = attr.getString(
				615, "2");
		disabled = attr.getBoolean(222, false);
		busy = attr.getBoolean(215, false);

		value = attr.getString(201, "")
				.trim();
		// tooltip keeps the first value so that onShow can restore it later.
		tooltip = value;
		fullWidth = attr.getBoolean(194, false);
		label = attr.getString(198, "");
		
		count = attr.getInt(264, 1);

		if (count < 1)
			count = 1;
		

		// scaledStroke, set in loadTheme, is used as the font size.
		contentStyle = new TextStyle(
				styleSheet.getFontFlags()
						| styleSheet.getFontStyle(8),
				scaledStroke);


		// Both setters normalize the values they are given and write them back to the attributes.
		setCaptureMode(captureMode);
		setDisplayMode(displayMode);

	}
	
	/**
	 * Accepts "1" or "2" in any case; null, empty or any other value becomes "2". The result is
	 * written to attribute 615 so the map agrees with the field.
	 */
	public void setDisplayMode(String mode) {
		AttrMap attr = getAttributes();
		if ((mode != null) && (mode.length() > 0)) {
			if ((!mode.equalsIgnoreCase("2")) && (!mode.equalsIgnoreCase("1"))) {
				this.displayMode = "2";
			} else {
				this.displayMode = mode;
			}
		} else {
			this.displayMode = "2";
		}
		
		attr.put(Integer.valueOf(615), displayMode);
	}


	/**
	 * Stores the trimmed text in attribute 201 and ends the capture state, so the next onDraw
	 * draws the value again.
	 */
	@Override
	public void onTextCommit(String text, Object extra,
			int cursor) {
		this.value = text;
		AttrMap attr = getAttributes();
		this.value = this.value.trim();
		attr.put(Integer.valueOf(201), this.value);
		
		this.captureStarted = false;
		this.focused = false;
	}
	@Override
	public boolean canHandleEvent(ChannelSender cs) {
		AttrMap attr = getAttributes();
		if (attr.getBoolean(
				222, false) == false) {
			String fieldName = attr.getString(
					200, "");
			if (fieldName.length() > 0) {
				cs.addParam(fieldName,
						this.value);
			}
		}
		return true;
	}
	@Override
	public boolean onEvent(KeyEvent2 event,
			Context context) {
		boolean result = false;
		if ((event.keyCode == 21) 
				|| (event.keyCode == 22) 
				|| (event.keyCode == 19) 
				|| (event.keyCode == 20)) {
				if ((event.keyCode == 22) && (this.active != true)) {
					this.active = true;
					result = true;
				} else 
				if ((event.keyCode == 21) && (this.active == true)) {
					this.active = false;
					result = true;
				} else {
					this.postMessage(event.keyCode, context);
					result = true;
				}
		} else if (event.keyCode == 23) {
			if (active)	printText();
			else startCapture();
		}

		return result;
	}

	@Override
	public boolean onEvent(TouchDownEvent touchDownEvent) {
		if ((disabled == true) || (busy == true)) {
			return true;
		}
		
		pendingUpdate = true;
		
		// Touch coordinates are offset by menuPos so they can be compared with the regions laid
		// out in drawButtons.
		int curX = touchDownEvent.x + menuPos.x;
		int curY = touchDownEvent.y + menuPos.y;
		if (this.contentRect4.contains(curX, curY))
		{
			onPressDown();
			active = true;
			pendingUpdate = true;
		} else if (this.trailRect.contains(curX, curY))
		{
			onPressDown();
			active = false;
			
			requestRedraw();
		}

		// Focus is requested even when the touch hits neither region.
		requestFocus(true);
		return true;
	}
	
	@Override
	public boolean onEvent(TouchUpEvent touchUpEvent)
	{
		this.pendingUpdate = false;
		if ((!hasScrollParent())
				&& (!isOutsideMenu(touchUpEvent.x, touchUpEvent.y))) {
			if ((this.disabled == true) || (this.busy == true)) {
				return true;
			}
			onPressUp();

			int curX = touchUpEvent.x + this.menuPos.x;
			int curY = touchUpEvent.y + this.menuPos.y;
			if (this.contentRect4.contains(curX, curY)) {
				printText();
				requestRedraw();
			} else if (this.trailRect.contains(curX, curY)){
				startCapture();
			}
		}

		return true;
	}
	
	@Override
	public boolean onEvent(ActionEvent actionEvent) {
		boolean handled = false;
		switch (actionEvent.getType()) {
		case 11:
			this.focused = false;
			this.value = ((TextEvent) actionEvent).text.trim();

			AttrMap attr = getAttributes();
			attr.put(Integer.valueOf(201), this.value);

			requestRedraw();
			break;
		default:
			break;
		}

		return handled;
	}
	
	@Override
	public boolean requestFocus(boolean gainFocus) {
		super.requestFocus(gainFocus);

		if (!gainFocus) {
			GaeaManager.getInstance().resumePage(getPage());
		}
		return true;
	}
	
	@Override
	public void setText(String styleClass) {
		if ((styleClass == null) || (styleClass.length() <= 0)) {
			return;
		}
		
		AttrMap attr = this.getAttributes();
		if (attr != null) {
			if (styleMap != null) {
				styleMap.clear();
			}
			if (styleSheet != null) {
				HashMap styles = styleSheet.getProperties();
				if (styles != null) {
					styles.clear();
				}
			}
			attr.put(Integer.valueOf(203), styleClass);
			// styleMap must be rebuilt here before it is handed to styleSheet on the next line.
			this.loadStyles(node);
			styleSheet.setProperties(styleMap);

			setLoaded(false);

			RedrawRequest rq = new RedrawRequest();
			rq.needLayout = true; 
			rq.needRepaint = true; 
			refreshView(rq);
		}
	}
	/**
	 * Only "still" or "video", in any case, are kept; anything else becomes "still". So the
	 * default "1" from the constructor or from attribute 268 ends up as "still".
	 */
	public void setCaptureMode(String mode) {
		AttrMap attr = getAttributes();
		if ((mode != null) && (mode.length() > 0)) {
			if ((!mode.equalsIgnoreCase("still"))
					&& (!mode.equalsIgnoreCase("video"))) {
				this.captureMode = "still";
			} else
				this.captureMode = mode;
		} else {
			this.captureMode = "still";
		}

		attr.put(Integer.valueOf(268), this.captureMode);
	}
	/**
	 * Sets busy and stores it as 1 or 0 under attribute 215, the attribute initWithParent reads
	 * busy from.
	 */
	public void setDisabled4(boolean busyState) {
		this.busy = busyState;
		AttrMap attr = getAttributes();
		int busyValue = this.busy ? 1 : 0;
		attr.put(Integer.valueOf(215), Integer.valueOf(busyValue));
	}
	@Override
	public int getTypeCode() {
		return 108;
	}
	/**
	 * A null value is stored as "".
	 */
	public void setValue(String newValue) {
		this.value = newValue;
		if (value == null) {
			value = "";
		}
		AttrMap attr = getAttributes();
		attr.put(Integer.valueOf(201), this.value);
		
		requestRedraw();
	}
	@Override
	public void release() {
		menuPos = null;
		contentRect4 = null;
		trailRect = null;
		if(printerIcon!=null) {
			printerIcon.recycle();
			printerIcon = null;
		}
		
		if(overlayIcon!=null) {
			overlayIcon.recycle();
			overlayIcon = null;
		}
		
		if(overlayClickIcon!=null) {
			overlayClickIcon.recycle();
			overlayClickIcon = null;
		}
	}

	@Override
	public String getIdentifier() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isBusy() {
		return busy;
	}
	
	@Override
	public void onShow() {
		if (tooltip == null)
			tooltip = "";
		this.value = tooltip;

		AttrMap attr = getAttributes();
		attr.put(Integer.valueOf(201), this.value);
		
		requestRedraw();
	}
	
	/**
	 * Static, so it applies to every instance: true sends the value through printDirectly instead
	 * of print.
	 */
	public static boolean directPrint = false;
	public void printText() {
		if ((disabled == true) || (busy == true)){
			return;
		}
		if (!directPrint) {
			BluetoothManager.print(GaeaManager.getAppContext(), captureMode, value, true);
		}else {
			BluetoothManager.printDirectly(GaeaManager.getAppContext(), value);
		}
	}
	@Override
	public void onUnload() {
		super.onUnload();
	}
	
	/**
	 * Builds the editor from contentRect, which only onDraw sets, so at least one draw must come
	 * first. A single-line editor is raised by a scaled 3.
	 */
	public void startCapture() {
		if ((disabled == true) || (busy == true)) {
			return;
		}
		
		InputInfo info = new InputInfo();
		Rect2 editorBounds = new Rect2(this.contentRect);
		if (count == 1) {
			info.singleLine = true;
			editorBounds.y -= AppUtil.scaleValue(3);
		} else {
			info.singleLine = false;
			info.lines = count;
		}
		info.text = value;
		info.bounds.set(editorBounds);
		info.isPassword = false;
		info.textColor = tempX;
		info.inputType = 1;
		info.textStyle = contentStyle;

		GaeaManager.getInstance().showScreen(this, info, getPage());

		this.captureStarted = true;
		this.requestRedraw();
	}

}
