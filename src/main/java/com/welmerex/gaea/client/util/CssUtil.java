package com.welmerex.gaea.client.util;

/**
 * Value parsing for style sheet attributes: colours, font sizes and image references.
 */
public class CssUtil {

	public static int parseColor(String value, int def, boolean allowTransparent) {
		return ColorUtil.parseColor(value, def, allowTransparent);
	}

	public static int parseColorValue(String value, int def) {
		return ColorUtil.parseColor(value, def);
	}

	public static int parseFontSize(String value, int base, boolean scaled) {
		return NumberUtil.parseFontSize(value, base, scaled);
	}

	/** A font size where em is relative to parentSize and other units to base. */
	public static int parseFontSizeWithBase(String value, int base, int parentSize) {
		if (value != null && value.trim().endsWith("em")) {
			return NumberUtil.parseSize(value, parentSize, false);
		}
		return NumberUtil.parseFontSize(value, base, false);
	}

	/** The image path of "url(path)" (quotes removed), or the value itself. */
	public static String resolveImage(String value) {
		if (value == null) {
			return "";
		}
		String v = value.trim();
		if (v.startsWith("url(") && v.endsWith(")")) {
			v = v.substring(4, v.length() - 1).trim();
			if (v.length() >= 2 && (v.charAt(0) == '"' || v.charAt(0) == '\'')) {
				v = v.substring(1, v.length() - 1);
			}
		}
		return v;
	}
}
