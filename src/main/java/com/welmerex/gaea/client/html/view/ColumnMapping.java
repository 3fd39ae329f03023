package com.welmerex.gaea.client.html.view;

/**
 * Which data columns (by letter, "A" first) give a curve chart's values and their links.
 */
public class ColumnMapping {
	public String valueColumn = "";
	public String linkColumn = "";
}
