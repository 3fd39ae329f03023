package com.welmerex.gaea.client.html.view;

/**
 * The value axis of a chart as laid out: how many grid steps it has and the value of one step.
 */
public class AxisBounds {
	public int count;
	public int step;
}
