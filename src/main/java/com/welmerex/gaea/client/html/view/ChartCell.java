package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;

/**
 * One value of a column chart: its text and number, its colour, its link or popup content, and
 * where its bar, legend entry and table cell were drawn.
 */
public class ChartCell {
	public String text = "";
	public double value;
	public int color;
	public boolean hasLink;
	public String linkUrl;
	/** Link target: 0 _self, 1 _blank, 2 _parent, 3 _top. */
	public int linkTarget;
	public String popupContent;
	public boolean selected;
	public Rect2 barRect = new Rect2();
	public Rect2 excelRect = new Rect2();
	public Rect2 legendRect = new Rect2();
	public Rect2 legendColorRect = new Rect2();
	public Rect2 legendTextRect = new Rect2();
}
