package com.welmerex.xpush.core;

/**
 * A session cookie the push side received, with the time (milliseconds, as text) it was saved.
 */
public class CookieRecord {
	private final String cookie;
	private final String saveTime;

	public CookieRecord(String cookie, String saveTime) {
		this.cookie = cookie != null ? cookie : "";
		this.saveTime = saveTime != null ? saveTime : "0";
	}

	public String getCookie() {
		return cookie;
	}

	public String getSaveTime() {
		return saveTime;
	}
}
