package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.RequestType;

/**
 * One value of a curve chart: its text and number, its link and tip, its colour and node shape,
 * and where it was drawn.
 */
public class DataNode {
	public String text = "";
	public double value;
	public boolean hasLink;
	public String url;
	/** Link target: 0 _self, 1 _blank, 2 _parent, 3 _top. */
	public int target;
	public String tipText;
	public int color;
	public RequestType shape = RequestType.RT_CURVENODES_NULL;
	public boolean pressed;
	public Point3 center = new Point3();
	public Rect2 nodeRect = new Rect2();
	public Rect2 itemRect = new Rect2();
	public Rect2 cellRect = new Rect2();
	public Rect2 iconRect = new Rect2();
	public Rect2 labelRect = new Rect2();
}
