package com.welmerex.gaea.client.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A moment as whole seconds since 1970, made from now or from the time texts of welcome images:
 * "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmss", "yyyyMMdd" or a plain number of seconds.
 */
public class TimeValue {
	private int value;

	/** Now. */
	public TimeValue() {
		value = (int) (System.currentTimeMillis() / 1000L);
	}

	private TimeValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** The time the text gives; a date without a time is the start of that day. */
	public static TimeValue parseStart(String text) {
		return parse(text, false);
	}

	/** The time the text gives; a date without a time is the last second of that day. */
	public static TimeValue parseEnd(String text) {
		return parse(text, true);
	}

	private static TimeValue parse(String text, boolean endOfDay) {
		String t = text == null ? "" : text.trim();
		String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss", "yyyy-MM-dd", "yyyyMMdd"};
		for (int i = 0; i < patterns.length; i++) {
			if (t.length() != patterns[i].length()) {
				continue;
			}
			try {
				SimpleDateFormat format = new SimpleDateFormat(patterns[i], Locale.ENGLISH);
				format.setLenient(false);
				Date date = format.parse(t);
				int seconds = (int) (date.getTime() / 1000L);
				boolean dateOnly = patterns[i].indexOf('H') < 0;
				return new TimeValue(dateOnly && endOfDay ? seconds + 86399 : seconds);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		try {
			return new TimeValue(Integer.parseInt(t));
		} catch (NumberFormatException e) {
			return new TimeValue(0);
		}
	}
}
