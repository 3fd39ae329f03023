package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;

/**
 * One cell of a grid view: its text, icon and link, its place in the grid and the rectangles
 * laid out for it.
 */
public class GridCell {
	public String id;
	public String name;
	public String text;
	public String href;
	public short target;
	/** The icon attribute as written, and the icon loaded from it. */
	public String iconSource;
	public ImageHolder icon;
	public boolean showTip;
	/** The tip bubble shown over the cell. */
	public CellContent tip = new CellContent();
	public int index;
	public int row;
	public int column;
	/** The grid's layout mode when the cell was placed. */
	public int mode;
	public Rect2 bounds = new Rect2();
	public Rect2 iconRect = new Rect2();
	public Rect2 textRect = new Rect2();

	/**
	 * Frees the icon.
	 */
	public void release() {
		if (icon != null) {
			icon.release();
			icon = null;
		}
		tip = null;
	}
}
