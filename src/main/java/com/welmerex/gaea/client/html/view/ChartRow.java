package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;

import java.util.ArrayList;

/**
 * One row of a column chart's data: its label, its cells, their largest value, and where the row
 * and its label were drawn.
 */
public class ChartRow {
	public String label = "";
	/** ChartCell items, one per value column. */
	public ArrayList cells = new ArrayList();
	public double maxValue;
	public Rect2 bounds = new Rect2();
	public Rect2 labelRect = new Rect2();
}
