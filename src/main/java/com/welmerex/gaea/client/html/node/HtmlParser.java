package com.welmerex.gaea.client.html.node;

import com.welmerex.gaea.client.html.HtmlPage2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parses a page's xhtml text into a tree of HtmlNodes. It is tolerant the way pages need: void
 * tags (br, img, input ...) may be left open, a stray close tag is skipped, the text of script and
 * style blocks is taken raw (CDATA markers dropped), and named and numeric entities are decoded.
 * Attributes are stored by the attribute ids that the views read.
 */
public class HtmlParser {

	private static final HashMap<String, Integer> attributeIds = new HashMap<String, Integer>();
	private static final HashMap<String, String> entities = new HashMap<String, String>();

	static {
		attr(200, "name");
		attr(201, "value");
		attr(203, "class");
		attr(204, "type");
		attr(213, "cols");
		attr(214, "rows");
		attr(216, "href");
		attr(219, "onclick");
		attr(221, "checked");
		attr(222, "disabled");
		attr(223, "action");
		attr(224, "method");
		attr(225, "enctype");
		attr(226, "accept-charset");
		attr(228, "id");
		attr(232, "selected");
		attr(233, "caption");
		attr(234, "target");
		attr(238, "style");
		attr(239, "title");
		attr(251, "text");
		attr(253, "src");
		attr(258, "icon");
		attr(267, "path");
		attr(277, "ricon");
		attr(278, "clickricon");
		attr(279, "clickicon");
		attr(287, "urltype");
		attr(288, "url");
		attr(300, "behavior");
		attr(301, "scrolldelay");
		attr(302, "loop");
		attr(303, "direction");
		attr(317, "onload");
		attr(319, "maxlength");
		attr(336, "width");
		attr(357, "filename");
		attr(382, "placeholder");
		attr(500, "layoutclass");
		attr(501, "colorclass");
		attr(520, "ispreview");
		attr(530, "onstart");
		attr(531, "onstop");
		attr(540, "ondestroy");
		attr(610, "display");
		attr(616, "hoverclass");
		attr(617, "hoverstyle");
		attr(634, "folder");
		attr(635, "onresize");
		attr(650, "onscrolltop");
		attr(651, "role");
		attr(653, "menubind");
		attr(654, "backbind");
		attr(655, "onscrollbottom");
		attr(660, "lineitemtype");
		attr(663, "opentype");
		attr(664, "filter");
		attr(666, "orientation");
		attr(667, "validate");
		attr(731, "savepath");
		attr(733, "onchange");
		attr(735, "longitude");
		attr(736, "latitude");
		attr(737, "address");
		attr(738, "center");
		attr(739, "baidukey");
		attr(740, "callback");
		attr(751, "bgsound");
		attr(763, "city");
		attr(767, "hidden");
		attr(789, "onactivate");
		attr(790, "oninactivate");
		attr(799, "onshake");
		attr(803, "charset");
		attr(815, "autoplay");

		entities.put("amp", "&");
		entities.put("lt", "<");
		entities.put("gt", ">");
		entities.put("quot", "\"");
		entities.put("apos", "'");
		entities.put("nbsp", "\u00a0");
		entities.put("copy", "\u00a9");
		entities.put("reg", "\u00ae");
		entities.put("middot", "\u00b7");
		entities.put("ldquo", "\u201c");
		entities.put("rdquo", "\u201d");
		entities.put("hellip", "\u2026");
	}

	private static void attr(int id, String name) {
		attributeIds.put(name, Integer.valueOf(id));
	}

	/** The id of an attribute name, case-insensitively; 0 for a name the engine does not read. */
	public static int attributeId(String name) {
		Integer id = attributeIds.get(name.toLowerCase());
		return id == null ? 0 : id.intValue();
	}

	private HtmlPage2 page;
	private HtmlNode root;
	private String source;
	private String text;
	private int pos;

	public HtmlParser(HtmlPage2 page) {
		this.page = page;
	}

	/** Parses the text; true when it held a root element. */
	public boolean parse(String html) {
		source = html;
		root = null;
		if (html == null) {
			return false;
		}
		text = html;
		pos = 0;
		ArrayList<HtmlNode> stack = new ArrayList<HtmlNode>();
		int length = text.length();
		while (pos < length) {
			char c = text.charAt(pos);
			if (c == '<') {
				if (text.startsWith("<!--", pos)) {
					pos = skipPast("-->", pos + 4);
				} else if (text.startsWith("<![CDATA[", pos)) {
					int end = text.indexOf("]]>", pos + 9);
					if (end < 0) {
						end = length;
					}
					addText(stack, text.substring(pos + 9, end), false);
					pos = Math.min(length, end + 3);
				} else if (text.startsWith("<?", pos) || text.startsWith("<!", pos)) {
					pos = skipPast(">", pos + 2);
				} else if (text.startsWith("</", pos)) {
					int end = text.indexOf('>', pos);
					if (end < 0) {
						end = length;
					}
					String tag = text.substring(pos + 2, end).trim();
					pos = Math.min(length, end + 1);
					closeTag(stack, tag);
				} else if (pos + 1 < length && isNameStart(text.charAt(pos + 1))) {
					if (!readElement(stack)) {
						break;
					}
				} else {
					addText(stack, "<", true);
					pos++;
				}
			} else {
				int end = text.indexOf('<', pos);
				if (end < 0) {
					end = length;
				}
				addText(stack, text.substring(pos, end), true);
				pos = end;
			}
		}
		text = null;
		return root != null;
	}

	public boolean load(String html) {
		return parse(html);
	}

	public boolean loadXHtml(String html) {
		return parse(html);
	}

	public HtmlNode getRoot() {
		return root;
	}

	public HtmlNode getRootNode() {
		return root;
	}

	/** The text last parsed. */
	public String getSource() {
		return source;
	}

	public String getHtml() {
		return source;
	}

	public String getMarkup() {
		return source;
	}

	public HtmlPage2 getPage() {
		return page;
	}

	/** Hands the parsed tree to a page; nodes find their page through their document. */
	public void attach(HtmlPage2 page) {
		this.page = page;
	}

	public void release() {
		if (root != null) {
			root.release();
			root = null;
		}
		source = null;
		page = null;
	}

	/** Whether text below this node is taken as written (script and style blocks). */
	boolean isRawTextParent(HtmlNode node) {
		return node != null && (node.type == 87 || node.type == 88);
	}

	// Reads "<tag attr=... >" at pos; a script or style element also takes its raw text.
	private boolean readElement(ArrayList<HtmlNode> stack) {
		int length = text.length();
		int i = pos + 1;
		int start = i;
		while (i < length && isNameChar(text.charAt(i))) {
			i++;
		}
		String tag = text.substring(start, i);
		HtmlNode parent = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		HtmlNode node = new HtmlNode(this, parent, TagTypes.typeOf(tag), stack.size());
		node.name = tag;
		boolean selfClosed = false;
		while (true) {
			while (i < length && Character.isWhitespace(text.charAt(i))) {
				i++;
			}
			if (i >= length) {
				break;
			}
			char c = text.charAt(i);
			if (c == '>') {
				i++;
				break;
			}
			if (c == '/') {
				i++;
				if (i < length && text.charAt(i) == '>') {
					selfClosed = true;
					i++;
					break;
				}
				continue;
			}
			int nameStart = i;
			while (i < length && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != '='
					&& text.charAt(i) != '>' && text.charAt(i) != '/') {
				i++;
			}
			String attrName = text.substring(nameStart, i);
			while (i < length && Character.isWhitespace(text.charAt(i))) {
				i++;
			}
			String value = "";
			if (i < length && text.charAt(i) == '=') {
				i++;
				while (i < length && Character.isWhitespace(text.charAt(i))) {
					i++;
				}
				if (i < length && (text.charAt(i) == '"' || text.charAt(i) == '\'')) {
					char quote = text.charAt(i);
					int end = text.indexOf(quote, i + 1);
					if (end < 0) {
						end = length;
					}
					value = decode(text.substring(i + 1, end));
					i = Math.min(length, end + 1);
				} else {
					int valueStart = i;
					while (i < length && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != '>') {
						i++;
					}
					value = decode(text.substring(valueStart, i));
				}
			}
			if (attrName.length() > 0) {
				node.rawAttributes.add(new String[] { attrName, value });
				node.attributes.put(attrName, value);
				int id = attributeId(attrName);
				if (id > 0) {
					node.attributes.put(id, AttrMap.convertAttrValue(id, value));
				}
			}
		}
		pos = i;
		if (parent != null) {
			parent.children.add(node);
		} else if (root == null) {
			root = node;
		} else {
			// Only one root: a second top-level element ends the document.
			return false;
		}
		if (selfClosed || isVoid(tag)) {
			return true;
		}
		if (isRawTextParent(node)) {
			String close = "</" + tag;
			int end = indexOfIgnoreCase(text, close, pos);
			if (end < 0) {
				end = length;
			}
			String body = text.substring(pos, end);
			int cdata = body.indexOf("<![CDATA[");
			if (cdata >= 0 && body.substring(0, cdata).trim().length() == 0) {
				// The text inside CDATA is kept exactly, so script line numbers count from it.
				int cdataEnd = body.lastIndexOf("]]>");
				body = body.substring(cdata + 9, cdataEnd < cdata + 9 ? body.length() : cdataEnd);
			}
			if (body.trim().length() > 0) {
				HtmlNode textNode = new HtmlNode(this, node, TagTypes.TEXT, stack.size() + 1);
				textNode.attributes.put(201, body);
				node.children.add(textNode);
			}
			pos = skipPast(">", end);
			return true;
		}
		stack.add(node);
		return true;
	}

	private void closeTag(ArrayList<HtmlNode> stack, String tag) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			HtmlNode node = stack.get(i);
			if (node.name != null && node.name.equalsIgnoreCase(tag)) {
				while (stack.size() > i) {
					stack.remove(stack.size() - 1);
				}
				return;
			}
		}
	}

	// Whitespace-only text between tags is layout, not content, and is dropped.
	private void addText(ArrayList<HtmlNode> stack, String value, boolean decodeEntities) {
		if (stack.isEmpty() || value.trim().length() == 0) {
			return;
		}
		HtmlNode parent = stack.get(stack.size() - 1);
		HtmlNode textNode = new HtmlNode(this, parent, TagTypes.TEXT, stack.size());
		textNode.attributes.put(201, decodeEntities ? decode(value) : value);
		parent.children.add(textNode);
		// A font or link element is drawn as one text view, and a textarea as one box, which show
		// their value (attribute 201): their text goes there too.
		if (parent.type == 37 || parent.type == 44 || parent.type == 57) {
			parent.attributes.put(201, parent.attributes.getString(201, "") + textNode.attributes.getString(201, ""));
		}
	}

	private int skipPast(String end, int from) {
		int index = text.indexOf(end, from);
		return index < 0 ? text.length() : index + end.length();
	}

	private static boolean isVoid(String tag) {
		String t = tag.toLowerCase();
		return t.equals("br") || t.equals("hr") || t.equals("img") || t.equals("input") || t.equals("meta")
				|| t.equals("link");
	}

	private static boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_';
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == ':' || c == '.';
	}

	private static int indexOfIgnoreCase(String s, String part, int from) {
		int max = s.length() - part.length();
		for (int i = from; i <= max; i++) {
			if (s.regionMatches(true, i, part, 0, part.length())) {
				return i;
			}
		}
		return -1;
	}

	/** Decodes named (&amp;amp; &amp;nbsp; ...) and numeric (&amp;#10; &amp;#x41;) entities. */
	public static String decode(String value) {
		if (value.indexOf('&') < 0) {
			return value;
		}
		StringBuffer buffer = new StringBuffer(value.length());
		int i = 0;
		while (i < value.length()) {
			char c = value.charAt(i);
			int semi = c == '&' ? value.indexOf(';', i) : -1;
			if (semi > i + 1 && semi - i <= 10) {
				String name = value.substring(i + 1, semi);
				String replacement = null;
				try {
					if (name.startsWith("#x") || name.startsWith("#X")) {
						replacement = String.valueOf((char) Integer.parseInt(name.substring(2), 16));
					} else if (name.startsWith("#")) {
						replacement = String.valueOf((char) Integer.parseInt(name.substring(1)));
					} else {
						replacement = entities.get(name);
					}
				} catch (NumberFormatException e) {
					replacement = null;
				}
				if (replacement != null) {
					buffer.append(replacement);
					i = semi + 1;
					continue;
				}
			}
			buffer.append(c);
			i++;
		}
		return buffer.toString();
	}

	/** Escapes text for markup; quotes too when it goes into an attribute value. */
	public static String escape(String value, boolean attribute) {
		StringBuffer buffer = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '&') {
				buffer.append("&amp;");
			} else if (c == '<') {
				buffer.append("&lt;");
			} else if (c == '>') {
				buffer.append("&gt;");
			} else if (c == '"' && attribute) {
				buffer.append("&quot;");
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
