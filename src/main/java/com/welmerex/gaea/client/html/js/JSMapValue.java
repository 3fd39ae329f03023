package com.welmerex.gaea.client.html.js;

import com.baidu.mapapi.model.LatLng;
import com.welmerex.gaea.client.html.view.GaodeMapView;
import com.welmerex.gaea.client.html.view.ViewPageCallback;

import org.mozilla.javascript.Function;

/**
 * The script object of a page's map element (an AMap or a Baidu view): scripts set the map's
 * callbacks and search through it, e.g. {@code map.setSelectCallback(f); map.searchPoi("museum", "Wuhan")}.
 */
public class JSMapValue extends JSCtrlValue {

	private static final long serialVersionUID = 4623195507416214210L;

	private GaodeMapView map() {
		return (GaodeMapView) getView();
	}

	private ViewPageCallback baiduMap() {
		return (ViewPageCallback) getView();
	}

	/** The function told of the places a search found (marks, code) and of the place selected. */
	public void jsFunction_setSelectCallback(Function callback) {
		map().setSelectCallback(callback);
	}

	/** Searches places by keyword in a city; they are put on the map as markers. */
	public void jsFunction_searchPoi(String keyword, String city) {
		map().searchPoi(keyword, city);
	}

	public void jsFunction_searchPoiReverse(String keyword, String poiId) {
		map().searchPoiReverse(keyword, poiId);
	}

	public void jsFunction_setInfoClickCallback(Function callback) {
		map().setInfoClickCallback(callback);
	}

	/**
	 * Searches a route: an AMap view takes the first two arguments as its city and position; a
	 * Baidu view takes the route type, both ends' cities and places, the policy and, by
	 * coordinates, the two points.
	 */
	public void jsFunction_searchRoute(String route, String pt1City, String pt1Des, String pt2City,
			String pt2Des, String policy, boolean isCoord, LatLng pt1Coord, LatLng pt2Coord) {
		if (getView() instanceof GaodeMapView) {
			map().searchRoute(route, pt1City);
		} else {
			baiduMap().searchRoute(Integer.parseInt(route), pt1City, pt1Des, pt2City, pt2Des, policy, isCoord, pt1Coord, pt2Coord);
		}
	}

	public void jsFunction_setNaviCallback(Function callback) {
		map().setNaviCallback(callback);
	}

	public void jsFunction_searchRouteReverse(String poiId, String keyword) {
		map().searchRouteReverse(poiId, keyword);
	}

	public void jsFunction_setDragCallback(Function callback) {
		map().setDragCallback(callback);
	}

	public void jsFunction_setMapStatusCallback(Function callback) {
		baiduMap().setMapStatusCallback(callback);
	}

	public void jsFunction_setPoiCallback(Function callback) {
		baiduMap().setPoiCallback(callback);
	}

	public void jsFunction_setMarkerCallback(Function callback) {
		baiduMap().setMarkerCallback(callback);
	}

	public void jsFunction_setRouteCallback(Function callback) {
		baiduMap().setRouteCallback(callback);
	}

	public void jsFunction_setGeoCallback(Function callback) {
		baiduMap().setGeoCallback(callback);
	}

	public void jsFunction_searchPoiInCity(String query, String city) {
		baiduMap().searchPoiInCity(query, city);
	}

	public void jsFunction_searchPoiPage(String query, String city, int pageNum) {
		baiduMap().searchPoiPage(query, city, pageNum);
	}

	public void jsFunction_searchPoiNearby(String query, String lat, String lng, int pageNum, int radius) {
		baiduMap().searchPoiNearby(query, lat, lng, pageNum, radius);
	}

	public void jsFunction_searchPoiFiltered(String query, String city) {
		baiduMap().searchPoiFiltered(query, city);
	}

	public void jsFunction_searchPoiGeoInCity(String query, String city) {
		baiduMap().searchPoiGeoInCity(query, city);
	}

	public void jsFunction_searchGeoByName(String query, String city) {
		baiduMap().searchGeoByName(query, city);
	}

	public void jsFunction_searchBusLine(String city, String busName) {
		baiduMap().searchBusLine(city, busName);
	}

	public void jsFunction_reverseGeocode(String lat, String lng) {
		baiduMap().reverseGeocode(lat, lng);
	}
}
