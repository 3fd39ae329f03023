package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

/**
 * A colour class of the curve chart from biconfig.xml: background, axis, label and legend colours,
 * the popup colours as written, and the colours of the curves in turn.
 */
public class ColorConfig {
	public String className;
	public int backgroundColor;
	public String backgroundImage;
	public int lineColor;
	public String lineColorText;
	public int labelColor;
	public String labelColorText;
	public int nameColor;
	public String popColor;
	public String popBackColor;
	/** ColorEntry items, one per curve. */
	public ArrayList curveColors = new ArrayList();
}
