// Stand-in for the string helper of the pattern-lock library (com.way), which is not available here.
package com.way.util;

/**
 * String checks of the pattern-lock library.
 */
public class StringUtil {

	/** Whether the text holds at least one character. */
	public static boolean isNotEmpty(String text) {
		return text != null && text.length() > 0;
	}
}
