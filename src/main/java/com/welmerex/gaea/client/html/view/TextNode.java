package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.TextStyle;

/**
 * A run of text in an efont view, with the style, colours and link it takes from the named span
 * around it.
 */
public class TextNode extends EfontNode {
	public String text = "";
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
	/** Preset line height, or 0 to measure it from the style. */
	public int height;

	public TextNode(EfontView owner) {
		super(owner);
	}
}
