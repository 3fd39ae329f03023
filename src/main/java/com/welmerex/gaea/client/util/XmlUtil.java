package com.welmerex.gaea.client.util;

import com.welmerex.gaea.client.config.xml.SettingLoader;
import com.welmerex.gaea.client.config.xml.XmlNode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * XML text to JSON text: the root element becomes an object holding one member named after it;
 * attributes become members, repeated child names become arrays, and an element with only text
 * becomes that text (text beside attributes or children goes to "#text").
 */
public class XmlUtil {

	/** The JSON text, or "" when the XML does not parse. */
	public static String toJson(String xml) {
		XmlNode root = SettingLoader.parse(xml);
		if (root == null) {
			return "";
		}
		try {
			JSONObject json = new JSONObject();
			json.put(root.getName(), toValue(root));
			return json.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	private static Object toValue(XmlNode node) throws JSONException {
		if (node.attributes.isEmpty() && node.children.isEmpty()) {
			return node.getText();
		}
		JSONObject object = new JSONObject();
		Iterator it = node.attributes.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			object.put((String) entry.getKey(), entry.getValue());
		}
		ArrayList<XmlNode> children = node.children;
		for (int i = 0; i < children.size(); i++) {
			XmlNode child = children.get(i);
			Object value = toValue(child);
			if (!object.has(child.getName())) {
				object.put(child.getName(), value);
			} else {
				Object old = object.get(child.getName());
				JSONArray array;
				if (old instanceof JSONArray) {
					array = (JSONArray) old;
				} else {
					array = new JSONArray();
					array.put(old);
					object.put(child.getName(), array);
				}
				array.put(value);
			}
		}
		if (node.getText().length() > 0) {
			object.put("#text", node.getText());
		}
		return object;
	}
}
