package com.welmerex.gaea.client.html.view;

/**
 * Which data columns (by letter, "A" first) give a column chart's values and their links.
 */
public class Column {
	public String valueColumn = "";
	public String linkColumn = "";
}
