package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

/**
 * A colour class of the column chart from biconfig.xml: background, grid, label and legend colours
 * with the values as written, the popup colours, and the colours of the columns in turn.
 */
public class ColorStyle {
	public String className;
	public int bgColor;
	public String bgImage;
	public int lineColor;
	public String lineColorSpec;
	public int labelColor;
	public String labelColorSpec;
	public int nameColor;
	public String popColor;
	public String popBackColor;
	/** ColorEntry items, one per column. */
	public ArrayList colors = new ArrayList();
}
