package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.event.RequestType;

import java.util.ArrayList;

/**
 * A layout class of the curve chart from biconfig.xml: which titles, axis and grid lines show,
 * where the legend goes, how the x axis is drawn, the value label format and the node shapes of
 * the curves in turn.
 */
public class LayoutConfig {
	public String className;
	public boolean showTitle;
	public boolean showSubtitle;
	public boolean showFooter;
	public boolean showAxisY;
	public boolean showLine;
	public RequestType propArea = RequestType.RT_PROPAREA_HIDDEN;
	public RequestType xStyle = RequestType.RT_XSTYLE_LABEL;
	public String labelFormat = "";
	/** Shape names, one per curve. */
	public ArrayList nodeShapes = new ArrayList();
	public int lineWidth = 1;
}
