package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.engine.ReportConstants;

/**
 * A layout class of the column chart from biconfig.xml: which titles, axis and grid lines show,
 * where the legend goes, how the x axis is drawn, the column sizes and gaps (in em, as written),
 * the value label format and whether labels run along the y axis.
 */
public class LayoutStyle {
	public String className;
	public boolean showTitle;
	public boolean showTitleX;
	public boolean showTitleY;
	public boolean showAxisY;
	public boolean showLine;
	public ReportConstants propArea = ReportConstants.RT_PROPAREA_HIDDEN;
	public ReportConstants xStyle = ReportConstants.RT_XSTYLE_LABEL;
	public String columnGap;
	public String columnSpace;
	public String columnWidth;
	public String columnLabelFormat;
	public boolean labelDirectionY;
}
