package com.welmerex.gaea.client.common;

/** A colour a style resolves into, with the colour it shows when pressed. */
public class ColorValue {
	public int color;
	public int clickColor;

	public ColorValue() {
	}

	public ColorValue(int color, int clickColor) {
		this.color = color;
		this.clickColor = clickColor;
	}
}
