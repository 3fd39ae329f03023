package com.welmerex.gaea.client.html.activity.photoupload;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection state shared by the album screen, the grid screen and the copy thread.
 */
public class PhotoSelection {
	/** Photos picked so far, across albums. */
	public static List selectedPhotos = new ArrayList();

	/** Photos of the album the grid shows now. */
	public static List allPhotos = new ArrayList();

	/** Most photos the caller allows. */
	public static int maxCount;

	/** Photos picked, including those the caller had picked before this screen. */
	public static int selectedCount;

	static boolean active;

	/**
	 * true when the album screen closes: the picking session ends and its selection is dropped;
	 * false when a grid closes: only that album's photo list is dropped.
	 */
	public static void setActive(boolean active) {
		PhotoSelection.active = active;
		allPhotos.clear();
		if (active) {
			selectedPhotos.clear();
			selectedCount = 0;
		}
	}
}
