package com.welmerex.gaea.client.common;

import java.util.ArrayList;

/** Named values in the order they were added, such as the headers of a response. */
public class ParamMap {
	private final ArrayList<String> keys = new ArrayList<String>();
	private final ArrayList<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	/** The first value of key (case-insensitive), or "" when it is absent. */
	public String getValue(String key) {
		for (int i = 0; i < keys.size(); i++) {
			if (keys.get(i).equalsIgnoreCase(key)) {
				return values.get(i);
			}
		}
		return "";
	}

	public int size() {
		return keys.size();
	}
}
