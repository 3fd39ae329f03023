package com.welmerex.gaea.client.config;

import android.content.Context;

import com.welmerex.gaea.client.common.Font;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.HashMap;

/**
 * Texts looked up by resource name, the default colours and sizes of form controls, and the shared
 * cache of text styles (fonts) keyed by style flags and size. The font cache is reached through
 * several field names that all hold the one shared instance.
 */
public class StringResources {
	/** The default border colour of buttons and drawing pads, which those views keep as their render mode. */
	public static final int RENDER_MODE_NORMAL = 0xFFB4B4B4;
	public static final int DEFAULT_RENDER_MODE = RENDER_MODE_NORMAL;
	public static int defaultRenderMode = RENDER_MODE_NORMAL;
	/** Index of the next popup layer. */
	public static int index = 0;

	// 默认颜色
	public static int BACKGROUND_COLOR = 0xFFFFFFFF;
	public static int BORDER_COLOR = 0xFFB4B4B4;
	public static int BUTTON_BG = 0xFFF5F5F5;
	public static int BUTTON_BORDER = 0xFFB4B4B4;
	public static int BUTTON_COLOR = 0xFFF5F5F5;
	public static int BUTTON_FILL = 0xFFF5F5F5;
	public static int COLOR_BACKGROUND = 0xFFFFFFFF;
	public static int COLOR_BORDER = 0xFFB4B4B4;
	public static int COLOR_BUTTON = 0xFFF5F5F5;
	public static int COLOR_DISABLED = 0xFFEEEEEE;
	public static int COLOR_DISABLED_TEXT = 0xFF999999;
	public static int COLOR_LABEL = 0xFF333333;
	public static int COLOR_TEXT = 0xFF333333;
	public static int DISABLED_BACKGROUND_COLOR = 0xFFEEEEEE;
	public static int DISABLED_BG_COLOR = 0xFFEEEEEE;
	public static int DISABLED_COLOR = 0xFFEEEEEE;
	public static int DISABLED_TEXT_COLOR = 0xFF999999;
	public static int FILL_COLOR = 0xFF3C8CE7;
	public static int NORMAL_COLOR = 0xFFF5F5F5;
	public static int PRESSED_COLOR = 0xFFD6E9F8;
	public static int PROMPT_COLOR = 0xFFAAAAAA;
	public static int SELECT_DISABLED_COLOR = 0xFFEEEEEE;
	public static int SELECT_DISABLED_TEXT_COLOR = 0xFF999999;
	public static int SELECT_FRAME_COLOR = 0xFFB4B4B4;
	public static int SELECT_NORMAL_COLOR = 0xFFFFFFFF;
	public static int SELECT_TEXT_COLOR = 0xFF333333;
	public static int TEXT_COLOR = 0xFF333333;
	public static int backgroundColor = 0xFFFFFFFF;
	public static int borderColor = 0xFFB4B4B4;
	public static int borderGrayColor = 0xFFDDDDDD;
	public static int checkboxFrameColor = 0xFFB4B4B4;
	public static int defaultBackgroundColor = 0xFFFFFFFF;
	public static int defaultBorderColor = 0xFFB4B4B4;
	public static int defaultButtonColor = 0xFFF5F5F5;
	public static int defaultColor = 0xFF333333;
	public static int defaultDisabledColor = 0xFFEEEEEE;
	public static int defaultFallbackColor = 0xFF888888;
	public static int defaultFillColor = 0xFF3C8CE7;
	public static int defaultFocusColor = 0xFF3C8CE7;
	public static int defaultFontColor = 0xFF333333;
	public static int defaultForeground = 0xFF333333;
	public static int defaultHighlightColor = 0xFFD6E9F8;
	public static int defaultHintColor = 0xFFAAAAAA;
	public static int defaultLabelColor = 0xFF333333;
	public static int defaultLineColor = 0xFFDDDDDD;
	public static int defaultPressedColor = 0xFFD6E9F8;
	public static int defaultTextColor = 0xFF333333;
	public static int defaultValueColor = 0xFF333333;
	public static int disabledBackground = 0xFFEEEEEE;
	public static int disabledBackgroundColor = 0xFFEEEEEE;
	public static int disabledBgColor = 0xFFEEEEEE;
	public static int disabledBorderColor = 0xFFCCCCCC;
	public static int disabledColor = 0xFFEEEEEE;
	public static int disabledFillColor = 0xFFEEEEEE;
	public static int disabledTextColor = 0xFF999999;
	public static int fillColor = 0xFF3C8CE7;
	public static int hintColor = 0xFFAAAAAA;
	public static int lineColor = 0xFFDDDDDD;
	public static int menuColor = 0xFFF7F7F7;
	public static int menuTextColor = 0xFF333333;
	public static int normalTextColor = 0xFF333333;
	public static int promptColor = 0xFFAAAAAA;
	public static int textColor = 0xFF333333;
	public static int titleTextColor = 0xFF000000;

	// 默认尺寸（像素，按屏幕密度）
	public static int CONTENT_WIDTH = AppUtil.dipToPx(200);
	public static int SELECT_TEXT_SIZE = AppUtil.dipToPx(16);
	public static int borderWidth = 1;
	public static int fontSize = AppUtil.dipToPx(16);
	public static int defaultCompactSize = AppUtil.dipToPx(40);
	public static int defaultContentWidth = AppUtil.dipToPx(200);
	public static int defaultHeight = AppUtil.dipToPx(40);
	public static int defaultWidth = AppUtil.dipToPx(240);
	public static int defaultRightWidth = AppUtil.dipToPx(40);

	public static int DEFAULT_COLOR = 0xFF333333;
	public static int DEFAULT_TEXT_COLOR = 0xFF333333;
	public static int DEFAULT_BACKGROUND_COLOR = 0xFFFFFFFF;
	public static int DEFAULT_BORDER_COLOR = 0xFFB4B4B4;
	public static int DEFAULT_DISABLED_COLOR = 0xFFEEEEEE;
	public static int DEFAULT_SIZE = AppUtil.dipToPx(40);

	private static StringResources sharedInstance = new StringResources();
	public static StringResources instance = sharedInstance;
	public static StringResources shared = sharedInstance;
	public static StringResources defaultInstance = sharedInstance;
	public static StringResources defaults = sharedInstance;
	public static StringResources dimens = sharedInstance;
	public static StringResources fontCache = sharedInstance;
	public static StringResources fontFactory = sharedInstance;
	public static StringResources fontManager = sharedInstance;
	public static StringResources fonts = sharedInstance;
	public static StringResources styleCache = sharedInstance;
	public static StringResources styleFactory = sharedInstance;
	public static StringResources TextStyles = sharedInstance;

	private final HashMap<String, Font> cache = new HashMap<String, Font>();

	public static StringResources getInstance() {
		return sharedInstance;
	}

	/** Nothing to load ahead: styles are made on first use. Kept for the engine start-up. */
	public static void initialize() {
		sharedInstance.cache.clear();
	}

	/**
	 * The text of the string resource of that name. Names are matched as written, then in the
	 * lower-case "exmobi_" form R.java uses (e.g. "EXMOBI_RES_MSG_TIP" is exmobi_res_msg_tip); ""
	 * when there is no such string.
	 */
	public static String getString(String name, Context context) {
		if (context == null || name == null) {
			return "";
		}
		String pkg = context.getPackageName();
		int id = context.getResources().getIdentifier(name, "string", pkg);
		if (id == 0) {
			String normal = name.toLowerCase();
			while (normal.startsWith("exmobi_")) {
				normal = normal.substring(7);
			}
			id = context.getResources().getIdentifier("exmobi_" + normal, "string", pkg);
		}
		return id == 0 ? "" : context.getString(id);
	}

	// ---------------------------------------------------------------- text styles

	/** The shared style for the flags (8 normal, 16 bold, 32 italic) and pixel size. */
	public synchronized Font getFont(int flags, int size) {
		String key = flags + ":" + size;
		Font font = cache.get(key);
		if (font == null) {
			font = new Font(flags, size);
			cache.put(key, font);
		}
		return font;
	}

	/** A style for a font family; families are drawn with the default typeface. */
	public Font getFont(String family, int size) {
		return getFont(TextStyle.NORMAL, size);
	}

	public Font getStyle(int flags, int size) {
		return getFont(flags, size);
	}

	public Font getTextStyle(int flags, int size) {
		return getFont(flags, size);
	}

	public Font get(int flags, int size) {
		return getFont(flags, size);
	}

	/** A new style, not shared, for callers that change its fields. */
	public Font createStyle(int flags, int size) {
		return new Font(flags, size);
	}

	public Font create(int flags, int size) {
		return createStyle(flags, size);
	}

	public Font createFont(int flags, int size) {
		return createStyle(flags, size);
	}

	/** A default size given in density-independent pixels, in pixels. */
	public int getDimension(int dp) {
		return AppUtil.dipToPx(dp);
	}

	public int createDefault(int dp) {
		return getDimension(dp);
	}

	public int fontSize(int dp) {
		return getDimension(dp);
	}

	public int getDefaultFontSize(int dp) {
		return getDimension(dp);
	}

	public int getTextSize(int dp) {
		return getDimension(dp);
	}

	public int scaleSize(int dp) {
		return getDimension(dp);
	}

	public int scaleFontSize(int dp) {
		return getDimension(dp);
	}

	public int getValue(int dp) {
		return getDimension(dp);
	}
}
