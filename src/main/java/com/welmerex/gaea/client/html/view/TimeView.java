/*
 * Implements a time input field inside an HTML-like page: it reads its value, pattern and flags
 * from the node's attribute map, draws a framed box with an icon area, the time or label text, and
 * an optional clear button, and opens a time picker on tap. Styling comes first from a style rule
 * in initTheme, then again from styleSheet in applyTheme on the first draw after load or after
 * setDisabled. Touch-down and touch-up only record state in pressed3, pendingUpdate and
 * clickState, and isScrollable later acts on it by clearing the value or showing the picker. Each
 * value change is written back to the attribute map so the page sees the same text as timeValue.
 */
package com.welmerex.gaea.client.html.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.ClickMessage;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 时间视图
 */
public class TimeView extends HtmlView2 {
	// 时间选择对话框
	TimeViewDialog pickerDialog = null;

	// 时分秒
	int hour = -1;
	int minute = 0;
	private int second = 0;

	// 是否显示秒
	private boolean showSeconds = false;

	// 清空按钮是否处于按下状态
	boolean pressed3 = false;

	// 是否绘制清空按钮
	boolean showClear = false;
	// 是否支持清空按钮
	boolean showLabel = false;

	// 点击状态
	TimeClickState clickState = TimeClickState.NOCLICK;
	/**
	 * Built once with this view; the dialog created in showTimePicker receives it, so picked times
	 * reach this instance.
	 */
	private final TimePickerDialog.OnTimeSetListener timeSetListener = new TimeViewSetListener(this);
	// 清空按钮的位置和尺寸
	private Rect2 clearRect = new Rect2();

	// 时间值
	private String timeValue = "";
	// 单击上传地址
	public String url10;
	// 单击后 上传地址对应的目标窗口
	public String target = "_blank";
	// 时间模式
	private String timePattern;
	// 组件类型
	private String viewTag;
	// 是否紧凑样式
	private boolean compact = false;
	// 是否隐藏图标区域
	private boolean noLabel = false;
	private String labelText = "";
	/**
	 * Width of the icon area at the right edge and part of the layout height; loadViewAttributes
	 * sets it to 0 when noLabel is set.
	 */
	private int topGap = AppUtil.dipToPx(40);
	private int bottomGap = AppUtil.dipToPx(8);
	private String overlayName = "";
	private String overlayClickName = "";
	private String timeIconName = "";
	private ImageHolder timeIcon = null;
	/**
	 * Text area, recomputed on every draw by layoutRects and then narrowed by drawText, so its
	 * contents are only meaningful during onDraw.
	 */
	private Rect2 innerRect = new Rect2();

	/**
	 * Icon and overlay area, laid out by layoutRects from the draw rectangle.
	 */
	private Rect2 outerRect = new Rect2();

	private Size iconSize = new Size(AppUtil.dipToPx(24), AppUtil.dipToPx(24));
	private ImageHolder overlayIcon;
	private ImageHolder overlayClickIcon;
	private ImageHolder labelIcon;

	private int paddingTop;

	private int textColor;

	private int borderColor;

	private int borderStyle;

	private int fillColor;

	private int borderWidth;

	private int fontSize;

	/**
	 * Compared only against 100 and 0: 100 puts the icon area at the right edge with a divided
	 * border, 0 lets the text start after the clear button.
	 */
	private int widthPercent;

	private TextStyle font;

	/**
	 * Defaults are set before initTheme and loadViewAttributes because both read or overwrite
	 * padding, topGap and baseFontSize.
	 */
	public TimeView(HtmlNode node) {
		super(node);
		offset = new Size(-1, -1);
		menuPos = new Rect2();

		flags |= 1;
		compact = false;
		noLabel = false;
		labelText = "";
		topGap = AppUtil.dipToPx(40);
		bottomGap = AppUtil.dipToPx(8);

		overlayName = "";
		overlayClickName = "";

		timeIconName = "";
		timeIcon = null;

		innerRect = new Rect2();
		outerRect = new Rect2();

		iconSize = new Size(AppUtil.dipToPx(24), AppUtil.dipToPx(24));

		// Default padding in left, top, right, bottom order; a matching style rule in initTheme
		// can replace each side.
		padding = new Padding(12, 8, 12, 8);
		widthPercent = 100;

		borderStyle = Painter.BORDER_NORMAL;

		// Order matters: loadViewAttributes runs after the theme so that compact and noLabel
		// override baseFontSize and topGap taken from the style.
		initTheme();
		loadViewAttributes();
	}

	/**
	 * Reads every attribute the view uses; the numeric keys are the attribute map's ids and must
	 * match what getAttributes stores for this node.
	 */
	private void loadViewAttributes() {
		// 获取共有属性
		AttrMap infoMap = getAttributes();
		showLabel = infoMap.getBoolean(776, false);
		validationRules = infoMap.getString(667, "");
		filePath = infoMap.getString(668, "");

		// value值
		timeValue = infoMap.getString(201, "");
		// Trimmed so that a value of only spaces counts as empty in the validity check below and
		// in drawing.
		timeValue = timeValue.trim();
		// 控件标题
		label = infoMap.getString(198, "");
		label = label.trim();
		// 控件id
		id = infoMap.getString(228, "");
		// 控件类型
		viewTag = infoMap.getString(204, "timeview");
		// 控件名称
		name = infoMap.getString(200, "");
		// 单击后 上传地址对应的目标窗口
		target = infoMap.getString(234, "_blank");
		// 单击上传地址
		url10 = infoMap.getString(220, "");
		url10 = url10.trim();

		// 控件不可用
		disabled = infoMap.getBoolean(222, false);
		busy = infoMap.getBoolean(215, false);

		// 时间模式
		timePattern = infoMap.getString(649, "");
		// 检查时间模式
		timePattern = toPattern(timePattern);

		// 是否显示对象
		hidden = infoMap.getBoolean(767, false);

		// 检查时间是否合法
		if (timeValue.length() > 0 && !validate2(timeValue, timePattern)) {
			// 时间不合法，修改为当前时间
			timeValue = formatNow(timePattern);
			// An invalid initial value is replaced by the current time and written back, so the
			// attribute map and timeValue stay equal.
			infoMap.put(201, timeValue);
		}

		// 获取当前toolstip的值
		tooltip = timeValue;

		// Both flags are read after the theme, so they win over any style values for topGap and
		// baseFontSize.
		compact = infoMap.getBoolean(194, false);
		noLabel = infoMap.getBoolean(636, false);

		if (noLabel) {
			topGap = 0;
		}
		if (compact) {
			baseFontSize = 0;
		}
	}

	/**
	 * Sets colors from StringResources first, then overrides them from the style rule found by
	 * element type, page app id and the style token attribute.
	 */
	private void initTheme() {
		// 初始化控件的默认propotiesCss
		textColor = StringResources.lineColor;
		fillColor = StringResources.fillColor;
		borderColor = StringResources.borderColor;
		tempX = StringResources.textColor;
		paddingTop = StringResources.disabledFillColor;

		final HtmlPage2 page = getPage();
		int elementType = StyleManager.getInstance().getElementType(this);
		String styleToken = getAttributes().getString(203,
				"");
		ViewStyle style = StyleManager.getInstance().findStyleRule(
				elementType, page.appId, styleToken);
		// Without a matching rule the icon holders stay null; onDraw then relies on applyTheme to
		// create them before drawContent uses them.
		if (style != null) {
			padding.left = style.css.getPaddingLeft(padding.left);
			padding.top = style.css.getPaddingTop(padding.top);
			padding.right = style.css.getPaddingRight(padding.right);
			padding.bottom = style.css.getPaddingBottom(padding.bottom);

			tempX = style.css.getTextColor(tempX, false);
			textColor = style.css.getLineColor(textColor, false);
			contentWidth = style.css.getHintColor(StringResources.hintColor, false);
			fillColor = style.css.getBackgroundColor(fillColor, true);
			borderColor = style.css.getBorderColor(borderColor, true);
			borderWidth = style.css.getBorderWidth(AppUtil.dipToPx(4));
			// The value returned here is stored in widthPercent and decides the layout branch in
			// layoutRects and drawContent.
			widthPercent = style.css.getButtonAlign(widthPercent);

			fontSize = style.css.getFontSizeValue(AppUtil.scaleSize(1.0, isScaled()),
					isScaled());
			baseFontSize = style.css.getBaseFontSize(baseFontSize);

			// 提示文本
			labelText = style.css.getLabelImage("");

			// 提示文本图标
			labelIcon = new ImageHolder();
			AppUtil.loadImageHolder(labelText, labelIcon, this, null);

			timeIconName = style.css.getIconImage();
			timeIcon = new ImageHolder();
			AppUtil.loadImageHolder(timeIconName, timeIcon, this,
					ImageKind.SYSTEM_ICON_TIME);

			overlayName = style.css.getOverlayImage();
			overlayIcon = new ImageHolder();
			AppUtil.loadImageHolder(overlayName, overlayIcon, this,
					ImageKind.SYSTEM_COMMON_OVERLAY);

			overlayClickName = style.css.getOverlayClickImage();
			overlayClickIcon = new ImageHolder();
			AppUtil.loadImageHolder(overlayClickName, overlayClickIcon, this,
					ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
		}
	}

	/**
	 * Runs on the first draw after load or after setDisabled, re-reading colors from styleSheet
	 * with the current values as fallbacks, so unset properties keep what initTheme chose.
	 */
	private void applyTheme() {
		// 要处理文字颜色，文本框背景，下框线颜色

		tempX = styleSheet.getTextColor(tempX, false);
		textColor = styleSheet.getLineColor(textColor, false);
		fillColor = styleSheet.getBackgroundColor(fillColor, true);
		borderColor = styleSheet.getBorderColor(borderColor, true);
		borderWidth = styleSheet.getBorderWidth(borderWidth);

		baseFontSize = styleSheet.getBaseFontSize(baseFontSize);
		widthPercent = styleSheet.getButtonAlign(widthPercent);
		contentWidth = styleSheet.getHintColor(contentWidth, false);

		// Images are fetched here through the view manager; initTheme only filled in the holders'
		// names.
		ImageLoader2 imageLoader = GaeaManager.viewManager;
		labelText = styleSheet.getLabelImage("");
		if (labelIcon == null) {
			labelIcon = new ImageHolder();
		}
		AppUtil.loadImageHolder(labelText, labelIcon, this, null);

		// The label image is fetched only when a non-empty url was set, so an empty label style
		// leaves image unchanged.
		if (labelIcon.url != null && labelIcon.url.length() > 0) {
			labelIcon.image = imageLoader
					.getImage(labelIcon.url, HtmlPage2.getCurrent());
		}

		timeIconName = styleSheet.getIconImage();
		if (timeIcon == null) {
			timeIcon = new ImageHolder();
		}
		AppUtil.loadImageHolder(timeIconName, timeIcon, this,
				ImageKind.SYSTEM_ICON_TIME);

		// Resource icons are looked up by resName, others by url.
		if (timeIcon.isResource) {
			timeIcon.image = imageLoader.getImage(timeIcon.resName, HtmlPage2.getCurrent());
		} else {
			timeIcon.image = imageLoader.getImage(timeIcon.url,
				HtmlPage2.getCurrent());
		}

		overlayName = styleSheet.getOverlayImage();
		if (overlayIcon == null) {
			overlayIcon = new ImageHolder();
		}
		AppUtil.loadImageHolder(overlayName, overlayIcon, this,
				ImageKind.SYSTEM_COMMON_OVERLAY);

		// Overlays flagged noImage are not fetched, so their image keeps its previous value,
		// possibly null, and drawContent skips a null image.
		if (overlayIcon.isResource) {
			overlayIcon.image = imageLoader.getImage(overlayIcon.resName,
				HtmlPage2.getCurrent());
		} else if (!overlayIcon.noImage) {
			overlayIcon.image = imageLoader.getImage(
				overlayIcon.url, HtmlPage2.getCurrent());
		}

		overlayClickName = styleSheet.getOverlayClickImage();
		if (overlayClickIcon == null) {
			overlayClickIcon = new ImageHolder();
		}
		AppUtil.loadImageHolder(overlayClickName, overlayClickIcon, this,
				ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);

		if (overlayClickIcon.isResource) {
			overlayClickIcon.image = imageLoader.getImage(
				overlayClickIcon.resName, HtmlPage2.getCurrent());
		} else if (!overlayClickIcon.noImage) {
			overlayClickIcon.image = imageLoader.getImage(
					overlayClickIcon.url, HtmlPage2.getCurrent());
		}
	}

	/**
	 * 构建和显示时间选择对话框
	 */
	private void showTimePicker() {
		// 如果处于禁用状态或处于繁忙状态，则不显示时间对话框
		if (disabled || busy) {
			// No picker at all while disabled or busy; the tap is silently ignored.
			return;
		}
		// Loads hour and minute from the stored value so the dialog opens at it; an empty or
		// malformed value makes parseTime2 fall back to the current clock time.
		parseTime2(timeValue);

		pickerDialog = new TimeViewDialog(this,
				GaeaManager.getAppContext(), timeSetListener,
				hour, minute, true);
		pickerDialog.show();
	}

	/**
	 * Builds the time from the hour, minute and, when showSeconds is set, second fields, and
	 * stores it only when it differs from the stored attribute.
	 */
	final void saveTime() {
		StringBuilder time = new StringBuilder().append(
				AppUtil.padTwoDigits(hour)).append(":").append(
				AppUtil.padTwoDigits(minute));
		if (showSeconds) {
			time.append(":").append(AppUtil.padTwoDigits(second));
		}

		AttrMap infoMap = getAttributes();
		String value = infoMap.getString(201, "");
		// The comparison ignores case, and nothing is written or opened when the picked time
		// equals the stored one.
		if (!time.toString().equalsIgnoreCase(value)) {
			timeValue = time.toString();
			infoMap.put(201, time.toString());
			// With a non-empty link, each change opens it on the current page, using the target
			// attribute read at this moment rather than the cached target field.
			if(url10 != null && url10.length() > 0){
				AttrItem linkItem = createLinkWithDefaults(normalizeUrl(url10), "", "", AppUtil.parseTarget(infoMap.getString(234, "")));
				linkItem.source = getPage().source;
				HtmlPage2 linkPage = getPage();
				linkPage.openLink(linkItem, this, false, GaeaManager.getAppContext());
			}
		}
	}

	/**
	 * Shrinks innerRect by the padding and widens it by baseFontSize on each side; e.g. width 200,
	 * padding 12 and 12, baseFontSize 0 gives 176.
	 */
	private void drawText(Painter painter) {
		// 得到时间文本的绘制区域
		innerRect.x += padding.left - baseFontSize;
		innerRect.y += padding.top - baseFontSize;
		innerRect.width = innerRect.width - (padding.left + padding.right)
				+ baseFontSize * 2;
		innerRect.height = innerRect.height - (padding.top + padding.bottom) + baseFontSize
				* 2;

		// 绘制时间文本
		int color = StringResources.textColor;
		// 设置TextView文字内容
		String text = "";
		// The time wins over the label; with neither, text stays empty and nothing is drawn.
		if (timeValue != null && timeValue.trim().length() > 0) {
			text = timeValue;
			color = tempX;
		} else if (label != null && label.trim().length() > 0) {
			text = label;
			color = contentWidth;
		}

		// 如果时间框被禁用，则修改文本颜色
		if (!hidden && (disabled || busy)) {
			// Applies to both time and label text, but not while hidden.
			color = StringResources.disabledTextColor;
		}

		// Horizontal alignment 0 and vertical 50 are passed with the font that onLayout built.
		if (text.length() > 0) {
			// 绘制文本
			int horzAlign = 0;
			int vertAlign = 50;
			painter
					.drawText(text, color, innerRect, horzAlign, vertAlign,
							font, -1);
		}
	}

	/**
	 * 绘制背景、边线和图标
	 * 
	 * @param painter
	 * @param drawRect
	 */
	private void drawContent(Painter painter, Rect2 drawRect) {
		// Local copies shadow the fields so that the disabled colors below do not overwrite the
		// themed ones.
		int fillColor = this.fillColor;
		int textColor = this.textColor;

		// 如果时间框被禁用，则修改颜色
		if (!hidden && (disabled || busy)) {
			// The disabled fill comes from paddingTop, which initTheme set from the disabled fill
			// color in StringResources.
			fillColor = this.paddingTop;
			textColor = StringResources.lineColor;
		}

		// 绘制边框
		painter.drawFrame(drawRect, fillColor, textColor,
				borderWidth, baseFontSize, compact, -1);
		// drawRect is menuPos when called from onDraw, so this inset changes menuPos itself, and
		// layoutRects and the touch hit tests use the adjusted rectangle.
		drawRect.inset(-AppUtil.scaleLineWidth(baseFontSize) - 1);

		// 绘制背景，分两段绘制，默认没有background color, 直接画 下边框
		layoutRects(drawRect);
		// Border style of the icon-area fill; the text-area fill below uses the opposite style.
		if (widthPercent != 100) { // 表示不是100%，中间划一条线
			borderStyle = Painter.BORDER_NORMAL;
		} else {
			borderStyle = Painter.BORDER_DIVIDED;
		}
		// The icon area is filled with the disabled fill while disabled or busy, otherwise with
		// borderColor.
		if (disabled || busy) {
			// 下边框线的颜色
			painter.fillRect(outerRect, borderWidth, 0, fillColor,
					borderStyle, Paint.Style.FILL);

		} else {
			// 下边框线的颜色
			painter.fillRect(outerRect, borderWidth, 0,
					borderColor, borderStyle, Paint.Style.FILL);

		}

		// With noLabel the icon area has zero width, so overlays and the time icon are skipped
		// entirely.
		if (!noLabel) {
			// 绘制覆盖图和时间图标
			if (needsRepaint()) {
				// needsRepaint selects the pressed overlay instead of the normal one.
				if (overlayClickIcon.image != null) {
					painter.drawImage(overlayClickIcon.image, painter.getPaint(),
							outerRect, this);
				}
			} else {
				if (overlayIcon.image != null) {
					painter.drawImage(overlayIcon.image, painter.getPaint(),
							outerRect, this);
				}
			}

			if (timeIcon.image != null) {
				Rect2 imgRect = new Rect2(outerRect);
				// The icon is centered in the icon area at iconSize; the copy made on the line
				// above is replaced.
				imgRect = AppUtil.centerRect(outerRect, iconSize.width, iconSize.height);
				painter.drawImage(timeIcon.image, painter.getPaint(), imgRect, this);
			}
		}
		// For a width other than 100 the text area starts just right of the icon area and loses
		// baseFontSize of width.
		if (widthPercent != 100) { // 表示不是100%，中间划一条线
			borderStyle = Painter.BORDER_DIVIDED;

			// 获取按钮的draw区域
			innerRect.x = outerRect.x + outerRect.width;
			innerRect.width -= baseFontSize;

		} else {
			borderStyle = Painter.BORDER_NORMAL;
		}

		// The label image, if loaded, is stretched over the text area after its fill.
		painter.fillRect(innerRect, borderWidth, 0, fillColor,
				borderStyle, Paint.Style.FILL);
		if (labelIcon.image != null) {
			painter.drawImage(labelIcon.image, painter.getPaint(), innerRect, this);
		}

	}

	/**
	 * 计算图标、清空按钮和时间文本的绘制区域
	 * 
	 * @param drawRect
	 */
	private void layoutRects(Rect2 drawRect) {
		// Places the icon area, clear button and text area inside drawRect; e.g. width 300 at x 0
		// with topGap 40 and widthPercent 100 puts the icon area at x 260.
		outerRect.set(drawRect);

		// 计算删除按钮的绘制区域
		clearRect.set(drawRect);

		// In the 100 case the clear button sits left of the icon area; otherwise it sits at the
		// right edge, marginSmall plus marginLarge in.
		if (widthPercent == 100) {
			// 是100%背景宽度，背景宽度为控件所属区域宽度
			int dx = drawRect.width - topGap;
			outerRect.x += dx;
			clearRect.x += drawRect.width - marginSmall - marginLarge
					- topGap;
		} else {
			int dx = drawRect.width - marginSmall - marginLarge;
			clearRect.x += dx;
		}

		// A hidden clear button gets zero size, which also keeps touch hit tests on clearRect from
		// matching.
		if (showClear) {
			clearRect.width = clearRect.height = marginLarge;
			clearRect.y += (drawRect.height - clearRect.height) / 2;
		} else {
			clearRect.width = clearRect.height = 0;
		}

		// 计算图标区域的宽度
		if (!noLabel) {
			outerRect.width = topGap;
		} else {
			outerRect.width = 0;
		}
		// The text area starts from menuPos and then loses the icon width, the clear width and,
		// with the clear button, one marginSmall gap.
		innerRect.set(menuPos);

		// 背景宽度为0，并且显示清除按钮的时候，文本从清除按钮之后开始
		if (widthPercent == 0) {
			// Only when widthPercent is exactly 0 is x set to an absolute marginLarge plus
			// marginSmall, not offset from menuPos.
			if (showClear) {

				innerRect.x = marginLarge + marginSmall;
			}

		}
		// Example: width 300, icon 40, clear 24 with marginSmall 8 gives 228.
		innerRect.width = menuPos.width - outerRect.width - clearRect.width;
		if (showClear) {
			innerRect.width -= marginSmall;
		}

	}

	/** 校验时间是否合法 */
	private boolean validate2(String text, String pattern) {
		// Checks shape first with a regex, then ranges; besides returning, it also sets
		// showSeconds from the pattern.
		if (text == null || pattern == null) {
			return false;
		}
		String[] ss = text.split(":");
		if (ss == null) {
			return false;
		}
		// 先判断格式是不是与时间格式一致的
		String regex;
		// The check ignores case, so both the raw pattern and the HH form from toPattern select
		// the three-part regex.
		if ("hh:mm:ss".equalsIgnoreCase(pattern)) {
			regex = "[0-9]{2}:[0-9]{2}:[0-9]{2}";
		} else {
			regex = "[0-9]{2}:[0-9]{2}";
		}
		
		final Pattern p = Pattern.compile(regex);
		// 格式不一致
		if (!p.matcher(text).matches()) {
			// The regex rejects anything without exactly two digits per part, e.g. 9:05 fails.
			return false;
		}
		
		// The regex lets values such as 25:70:70 through; the range checks below reject them.
		if ("hh:mm:ss".equalsIgnoreCase(pattern)) {
			showSeconds = true;
			// 有可能会有超出了范围，如25:70:70
			if (3 == ss.length) {
				try {
					int hour = Integer.parseInt(ss[0].trim());
					int minute = Integer.parseInt(ss[1].trim());
					int second = Integer.parseInt(ss[2].trim());
					return (hour >= 0 && hour <= 23 && minute >= 0
							&& minute <= 59 && second >= 0 && second <= 59);
				} catch (NumberFormatException e) {
					Log.e("TimeView", "validate(): " + e.getMessage());
				}
			}
		} else {
			showSeconds = false;
			// 有可能会有超出了范围，如25:70
			if (2 == ss.length) {
				try {
					int hour = Integer.parseInt(ss[0].trim());
					int minute = Integer.parseInt(ss[1].trim());
					return (hour >= 0 && hour <= 23 && minute >= 0
							&& minute <= 59);
				} catch (NumberFormatException e) {
					Log.e("TimeView", "validate(): " + e.getMessage());
				}
			}
		}
		return false;
	}

	/** 返回时间格式，hh:mm:ss 对应 HH:mm:ss，其余对应 HH:mm */
	private String toPattern(String pattern) {
		// Any pattern other than hh:mm:ss, including an empty one, maps to HH:mm and turns seconds
		// off.
		if ("hh:mm:ss".equalsIgnoreCase(pattern)) {
			pattern = "HH:mm:ss";
			showSeconds = true;
		} else {
			pattern = "HH:mm";
			showSeconds = false;
		}
		return pattern;
	}

	/** 解析时间字符串 */
	private boolean parseTime2(String text) {
		// Fills the hour, minute and second fields; returns true only when a two- or three-part
		// value parses.
		if (text == null){
			return false;
		}

		String[] ss = text.split(":");

		// A two-part value leaves second unchanged from earlier.
		if (ss != null && 2 == ss.length) {
			try {
				hour = Integer.parseInt(ss[0].trim());
				minute = Integer.parseInt(ss[1].trim());
				return true;
			} catch (NumberFormatException e) {
				Log.e("TimeView", "parseTime(): " + e.getMessage());
			}
		}

		// Split leaves one part for an empty string, so an empty value reaches the clock fallback
		// below.
		if (ss != null && 3 == ss.length) {
			try {
				hour = Integer.parseInt(ss[0].trim());
				minute = Integer.parseInt(ss[1].trim());
				second = Integer.parseInt(ss[2].trim());
				return true;
			} catch (NumberFormatException e) {
				Log.e("TimeView", "parseTime(): " + e.getMessage());
			}
		}
		// 默认
		Calendar today = Calendar.getInstance();
		// Fallback: the fields take the current local hour, minute and second, and the method
		// returns false.
		hour = today.get(Calendar.HOUR_OF_DAY);
		minute = today.get(Calendar.MINUTE);
		second = today.get(Calendar.SECOND);

		return false;
	}

	@Override
	public String getHint() {
		return this.getTime();
	}

	@Override
	public String getValue() {
		return this.getTime();
	}

	@Override
	public int getDefaultStyle(int rule, Context context) {
		// Returns the height and width onLayout computed; any other rule gives 0.
		switch (rule) {
		case 0:
			return rowIndex;

		case 1:
			return spacing;

		}
		return 0;
	}

	public String formatNow(String pattern) {
		String str;
		// timePattern after toPattern is always HH:mm or HH:mm:ss, so it is used unchanged; any
		// other pattern falls back to hh:mm:ss.
		if ("hh:mm".equals(pattern) || "hh:mm:ss".equals(pattern) || "HH:mm".equals(pattern) || "HH:mm:ss".equals(pattern)) {
			str = pattern;
		} else {
			str = "hh:mm:ss";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(str, Locale.CHINA);
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai")); 
		return sdf.format(new Date());
	}

	/**
	 * 计算布局, 得到rowIndex, spacing的值
	 * 
	 * @param viewWidth
	 * @param viewHeight
	 * @param spaceX
	 * @param spaceY
	 * @param context
	 */
	@Override
	public void onLayout(int viewWidth, int viewHeight, int spaceX,
			int spaceY, Context context) {
		// The font built here is the one drawText uses, so onLayout must run before the first
		// draw.
		fontSize = styleSheet.getFontSizeValue(fontSize, isScaled());
		font = StringResources.fonts.getFont(styleSheet.getFontStyle() | styleSheet.getFontWeight(0x08), fontSize);

		// 计算字符串的显示高度
		int textH = 0;
		// An empty value is measured with a placeholder of matching length, so the height does not
		// change when a time is picked.
		if (timeValue.length() <= 0) {
			if (showSeconds) {
				String tempStr = "00:00:00";
				textH = GaeaManager.getDrawer().getTextHeight(font, tempStr);
			} else {
				String tempStr = "00:00";
				textH = GaeaManager.getDrawer().getTextHeight(font, tempStr);
			}

		} else {
			textH = GaeaManager.getDrawer().getTextHeight(font, timeValue);
		}
		// Font style 32 adds one more scaled font size to the text height.
		if(styleSheet.getFontStyle() == 32){
			// 该字体样式需要额外的高度
			textH += styleSheet.getFontSizeValue(AppUtil.scaleSize(1.0, isScaled()), isScaled());
		}
		// Example: text 20, topGap 40, padding 8 and 8, bottomGap 8 gives 84, before the
		// clear-button extra.
		int tall = textH + topGap + padding.bottom + padding.top + bottomGap;
		// 如果支持清空按钮，高度加上marginSmall+marginLarge
		if (showLabel) {
			tall += marginLarge + marginSmall;
		}

		// 高度不超过屏幕限制
		int screenWidth = AppConfig2.getInstance().getScreenWidth();
		// The height is capped at the screen width read from AppConfig2.
		if (tall < screenWidth) {
			rowIndex = tall;
		} else {
			rowIndex = screenWidth;
		}
		// 得到一个汉字占的宽度，汉字显示的宽度与英文字符显示的宽度相等
		int hanziLength = AppUtil.getCharWidth(font);
		// The minimum width is one character width from getCharWidth plus the left and right
		// padding.
		spacing = hanziLength + padding.left + padding.right;
	}

	/**
	 * 绘制
	 * 
	 * @param painter
	 * @param drawRect
	 * @param context
	 * @param eventHandler
	 */
	@Override
	public void onDraw(Painter painter,
			Rect2 drawRect, Context context, Callback eventHandler) {
		// menuPos keeps this draw's rectangle; the touch handlers offset event coordinates by it.
		menuPos.set(drawRect);

		// 应用theme
		if (!loaded) {
			// loaded makes the theme apply once; setDisabled clears it so colors and images are
			// reloaded on the next draw.
			applyTheme();
			loaded = true;
		}

		// The clear button appears only when showLabel is set and there is a value to clear.
		if (showLabel) {
			if (timeValue != null && timeValue.length() > 0) {
				showClear = true;
			} else {
				showClear = false;
			}
		} else {
			showClear = false;
		}

		// 绘制背景色和下划线
		drawContent(painter, menuPos);

		// 绘制文本
		drawText(painter);

		// 绘制清除按钮
		if (showClear) {
			// 判断是否需要绘制点击效果(点击时的效果)
			if (pressed3) {
				// clearRect was set by layoutRects inside drawContent, so the button draws where
				// touches are tested; pressed3 picks the pressed image.
				painter.drawImage(context.getResources().getDrawable(AppUtil.getResourceId(context, "R.drawable.exmobi_clear_click")), painter.getPaint(), clearRect, this);
			} else {
				painter.drawImage(context.getResources().getDrawable(
					AppUtil.getResourceId(context, "R.drawable.exmobi_clear")), painter.getPaint(), clearRect, this);
			}
		}

	}

	@Override
	public void initWithParent(HtmlView2 view, Context context) {
		super.initWithParent(view, context);

	}

	@Override
	public boolean canHandleEvent(ChannelSender channel) {
		// Returns true when the view is disabled in the attribute map or input is invalid, false
		// after a valid tap is handled.
		boolean evented = true;
		AttrMap infoMap = getAttributes();
		boolean isDisabled = infoMap.getBoolean(222, false);
		if (!isDisabled) {
			String controlId = infoMap.getString(200, "");
			String controlText = infoMap.getString(201, "");
			boolean isVaild = validateInput();
			// Valid input first calls openFile, then, when enabled, requests focus.
			if (isVaild) {
				openFile();

				if (!disabled && !busy) {
					// The click message is dispatched only when visible is false.
					if (!visible) {
						HtmlPage2 page = getPage();
						ClickMessage message = new ClickMessage();
						message.type = 0;
						message.view = this;
						message.page = page;

						// 通知发起OnClickEvent
						MessageDispatcher.getInstance().dispatch(
								0, message, GaeaManager.getAppContext());
					}

					// 对时间框获取焦点
					requestFocus(true);
				}
				evented = false;

			} else if (controlId.trim().length() > 0) {
				// Invalid input with a non-empty name sends the name and trimmed value on the
				// channel instead.
				channel.send(controlId, controlText.trim());
			}
		}

		return evented;
	}

	/** 响应按下事件。返回true表示已经处理了该事件，防止继续传递 */
	@Override
	public boolean onEvent(TouchDownEvent event) {
		// Returns true and claims the touch only when enabled and not busy, so disabled views pass
		// it on.
		boolean evented = false;
		if (!disabled && !busy) {
			// 默认要接收doTouchUp 事件
			pendingUpdate = true;
			event.pressTask.downView = this;
			// Event coordinates are relative to the view and are shifted by menuPos to match
			// clearRect, which uses draw coordinates.
			int x = menuPos.x + event.x;
			int y = menuPos.y + event.y;
			// A press on the clear button only shows the pressed image; focus and onPressDown are
			// skipped.
			if (clearRect.contains(x, y)) {
				pressed3 = true;
				// 默认要接收doTouchUp 事件
				pendingUpdate = true;
				this.requestRedraw();
			} else {
				// 对时间框获取焦点
				requestFocus(true);
				// 控件自身响应按下事件
				onPressDown();
			}
			evented = true;
		} else {
			// 直接回退按下事件
			evented = false;
		}

		return evented;
	}

	/** 响应提起事件，总是返回true */
	@Override
	public boolean onEvent(TouchUpEvent event) {
		// 对本控件矩形区域有效
		boolean in = !hasScrollParent() && !isOutsideMenu(event.x, event.y);
		// Ignored under a scrolling parent or when released outside the view; pressed3 is cleared
		// only when the release counts.
		if (in && !disabled && !busy) {
			pressed3 = false;
			int x = menuPos.x + event.x;
			int y = menuPos.y + event.y;
			event.pressTask.upView = this;
			// The clear hit test is widened by containsInRange with marginSmall times two and the
			// view height, making the small button easier to hit.
			if (showClear
					&& clearRect.containsInRange(x, y, marginSmall * 2, menuPos.height)) {
				// 清空输入内容
				clickState = TimeClickState.DELETE;

			} else if (pendingUpdate) {
				clickState = TimeClickState.ONCLICK;
			}
		}
		// Only sets clickState; isScrollable carries out the action.
		return true;
	}

	public void setValue(String val) {
		// Null is ignored; blank clears, a valid value is kept, and anything else becomes the
		// current time in timePattern.
		if (val != null) {
			if (val.trim().length() == 0) {
				timeValue = "";

			} else if (validate2(val, timePattern)) {
				timeValue = val;

			} else { // 时间格式不合法，设置为当前时间
				timeValue = formatNow(timePattern);
			}
			// 同时更新属性
			getAttributes().put(201, timeValue);
			// The attribute is updated before redraw so that onDraw sees an empty value and hides
			// the clear button.
			this.requestRedraw();
		}
	}

	@Override
	public void setDisabled(boolean disabled) {
		// Forces applyTheme on the next draw and keeps the disabled attribute equal to the field.
		this.loaded = false;
		this.disabled = disabled;

		getAttributes().put(222,
		 this.disabled);
		if (visible) {
			requestRedraw();
		}
	}

	@Override
	public void release() {
		// Drops image references and layout rectangles; menuPos and innerRect become null here.
		if (timeIcon != null) {
			timeIcon.image = null;
			timeIcon = null;
		}
		if (overlayIcon != null) {
			overlayIcon.image = null;
			overlayIcon = null;
		}
		if (overlayClickIcon != null) {
			overlayClickIcon.image = null;
			overlayClickIcon = null;
		}
		if (overlayClickIcon != null) {
			overlayClickIcon.image = null;
			overlayClickIcon = null;
		}
		if (labelIcon != null) {
			labelIcon.image = null;
			labelIcon = null;
		}
		outerRect = null;
		innerRect = null;
		font = null;
		pickerDialog = null;
		menuPos = null;
	}

	@Override
	public void onRename(String windowName) {
		setValue(windowName);
	}

	@Override
	public String getIdentifier() {
		return id;
	}

	@Override
	public void onShow() {
		// Restores the value saved in tooltip, set by loadViewAttributes to the initial, possibly
		// corrected, value.
		timeValue = tooltip;
		this.getAttributes().put(201,
				tooltip);
		this.requestRedraw();
	}

	public String getTime() {
		return timeValue;
	}

	@Override
	public String getTypeName() {
		return "time";
	}

	/**
	 * Completes a tap after touch-up. pendingUpdate is cleared first, then the state left by
	 * onEvent(TouchUpEvent) is acted on: DELETE empties the value, and ONCLICK opens the picker.
	 * The state is then reset, so the action runs once per touch. This always returns false.
	 */
	@Override
	public boolean isScrollable() {
		// 初始化pendingUpdate
		pendingUpdate = false;
		if (clickState == TimeClickState.DELETE) {
			// Goes through the blank branch of setValue, so the attribute becomes empty and a
			// redraw is requested.
			setValue("");

		} else if (clickState == TimeClickState.ONCLICK) {
			onPressUp();
			showTimePicker();
			requestRedraw();
		}
		// Reset even when nothing ran, so a later call without a new touch-up does nothing.
		clickState = TimeClickState.NOCLICK;
		return false;
	}

	@Override
	public void onUnload() {
		super.onUnload();
	}
}
