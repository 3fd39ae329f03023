package com.welmerex.gaea.client.html.view;

/**
 * A map shown in a page (the Baidu and the AMap view). The page keeps its maps in one list to
 * hide their info popups on a touch elsewhere, to detach them and to clear them on release.
 */
public interface MapViewHolder {

	/**
	 * Drops the map's markers, overlays and pending searches.
	 */
	void clearData();

	/**
	 * Hides the info popup of the marker last tapped.
	 */
	void hidePopup();

	/**
	 * Called when the page that shows the map goes away.
	 */
	void onDetached();
}
