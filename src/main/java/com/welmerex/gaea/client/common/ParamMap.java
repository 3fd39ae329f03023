package com.welmerex.gaea.client.common;

import java.util.ArrayList;

/**
 * Named values in the order they were added (request parameters, headers, attributes). Names
 * match without regard to case; several values may share a name, and look-ups take the first.
 */
public class ParamMap {
	private final ArrayList<String> keys = new ArrayList<String>();
	private final ArrayList<String> values = new ArrayList<String>();

	/** Appends a value, keeping earlier ones of the same name. */
	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	/** Sets the first value of key, appending it when absent. */
	public void put(String key, String value) {
		int index = indexOf(key);
		if (index >= 0) {
			values.set(index, value);
		} else {
			add(key, value);
		}
	}

	public void set(String key, String value) {
		put(key, value);
	}

	public void putAttribute(String key, String value) {
		put(key, value);
	}

	public void setAttribute(String key, String value) {
		put(key, value);
	}

	public void putInt(String key, int value) {
		put(key, String.valueOf(value));
	}

	private int indexOf(String key) {
		for (int i = 0; i < keys.size(); i++) {
			if (keys.get(i).equalsIgnoreCase(key)) {
				return i;
			}
		}
		return -1;
	}

	/** The first value of key, or null when it is absent. */
	public String get(String key) {
		int index = indexOf(key);
		return index >= 0 ? values.get(index) : null;
	}

	/** The first value of key, or "" when it is absent. */
	public String getValue(String key) {
		String value = get(key);
		return value == null ? "" : value;
	}

	public String getParam(String key) {
		return getValue(key);
	}

	public String getHeader(String key) {
		return getValue(key);
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int index) {
		return keys.get(index);
	}

	public String keyAt(int index) {
		return keys.get(index);
	}

	public String getValue(int index) {
		return values.get(index);
	}

	public String valueAt(int index) {
		return values.get(index);
	}

	public void remove(int index) {
		keys.remove(index);
		values.remove(index);
	}
}
