package com.welmerex.gaea.client.html.view.list;

import com.welmerex.gaea.client.config.Rect2;

import org.json.JSONObject;

/**
 * One row of a list: its data record, where it was drawn, and its touch state. A row may carry a
 * link and a channel value that the list submits with its form.
 */
public class ListDataItem {
	/** The row's data record. */
	public JSONObject data;
	/** Size of the row and where it was last drawn. */
	public Rect2 bounds = new Rect2();
	/** Top of the row within the list's content. */
	public int offsetY;

	public boolean selected;
	public boolean clicked;
	public boolean checked;

	/** Link opened when the row is tapped, or empty. */
	public String href = "";
	public String channelName = "";
	public String channelValue = "";
	public boolean channelEnabled;

	public ListDataItem(JSONObject data) {
		this.data = data;
		href = data.optString("href", "");
		channelName = data.optString("channelname", "");
		channelValue = data.optString("channelvalue", "");
		channelEnabled = channelName.length() > 0;
		checked = data.optBoolean("checked", false);
	}
}
