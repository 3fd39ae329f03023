package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Point2;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.List;

/**
 * The base of the chart views: the parts every chart has (title, subtitle, footer note, legend,
 * data table, value axis and plot), where its data comes from, and the split of the chart's area
 * among those parts. The curve chart and the column chart name a few of these differently; each
 * such pair below holds one value.
 */
public class BaseView2 extends HtmlView2 {
	public String titleText = "";
	public TextStyle titleStyle;
	public int titleColor;
	public boolean showTitle;

	public String subtitleText = "";
	public TextStyle subtitleStyle;
	public int subtitleColor;
	public boolean showSubtitle;

	/** The footer note (the curve chart's footer, the column chart's note). */
	public String footerText = "";
	public String noteText = "";
	public TextStyle footerStyle;
	public TextStyle noteStyle;
	public boolean showFooter;
	public boolean showNote;

	/** Where the chart's data file is. */
	public String dataUrl = "";
	/** The node holding the chart's inline data, or null. */
	public HtmlNode dataNode;

	/** Height of one value-axis step as drawn (the curve chart's gridSpacing, the column chart's unitScale). */
	public int gridSpacing;
	public int unitScale;

	public int valueColor;
	public boolean showGridLines;

	/** Sizes of the legend and of the data table below the plot, once measured. */
	public Size legendSize = new Size();
	public Size excelSize = new Size();
	/** Size of the rows' labels under the plot (the curve chart's columnSize, the column chart's categorySize). */
	public Size columnSize = new Size();
	public Size categorySize = new Size();

	/** The value range (the curve chart's maxValue/minValue, the column chart's valueMax/valueMin). */
	public double maxValue;
	public double minValue;
	public double valueMax;
	public double valueMin;

	/** How far the chart's bitmap is scrolled, and the touch that scrolls it. */
	public Point2 scrollOffset = new Point2();
	public Point2 touchStart = new Point2();
	public Point2 touchLast = new Point2();

	public BaseView2(HtmlNode node) {
		super(node);
	}

	/**
	 * Splits the chart's area: title and subtitle on top, footer note, legend, data table and the
	 * rows' labels at the bottom, the value axis at the left of what is left and the plot beside it. The data
	 * table's header column is as wide as the value axis. The value range is split into as many
	 * grid steps of a whole value each as the plot's height holds.
	 */
	public void layoutAreas(Rect2 area, Rect2 title, Rect2 subtitle, Rect2 footer, Rect2 plot, Rect2 yAxis,
			Rect2 legend, Rect2 excel, Rect2 excelHeader, AxisBounds axis) {
		int top = area.y;
		int bottom = area.y + area.height;
		if (showTitle && titleText != null && titleText.length() > 0) {
			int height = textHeight(titleStyle);
			title.set(area.x, top, area.width, height);
			top += height;
		}
		if (showSubtitle && subtitleText != null && subtitleText.length() > 0) {
			int height = textHeight(subtitleStyle);
			subtitle.set(area.x, top, area.width, height);
			top += height;
		}
		String note = showFooter ? footerText : showNote ? noteText : null;
		if (note != null && note.length() > 0) {
			int height = textHeight(showFooter ? footerStyle : noteStyle);
			footer.set(area.x, bottom - height, area.width, height);
			bottom -= height;
		}
		if (legendSize.height > 0) {
			int width = Math.min(legendSize.width, area.width);
			legend.set(area.x + (area.width - width) / 2, bottom - legendSize.height, width, legendSize.height);
			bottom -= legendSize.height;
		}

		double max = Math.max(maxValue, valueMax);
		double min = Math.min(minValue, valueMin);
		if (min > max) {
			min = max;
		}
		min = Math.min(min, 0);
		int excelTop = bottom - excelSize.height;
		// the rows' labels go under the plot
		bottom = excelTop - Math.max(columnSize.height, categorySize.height);
		// as many steps as the plot holds with the top one's label, so that the largest value lies on the plot
		int stepHeight = Math.max(Math.max(gridSpacing, unitScale), 1);
		axis.count = Math.max((bottom - top - stepHeight / 2) / stepHeight, 1);
		axis.step = Math.max((int) Math.ceil((max - min) / axis.count), 1);

		TextStyle labelStyle = titleStyle != null ? titleStyle : subtitleStyle;
		int charWidth = Math.max(textHeight(labelStyle) / 2, 1);
		String longest = String.valueOf((long) (min + axis.step * axis.count));
		if (String.valueOf((long) min).length() > longest.length()) {
			longest = String.valueOf((long) min);
		}
		int axisWidth = (longest.length() + 1) * charWidth;

		if (excelSize.height > 0) {
			excel.set(area.x, excelTop, area.width, excelSize.height);
			excelHeader.set(area.x, excelTop, axisWidth, excelSize.height);
		}
		yAxis.set(area.x, top, axisWidth, Math.max(bottom - top, 0));
		plot.set(area.x + axisWidth, top, Math.max(area.width - axisWidth, 0), Math.max(bottom - top, 0));
	}

	private static int textHeight(TextStyle style) {
		return style == null ? 0 : AppUtil.textHeight(style);
	}

	/**
	 * Reads a source node's column mappings, by letter ("A" first): each <column value="B" link="C"/>
	 * adds a mapping of the chart's kind to mappings. Answers the column of <label value="A"/>, the
	 * rows' labels, or label when there is none.
	 */
	protected int readColumnMappings(HtmlNode node, List mappings, int label) {
		for (int i = 0; i < node.getChildCount(); i++) {
			HtmlNode child = node.getChild(i);
			String letter = child.getAttributes().getString(201, "").trim().toUpperCase();
			if (letter.length() == 0) {
				continue;
			}
			if (child.getTagName().equalsIgnoreCase("label")) {
				label = letter.charAt(0) - 'A';
			} else if (child.getTagName().equalsIgnoreCase("column")) {
				ColumnMapping column = newColumnMapping();
				column.valueColumn = letter;
				Object link = child.getAttributes().get("link");
				column.linkColumn = link == null ? "" : ((String) link).trim().toUpperCase();
				mappings.add(column);
			}
		}
		return label;
	}

	/** A new column mapping of the kind the chart keeps. */
	protected ColumnMapping newColumnMapping() {
		return new ColumnMapping();
	}
}
