package com.welmerex.gaea.client.config.xml;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One element of a parsed settings or config XML file: its tag name, attributes, text and child
 * elements, as built by SettingLoader.
 */
public class XmlNode {
	public String name = "";
	public String text = "";
	public HashMap<String, String> attributes = new HashMap<String, String>();
	public ArrayList<XmlNode> children = new ArrayList<XmlNode>();
	public XmlNode parent;

	public XmlNode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The trimmed text of the element, "" when it has none. */
	public String getText() {
		return text;
	}

	/** The attribute's value, or "" when the element lacks it. */
	public String getAttribute(String key) {
		String value = attributes.get(key);
		return value == null ? "" : value;
	}

	/** The first child element with the given tag name (case-insensitive), or null. */
	public XmlNode getChild(String childName) {
		for (int i = 0; i < children.size(); i++) {
			XmlNode child = children.get(i);
			if (child.name.equalsIgnoreCase(childName)) {
				return child;
			}
		}
		return null;
	}

	/** Every child element with the given tag name (case-insensitive), in document order. */
	public ArrayList<XmlNode> getChildren(String childName) {
		ArrayList<XmlNode> list = new ArrayList<XmlNode>();
		for (int i = 0; i < children.size(); i++) {
			XmlNode child = children.get(i);
			if (child.name.equalsIgnoreCase(childName)) {
				list.add(child);
			}
		}
		return list;
	}

	/** The path an entry of a file list names: its "path" attribute, else its text. */
	public String getPath() {
		String path = getAttribute("path");
		return path.length() > 0 ? path : text;
	}

	/** Drops the subtree so a large document can be collected early. */
	public void release() {
		for (int i = 0; i < children.size(); i++) {
			children.get(i).release();
		}
		children.clear();
		attributes.clear();
		parent = null;
	}
}
