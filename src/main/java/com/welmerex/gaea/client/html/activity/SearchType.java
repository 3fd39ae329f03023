package com.welmerex.gaea.client.html.activity;

/**
 * The kinds of place search that a map page queues.
 */
public enum SearchType {
	Search_Mark, Search_GetAddrResult, Search_AddMarksByName, Search_GetGeoResult, Search_AddGeoMarkByName
}
