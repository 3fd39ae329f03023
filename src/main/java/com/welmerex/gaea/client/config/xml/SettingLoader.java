package com.welmerex.gaea.client.config.xml;

import android.content.Context;
import android.util.Xml;

import com.welmerex.gaea.client.util.FileUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.StringReader;

/**
 * Reads XML settings and config files into XmlNode trees. Paths may be absolute, relative to the
 * data root, or "assets:/..." for files bundled with the app; texts are parsed as they are.
 */
public class SettingLoader {

	/** Parses the file at path (data root, absolute or assets:/); null when missing or malformed. */
	public static XmlNode load(String path, Context context) {
		InputStream in = FileUtil.openStream(path, context);
		if (in == null) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			return build(parser);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	public static XmlNode parse(String path, Context context) {
		return load(path, context);
	}

	public static XmlNode parseFile(String path, Context context) {
		return load(path, context);
	}

	public static XmlNode parseXmlFile(String path, Context context) {
		return load(path, context);
	}

	public static XmlNode loadXml(String path, Context context) {
		return load(path, context);
	}

	public static XmlNode loadXml(String path) {
		return load(path, FileUtil.getContext());
	}

	/** Parses XML text; null when it is empty or malformed. */
	public static XmlNode parse(String xml) {
		if (xml == null || xml.trim().length() == 0) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml.trim()));
			return build(parser);
		} catch (Exception e) {
			return null;
		}
	}

	public static XmlNode parseXml(String xml) {
		return parse(xml);
	}

	private static XmlNode build(XmlPullParser parser) throws Exception {
		XmlNode root = null;
		XmlNode current = null;
		StringBuilder text = new StringBuilder();
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				XmlNode node = new XmlNode(parser.getName());
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				if (current != null) {
					current.text = text.toString().trim();
					node.parent = current;
					current.children.add(node);
				} else if (root == null) {
					root = node;
				}
				current = node;
				text.setLength(0);
			} else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG && current != null) {
				if (current.children.isEmpty()) {
					current.text = text.toString().trim();
				}
				text.setLength(0);
				current = current.parent;
			}
			event = parser.next();
		}
		return root;
	}
}
