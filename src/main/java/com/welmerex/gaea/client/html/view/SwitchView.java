/*
 * Two-segment on/off switch view. The constructor sets a 64x32 dp size, reads class-rule defaults
 * in loadStyle, then reads element attributes in initialize. The first onDraw resolves the final
 * colors and font from the style sheet, using those defaults as fallbacks, and every draw paints
 * the two halves. toggle flips checked, redraws and opens the action link, while onShow restores
 * the checked state and value captured at construction. A checked, enabled switch adds attributes
 * 200 and 201 to the ChannelSender in canHandleEvent.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.Dimension;
import com.welmerex.gaea.client.common.Font;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

/**
 * 
 * 开关选择视图
 * 
 */
public class SwitchView extends HtmlView2 {
	public String openText;
	public String closeText;
	public int color;
	public int bgColor;
	public int onColor;
	public int offColor;
	public int borderColor;
	public int thumbColor;
	/**
	 * radius and the colors above are filled in by the first onDraw and hold 0 until then.
	 */
	public int radius;
	public ImageHolder overlayImage;
	public Font textStyle;
	public Dimension size;
	public boolean checked;

	/**
	 * Fallbacks set by loadStyle from the matching class rule. They stay 0 when no rule matches,
	 * and onDraw hands them to the style sheet getters.
	 */
	public int defaultColor;
	public int defaultBgColor;
	public int defaultRadius;
	public int defaultBorderColor;
	public int defaultOnColor;
	public int defaultOffColor;
	public int defaultThumbColor;

	/**
	 * Checked state read at construction; onShow resets checked to it, dropping later toggles.
	 */
	private boolean initialState;

	@Override
	public int getDefaultStyle(int styleId, Context ctx) {
		// Style ids 0 and 1 return the switch width and height and also store them in rowIndex and
		// spacing. Any other id is returned unchanged.
		int defVal = styleId;
		switch (styleId) {
		case 0:
			defVal = this.size.width;
			rowIndex = defVal;
			break;
		case 1:
			defVal = this.size.height;
			spacing = defVal;
			break;
		}
		return defVal;
	}

	public SwitchView(HtmlNode ownerElement) {
		super(ownerElement);
		flags |= 1;

		size = new Dimension();

		size.width = AppUtil.dp(64);
		size.height = AppUtil.dp(32);

		checked = false;
		// loadStyle reads page.appId from getPage(), so the owning page must be reachable at
		// construction.
		loadStyle();
		initialize();
	}

	private void initialize() {
		readAttributes();
		// tooltip keeps the initial value so onShow can restore it.
		tooltip = value;

		// Labels fall back to localized open and close strings when attributes 659 and 658 are
		// absent.
		openText = attributes.getString(659, StringResources.getString("exmobi_switchview_open", GaeaManager.getAppContext()));
		closeText = attributes.getString(658, StringResources.getString("exmobi_switchview_close", GaeaManager.getAppContext()));

		checked = getBooleanAttr(this.attributes, 221, false, false);

		initialState = checked;

		this.disabled = attributes.getBoolean(222, false);
		this.busy = attributes.getBoolean(215, false);
		this.hidden = attributes.getBoolean(767, false);

		setLabelText(getLabelText());
		registerSoftKeys();
	}

	public String getActionUrl() {
		return getAttributes().getString(219, "");
	}

	public String getLabelText() {
		return getAttributes().getString(234, "");
	}

	@Override
	public String getHint() {
		String hint = checked ? "true" : "false";
		return hint;
	}

	public String getValueOrOn() {
		String val = (value.length() <= 0) ? "on" : value;
		return val;
	}

	public void updateCheckedAttr() {
		// An unchecked state removes attribute 221 here, whereas setChecked stores the string
		// false.
		if (checked) {
			this.getAttributes().put(Integer.valueOf(221), "true");
		} else {
			getAttributes().remove(221);
		}
	}

	public void dispatchAction() {
		// Nothing happens while disabled or busy, or without an action URL in attribute 219.
		// Otherwise the label code from attribute 234 goes into the link, which the page opens.
		if (this.disabled || this.busy)
			return;

		HtmlPage2 pg = getPage();
		AttrMap attrs = this.getAttributes();
		String action = getActionUrl();
		if (action == null || action.length() <= 0) {
			return;
		}
		action = normalizeUrl(action);

		// A consumed action opens no link.
		if (handleDebouncedPopMenu(action))
			return;

		short text = AppUtil.toCode(attrs.getString(234, ""));
		AttrItem link = createLinkWithDefaults(action, "", "", text);
		link.mimeType = charset;
		if (link != null) {
			pg.openLink(link, this, false, GaeaManager.getAppContext());
		}
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public void onDraw(Painter drawer, Rect2 drawableArea, Context ctx, Callback mtc) {
		menuPos.set(drawableArea);
		Rect2 area = new Rect2(drawableArea);

		// Style values are resolved only while loaded is false; later draws reuse the cached
		// fields.
		if (!this.loaded) {
			this.color = styleSheet.getColor(defaultColor, false);
			this.bgColor = styleSheet.getBackgroundColor(defaultBgColor, true);
			this.radius = styleSheet.getBorderRadius(defaultRadius);
			this.borderColor = styleSheet.getBorderColor(defaultBorderColor, false);

			// baseFontSize holds the border size here; it sets the frame stroke and the inset
			// below.
			this.baseFontSize = styleSheet.getBorderSize(baseFontSize);

			String overlayUrl = styleSheet.getOverlay();
			if (overlayImage == null) {
				overlayImage = new ImageHolder();
			}
			AppUtil.loadImage(overlayUrl, overlayImage, this, ImageKind.SYSTEM_COMMON_OVERLAY);

			ImageLoader2 vm = GaeaManager.viewManager;
			// The selected path wins when useSelected is set. Otherwise the plain path is loaded
			// unless skipDefault is set.
			if (overlayImage.useSelected) {
				overlayImage.drawable = vm.loadDrawable(overlayImage.selectedPath, HtmlPage2.getLoadContext());
			} else if (!overlayImage.skipDefault) {
				overlayImage.drawable = vm.loadDrawable(overlayImage.path, HtmlPage2.getLoadContext());
			}

			this.offColor = styleSheet.getOffBackgroundColor(defaultOffColor, false);
			this.onColor = styleSheet.getOnBackgroundColor(defaultOnColor, false);
			this.thumbColor = styleSheet.getButtonBackgroundColorValue(defaultThumbColor, true);
			this.color = styleSheet.getColor(defaultColor, false);
			int fontStyle = styleSheet.getFontStyleFlag();
			fontStyle |= styleSheet.getFontWeight(8);

			// The fallback font size is 0.9em measured against AppUtil.scale(1.0, isScaled()).
			int defaultSize = (int) AppUtil.parseLength("0.9em", AppUtil.scale(1.0, isScaled()));

			int fontSize = styleSheet.getFontSizeValue(defaultSize, isScaled());
			this.textStyle = StringResources.fontFactory.getFont(fontStyle, fontSize);

			this.loaded = true;
		}

		int borderColor = this.borderColor;
		int onColor = this.onColor;
		int offColor = this.offColor;
		int thumbColor = this.thumbColor;
		int color = this.color;
		// A visible switch that is disabled or busy uses the shared disabled palette. On, off and
		// thumb all become DISABLED_COLOR, so both states share one fill.
		if (!this.hidden && (this.disabled || this.busy)) {
			borderColor = StringResources.BORDER_COLOR;
			offColor = onColor = thumbColor = StringResources.DISABLED_COLOR;
			color = StringResources.TEXT_COLOR;
		}

		drawer.drawFrame(area, borderColor, borderColor, radius, baseFontSize, false, -1.0);

		if (baseFontSize != 0) {
			// With a nonzero border, the area is inflated by -(1 + px(border)) so the halves stay
			// inside the frame.
			area.inflate(-1 - AppUtil.px(baseFontSize));
		}

		// Each half is area.width / 2: width 100 at x gives halves at x and x+50. When checked,
		// the left half gets onColor and the open text, and the right half gets the thumb color
		// and overlay. Unchecked reverses this: the right half gets offColor and the close text,
		// and the left half gets the thumb and overlay.
		if (this.checked) {
			Rect2 onRect = new Rect2(area);
			onRect.width = area.width / 2;

			Rect2 offRect = new Rect2(area);
			offRect.width = area.width / 2;
			offRect.x = onRect.x + onRect.width;

			drawer.drawRoundRect(onRect, radius, 0, onColor, Painter.LEFT_CORNERS, Paint.Style.FILL);
			drawer.drawRoundRect(offRect, radius, 0, thumbColor, Painter.RIGHT_CORNERS, Paint.Style.FILL);

			drawer.drawText(openText, color, onRect, 50, 50, textStyle, -1);

			if (overlayImage != null && overlayImage.drawable != null) {
				drawer.drawDrawable(overlayImage.drawable, drawer.getCanvas(), offRect, 1, this);
			}
		} else {
			Rect2 onRect = new Rect2(area);
			onRect.width = area.width / 2;

			Rect2 offRect = new Rect2(area);
			offRect.width = area.width / 2;
			offRect.x = onRect.x + onRect.width;

			drawer.drawRoundRect(offRect, radius, 0, offColor, Painter.RIGHT_CORNERS, Paint.Style.FILL);
			drawer.drawRoundRect(onRect, radius, 0, thumbColor, Painter.LEFT_CORNERS, Paint.Style.FILL);

			if (overlayImage != null && overlayImage.drawable != null) {
				drawer.drawDrawable(overlayImage.drawable, drawer.getCanvas(), onRect, 1, this);
			}

			drawer.drawText(closeText, color, offRect, 50, 50, textStyle, -1);
		}
	}

	@Override
	public void initWithParent(HtmlView2 parent, Context ctx) {
		super.initWithParent(parent, ctx);
	}

	public void setActionUrl(String action) {
		getAttributes().put(Integer.valueOf(219), action);
	}

	@Override
	public boolean canHandleEvent(ChannelSender tc) {
		AttrMap attrs = this.getAttributes();

		// Disabled (attribute 222) or unchecked switches add nothing, and an empty attribute 200
		// is skipped. The result is true either way.
		if (!attrs.getBoolean(222, false)) {
			if (checked) {
				String value = attrs.getString(200, "");
				String text = attrs.getString(201, "");
				if (value.length() > 0)
					tc.add(value, text);
			}
		}

		return true;
	}

	@Override
	public boolean onKeyPressed(int keyCode, Context ctx) {
		dispatchAction();
		return true;
	}

	@Override
	public boolean onEvent(TouchDownEvent be) {
		// A disabled or busy switch ignores the press but still reports it as handled.
		if (!this.disabled && !this.busy) {
			be.pressTask.downView = this;
			refreshDisplay();
		}
		return true;
	}

	@Override
	public boolean onEvent(TouchUpEvent be) {
		// upView is set only when the release point passes isOutsideMenu.
		if (!this.isOutsideMenu(be.x, be.y)) {
			be.pressTask.upView = this;
		}
		return true;
	}

	public void setLabelText(String text) {
		String encodeText = AppUtil.fromCode(AppUtil.toCode(text));
		this.getAttributes().put(Integer.valueOf(234), encodeText);
	}

	public void setChecked(boolean checked) {
		// Stores the string true or false in attribute 221 and redraws. Unlike toggle, it does not
		// dispatch the action.
		this.checked = checked;
		AttrMap attrs = getAttributes();
		if (this.checked) {
			attrs.put(Integer.valueOf(221), new String("true"));
		} else {
			attrs.put(Integer.valueOf(221), new String("false"));
		}
		this.requestRedraw();
	}

	public void setValue(String value) {
		this.value = value;
		getAttributes().put(Integer.valueOf(201), this.value);
	}

	@Override
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
		requestRedraw();
	}

	@Override
	public void release() {
		size = null;

		if (overlayImage != null) {
			overlayImage.clear();
			overlayImage = null;
		}

		textStyle = null;

		super.release();
	}

	@Override
	public void onRename(String text) {
		// Case-insensitive match: any text other than true unchecks. No redraw is requested.
		if (text.equalsIgnoreCase("true")) {
			this.checked = true;
		} else {
			this.checked = false;
		}
	}

	@Override
	public String getIdentifier() {
		return id;
	}

	@Override
	public void onShow() {
		// Restores the value and checked state captured by initialize, then syncs attributes 201
		// and 221.
		value = tooltip;
		this.getAttributes().put(Integer.valueOf(201), value);
		checked = initialState;
		updateCheckedAttr();
	}

	/**
     * 加载样式
     */
	void loadStyle() {
		// The rule lookup uses this element type, the page's app id and class attribute 203. With
		// no rule, the default fields keep 0 and overlayImage stays null until onDraw creates it.
		HtmlPage2 page = getPage();
		ViewStyle sheet = null;
		StyleManager sheetManager = StyleManager.getInstance();
		int elementType = sheetManager.getElementType(this);
		String classAttr = getAttributes().getString(203, "");
		sheet = sheetManager.findStyleRule(elementType, page.appId, classAttr);
		if (sheet != null) {
			baseFontSize = sheet.style.getBorderSize(baseFontSize);
			defaultBorderColor = sheet.style.getBorderColor(StringResources.BORDER_COLOR,
					false);
			// Built-in fallbacks apply when the rule omits a property, such as radius 4.
			defaultRadius = sheet.style.getBorderRadius(4);
			defaultBgColor = sheet.style.getBackgroundColor(
					StringResources.BACKGROUND_COLOR, true);
			defaultColor = sheet.style.getColor(StringResources.TEXT_COLOR, false);
			defaultOffColor = sheet.style.getOffBackgroundColor(
					StringResources.BORDER_COLOR, false);
			defaultOnColor = sheet.style.getOnBackgroundColor(
					Color.rgb(255, 136, 0), false);
			defaultColor = sheet.style.getColor(StringResources.TEXT_COLOR, false);
			defaultThumbColor = sheet.style.getButtonBackgroundColorValue(
					StringResources.BACKGROUND_COLOR, true);
			String overlayUrl = sheet.style.getOverlay();
			overlayImage = new ImageHolder();
			AppUtil.loadImage(overlayUrl, overlayImage, this,
					ImageKind.SYSTEM_COMMON_OVERLAY);
		}
	}

	@Override
	public boolean isScrollable() {
		this.toggle();
		return false;
	}

	@Override
	public void onUnload() {
		super.onUnload();
	}

	public void toggle() {
		// Disabled or busy switches ignore this. Otherwise checked flips before dispatchAction,
		// which rechecks the same flags and needs an action URL.
		if (!this.disabled && !this.busy) {
			this.checked = !this.checked;
			requestRedraw();
			dispatchAction();
		}
	}
}
