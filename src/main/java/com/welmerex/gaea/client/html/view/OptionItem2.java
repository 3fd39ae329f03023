package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;

import java.util.ArrayList;

/**
 * One option of a select, an option list or a popup menu: its text, value and link, its state,
 * its icons and, once laid out, where it is drawn. A menu item may hold child items.
 */
public class OptionItem2 {
	public int index;
	public String id;
	public String caption;
	public String value;
	public String style;
	public String onClick;
	public String onclick;
	public String method;
	public String target;
	public String urlType;
	public String fileName;
	public String action;
	public String url;
	public String linkType;

	public boolean selected;
	public boolean defaultSelected;
	public boolean checked;
	public boolean disabled;
	public boolean hidden;
	public boolean flagged;
	public boolean pressed;

	/** Child items of a menu item, or null. */
	public ArrayList children;
	/** Further values the page attached to the option, or null. */
	public ArrayList extras;

	public ImageHolder icon = new ImageHolder();
	public ImageHolder pressedIcon = new ImageHolder();
	public ImageHolder selectedIcon = new ImageHolder();

	public Rect2 bounds = new Rect2();
	public Rect2 iconRect = new Rect2();
	public Rect2 textRect = new Rect2();
	/** Measured width of the caption, -1 until measured. */
	public int textWidth = -1;
	/** Which corners of the item's cell are rounded. */
	public MenuCorner corner;

	/** Drops the item's images and extras. */
	public void release() {
		icon.release();
		pressedIcon.release();
		selectedIcon.release();
		if (extras != null) {
			extras.clear();
			extras = null;
		}
	}
}
