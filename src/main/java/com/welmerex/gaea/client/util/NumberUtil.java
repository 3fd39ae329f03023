package com.welmerex.gaea.client.util;

import java.util.Locale;

/**
 * Parsing of attribute values that are numbers, sizes or colours.
 */
public class NumberUtil {

	public static boolean isValidColor(String value) {
		return ColorUtil.isValidColor(value);
	}

	public static int parseColor(String value, int def) {
		return ColorUtil.parseColor(value, def);
	}

	public static int parseColor(String value, int def, boolean allowTransparent) {
		return ColorUtil.parseColor(value, def, allowTransparent);
	}

	/** A colour-valued attribute, as parseColor. */
	public static int parseNumber(String value, int def, boolean allowTransparent) {
		return ColorUtil.parseColor(value, def, allowTransparent);
	}

	/** A colour written as "#rrggbb" or a decimal or "0x" number; def when it is neither. */
	public static int toInt(String value, int def) {
		if (value == null || value.trim().length() == 0) {
			return def;
		}
		String v = value.trim();
		if (v.startsWith("#")) {
			return ColorUtil.parseColor(v, def);
		}
		try {
			if (v.startsWith("0x") || v.startsWith("0X")) {
				return (int) Long.parseLong(v.substring(2), 16);
			}
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** color with its alpha replaced by alpha (0..255). */
	public static int withAlpha(int alpha, int color) {
		return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
	}

	/**
	 * A font size: "12px" or a plain number in pixels (scaled by density when scaled), "1.2em"
	 * relative to base, or the keywords small, medium and large; def is base on failure.
	 */
	public static int parseFontSize(String value, int base, boolean scaled) {
		if (value == null || value.trim().length() == 0) {
			return base;
		}
		String v = value.trim().toLowerCase(Locale.ENGLISH);
		if (v.equals("small")) {
			return base * 5 / 6;
		}
		if (v.equals("medium")) {
			return base;
		}
		if (v.equals("large")) {
			return base * 6 / 5;
		}
		return parseSize(v, base, scaled);
	}

	/** A length in px (plain numbers too), dp or em (relative to base); base when unparsable. */
	public static int parseSize(String value, int base, boolean scaled) {
		if (value == null || value.trim().length() == 0) {
			return base;
		}
		String v = value.trim().toLowerCase(Locale.ENGLISH);
		if (v.endsWith("em")) {
			return (int) (AppUtil.parseDouble(v.substring(0, v.length() - 2), 1.0) * base);
		}
		if (v.endsWith("dp")) {
			return AppUtil.dipToPx((int) AppUtil.parseDouble(v.substring(0, v.length() - 2), 0));
		}
		if (v.endsWith("px")) {
			v = v.substring(0, v.length() - 2);
		}
		double d = AppUtil.parseDouble(v, -1);
		if (d < 0) {
			return base;
		}
		return scaled ? AppUtil.dipToPx((int) d) : (int) d;
	}
}
