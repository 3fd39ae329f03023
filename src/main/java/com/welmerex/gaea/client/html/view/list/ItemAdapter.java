package com.welmerex.gaea.client.html.view.list;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.HtmlView2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * Fills a list's shared row template with one row's data at a time: each view of the template
 * whose id names a field of the row's record shows that field's value. It also measures the rows.
 */
public class ItemAdapter {
	/** The page's data manager the list was made with. */
	final Object dataManager;
	final ItemList items;
	public ListView2 listView;
	/** The row template. */
	public DivView itemView;
	/** Set while the list binds rows for drawing. */
	public boolean drawing;
	private int totalHeight;

	public ItemAdapter(Object dataManager, ItemList items) {
		this.dataManager = dataManager;
		this.items = items;
	}

	public int getCount() {
		return items == null ? 0 : items.getCount();
	}

	/** Shows the record of row index in the template, laid out again at the list's width for that record. */
	public void bindItem(int index) throws JSONException {
		if (itemView == null) {
			return;
		}
		bind(itemView, items.getData(index));
		if (listView != null) {
			itemView.onLayout(listView.contentWidth2, -1, -1, -1, GaeaManager.appContext);
		}
	}

	private void bind(HtmlView2 view, JSONObject data) throws JSONException {
		String id = view.getId();
		if (id != null && id.length() > 0 && data.has(id)) {
			view.setText(data.getString(id));
		}
		if (view instanceof BlockView) {
			List children = ((BlockView) view).getChildren();
			for (Iterator it = children.iterator(); it.hasNext();) {
				bind((HtmlView2) it.next(), data);
			}
		}
	}

	/** Binds each row in turn and records its height and top; the sum is the total height. */
	public void measure() {
		totalHeight = 0;
		if (itemView == null || items == null) {
			return;
		}
		boolean wasDrawing = drawing;
		drawing = false;
		for (int i = 0; i < items.getCount(); i++) {
			ListDataItem item = items.getItem(i);
			try {
				bindItem(i);
			} catch (JSONException e) {
				// the row keeps the template's own texts
			}
			int height = itemView.getDefaultStyle(1, GaeaManager.appContext);
			item.bounds.width = listView != null ? listView.contentWidth2 : item.bounds.width;
			item.bounds.height = Math.max(height, 0);
			item.offsetY = totalHeight;
			totalHeight += item.bounds.height;
		}
		drawing = wasDrawing;
	}

	/** The height of all rows, as last measured. */
	public int getTotalHeight() {
		return totalHeight;
	}

	public void release() {
		listView = null;
		itemView = null;
	}
}
