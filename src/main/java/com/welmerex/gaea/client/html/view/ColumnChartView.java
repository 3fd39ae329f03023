/*
 * Draws a column chart for a report block in an HTML page, onto an off-screen bitmap that onDraw
 * then copies to the screen. initWithParent reads the block's source, title, data and biconfig
 * children, applying layout and color presets from a bundled XML config before the page's own
 * layout and color elements. It then reads the data from a file or requests it over the network.
 * parseData turns XML, CSV or inline-node data into ChartRow/ChartCell lists: row 0 holds the
 * series names and each later row is one category. initBitmap measures and places every area and
 * bar, then paints them in a fixed order. A tap on the embedded chart opens a full-screen preview
 * page. Its view shares the source view's rows and settings through copyFromParent, scrolls the
 * larger bitmap on drag, and on a tap highlights a bar, follows the cell's link or shows a popup.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.NetRequest;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.PageTemplateRequest;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.engine.ReportConstants;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.config.xml.SettingLoader;
import com.welmerex.gaea.client.config.xml.XmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.ColorUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ColumnChartView extends BaseView2{
	/**
	 * computeLayout overwrites this in pixels from columnWidthSpec and clamps it between 0.8em and
	 * 4em, so the constructor value of 15 only lasts until the first layout.
	 */
	public int columnWidth;//在config中配置，单位em,用于代码中显式计算
	/**
	 * Set by drawHighlights from touchedRow; the checks there accept only 1..rows.size()-1, so the
	 * default 0 and -1 mean nothing is selected.
	 */
	private int selectedRow;//当前被选中的行
	private int selectedCell;//当前被选中的列
	public String columnWidthSpec;//包括“em”的值

	public boolean rotateLabels;//是否旋转显示标签

	public int columnSpacing;// 纵向列之间的间隔

	public String gapSpec;// 包括“em”的值

	/**
	 * RT_LABELFORMAT_VALUE turns on the per-bar value labels drawn by drawValueLabels; any other
	 * value leaves bars unlabelled.
	 */
	public ReportConstants labelFormat;//数字格式

	/**
	 * Text appended after each formatted value label; it is what remains of the label format after
	 * its leading six characters are cut off.
	 */
	public String labelSuffix;//标签名字后缀

	private boolean showYAxisLabels;//是否显示Y轴坐标

	public String spacingSpec;// 包括“em”的值
	/**
	 * Created with ARGB_4444 in initBitmap, recycled there before a new one is made, and recycled
	 * in release only when the view is not in preview mode.
	 */
	private Bitmap bitmap;// 表格的底图，在需要重绘的时候，将原始表格复制到当前视图
	private Canvas canvas;// 绘制底图用的Canvas
	private boolean previewMode;
	/**
	 * bitmapWidth and bitmapHeight bound the scroll offset in the move handler so the copied
	 * window never runs past the bitmap's edges.
	 */
	private int bitmapWidth;// 底图的宽度
	private int bitmapHeight;// 底图的高度

	private Painter painter;

	// 数值绘制区域
	private Rect2 plotArea;
	// 当预览图表是用的一些变量
	private Rect srcRect = new Rect();
	/**
	 * srcRect selects the scrolled window of the bitmap and dstRect is where it lands on screen;
	 * both are refilled on every preview draw.
	 */
	private Rect dstRect = new Rect();
	/**
	 * Computed in computeLayout as groupWidth plus 4 scaled pixels, and raised to at least 2em
	 * when only one column is charted.
	 */
	public int groupSpan;// 每个分类所占的宽度
	/**
	 * columns.size() * columnWidth + (columns.size() - 1) * columnSpacing; the bars of a group are
	 * centered inside groupSpan using the difference.
	 */
	public int groupWidth;//所有列的总宽度
	/**
	 * In preview mode this holds the source view's page, which javascript links from the chart are
	 * opened through.
	 */
	private HtmlPage2 htmlView;
	/**
	 * pendingRow and pendingCell come from the source view; drawHighlights outlines that bar and
	 * then promotes it to highlightedRow and highlightedCell.
	 */
	private int pendingRow;
	private int pendingCell;
	private int highlightedCell;
	private int highlightedRow;
	/**
	 * Set on touch down to the row and bar under the finger, and reset to -1 on touch up;
	 * drawHighlights outlines it and copies it into the selection.
	 */
	private int touchedRow;
	private int touchedCell;
	/**
	 * Equal to groupSpan; it is both the wrap width for category labels and the width of each
	 * value cell in the RT_XSTYLE_EXCEL table.
	 */
	public int categoryWidth;// 分类标签的宽度
	/**
	 * Horizontal space in pixels before each category group, converted from gapSpec in
	 * computeLayout.
	 */
	public int gapSize;// 分类之间的间隔
	public String textColorSpec;

	/**
	 * Gives every setting a default. initWithParent replaces most of them from presets and page
	 * attributes, and computeLayout replaces the pixel sizes.
	 */
	public ColumnChartView(HtmlNode blockNode) {
		super(blockNode);
		this.flags |= 1;
		this.chartType = ReportConstants.RT_COLUMNCHART;
		// Until a source or data child is read, dataFormat and dataSource hold error values, and
		// initWithParent then loads nothing.
		this.dataFormat = ReportConstants.RT_ERROR;
		this.dataSource = ReportConstants.RT_USEDATAERROR;
		this.titleText = "";
		this.dataUrl = "";
		this.labelColumn = 0;
		this.layoutClass = "";
		this.colorClass = "";
		this.dataNode = null;
		this.measuredHeight = -1;
		this.columnWidth = 15;
		// unitScale is the pixel height of one axis step, twice the scaled base font size; bar
		// heights, grid lines and Y labels are all spaced by it.
		this.unitScale = AppUtil.scaleFontSize(1.0, getZoom()) * 2;
		previewMode = false;
		this.valueMax = 0.0;
		this.valueMin = 0.0;
		// padding is also the side of each legend color square; computeLayout caps it just below
		// the label font size.
		this.padding = AppUtil.scaleX(10);
		this.columnSpacing = 0;
		this.htmlView = null;
		// -1 marks no pending or touched bar; every use checks the index range before reading
		// rows.
		pendingRow = -1;
		pendingCell = -1;
		touchedRow = -1;
		touchedCell = -1;
		smallPadding = AppUtil.scaleX(2);
		gapPadding = AppUtil.scaleY(4);
		rotateLabels = false;
		showTitle = false;
		this.titleText = "";
		this.titleStyle = StringResources.getInstance().getTextStyle(8, AppUtil.scaleFontSize(1.0, getZoom()));
		this.titleColor = ColorDefaults.TEXT_COLOR;
		this.showNote = false;
		this.noteText = "";
		this.noteStyle = StringResources.getInstance().getTextStyle(8, AppUtil.scaleFontSize(1.0, getZoom()));
		this.noteColor = ColorDefaults.TEXT_COLOR;
		this.showSubtitle = false;
		this.subtitleText = "";
		this.subtitleStyle = StringResources.getInstance().getTextStyle(8, AppUtil.scaleFontSize(1.0, getZoom()));
		this.subtitleColor = ColorDefaults.TEXT_COLOR;
		this.legendPosition = ReportConstants.RT_PROPAREA_HIDDEN;
		this.xStyle = ReportConstants.RT_XSTYLE_LABEL;
		this.showYAxisLine = false;
		this.showGridLines = false;
		this.labelSuffix = "";
		this.labelFormat = ReportConstants.RT_LABELFORMAT_NULL;
		this.columnWidthSpec = "1em";
		this.spacingSpec = "0em";
		this.gapSpec = "1em";
		this.bgImagePath = "";
		this.bgColor = 0;
		this.gridColor = ColorDefaults.TEXT_COLOR;
		this.categoryColor = ColorDefaults.TEXT_COLOR;
		this.valueColor = ColorDefaults.TEXT_COLOR;
		this.textColorStr = "#000000";
		this.bgColorStr = "#FFFFFF";
		this.textColorSpec = "#000000";
		// barPadding mirrors padding and is the swatch width in the legend; computeLayout
		// reassigns it after capping padding.
		this.barPadding = padding;
		this.showYAxisLabels = true;
		this.groupSpan = 0;
		this.groupWidth = 0;
		this.yAxisWidth = 0;
		// 默认状态
		this.chartSize = new Rect2();

	}

	/*******	私有函数	******/
	//计算数值范围
	private void computeValueRange() {
		// Finds the extremes over data rows only, skipping row 0 because it holds the series
		// names, and records each row's tallest value.
		int i, j;
		ChartCell cell;
		ChartRow row;
		// valueMin starts at Integer.MAX_VALUE so the first cell lowers it; with no data rows it
		// stays at that value and valueMax stays 0.
		valueMax = 0.0;
		valueMin = Integer.MAX_VALUE;
		for (i = 1; i < rows.size(); i++) {
			row = (ChartRow) rows.get(i);
			// row.maxValue starts at 0, so a row of negative values reports 0; for example, cells
			// 3, 7 and 5 give row.maxValue 7.
			row.maxValue = 0.0;
			for (j = 0; j < row.cells.size(); j++) {
				cell = (ChartCell) row.cells.get(j);
				if (cell.value > row.maxValue) {
					row.maxValue = cell.value;
				}
				if (cell.value > valueMax) {
					valueMax = cell.value;
				}
				if (cell.value < valueMin) {
					valueMin = cell.value;
				}
			}
		}
	}
	//点击大图
	private void openChartReport() {
		// Needs at least one data row besides the header row. Builds a small page whose report
		// element is marked as a preview, and sends it as a request to open that page.
		if (rows.size() > 1) {
			HtmlPage2 page = getPage();
			StringBuffer sb = new StringBuffer();
			sb.append("<html>\r\n");
			sb.append("<head>\r\n");
			// The base element takes the current page's content value so relative references in
			// the new page resolve as they did here.
			sb.append("<base href=\"").append(page.content).append("\" />");
			sb.append("</head>\r\n");
			sb.append("<body style=\"background-color:#FFFFFF;margin:0\" >\r\n");
			sb.append("<report type=\"columnchart\" ispreview=\"true\">\r\n");
			sb.append("</report>\r\n");
			sb.append("</body>\r\n");
			sb.append("<menubar show=\"false\" />  ");
			sb.append("</html>");
			OpenPageRequest request= new OpenPageRequest();
			request.content = sb.toString();
			request.openMode = 1;
			request.cached = false;
			request.animation = 80;
			// sourceView is what copyFromParent reads in the preview page to share this view's
			// rows, colors and settings.
			request.sourceView = this;
			MessageDispatcher.getInstance().sendMessage(0, request, GaeaManager.getAppContext());
		}
	}

	// 计算预览时整个图表的尺寸
	private void computeChartSize() {
		// Sizes the whole chart for preview so every category fits, even when that is wider or
		// taller than the screen; the result is the bitmap size used by initBitmap.
		int titleOffset;
		if (showSubtitle) {
			titleOffset = yTitleWidth + 0;
		} else {
			titleOffset = 0;
		}
		int excelHeight;
		int leftOffset;
	    if (xStyle == ReportConstants.RT_XSTYLE_EXCEL)
	    {
	        // In the RT_XSTYLE_EXCEL style the table's height is added below the plot and the left
	        // margin is the Y axis width; otherwise the label width is used.
	        excelHeight = excelSize.height + 0;
	        leftOffset = titleOffset + yAxisWidth;
	    }
	    else
	    {
	        leftOffset = titleOffset + labelWidth;
	        excelHeight = 0;
	    }
	    // Each data row takes groupSpan plus a gap, with one extra gap; for example 3 data rows
	    // (rows.size() 4), groupSpan 40, gapSize 16 and leftOffset 60 give 3*40 + 4*16 + 60 = 244.
	    int widthTmp = (rows.size() - 1) * groupSpan + rows.size() * gapSize + leftOffset;
	    // Reads rows.get(1), so it relies on the caller's check that rows.size() is greater than
	    // 1; 200 scaled pixels are reserved for the bars.
	    int heightTmp = ((ChartRow) rows.get(1)).labelRect.height + excelHeight + AppUtil.scaleY(200);
		// 检测legendPosition的尺寸
	    if (legendPosition == ReportConstants.RT_PROPAREA_TOP
	            || legendPosition == ReportConstants.RT_PROPAREA_BOTTOM)
	    {
	        computeLegendSize(new Rect2(0, 0, widthTmp, 0));
	        heightTmp += legendSize.height;
	    }
	    else if (legendPosition == ReportConstants.RT_PROPAREA_RIGHT)
	    {
	        // A right-hand legend widens the chart by its own width; its height is also added, and
	        // the height is then raised to the legend height if that is larger.
	        computeLegendSize(new Rect2(0, 0, widthTmp, 0));
	        heightTmp += legendSize.height;
	        widthTmp = legendSize.width + widthTmp;
	        if (legendSize.height > heightTmp)
	        {
	            heightTmp = legendSize.height;
	        }
	    }
	    // The chart is at least as tall as the screen minus the toolbar and at least as wide as
	    // the screen, so a small chart still fills the preview page.
	    int heightmini = AppUtil.getScreenHeight() - AppConfig2.getInstance().toolbarHeight;
	    if (heightTmp >= heightmini)
	    {
	        heightmini = heightTmp;
	    }
	    int widthmini = widthTmp < AppUtil.getScreenWidth() ? AppUtil.getScreenWidth() : widthTmp;

		chartSize.width = widthmini;
		// Only the title font size is added to the height; the measured title size is not used
		// afterwards.
		if (showTitle) {
			// 需要计算标题的宽度和高度
			Painter painter = GaeaManager.getDrawer();
			Size size = new Size();
			size.height = painter.measureTextHeight(this.titleStyle, this.titleText, chartSize.width, -1, null);
			size.width = painter.measureTextWidth(this.titleStyle, this.titleText);
			heightmini += this.titleStyle.fontSize;
		}
		chartSize.height = heightmini;
		Rect2 rect = new Rect2(0, 0, chartSize.width, chartSize.height);
		// The final size is the screen-filling rectangle after deflate(5), so the bitmap matches
		// that shrunken size.
		rect.deflate(5);
		chartSize.width = rect.width;
		chartSize.height = rect.height;
	}
	
	/**
	 * Redraws selection marks directly into the off-screen bitmap before it is copied. It repaints
	 * the previous highlight and selection with their plain fill, then outlines the pending and
	 * touched bars.
	 */
	private void drawHighlights() {
		HtmlPage2 page = getPage();
		ChartRow row;
		ChartCell cell;
		Rect2 rect = new Rect2();
		// The highlight and pending outline are drawn only while this view holds the page focus;
		// the selection and touch marks below are drawn regardless.
		if (page != null && page.focusView == this) {
			if (highlightedRow >= 1 && highlightedRow < rows.size()) {
				row = (ChartRow) rows.get(highlightedRow);
				if (highlightedCell >= 0 && highlightedCell < row.cells.size()) {
					cell = (ChartCell) row.cells.get(highlightedCell);
					rect.set(cell.barRect);// 该rect为绝对rect
					// The bar's area is clipped and cleared to transparent before its fill is
					// repainted, so no earlier pixels stay inside the bar.
					canvas.save();
					canvas.clipRect(rect.x, rect.y,
							rect.x + rect.width,
							rect.y + rect.height);
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					painter.drawRect(rect, cell.color, 0, -1.0, Paint.Style.FILL);
					canvas.restore();
				}
			}
			if (pendingRow >= 1 && pendingRow < rows.size()) {
				row = (ChartRow) rows.get(pendingRow);
				if (pendingCell >= 0 && pendingCell < row.cells.size()) {
					cell = (ChartCell) row.cells.get(pendingCell);
					rect.set(cell.barRect);// 该rect为绝对rect
					// deflate(-1) turns the bar rectangle into the outline's rectangle for the
					// one-pixel stroke.
					rect.deflate(-1);
					painter.drawRect(rect, Color.rgb(119, 153, 209), 1, -1.0, Paint.Style.STROKE);
					// After one draw the pending bar becomes the highlighted one, so the next draw
					// repaints it with its fill first.
					highlightedCell = pendingCell;

				}
				// highlightedRow takes pendingRow even when pendingCell is out of range for that
				// row.
				highlightedRow = pendingRow;

			}
		}
		if (selectedRow >= 1 && selectedRow < rows.size()) {
			row = (ChartRow) rows.get(selectedRow);
			if (selectedCell >= 0 && selectedCell < row.cells.size()) {
				cell = (ChartCell) row.cells.get(selectedCell);
				rect.set(cell.barRect);// 该rect为绝对rect
				canvas.save();
				canvas.clipRect(rect.x, rect.y,
						rect.x + rect.width,
						rect.y + rect.height);
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				painter.drawRect(rect, cell.color, 0, -1.0, Paint.Style.FILL);
				canvas.restore();
			}
		}
		if (touchedRow >= 1 && touchedRow < rows.size()) {
			row = (ChartRow) rows.get(touchedRow);
			if (touchedCell >= 0 && touchedCell < row.cells.size()) {
				cell = (ChartCell) row.cells.get(touchedCell);
				rect.set(cell.barRect);// 该rect为绝对rect
				rect.deflate(-1);
				painter.drawRect(rect, Color.rgb(255, 203, 46), 1, -1.0, Paint.Style.STROKE);
				// Copying the touched bar into the selection means the next draw repaints it with
				// its fill before any new outline is drawn.
				selectedCell = touchedCell;
			}
			selectedRow = touchedRow;
		}
	}
	
	/**
	 * Shows a cell's popup text as a small page near the touch point; cells with null or empty
	 * popupContent show nothing.
	 */
	private void showCellPopup(int x, int y, ChartCell cell) {
		String content;
		int val1, val2;
		StringBuffer sb;
		TextStyle tstyle;
		Painter painter;
		HtmlPage2 page;
		if (cell.popupContent != null && cell.popupContent.length() > 0) {
			page = getPage();
			sb = new StringBuffer();
			content = cell.popupContent;
			sb.append("<html>");
			// head
			sb.append("<head>\r\n");
			sb.append("<title show=\"false\" />");
			sb.append("<base href=\"").append(page.content).append("\" />");
			sb.append("</head>\r\n");
			// body
			sb.append("<body ");
			// bgColorStr and textColorStr come from the color settings; an empty text color falls
			// back to black.
			sb.append("style=\"background-color:").append(bgColorStr).append("; ");
			sb.append("margin:0;padding:0;");
			if (textColorStr.length() > 0) {
				sb.append("color:").append(textColorStr).append("\" ");
			} else {
				sb.append("color:#000000\" ");
			}
			sb.append(" >\r\n");
			sb.append("<div style=\"width:5%;align:left\"> </div>");
			// The popup text is HTML-escaped before insertion, so markup characters in the data
			// show as text.
			sb.append("<div style=\"width:90%;margin:0 5 0 0;align:center\"> ").append(escapeHtmlText(content)).append("</div>");
			sb.append("<div style=\"width:5%;align:right\"> </div>");
			sb.append("</body>");
			sb.append("</html>");
			painter = GaeaManager.getDrawer();
			tstyle = StringResources.shared.getTextStyle(8, AppUtil.scaleFontSize(1.0, getZoom()));
			// Popup width is half the text's single-line width, at least 50; this first height,
			// wrapped at half the screen width, is replaced further down.
			val1 = AppUtil.getScreenWidth() / 2;
			Size scaleSize = new Size();
			scaleSize.height = painter.measureTextHeight(tstyle, content, val1, -1, null);
			// 再根据数据宽度进行适当缩小
			scaleSize.width = painter.measureTextWidth(tstyle, content) / 2;
			if (scaleSize.width <= 50) {
				scaleSize.width = 50;
			}
			if (scaleSize.height <= 50) {
				scaleSize.height = 50;
			}
			// The text is measured again wrapped at 90% of the popup width. If its single-line
			// width is narrower than that, the popup shrinks by the difference. Example: text
			// width 30 gives popup width 50 and maxWidth 45, and since 30 < 45 the width becomes
			// 35.
			int maxWidth = (int)(scaleSize.width*0.9);
			Size scaleSize1 = new Size();
			scaleSize1.height = painter.measureTextHeight(tstyle, content,maxWidth, -1, null);
			scaleSize1.width = painter.measureTextWidth(tstyle, content);
			if(scaleSize1.width<maxWidth){
				scaleSize.width -= (maxWidth-scaleSize1.width);
			}
			scaleSize.height = scaleSize1.height;
			if (scaleSize.height <= 50) {
				scaleSize.height = 50;
			}
			PageTemplateRequest request = new PageTemplateRequest();
			request.content = sb.toString();
			request.cached = false;
			request.dimBackground = false;
			// 设置绝对位置
			val1 = chartSize.x+x;
			val2 = chartSize.y+y;
			Rect2 rect = new Rect2(val1, val2, scaleSize.width, scaleSize.height);
			// The box is pulled left and up so its right and bottom edges stay on screen; it is
			// not clamped on the left or top.
			if (rect.x + rect.width > AppUtil.getScreenWidth()) {
				rect.x = AppUtil.getScreenWidth() - rect.width;
			}
			if (rect.y + rect.height > AppUtil.getScreenHeight()) {
				rect.y = AppUtil.getScreenHeight() - rect.height;
			}
			request.bounds = rect;
			request.sourceView = this;
			request.openMode = 1;
			MessageDispatcher.getInstance().sendMessage(0, request, GaeaManager.getAppContext());
		}
	}
	
	/**
	 * Replaces the five characters that carry meaning in HTML with entities and copies all others
	 * unchanged. For example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. A null argument throws,
	 * because text.length() is called first.
	 */
	private static String escapeHtmlText(String text) {
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c); break;
			}
		}
		return out.toString();
	}

	/**
	 * Copies the pre-rendered bitmap only when a background image path is set or bgColor is
	 * non-zero. The bitmap is drawn with the painter passed in, which is the screen's painter.
	 */
	private void drawBackgroundImage(Painter painter, Rect2 rect) {
		if (bgImagePath.length() > 0 || bgColor != 0) {
		  painter.drawBitmap(bitmap, rect);
		}
	}
	
	/**
	 * Allocates the off-screen bitmap for rect, computes the full layout and paints every part of
	 * the chart into it once. The painter must exist before computeLayout, because the text
	 * measurements there go through it.
	 */
	private void initBitmap(Rect2 rect) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // On OutOfMemoryError it runs a garbage collection, frees memory through ActivityUtil and
        // tries once more; a second failure is not caught and propagates.
        try {
            bitmap = Bitmap.createBitmap(rect.width, rect.height, Bitmap.Config.ARGB_4444);
        } catch (OutOfMemoryError e) {
            System.gc();
            ActivityUtil.killMemoryHogs(GaeaManager.getTopActivity(), true);
            Log.e("ColumnChartView", "init(): bitmap OOM width = " + rect.width
                    + ", height = " + rect.height);
            // 仍然分配失败，则需要报错
            bitmap = Bitmap.createBitmap(rect.width, rect.height, Bitmap.Config.ARGB_4444);
        }
        canvas = new Canvas(bitmap);
        painter = new Painter(GaeaManager.getAppContext(), rect.width, rect.height, canvas);
        // These sizes are kept for clamping the scroll offset during drags.
        bitmapWidth = rect.width;
        bitmapHeight = rect.height;
        
        computeLayout(rect);
        Rect2 titleRect = new Rect2();          // 标题区域
        Rect2 subTitleRect = new Rect2();
        Rect2 noteRect = new Rect2();
        Rect2 plotRect = new Rect2();// 数值区域
        Rect2 yAxisRect = new Rect2();// Y轴标签区域
        Rect2 legendRect = new Rect2();           // 图例区域
        Rect2 excelRect = new Rect2();// Excel表格区域
        Rect2 excelFrameRect = new Rect2();
        AxisBounds axisBounds = new AxisBounds();
        // Layout uses a copy of rect moved to the origin, because everything is drawn in bitmap
        // coordinates.
        Rect2 layoutRect = new Rect2(rect);
        layoutRect.x=0;
        layoutRect.y=0;
        layoutRect.deflate(-5);
        // The table cells and the legend are sized before layoutAreas, which splits layoutRect
        // into title, note, plot, axis, legend and table areas.
        computeExcelCells(layoutRect);
        
        computeLegendSize(layoutRect);

        layoutAreas(layoutRect, titleRect, subTitleRect, noteRect, plotRect, yAxisRect,
                legendRect, excelRect, excelFrameRect, axisBounds);
        // 生成数字绘制区域坐标，并记录到变量中
        plotArea = new Rect2(plotRect);
        yTitleWidth = noteRect.width;
        yAxisWidth = yAxisRect.width;
        layoutLegend(legendRect);
        layoutColumns(plotRect, axisBounds.step, axisBounds.count);
        // 布局Excel表格
        layoutExcelCells(excelRect);
        
        // The background is drawn over the full bitmap rectangle, not the deflated layout
        // rectangle.
        layoutRect.set(rect);
        layoutRect.x=0;
        layoutRect.y=0;
        // 画背景图
        drawChartBackground(layoutRect);
        drawTitle(titleRect);
        drawSubtitle(subTitleRect);
        drawNote(noteRect);
        
        // With no charted columns only the background and titles are drawn.
        if(columns != null && columns.size()> 0)
        {
            drawCategoryLabels(plotRect);
            // 画图例
            drawColumns(legendRect);
            // 画Excel格子
            drawExcelTable(excelRect, excelFrameRect, plotRect);
            // Grid lines come before the bars and value labels, so bars cover the lines and labels
            // sit on top.
            drawGridLines(plotRect, axisBounds.count);
            // 画Y轴坐标
            drawYAxisLabels(yAxisRect, axisBounds.count, axisBounds.step);
            drawColumnFills(plotRect);
            // 画包含的数字
            drawValueLabels(plotRect);
        }
	}
	
	/**
	 * Draws one horizontal line per axis step when grid lines are enabled. Example: height 300,
	 * unitScale 40 and max 10 draw entries 0 to 7, since 8*40 = 320 lies above the top.
	 */
	private void drawGridLines(Rect2 rect, int max) {
	     int vEntry, vpos;
	     if (showGridLines)
	     {
	         for (vEntry = 0; vEntry <= max; vEntry++)
	         {
	             vpos = rect.y + rect.height - (int) (vEntry * unitScale);
	             if (vpos >= rect.y)
	             {
	                 painter.drawLine(rect.x, vpos, rect.x + rect.width, vpos, gridColor, 1.0F);
	             }
	         }
	     }
	     
	     // The vertical axis line is optional, but the baseline along the plot's bottom is drawn
	     // in every call.
	     if (showYAxisLine)
	     {
	         painter.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height, gridColor, 1.0F);
	     }
	     painter.drawLine(rect.x, rect.y + rect.height, rect.x + rect.width, rect.y + rect.height, gridColor, 1.0F);
	}
	
	// 计算每个分类及其各列的位置和高度
	private void layoutColumns(Rect2 rect, int step, int count) {
		// Places every category group and bar in bitmap coordinates and converts each value to a
		// bar height and color. row.bounds ends up covering only the tallest bar, which the touch
		// handlers rely on.
		ChartCell cell;
		ChartRow row;
		double value;
        int left = plotArea.x;
        // The first group starts one gap right of the plot's left edge, and each later group
        // starts groupSpan + gapSize further right.
        int xOffset = gapSize + left;
        for (int seriesIndex = 1; seriesIndex < rows.size(); seriesIndex++)
        {
            row = (ChartRow) rows.get(seriesIndex);
            row.bounds.width = groupSpan;
            row.bounds.height = plotArea.height;
            row.bounds.x = xOffset;
            row.bounds.y = plotArea.y;
            // Category labels sit directly under the rect passed in; the rest of the positions
            // come from plotArea.
            row.labelRect.y = rect.y + rect.height;
            row.labelRect.x = xOffset;
            // inset centers the bars of a group inside its span; for example groupSpan 68 and
            // groupWidth 64 give an inset of 2.
            int inset = (groupSpan - groupWidth) / 2;
            int colIndex = 0;
            int maxHeight = 0;
            for (int cellIndex = 0; cellIndex < row.cells.size(); cellIndex++)
            {
                cell = (ChartCell) row.cells.get(cellIndex);
                cell.barRect.x = (columnWidth + columnSpacing)
                              * cellIndex + inset + row.bounds.x;
                cell.barRect.width = columnWidth;
                
                value = cell.value;
                // The height adds unitScale for each full step the value passes, plus the
                // proportional part of the step it ends in. Example: step 20, unitScale 40, value
                // 50 gives 40 + 40 + (50-40)*40/20 = 100 pixels. Values at or above count*step get
                // count*unitScale.
                int szStack = 0;
                for (int k = 0; k < count; k++)
                {
                    if (value < (k + 1) * step)
                    {
                        szStack += (int)((value - k * step) * unitScale / step);
                        break;
                    }
                    szStack = (int) (szStack + unitScale);
                }
                maxHeight = szStack > maxHeight ? szStack : maxHeight;
                cell.barRect.height = szStack;
                // Bars are bottom-aligned to the plot area.
                cell.barRect.y = plotArea.y + (plotArea.height - cell.barRect.height);
                
                // colIndex restarts at 0 for each row, so the bar at index j takes palette color j
                // modulo the palette size; with an empty palette cell.color is left as it was.
                if (colIndex >= 0 && colIndex < colors.size())
                {
                    cell.color = ((ColorEntry) colors.get(colIndex)).color;
                    colIndex++;
                    if (colIndex >= colors.size())
                    {
                        colIndex = 0;
                    }
                }
            }
            xOffset = groupSpan + gapSize + xOffset;
            // The row's bounds shrink to the tallest bar so touch tests only match where bars are
            // drawn.
            row.bounds.y = plotArea.y + (plotArea.height - maxHeight);
            row.bounds.height = maxHeight;
        }
	}
	
	/**
	 * Draws the RT_XSTYLE_EXCEL table under the plot. Each series is one table row, made of a
	 * color swatch and its name followed by that series' value for every category, with grid lines
	 * between them.
	 */
	private void drawExcelTable(Rect2 rect, Rect2 frameRect, Rect2 plotRect) {
		if (xStyle == ReportConstants.RT_XSTYLE_EXCEL) {
			Point3 start, end, last;
			ChartCell cell;
			ChartRow row;
			TextStyle pstyle;
			pstyle = StringResources.shared.getTextStyle(8, AppUtil.scaleFontSize(1.0, getZoom()));
			start = new Point3();
			end = new Point3();
			// 初始化，使用图例颜色
			row = (ChartRow) rows.get(0);
			for (int i = 0; i < row.cells.size(); i++) {
				cell = (ChartCell) row.cells.get(i);
				if (i >= 0 && i < colors.size()) {
					cell.color = ((ColorEntry) colors.get(i)).color;
				}
			}

			boolean bool = false;
			for (int j = 0; j < columns.size(); j++) {
				for (int i = 0; i < rows.size(); i++) {
					row = (ChartRow) rows.get(i);
					// Row 0 is the series-name cell: it draws the swatch and name and sets the
					// start of the horizontal line under this table row.
					if (i == 0) {
						if (j >= 0 && j < row.cells.size()) {
							cell = (ChartCell) row.cells.get(j);
							painter.drawRect(cell.legendColorRect, cell.color, 0, -1.0, Paint.Style.FILL);
							Rect2 textRect = new Rect2(cell.excelRect);
							textRect.x = cell.legendColorRect.x + cell.legendColorRect.width + smallPadding;
							textRect.width = labelWidth;
							int nTextSize = painter.measureTextHeight(pstyle, cell.text, textRect.width, -1, null);
						    textRect.y += (textRect.height - nTextSize) / 2;
							textRect.height = nTextSize;
							painter.drawText(cell.text, valueColor, textRect, 50, 50, pstyle, -1, null);
							start.x = rect.x;
							start.y = cell.excelRect.y + cell.excelRect.height;
						}
					} else {
						if (j >= 0 && j < row.cells.size()) {
							cell = (ChartCell) row.cells.get(j);
							Rect2 textRect = new Rect2(cell.excelRect);
							int nTextSize = painter.measureTextHeight(pstyle, cell.text, textRect.width, -1, null);
						    textRect.y += (textRect.height - nTextSize) / 2;
							textRect.height = nTextSize;
							painter.drawText(cell.text, valueColor, textRect, 50, 50, pstyle, -1, null);
							// The last category fixes where this table row's bottom line ends,
							// half a gap past that cell.
							if (i == rows.size() - 1) {
								end.x = cell.excelRect.x + cell.excelRect.width + gapSize / 2;
								end.y = cell.excelRect.y + cell.excelRect.height;
							}
							

							// Vertical separators between categories are drawn only while the
							// first series is processed, reaching down by the table height.
							if (bool == false) {
								Point3 v1 = new Point3();
								Point3 v2 = new Point3();
								v1.x = cell.excelRect.x + cell.excelRect.width + gapSize / 2;
								v1.y = frameRect.y;
								v2.x = v1.x;
								v2.y = cell.excelRect.y + rect.height;
								painter.drawLine(v1.x, v1.y, v2.x, v2.y, gridColor, 1.0F);
							}
						}
					}
				}
				// Once all categories of series j are drawn, a line is drawn under this table row.
				painter.drawLine(start.x, start.y, end.x, end.y, gridColor, 1.0F);
				bool = true;
			}

			last = new Point3(end.x, end.y);
			// 画标题行或列之后补充线条
			start.x = rect.x;
			start.y = frameRect.y + frameRect.height;
			end.x = rect.x;
			end.y = rect.y + rect.height;
			painter.drawLine(start.x, start.y, end.x, end.y, gridColor, 1.0F);

			start.x = rect.x;
			start.y = frameRect.y + frameRect.height;
			end.x = last.x;
			end.y = frameRect.y + frameRect.height;
			painter.drawLine(start.x, start.y, end.x, end.y, gridColor, 1.0F);

			start.x = frameRect.x + yAxisWidth;
			start.y = frameRect.y;
			end.x = frameRect.x + yAxisWidth;
			end.y = rect.y + rect.height;
			painter.drawLine(start.x, start.y, end.x, end.y, gridColor, 1.0F);
		}
	}
	
	/**
	 * Copies a named layout preset into the fields, falling back to class "A" when the name is not
	 * found; with neither found the fields stay unchanged. initWithParent calls this before
	 * parseLayoutElement, so page attributes win.
	 */
	private void applyLayoutStyle(String layoutClass) {
		LayoutStyle layout;
		layout = findLayoutStyle(layoutClass);
		if (layout == null) {
			Log.e("ColumnChartView", "Parse layout style failed, class = "
					+ layoutClass);
			layout = findLayoutStyle("A");
		}
		if (layout != null) {
			showNote = layout.showTitleX;
			showSubtitle = layout.showTitleY;
			showTitle = layout.showTitle;
			legendPosition = layout.propArea;
			xStyle = layout.xStyle;
			showYAxisLine = layout.showAxisY;
			gapSpec = layout.columnGap;
			labelSuffix = layout.columnLabelFormat;
			showGridLines = layout.showLine;
			spacingSpec = layout.columnSpace;
			labelSuffix = layout.columnLabelFormat;
			// 格式中含有$VALUE时，去掉前6个字符后作为后缀
			if (null != labelSuffix && labelSuffix.indexOf("$VALUE") >= 0) {
				labelFormat = ReportConstants.RT_LABELFORMAT_VALUE;
				String numFormat = labelSuffix.substring(6); 
				labelSuffix = numFormat;
			}
			columnWidthSpec = layout.columnWidth;
		}
	}
	
	/**
	 * Builds rows from raw data by dataFormat and recomputes the value range. Values are picked by
	 * each Column's valueColumn letter, and labels by the numeric labelColumn.
	 */
	private void parseData(byte[] data) {
		Column column;
		ChartCell cell;
		ChartRow row;
		if (dataFormat == ReportConstants.RT_XML) {
			// The XML form decodes the bytes with the platform's default charset and is used only
			// when the root element is named excel; otherwise rows stay as they were.
			XmlNode doc = SettingLoader.parse(new String(data));
			if (null != doc && doc.getName().equalsIgnoreCase("excel")) {
				rows.clear();
				ArrayList nodes = doc.getChildren("row");
				if (nodes != null) {
					for (int i = 0; i < nodes.size(); i++) {
						row = new ChartRow();
						String text;
						ArrayList cells = ((XmlNode) nodes.get(i)).getChildren("cell");
						if (cells != null) {
							for (int j = 0; j < columns.size(); j++) {
								column = (Column) columns.get(j);
								// Only the first letter counts: 'A' is 65 in UTF-16, so A maps to
								// index 0 and B to 1. A letter past the row's cells skips that
								// column, so the row then has fewer cells than there are columns.
								int colIndex = column.valueColumn.charAt(0) - 65;
								if (colIndex >= 0 && colIndex < cells.size()) {
									text = ((XmlNode) cells.get(colIndex)).getText().trim();
									cell = new ChartCell();
									cell.text = text;
									try {
										// Text that is not a number is logged and charted as 0.
										cell.value = Double.parseDouble(text);
									} catch (NumberFormatException e) {
										Log.e("ColumnChartView",
												"Parse double value failed,value = "
														+ text);
										cell.value = 0.0;
									}
									// A one-letter linkColumn names the cell holding the bar's
									// link or popup text.
									if (column.linkColumn.length() == 1) {
										colIndex = column.linkColumn.charAt(0) - 65;
										if (colIndex >= 0 && colIndex < cells.size()) {
											text = ((XmlNode) cells.get(colIndex)).getText();
											// Only text with one of these scheme prefixes is
											// treated as a link; any other text becomes the bar's
											// popup content.
											if (text.startsWith("http:")
													|| text.startsWith("res:")
													|| text.startsWith("sys:")
													|| text.startsWith("download@")
													|| text.startsWith("javascript:")
													|| text.startsWith("file:")
													|| text.startsWith("script:")
													|| text.startsWith("tel:")
													|| text.startsWith("open:")
													|| text.startsWith("browser:")
													|| text.startsWith("ftp:")
													|| text.startsWith("sftp:")
													|| text.startsWith("sendsms:")
													|| text.startsWith("https:")) {
												cell.hasLink = true;
												// Text after the first ';' names the target: _self
												// gives 0, _parent 2, _top 3, and anything else,
												// including no target, gives 1.
												int pos = text.indexOf(';');
												String url = "";
												String target = "";
												if (-1 != pos) {
													url = text.substring(0, pos);
													target = text.substring(pos + 1);
												} else {
													url = text;
												}
												cell.linkUrl = url;
												if (target.equalsIgnoreCase("_self")) {
													cell.linkTarget = 0;
												} else if (target.equalsIgnoreCase("_parent")) {
													cell.linkTarget = 2;
												} else if (target.equalsIgnoreCase("_top")) {
													cell.linkTarget = 3;
												} else {
													cell.linkTarget = 1;
												}
											} else {
												cell.popupContent = text;
											}
										}
									}
									row.cells.add(cell);
								}
							}
							// labelColumn is a zero-based index into the row's cells, not a
							// letter.
							if (labelColumn >= 0 && labelColumn < cells.size()) {
								text = ((XmlNode) cells.get(labelColumn)).getText();
								row.label = text;
							}
						}
						rows.add(row);
					}
				}
				computeValueRange();
			}
		} else if (dataFormat == ReportConstants.RT_CSV) {
			// The CSV form decodes the bytes as UTF-8, falling back to an empty string, and splits
			// lines on LF or CRLF.
			rows.clear();
			String text, data1;
			String[] textData, cellData;
			try {
				text = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("ColumnChartView", "Can not create UTF-8 string! ");
				text = "";
			}
			int colIndex;
			textData = text.split("\n|\r\n");
			if (textData != null) {
				for (int i = 0; i < textData.length; i++) {
					row = new ChartRow();
					text = textData[i].trim();
					// Blank lines add no row. Cells are split on plain commas with no quoting, so
					// a value cannot contain a comma.
					if (text.length() > 0) {
						cellData = text.split("\\,");
						if (cellData != null) {
							for (int j = 0; j < columns.size(); j++) {
								column = (Column) columns.get(j);
								// 处理x轴只有一个字符的时候
								colIndex = column.valueColumn.charAt(0) - 65;
								if (colIndex >= 0 && colIndex < cellData.length) {
									data1 = cellData[colIndex].trim();
									cell = new ChartCell();
									cell.text = data1;
									try {
										cell.value = Double.parseDouble(data1);
									} catch (NumberFormatException e) {
										Log.e("ColumnChartView","Parse double value failed,value = "
														+ data1);
										// 超出范围显示为0
										cell.value = 0.0;
									}
									if (column.linkColumn.length() == 1) {
										colIndex = column.linkColumn.charAt(0) - 65;
										if (colIndex >= 0 && colIndex < cellData.length) {
											data1 = cellData[colIndex];
											if (data1.startsWith("http:")
													|| data1.startsWith("res:")
													|| data1.startsWith("sys:")
													|| data1.startsWith("download@")
													|| data1.startsWith("javascript:")
													|| data1.startsWith("file:")
													|| data1.startsWith("script:")
													|| data1.startsWith("tel:")
													|| data1.startsWith("open:")
													|| data1.startsWith("browser:")
													|| data1.startsWith("ftp:")
													|| data1.startsWith("sftp:")
													|| data1.startsWith("sendsms:")
													|| data1.startsWith("https:")) {
												cell.hasLink = true;
												int pos = data1.indexOf(';');
												String url = "";
												String target = "";
												if (-1 != pos) {
													url = data1.substring(0, pos);
													target = data1.substring(pos + 1);
												} else {
													url = data1;
												}
												cell.linkUrl = url;
												if (target.equalsIgnoreCase("_self")) {
													cell.linkTarget = 0;
												} else if (target.equalsIgnoreCase("_parent")) {
													cell.linkTarget = 2;
												} else if (target
														.equalsIgnoreCase("_top")) {
													cell.linkTarget = 3;
												} else {
													cell.linkTarget = 1;
												}
											} else {
												cell.popupContent = data1;
											}
										}
									}
									row.cells.add(cell);
								}
							}
							if (labelColumn >= 0 && labelColumn < cellData.length) {
								row.label = cellData[labelColumn];
							}
						}
						rows.add(row);
					}
				}
				computeValueRange();
			}
		} else if (dataFormat == ReportConstants.RT_ELMENT && dataNode != null) {
			// The node form reads each child of dataNode as a row whose children are cells; the
			// value is the attribute keyed 201 on the cell's first child.
			int i, j, mrow, mcol;
			String data1;
			HtmlNode rowNode, cellNode;
			mrow = dataNode.getChildCount();
			for (i = 0; i < mrow; i++) {
				rowNode = dataNode.getChild(i);
				if (rowNode != null) {
					row = new ChartRow();
					mcol = rowNode.getChildCount();
					for (int j2 = 0; j2 < columns.size(); j2++) {
						column = (Column) columns.get(j2);
						// 处理x轴只有一个字符的时候
						j = column.valueColumn.charAt(0) - 65;
						if (j >= 0 && j < mcol) {
							// A cell without a first child is skipped, as with an out-of-range
							// column letter.
							cellNode = rowNode.getChild(j).getChild(0);
							if (cellNode != null) {
								data1 = cellNode.getAttributes().getString(201, "").trim();
								cell = new ChartCell();
								cell.text = data1;
								try {
									cell.value = Double.parseDouble(data1);
								} catch (NumberFormatException e) {
									Log.e("ColumnChartView", "Parse double value failed,value = " + data1);
									// 超出范围显示为0
									cell.value = 0.0;
								}
								if (column.linkColumn.length() == 1) {
									j = column.linkColumn.charAt(0) - 65;
									if (j >= 0 && j < mcol) {
										HtmlNode linkNode = rowNode.getChild(j).getChild(0);
										// When the link cell has no child, the cell is kept and its
										// link text is empty.
										data1 = linkNode == null ? "" : linkNode.getAttributes().getString(201, "");
										if (data1.startsWith("http:") || data1.startsWith("res:")
										        || data1.startsWith("sys:") || data1.startsWith("download@")
										        || data1.startsWith("javascript:") || data1.startsWith("file:")
										        || data1.startsWith("script:") || data1.startsWith("tel:")
										        || data1.startsWith("open:") || data1.startsWith("browser:")
										        || data1.startsWith("ftp:") || data1.startsWith("sftp:")
										        || data1.startsWith("sendsms:") || data1.startsWith("https:")) {
											cell.hasLink = true;
											int pos = data1.indexOf(';');
											String url = "";
											String target = "";
											if (-1 != pos) {
												url = data1.substring(0, pos);
												target = data1.substring(pos + 1);
											} else {
												url = data1;
											}
											cell.linkUrl = url;
											if (target.equalsIgnoreCase("_self")) {
												cell.linkTarget = 0;
											} else if (target.equalsIgnoreCase("_parent")) {
												cell.linkTarget = 2;
											} else if (target.equalsIgnoreCase("_top")) {
												cell.linkTarget = 3;
											} else {
												cell.linkTarget = 1;
											}
										} else {
											cell.popupContent = data1;
										}
									}
								}
								row.cells.add(cell);
							}
						}
					}
					if (labelColumn >= 0 && labelColumn < mcol) {
						cellNode = rowNode.getChild(labelColumn).getChild(0);
						if (cellNode != null) {
							data1 = cellNode.getAttributes().getString(201, "");
							row.label = data1;
						}
					}
					rows.add(row);
				}
			}
			// The range is recomputed once after all rows are read.
			computeValueRange();
		}
	}


	/**
	 * Labels each grid line with vEntry * step, centering a unitScale-high box on the line. Boxes
	 * are drawn while their top stays inside rect. The first box past the top is drawn only when
	 * it is the last entry, and then the loop stops.
	 */
	private void drawYAxisLabels(Rect2 rect, int count, int step) {
	    Rect2 textRect;
	    TextStyle tstyle;
	    String label;
	    int vEntry;
	    int vpos;

	    if (showYAxisLabels)
	    {
	        tstyle = StringResources.shared.getTextStyle(8, AppUtil.scaleFontSize(1.0, getZoom()));
	        textRect = new Rect2();
	        for (vEntry = 0; vEntry <= count; vEntry++)
	        {
	            vpos = rect.y + rect.height - (int)(vEntry * unitScale);
	            label = Integer.toString(vEntry * step);
	            // Example: rect.y 0, height 300 and unitScale 40 give entry 7 a box top of 0,
	            // which is drawn; entry 8 has top -40 and is drawn only if count is 8.
	            textRect.setBounds(rect.x, (int)(vpos - unitScale / 2.0),
	                                 rect.width,
	                                 (int) unitScale);
	            if (textRect.y >= rect.y)
	            {
	                painter.drawText(label, ColorDefaults.TEXT_COLOR, textRect, 50,
	                                        50, tstyle, -1, null);
	            }
	            else
	            //必须等于最大值
	            {
	                if (vEntry == count)
	                {
	                    painter.drawText(label, ColorDefaults.TEXT_COLOR, textRect,
	                                            50, 50, tstyle, -1, null);
	                }
	                break;
	            }
	        }
	    }
	}

    /**
     * Loads the bundled biconfig.xml on each call and returns the first columnchart layout whose
     * class matches name, ignoring case. Returns null when the file, section or class is absent.
     */
    private LayoutStyle findLayoutStyle(String name)
    {
        XmlNode layoutclasses, layout, layouts, layoutNode;
        ArrayList items;
        String title, showtitleX, showtitleY, prop, xs, axisy, gap, space, label, line, width, direction;
        layoutclasses = SettingLoader.load("assets:/data/sys/biconfig.xml", GaeaManager.getAppContext());
        if (layoutclasses != null)
        {
            layouts = layoutclasses.getChild("layoutclasses");
            if (layouts != null)
            {
                layout = layouts.getChild("columnchart");
                if (layout != null)
                {
                    items = layout.getChildren("layout");
                    if (items != null)
                    {
                        for (int i = 0; i < items.size(); i++)
                        {
                            layoutNode = (XmlNode) items.get(i);
                            String layoutClass = layoutNode.getAttribute("class");
                            if (layoutClass.equalsIgnoreCase(name))
                            {
                                title = layoutNode.getAttribute("showtitle");
                                showtitleX = layoutNode.getAttribute("showtitlex");
                                showtitleY = layoutNode.getAttribute("showtitley");
                                prop = layoutNode.getAttribute("proparea");
                                xs = layoutNode.getAttribute("xstyle");
                                axisy = layoutNode.getAttribute("showaxisy");
                                gap = layoutNode.getAttribute("columngap");
                                space = layoutNode.getAttribute("columnspace");
                                label = layoutNode.getAttribute("columnlabelformat");
                                line = layoutNode.getAttribute("showline");
                                width = layoutNode.getAttribute("columnwidth");
                                direction = layoutNode.getAttribute("columnlabeldirection");

                                LayoutStyle layout2 = new LayoutStyle();
                                layout2.className = layoutClass;
                                layout2.showTitle = title.equalsIgnoreCase("true");
                                layout2.showTitleX = showtitleX.equalsIgnoreCase("true");
                                layout2.showTitleY = showtitleY.equalsIgnoreCase("true");
                                // proparea values other than top, bottom and right hide the
                                // legend.
                                if (prop.equalsIgnoreCase("top"))
                                {
                                    layout2.propArea = ReportConstants.RT_PROPAREA_TOP;
                                }
                                else if (prop.equalsIgnoreCase("bottom"))
                                {
                                    layout2.propArea = ReportConstants.RT_PROPAREA_BOTTOM;
                                }
                                else if (prop.equalsIgnoreCase("right"))
                                {
                                    layout2.propArea = ReportConstants.RT_PROPAREA_RIGHT;
                                }
                                else
                                {
                                    layout2.propArea = ReportConstants.RT_PROPAREA_HIDDEN;
                                }
                                if (xs.equalsIgnoreCase("excel"))
                                {
                                    layout2.xStyle = ReportConstants.RT_XSTYLE_EXCEL;
                                }
                                else
                                {
                                    layout2.xStyle = ReportConstants.RT_XSTYLE_LABEL;
                                }
                                layout2.showAxisY = axisy.equalsIgnoreCase("true");
                                // Gap, spacing and width values are copied only when they end in
                                // em; otherwise the LayoutStyle's own value is kept.
                                if (gap.endsWith("em"))
                                {
                                    layout2.columnGap = gap;
                                }
                                if (space.endsWith("em"))
                                {
                                    layout2.columnSpace = space;
                                }
                                if (label.length() > 0)
                                {
                                    // Upper-casing the label format lets a lower-case $value match
                                    // the $VALUE check in applyLayoutStyle.
                                    layout2.columnLabelFormat = label.toUpperCase();
                                }
                                layout2.showLine = line.equalsIgnoreCase("true");
                                if (width != null && width.length() > 0)
                                {
                                    if (width.endsWith("em"))
                                    {
                                        layout2.columnWidth = width;
                                    }
                                }

                                if (direction != null && direction.length() > 0)
                                {
                                    // Only the value y, in any case, sets labelDirectionY.
                                    layout2.labelDirectionY = (direction.equalsIgnoreCase("y") ? true : false);
                                }
                                return layout2;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Writes each bar's value above it when value labels are enabled, either horizontally centered
     * over the bar or rotated along a vertical path.
     */
    private void drawValueLabels( Rect2 rect) {
        TextStyle tstyle;
        ChartRow row;
        ChartCell cell;
        String label;
        int szText;
        int szButton;
        int position;
        if (labelFormat == ReportConstants.RT_LABELFORMAT_VALUE)
        {
            tstyle = StringResources.getInstance().getTextStyle(8, AppUtil.scaleFontSize(1.0, getZoom()));
            Painter measurePainter = GaeaManager.getDrawer();
            for (int i = 1; i < rows.size(); i++)
            {
                row = (ChartRow) rows.get(i);
                for (int j = 0; j < row.cells.size(); j++)
                {
                    cell = (ChartCell) row.cells.get(j);
                    // Uses the same right-edge test as drawColumnFills, so only bars that are
                    // actually drawn get a label.
                    if (cell.barRect.x + cell.barRect.width < plotArea.x + plotArea.width)
                    {
                        Rect2 rectValue = new Rect2();
                        rectValue.x = cell.barRect.x;
                        rectValue.y = plotArea.y;
                        rectValue.width = cell.barRect.width;
                        rectValue.height = cell.barRect.y - plotArea.y;
                        // 绘制高度
                        DecimalFormat form = new DecimalFormat("0.0");
                        try{
                            label = form.format(cell.value);
                        }catch(IllegalArgumentException e){
                            label = "NumberError";
                            Log.e("ColumnChartView", "Can not foramt this double, numdata.num_ = "+cell.value);
                        }
                        if(label.endsWith(".0")){
                            label = label.replace(".0", "");
                        }
                        label = label + labelSuffix;
                        szText = measurePainter.measureTextWidth(tstyle, label);
                        szButton = tstyle.fontSize;
                        // Rotated labels run along an upward path starting at the bar's right edge
                        // near its top, as long as the text plus the width of "10".
                        if(rotateLabels){
                            // 标签旋转
                            // 标签距底部高度
                            int bottomHight = measurePainter.measureTextWidth(tstyle, "10");
                            Path path = new Path();
                            Paint paint = new Paint();
                            paint.setColor(valueColor);
                            paint.setTextSize(tstyle.fontSize);
                            paint.setTextAlign(Paint.Align.CENTER);
                            int px = cell.barRect.x + this.columnWidth;
                            int py = cell.barRect.y + szButton/2;
                            path.moveTo(px, py);
                            path.lineTo(px, Math.abs(py-szText-bottomHight));
                            painter.canvas.drawTextOnPath(label, path, 0.0F, 0.0F, paint);
                        }else{
                            // Unrotated labels are centered on the bar, with the bottom of the
                            // text box on the bar's top.
                            position = cell.barRect.x;
                            rectValue.x = (cell.barRect.width - szText) / 2 + position;
                            rectValue.y = rectValue.y + rectValue.height - szButton;
                            rectValue.width = szText;
                            rectValue.height = szButton;
                            painter.drawTextSingle(label, valueColor, rectValue, 50, 50, tstyle, -1);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Converts the em settings to pixels and derives the column, group and Y axis widths. It
     * measures every category label at one common height and sizes each legend entry. It runs
     * before computeExcelCells and computeLegendSize, which read these values.
     */
    private void computeLayout(Rect2 rect) {
        final int strUnit = (int) AppUtil.parseEm("4em", AppUtil.scaleFontSize(1.0, getZoom()));
        final int strUnitms = (int) AppUtil.parseEm("0.8em", AppUtil.scaleFontSize(1.0, getZoom()));
        gapSize = (int) AppUtil.parseEm(this.gapSpec, AppUtil.scaleFontSize(1.0, getZoom()));
        columnSpacing = (int) AppUtil.parseEm(this.spacingSpec, 0);
        columnWidth = (int) AppUtil.parseEm(this.columnWidthSpec, AppUtil.scaleFontSize(1.0, getZoom()));

        // Column width is clamped to 0.8em-4em; for example 6em becomes 4em.
        if (columnWidth > strUnit)
        {
            columnWidth = strUnit;
        }
        if (columnWidth < strUnitms)
        {
            columnWidth = strUnitms;
        }
        TextStyle tstyle = StringResources.getInstance().getTextStyle(8, AppUtil.scaleFontSize(1.0, getZoom()));
        // When padding exceeds the label font size it becomes four pixels less than that size;
        // barPadding then takes the same value.
        if (padding > tstyle.fontSize)
        {
            padding = tstyle.fontSize - 4;
        }
        barPadding = padding;
        yAxisWidth = barPadding + smallPadding * 2 + labelWidth;
        // 所有列的宽度
        groupWidth = columns.size() * columnWidth + (columns.size() - 1) * columnSpacing;
        groupSpan = groupWidth + AppUtil.scaleX(4);
        if (columns.size() == 1)
        {
            int widthmini = (int) AppUtil.parseEm("2em", AppUtil.scaleFontSize(1.0, getZoom()));
            if (groupSpan < widthmini)
            {
                groupSpan = widthmini;
            }
        }
        
        categoryWidth = groupSpan;
        ChartRow row;
        int hmax = 0;
        // 计算分类的高
        for (int i = 0; i < rows.size(); i++)
        {
            row = (ChartRow) rows.get(i);
            int height = painter.measureTextHeight(tstyle, row.label, categoryWidth, -1, null);
            row.labelRect.width = painter.measureTextWidth(tstyle, row.label);
            row.labelRect.height = height;
            hmax = height > hmax ? height : hmax;
        }
        // 将所有分类的尺寸设置为最大值
        for (int i = 0; i < rows.size(); i++)
        {
            row = (ChartRow) rows.get(i);
            row.labelRect.width = categoryWidth;
            row.labelRect.height = hmax;
            categorySize.width += categoryWidth;
        }
        categorySize.height = hmax;

        // gapWidth is the wrap width for top or bottom legend text; a right-hand legend wraps at
        // labelWidth instead.
        int gapWidth = rect.width - smallPadding * 2 - padding;
        if (legendPosition != ReportConstants.RT_PROPAREA_HIDDEN)
        {
            row = (ChartRow) rows.get(0);
            for (int i = 0; i < row.cells.size(); i++)
            {
                ChartCell cell = (ChartCell) row.cells.get(i);
                Size size = new Size();
                // 设置每个legend显示框的宽
                if (legendPosition == ReportConstants.RT_PROPAREA_BOTTOM
                        || legendPosition == ReportConstants.RT_PROPAREA_TOP)
                {
                    size.height = painter.measureTextHeight(tstyle, cell.text, gapWidth, -1, null);
                    size.width = painter.measureTextWidth(tstyle, cell.text);
                }
                else
                {
                    size.height = painter.measureTextHeight(tstyle, cell.text, labelWidth, -1,
                            null);
                    size.width = painter.measureTextWidth(tstyle, cell.text);
                }

                cell.legendTextRect.width = size.width;
                cell.legendTextRect.height = size.height;
                // An entry is two small paddings plus the swatch padding plus its text width.
                cell.legendRect.width = smallPadding * 2 + padding + cell.legendTextRect.width;
                cell.legendRect.height = cell.legendTextRect.height;
            }
        }
    }
    
    /**
     * Replaces the background, text colors and palette with the named color preset, falling back
     * to class "A". Without either preset the current values stay. parseColorElement runs
     * afterwards and may override them.
     */
    private void applyColorStyle(String cClass) {
        ColorStyle colorNode;
        ColorEntry colorItem;
        colorNode = findColorStyle(cClass);
        if (colorNode == null) {
            Log.e("ColumnChartView", "Parse color class failed, Class = "
                    + cClass);
            colorNode = findColorStyle("A");
        }
        if (colorNode != null) {
            bgImagePath = colorNode.bgImage;
            bgColor = colorNode.bgColor;
            // 使用配置文件中的值
            valueColor = colorNode.labelColor;
            categoryColor = colorNode.nameColor;
            gridColor = colorNode.lineColor;
            textColorStr = colorNode.popColor;
            bgColorStr = colorNode.popBackColor;
            textColorSpec = colorNode.labelColorSpec;
            colors.clear();
            for (int i = 0; i < colorNode.colors.size(); i++) {
                colorItem = (ColorEntry) colorNode.colors.get(i);
                colors.add(colorItem);
            }
        }
    }
    
    /**
     * Looks up a columnchart color class in the bundled biconfig.xml, ignoring case, and builds a
     * ColorStyle from its attributes; returns null when it is not found.
     */
    private ColorStyle findColorStyle(String name) {
        XmlNode colorclasses, color, colorNode;
        ArrayList items;
        ArrayList parts;
        colorclasses = SettingLoader.load("assets:/data/sys/biconfig.xml", GaeaManager.getAppContext());
        if (colorclasses != null) {
            color = colorclasses.getChild("colorclasses");
            if (color != null) {
                colorNode = color.getChild("columnchart");
                if (colorNode != null) {
                    items = colorNode.getChildren("color");
                    String colorClass;
                    String backgroundColor, cols, img, namecolor, labelcolor, linecolor, popcolor, popbackgroundcolor;
                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {
                            colorNode = (XmlNode) items.get(i);
                            colorClass = colorNode.getAttribute("class");
                            if (colorClass.equalsIgnoreCase(name)) {
                                backgroundColor = colorNode.getAttribute("backgroundcolor");
                                cols = colorNode.getAttribute("columncolors");
                                img = colorNode.getAttribute("backgroundimg");
                                namecolor = colorNode.getAttribute("namecolor");
                                labelcolor = colorNode.getAttribute("labelcolor");
                                linecolor = colorNode.getAttribute("linecolor");
                                popcolor = colorNode.getAttribute("popcolor");
                                popbackgroundcolor = colorNode.getAttribute("popbackcolor");
                                ColorStyle color2 = new ColorStyle();
                                color2.className = colorClass;
                                color2.bgColor = ColorUtil.parseColor(backgroundColor, 0, false);
                                color2.bgImage = img;
                                // A background image path is kept only when that file exists.
                                if (color2.bgImage != null && color2.bgImage.length() > 0 && new File(color2.bgImage).exists() == false) {
                                    color2.bgImage = "";
                                }
                                if (popcolor != null && popcolor.length() > 0) {
                                    color2.popColor = popcolor;
                                }
                                if (popbackgroundcolor != null && popbackgroundcolor.length() > 0) {
                                    color2.popBackColor = popbackgroundcolor;
                                }
                                if (linecolor != null && linecolor.length() > 0) {
                                    color2.lineColorSpec = linecolor;
                                }
                                color2.lineColor = ColorUtil.parseColor(linecolor, ColorDefaults.TEXT_COLOR, false);
                                color2.nameColor = ColorUtil.parseColor(namecolor, ColorDefaults.TEXT_COLOR, false);
                                if (labelcolor != null && labelcolor.length() > 0) {
                                    color2.labelColorSpec = labelcolor;
                                }
                                color2.labelColor = ColorUtil.parseColor(labelcolor, ColorDefaults.TEXT_COLOR, false);
                                if (labelcolor != null && labelcolor.length() > 0) {
                                    color2.labelColorSpec = labelcolor;
                                }
                                // Every ';'-separated entry becomes a palette color, including
                                // ones that fail to parse and yield 0.
                                parts = AppUtil.split(cols, ';');
                                if (parts != null) {
                                    for (int j = 0; j < parts.size(); j++) {
                                        String part = (String) parts.get(j);
                                        ColorEntry colorItem = new ColorEntry();
                                        colorItem.color = ColorUtil.parseColor(part, 0, false);
                                        if (part != null && part.length() > 0) {
                                            colorItem.spec = part;
                                        }
                                        color2.colors.add(colorItem);
                                    }
                                }
                                return color2;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * In the RT_XSTYLE_EXCEL style, sizes each table cell and the table's overall size. Each
     * series forms a table row as tall as its tallest text. Otherwise excelSize stays 0 by 0.
     */
    private void computeExcelCells(Rect2 rect) {
        int rowMax, itemHeight;
        ChartCell cell;
        ChartRow row;
        TextStyle pstyle;
        excelSize.width = 0;
        excelSize.height = 0;

        if (xStyle == ReportConstants.RT_XSTYLE_EXCEL) {
            pstyle = StringResources.shared.getTextStyle(8, AppUtil.scaleFontSize(1.0, getZoom()));
            rowMax = 0;
            // 计算表格单元格的尺寸
            for (int j = 0; j < columns.size(); j++) {
                itemHeight = 0;
                for (int i = 0; i < rows.size(); i++) {
                    row = (ChartRow) rows.get(i);
                    if (i == 0) {
                        // 绘制名称
                        if (j >= 0 && j < row.cells.size()) {
                            cell = (ChartCell) row.cells.get(j);
                            int myheight = painter.measureTextHeight(pstyle, cell.text,
                                    labelWidth, -1, null);
                            if (myheight > itemHeight) {
                                itemHeight = myheight;
                            }
                            // Width is totalled only during the first series (rowMax 0): the name
                            // column once plus groupSpan + gapSize per category. Example: 3
                            // categories give yAxisWidth + 3*(groupSpan + gapSize).
                            if (rowMax == 0) {
                                excelSize.width += yAxisWidth;
                            }
                        }
                    } else {
                        // 绘制数字列
                        if (j >= 0 && j < row.cells.size()) {
                            cell = (ChartCell) row.cells.get(j);
                            int myheight = painter.measureTextHeight(pstyle, cell.text,
                                    categoryWidth, -1, null);
                            if (myheight > itemHeight) {
                                itemHeight = myheight;
                            }
                            if (rowMax == 0) {
                                excelSize.width += groupSpan + gapSize;// 每一列
                            }
                        }
                    }
                }
                // Heights add up across series, so 2 series with rows 20 and 24 high give a table
                // 44 high.
                excelSize.height += itemHeight;
                // 再计算每个单元格的尺寸
                for (int i = 0; i < rows.size(); i++) {
                    row = (ChartRow) rows.get(i);
                    if (j >= 0 && j < row.cells.size()) {
                        cell = (ChartCell) row.cells.get(j);
                        if (i == 0) {
                            cell.excelRect.width = yAxisWidth;
                            cell.excelRect.height = itemHeight;
                        } else {
                            cell.excelRect.width = categoryWidth;
                            cell.excelRect.height = itemHeight;
                        }
                    }
                }
                rowMax++;
            }
        }
    }

    /**
     * Applies the page's layout element over the preset. Each setting changes only when its
     * attribute is present and non-empty.
     */
    private void parseLayoutElement(HtmlNode layout) {
        AttrMap mgr = layout.getAttributes();
        String result;
        result = mgr.getString(502, "");
        if (result.length() > 0) {
            showTitle = result.equalsIgnoreCase("true");
        }
        result = mgr.getString(511, "");
        if (result.length() > 0) {
            showNote = result.equalsIgnoreCase("true");
        }
        result = mgr.getString(512, "");
        if (result.length() > 0) {
            showSubtitle = result.equalsIgnoreCase("true");
        }
        result = mgr.getString(513, "");
        if (result.length() > 0) {
            if (result.equalsIgnoreCase("top")) {
                legendPosition = ReportConstants.RT_PROPAREA_TOP;
            } else if (result.equalsIgnoreCase("bottom")) {
                legendPosition = ReportConstants.RT_PROPAREA_BOTTOM;
            } else if (result.equalsIgnoreCase("right")) {
                legendPosition = ReportConstants.RT_PROPAREA_RIGHT;
            } else {
                legendPosition = ReportConstants.RT_PROPAREA_HIDDEN;
            }
        }
        result = mgr.getString(514, "");
        if (result.length() > 0) {
            if (result.equalsIgnoreCase("excel")) {
                xStyle = ReportConstants.RT_XSTYLE_EXCEL;
            } else {
                xStyle = ReportConstants.RT_XSTYLE_LABEL;
            }
        }
        result = mgr.getString(515, "");
        if (result.length() > 0) {
            showYAxisLine = result.equalsIgnoreCase("true");
        }
        result = mgr.getString(516, "");
        if (result.length() > 0) {
            // em values are taken as given; any other present value resets to the default (1em
            // gap, 0em spacing, 1em width).
            if (result.endsWith("em")) {
                gapSpec = result;
            } else {
                gapSpec = "1em";
            }
        }
        result = mgr.getString(523, "");
        if (result.length() > 0) {
            if (result.endsWith("em")) {
                spacingSpec = result;
            } else {
                spacingSpec = "0em";
            }
        }
        result = mgr.getString(521, "");
        if (result.length() > 0) {
            if (result.endsWith("em")) {
                columnWidthSpec = result;
            } else {
                columnWidthSpec = "1em";
            }
        }
        result = mgr.getString(517, "");
        if (result.length() > 0) {
            // The format is upper-cased, and a $VALUE anywhere enables labels with the text after
            // the first six characters as suffix; other formats turn labels off and clear the
            // suffix.
            result = result.toUpperCase();
            if (result.contains("$VALUE") == true) {
                labelFormat = ReportConstants.RT_LABELFORMAT_VALUE;
                String numFormat = result.substring(6); 
                labelSuffix = numFormat;
            } else {
                labelFormat = ReportConstants.RT_LABELFORMAT_NULL;
                labelSuffix = "";
            }
        }
        result = mgr.getString(518, "");
        if (result.length() > 0) {
            showGridLines = result.equalsIgnoreCase("true");
        }
        result = mgr.getString(525, "");
        if (result.length() > 0) {
            // Only the value y, in any case, rotates the value labels.
            rotateLabels = result.equalsIgnoreCase("y");
        }
        result = mgr.getString(600, "");
        if (result.length() > 0) {
            if (result.equalsIgnoreCase("original")) {
                yStyle = ReportConstants.RT_YSTYLE_ORIGINAL;
            } else {
                yStyle = ReportConstants.RT_YSTYLE_NORMAL;
            }
        }
    }
    
    /**
     * Computes the legend's footprint before layout. Top and bottom legends wrap their entries
     * across lines; a right-hand legend stacks them. When hidden, the size is 0 by 0.
     */
    private void computeLegendSize(Rect2 rect) {
        ChartCell cell;
        ChartRow row;
        int col, width, height;
        if (legendPosition == ReportConstants.RT_PROPAREA_TOP
                || legendPosition == ReportConstants.RT_PROPAREA_BOTTOM) {
            row = (ChartRow) rows.get(0);
            boolean newLine = true;
            width = 0;
            height = 0;
            for (int j = 0; j < row.cells.size(); j++) {
                // 计算行的高度
                cell = (ChartCell) row.cells.get(j);
                // The first entry opens a line; an entry that takes the running width to
                // rect.width or beyond starts another. Example: width 100 and entries 40 wide, gap
                // included, fit two per line, so three entries need two lines of height.
                int itemWidth = cell.legendRect.width + columnGap;
                width += itemWidth;
                if (width >= rect.width) {
                    height += cell.legendRect.height;
                    if (itemWidth >= rect.width) {
                        newLine = true;
                    }
                    width = itemWidth;
                } else if (newLine) {
                    height += cell.legendRect.height;
                    newLine = false;
                }
            }
            legendSize.width = rect.width;
            legendSize.height = height;
        } else if (legendPosition == ReportConstants.RT_PROPAREA_RIGHT) {
            row = (ChartRow) rows.get(0);
            width = 0;
            height = 0;
            for (col = 0; col < row.cells.size(); col++) {
                cell = (ChartCell) row.cells.get(col);
                // 计算行的高度
                height += cell.legendRect.height + gapPadding * 2;
                // A right-hand legend takes the first entry's width and stacks the entry heights,
                // each with two gapPaddings.
                width = width == 0 ? cell.legendRect.width : width;
            }
            legendSize.width = width;
            legendSize.height = height;
        } else {
            legendSize.width = 0;
            legendSize.height = 0;
        }
    }

    /**
     * Applies the page's color element over the preset; each attribute changes its color only when
     * present.
     */
    private void parseColorElement(HtmlNode color) {
        AttrMap mgr = color.getAttributes();
        String result;
        String bgColorValue = mgr.getString(505, "");
        if (bgColorValue.length() > 0) {
            bgColor = ColorUtil.parseColor(bgColorValue, 0, true);
        }
        String bgImageValue = mgr.getString(506, "");
        if (bgImageValue != null && bgImageValue.length() > 0) {
            bgImagePath = resolveUrl(bgImageValue, "");
            if (new File(bgImagePath).exists() == false) {
                bgImagePath = "";
            }
        }
        // A background color given without an image clears any preset image, so the color is what
        // gets drawn.
        if (bgColorValue.length() > 0 && bgImageValue.length() <= 0) {
            bgImagePath = "";
        }
        result = mgr.getString(507, "");
        if (result.length() > 0) {
            categoryColor = ColorUtil.parseColor(result, ColorDefaults.TEXT_COLOR, false);
        }
        result = mgr.getString(508, "");
        if (result.length() > 0) {
            valueColor = ColorUtil.parseColor(result, ColorDefaults.TEXT_COLOR, false);
            textColorSpec = result;
            // textColorSpec falls back to #000000 whenever the parsed value equals the default
            // text color, which is also the parse fallback.
            if(valueColor == ColorDefaults.TEXT_COLOR){
                textColorSpec = "#000000";
            }
        }
        result = mgr.getString(510, "");
        if (result.length() > 0) {
        	// 颜色无效或为透明时使用黑色
            if(ColorUtil.isValidColor(result) && !"transparent".equalsIgnoreCase(result))
            {
                textColorStr = result;
            }
            else
            {
                textColorStr = "black";
            }
        }
        result = mgr.getString(522, "");
        if (result.length() > 0) {
        	if(ColorUtil.isValidColor(result))
        	{
	            bgColorStr = result;
        	}else{
        		bgColorStr = "white";
        	}
        }
        result = mgr.getString(524, "");
        if (result.length() > 0) {
            gridColor = ColorUtil.parseColor(result, ColorDefaults.TEXT_COLOR, false);
        }
        result = mgr.getString(519, "");
        if (result.length() > 0) {
            ArrayList list = AppUtil.split(result, ';');
            if (list != null && list.size() > 0) {
                boolean reset = false;
                for(int i=0;i<list.size();i++){
                    //有一个颜色无效时，使用默认颜色
                    String data = (String)list.get(i);
                    // If any palette entry yields 0 (the fallback passed in) the whole list is
                    // replaced by the built-in five-color palette; otherwise the listed colors
                    // replace the palette.
                    if(ColorUtil.parseColor(data, 0, false) == 0){
                        reset = true;
                        break;
                    }
                }
                if (reset  == true) {
                    colors.clear();
                    // 设置默认值
                    list = AppUtil.split("#efddd9;#dfc3c0;#c1a8a4;#b1928f;#a07b73", ';');
                    if(list != null){
                        for(int i=0;i<list.size();i++){
                            String hexColor = (String)list.get(i);
                            ColorEntry info = new ColorEntry();
                            info.color = ColorUtil.parseColor(hexColor, 0, false);
                            if(hexColor != null && hexColor.length() > 0)
                            {
                                info.spec = hexColor;
                            }
                            colors.add(info);
                        }
                    }
                }else{
                    colors.clear();
                    //存在颜色则添加如colors中
                    for(int i=0;i<list.size();i++){
                        String hexColor = (String)list.get(i);
                        int rColor = ColorUtil.parseColor(hexColor, 0, false);
                        if(hexColor != null && hexColor.length() > 0 && rColor != 0)
                        {
                            ColorEntry info = new ColorEntry();
                            info.color = rColor;
                            info.spec = hexColor;
                            colors.add(info);
                        }
                    }
                }
            }
        }
    }


    /**
     * Positions each legend entry's box, color swatch and text in bitmap coordinates, using the
     * sizes set by computeLayout.
     */
    private void layoutLegend( Rect2 rect) {
        ChartCell cell;
        ChartRow row;
        int width, len, left, top;
        if (legendPosition == ReportConstants.RT_PROPAREA_TOP
                || legendPosition == ReportConstants.RT_PROPAREA_BOTTOM) {
            row = (ChartRow) rows.get(0);
            width = 0;
            for (int j = 0; j < row.cells.size(); j++) {
                cell = (ChartCell) row.cells.get(j);
                width += cell.legendRect.width;
            }
            len = (row.cells.size() - 1) * columnGap + width;
            // A legend that fits on one line is centered: width 300 and total length 200 start at
            // 50, measured from 0 rather than from rect.x.
            if (len <= rect.width) {
                left = (rect.width - len) / 2;
                top = rect.y;
                for (int j = 0; j < row.cells.size(); j++) {
                    cell = (ChartCell) row.cells.get(j);
                    cell.legendRect.x = left;
                    cell.legendRect.y = top;
                    cell.legendColorRect.x = cell.legendRect.x + smallPadding;
                    cell.legendColorRect.width = barPadding;
                    cell.legendColorRect.height = padding;
                    cell.legendColorRect.y = cell.legendRect.y + (cell.legendRect.height - padding) / 2;
                    cell.legendTextRect.x = cell.legendRect.x + barPadding + smallPadding * 2;
                    cell.legendTextRect.y = cell.legendRect.y;
                    left = cell.legendRect.width + columnGap + left;
                }
            } else {
                // 就直接统一使用平均间隔
                left = columnGap;
                top = rect.y;
                for (int j = 0; j < row.cells.size(); j++) {
                    cell = (ChartCell) row.cells.get(j);
                    cell.legendRect.x = left;
                    cell.legendRect.y = top;
                    cell.legendColorRect.x = cell.legendRect.x + smallPadding;
                    cell.legendColorRect.y = cell.legendRect.y;
                    cell.legendColorRect.width = barPadding;
                    cell.legendColorRect.height = padding;
                    cell.legendColorRect.y = cell.legendRect.y + (cell.legendRect.height - padding) / 2;
                    cell.legendTextRect.x = cell.legendRect.x + barPadding + smallPadding * 2;
                    cell.legendTextRect.y = cell.legendRect.y;
                    left += cell.legendRect.width + columnGap;
                    if (left > rect.width) {
                        // 折行
                        width = columnGap;
                        if (j == 0) {
                            top = rect.y;
                        } else {
                            ChartCell upcell = (ChartCell) row.cells.get(j - 1);
                            top = upcell.legendRect.height + top;
                        }
                        cell.legendRect.x = width;
                        cell.legendRect.y = top;
                        cell.legendColorRect.x = cell.legendRect.x + smallPadding;
                        cell.legendColorRect.y = cell.legendRect.y;
                        cell.legendColorRect.width = barPadding;
                        cell.legendColorRect.height = padding;
                        cell.legendColorRect.y = cell.legendRect.y + (cell.legendRect.height - padding) / 2;
                        cell.legendTextRect.x = cell.legendRect.x + smallPadding * 2 + barPadding;
                        cell.legendTextRect.y = cell.legendRect.y;
                        left = cell.legendRect.width + columnGap + width;
                    }
                }
            }

        } else if (legendPosition == ReportConstants.RT_PROPAREA_RIGHT) {
            // 就直接从右边的正中开始往下面排
            row = (ChartRow) rows.get(0);
            int totalHeight = 0;
            for (int j = 0; j < row.cells.size(); j++) {
                cell = (ChartCell) row.cells.get(j);
                totalHeight += cell.legendRect.height + gapPadding * 2;
            }
            left = rect.x;
            // A right-hand legend is centered vertically in rect using the total height measured
            // above, with one gapPadding between entries.
            top = (rect.height - totalHeight) / 2 + rect.y;
            for (int j = 0; j < row.cells.size(); j++) {
                cell = (ChartCell) row.cells.get(j);
                cell.legendRect.x = left;
                cell.legendRect.y = top;
                cell.legendColorRect.x = cell.legendRect.x + smallPadding;
                cell.legendColorRect.y = cell.legendRect.y;
                cell.legendColorRect.width = barPadding;
                cell.legendColorRect.height = padding;
                cell.legendColorRect.y = cell.legendRect.y + (cell.legendRect.height - padding) / 2;
                cell.legendTextRect.x = cell.legendRect.x + barPadding + smallPadding * 2;
                cell.legendTextRect.y = cell.legendRect.y;
                top = cell.legendRect.height + gapPadding + top;
            }
        }
    }

    /**
     * 画背景
     */
    private void drawChartBackground( Rect2 rect) {
        // Fills the whole bitmap first. With an image set, it draws an optional fill color and
        // then the image stretched over the bitmap. Otherwise it uses bgColor, or a fixed color
        // when bgColor is 0.
        clearPending();
        Rect2 rBack=new Rect2(0, 0, painter.width, painter.height);
        
        if (bgImagePath.length() > 0) {
        	if(bgVisible){
        		painter.drawRect(rBack,bgFillColor, 0, -1.0, Paint.Style.FILL);
        	}
            Drawable imageDrawable = ImageLoader2.getInstance().loadImage(bgImagePath, HtmlPage2.getCurrent());
            if (imageDrawable != null) 
            {
                imageDrawable.setBounds(rBack.x, rBack.y, rBack.right(), rBack.bottom());
                imageDrawable.draw(painter.canvas);
            }
        }
        else {
            if (bgColor == 0) {
            	if(bgVisible){
            		painter.drawRect(rBack,Color.rgb(252, 0, 255), 0, 0.0, Paint.Style.FILL);
            		// Setting bgColor to -1 here makes drawBackgroundImage copy the bitmap to the
            		// screen in the embedded mode; with bgVisible false it stays 0.
            		bgColor = -1;
            	}else{
            		painter.drawRect(rBack,Color.rgb(252, 0, 255), 0, 0.0, Paint.Style.FILL);
            	}
            } else {
                painter.drawRect(rBack, bgColor, 0, -1.0, Paint.Style.FILL);
            }
        }
    }

    /**
     * The title is drawn only when showTitle is set; initWithParent leaves it set even if the
     * title text is empty.
     */
    private void drawTitle( Rect2 rect) {
        if (showTitle) {
            painter.drawText(titleText, titleColor, rect, 50,
                                    50, titleStyle, -1, null);
        }
    }

    /**
     * Draws noteText when showNote is set; initWithParent clears showNote when that text is empty.
     */
    private void drawSubtitle( Rect2 rect) {
        if (showNote) {
            painter.drawText(noteText, noteColor, rect, 50, 50,
                                    noteStyle, -1, null);
        }
    }

    /**
     * Draws subtitleText when showSubtitle is set, vertically centered in rect using its measured
     * wrapped height.
     */
    private void drawNote( Rect2 rect){
        if(showSubtitle){
            Rect2 rect2 = new Rect2(rect);
            rect2.height = painter.measureTextHeight(subtitleStyle, subtitleText, rect.width, -1, null);
            rect2.y = rect.y + (rect.height - rect2.height)/2;
            painter.drawText(subtitleText, subtitleColor, rect2, 50, 50, subtitleStyle, -1, null);
        }
    }
    
    /**
     * Draws each category label under its group, skipping labels whose box would end past the
     * plot's right edge.
     */
    private void drawCategoryLabels( Rect2 rect) {
        ChartRow row;
        TextStyle tstyle = StringResources.shared.getTextStyle(8, AppUtil.scaleFontSize(1.0, getZoom()));
        for (int i = 1; i < rows.size(); i++) {
            row = (ChartRow) rows.get(i);
            if (row.labelRect.x + row.labelRect.width <= rect.x + rect.width) {
                painter.drawText(row.label, categoryColor, row.labelRect, 50, 50, tstyle, -1, null);
            }
        }
    }
    
    // 画图例
    private void drawColumns( Rect2 rect) {
        // Draws the legend entries with their swatches and sets each series' color. Colors go by
        // index while the palette lasts; outside preview mode, series past the palette cycle from
        // its start.
        TextStyle tstyle = StringResources.shared.getTextStyle(8, AppUtil.scaleFontSize(1.0, getZoom()));
        ChartRow row;
        ChartCell cell;
        int colIndex = 0;
        if (legendPosition != ReportConstants.RT_PROPAREA_HIDDEN) {
            row = (ChartRow) rows.get(0);
            for (int j = 0; j < row.cells.size(); j++) {
                cell = (ChartCell) row.cells.get(j);
                painter.drawText(cell.text, valueColor, cell.legendTextRect, 50,
                                        50, tstyle, -1, null);
                if (j >= 0 && j < colors.size()) {
                    cell.color = ((ColorEntry) colors.get(j)).color;
                } else {
                    // 说明在指定颜色的时候，颜色不够用，继续使用默认的颜色设置
                    if (previewMode == false) {
                        // 在非浏览模式需要动态的计算颜色
                        // 注意当前是用了多少列的颜色
                        if (colIndex >= 0 && colIndex < colors.size()) {
                            cell.color = ((ColorEntry) colors.get(colIndex)).color;
                            colIndex++;
                            if (colIndex >= colors.size()) {
                                colIndex = 0;
                            }
                        } else {
                            cell.color = ColorDefaults.TEXT_COLOR;
                        }
                    }
                }
                painter.drawRect(cell.legendColorRect, cell.color, 0, -1.0, Paint.Style.FILL);
            }
        }
    }


    /**
     * Fills each bar whose right edge lies strictly left of the plot's right edge; bars that do
     * not fit are dropped rather than clipped.
     */
    private void drawColumnFills( Rect2 rect) {
        ChartCell cell;
        ChartRow row;
        for (int i = 1; i < rows.size(); i++) {
            row = (ChartRow) rows.get(i);
            for (int j = 0; j < row.cells.size(); j++) {
                cell = (ChartCell) row.cells.get(j);
                if (cell.barRect.x + cell.barRect.width < plotArea.x + plotArea.width) {
                    painter.drawRect(cell.barRect, cell.color, 0, -1.0,
                            Paint.Style.FILL);
                }
            }
        }
    }

    /**
     * Places the table cells, one table row per series. The name cell comes first and then one
     * cell per category, each followed by a gap that takes room but has no line. top moves down
     * after the last category.
     */
    private void layoutExcelCells( Rect2 rect) {
        ChartCell cell;
        ChartRow row;
        int left, top;
        if (xStyle == ReportConstants.RT_XSTYLE_EXCEL) {
            left = rect.x;
            top = rect.y;
            // 重新布局
            for (int j = 0; j < columns.size(); j++) {
                for (int i = 0; i < rows.size(); i++) {
                    row = (ChartRow) rows.get(i);
                    if (i == 0) {
                        // 名称
                        if (j >= 0 && j < row.cells.size()) {
                            cell = (ChartCell) row.cells.get(j);
                            cell.legendRect.width = cell.excelRect.width;
                            cell.legendRect.height = cell.excelRect.height;
                            cell.legendRect.x = left;
                            cell.legendRect.y = top;
                            cell.legendColorRect.x = smallPadding + left;
                            cell.legendColorRect.width = padding;
                            cell.legendColorRect.height = padding;
                            cell.legendColorRect.y = cell.legendRect.y
                                    + (cell.excelRect.height - cell.legendColorRect.height) / 2;
                            cell.excelRect.x = left;
                            cell.excelRect.y = top;
                            // 向后移动
                            left += cell.excelRect.width + gapSize;// gap没有划线，需要占用位置
                        }
                    } else {
                        // 数字列
                        if (j >= 0 && j < row.cells.size()) {
                            cell = (ChartCell) row.cells.get(j);
                            // Value cells get legend boxes too, with the swatch square padding
                            // pixels on a side, positioned like the name cell's.
                            cell.legendRect.width = barPadding + smallPadding * 2
                                    + cell.excelRect.width;
                            cell.legendRect.height = cell.excelRect.height;
                            cell.legendRect.x = left;
                            cell.legendRect.y = top;
                            cell.legendColorRect.x = smallPadding + left;
                            cell.legendColorRect.y = cell.legendRect.y
                                    + (cell.excelRect.height - cell.legendColorRect.height) / 2;
                            cell.legendColorRect.width = padding;
                            cell.legendColorRect.height = padding;
                            cell.excelRect.x = left;
                            cell.excelRect.y = top;
                            // 向后移动
                            left += categoryWidth + gapSize;
                            if (i == rows.size() - 1) {
                                // 是最后一行了，需要增加top的位置了
                                top += cell.excelRect.height;
                                left = rect.x;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * The style sheet width, resolved against the screen width; zero or less falls back to the
     * full screen width.
     */
    private int getAvailableWidth()  {
        int availableWidth = AppUtil.getScreenWidth();
        int width = styleSheet.getWidth(availableWidth, -1);
        if(width <= 0){
            width = availableWidth;
        }
        return width;
    }

    /**
     * Used in preview mode: takes the settings of the view that opened this page. rows, columns,
     * colors and the size objects are the same objects, not copies, so layout and selection flags
     * set here also change the source view's cells.
     */
    private void copyFromParent() {
        HtmlPage2 page;
        ColumnChartView root;
        page = getPage();
        if (page != null && page.sourceView != null) {
            // 直接拷贝某些必要的参数
            root = (ColumnChartView) page.sourceView;
            this.rows = root.rows;
            this.bgColor = root.bgColor;
            this.bgImagePath = root.bgImagePath;
            this.legendPosition = root.legendPosition;
            this.xStyle = root.xStyle;
            this.showYAxisLine = root.showYAxisLine;
            this.gapSpec = root.gapSpec;
            this.showGridLines = root.showGridLines;
            this.labelSuffix = root.labelSuffix;
            this.categoryColor = root.categoryColor;
            this.valueColor = root.valueColor;
            this.textColorSpec = root.textColorSpec;
            this.textColorStr = root.textColorStr;
            this.showTitle = root.showTitle;
            this.titleText = root.titleText;
            this.titleStyle = root.titleStyle;
            this.titleColor = root.titleColor;
            this.showNote = root.showNote;
            this.noteText = root.noteText;
            this.noteStyle = root.noteStyle;
            this.noteColor = root.noteColor;
            this.showSubtitle = root.showSubtitle;
            this.subtitleText = root.subtitleText;
            this.subtitleStyle = root.subtitleStyle;
            this.subtitleColor = root.subtitleColor;
            this.measuredHeight = root.measuredHeight;
            this.columnWidth = root.columnWidth;
            this.gridColor = root.gridColor;
            this.valueMax = root.valueMax;
            this.valueMin = root.valueMin;
            this.labelWidth = root.labelWidth;
            this.categoryWidth = root.categoryWidth;
            this.excelSize = root.excelSize;
            this.columns = root.columns;
            this.gapSize = root.gapSize;
            this.labelColumn = root.labelColumn;
            this.columnSpacing = root.columnSpacing;
            this.spacingSpec = root.spacingSpec;
            this.labelFormat = root.labelFormat;
            this.labelSuffix = root.labelSuffix;
            this.columnWidthSpec = root.columnWidthSpec;
            this.bgColorStr = root.bgColorStr;
            this.pendingRow = root.pendingRow;
            this.pendingCell = root.pendingCell;
            this.htmlView = root.getPage();
            this.rotateLabels = root.rotateLabels;
            this.colors = root.colors;
            this.groupSpan = root.groupSpan;
            this.groupWidth = root.groupWidth;
            this.yAxisWidth = root.yAxisWidth;
            this.barPadding = root.barPadding;
            this.legendSize = root.legendSize;
            this.categorySize = root.categorySize;
            this.yTitleWidth = root.yTitleWidth;
            this.yStyle = root.yStyle;
        }
    }
	
	/*******	系统函数	******/
	@Override
	public int getDefaultStyle(int mode, Context context)  {
		// Mode 0 gives the measured width; mode 1 gives the styled height, or else the screen
		// height minus the toolbar when the title bar shows, or else the full screen height. Other
		// modes give 0.
		int size;
		switch (mode) {
		case 0:
			this.measuredWidth = getAvailableWidth();
			size = this.measuredWidth;
			break;
		case 1:
			int availableHeight = AppUtil.getScreenHeight();
			int height = styleSheet.getHeight(availableHeight , -1);
			if (height > 0) {//带有高度样式
			    this.measuredHeight = height;
			    size = this.measuredHeight;
			}else if(AppConfig2.getInstance().titleBarVisible == true){
				 this.measuredHeight = availableHeight - AppConfig2.getInstance().toolbarHeight;
				 size = this.measuredHeight;
			}else{
			    this.measuredHeight = availableHeight;
				size = this.measuredHeight;
			}
			break;
		default:
			size = 0;
			break;
		}
		return size;
	}
	
	/**
	 * Draws the chart for rect. In preview mode, the first call with data sizes and renders the
	 * large bitmap; every call then redraws the selection marks and copies the scrolled window.
	 * Otherwise it shows a wait icon until HTTP data arrives and afterwards renders the bitmap at
	 * rect's size once.
	 */
	@Override
	public void onDraw(Painter painterView, Rect2 rect, Context context, Callback callback)  {
		// chartSize is reset to rect on each call; showCellPopup adds its origin to the touch
		// point.
		chartSize.set(rect);
		if (previewMode) {
			if (rows.size() > 1) {
				viewBounds.set(rect);// 保存位置信息
				if (!loaded) {
					loaded = true;
					// A preview with neither background color nor image gets the default
					// background color, so drawBackgroundImage's condition holds.
					if (bgColor == 0 && bgImagePath.length() <= 0) {
						bgColor = ColorDefaults.BACKGROUND_COLOR;
					}
					computeChartSize();
					initBitmap(chartSize);
					scrollOffset.x = 0;
					scrollOffset.y = 0;
				}
				drawHighlights();
				// Example: scroll offset (120, 0) and a 360 by 600 view copy the bitmap's region
				// from (120, 0) to (480, 600).
				srcRect.set(scrollOffset.x, scrollOffset.y, scrollOffset.x + rect.width, scrollOffset.y + rect.height);
				dstRect.set(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
				painterView.drawBitmapRegion(bitmap, srcRect, dstRect);
			}
		} else {
			// 数据未返回时先显示等待图片
			if (dataSource == ReportConstants.RT_USEHTTPDATA) {
				Rect2 rint = new Rect2();
				// The wait icon is 16 by 16 scaled pixels, cut down to rect when rect is smaller.
				rint.width = AppUtil.scaleX(16);
				rint.height = AppUtil.scaleY(16);
				if (rint.width > rect.width) {
					rint.width = rect.width;
				}
				if (rint.height > rect.height) {
					rint.height = rect.height;
				}
				painterView.drawRect(rect, ColorDefaults.BACKGROUND_COLOR, 0, -1.0, Paint.Style.FILL);
				rint.x = rect.x;
				rint.y = rect.y;
				Drawable image = ImageLoader2.getInstance().loadSystemImage(ImageKind.SYSTEM_IMAGE_WAIT, HtmlPage2.getCurrent());
				if (image != null) {
					painterView.drawImage(image, painterView.getClip(), rint, this);
				}
			} else if (rows.size() > 1) {
				if (!loaded) {
					loaded = true;
					// In the embedded mode the bitmap matches the view rect, so all positions stay
					// relative to it.
					initBitmap(rect);// 坐标为相对值
				}
				drawBackgroundImage(painterView, rect);// 绝对值
			}
		}
	}
	
	/**
	 * Reads the block node's configuration and starts loading data. A boolean attribute on the
	 * node selects preview mode, which copies everything from the source view instead.
	 */
	@Override
	public void initWithParent(HtmlView2 view, Context context) {
		super.initWithParent(view, context);
		HtmlNode mChildNode, root, node;
		root = blockNode;
		previewMode = root.getAttributes().getBoolean(520, false);
		if (previewMode) {
			copyFromParent();
		} else {
			String nodeName, data;
			int mchild = root.getChildCount();
			if (mchild > 0) {
				for (int i = 0; i < mchild; i++) {
					mChildNode = root.getChild(i);
					if (mChildNode != null) {
						nodeName = mChildNode.getName();
						if (nodeName.equalsIgnoreCase("source")) {
							parseDataNode(mChildNode);
						} else if (nodeName.equalsIgnoreCase("title")) {
							parseTitleNode(mChildNode);
						} else if (nodeName.equalsIgnoreCase("data")) {
							// A data child only records the node; like the other sources it is
							// parsed after the loop, because parseData needs the column mappings
							// read from the source child.
							parseDataSection(mChildNode);
						} else if (nodeName.equalsIgnoreCase("biconfig")) {
							AttrMap mgr = mChildNode.getAttributes();
							// The presets come first and the nested layout and color elements are
							// applied after them, so the page's own attributes win.
							layoutClass = mgr.getString(500, "");
							applyLayoutStyle(layoutClass);
							colorClass = mgr.getString(501, "");
							applyColorStyle(colorClass);
							int mcount = mChildNode.getChildCount();
							for (int j = 0; j < mcount; j++) {
								node = mChildNode.getChild(j);
								if (node != null) {
									data = node.getName();
									if (data.equalsIgnoreCase("layout")) {
										parseLayoutElement(node);
									} else if (data.equalsIgnoreCase("color")) {
										parseColorElement(node);
									}
								}
							}
						}
					}
				}
				// The table style shows series names in the table, so the legend is hidden.
				if (xStyle == ReportConstants.RT_XSTYLE_EXCEL) {
					legendPosition = ReportConstants.RT_PROPAREA_HIDDEN;
				}  
				// 当subTitle或note为空的时候，不强制显示
				if (showSubtitle == true) {
					if (this.subtitleText == null || this.subtitleText.length() <= 0) {
						showSubtitle = false;
					}
				}
				if (showNote == true) {
					if (this.noteText == null || this.noteText.length() <= 0) {
						showNote = false;
					}
				}
				if(columns.size() == 1){//只有一列时，列间隔、间距不起作用
				    columnSpacing = 0;
				    spacingSpec = "0em";
				}
				// Local data is read and parsed at once. HTTP data is requested with this view as
				// listener and arrives in onDataReceived. The error sources load nothing.
				if (dataSource == ReportConstants.RT_USELOCALDATA) {
					parseData(FileUtil.readData(dataUrl, context));
				} else if (dataSource == ReportConstants.RT_USEHTTPDATA) {
					HtmlPage2 page = getPage();
					if (page != null) {
						NetRequest request = new NetRequest(page.appId, 9);
						request.params.put("appid", page.appId);
						request.params.put("url", dataUrl);
						request.method = 3;
						if (page.charset.length() > 0) {
							request.params.put("charset", page.charset);
						}
						request.flags = 0;
						request.page = page;
						request.listener = this;
						request.appId = page.appId;
						MessageDispatcher.getInstance().sendMessage(3, request, context);
					}
				}else if (dataSource == ReportConstants.RT_ERROR) {
					
				}
			}
		}
	}
	
	@Override
	public void onDataReceived(byte[] data, int len1, int len2, String url)  {
		parseData(data);
		// 通知页面重绘
		RedrawRequest request = new RedrawRequest();
		request.needLayout = true;
		request.needRepaint = true;
		postRedraw(request);
		dataSource = ReportConstants.RT_USELOCALDATA;
	}
	
	@Override
	public boolean onEvent(TouchDownEvent event) {
		if(previewMode){
			super.setFocus(true);
			dragging = true;
			needsRedraw = false;
			touchStart.x = event.x;
			touchStart.y = event.y;
			touchLast.x = event.x;
			touchLast.y = event.y;
			ChartRow row;
			// 计算出当前的x,y绝对坐标
			int x = scrollOffset.x + event.x;
			int y = scrollOffset.y + event.y;
			for (int i = 1; i < rows.size(); i++) {
				row = (ChartRow) rows.get(i);
				if (row.bounds.contains(x, y)) {
					// The previously touched cell's selected flag is cleared before the new touch
					// is recorded.
					if (touchedRow >= 1 && touchedRow < rows.size()) {
						ChartRow preRow = (ChartRow) rows.get(touchedRow);
						if (touchedCell >= 0 && touchedCell < preRow.cells.size()) {
							ChartCell preCell = (ChartCell) preRow.cells
									.get(touchedCell);
							preCell.selected = false;
						}
					}
					touchedRow = i;
					for (int j = 0; j < row.cells.size(); j++) {
						ChartCell cell = (ChartCell) row.cells.get(j);
						if (cell.barRect.contains(x, y)) {
							touchedCell = j;
						}
					}
					needRedrawSelection();
					redrawPending();
				}
			}
		}
		return true;
	}

	@Override
	public boolean onEvent(TouchMoveEvent event)  {
		boolean ret = false;
		int x;
		int y;
		if(dragging && previewMode){
			x = touchStart.x  - event.x;
			y = touchStart.y - event.y;
			if(Math.abs(x)>=5){
				touchStart.x = event.x;
				needsRedraw = true;		
				scrollOffset.x +=x;
				// 右侧不越界
				if ((scrollOffset.x + viewBounds.width) > bitmapWidth) {
					scrollOffset.x = bitmapWidth - viewBounds.width;
				}
				// 左侧越界
				if(scrollOffset.x <= 0){
					scrollOffset.x = 0;
				}
			}
			if(Math.abs(y)>=5){
				touchStart.y = event.y;
				needsRedraw = true;
				scrollOffset.y += y;
				// 底部不越界
				if (scrollOffset.y + viewBounds.height > bitmapHeight) {
					scrollOffset.y = bitmapHeight - viewBounds.height;
				}
				// 顶部不越界
				if (scrollOffset.y <= 0) {
					scrollOffset.y = 0;
				}
			}
			redrawPending();
			ret = needsRedraw;
		}
		return ret;
	}

	
	@Override
	public boolean onEvent(TouchUpEvent event) {
		if (isFocusedOnTouch() || hitTest(event.x, event.y))
		{
			if(previewMode){
				if (dragging) {
					if (touchedRow >= 1 && touchedRow < rows.size()) {
						ChartRow rowtouch = (ChartRow) rows.get(touchedRow);
						if (touchedCell >= 0 && touchedCell < rowtouch.cells.size()) {
							ChartCell cellTouch = (ChartCell) rowtouch.cells.get(touchedCell);
							cellTouch.selected = false;
						}
					}
					// The touch state is cleared before hit testing, so the next draw shows no
					// touch outline.
					touchedRow = -1;
					touchedCell = -1;
					redrawPending();
					Rect2 rowRect = null;
					Rect2 cellRect = null;
					ChartRow row;
					ChartCell cell;
					HtmlPage2 page;
					// 计算出当前的x,y绝对坐标
					int x = scrollOffset.x + event.x;
					int y = scrollOffset.y + event.y;
					for (int i = 1; i < rows.size(); i++) {
						row = (ChartRow) rows.get(i);
						rowRect = new Rect2(row.bounds);
						// Short rows and bars are hit-tested as at least 10 pixels tall, grown
						// upward with the bottom kept; a bar 4 high at y 200 is tested from 194
						// with height 10.
						if (rowRect.height <= 10) {
							int pos = 10 - rowRect.height;
							rowRect.height = 10;
							rowRect.y -= pos;
						}
						if (rowRect.contains(x, y)) {
							for (int j = 0; j < row.cells.size(); j++) {
								cell = (ChartCell) row.cells.get(j);
								cellRect = new Rect2(cell.barRect);
								if(cellRect.height<=10){
									int pos = 10-cellRect.height;
									cellRect.height = 10;
									cellRect.y -= pos;
								}
								if (cellRect.contains(x, y)) {
									if(cell.hasLink){
										String url = resolveUrl(cell.linkUrl , "");
										//需要判断链接是否指向javascript
										if(url.startsWith("javascript:") == true){
											AttrItem item = buildLinkItem(url, "", "", cell.linkTarget);
											if(item!= null){
												item.charset = this.charset;
												htmlView.openLink(item, this, false, GaeaManager.getAppContext());
											}
										}else{
											page = getPage();
											AttrItem item = new AttrItem(url, (short) cell.linkTarget, page.appId);
											if( item != null ){
												page.openLink(item, this, false, GaeaManager.getAppContext());
											}
										}
									}else{
										//需要将相对坐标转为绝对坐标
										x = viewBounds.x + event.x;
										y = event.y + viewBounds.y;
										showCellPopup(x,y, cell);
									}
								}
							}
							return true;
						}
					}
				}
			}else{
				openChartReport();
			}
			needsRedraw = false;
			dragging = false;
		}
		return true;
	}

	@Override
	public void release() {
		if (!previewMode) {
			super.release();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		canvas = null;
		painter = null;
		htmlView = null;
		srcRect = null;
		dstRect = null;
	}

    // ---- The column chart's own state.

    /** The chart's node. */
    public HtmlNode blockNode = node;
    /** The kind of chart (a column chart). */
    public ReportConstants chartType;
    /** Where the data comes from, in what form, and how the axes are shown. */
    public ReportConstants dataSource;
    /**
     * Set by parseDataNode or parseDataSection and chooses the branch taken in parseData.
     */
    public ReportConstants dataFormat;
    public ReportConstants xStyle;
    /**
     * Set from a layout attribute to original or normal, and copied into preview views.
     */
    public ReportConstants yStyle;
    /** Where the legend is placed. */
    public ReportConstants legendPosition;
    /**
     * layoutClass and colorClass name the presets read from biconfig.xml.
     */
    public String layoutClass;
    public String colorClass;
    /** The data rows (ChartRow), the columns drawn and the palette (ColorEntry). */
    public ArrayList rows = new ArrayList();
    /**
     * columns holds Column mappings from the source node; its order fixes the cell order in each
     * row and so the palette index of each series.
     */
    public ArrayList columns = new ArrayList();
    public ArrayList colors = new ArrayList();
    /**
     * Zero-based index of the cell holding each row's category label.
     */
    public int labelColumn;
    /**
     * 0 means no background color; initBitmap's background step and drawBackgroundImage both test
     * it.
     */
    public int bgColor;
    public int bgFillColor;
    public boolean bgVisible;
    public String bgImagePath;
    /**
     * bgColorStr and textColorStr are CSS color strings written into the popup page's body style.
     */
    public String bgColorStr;
    public String textColorStr;
    public int categoryColor;
    public int gridColor;
    public int noteColor;
    public boolean showYAxisLine;
    /** Paddings, gaps and widths of the parts of the chart. */
    private int padding;
    public int barPadding;
    public int smallPadding;
    public int gapPadding;
    /**
     * Horizontal space between legend entries in the top and bottom layouts.
     */
    public int columnGap;
    /**
     * Wrap width for series names in the table and in a right-hand legend, and part of yAxisWidth.
     */
    public int labelWidth;
    public int yAxisWidth;
    public int yTitleWidth;
    public Rect2 chartSize;
    /** The part of the chart's bitmap shown, and whether a drag scrolls it. */
    public Rect2 viewBounds = new Rect2();
    /**
     * True from touch down in preview mode until touch up; move events scroll only while it is
     * set.
     */
    public boolean dragging;

    /** Whether the chart's sizes scale with the screen, as {@link #isScaled}. */
    private boolean getZoom() {
        return isScaled();
    }

    /** Lays out and redraws the chart as the request asks, as {@link #refreshView(RedrawRequest)}. */
    private void postRedraw(RedrawRequest request) {
        refreshView(request);
    }

    private void redrawPending() {
        requestRedraw();
    }

    /** The selected column changed: it is drawn anew. */
    private void needRedrawSelection() {
        // Only marks the view as needing a redraw; the repaint itself is asked for by
        // redrawPending.
        needsRedraw = true;
    }

    /** Whether the chart holds the touch begun on it. */
    private boolean isFocusedOnTouch() {
        // A view counts as holding the touch while dragging or focused, even when the release
        // lands outside its bounds.
        return dragging || focused;
    }

    /** A link item for a cell's link, as {@link #createLink}. */
    private AttrItem buildLinkItem(String path, String linkType, String fileNameHint, int target) {
        // The target is narrowed to short, as createLink expects.
        return createLink(path, linkType, fileNameHint, (short) target);
    }

    /** Whether a point lies on the chart. */
    private boolean hitTest(int x, int y) {
        // viewBounds is set only on preview draws, so outside preview mode this test uses its
        // initial empty rectangle.
        return viewBounds.contains(x, y);
    }

	/**
	 * Reads a source node: its "type" (xml or csv) gives the data's form and its src (or href)
	 * the data file, fetched over http or read from the app's files.
	 */
	private void parseDataNode(HtmlNode node) {
		// A type other than xml or csv leaves dataFormat unchanged, and a missing URL leaves
		// dataSource unchanged. isLocalPath decides between a file read and an HTTP request.
		AttrMap attrs = node.getAttributes();
		String type = attrs.getString(204, "").trim();
		if (type.equalsIgnoreCase("xml")) {
			dataFormat = ReportConstants.RT_XML;
		} else if (type.equalsIgnoreCase("csv")) {
			dataFormat = ReportConstants.RT_CSV;
		}
		String url = attrs.getString(253, "").trim();
		if (url.length() == 0) {
			url = attrs.getString(216, "").trim();
		}
		if (url.length() > 0) {
			dataUrl = resolveUrl(url);
			dataSource = isLocalPath(dataUrl) ? ReportConstants.RT_USELOCALDATA : ReportConstants.RT_USEHTTPDATA;
		}

		// its children map the data's columns to the chart's columns and the rows' labels
		labelColumn = readColumnMappings(node, columns, labelColumn);
	}

	@Override
	protected ColumnMapping newColumnMapping() {
		// Column objects are created so parseData can cast each entry of columns to Column and
		// read its letters.
		return new Column();
	}

	/** Reads a title node: its text is the chart's title. */
	private void parseTitleNode(HtmlNode node) {
		// Blank or whitespace-only text keeps the previous title.
		String text = node.getText();
		if (text != null && text.trim().length() > 0) {
			titleText = text.trim();
		}
	}

	/** Reads a data node: its rows are the chart's data, held inline in the page and so read at once. */
	private void parseDataSection(HtmlNode node) {
		// The node branch of parseData reads dataNode directly and ignores the bytes passed to it,
		// so the local read in initWithParent does not affect this case.
		dataNode = node;
		dataFormat = ReportConstants.RT_ELMENT;
		dataSource = ReportConstants.RT_USELOCALDATA;
	}
}
