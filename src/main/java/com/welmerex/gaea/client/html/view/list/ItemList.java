package com.welmerex.gaea.client.html.view.list;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The rows of a list, in order. Rows are also found by the hash of their data record, which the
 * list's shared row template carries while it draws or handles a row.
 */
public class ItemList {
	private ArrayList<ListDataItem> items = new ArrayList<ListDataItem>();

	/** Replaces the rows with the objects of a JSON array; other values are skipped. */
	public void setData(JSONArray array) {
		items.clear();
		for (int i = 0; i < array.length(); i++) {
			JSONObject data = array.optJSONObject(i);
			if (data != null) {
				items.add(new ListDataItem(data));
			}
		}
	}

	public int getCount() {
		return items.size();
	}

	public ListDataItem getItem(int index) {
		return items.get(index);
	}

	/** The row whose data record hashes to the given key, or null. */
	public ListDataItem getItem(String hashKey) {
		for (int i = 0; i < items.size(); i++) {
			ListDataItem item = items.get(i);
			if (String.valueOf(item.data.hashCode()).equals(hashKey)) {
				return item;
			}
		}
		return null;
	}

	/** The data record of the row at index. */
	public JSONObject getData(int index) {
		return items.get(index).data;
	}

	public ArrayList<ListDataItem> getItems() {
		return items;
	}

	public void release() {
		items.clear();
	}
}
