package com.welmerex.gaea.client.html.parser;

import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.HtmlParser;

/**
 * Builds the node of a markup fragment, for views that add elements to their tree at run time.
 */
public class HtmlBuilder {

	/** Parses html with parser and returns its root node, or null when it held no element. */
	public HtmlNode parse(String html, HtmlParser parser) {
		if (parser.parse(html)) {
			return parser.getRoot();
		}
		return null;
	}
}
