package com.welmerex.gaea.client.util;

import android.graphics.Color;

import java.util.Locale;

/**
 * Parses CSS-like colour values into ARGB ints: "#rgb", "#rrggbb", "#aarrggbb", "rgb(r,g,b)",
 * "rgba(r,g,b,a)", colour names and "transparent".
 */
public class ColorUtil {

	/** Whether the text is a colour parseColor understands. */
	public static boolean isValidColor(String value) {
		return parse(value) != null;
	}

	public static int parseColor(String value, int def) {
		return parseColor(value, def, true);
	}

	/**
	 * The colour of value, or def when it is empty or not a colour; "transparent" gives 0 only
	 * when allowTransparent is set, else def.
	 */
	public static int parseColor(String value, int def, boolean allowTransparent) {
		if (value != null && value.trim().equalsIgnoreCase("transparent") && !allowTransparent) {
			return def;
		}
		Integer color = parse(value);
		return color == null ? def : color.intValue();
	}

	private static Integer parse(String value) {
		if (value == null) {
			return null;
		}
		String v = value.trim().toLowerCase(Locale.ENGLISH);
		if (v.length() == 0) {
			return null;
		}
		if (v.equals("transparent")) {
			return Integer.valueOf(0);
		}
		try {
			if (v.startsWith("#")) {
				String hex = v.substring(1);
				if (hex.length() == 3) {
					hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
				}
				if (hex.length() == 6) {
					return Integer.valueOf(0xFF000000 | Integer.parseInt(hex, 16));
				}
				if (hex.length() == 8) {
					return Integer.valueOf((int) Long.parseLong(hex, 16));
				}
				return null;
			}
			if (v.startsWith("rgb")) {
				int open = v.indexOf('(');
				int close = v.indexOf(')');
				if (open < 0 || close < open) {
					return null;
				}
				String[] parts = v.substring(open + 1, close).split(",");
				if (parts.length < 3) {
					return null;
				}
				int r = Integer.parseInt(parts[0].trim());
				int g = Integer.parseInt(parts[1].trim());
				int b = Integer.parseInt(parts[2].trim());
				int a = parts.length > 3 ? (int) (Double.parseDouble(parts[3].trim()) * 255) : 255;
				return Integer.valueOf(Color.argb(a, r, g, b));
			}
			return Integer.valueOf(Color.parseColor(v));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
