package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.config.Rect2;

/**
 * One button of a signature view's tool bar: its icons for the normal and pressed states, where it
 * is drawn, its press state (4 while pressed, 6 when released) and whether it shows the page count.
 */
public class SignButton {
	public Rect2 bounds = new Rect2();
	public Drawable icon;
	public Drawable selectedIcon;
	public int state;
	public boolean showPageNumber;

	/**
	 * Lets go of the icons.
	 */
	public void release() {
		icon = null;
		selectedIcon = null;
		bounds = null;
	}
}
