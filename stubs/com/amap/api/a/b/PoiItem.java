// Stand-in for the AMap search SDK's PoiItem: one place found.
package com.amap.api.a.b;

/** The place's id, title, address (snippet) and point. */
public class PoiItem {
	private final String poiId;
	private final String title;
	private final String snippet;
	private final double latitude;
	private final double longitude;

	public PoiItem(String poiId, String title, String snippet, double latitude, double longitude) {
		this.poiId = poiId;
		this.title = title;
		this.snippet = snippet;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getPoiId() {
		return poiId;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
