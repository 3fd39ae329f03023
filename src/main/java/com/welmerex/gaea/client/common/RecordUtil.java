package com.welmerex.gaea.client.common;

/** Text forms of recording values shown by the record view. */
public class RecordUtil {

	/** The recording id as the decimal text the view reports. */
	public static String toDisplayText(long id) {
		return String.valueOf(id);
	}
}
