package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.RequestType;

import java.util.ArrayList;

/**
 * One curve of a curve chart: its label, colour, node shape, its data nodes and their largest
 * value.
 */
public class CurveSeries {
	public String label = "";
	public Rect2 labelRect = new Rect2();
	public int color;
	public RequestType nodeShape = RequestType.RT_CURVENODES_NULL;
	public double maxValue;
	/** DataNode items in x order. */
	public ArrayList nodes = new ArrayList();
}
