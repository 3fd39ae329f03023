package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.html.style.StyleAttributes;

import java.util.ArrayList;

/**
 * One item of a menu bar, or one sub-item of its popup: text, icons and background images for
 * the normal, pressed and current states, its own style, its link or bound page, and the
 * rectangles laid out for it.
 */
public class MenuItem {
	public String id;
	public String name;
	public String text;
	public String href;
	public short target;
	/** Id of the page element the item shows, and that element once found. */
	public String bindPage;
	public CheckableNode bindView;
	public boolean selected;
	public boolean pressed;
	/** Whether the item's popup is open. */
	public boolean expanded;
	public String iconUrl;
	public String clickIconUrl;
	public String currentIconUrl;
	public ImageHolder icon = new ImageHolder();
	public ImageHolder clickIcon = new ImageHolder();
	public ImageHolder currentIcon = new ImageHolder();
	public ImageHolder backgroundImage = new ImageHolder();
	public ImageHolder clickBackgroundImage = new ImageHolder();
	public ImageHolder currentBackgroundImage = new ImageHolder();
	/** The style attribute as written, and the style built from it over the bar's styles. */
	public String style;
	public StyleAttributes cssStyle = new StyleAttributes();
	public boolean showTip;
	public CellContent tip = new CellContent();
	/** The measured text width, or -1 until measured. */
	public int textWidth = -1;
	/** Which corners of the cell are rounded. */
	public MenuCorner corner;
	public Rect2 cellRect = new Rect2();
	public Rect2 iconRect = new Rect2();
	public Rect2 textRect = new Rect2();
	public ArrayList subItems = new ArrayList();

	/**
	 * Marks the sub-item at index as pressed and clears the others.
	 */
	public void pressSubItem(int index) {
		for (int i = 0; i < subItems.size(); i++) {
			((MenuItem) subItems.get(i)).pressed = i == index;
		}
	}

	/**
	 * Marks the sub-item at index as selected and clears the others.
	 */
	public void selectSubItem(int index) {
		for (int i = 0; i < subItems.size(); i++) {
			((MenuItem) subItems.get(i)).selected = i == index;
		}
	}
}
