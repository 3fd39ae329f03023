package com.welmerex.gaea.client.util;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Number and length helpers of the style sheet: parsing with defaults, em and dp conversion and
 * the viewport size.
 */
public class CommonUtil {

	public static int parseInt(String s, int def) {
		return AppUtil.parseInt(s, def);
	}

	public static double parseDouble(String s, double def) {
		return AppUtil.parseDouble(s, def);
	}

	public static float parseFloat(String s, float def) {
		return AppUtil.parseFloat(s, def);
	}

	public static ArrayList<String> split(String s, char sep) {
		return AppUtil.split(s, sep);
	}

	public static int dipToPx(int dp) {
		return AppUtil.dipToPx(dp);
	}

	public static int scaleX(int value) {
		return AppUtil.scaleX(value);
	}

	public static int scaleY(int value) {
		return AppUtil.scaleY(value);
	}

	/** The number before "em" in the text, def when there is none. */
	public static double parseEmValue(String s, double def) {
		int idx = s.indexOf("em");
		return AppUtil.parseDouble(idx >= 0 ? s.substring(0, idx) : s, def);
	}

	/** em to pixels against the client font size, scaled by density when scaled. */
	public static int emToPx(double em, boolean scaled) {
		return AppUtil.getFontSize(em, scaled);
	}

	public static int getViewportWidth() {
		return AppUtil.getScreenWidth();
	}

	public static int getViewportHeight() {
		return AppUtil.getScreenHeight();
	}

	/** Background fill mode: 0 none, 1 stretch, 2 repeat, 3 centre; def for anything else. */
	public static int parseFillMode(String s, int def) {
		String v = s.trim().toLowerCase(Locale.ENGLISH);
		if (v.equals("none")) {
			return 0;
		}
		if (v.equals("stretch") || v.equals("fill")) {
			return 1;
		}
		if (v.equals("repeat") || v.equals("tile")) {
			return 2;
		}
		if (v.equals("center")) {
			return 3;
		}
		return def;
	}
}
