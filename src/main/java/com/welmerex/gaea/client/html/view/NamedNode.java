package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.TextStyle;

/**
 * A named span of an efont view: its style, colours and link apply to the text inside it, and
 * scripts find it by name to replace its text.
 */
public class NamedNode extends EfontNode {
	public String name;
	public String className;
	public TextStyle style;
	public int color;
	public int clickColor;
	public String link;
	public String transition;
	public String target;
	public String prompt;
	/** Vertical alignment in the line: 50 middle, 100 bottom. */
	public int align;
	public int height;

	public NamedNode(EfontView owner) {
		super(owner);
	}
}
