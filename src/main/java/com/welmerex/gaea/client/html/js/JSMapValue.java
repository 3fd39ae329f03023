package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.GaodeMapView;

import org.mozilla.javascript.Function;

/**
 * The script object of a page's map element (an AMap view): scripts set the map's callbacks and
 * search places through it, e.g. {@code map.setSelectCallback(f); map.searchPoi("museum", "Wuhan")}.
 */
public class JSMapValue extends JSCtrlValue {

	private static final long serialVersionUID = 4623195507416214210L;

	private GaodeMapView map() {
		return (GaodeMapView) getView();
	}

	/** The function told of the places a search found (marks, code) and of the place selected. */
	public void jsFunction_setSelectCallback(Function callback) {
		map().setSelectCallback(callback);
	}

	/** Searches places by keyword in a city; they are put on the map as markers. */
	public void jsFunction_searchPoi(String keyword, String city) {
		map().searchPoi(keyword, city);
	}
}
