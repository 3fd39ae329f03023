package com.welmerex.gaea.client.config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fields a form collects from its controls on submit, as ordered name and value pairs, with
 * the request headers the connection adds. Controls call whichever of the adding methods they
 * name; each appends one pair.
 */
public class ChannelSender {
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<String> values = new ArrayList<String>();
	private final HashMap<String, String> headers = new HashMap<String, String>();

	/** Appends one field; a null value is sent as "". */
	public void send(String name, String value) {
		names.add(name);
		values.add(value == null ? "" : value);
	}

	public void addField(String name, String value) {
		send(name, value);
	}

	public void addParam(String name, String value) {
		send(name, value);
	}

	public void addParameter(String name, String value) {
		send(name, value);
	}

	public void addLink(String name, String value) {
		send(name, value);
	}

	public void put(String name, String value) {
		send(name, value);
	}

	public void putParam(String name, String value) {
		send(name, value);
	}

	public void runScript(String name, String value) {
		send(name, value);
	}

	public void add(String name, String value) {
		send(name, value);
	}

	public void addChannel(String name, String value) {
		send(name, value);
	}

	/** Sets the field, replacing the first one of that name or appending it. */
	public void set(String name, String value) {
		int index = names.indexOf(name);
		if (index >= 0) {
			values.set(index, value == null ? "" : value);
		} else {
			send(name, value);
		}
	}

	/** The value of the first field of that name, or null when there is none. */
	public String get(String name) {
		int index = names.indexOf(name);
		return index >= 0 ? values.get(index) : null;
	}

	public void remove(String name) {
		int index = names.indexOf(name);
		if (index >= 0) {
			names.remove(index);
			values.remove(index);
		}
	}

	public int size() {
		return names.size();
	}

	public String getFieldName(int index) {
		return names.get(index);
	}

	public String getName(int index) {
		return names.get(index);
	}

	public String getKey(int index) {
		return names.get(index);
	}

	public String getText(int index) {
		return values.get(index);
	}

	public String getFieldValue(int index) {
		return values.get(index);
	}

	public String getValue(int index) {
		return values.get(index);
	}

	/** The header's value, "" when it is not set. */
	public String getHeader(String name) {
		String value = headers.get(name);
		return value == null ? "" : value;
	}

	/** The headers set with setHeader or addHeader, by name, for the connection that sends them. */
	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public void addHeader(String name, String value) {
		setHeader(name, value);
	}
}
