package com.welmerex.gaea.client.html.style;

/**
 * The resolved box and text values of a view, taken once from its style sheet so layout does not
 * read the style map again: size, background and text colours, font size and text alignment.
 */
public class LayoutCache {
	public int width;
	public int height;
	public int backgroundColor;
	public int color;
	public int fontSize;
	public int textAlign;

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
	}
}
