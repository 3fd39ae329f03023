package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

/**
 * One item of a context menu, read from a menu node: its caption, icon, value and script, how its
 * link is sent, its state, and its sub-items.
 */
public class MenuItemInfo {
	public String id = "";
	public String caption = "";
	public String icon = "";
	public String value = "";
	public String onClick = "";
	public String method = "get";
	public String target = "_blank";
	public String style = "";
	public String urlType = "";
	public String fileName = "";
	public boolean selected;
	public boolean disabled;
	public boolean hidden;
	public ArrayList<MenuItemInfo> children = new ArrayList<MenuItemInfo>();
}
