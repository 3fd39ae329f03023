package com.welmerex.gaea.client.html.parser;

import com.welmerex.gaea.client.util.NumberUtil;

/**
 * Reads colour attribute values ("#rrggbb", "#aarrggbb", names, numbers) into ARGB ints.
 */
public class ColorParser {

	/**
	 * The colour written in value, or def when it is empty or unreadable. An alpha above 0 (0..255)
	 * replaces the colour's own alpha.
	 */
	public static int parseColor(String value, int def, int alpha, boolean allowTransparent) {
		if (value == null || value.trim().length() == 0) {
			return def;
		}
		int color = NumberUtil.parseColor(value.trim(), def, allowTransparent);
		if (alpha > 0) {
			color = NumberUtil.withAlpha(alpha, color);
		}
		return color;
	}
}
