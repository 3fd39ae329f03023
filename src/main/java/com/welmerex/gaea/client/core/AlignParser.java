package com.welmerex.gaea.client.core;

import java.util.Locale;

/**
 * Turns css align keywords into the percentages the layout uses: 0 for left or top, 50 for
 * center or middle, 100 for right or bottom. Missing or unknown values give the default.
 */
public class AlignParser {

	public static int parseAlign(String value, int def) {
		return parse(value, def);
	}

	public static int parseValign(String value, int def) {
		return parse(value, def);
	}

	public static int parseTextAlign(String value, int def) {
		return parse(value, def);
	}

	public static int parseTextValign(String value, int def) {
		return parse(value, def);
	}

	private static int parse(String value, int def) {
		if (value == null) {
			return def;
		}
		String v = value.trim().toLowerCase(Locale.ENGLISH);
		if (v.equals("left") || v.equals("top")) {
			return 0;
		}
		if (v.equals("center") || v.equals("middle")) {
			return 50;
		}
		if (v.equals("right") || v.equals("bottom")) {
			return 100;
		}
		return def;
	}
}
