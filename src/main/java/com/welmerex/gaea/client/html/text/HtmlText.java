package com.welmerex.gaea.client.html.text;

/**
 * Text helpers for page content.
 */
public class HtmlText {

	/**
	 * The text without surrounding white space, counting the no-break space and the full-width
	 * space as white space too; "" for null.
	 */
	public static String trim(String text) {
		if (text == null) {
			return "";
		}
		int start = 0;
		int end = text.length();
		while (start < end && isSpace(text.charAt(start))) {
			start++;
		}
		while (end > start && isSpace(text.charAt(end - 1))) {
			end--;
		}
		return text.substring(start, end);
	}

	private static boolean isSpace(char c) {
		return Character.isWhitespace(c) || c == '\u00a0' || c == '\u3000';
	}
}
