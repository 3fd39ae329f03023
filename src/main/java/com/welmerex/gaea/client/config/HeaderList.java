package com.welmerex.gaea.client.config;

import java.util.ArrayList;

/** Extra HTTP headers of the client, kept in order as key and value pairs. */
public class HeaderList {
	private final ArrayList<String> keys = new ArrayList<String>();
	private final ArrayList<String> values = new ArrayList<String>();

	/** Sets the header, replacing an earlier value of the same name. */
	public void put(String key, String value) {
		int index = keys.indexOf(key);
		if (index >= 0) {
			values.set(index, value);
		} else {
			keys.add(key);
			values.add(value);
		}
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int index) {
		return keys.get(index);
	}

	public String getValue(int index) {
		return values.get(index);
	}
}
