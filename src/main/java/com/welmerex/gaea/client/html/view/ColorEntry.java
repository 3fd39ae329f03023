package com.welmerex.gaea.client.html.view;

/**
 * One colour of a chart's palette: the parsed colour and the text it was given as.
 */
public class ColorEntry {
	public int color;
	public String text;
	public String spec;

	public ColorEntry() {
	}

	/** A copy of another entry. */
	public ColorEntry(ColorEntry other) {
		this.color = other.color;
		this.text = other.text;
		this.spec = other.spec;
	}
}
