package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.html.view.CheckableNode;

/**
 * One item of the tab bar menu, on the bar or in its popup grid: its title and icons, and either
 * the page it opens (url and params) or the sub-page of the current page it shows (linkId).
 */
public class TabbarItem {
	public String title = "";
	public String url = "";
	public String params = "";
	public Drawable normalIcon;
	public Drawable pressedIcon;
	public Drawable selectedIcon;
	public boolean defaultSelected;

	/** Id of the sub-page the item shows, or empty. */
	public String linkId = "";
	/** The sub-page, once found. */
	public CheckableNode linkNode;
	public boolean linked;

	/** The item's view on the bar. */
	public LinearLayout itemView;
}
