package com.welmerex.gaea.client.html.style;

import android.content.Context;

import com.welmerex.gaea.client.html.node.HtmlNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parses a page's style sheets (its style blocks and linked css files) into rules, and answers
 * which properties apply to a view by tag, class, id and ancestry. Properties are kept as
 * lower-case names mapped to their value text, the form StyleAttributes reads.
 */
public class StyleParser {

	/** Rules by selector as written (tag, ".class", "tag.class", "#id", "a.b"), in source order. */
	private HashMap<String, HashMap<String, String>> rules = new HashMap<String, HashMap<String, String>>();
	/** Selectors of more than one part ("div .title"), matched against the node's ancestors. */
	private ArrayList<String> descendantSelectors = new ArrayList<String>();

	public StyleParser() {
	}

	/**
	 * Adds the rules of a style sheet. Later rules override earlier ones property by property.
	 * When scaled, lengths written without a unit are taken as screen pixels ("px").
	 */
	public void parse(String css, boolean scaled) {
		if (css == null || css.length() == 0) {
			return;
		}
		String text = stripComments(css);
		int pos = 0;
		int length = text.length();
		while (pos < length) {
			int open = text.indexOf('{', pos);
			if (open < 0) {
				break;
			}
			String selectorText = text.substring(pos, open).trim();
			int close = text.indexOf('}', open);
			if (close < 0) {
				close = length;
			}
			if (selectorText.startsWith("@")) {
				// A blockless at-statement (charset, import) ends at its semicolon.
				int semicolon = text.indexOf(';', pos);
				if (semicolon >= 0 && semicolon < open) {
					pos = semicolon + 1;
					continue;
				}
				// At-rules (media, font-face) are not applied; a nested block is skipped whole.
				int nested = text.indexOf('{', open + 1);
				if (nested >= 0 && nested < close) {
					int depth = 1;
					int i = open + 1;
					while (i < length && depth > 0) {
						char c = text.charAt(i);
						if (c == '{') {
							depth++;
						} else if (c == '}') {
							depth--;
						}
						i++;
					}
					close = i - 1;
				}
				pos = close + 1;
				continue;
			}
			HashMap<String, String> declarations = new HashMap<String, String>();
			parseDeclarations(text.substring(open + 1, close), declarations, scaled);
			String[] selectors = selectorText.split(",");
			for (int i = 0; i < selectors.length; i++) {
				String selector = normalizeSelector(selectors[i]);
				if (selector.length() == 0) {
					continue;
				}
				HashMap<String, String> rule = rules.get(selector);
				if (rule == null) {
					rule = new HashMap<String, String>();
					rules.put(selector, rule);
					if (selector.indexOf(' ') > 0) {
						descendantSelectors.add(selector);
					}
				}
				rule.putAll(declarations);
			}
			pos = close + 1;
		}
	}

	/** Parses "name: value; ..." declarations into map. */
	public static void parse(String style, HashMap<String, String> map, boolean scaled) {
		parseDeclarations(style, map, scaled);
	}

	/** Parses an element's inline style attribute into map. */
	public static void parseInline(String style, HashMap map, boolean scaled) {
		parseDeclarations(style, map, scaled);
	}

	/** Parses declarations for a view that sizes in density units. */
	public static void parse(String style, HashMap map, Context context) {
		parseDeclarations(style, map, false);
	}

	/** The properties of the rule for this selector; an empty map when there is none. */
	public HashMap getProperties(String selector) {
		HashMap<String, String> rule = rules.get(normalizeSelector(selector));
		return rule == null ? new HashMap<String, String>() : rule;
	}

	/** The rule for a tag name (and "*"); never null. */
	public HashMap getTagStyles(String typeName) {
		HashMap<String, String> result = new HashMap<String, String>();
		putRule(result, "*");
		if (typeName != null) {
			putRule(result, typeName.toLowerCase());
		}
		return result;
	}

	/**
	 * The descendant rules ("body div", "div .title") whose last part matches the node and whose
	 * other parts match its ancestors in order; never null.
	 */
	public HashMap getNodeStyles(String typeName, HtmlNode node) {
		HashMap<String, String> result = new HashMap<String, String>();
		for (int i = 0; i < descendantSelectors.size(); i++) {
			String selector = descendantSelectors.get(i);
			String[] parts = selector.split(" ");
			if (!matches(parts[parts.length - 1], typeName, node)) {
				continue;
			}
			int part = parts.length - 2;
			HtmlNode ancestor = node == null ? null : node.parent;
			while (part >= 0 && ancestor != null) {
				if (matches(parts[part], null, ancestor)) {
					part--;
				}
				ancestor = ancestor.parent;
			}
			if (part < 0) {
				result.putAll(rules.get(selector));
			}
		}
		return result;
	}

	/**
	 * The rule for "type.class", over the rule for ".class"; null when neither exists. A selector
	 * that is only ".class" gives that rule.
	 */
	public HashMap getClassStyles(String selector) {
		if (selector == null) {
			return null;
		}
		HashMap<String, String> result = null;
		int dot = selector.indexOf('.');
		if (dot > 0) {
			HashMap<String, String> plain = rules.get(selector.substring(dot));
			if (plain != null) {
				result = new HashMap<String, String>(plain);
			}
		}
		HashMap<String, String> rule = rules.get(selector);
		if (rule != null) {
			if (result == null) {
				result = new HashMap<String, String>();
			}
			result.putAll(rule);
		}
		return result;
	}

	/** The rules of several classes, in the order given, then the rule for all of them together. */
	public HashMap getMultiClassStyles(String[] classes) {
		HashMap<String, String> result = null;
		StringBuffer compound = new StringBuffer();
		for (int i = 0; i < classes.length; i++) {
			String name = classes[i].trim();
			if (name.length() == 0) {
				continue;
			}
			compound.append('.').append(name);
			HashMap<String, String> rule = rules.get("." + name);
			if (rule != null) {
				if (result == null) {
					result = new HashMap<String, String>();
				}
				result.putAll(rule);
			}
		}
		HashMap<String, String> rule = rules.get(compound.toString());
		if (rule != null) {
			if (result == null) {
				result = new HashMap<String, String>();
			}
			result.putAll(rule);
		}
		return result;
	}

	/** The rule for "#id"; null when there is none. */
	public HashMap getIdStyles(String id) {
		return rules.get("#" + id);
	}

	private void putRule(HashMap<String, String> target, String selector) {
		HashMap<String, String> rule = rules.get(selector);
		if (rule != null) {
			target.putAll(rule);
		}
	}

	// One selector part ("div", ".a", "div.a", "#b", "div#b") against a node.
	private static boolean matches(String part, String typeName, HtmlNode node) {
		if (node == null) {
			return false;
		}
		String tag = part;
		String id = null;
		ArrayList<String> classes = new ArrayList<String>();
		int hash = tag.indexOf('#');
		if (hash >= 0) {
			id = tag.substring(hash + 1);
			tag = tag.substring(0, hash);
			int dot = id.indexOf('.');
			if (dot >= 0) {
				tag = tag + id.substring(dot);
				id = id.substring(0, dot);
			}
		}
		String[] dotted = tag.split("\\.");
		tag = dotted[0];
		for (int i = 1; i < dotted.length; i++) {
			classes.add(dotted[i]);
		}
		if (tag.length() > 0 && !tag.equals("*")) {
			String name = typeName != null ? typeName : node.getName();
			if (name == null || !name.equalsIgnoreCase(tag)) {
				return false;
			}
		}
		if (id != null && (node.attributes == null || !id.equals(node.attributes.getString(228, "").trim()))) {
			return false;
		}
		if (classes.size() > 0) {
			String classAttr = node.attributes == null ? "" : " " + node.attributes.getString(203, "").trim() + " ";
			for (int i = 0; i < classes.size(); i++) {
				if (classAttr.indexOf(" " + classes.get(i) + " ") < 0) {
					return false;
				}
			}
		}
		return true;
	}

	private static String normalizeSelector(String selector) {
		String s = selector.trim().replaceAll("\\s*>\\s*", " ").replaceAll("\\s+", " ");
		// Tag names are case-insensitive; class and id names are kept as written.
		StringBuffer buffer = new StringBuffer();
		String[] parts = s.split(" ");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			int mark = 0;
			while (mark < part.length() && part.charAt(mark) != '.' && part.charAt(mark) != '#') {
				mark++;
			}
			if (i > 0) {
				buffer.append(' ');
			}
			buffer.append(part.substring(0, mark).toLowerCase()).append(part.substring(mark));
		}
		return buffer.toString();
	}

	private static String stripComments(String css) {
		StringBuffer buffer = new StringBuffer(css.length());
		int pos = 0;
		while (pos < css.length()) {
			int start = css.indexOf("/*", pos);
			if (start < 0) {
				buffer.append(css.substring(pos));
				break;
			}
			buffer.append(css.substring(pos, start));
			int end = css.indexOf("*/", start + 2);
			pos = end < 0 ? css.length() : end + 2;
		}
		return buffer.toString();
	}

	private static void parseDeclarations(String style, HashMap map, boolean scaled) {
		if (style == null) {
			return;
		}
		String[] declarations = style.split(";");
		for (int i = 0; i < declarations.length; i++) {
			String declaration = declarations[i];
			int colon = declaration.indexOf(':');
			if (colon <= 0) {
				continue;
			}
			String name = declaration.substring(0, colon).trim().toLowerCase();
			String value = declaration.substring(colon + 1).trim();
			int important = value.toLowerCase().indexOf("!important");
			if (important >= 0) {
				value = value.substring(0, important).trim();
			}
			if (name.length() == 0) {
				continue;
			}
			if (scaled && isPlainNumber(value) && !name.equals("opacity") && !name.equals("z-index")
					&& !name.equals("line-height") && !name.equals("font-weight")) {
				value = value + "px";
			}
			map.put(name, value);
		}
	}

	private static boolean isPlainNumber(String value) {
		if (value.length() == 0) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (!Character.isDigit(c) && c != '.' && !(i == 0 && c == '-')) {
				return false;
			}
		}
		return true;
	}
}
