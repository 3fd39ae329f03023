// Stand-in for the AMap search SDK's PoiSearch.Query (obfuscated name "c"): a keyword search.
package com.amap.api.a.b;

/** Keyword, category, city and result page of a place search. */
public class c {
	private final String query;
	private final String category;
	private final String city;
	private int pageSize = 20;
	private int pageNum;

	public c(String query, String category, String city) {
		this.query = query;
		this.category = category;
		this.city = city;
	}

	/** Sets the page size. */
	public void a(int size) {
		this.pageSize = size;
	}

	/** Sets the page number (from 0). */
	public void b(int num) {
		this.pageNum = num;
	}

	public String getQueryString() {
		return query;
	}

	public String getCategory() {
		return category;
	}

	public String getCity() {
		return city;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}
}
