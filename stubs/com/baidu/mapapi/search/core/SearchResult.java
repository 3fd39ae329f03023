// Stand-in for the Baidu map SDK's SearchResult: the outcome every search answer carries.
package com.baidu.mapapi.search.core;

/** Whether a search found something. */
public class SearchResult {
	/** Search outcomes. */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD, AMBIGUOUS_ROURE_ADDR, NOT_SUPPORT_BUS,
		NOT_SUPPORT_BUS_2CITY, ST_EN_TOO_NEAR, KEY_ERROR, NETWORK_ERROR, PERMISSION_UNFINISHED
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
