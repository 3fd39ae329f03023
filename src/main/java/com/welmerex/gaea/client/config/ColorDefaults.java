package com.welmerex.gaea.client.config;

/**
 * Default colours of page views, used when the page's style sheet gives none (ARGB).
 */
public class ColorDefaults {
	/** Default for numeric attributes that are not given. */
	public static final int DEFAULT_NUMBER = -1;
	/** Tip bubbles of table cells: light yellow with dark text. */
	public static int TIP_BACKGROUND = 0xFFFFFFE1;
	public static int TIP_FOREGROUND = 0xFF333333;
	public static int BACKGROUND = 0xFFFFFFFF;
	public static int BACKGROUND_COLOR = 0xFFFFFFFF;
	public static int DEFAULT_BG_COLOR = 0xFFFFFFFF;
	public static int DEFAULT_COLOR = 0xFF333333;
	public static int DISABLED_TEXT_COLOR = 0xFF999999;
	public static int FOCUS_COLOR = 0xFF3C8CE7;
	public static int FONT_COLOR = 0xFF333333;
	public static int FOREGROUND = 0xFF333333;
	public static int LINE_COLOR = 0xFF3C8CE7;
	public static int SCROLLBAR_COLOR = 0x80888888;
	public static int TEXT = 0xFF333333;
	public static int TEXT_COLOR = 0xFF333333;
	public static int backgroundColor = 0xFFFFFFFF;
	public static int borderColor = 0xFFB4B4B4;
	public static int defaultColor = 0xFF333333;
	public static int defaultTextColor = 0xFF333333;
	public static int disabledTextColor = 0xFF999999;
	public static int dropdownBackground = 0xFFFFFFFF;
	public static int focusColor = 0xFF3C8CE7;
	public static int fontColor = 0xFF333333;
	public static int frameColor = 0xFFB4B4B4;
	public static int highlightColor = 0xFFD6E9F8;
	public static int highlightEndColor = 0xFFB5D6F3;
	public static int inputBackground = 0xFFFFFFFF;
	public static int maskColor = 0x80000000;
	public static int pressedColor = 0xFFD6E9F8;
	public static int scrollBarColor = 0x80888888;
	public static int textColor = 0xFF333333;
}
