package com.welmerex.gaea.client.html.node;

import java.util.ArrayList;

/**
 * One element or text node of a parsed page. Attributes are kept by attribute id in an AttrMap,
 * and also as written (name and value pairs) so the node can be written back out as markup.
 * A text node has type TagTypes.TEXT and its text in attribute 201.
 */
public class HtmlNode {

	private static int idCounter = 0;

	public HtmlParser document;
	public HtmlNode parent;
	/** The node whose view owns this subtree (set by the block that lays it out). */
	public HtmlNode owner;
	public ArrayList children = new ArrayList();
	public AttrMap attributes = new AttrMap();
	/** Attribute names and values as written in the source, in source order. */
	public ArrayList<String[]> rawAttributes = new ArrayList<String[]>();
	public int type;
	public String name;
	public int level;
	public int nodeId;
	public int state;
	public String innerHtml;

	public HtmlNode(HtmlParser document, HtmlNode parent, int type, int level) {
		this.document = document;
		this.parent = parent;
		this.type = type;
		this.level = level;
		this.nodeId = createNodeId();
	}

	public HtmlNode getChild(int index) {
		if (children == null || index < 0 || index >= children.size()) {
			return null;
		}
		return (HtmlNode) children.get(index);
	}

	public HtmlNode childAt(int index) {
		return getChild(index);
	}

	public HtmlNode getChildAt(int index) {
		return getChild(index);
	}

	public int getChildCount() {
		return children == null ? 0 : children.size();
	}

	public int childCount() {
		return getChildCount();
	}

	public AttrMap getAttributes() {
		return attributes;
	}

	public AttrMap getAttrMap() {
		return attributes;
	}

	public int getType() {
		return type;
	}

	public int getTagType() {
		return type;
	}

	public int getTagId() {
		return type;
	}

	public int getNodeType() {
		return type;
	}

	public void setTagType(int type) {
		this.type = type;
	}

	/** The tag name as written in the source; null for a node the engine made itself. */
	public String getTagName() {
		return name;
	}

	public String getName() {
		return name;
	}

	public HtmlParser getParser() {
		return document;
	}

	public HtmlParser getDocument() {
		return document;
	}

	/** The text of a text node, or the text of all text nodes below an element, joined. */
	public String getText() {
		if (type == TagTypes.TEXT) {
			return attributes == null ? "" : attributes.getString(201, "");
		}
		StringBuffer buffer = new StringBuffer();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			buffer.append(getChild(i).getText());
		}
		return buffer.toString();
	}

	/** Depth of this node below the root (the root is level 0). */
	public int calcLevel() {
		int depth = 0;
		HtmlNode node = parent;
		while (node != null) {
			depth++;
			node = node.parent;
		}
		return depth;
	}

	/** A new id, unique among all nodes made in this process. */
	public int createNodeId() {
		synchronized (HtmlNode.class) {
			idCounter++;
			return idCounter;
		}
	}

	/**
	 * The node's state flags from its attributes: 1 when disabled (attribute 222), 2 when hidden
	 * (attribute 767 or display "none", attribute 610).
	 */
	public int computeState() {
		int flags = 0;
		if (attributes != null) {
			if (attributes.getBoolean(222, false)) {
				flags |= 1;
			}
			if (attributes.getBoolean(767, false)
					|| "none".equalsIgnoreCase(attributes.getString(610, ""))) {
				flags |= 2;
			}
		}
		return flags;
	}

	/** Builds a fresh attribute map from the attributes as written, by their ids. */
	public AttrMap parseAttributes() {
		AttrMap map = new AttrMap();
		if (type == TagTypes.TEXT && attributes != null) {
			map.put(201, attributes.get(201));
			return map;
		}
		for (int i = 0; i < rawAttributes.size(); i++) {
			String[] pair = rawAttributes.get(i);
			map.put(pair[0], pair[1]);
			int id = HtmlParser.attributeId(pair[0]);
			if (id > 0) {
				map.put(id, AttrMap.convertAttrValue(id, pair[1]));
			}
		}
		return map;
	}

	/** Writes the node and its subtree back out as markup. */
	public String toHtml() {
		StringBuffer buffer = new StringBuffer();
		appendHtml(buffer);
		return buffer.toString();
	}

	private void appendHtml(StringBuffer buffer) {
		if (type == TagTypes.TEXT) {
			String text = attributes == null ? "" : attributes.getString(201, "");
			if (document != null && document.isRawTextParent(parent)) {
				buffer.append(text);
			} else {
				buffer.append(HtmlParser.escape(text, false));
			}
			return;
		}
		String tag = name != null ? name : TagTypes.getTagName(type);
		if (tag.length() == 0) {
			tag = "div";
		}
		buffer.append('<').append(tag);
		for (int i = 0; i < rawAttributes.size(); i++) {
			String[] pair = rawAttributes.get(i);
			buffer.append(' ').append(pair[0]).append("=\"").append(HtmlParser.escape(pair[1], true))
					.append('"');
		}
		int count = getChildCount();
		if (count == 0) {
			buffer.append("/>");
			return;
		}
		buffer.append('>');
		for (int i = 0; i < count; i++) {
			getChild(i).appendHtml(buffer);
		}
		buffer.append("</").append(tag).append('>');
	}

	/** Drops the subtree and the attributes; the node is not usable afterwards. */
	public void release() {
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				((HtmlNode) children.get(i)).release();
			}
			children.clear();
		}
		if (attributes != null) {
			attributes.release();
			attributes = null;
		}
		rawAttributes.clear();
		parent = null;
		owner = null;
		document = null;
	}
}
