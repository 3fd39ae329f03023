package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.config.Rect2;

/**
 * One item of a card carousel column: its title, icon and link, its place in the column's grid
 * and the rectangles laid out for it.
 */
public class CardItem {
	public String title;
	public String href;
	/** Link target: 0 _self, 1 _blank, 2 _parent, 3 _top. */
	public Byte target;
	public String iconPath;
	public Drawable icon;
	public int textColor;
	public int row;
	public int column;
	public Rect2 cellRect = new Rect2();
	public Rect2 iconRect = new Rect2();
	public Rect2 textRect = new Rect2();
	public Rect2 focusRect = new Rect2();
}
