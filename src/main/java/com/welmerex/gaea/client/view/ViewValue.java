package com.welmerex.gaea.client.view;

/**
 * A saved value of a page's view: the page path, the group it was saved in, the view's id, the
 * value and its type.
 */
public class ViewValue {
	public String pagePath;
	public String groupName;
	public String viewId;
	public String value;
	public String valueType;
}
