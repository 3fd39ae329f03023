package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;

/**
 * One suggestion in an auto-complete field's drop-down: its text, where it is drawn, and whether
 * it is highlighted as the current choice.
 */
public class OptionItem {
	public String text = "";
	public Rect2 bounds = new Rect2();
	public boolean highlighted;
}
