package com.welmerex.gaea.client.html;

/**
 * The row of a parent page that a page is shown in; a context menu on the page takes the row's
 * index as its own row index.
 */
public class PageRow {
	/** The row's place among its parent's rows. */
	public int index;
}
