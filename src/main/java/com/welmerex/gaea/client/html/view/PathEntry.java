package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;

/**
 * One ancestor directory of a file browser's current path, shown as a row of the path list: its
 * path and name, and the rectangles of the row, its folder icon and its text.
 */
public class PathEntry {
	public String path;
	public String name;
	public Rect2 bounds = new Rect2();
	public Rect2 iconRect = new Rect2();
	public Rect2 textRect = new Rect2();

	/**
	 * Places the row in pos. The icon is indented by one gap per level (index 0 is the root) and
	 * centred vertically; the text takes the rest of the row.
	 */
	public void layout(Rect2 pos, int index, FileBrowserView view) {
		bounds.set(pos);
		int iconWidth = view.iconSize.width;
		int iconHeight = view.iconSize.height;
		iconRect.x = pos.x + view.itemPadding + index * view.gap;
		iconRect.y = pos.y + (pos.height - iconHeight) / 2;
		iconRect.width = iconWidth;
		iconRect.height = iconHeight;
		textRect.x = iconRect.x + iconWidth + view.itemPadding;
		textRect.y = pos.y;
		textRect.width = Math.max(pos.x + pos.width - textRect.x - view.itemPadding, 0);
		textRect.height = pos.height;
	}

	/**
	 * Lets go of the rectangles.
	 */
	public void release() {
		bounds = null;
		iconRect = null;
		textRect = null;
	}
}
