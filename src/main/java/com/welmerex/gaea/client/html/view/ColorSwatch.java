package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;

/**
 * One pen colour offered in a signature view's colour panel, with where it is drawn.
 */
public class ColorSwatch {
	final SignatureView owner;
	public int color;
	public Rect2 bounds = new Rect2();

	ColorSwatch(SignatureView owner) {
		this.owner = owner;
	}
}
