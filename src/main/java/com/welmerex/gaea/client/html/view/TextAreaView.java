/*
 * Draws and edits a multi-line textarea form field. Construction reads the page's style rule and
 * the element's attributes. The first draw resolves the style sheet, allocates an off-screen
 * bitmap and measures the text; every draw repaints frame and text into that bitmap and copies it
 * to the screen rect. Touching or activating the area focuses it and pops up a native input screen
 * placed from editorBounds, which each draw refreshes. Committed text returns as an ActionEvent,
 * is trimmed, stored under attribute 201 and may open the change link through TextAreaLoadTask.
 * Read-only or disabled areas instead scroll their text by dragging.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.FormField;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.ChangeEvent;
import com.welmerex.gaea.client.core.event.ClickMessage;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.DrawParams;
import com.welmerex.gaea.client.core.event.InputInfo;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TextEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.style.StyleAttributes;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

public class TextAreaView extends HtmlView2 implements FormField{

	/**
	 * Off-screen bitmap holding the frame and text; it is sized to the area on first draw and
	 * recycled when rebuilt or released.
	 */
	private Bitmap buffer;
	private Canvas canvas;
	/**
	 * Draws into buffer through canvas; it is distinct from the painter that onDraw receives,
	 * which only copies the bitmap to the screen.
	 */
	private Painter painter;
	private int textAlign;
	private int fontSizePx; // 字号
	private int editorWidth; // 编辑框宽度，-9999 表示按百分比延后计算
	private String hintText; // 输入提示
	private String downloadUrl;
	/**
	 * Parsed target that openUrl passes with the download link.
	 */
	private short linkTarget;
	public String changeUrl; // 值改变后打开的地址
	public boolean autoFocus;
	public String inputName;
	private String identifier;
	private String tagName;
	private int cols;
	private int rows;
	private int borderColor;
	private int defaultBorderColor;
	private int focusBorderColor;
	private int defaultFocusBorderColor;
	private int defaultBgColor;
	private int bgColor;
	private int disabledBgColor;
	private int disabledTextColor;
	private int disabledBorderColor;
	public String target;
	/**
	 * Area rect in bitmap coordinates, so x and y are always 0 after first draw.
	 */
	private Rect2 bounds;
	private boolean openWin; // 编辑框是否已弹出
	private boolean wrapText;
	private int scrollOffset; // 编辑框与滚动容器顶部的差值
	private int scrlMove; // 当前偏移量
	private int recordMove; // 累计滚动偏移量
	private int textHeight; // 总文本高度
	private Rect2 parentScrollRect; // 父容器的滚动区域
	private Rect2 textBounds; // 文本相对文本区的区域
	public Point3 touchPoint; // 触点坐标
	/**
	 * Screen position of the text box, rewritten by each onDraw; showEditor and the touch-up
	 * handler read it, so both depend on a prior draw.
	 */
	private Rect2 editorBounds;
	/** The size the area asks for before it is measured; -1 where it has no preference. */
	private Size sizeHint;

	/**
	 * Order matters: applyStyle must run before loadAttributes, and both run before any layout or
	 * draw.
	 */
	public TextAreaView(HtmlNode node) {
		super(node);

		flags = flags | 1;

		target = "_blank";
		sizeHint = new Size(-1, -1);

		bounds = new Rect2();
		openWin = false;
		wrapText = false;

		edgePadding = new Padding();
		defaultBorderRadius = AppUtil.dipToPx(4);
		defaultBorderWidth = AppUtil.dipToPx(1);
		label = "";

		scrollOffset = 0;
		scrlMove = 0;
		recordMove = 0;
		textHeight = 0;

		parentScrollRect = new Rect2();

		textBounds = new Rect2();
		
		touchPoint = new Point3();
		
		editorBounds = new Rect2();
		
		// Reads defaults and the page's style rule; resolveStyle later overlays the view's own
		// style sheet on these defaults.
		applyStyle();
		
		// Reads the element's attributes, which supply rows, value and flags for layout and
		// drawing.
		loadAttributes();
		
	}

	/**
	 * 加载默认样式
	 */
	private void applyStyle() {
		defaultBorderColor = StringResources.BORDER_COLOR;
		defaultFocusBorderColor = StringResources.BORDER_COLOR;
		defaultTextColor = StringResources.TEXT_COLOR;
		defaultBgColor = StringResources.BACKGROUND_COLOR;
		disabledBorderColor = StringResources.DISABLED_COLOR;
		disabledBgColor = StringResources.DISABLED_BACKGROUND_COLOR;
		disabledTextColor = StringResources.DISABLED_COLOR;
		fontSizePx = AppUtil.getFontSize(1.0, isScaled());
		defaultPromptColor = StringResources.PROMPT_COLOR;
		HtmlPage2 page = getPage();
		int elementType = StyleManager.getInstance().getElementType(this);
		// Attribute 203 supplies the class name used to look up the style rule, together with the
		// element type and the page's app id.
		String className = getAttributes().getString(203,"");
		ViewStyle style = StyleManager.getInstance().findStyleRule(elementType,
				page.appId, className);
		if (style != null) {
			// padding
			edgePadding.top = style.styleSheet.getPaddingTop(edgePadding.top);
			edgePadding.right = style.styleSheet.getPaddingRight(edgePadding.right);
			edgePadding.bottom = style.styleSheet.getPaddingBottom(edgePadding.bottom);
			edgePadding.left = style.styleSheet.getPaddingLeft(edgePadding.left);

			// 字体颜色
			defaultTextColor = style.styleSheet
					.getColor(defaultTextColor, false);
			// 圆角
			defaultBorderRadius = style.styleSheet
					.getBorderRadius(AppUtil.dipToPx(4));
			// 正常色
			defaultBorderColor = style.styleSheet
					.getBorderColor(defaultBorderColor, false);
			// 点中色
			defaultFocusBorderColor = style.styleSheet
					.getBorderColorFocus(defaultFocusBorderColor, false);
			// 背景色
			defaultBgColor = style.styleSheet
					.getBackgroundColor(defaultBgColor, true);
			// 字体对齐方式
			textAlign = style.styleSheet
					.getTextAlign(textAlign);
			// 提示色
			defaultPromptColor = style.styleSheet.getPromptColor(
					defaultPromptColor, false);
			// 字体大小
			fontSizePx = style.styleSheet.getFontSizeValue(
					fontSizePx, isScaled());
			// 边框宽度
			defaultBorderWidth = style.styleSheet.getBorderSize(defaultBorderWidth);
		}

	}

	/**
	 * 根据样式表计算实际颜色、圆角与边框宽度
	 */
	private void resolveStyle() {
		// Each line takes the style sheet's value or falls back to the default set by applyStyle.
		loadPadding();
		textColor = styleSheet.getColor(defaultTextColor, false);
		borderRadius = styleSheet.getBorderRadius(defaultBorderRadius);
		focusBorderColor = styleSheet.getBorderColorFocus(defaultFocusBorderColor, false);
		bgColor = styleSheet.getBackgroundColor(defaultBgColor, true);
		borderColor = styleSheet.getBorderColor(defaultBorderColor, false);
		promptColor = styleSheet.getPromptColor(defaultPromptColor, false);
		borderWidth = styleSheet.getBorderSize(defaultBorderWidth);

		// A non-zero attribute 197 overrides whatever prompt color the style sheet gave.
		int attrPromptColor = getAttributes().getIntOrDefault(197, 0,
				true);
		if (attrPromptColor != 0) {
			promptColor = attrPromptColor;
		}

	}
	
	/**
	 * 画文本
	 */
	private void drawContent() {
		Rect2 clip = painter.getClip();
		// The clip starts 2 dp above the top padding, so the first line's top is not cut off.
		Rect2 areaClip = new Rect2(
				bounds.x,
				bounds.y + edgePadding.top - AppUtil.dipToPx(2),
				bounds.width, bounds.height);
		// 此处切割范围
		Rect2 clipRect = Rect2.intersect(clip, areaClip);
		// An empty intersection leaves the existing clip unchanged rather than setting a zero-size
		// one.
		if (clipRect.width > 0 && clipRect.height > 0) {
			painter.setClip(clipRect, getPage());
		}
		// 默认字色
		int txtColor = this.textColor;
		if (!ignoreDisabledStyle && (disabled || readOnly)) {
			// 只读与禁用的文本颜色
			txtColor = disabledTextColor;
		} else if (value != null && value.length() <= 0 && label.length() > 0) {
			// 无值时显示提示文字
			txtColor = promptColor;
		}
		// While the native editor is open and focused, it shows the text, so only the clip is
		// restored and nothing is drawn.
		if (focused && openWin) {
			painter.restoreClip(clip, getPage());
		} else {
			// The label is shown as prompt only when the value is non-null and empty and the label
			// is non-empty; otherwise the value is drawn.
			if (value != null && value.length() <= 0 && label.length() > 0) {
				painter.drawText(label, txtColor, textBounds, 0, 0,
						textStyle, -1, null);
			} else {
				painter.drawText(value, txtColor, textBounds,
						0, 0, textStyle, -1, null);
				// Clears the drag step once drawn, so after a redraw the next move starts from
				// zero instead of repeating the last shift.
				scrlMove = 0;
			}
			painter.restoreClip(clip, getPage());
		}
	}

	
	/**
	 * 弹出浮层输入项
	 */
	private void showEditor() {

		// Pairs with requestFocus(false), which resumes the page when focus is lost.
		GaeaManager.getInstance().dismissPage(getPage());
		// A percentage width is resolved here against the content size's height, because
		// initWithParent could not resolve it.
		if (editorWidth == -9999) {
			String widthSpec = getAttributes().getString(727,
					"");
			Size contentSize = new Size();
			getContentBounds(contentSize, new Size());

			editorWidth = StyleAttributes.parseDimensionWithLimit(widthSpec, contentSize.height,
					0, true);
		}
		layoutWidth = editorWidth;
		// 目标编辑框绘画坐标
		int textWidth = editorBounds.width - borderWidth * 2;
		// Example: with editorBounds 200×100, borderWidth 2 and padding 4 on both sides, the width
		// is 196 and the height 100+8−4 = 104. If dipToPx(6) is 12, each padding below 6 dp takes
		// 12 off the height and the top one also shifts textTop down by 12, leaving 80.
		int inputHeight = editorBounds.height + edgePadding.top + edgePadding.bottom
				- borderWidth * 2;
		int textLeft = borderWidth + editorBounds.x;
		int textTop = editorBounds.y - AppUtil.scalePx(2);
		if (edgePadding.top < AppUtil.dipToPx(6)) {
			textTop += AppUtil.dipToPx(6);
			inputHeight -= AppUtil.dipToPx(6);
		}
		if (edgePadding.bottom < AppUtil.dipToPx(6)) {
			inputHeight -= AppUtil.dipToPx(6);
		}
		Rect2 rect = new Rect2(textLeft, textTop,
				textWidth, inputHeight);
		// 设定信息
		InputInfo inputInfo = new InputInfo();
		// 提示信息
		inputInfo.hint = hintText;
		inputInfo.text = value;
		inputInfo.bounds.set(rect);
		inputInfo.centered = false;
		inputInfo.selected = false;
		inputInfo.lines = rows;
		// The validation rule chooses the input type code: email or english, num or tel, or a
		// default for anything else, compared ignoring case.
		if (validationRules.equalsIgnoreCase("email") || validationRules.equalsIgnoreCase("english")) {
			inputInfo.inputType = 4096;
		} else if (validationRules.equalsIgnoreCase("num") || validationRules.equalsIgnoreCase("tel") ) {
			inputInfo.inputType = 3;
		} else {
			inputInfo.inputType = 1;
		}
		inputInfo.textStyle = textStyle;
		// 字颜色
		inputInfo.textColor = textColor;
		// The input screen gets the current value, hint, rows and text style; edits come back
		// through onEvent(ActionEvent) and onTextCommit.
		GaeaManager.getInstance().showScreen(this, inputInfo, getPage());
		openWin = true;
		requestRedraw();
	}

	/**
	 * 推动其他表单内容上移
	 */
	private void shiftParentScroll() {
		// Walks up to the nearest ancestor of type 3, 14 or 15; only type 3 is scrolled, and types
		// 14 and 15 just end the search.
		HtmlView2 view = getParent();
		while (view != null) {
			int typeId = view.getType();
			if (typeId != 3 && typeId != 14 && typeId != 15) {
				// 向上寻找父类
				view = view.getParent();
				continue;
			}
			if (typeId == 3) {
				PullRefreshContainer divView = (PullRefreshContainer) view;
				// 当前滚动矩形与框子差值
				scrollOffset = parentScrollRect.y
						- editorBounds.y;
				divView.scrollY += scrollOffset;
				requestRedraw();
			}
			break;
		}
	}

	/**
	 * 记录父容器的滚动区域
	 */
	private void loadParentScrollRect() {
		// Uses the same ancestor walk as shiftParentScroll; type 3 gives its scroll rect, types 14
		// and 15 give the block's scroll bounds, and no match leaves the rect empty.
		HtmlView2 view = getParent();
		while (view != null) {
			int id = view.getType();
			if (id != 3 && id != 14 && id != 15) {
				// 向上寻找父类
				view = view.getParent();
				continue;
			}
			if (id == 3) {
				PullRefreshContainer pullRefreshContainer = (PullRefreshContainer) view;
				parentScrollRect.set(pullRefreshContainer.getScrollRect());
			} else {
				BlockView tableView = (BlockView) view;
				parentScrollRect.set(tableView.scrollBounds);
			}
			break;
		}
	}

	/**
	 * 绘制背景与边框
	 */
	private void drawBackground(Rect2 frameRect, boolean useParentBackground) {
		// Clears the whole bitmap first, since the frame may have rounded corners and a
		// transparent background.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		frameRect.x = 0;
		frameRect.y = 0;
		int color = bgColor;
		// 未设背景色时使用父控件背景
		if (useParentBackground && defaultBgColor == 0) {
			color = getParent().backgroundColor;
		}
		// The disabled look wins over focus unless ignoreDisabledStyle is set; focus only changes
		// the border color.
		if (!ignoreDisabledStyle && (disabled || readOnly)) {
			painter.drawFrame(frameRect,
					disabledBgColor,
					disabledBorderColor,
					borderRadius,
					borderWidth, wrapText, -1.0);
		} else if (focused) {
			painter.drawFrame(frameRect,
					color, 
					focusBorderColor,
					borderRadius,
					borderWidth, wrapText, -1.0);
		}  else {
			painter.drawFrame(frameRect,
					color, 
					borderColor, 
					borderRadius,
					borderWidth, wrapText, -1.0);
		}
	}

	public int getCols() {
		return cols;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public String getValue() {
		return getText();
	}

	public int getRows() {
		return rows;
	}

	@Override
	public void onAttached() {
		// Runs when the keyboard is hidden or this area lacks focus: it takes focus from the
		// active view, then shows the editor if the area is laid out and not hidden by display or
		// visibility.
		if (!getPage().keyboardShown || !focused) {
			if (getPage().activeView != null) {
				getPage().activeView.requestFocus(false);
			}
			if (textStyle != null &&
					styleSheet.getDisplay(0) != 1 &&
					styleSheet.getVisibility(1) != 2) {
				super.onAttached();
				scrollIntoView();
				requestFocus(true);
				showEditor();
			}
		}
	}

	public String getText() {
		return value;
	}

	public String getDefaultText() {
		return label;
	}

	
	public  void openUrl() {
		// Swaps urlType to inputName and stores it under attribute 287 just for this openLink
		// call, then restores the previous value.
		if (downloadUrl.length() > 0) {
			HtmlPage2 page = getPage();
			String type = this.urlType;
			this.urlType = inputName;
			getAttributes().put(Integer.valueOf(287),
					this.urlType);
			AttrItem item = createLinkWithDefaults(
					normalizeUrl(downloadUrl),
					"",
					inputName,
					linkTarget);
			item.mimeType = charset;
			page.openLink(item,
					this,
					false,
					GaeaManager.getAppContext());
			this.urlType = type;
			getAttributes().put(Integer.valueOf(287),
					this.urlType);
		}
	}

	@Override
	public int getMeasuredSize(int type, Context context) {
		// Type 0 gives the width, 1 the height, and any other type 0.
		switch (type) {
		case 0:
			return measuredWidth;
		case 1:
			return measuredHeight;
		}
		return 0;

	}

	@Override
	public void onLayout(int left, int top,
			int right, int bottom,
			Context context) {
		fontSizePx = styleSheet.getFontSizeValue(fontSizePx,
				isScaled());
		textStyle = new TextStyle(styleSheet.getFontStyleFlag() | styleSheet.getFontWeight(8),
				fontSizePx);
		// The width is always the screen width, whatever the cols attribute says.
		measuredWidth = AppUtil.getScreenWidth();
		// 行数 * 行高 + 上下 padding
		measuredHeight = (textStyle.height + 6) * rows
				+ edgePadding.top + edgePadding.bottom;
	}

	@Override
	public void onDraw(Painter painter,
			Rect2 rect,
			Context context,
			Callback params) {
		// 判断是否加载过
		if (!initialized) {
			// The first draw, or the first after setRows clears initialized, rebuilds bounds, text
			// rect, colors and bitmap at the size of rect.
			lastDrawRect.set(rect);
			bounds = new Rect2(rect);
			bounds.x = 0;
			bounds.y = 0; // 起始偏移从0算起。
			textBounds.set(bounds);
			resolveStyle();
			// The text rect is the bitmap rect inset by padding plus border on each side.
			textBounds.x += edgePadding.left + borderWidth;
			textBounds.y += edgePadding.top + borderWidth;
			textBounds.width -= edgePadding.left + edgePadding.right + borderWidth * 2;
			textBounds.height -= edgePadding.top + edgePadding.bottom + borderWidth * 2;
			loadParentScrollRect();
			textColor = styleSheet.getColor(
					defaultTextColor, false);
			// buffer缓存
			if (buffer != null) {
				buffer.recycle();
			}
			// The bitmap has the size of the area, so the inner painter draws at local coordinates
			// starting at 0,0.
			buffer = Bitmap.createBitmap(
					bounds.width, bounds.height,
					Bitmap.Config.ARGB_4444);
			canvas = new Canvas(buffer);
			this.painter = new Painter(context,
					bounds.width,
					bounds.height,
					canvas);
			// 设定总文本高度
			Painter drawer =
					GaeaManager.getDrawer();
			// textHeight is measured here at first draw and again whenever setText changes the
			// value. It stays 0 if the value is empty or no drawer is available.
			if (drawer != null &&
					value != null &&
					value.length() > 0) {
				textHeight = drawer.measureTextHeight(
						textStyle,
						value,
						textBounds.width,
						-1,
						null);
			}
			initialized = true;
		}
		drawBackground(bounds,
				params.useDefault);
		drawContent();
		// editorBounds are updated on every draw because the area's screen position changes with
		// scrolling.
		editorBounds.x = rect.x
				+ edgePadding.left;
		editorBounds.y = rect.y
				+ edgePadding.top;
		editorBounds.width = textBounds.width;
		editorBounds.height = textBounds.height;
		// This is the onDraw parameter, not the field, so the cached bitmap is copied to the
		// screen at rect.
		painter.drawBitmap(buffer, rect);
	}

	@Override
	public void initWithParent(HtmlView2 parent,
			Context context) {
		super.initWithParent(parent, context);
		// 属性列表
		AttrMap style = getAttributes();
		// padding
		loadPadding();
		// 编辑框宽度赋值判断单位
		String width = style.getString(727, "");
		// A percentage cannot be resolved yet, so -9999 marks it for showEditor to resolve later.
		if (width.contains("%")) {
			editorWidth = -9999;
		} else {
			editorWidth = StyleAttributes.parseDimensionWithLimit(width, 0, 0,
					false);
		}
		// 链接
		setLink(style.getString(620, ""));
		setTarget(style.getString(621, "_blank"));
	}

	/**
	 * 链接
	 * 
	 * @param link
	 */
	public void setLink(String link) {
		if (link == null) {
			link = "";
		}
		getAttributes().put(Integer.valueOf(620), link);
		// The raw link is kept in the attributes, while linkUrl holds the normalized form.
		linkUrl = normalizeUrl(link);
	}

	@Override
	public void onTextCommit(String name, Object value, int viewId) {
		// Clearing both flags lets drawContent draw the text again, since it hides the text while
		// the editor is open and focused.
		openWin = false;
		focused = false;
	}

	@Override
	public boolean canHandleEvent(
			ChannelSender sender) {
		boolean textAreaEvent = true;
		// 属性列表
		AttrMap style = getAttributes();
		// Attribute 222 is the disabled flag that setDisabled writes; when it is set, nothing
		// happens and true is returned.
		if (!style.getBoolean(222, false)) {
			if (isEditable()) {
				onEditStart();
				if (!disabled && !readOnly) {
					if (!visible) {
						HtmlPage2 page = getPage();
						ClickMessage msg = new ClickMessage();
						msg.mode = 0;
						msg.view = this;
						msg.page = page;
						// A hidden area first dispatches a click message for the page before it
						// takes focus and opens the editor.
						MessageDispatcher.getInstance().dispatch(0, msg, GaeaManager.getAppContext());
					}
					// 激活选中状态
					requestFocus(true);
					// 弹出键盘
					showEditor();
					openWin = true;
				}
				// Returns false when the editable area handled the event, true otherwise.
				textAreaEvent = false;
			} else {
				// 获取name与value发出事件
				String name = style.getString(200, "");
				// A non-editable area sends its name and value attributes over the channel, but
				// only if the name is non-empty.
				String value = style.getString(201, "");
				if (name.length() > 0) {
					sender.send(name, value);
				}
			}
		}
		return textAreaEvent;
	}

	@Override
	public boolean onEvent(TouchDownEvent event) {
		touchPoint.x = event.x;
		touchPoint.y = event.y; // 记录按下点
		if (!disabled) {
			if (readOnly) {
				requestFocus(true);
				requestRedraw();
			} else {
				// pendingUpdate lets the matching touch-up open the editor; read-only areas never
				// set it, so they only take focus.
				refreshDisplay();
				pendingUpdate = true;
				requestFocus(true);
			}
		}
		return true;
	}

	@Override
	public boolean onEvent(
			TouchMoveEvent event) {
		boolean result = false;
		// 只读或禁用时支持拖动滚动文本
		if (readOnly || disabled) {
			// Positive end means the finger moved up. Example: a drag from y 300 to 280 gives end
			// 20, which scrolls the text up by 20 once it exceeds scaleDistance(5).
			int end = touchPoint.y - event.y;
			// Drag scrolling applies only when the text is taller than the box.
			if (textHeight > measuredHeight) {
				if (Math.abs(end) > AppUtil
						.scaleDistance(5)) {
					if (end > 0) {
						scrlMove = end + scrlMove;
						// scrlMove is zeroed once the accumulated scroll passes the overflow plus
						// padding, or when scrolling back reaches the top, which stops the text at
						// either end.
						if (recordMove > textHeight - measuredHeight
								+ edgePadding.bottom + edgePadding.top) {
							scrlMove = 0;
						}
					} else if (end < 0) {
						scrlMove = end + scrlMove;
						if (recordMove <= 0) {
							scrlMove = 0;
						}
					}
					touchPoint.x = event.x;
					touchPoint.y = event.y;
					recordMove += scrlMove;
					// Moving the text rect up and growing it by the same amount keeps its bottom
					// edge fixed while the text shifts.
					textBounds.y -= scrlMove;
					textBounds.height += scrlMove;
					requestRedraw();
				}
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean onEvent(
			TouchUpEvent event) {
		boolean result = true;
		// Acts only on a touch-up that follows an editable touch-down and lands inside menuPos.
		if (pendingUpdate
				&& !isOutside(event.x,
						event.y)) {
			// If the editor's top lies above the scroll area's top, the container is first
			// scrolled by the difference.
			if (parentScrollRect.y > editorBounds.y) {
				shiftParentScroll();
			}
			// 重置变量
			pendingUpdate = false;
			// Inside a scrolling parent the editor is not opened on touch-up.
			if (!hasScrollParent()) {
				// 弹出键盘 抬起时画
				showEditor();
				openWin = true;
				scrollOffset = 0;
				requestRedraw();
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public boolean onEvent(ActionEvent event) {
		switch (event.getType()) {
		case 11: {
			TextEvent textEvent = (TextEvent) event;
			value = textEvent.text;
			AttrMap attrs = getAttributes();

			// The old value is read before the new trimmed value overwrites attribute 201, so the
			// change test compares trimmed texts ignoring case.
			String oldTxt = attrs.getString(201, "").trim();
			value = value.trim();
			attrs.put(Integer.valueOf(201), value);
			// 值改变后打开对应地址
			if (!oldTxt.equalsIgnoreCase(value) && changeUrl.length() > 0) {
				focused = false;
				HtmlPage2 page = getPage();
				AttrMap tempAttr = getAttributes();
				String url = normalizeUrl(changeUrl);
				// A popup-menu script is handled in place and returns true; any other URL is
				// opened later on the app handler.
				if (handleSpecialUrl(url)) {
					return true;
				}
				AppUtil.getHandler().post(new TextAreaLoadTask(this, tempAttr,
						url, page, this));
			}
			requestRedraw();
			break;
		}
		case 59:
			ChangeEvent changeEvent = (ChangeEvent) event;
			// A change event only updates value; unlike case 11 it neither stores attribute 201
			// nor redraws.
			value = changeEvent.text;
			break;
		default:
			break;
		}
		return false;
	}

	public void setCols(int colCount) {
		cols = colCount;
		getAttributes()
				.put(Integer.valueOf(213),
						"" + colCount);
	}

	@Override
	public boolean requestFocus(boolean focus) {
		// Always returns false; losing focus also resumes the page that showEditor dismissed.
		super.requestFocus(focus);
		if (!focus) // 失去焦点
		{
			GaeaManager.getInstance().resumePage(
					getPage());
		}
		return false;
	}

	public void setTarget(
			String newTarget) {
		// Null becomes empty; the stored attribute is the parsed target converted back to its
		// name, not the raw input.
		targetType = AppUtil
				.parseTarget(newTarget == null ? "" : newTarget);
		String targetName = AppUtil
				.targetToString(targetType);
		getAttributes()
				.put(Integer.valueOf(621),
						targetName);
	}

	public void setReadOnly(
			boolean readOnlyFlag) {
		this.readOnly = readOnlyFlag;
		// Both branches reset drag scrolling; the attribute is present only while the flag is
		// true.
		if (this.readOnly) {
			scrlMove = 0;
			recordMove = 0;
			getAttributes()
					.put(Integer.valueOf(215),
							String.valueOf(readOnly));
		} else {
			scrlMove = 0;
			recordMove = 0;
			getAttributes()
					.remove(215);
		}
		// Unlike setDisabled, which always redraws, this redraws only while visible.
		if (visible) {
			requestRedraw();
		}
	}

	@Override
	public int getTypeId() {
		return 57;
	}

	public void setRows(int rowCount) {
		setLayoutValid(false);
		this.rows = rowCount;
		// 重新初始化缓存与区域
		initialized = false;
		scrlMove = 0;
		recordMove = 0;
		getAttributes()
				.put(Integer.valueOf(214),
						"" + rowCount);
		RedrawRequest request = new RedrawRequest();
		request.needLayout = true;
		request.needRepaint = true;
		refreshView(request);
	}

	public void setDefaultValue(
			String text) {
		this.defaultValue = text;
		// Also overwrites the current value with the new default.
		resetContent();

	}

	@Override
	public void setDisabled(
			boolean disabledFlag) {
		// 禁用
		this.disabled = disabledFlag;
		if (this.disabled) {
			scrlMove = 0;
			recordMove = 0;
			getAttributes()
					.put(Integer.valueOf(222),
							String.valueOf(disabled));
		} else {
			scrlMove = 0;
			recordMove = 0;
			getAttributes()
					.remove(222);
		}
		requestRedraw();
	}

	@Override
	public void release() {
		
		// Frees the bitmap and drops all rects; the view must not be drawn or touched afterward.
		if (buffer != null) {
			buffer.recycle();
			buffer = null;
			canvas = null;
			painter = null;
		}
		canvas = null;
		painter = null;
		editorBounds = null;
		touchPoint = null;
		textBounds = null;
		parentScrollRect = null;
		bounds = null;
	}

	// 提供给外部改变值
	public void setText(String text) {
		if (text != null) {
			// 去掉首尾空格
			value = text.replaceAll("&#10;", "\n").trim();
			getAttributes().put(Integer.valueOf(201), value);
			// 更新总文本高度
			Painter drawer = GaeaManager.getDrawer();
			// Before the first draw the height is left for onDraw to measure; an empty value gives
			// 0.
			if (initialized && drawer != null) {
				textHeight = value.length() > 0 ? drawer.measureTextHeight(
						textStyle, value, textBounds.width, -1, null) : 0;
			}
			// 同步编辑框内容
			syncEditorText(value);
			requestRedraw();
		}
	}

	/**
	 * 编辑框已弹出时同步其内容
	 * 
	 */
	public void syncEditorText(String text) {
		// Pushes the text to the native editor only while it is open and this area is focused.
		if (focused && openWin) {
			InputInfo textInfo = new InputInfo();
			textInfo.text = text;
			textInfo.centered = false;
			GaeaManager.getInstance().applyAction(textInfo, getPage());
		}
	}

	@Override
	public void setValue(
			String text) {
		setText(text);
	}

	public void setDefaultText(
			String text) {
		if (text == null) {
			text = "";
		}
		this.label = text;
		getAttributes()
				.put(Integer.valueOf(198),
						text);
		requestRedraw();
	}

	@Override
	public boolean isDisabled() {
		return disabled;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public void resetContent() {
		// Restores the value captured at load or by setDefaultValue and mirrors it into attribute
		// 201.
		value = defaultValue;
		getAttributes().put(Integer.valueOf(201), value);
	}

	/**
	 *  加载控件相关属性
	 */
	public void loadAttributes() {
		AttrMap attr = getAttributes();
		downloadUrl = attr.getString(
				783, "");
		downloadUrl = normalizeUrl(downloadUrl);
		// 输入提示
		hintText = attr.getString(782,
				"");
		linkTarget = AppUtil.parseTarget(
				attr.getString(784, ""));
		inputName = attr.getString(785, "");
		// Any value other than "false", compared ignoring case, turns autofocus on and registers
		// this area as the page's focus view.
		autoFocus = !attr.getString(771, "false").equalsIgnoreCase("false");
		if (autoFocus) {
			getPage().focusView = this;
		}
		wrapText = attr.getBoolean(194, false);
		name = attr.getString(200, "");
		value = attr.getString(201, "");
		value = value.replaceAll("&#10;", "\n").trim();
		defaultValue = value;
		// Columns default to 20 and rows to 5; zero or negative rows also fall back to 5, since
		// rows drives the measured height.
		cols = attr.getInt(213, 20);
		rows = attr.getInt(214, 5);
		if (rows <= 0) {
			rows = 5;
		}
		identifier = attr.getString(228, "");
		readOnly = attr.getBoolean(215, false);
		disabled = attr.getBoolean(222, false);
		this.changeUrl = attr.getString(220, "");
		tagName = "textarea";
		ignoreDisabledStyle = attr.getBoolean(767, false);
		// 提示文字
		label = attr.getString(198, "");
		int attrPromptColor = attr.getIntOrDefault(
				197, 0, true);
		// The attribute's prompt color applies only when no prompt color is set yet.
		if (promptColor == 0) {
			promptColor = attrPromptColor;
		}
		target = attr.getString(234,
				"_blank");
		// 输入规则
		validationRules = attr.getString(667, "");
		validationHint = attr.getString(668, "");
	}
	

	@Override
	public String getTypeName() {
		return "textarea";
	}

	@Override
	public void reloadStyle() {
		// Reapplies the style rule, then resolves the sheet on top of it, the same order the
		// constructor and first draw use.
		super.reloadStyle();
		applyStyle();
		resolveStyle();
	}

	public void close() {

	}

	// ---- The text area's style and state.

	/** Padding between the frame and the text. */
	public Padding edgePadding = new Padding();
	/** Style values of the page's style rule, and the ones in use. */
	public int defaultBorderRadius;
	public int defaultBorderWidth;
	public int defaultTextColor;
	public int defaultPromptColor;
	public int borderRadius;
	public int borderWidth;
	public int textColor;
	public int promptColor;
	/**
	 * Built in onLayout and null before it; onAttached checks this before opening the editor.
	 */
	public TextStyle textStyle;
	/** The disabled look is not drawn. */
	public boolean ignoreDisabledStyle;
	public boolean readOnly;
	/** Width the text was laid out at. */
	public int layoutWidth;
	/** The value the area started with. */
	public String defaultValue;
	/** Where the area was last drawn. */
	public Rect2 lastDrawRect = new Rect2();
	/** Link opened when the text changes, and where it opens. */
	public String linkUrl;
	public short targetType;
	/** Message shown when the text fails its validation rules. */
	public String validationHint;

	/** Editing starts: the area takes the focus. */
	private void onEditStart() {
		requestFocus(true);
	}

	/** Whether a point lies outside the area. */
	private boolean isOutside(int x, int y) {
		// menuPos is the area used for hit-testing the touch-up.
		return !menuPos.contains(x, y);
	}

	/** A popup-menu script as the change link is run here instead of being opened. */
	private boolean handleSpecialUrl(String url) {
		// Only URLs starting with the popup-menu script prefix reach handlePopMenuOnce; its result
		// decides whether the change link is skipped.
		return url != null && url.startsWith("script:popmenu(") && handlePopMenuOnce(url);
	}

	/** Marks the area's layout as valid, or asks for a new layout. */
	private void setLayoutValid(boolean valid) {
		// Only an invalid layout triggers requestLayout; marking it valid just clears the flag.
		needsLayout = !valid;
		if (!valid) {
			requestLayout();
		}
	}
}
