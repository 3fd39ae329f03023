package com.welmerex.gaea.client.core.engine;

/**
 * The chart kinds, data sources, label formats and axis styles a column chart reads from its
 * attributes.
 */
public enum ReportConstants {
	RT_COLUMNCHART, RT_CSV, RT_ELMENT, RT_ERROR, RT_LABELFORMAT_NULL, RT_LABELFORMAT_VALUE,
	RT_PROPAREA_BOTTOM, RT_PROPAREA_HIDDEN, RT_PROPAREA_RIGHT, RT_PROPAREA_TOP, RT_USEDATAERROR,
	RT_USEHTTPDATA, RT_USELOCALDATA, RT_XML, RT_XSTYLE_EXCEL, RT_XSTYLE_LABEL, RT_YSTYLE_NORMAL,
	RT_YSTYLE_ORIGINAL;
}
