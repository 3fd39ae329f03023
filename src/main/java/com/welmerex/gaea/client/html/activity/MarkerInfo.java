package com.welmerex.gaea.client.html.activity;

/**
 * One marker or place of a map page: where it is, what it shows, and, for a place that is still
 * to be searched by name, the pending search.
 */
public class MarkerInfo {
	public String id;
	public String markId;
	public String tag;
	public String coordType;
	/** -1 until a coordinate is known. */
	public double latitude = -1;
	public double longitude = -1;
	public String name;
	public String title;
	public String description;
	public String address;
	public String city;
	public String category;
	public String detail;
	public String detailLink;
	public String extra;
	public String icon;
	public String iconPath;
	public String highlight;
	public String popup;
	public String clickUrl;
	public String query;
	public boolean draggable;
	public boolean visible = true;
	public SearchType searchType = SearchType.Search_Mark;
}
