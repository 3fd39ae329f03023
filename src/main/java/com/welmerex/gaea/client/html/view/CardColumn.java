package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.config.Rect2;

import java.util.ArrayList;

/**
 * One column of a card carousel: its tab (title and icon), its items laid out three to a row,
 * the item selected in it, and its neighbours in the carousel's ring.
 */
public class CardColumn {
	public String title;
	public String iconPath;
	public Drawable icon;
	public int textColor;
	/** Index of the selected item, or -1. */
	public int selectedItem = -1;
	public ArrayList items = new ArrayList();
	public CardColumn next;
	public CardColumn previous;
	/** The x of the column's tab when last placed. */
	public int xPosition;
	public Rect2 tabRect = new Rect2();
	public Rect2 iconRect = new Rect2();
	public Rect2 labelRect = new Rect2();
	public Rect2 focusRect = new Rect2();

	/**
	 * The item at index, or null when there is none.
	 */
	public CardItem getItem(int index) {
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return (CardItem) items.get(index);
	}
}
