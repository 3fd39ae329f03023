package com.welmerex.gaea.client.util;

import com.welmerex.gaea.client.html.view.AlbumView;

/** Remembers the album view that is showing, for the photo screens it opens. */
public class ViewUtil {
	private static AlbumView currentView;

	public static void setCurrentView(AlbumView view) {
		currentView = view;
	}
}
