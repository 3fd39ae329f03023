/*
 * Renders a curve chart of tabular data into an off-screen bitmap. It shows the bitmap either
 * fitted into its page box or, in a preview page, as a scrollable window onto a larger bitmap.
 * initWithParent reads the chart node's source, title, data and biconfig children and applies
 * layout and colour classes from the bundled biconfig.xml, with per-node overrides; it then parses
 * local data at once or requests it over the network and parses it in onBytesReceived. parseData
 * turns each data row into a CurveSeries holding one DataNode per column mapping. Row 0 supplies
 * the legend and table-header entries, and each mapping is drawn as one curve across rows 1
 * onward. The first onDraw builds the bitmap in initBitmap, whose layout passes must run in order
 * because each fills rectangles the next one reads; touch handlers then pan, highlight and open
 * links or tips, and a chart in inline-data mode copies its state from its page's sourceView,
 * which showPreviewPage sets to this view.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.welmerex.gaea.client.core.event.RequestType;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.parser.LinkAction;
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
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.NumberUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChartView extends BaseView2 {
    /**
     * Shape names that computeDataRange cycles over the series and header nodes. It starts as the
     * four names split in the constructor and is replaced by a layout class or a node attribute.
     * In inline-data mode copyFromSibling makes it the same list object as the source chart's, and
     * release clears it only outside that mode.
     */
    public ArrayList shapeNames;
    /**
     * Page of the chart copied in copyFromSibling; in inline-data mode, javascript: links on nodes
     * are opened through this page rather than this view's own page.
     */
    public HtmlPage2 ownerPage;
    /**
     * Series index and node index of a selection that drawSelection outlines with a thick border
     * while this view has focus; -1 means none, and both are copied from the source chart in
     * inline-data mode.
     */
    private int rowIndexA;
    private int rowIndexB;
    /**
     * Reused on every inline draw so that blitting the visible part of the bitmap allocates no new
     * rectangles.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    /**
     * Painter bound to chartCanvas, created in initBitmap; every layout measurement and drawing
     * pass of the chart goes through it rather than through the painter that onDraw receives.
     */
    private Painter drawer;
    /**
     * Copy of the series area that layoutAreas computes; drawSeriesLabels places row labels under
     * it and layoutExcelCells starts the data cells at its x, so it must be set before either
     * runs.
     */
    private Rect2 plotRect;
    /**
     * Node last drawn as selected. drawSelection outlines it in the background colour before
     * drawing the new selection, which paints over the earlier highlight on the bitmap.
     */
    private int selectedRow;
    private int selectedCol;
    /**
     * Node highlighted on the previous draw; drawSelection outlines it in the background colour
     * before highlighting the node now under the finger.
     */
    private int hoverRow;
    private int hoverCol;
    /**
     * Series and node currently under the finger, found by the touch-down hit test and reset to -1
     * on touch-up; drawSelection copies them into hoverRow and hoverCol after drawing.
     */
    private int hoverSeries;
    private int hoverNode;
    /**
     * Length of the short line drawn on each side of a node shape in legend and table icons, so an
     * icon is padding, node, padding wide.
     */
    private int padding;
    /**
     * Set from the chart node's boolean attribute in initWithParent. When true, the chart copies
     * its state from another chart, draws a larger scrollable bitmap, and reacts to touches node
     * by node.
     */
    private boolean useInlineData;
    private Canvas chartCanvas;
    private Bitmap chartBitmap;
    /**
     * Size of the current bitmap, used as the far limit when clamping scrollOffset during a pan.
     */
    private int chartWidth;
    private int chartHeight;
    /**
     * Stroke width of the curves; readLayoutAttrs clamps it to 1..5, while a layout class sets it
     * unclamped.
     */
    public int curveLineWidth;
    /**
     * Size of the title text measured in layoutChart at the chart's full width.
     */
    public Size titleBounds;
    /**
     * Horizontal step given to each data row along the x axis. layoutLabels sets it equal to
     * cellWidth, and layoutChart uses the value copied from the source chart before that.
     */
    public int columnWidth;
    /**
     * RT_LABELFORMAT_VALUE makes drawValueLabels write each value above its node with labelSuffix
     * appended; RT_LABELFORMAT_NULL draws no value labels.
     */
    public RequestType labelFormat;
    public String labelSuffix;
    /**
     * Whether drawYAxisLabels writes the step values beside the grid lines.
     */
    public boolean showYLabels;

    public ChartView(HtmlNode node) {
        super(node);
        flags |= 1;

        // These error values stay until a source or data node sets real ones. With them,
        // initWithParent neither reads nor requests data, and onDraw never takes its network-wait
        // branch.
        chartType = RequestType.RT_CURVECHART;
        dataFormat = RequestType.RT_ERROR;
        dataSource = RequestType.RT_USEDATAERROR;

        titleText = "";
        dataUrl = "";
        dataNode = null;
        maxValue = 0.0;
        minValue = 0.0;
        useInlineData = false;

        shapeNames = new ArrayList();
        layoutClassName = "";
        colorClassName = "";
        labelColumnIndex = 0;
        ownerPage = null;
        // -1 means no selection and no node under the finger; drawSelection only draws indexes
        // from 1 for series and from 0 for nodes.
        rowIndexA = -1;
        rowIndexB = -1;
        hoverSeries = -1;
        hoverNode = -1;

        // Sizes are scaled to the screen so the layout keeps its proportions across densities.
        innerGap = AppUtil.scaleWidth(2);
        rowSpacing = AppUtil.scaleHeight(4);
        nodeSize = AppUtil.scaleWidth(8);
        padding = AppUtil.scaleWidth(5);

        // The icon is one node shape with padding on each side; with a scale of 1 it is 8 + 2 × 5
        // = 18 units wide. drawLegend and drawTableGrid draw it as line, node, line in that space.
        legendIconSize = nodeSize + padding * 2;

        showTitle = false;
        titleText = "";
        // All three text styles start at size 8 scaled with the view. copyFromSibling can replace
        // them with the source chart's styles.
        titleStyle = StringResources.defaultInstance.createStyle(8, AppUtil.scale(1.0, this.isScaled()));
        titleColor = ColorDefaults.DEFAULT_COLOR;

        showSubtitle = false;
        subtitleText = "";
        subtitleStyle = StringResources.defaultInstance.createStyle(8, AppUtil.scale(1.0, this.isScaled()));
        subtitleColor = ColorDefaults.DEFAULT_COLOR;

        showFooter = false;
        footerText = "";
        footerStyle = StringResources.defaultInstance.createStyle(8, AppUtil.scale(1.0, this.isScaled()));
        footerColor = ColorDefaults.DEFAULT_COLOR;

        legendArea = RequestType.RT_PROPAREA_HIDDEN;
        xStyle = RequestType.RT_XSTYLE_LABEL;
        showAxisY = false;
        showGridLines = false;
        labelSuffix = "";
        labelFormat = RequestType.RT_LABELFORMAT_NULL;
        backgroundImage = "";
        backgroundColor = 0;
        axisColor = ColorDefaults.DEFAULT_COLOR;
        seriesLabelColor = ColorDefaults.DEFAULT_COLOR;

        valueColor = ColorDefaults.DEFAULT_COLOR;
        textColorHex = "#000000";
        bgColorHex = "#FFFFFF";
        curveLineWidth = 1;

        // Default shape order for the curves. Entry 0 is "null", so the first data series gets
        // RT_CURVENODES_NULL and drawNode draws no node for it, while the first header node maps
        // to RT_CURVENODES_LINE.
        ArrayList shapesList = AppUtil.splitToList("null;round;triangle;rectangle", (char) 0x3B);
        for (int i = 0; i < shapesList.size(); i++) {
            String sName = (String) shapesList.get(i);
            shapeNames.add(sName);
        }

        showYLabels = true;
        // Vertical distance between grid lines. drawGridLines, drawYAxisLabels and drawCurves all
        // step by it, so one axis step of values always spans this many pixels.
        gridSpacing = AppUtil.scale(1.0, this.isScaled()) * 2;
        // Each data row takes a column 2em wide, the least a column chart's category takes.
        cellWidth = gridSpacing;
    }

    /**
     * Uses the style sheet's width resolved against the screen width and falls back to the full
     * screen width when the style gives zero or less.
     */
    private int getDefaultWidth() {
        int parentWidth = AppUtil.getScreenWidth();

        int styleWidth = styleSheet.getWidth(parentWidth, -1);
        if (styleWidth <= 0) {
            styleWidth = parentWidth;
        }

        return styleWidth;
    }

    @Override
    public int getDefaultStyle(int defaultStyleId, Context context) {
        // Id 0 asks for the width and id 1 for the height. The result is also cached in rowIndex
        // or spacing, and any other id gives 0.
        switch (defaultStyleId) {
            case 0: {
                rowIndex = getDefaultWidth();
                return rowIndex;
            }
            case 1: {
                int parentHeight = AppUtil.getScreenHeight();
                int styleHeight = styleSheet.getHeight(parentHeight, -1);
                if (styleHeight > 0) {
                    spacing = styleHeight;
                    return spacing;
                } else {
                    // With no height in the style, a full-screen app loses listHeight from the
                    // screen height, while otherwise the whole screen height is used.
                    if (AppConfig2.getInstance().isFullScreen) {
                        spacing = parentHeight - AppConfig2.getInstance().listHeight;
                    } else {
                        spacing = parentHeight;
                    }
                    return spacing;
                }
            }
        }

        return 0;
    }

    @Override
    public void onDraw(Painter painter, Rect2 rc, Context context, Callback callback) {
        // menuPos holds the on-screen rect of the chart, which showNodeTip adds to the tip
        // position. On the first inline draw, layoutChart and initBitmap temporarily turn it into
        // the full chart size with a zero origin.
        menuPos.set(rc);

        if (useInlineData) {
            // At least two series are needed, the header row plus one data row; layoutChart reads
            // series 1 directly.
            if (series.size() > 1) {
                viewport.set(rc);

                // The bitmap is laid out and painted only once. Later draws just redraw the
                // selection onto it and blit, so any change in data needs loaded reset to be seen.
                if (!loaded) {
                    loaded = true;
                    // A preview with neither colour nor image gets the default background colour
                    // so the enlarged chart is not transparent.
                    if (backgroundColor == 0 && backgroundImage.length() <= 0) {
                        backgroundColor = ColorDefaults.DEFAULT_BG_COLOR;
                    }
                    // layoutChart sizes menuPos to the whole chart, possibly wider and taller than
                    // rc, and initBitmap then allocates the bitmap at that size.
                    layoutChart();
                    initBitmap(menuPos);

                    scrollOffset.x = 0;
                    scrollOffset.y = 0;
                }

                // Highlights are drawn straight onto the chart bitmap before it is blitted, so
                // they appear in the same scrolled position as their nodes.
                drawSelection();

                // Only an rc-sized window of the bitmap is shown, starting at the scroll offset.
                // For example, offset (30, 0) with a 300 × 200 rc copies bitmap x 30..330 and y
                // 0..200 to the screen rect.
                srcRect.set(scrollOffset.x, scrollOffset.y, scrollOffset.x + rc.width, scrollOffset.y + rc.height);
                dstRect.set(rc.x, rc.y, rc.x + rc.width, rc.y + rc.height);

                Paint bitmapPaint = null;
                // A paint with alpha is made only when the painter has some alpha; otherwise
                // drawBitmap gets a null paint and draws fully opaque.
                if (painter.alpha > 0) {
                    bitmapPaint = new Paint();
                    bitmapPaint.setAlpha((int) (painter.getOpacity() * 255));
                }

                painter.canvas.drawBitmap(chartBitmap, srcRect, dstRect, bitmapPaint);
            }
        } else if (dataSource == RequestType.RT_USEHTTPDATA) {
            Rect2 rcIcon = new Rect2();
            rcIcon.width = AppUtil.scaleWidth(16);
            rcIcon.height = AppUtil.scaleHeight(16);

            // The icon is 16 scaled units square but never larger than the box it is drawn in.
            if (rcIcon.width > rc.width) {
                rcIcon.width = rc.width;
            }
            if (rcIcon.height > rc.height) {
                rcIcon.height = rc.height;
            }

            painter.drawRect(rc, ColorDefaults.DEFAULT_BG_COLOR, 0, -1, Paint.Style.FILL);

            rcIcon.x = rc.x;
            rcIcon.y = rc.y;
            Drawable waitIcon = ImageLoader2.getInstance().load(ImageKind.SYSTEM_IMAGE_WAIT, HtmlPage.getImageContext());
            if (waitIcon != null) {
                painter.drawDrawable(waitIcon, painter.getCanvas(), rcIcon, this);
            }
        }
         else if (series.size() > 1) {
            if (!loaded) {
                loaded = true;
                initBitmap(new Rect2(rc));
            }

            drawBackground(painter, rc);

        }
    }

    private void showPreviewPage() {
        // The preview is opened only when there is data to show; its page holds just one
        // curvechart report element with ispreview set, on a white body.
        if (series.size() > 1) {
            StringBuffer sb = new StringBuffer();
            sb.append("<html>\r\n");
            HtmlPage2 page = getPage();
            sb.append("<head>\r\n");
            // The base href makes relative links inside the preview resolve against this page's
            // content location.
            sb.append("<base href=\"").append(page.content).append("\" />");
            sb.append("</head>\r\n");
            sb.append("<body style=\"background-color:#FFFFFF;margin:0\" >\r\n");
            sb.append("<report type=\"curvechart\" ispreview=\"true\">\r\n");
            sb.append("</report>\r\n");
            sb.append("</body>\r\n");
            sb.append("<menubar show=\"false\" />  ");
            sb.append("</html>");

            // The request names this view as sourceView and is not cacheable, so each tap builds a
            // fresh preview page.
            OpenPageRequest request = new OpenPageRequest();
            request.content = sb.toString();
            request.pageType = 1;
            request.cacheable = false;
            request.transition = 81;
            request.sourceView = this;

            MessageDispatcher.getInstance().post(0, request, GaeaManager.getAppContext());
        }
    }

    @Override
    public void initWithParent(HtmlView2 parent, Context context) {
        super.initWithParent(parent, context);

        HtmlNode curveChartNode = this.node;

        AttrMap attrMap = curveChartNode.getAttributes();
        // The boolean attribute read here chooses between copying another chart's state and
        // parsing this node's own children.
        useInlineData = attrMap.getBooleanAttribute(520, false);

        if (useInlineData) {
            copyFromSibling();
        } else {
            int nNodes = curveChartNode.getChildCount();
            if (nNodes > 0) {
                // Child nodes are read in document order. A later child overrides what an earlier
                // one set, and null children are skipped.
                for (int i = 0; i < nNodes; ++i) {
                    HtmlNode node = curveChartNode.getChild(i);
                    if (node == null) {
                        continue;
                    }

                    String sName = node.getTagName();
                    if (sName.equalsIgnoreCase("source")) {
                        readSource(node);
                    } else if (sName.equalsIgnoreCase("title")) {
                        readTitle(node);
                    } else if (sName.equalsIgnoreCase("data")) {
                        readData(node);
                    } else if (sName.equalsIgnoreCase("biconfig")) {
                        // The class configs are applied first, then the layout and color children.
                        // Those children override only the attributes they actually give, so
                        // per-node settings win over the class.
                        attrMap = node.getAttributes();
                        layoutClassName = attrMap.getAttribute(500, "");
                        applyLayoutConfig(layoutClassName);

                        colorClassName = attrMap.getAttribute(501, "");
                        applyColorConfig(colorClassName);

                        int nSubNodes = node.getChildCount();
                        for (int j = 0; j < nSubNodes; ++j) {
                            HtmlNode bcNode = node.getChild(j);
                            if (bcNode == null) {
                                continue;
                            }

                            String sBCName = bcNode.getTagName();
                            if (sBCName.equalsIgnoreCase("layout")) {
                                readLayoutAttrs(bcNode);
                            } else if (sBCName.equalsIgnoreCase("color")) {
                                readColorAttrs(bcNode);
                            }
                        }
                    }
                }

                // The excel style shows a data table under the plot, which already carries each
                // row's icon, so the legend is hidden.
                if (xStyle == RequestType.RT_XSTYLE_EXCEL) {
                    this.legendArea = RequestType.RT_PROPAREA_HIDDEN;
                }

                // A footer or subtitle switched on by a class but with no text is switched off, so
                // no empty text area is laid out for it.
                if (showFooter && (footerText == null || footerText.length() <= 0)) {
                    showFooter = false;
                }

                if (showSubtitle && (subtitleText == null || subtitleText.length() <= 0)) {
                    showSubtitle = false;
                }

                // Local data is read and parsed at once. For a data node, dataFormat is RT_ELMENT,
                // so parseData ignores whatever bytes are read and walks dataNode instead.
                if (dataSource == RequestType.RT_USELOCALDATA) {
                    byte[] dataArr = FileUtil.readData(dataUrl, context);
                    parseData(dataArr);
                } else if (dataSource == RequestType.RT_USEHTTPDATA) {
                    HtmlPage2 page = getPage();
                    NetRequest request = new NetRequest(page.appId, 9);

                    request.params.add("appid", page.appId);
                    request.params.add("url", dataUrl);

                    request.method = 3;
                    // The page's charset is passed along only when it is set, so the response can
                    // be decoded with it.
                    if (page.charset.length() > 0) {
                        request.params.add("charset", page.charset);
                    }

                    request.priority = 0;
                    request.page = page;
                    request.listener = this;
                    request.flags = page.requestFlags;

                    MessageDispatcher.getInstance().post(3, request, context);
                } else if (dataSource == RequestType.RT_ERROR) {

                }
            }
        }
    }

    /**
     * Works out the full size of the preview bitmap, which can be larger than the screen so that
     * it can be panned. The result goes into menuPos.width and menuPos.height.
     */
    private void layoutChart() {
        int areaW = 0;
        int areaH = 0;

        int childW = 0;
        int childH = 0;

        // The width needed is the footer space, plus either the excel label column or one cell for
        // the axis, plus one column per data row. For example, with no footer, cellWidth 20,
        // columnWidth 20 and 11 series, it is 20 + 10 × 20 = 220 before the extra margin.
        if (showFooter == true) {
            areaW += footerSpace;
        }

        if (xStyle == RequestType.RT_XSTYLE_EXCEL) {
            areaH += excelSize.height;
            areaW += excelLabelWidth;
        } else {
            areaW += cellWidth;
        }
        childW = areaW + (series.size() - 1) * columnWidth;

        childW += AppUtil.scaleWidth(10); //预留出部分空间防止大字排版不好

        // The height starts from the row-label height of the first data series, which layoutLabels
        // made equal for all series, plus the table height and a fixed 200 scaled units of plot.
        CurveSeries curveSeries = (CurveSeries) series.get(1);
        childH = curveSeries.labelRect.height + areaH + AppUtil.scaleHeight(200);

        // A legend above or below adds its wrapped height. A legend on the right adds both its
        // height and its width.
        if (legendArea == RequestType.RT_PROPAREA_BOTTOM || legendArea == RequestType.RT_PROPAREA_TOP) {
            Rect2 legendRect = new Rect2(0, 0, childW, 0);
            layoutPropArea(legendRect);

            childH += legendSize.height;
        } else if (legendArea == RequestType.RT_PROPAREA_RIGHT) {
            Rect2 legendRect = new Rect2(0, 0, childW, 0);
            layoutPropArea(legendRect);

            childH += legendSize.height;
            childW += legendSize.width;

            if (legendSize.height > childH) {
                childH = legendSize.height;
            }
        }

        // The height is at least the screen height minus listHeight, so a short chart still fills
        // the preview; a taller chart keeps its own height.
        int maxH = AppUtil.getScreenHeight() - AppConfig2.getInstance().listHeight;
        if (childH >= maxH) {
            maxH = childH;
        }

        // The chart is never narrower than the screen, so there is no horizontal panning unless
        // the data needs more than one screen width.
        if (childW < AppUtil.getScreenWidth()) {
            childW = AppUtil.getScreenWidth();
        }
        menuPos.width = childW;

        // The title is measured at the chart's full width and stored in titleBounds, and the title
        // style's height is added to the chart height.
        if (showTitle == true) {
            Painter cpr = GaeaManager.getDrawer();
            Size titleSize = new Size();
            titleSize.height = cpr.getTextHeight(titleStyle, titleText, menuPos.width, -1, null);
            titleSize.width = cpr.getTextWidth(titleStyle, titleText);

            titleBounds = titleSize;
            maxH += titleStyle.height;
        }

        menuPos.height = maxH;

        // tempRect.inset(5) adjusts the stored size, while initBitmap applies inset(-5) to its own
        // copy of the bounds before laying out the areas.
        Rect2 tempRect = new Rect2(0, 0, menuPos.width, menuPos.height);
        tempRect.inset(5);
        menuPos.width = tempRect.width;
        menuPos.height = tempRect.height;
    }

    private void initBitmap(Rect2 bounds) {
        // Any earlier bitmap is recycled before a new one is made, so that rebuilding does not
        // hold two chart bitmaps in memory.
        if (chartBitmap != null && !chartBitmap.isRecycled()) {
            chartBitmap.recycle();
        }
        try {
            chartBitmap = Bitmap.createBitmap(bounds.width, bounds.height, Bitmap.Config.ARGB_4444);
        } catch (OutOfMemoryError e) {
            System.gc();
            ActivityUtil.killMemoryHogs(GaeaManager.getTopActivity(), true);
            Log.e("CurveChartView", "init(): bitmap OOM width = " + bounds.width + ", height = " + bounds.height);
            chartBitmap = Bitmap.createBitmap(bounds.width, bounds.height, Bitmap.Config.ARGB_4444);
        }

        chartCanvas = new Canvas(chartBitmap);
        // All later layout and drawing goes through this painter, so text measurements and
        // coordinates are in bitmap pixels with the origin at the bitmap's top-left.
        drawer = new Painter(GaeaManager.getAppContext(), bounds.width, bounds.height, chartCanvas);

        chartWidth = bounds.width;
        chartHeight = bounds.height;

        // layoutLabels must run first because it sets nodeSize, columnWidth, excelLabelWidth and
        // the label and legend item sizes that every later pass reads.
        layoutLabels(bounds);

        Rect2 titleRect = new Rect2();
        Rect2 subtitleRect = new Rect2();
        Rect2 footerRect = new Rect2();
        Rect2 seriseRect = new Rect2();
        Rect2 yAxisRect = new Rect2();
        Rect2 legendRect = new Rect2();
        Rect2 excelRect = new Rect2();
        Rect2 excelHeaderRect = new Rect2();
        AxisBounds axisBounds = new AxisBounds();

        // Layout works in bitmap coordinates, so the area rectangle starts at (0, 0) and gets
        // inset(-5) before it is split into the chart's parts.
        Rect2 parentRect = new Rect2(bounds);
        parentRect.x = 0;
        parentRect.y = 0;
        parentRect.inset(-5);

        // Layout order matters: layoutExcelColumns sizes the table, layoutPropArea sizes the
        // legend, and layoutAreas splits parentRect into title, subtitle, footer, plot, axis,
        // legend and table areas using those sizes.
        layoutExcelColumns(parentRect);
        layoutPropArea(parentRect);
        layoutAreas(parentRect, titleRect, subtitleRect, footerRect,
                seriseRect, yAxisRect, legendRect, excelRect,
                excelHeaderRect, axisBounds);

        // plotRect has to be set before layoutExcelCells, which starts every data cell at
        // plotRect.x so the table columns line up under the curve columns.
        plotRect = new Rect2(seriseRect);

        // The widths found here are kept in fields, and copyFromSibling carries them to the
        // preview chart, whose layoutChart uses them to size its bitmap.
        footerSpace = footerRect.width;
        excelLabelWidth = yAxisRect.width;

        layoutNodes(legendRect);

        layoutExcelCells(excelRect);

        // The bitmap is drawn in its own coordinates, so the origin is reset. This mutates the
        // caller's rect: menuPos for inline data, a copy of the drawn rect otherwise.
        bounds.x = 0;
        bounds.y = 0;

        // The background is painted first and everything else is drawn over it in order: titles,
        // then plot parts, with curves after the grid and value labels last so they sit on top.
        paintBackground(bounds);
        drawTitle(titleRect); //标题
        drawSubtitle(subtitleRect); //子标题
        drawFooter(footerRect); //角注

        // Without column mappings no values were parsed, so only the background and titles are
        // drawn.
        if (columnMappings != null && columnMappings.size() > 0) {
            drawSeriesLabels(seriseRect);
            drawLegend(legendRect); //图例
            drawTableGrid(excelRect, excelHeaderRect, seriseRect);
            // Grid lines and y labels are drawn before the curves. drawYAxisLabels also sets
            // yAxisMin, which drawCurves then uses, so that call must come before drawCurves.
            drawGridLines(seriseRect, axisBounds.count);

            drawYAxisLabels(yAxisRect, axisBounds.count, axisBounds.step);

            drawCurves(seriseRect, axisBounds.count, axisBounds.step);
            drawValueLabels(seriseRect);
        }
    }

    private void paintBackground(Rect2 bounds) {
        beforePaint();
        Rect2 fullRect = new Rect2(0, 0, drawer.width, drawer.height);
        // A background image is stretched over the whole bitmap, with fillColor painted under it
        // when hasFillColor is set.
        if (backgroundImage.length() > 0) {
            if (hasFillColor) {
                drawer.drawRect(fullRect, fillColor, 0, -1.0, Paint.Style.FILL);
            }
            Drawable drawable = ImageLoader2.getInstance().loadFile(backgroundImage, HtmlPage.getImageContext());
            if (drawable != null) {
                drawable.setBounds(fullRect.x, fullRect.y, fullRect.right(), fullRect.bottom());
                drawable.draw(drawer.canvas);
            }
        } else if (backgroundColor == 0) {
            if (hasFillColor) {
                drawer.drawRect(fullRect, Color.rgb(252, 0, 255), 0, 0.0, Paint.Style.FILL);
                backgroundColor = -1;
            }
        } else {
            drawer.drawRect(fullRect, backgroundColor, 0, -1.0, Paint.Style.FILL);
        }
    }

    private void drawTitle(Rect2 bounds) {
        // Titles are drawn in the rect that layoutAreas gave them and only when switched on;
        // readTitle sets the text but not the flag.
        if (showTitle) {
            drawer.drawText(titleText, titleColor, bounds, 50, 50, titleStyle, -1, null);
        }
    }

    private void drawSubtitle(Rect2 bounds) {
        if (showSubtitle) {
            drawer.drawText(subtitleText, subtitleColor, bounds, 50, 50, subtitleStyle, -1, null);
        }
    }

    private void drawFooter(Rect2 bounds) {
        if (showFooter) {
            Rect2 footerRect = new Rect2(bounds);
            // The footer is measured wrapped to the area's width and centred vertically in it. For
            // example, area height 100 and text height 20 give a y offset of 40.
            footerRect.height = drawer.getTextHeight(footerStyle, footerText, bounds.width, -1, null);
            footerRect.y = bounds.y + (bounds.height - footerRect.height) / 2;
            drawer.drawText(footerText, footerColor, footerRect, 50, 50, footerStyle, -1, null);
        }
    }

    /**
     * Draws one horizontal line per axis step from the bottom up, then the optional y axis and
     * always the x baseline. For example, with bounds y 10, height 100, gridSpacing 30 and 4
     * steps, lines fall at y 110, 80, 50 and 20, while step 4 at -10 lies above the top and is
     * skipped.
     */
    private void drawGridLines(Rect2 bounds, int points) {
        if (showGridLines) {
            int value = 0;

            for (int i = 0; i <= points; ++i) {
                value = (int) (bounds.y + bounds.height - i * gridSpacing);
                if (value >= bounds.y) {

                    drawer.drawLine(bounds.x,
                            value,
                            bounds.x + bounds.width,
                            value,
                            axisColor,
                            1);
                }
            }
        }

        if (showAxisY) {
            drawer.drawLine(bounds.x,
                    bounds.y,
                    bounds.x,
                    bounds.y + bounds.height,
                    axisColor,
                    1);
        }

        drawer.drawLine(bounds.x,
                bounds.y + bounds.height,
                bounds.x + bounds.width,
                bounds.y + bounds.height,
                axisColor,
                1);
    }

    /**
     * Draws one curve per column mapping, with one point per data row from row 1 on and the x
     * position advancing by columnWidth per row. Each point's centre and nodeRect are stored on
     * its DataNode for hit-testing by the touch handlers and for drawSelection.
     */
    private void drawCurves(Rect2 bounds, int points, int pointSafe) {
        int x = bounds.x;
        int y = 0;


        RequestType curveNode = RequestType.RT_CURVENODES_NULL;
        int colorInt = ColorDefaults.DEFAULT_COLOR;

        int nSeries = 1; //从数据开始

        for (int col = 0; col < columnMappings.size(); col++) {

            Point3 lastPoint = new Point3();
            x = bounds.x;

            // The curve for mapping col takes its node shape and colour from series col + 1, which
            // computeDataRange coloured by series index; a mapping past the last series keeps the
            // previous curve's values.
            if (nSeries >= 1 && nSeries < series.size()) {
                CurveSeries curveSeries = (CurveSeries) series.get(nSeries);
                curveNode = curveSeries.nodeShape;
                colorInt = curveSeries.color;
            }

            for (int row = 1; row < series.size(); row++) {
                CurveSeries curveSeries = (CurveSeries) series.get(row);

                // A row whose node list is shorter than the mapping index has no point for this
                // curve, and x does not advance for it.
                if (col >= 0 && col < curveSeries.nodes.size()) {
                    DataNode dn = (DataNode) curveSeries.nodes.get(col);

                    double scaledValue = dn.value;
                    y = 0;

                    // The height is found step by step: every full axis step adds gridSpacing and
                    // the partial step adds a proportional share. For example, with min 0, step
                    // 50, gridSpacing 30 and value 120, two full steps give 60 and (120 − 100) ×
                    // 30 / 50 adds 12, so y is 72.
                    for (int j = 0; j < points; ++j) {
                        if (scaledValue < (j + 1) * pointSafe + yAxisMin) {
                            y += (int) ((scaledValue
                                    - j * pointSafe - yAxisMin) *
                                    gridSpacing / pointSafe);
                            break;
                        } else {

                            y += gridSpacing;
                        }
                    }

                    // A value at or above the top step makes the loop end without a partial step,
                    // so y equals points × gridSpacing and the point is clamped at the top of the
                    // axis.
                    dn.center.y = bounds.y + bounds.height - y;
                    dn.center.x = x + columnWidth / 2;

                    dn.nodeRect.width = nodeSize;
                    dn.nodeRect.height = nodeSize;

                    dn.nodeRect.x = dn.center.x - nodeSize / 2;
                    dn.nodeRect.y = dn.center.y - nodeSize / 2;

                    // A lastPoint still at (0, 0) means no earlier point on this curve, so the
                    // first point gets only its node and no connecting line.
                    if (lastPoint.x == 0 && lastPoint.y == 0) {//第一个点，不画线
                        lastPoint = dn.center;
                    } else {
                        //越界之后不画线了
                        if (dn.center.x - nodeSize / 2 <= bounds.x + bounds.width) {
                            drawer.drawLine(lastPoint.x,
                                    lastPoint.y,
                                    dn.center.x,
                                    dn.center.y,
                                    colorInt, curveLineWidth);
                        }

                        lastPoint = dn.center;
                    }

                    // The node is drawn after the line into it, so the shape covers the line's
                    // end.
                    Rect2 temprect = new Rect2(dn.center.x - nodeSize / 2, dn.center.y - nodeSize / 2, nodeSize, nodeSize);
                    if (temprect.x <= bounds.x + bounds.width) {
                        drawNode(drawer, curveNode, temprect, colorInt);
                    }

                    x += columnWidth;
                }
            }

            nSeries++;
        }
    }

    /**
     * Draws the excel-style data table, which is transposed relative to the data: each column
     * mapping becomes one table row and each series one table column. Series 0 supplies the row
     * header, drawn with a legend-style icon before its text.
     */
    private void drawTableGrid(Rect2 bounds, Rect2 footer, Rect2 axis) {
        if (xStyle == RequestType.RT_XSTYLE_EXCEL) {
            TextStyle style = StringResources.defaultInstance.createStyle(8, AppUtil.scale(1.0, this.isScaled()));

            Point3 startP = new Point3();
            Point3 endP = new Point3();

            for (int i = 0; i < columnMappings.size(); i++) {
                for (int j = 0; j < series.size(); j++) {

                    CurveSeries curveSeries = (CurveSeries) series.get(j);

                    if (j == 0) {
                        if (i >= 0 && i < curveSeries.nodes.size()) {
                            DataNode dn = (DataNode) curveSeries.nodes.get(i);

                            // The header icon is line, node shape, line, each line padding long at
                            // the cell's vertical middle, which matches legendIconSize.
                            startP.x = dn.itemRect.x + innerGap;
                            startP.y = dn.itemRect.y + dn.itemRect.height / 2;
                            endP.x = startP.x + padding;
                            endP.y = startP.y;

                            drawer.drawLine(startP.x, startP.y, endP.x, endP.y, dn.color, 1);

                            Rect2 temprect = new Rect2(endP.x, endP.y - nodeSize / 2, nodeSize, nodeSize);

                            drawNode(drawer, dn.shape, temprect, dn.color);

                            startP.x = endP.x + nodeSize;
                            endP.x = startP.x + padding;

                            drawer.drawLine(startP.x, startP.y, endP.x, endP.y, dn.color, 1);

                            // The header text starts after the icon and both gaps; for example,
                            // with cellRect.x 0, icon 18 and innerGap 2 it starts at x 22. This
                            // shifts the stored cellRect itself, and the next layoutExcelCells
                            // resets its x.
                            Rect2 cellRect = dn.cellRect;
                            cellRect.x += legendIconSize + innerGap * 2;
                            cellRect.width = cellWidth;

                            int height = drawer.getTextHeight(style, dn.text, cellRect.width, -1, null);

                            // Text is centred vertically in its cell; for example, a cell 30 high
                            // with text 12 high moves the text down by 9.
                            cellRect.y += (cellRect.height - height) / 2;
                            cellRect.height = height;

                            drawer.drawText(dn.text,
                                    valueColor,
                                    cellRect,
                                    50,
                                    50,
                                    style,
                                    -1, null);

                            // The separator for this table row starts at the table's left edge on
                            // the header cell's bottom edge.
                            startP.x = bounds.x;
                            startP.y = dn.cellRect.y + dn.cellRect.height;
                        }
                    } else {
                        if (i >= 0 && i < curveSeries.nodes.size()) {
                            DataNode dn = (DataNode) curveSeries.nodes.get(i);

                            Rect2 cellRect = new Rect2(dn.cellRect);
                            int height = drawer.getTextHeight(style, dn.text, cellRect.width, -1, null);
                            cellRect.y += (cellRect.height - height) / 2;
                            cellRect.height = height;

                            drawer.drawText(dn.text,
                                    valueColor,
                                    cellRect,
                                    50,
                                    50,
                                    style,
                                    -1, null);

                            // The last series' cell gives the right end and bottom of the
                            // separator drawn after this table row.
                            if (j == series.size() - 1) {
                                endP.x = dn.cellRect.x + dn.cellRect.width;
                                endP.y = dn.cellRect.y + dn.cellRect.height;
                            }

                            // The vertical line between table columns is drawn only while handling
                            // the first table row, reaching from the header area's top down by the
                            // whole table height.
                            if (i == 0) {
                                Point3 dnStartP = new Point3();
                                Point3 dnEndP = new Point3();

                                dnStartP.x = dn.cellRect.x + dn.cellRect.width;
                                dnStartP.y = footer.y;

                                dnEndP.x = dnStartP.x;
                                dnEndP.y = dn.cellRect.y + bounds.height;

                                drawer.drawLine(dnStartP.x, dnStartP.y, dnEndP.x, dnEndP.y, axisColor, 1);
                            }
                        }
                    }
                }

                // The last table row gets no separator here because the bottom border below closes
                // it.
                if (i != columnMappings.size() - 1) {
                    drawer.drawLine(startP.x, startP.y, endP.x, endP.y, axisColor, 1);
                }
            }

            // The right edge of the last cell is kept so the top and bottom border lines can end
            // there.
            Point3 oldEndP = new Point3(endP);

            startP.x = bounds.x;
            startP.y = footer.y + footer.height;
            endP.x = bounds.x;
            endP.y = bounds.y + bounds.height;

            // The outer lines are the left edge, the line under the header area, the line after
            // the row-label column and the bottom edge.
            drawer.drawLine(startP.x, startP.y, endP.x, endP.y, axisColor, 1);

            startP.x = bounds.x;
            startP.y = footer.y + footer.height;
            endP.x = oldEndP.x;
            endP.y = footer.y + footer.height;
            drawer.drawLine(startP.x, startP.y, endP.x, endP.y, axisColor, 1);

            startP.x = footer.x + excelLabelWidth;
            startP.y = footer.y;
            endP.x = footer.x + excelLabelWidth;
            endP.y = bounds.y + bounds.height;

            drawer.drawLine(startP.x, startP.y, endP.x, endP.y, axisColor, 1);

            startP.x = bounds.x;
            startP.y = bounds.y + bounds.height;
            endP.x = oldEndP.x;
            endP.y = bounds.y + bounds.height;

            drawer.drawLine(startP.x, startP.y, endP.x, endP.y, axisColor, 1);
        }
    }

    /**
     * Builds series from the raw data in one of three forms; each data row becomes one CurveSeries
     * with one DataNode per column mapping. A mapping's valueColumn letter gives the cell index,
     * so "C" is index 2, and mappings pointing past the row's cells are skipped, which can leave
     * node lists shorter than columnMappings.
     */
    private void parseData(byte[] data) {
        if (dataFormat == RequestType.RT_XML) {
            // XML data is decoded with the platform default charset, unlike the CSV branch, which
            // uses UTF-8.
            String xmlText = new String(data);
            XmlNode root = SettingLoader.parseXml(xmlText);
            if (root == null) {
                return;
            }

            String name = root.getName();
            // Only a document whose root is named excel is accepted; anything else leaves the
            // existing series untouched.
            if (name.equalsIgnoreCase("excel") == false) {
                return;
            }

            series.clear();
            ArrayList rows = root.getChildren("row");

            XmlNode rowNode;
            XmlNode cellNode;
            if (rows != null) {
                for (int i = 0; i < rows.size(); ++i) {
                    CurveSeries curveSeries = new CurveSeries();

                    rowNode = (XmlNode) rows.get(i);
                    ArrayList cells = rowNode.getChildren("cell");
                    if (cells != null) {
                        for (int j = 0; j < columnMappings.size(); ++j) {
                            ColumnMapping colMap = (ColumnMapping) columnMappings.get(j);

                            int col = colMap.valueColumn.charAt(0) - 'A';

                            if (col < 0 || col >= cells.size()) {
                                continue;
                            }

                            cellNode = (XmlNode) cells.get(col);
                            String content = cellNode.getText().trim();

                            DataNode dn = new DataNode();
                            dn.text = content;
                            // Text that is not a number keeps its text and gets value 0. That is
                            // how row 0's header names become legend labels, and computeDataRange
                            // skips row 0 when finding the range.
                            try {
                                dn.value = Double.parseDouble(content);
                            } catch (NumberFormatException e) {
                                Log.e("CurveChartView", "Can NOT parse double value = " + content);
                                dn.value = 0;
                            }

                            // A link column is used only when it is one letter. A recognised
                            // scheme prefix makes the node a link, and any other text becomes the
                            // tip that showNodeTip shows on tap.
                            if (colMap.linkColumn.length() == 1) {
                                int linkCol = colMap.linkColumn.charAt(0) - 'A';

                                if (linkCol >= 0 && linkCol < cells.size()) {
                                    XmlNode urlNode = (XmlNode) cells.get(linkCol);
                                    String link = urlNode.getText();

                                    if (link.startsWith("http:") || link.startsWith("res:") || link.startsWith("sys:") ||
                                            link.startsWith("download@") || link.startsWith("javascript:") ||
                                            link.startsWith("file:") || link.startsWith("script:") || link.startsWith("tel:")
                                            || link.startsWith("open:") || link.startsWith("browser:")
                                            || link.startsWith("ftp:") || link.startsWith("sftp:")
                                            || link.startsWith("sendsms:") || link.startsWith("https:")) {
                                        dn.hasLink = true;

                                        String url = link;
                                        String target = "";
                                        // A target may follow the first semicolon, for example
                                        // "res:page;_top" gives url "res:page" and target 3; _self
                                        // gives 0, _parent 2, and anything else, including no
                                        // target, gives 1.
                                        int sepPos = link.indexOf(';');
                                        if (sepPos != -1) {
                                            url = link.substring(0, sepPos);
                                            target = link.substring(sepPos + 1);
                                        }

                                        dn.url = url;
                                        if (target.equalsIgnoreCase("_self")) {
                                            dn.target = 0;
                                        } else if (target.equalsIgnoreCase("_parent")) {
                                            dn.target = 2;
                                        } else if (target.equalsIgnoreCase("_top")) {
                                            dn.target = 3;
                                        } else {
                                            dn.target = 1;
                                        }
                                    } else {
                                        dn.tipText = link;
                                    }
                                }
                            }

                            curveSeries.nodes.add(dn);
                        }

                        // labelColumnIndex is a zero-based cell index; its text becomes the row
                        // label drawn under the plot.
                        if (labelColumnIndex >= 0 && labelColumnIndex < cells.size()) {
                            cellNode = (XmlNode) cells.get(labelColumnIndex);
                            curveSeries.label = cellNode.getText();
                        }
                    }

                    series.add(curveSeries);
                }
            }
            computeDataRange();
        } else if (dataFormat == RequestType.RT_CSV) {
            series.clear();
            String text;

            try {
                text = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e2) {
                Log.e("CurveChartView", "Can NOT create UTF-8 string! ");
                text = "";
            }

            // CSV rows split on either line ending. Cells split on every comma with no quoting,
            // and blank lines produce no series.
            String[] rows = text.split("\n|\r\n");
            if (rows == null) {
                return;
            }

            for (int i = 0; i < rows.length; ++i) {
                CurveSeries ps = new CurveSeries();
                String rline = rows[i];
                rline = rline.trim();

                if (rline.length() <= 0) {
                    continue;
                }

                String[] cells = rline.split("\\,");
                if (cells != null) {
                    for (int j = 0; j < columnMappings.size(); ++j) {
                        ColumnMapping colMap = (ColumnMapping) columnMappings.get(j);
                        int col = colMap.valueColumn.charAt(0) - 'A';

                        if (col < 0 || col >= cells.length) {
                            continue;
                        }

                        String content = cells[col];
                        content = content.trim();

                        DataNode dn = new DataNode();
                        dn.text = content;
                        try {
                            dn.value = Double.parseDouble(content);
                        } catch (NumberFormatException e) {
                            Log.e("CurveChartView", "Can NOT parse double value = " + content);
                            dn.value = 0;
                        }

                        if (colMap.linkColumn.length() == 1) {
                            int linkCol = colMap.linkColumn.charAt(0) - 'A';

                            if (linkCol >= 0 && linkCol < cells.length) {
                                String link = cells[linkCol];

                                if (link.startsWith("http:") || link.startsWith("res:") || link.startsWith("sys:") ||
                                        link.startsWith("download@") || link.startsWith("javascript:") ||
                                        link.startsWith("file:") || link.startsWith("script:") || link.startsWith("tel:")
                                        || link.startsWith("open:") || link.startsWith("browser:")
                                        || link.startsWith("ftp:") || link.startsWith("sftp:")
                                        || link.startsWith("sendsms:") || link.startsWith("https:")) {
                                    dn.hasLink = true;

                                    String url = link;
                                    String target = "";
                                    int sepPos = link.indexOf(';');
                                    if (sepPos != -1) {
                                        url = link.substring(0, sepPos);
                                        target = link.substring(sepPos + 1);
                                    }

                                    dn.url = url;
                                    if (target.equalsIgnoreCase("_self")) {
                                        dn.target = 0;
                                    } else if (target.equalsIgnoreCase("_parent")) {
                                        dn.target = 2;
                                    } else if (target.equalsIgnoreCase("_top")) {
                                        dn.target = 3;
                                    } else {
                                        dn.target = 1;
                                    }
                                } else {
                                    dn.tipText = link;
                                }
                            }
                        }

                        ps.nodes.add(dn);
                    }

                    if (labelColumnIndex >= 0 && labelColumnIndex < cells.length) {
                        ps.label = cells[labelColumnIndex];
                    }
                }

                series.add(ps);
            }

            computeDataRange();
        } else if (dataFormat == RequestType.RT_ELMENT) {
            // Inline rows are the child nodes of the data node. Each cell's text is the value
            // under attribute key 201 on the cell's first child, and a cell with no child gives no
            // node.
            if (dataNode != null) {
                int nRows = dataNode.getChildCount();
                for (int i = 0; i < nRows; ++i) {
                    HtmlNode rowNode = dataNode.getChild(i);
                    if (rowNode == null) {
                        continue;
                    }

                    CurveSeries curveSeries = new CurveSeries();

                    int nCols = rowNode.getChildCount();
                    for (int j = 0; j < columnMappings.size(); ++j) {
                        ColumnMapping colMap = (ColumnMapping) columnMappings.get(j);

                        int col = colMap.valueColumn.charAt(0) - 'A';

                        if (col < 0 || col >= nCols) {
                            continue;
                        }

                        HtmlNode col1Node = rowNode.getChild(col);
                        HtmlNode textNode = col1Node.getChild(0);

                        if (textNode != null) {
                            String content = textNode.getAttributes().getAttribute(201, "");
                            content = content.trim();

                            DataNode dn = new DataNode();
                            dn.text = content;
                            try {
                                dn.value = Double.parseDouble(content);
                            } catch (NumberFormatException e1) {
                                Log.e("CurveChartView", "Can NOT parse double value = " + content);
                                dn.value = 0;
                            }

                            if (colMap.linkColumn.length() == 1) {
                                int linkCol = colMap.linkColumn.charAt(0) - 'A';

                                // When a link cell has no text child, continue moves to the next
                                // mapping, so the value node for this mapping is not added.
                                if (linkCol >= 0 && linkCol < nCols) {
                                    col1Node = rowNode.getChild(linkCol);
                                    textNode = col1Node.getChild(0);
                                    if (textNode == null) {
                                        continue;
                                    }

                                    String link = textNode.getAttributes().getAttribute(201, "");
                                    if (link.startsWith("http:") || link.startsWith("res:") || link.startsWith("sys:") ||
                                            link.startsWith("download@") || link.startsWith("javascript:") ||
                                            link.startsWith("file:") || link.startsWith("script:") || link.startsWith("tel:")
                                            || link.startsWith("open:") || link.startsWith("browser:")
                                            || link.startsWith("ftp:") || link.startsWith("sftp:")
                                            || link.startsWith("sendsms:") || link.startsWith("https:")) {
                                        dn.hasLink = true;

                                        String url = link;
                                        String target = "";
                                        int sepPos = link.indexOf(';');
                                        if (sepPos != -1) {
                                            url = link.substring(0, sepPos);
                                            target = link.substring(sepPos + 1);
                                        }

                                        dn.url = url;
                                        if (target.equalsIgnoreCase("_self")) {
                                            dn.target = 0;
                                        } else if (target.equalsIgnoreCase("_parent")) {
                                            dn.target = 2;
                                        } else if (target.equalsIgnoreCase("_top")) {
                                            dn.target = 3;
                                        } else {
                                            dn.target = 1;
                                        }
                                    } else {
                                        dn.tipText = link;
                                    }
                                }
                            }

                            curveSeries.nodes.add(dn);
                        }
                    }

                    if (labelColumnIndex >= 0 && labelColumnIndex < nCols) {
                        HtmlNode col2Node = rowNode.getChild(labelColumnIndex);
                        HtmlNode textNode = col2Node.getChild(0);

                        if (textNode != null) {
                            curveSeries.label = textNode.getAttributes().getAttribute(201, "");
                        }
                    }

                    series.add(curveSeries);
                }

                computeDataRange();
            }
        }
    }


    /**
     * Writes the axis step values beside the grid lines. It resets yAxisMin to 0 unless yStyle is
     * one of the two _E styles, and since it runs before drawCurves the curves use the same
     * minimum.
     */
    private void drawYAxisLabels(Rect2 bounds, int points, int tempPointSafe) {
        if (yStyle != RequestType.RT_YSTYLE_ORIGINAL_E
                && yStyle != RequestType.RT_YSTYLE_NORMAL_E) {
            yAxisMin = 0;
        }
        String sValue;
        int value = 0;

        if (showYLabels == true) {
            Rect2 temprect = new Rect2();
            TextStyle style = StringResources.defaultInstance.createStyle(8, AppUtil.scale(1.0, this.isScaled()));

            for (int i = 0; i <= points; ++i) {
                value = (int) (bounds.y + bounds.height - i * gridSpacing);

                // Labels are step multiples added to the minimum; for example, step 50, minimum 0
                // and 4 steps give 0, 50, 100, 150 and 200.
                sValue = Integer.toString(i * tempPointSafe + yAxisMin);

                // Each label box is one gridSpacing tall and centred on its grid line, and boxes
                // whose top lies above the area are not drawn.
                temprect.setBounds(bounds.x, (int) (value - gridSpacing / 2), bounds.width, (int) gridSpacing);

                if (temprect.y >= bounds.y) {
                    drawer.drawText(sValue,
                            ColorDefaults.DEFAULT_COLOR,
                            temprect,
                            50,
                            50,
                            style, -1, null);
                }
            }
        }
    }

    /**
     * Looks up a colour class in the bundled biconfig.xml under colorclasses, then curvechart,
     * then each color element, matching the class attribute without regard to case. It returns
     * null when a level is missing or no class matches.
     */
    private ColorConfig loadColorConfig(String configId) {
        XmlNode root = SettingLoader.loadXml("assets:/data/sys/biconfig.xml", GaeaManager.getAppContext());
        if (root == null) {
            return null;
        }

        XmlNode colorNode = root.getChild("colorclasses");
        if (colorNode != null) {
            colorNode = colorNode.getChild("curvechart");
        }
        else {
            return null;
        }

        if (colorNode != null) {
            ArrayList colors = colorNode.getChildren("color");
            if (colors == null) {
                return null;
            }

            for (int i = 0; i < colors.size(); ++i) {
                colorNode = (XmlNode) colors.get(i);

                String cid = colorNode.getAttribute("class");
                if (cid.equalsIgnoreCase(configId)) {
                    String bgColor = colorNode.getAttribute("backgroundcolor");
                    String cColors = colorNode.getAttribute("curvecolors");
                    String bgImg = colorNode.getAttribute("backgroundimg");
                    String legendTextColor = colorNode.getAttribute("namecolor");
                    String axisTextColor = colorNode.getAttribute("labelcolor");
                    String axisLineColor = colorNode.getAttribute("linecolor");
                    String textColor = colorNode.getAttribute("popcolor");
                    String backgroundColor = colorNode.getAttribute("popbackcolor");

                    ColorConfig cc = new ColorConfig();
                    cc.className = cid;
                    // A background colour that does not parse becomes 0, which the drawing code
                    // treats as no colour.
                    cc.backgroundColor = NumberUtil.parseColor(bgColor, 0, false);

                    cc.backgroundImage = bgImg;
                    // An image path that does not name an existing file is cleared, so
                    // paintBackground falls back to the colour instead of loading a missing image.
                    if (cc.backgroundImage != null && cc.backgroundImage.length() > 0) {
                        File temp = new File(cc.backgroundImage);
                        if (!temp.exists()) {
                            cc.backgroundImage = "";
                        }
                    }

                    if (textColor.length() > 0) {
                        cc.popColor = textColor;
                    }

                    if (backgroundColor.length() > 0) {
                        cc.popBackColor = backgroundColor;
                    }

                    if (axisLineColor.length() > 0) {
                        cc.lineColorText = axisLineColor;
                    }
                    cc.lineColor = NumberUtil.parseColor(axisLineColor, ColorDefaults.DEFAULT_COLOR, false);
                    cc.nameColor = NumberUtil.parseColor(legendTextColor, ColorDefaults.DEFAULT_COLOR, false);

                    if (axisTextColor.length() > 0) {
                        cc.labelColorText = axisTextColor;
                    }

                    cc.labelColor = NumberUtil.parseColor(axisTextColor, ColorDefaults.DEFAULT_COLOR, false);

                    if (axisTextColor.length() > 0) {
                        cc.labelColorText = axisTextColor;
                    }

                    // Every entry in the curve colour list becomes a ColorEntry, even one that
                    // does not parse, which then gets colour 0.
                    ArrayList colorList = AppUtil.splitToList(cColors, ';');

                    if (colorList != null) {
                        ColorEntry ce;
                        String colorStr;

                        for (int j = 0; j < colorList.size(); ++j) {
                            colorStr = (String) colorList.get(j);

                            ce = new ColorEntry();

                            ce.color = NumberUtil.parseColor(colorStr, 0, false);
                            if (colorStr != null && colorStr.length() > 0){
                                ce.text = colorStr;
                            }
                            cc.curveColors.add(ce);
                        }
                    }

                    return cc;
                }
            }
        }
        return null;
    }

    /**
     * Applies a colour class, falling back to class "A" when the named one is missing. It replaces
     * colorEntries with new entries built from the class's curve colours.
     */
    private void applyColorConfig(String configId) {
        ColorConfig cc = loadColorConfig(configId);
        if (cc == null) {
            cc = loadColorConfig("A");
        }

        if (cc != null) {
            backgroundImage = cc.backgroundImage;
            backgroundColor = cc.backgroundColor;
            valueColor = cc.labelColor;
            seriesLabelColor = cc.nameColor;
            axisColor = cc.lineColor;
            textColorHex = cc.popColor;
            bgColorHex = cc.popBackColor;

            colorEntries.clear();
            for (int i = 0; i < cc.curveColors.size(); ++i) {
                ColorEntry ce = (ColorEntry) cc.curveColors.get(i);
                colorEntries.add(new ColorEntry(ce));
            }
        }
    }

    /**
     * Sets the column and label sizes the rest of the layout reads. It caps nodeSize to fit the
     * text, gives every series label the tallest wrapped label height so the labels line up, and
     * sizes each legend item from row 0's texts.
     */
    private void layoutLabels(Rect2 bounds) {
        int height = 0;
        int maxHeight = 0;

        TextStyle style = StringResources.defaultInstance.createStyle(8, AppUtil.scale(1.0, this.isScaled()));
        // A node taller than the text shrinks to four units less than the text height; for
        // example, a text height of 10 and nodeSize 12 give 6.
        if (nodeSize > style.height) {
            nodeSize = style.height - 4;
        }

        // The row-header column of the table holds an icon, two gaps and one cell of text.
        excelLabelWidth = legendIconSize + 2 * innerGap + cellWidth;
        columnWidth = cellWidth;

        for (int i = 0; i < series.size(); ++i) {
            CurveSeries curveSeries = (CurveSeries) series.get(i);
            height = drawer.getTextHeight(style, curveSeries.label, columnWidth, -1, null);

            curveSeries.labelRect.width = cellWidth;
            curveSeries.labelRect.height = height;
            if (height > maxHeight) {
                maxHeight = height;
            }
        }

        for (int i = 0; i < series.size(); ++i) {
            CurveSeries curveSeries = (CurveSeries) series.get(i);
            curveSeries.labelRect.height = maxHeight;
            // columnSize.width grows by one columnWidth per series, including the header row.
            columnSize.width += columnWidth;
        }

        columnSize.height = maxHeight;

        if (legendArea != RequestType.RT_PROPAREA_HIDDEN) {
            CurveSeries curveSeries = (CurveSeries) series.get(0);

            for (int i = 0; i < curveSeries.nodes.size(); ++i) {
                DataNode dn = (DataNode) curveSeries.nodes.get(i);

                Size labelSize = new Size();

                // Legend texts are measured wrapped to the full width when the legend is above or
                // below, but to one cell's width when it is on the right.
                if (legendArea == RequestType.RT_PROPAREA_BOTTOM || legendArea == RequestType.RT_PROPAREA_TOP) {
                    labelSize.height = drawer.getTextHeight(style, dn.text, bounds.width, -1, null);
                    labelSize.width = drawer.getTextWidth(style, dn.text);
                } else {
                    labelSize.height = drawer.getTextHeight(style, dn.text, cellWidth, -1, null);
                    labelSize.width = drawer.getTextWidth(style, dn.text);
                }


                dn.labelRect.width = labelSize.width;
                dn.labelRect.height = labelSize.height;

                // A legend item is gap, icon, gap and text wide; layoutPropArea and layoutNodes
                // place the items by these sizes.
                dn.itemRect.width = innerGap * 2 + legendIconSize + labelSize.width;

                dn.itemRect.height = dn.labelRect.height;
            }
        }
    }

    /**
     * Sizes the transposed table when the excel style is on. Each table row gets the tallest
     * wrapped text among its cells, and every cell in that row gets that height; maxWidth and
     * width hold text heights here.
     */
    private void layoutExcelColumns(Rect2 bounds) {
        int maxWidth = 0;
        TextStyle style;
        int width;

        excelSize.width = 0;
        excelSize.height = 0;

        if (xStyle == RequestType.RT_XSTYLE_EXCEL) {
            style = StringResources.defaultInstance.createStyle(8, AppUtil.scale(1.0, this.isScaled()));

            for (int row = 0; row < columnMappings.size(); row++) {
                maxWidth = 0;
                for (int col = 0; col < series.size(); col++) {
                    CurveSeries curveSeries = (CurveSeries) series.get(col);

                    if (col == 0) {
                        if (row >= 0 && row < curveSeries.nodes.size()) {
                            DataNode dn = (DataNode) curveSeries.nodes.get(row);

                            width = drawer.getTextHeight(style, dn.text, cellWidth, -1, null);

                            if (width > maxWidth) {
                                maxWidth = width;
                            }
                            // Only the first table row adds to the table width, giving
                            // excelLabelWidth plus one columnWidth per data series that has a node
                            // there.
                            if (row == 0) {
                                excelSize.width += excelLabelWidth;
                            }
                        }
                    } else {
                        if (row >= 0 && row < curveSeries.nodes.size()) {
                            DataNode dn = (DataNode) curveSeries.nodes.get(row);

                            width = drawer.getTextHeight(style, dn.text, cellWidth, -1, null);

                            if (width > maxWidth) {
                                maxWidth = width;
                            }

                            if (row == 0) {
                                excelSize.width += columnWidth;
                            }
                        }
                    }
                }

                excelSize.height += maxWidth;

                for (int col = 0; col < series.size(); col++) {
                    CurveSeries curveSeries = (CurveSeries) series.get(col);
                    if (row >= 0 && row < curveSeries.nodes.size()) {
                        DataNode dn = (DataNode) curveSeries.nodes.get(row);

                        if (col == 0) {
                            dn.cellRect.width = excelLabelWidth;
                            dn.cellRect.height = maxWidth;
                        } else {
                            dn.cellRect.width = cellWidth;
                            dn.cellRect.height = maxWidth;
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies a layout class, falling back to class "A" when the named one is missing. Its values
     * replace the current flags outright, which is why readLayoutAttrs runs afterwards for
     * per-node overrides.
     */
    private void applyLayoutConfig(String configId) {
        LayoutConfig lc = loadLayoutConfig(configId);
        if (lc == null) {
            lc = loadLayoutConfig("A");
        }

        if (lc != null) {
            showSubtitle = lc.showSubtitle;
            showFooter = lc.showFooter;
            showTitle = lc.showTitle;
            legendArea = lc.propArea;
            xStyle = lc.xStyle;
            showAxisY = lc.showAxisY;
            showGridLines = lc.showLine;

            labelSuffix = lc.labelFormat;
            // A format containing $VALUE turns value labels on, and the text after its first six
            // characters becomes the suffix; for example, "$VALUE%" gives "%".
            if (labelSuffix != null && labelSuffix.contains("$VALUE")) {
                labelFormat = RequestType.RT_LABELFORMAT_VALUE;
                labelSuffix = labelSuffix.substring(6);
            } else {
                labelFormat = RequestType.RT_LABELFORMAT_NULL;
                labelSuffix = "";
            }
            // Node shapes are replaced only when the class lists some, so an empty list keeps the
            // current ones.
            if (lc.nodeShapes.size() > 0) {
                String shapeName;

                shapeNames.clear();

                for (int i = 0; i < lc.nodeShapes.size(); ++i) {
                    shapeName = (String) lc.nodeShapes.get(i);

                    shapeNames.add(shapeName);
                }
            }
            curveLineWidth = lc.lineWidth;
        }
    }

    /**
     * Looks up a layout class in the same bundled file under layoutclasses and curvechart. Flags
     * are true only for the text "true" in any case, and unknown legend or x-style values give
     * hidden and label.
     */
    private LayoutConfig loadLayoutConfig(String configId) {
        String filePath = "assets:/data/sys/biconfig.xml";
        XmlNode root = SettingLoader.loadXml(filePath, GaeaManager.getAppContext());
        if (root == null) {
            return null;
        }

        XmlNode xmlNode = root.getChild("layoutclasses");
        if (xmlNode != null) {
            xmlNode = xmlNode.getChild("curvechart");
        }
        else {
            return null;
        }

        if (xmlNode != null) {
            ArrayList layouts = xmlNode.getChildren("layout");
            if (layouts == null) {
                return null;
            }

            for (int i = 0; i < layouts.size(); ++i) {
                xmlNode = (XmlNode) layouts.get(i);

                String cid = xmlNode.getAttribute("class");
                if (cid.equalsIgnoreCase(configId)) {
                    String showTitleAttr = xmlNode.getAttribute("showtitle");
                    // The showtitlex and showtitley attributes switch the subtitle and the footer.
                    String showSubtitleAttr = xmlNode.getAttribute("showtitlex");
                    String showFooterAttr = xmlNode.getAttribute("showtitley");
                    String legendAttr = xmlNode.getAttribute("proparea");
                    String xStyleAttr = xmlNode.getAttribute("xstyle");
                    String showAxisAttr = xmlNode.getAttribute("showaxisy");
                    String labelSuffixAttr = xmlNode.getAttribute("curvelabelformat");
                    String showGridAttr = xmlNode.getAttribute("showline");
                    String shapesAttr = xmlNode.getAttribute("curvenodes");

                    LayoutConfig lc = new LayoutConfig();
                    lc.className = cid;
                    lc.showTitle = showTitleAttr.equalsIgnoreCase("true") ? true : false;
                    lc.showSubtitle = showSubtitleAttr.equalsIgnoreCase("true") ? true : false;
                    lc.showFooter = showFooterAttr.equalsIgnoreCase("true") ? true : false;
                    lc.showAxisY = showAxisAttr.equalsIgnoreCase("true") ? true : false;
                    lc.showLine = showGridAttr.equalsIgnoreCase("true") ? true : false;

                    if (legendAttr.equalsIgnoreCase("top")) {
                        lc.propArea = RequestType.RT_PROPAREA_TOP;
                    } else if (legendAttr.equalsIgnoreCase("bottom")) {
                        lc.propArea = RequestType.RT_PROPAREA_BOTTOM;
                    } else if (legendAttr.equalsIgnoreCase("right")) {
                        lc.propArea = RequestType.RT_PROPAREA_RIGHT;
                    } else {
                        lc.propArea = RequestType.RT_PROPAREA_HIDDEN;
                    }

                    if (xStyleAttr.equalsIgnoreCase("excel")) {
                        lc.xStyle = RequestType.RT_XSTYLE_EXCEL;
                    } else {
                        lc.xStyle = RequestType.RT_XSTYLE_LABEL;
                    }

                    if (labelSuffixAttr.length() > 0) {
                        lc.labelFormat = labelSuffixAttr.toUpperCase();
                    }

                    if (shapesAttr.length() > 0) {
                        ArrayList shapesList = AppUtil
                                .splitToList(shapesAttr, (char) 0x3B);
                        if (shapesList != null && shapesList.size() > 0) {
                            lc.nodeShapes.clear();
                            String shapeName;
                            for (int j = 0;
                                 j < shapesList.size();
                                 j++) {
                                shapeName = (String) shapesList.get(j);

                                lc.nodeShapes.add(shapeName);
                            }
                        }
                    }
                    return lc;
                }
            }
        }

        return null;
    }

    /**
     * Computes the legend's size from the item sizes layoutLabels set. Above or below the plot,
     * items are wrapped into lines and the legend takes the full width; on the right they are
     * stacked, each with rowSpacing above and below.
     */
    private void layoutPropArea(Rect2 bounds) {
        DataNode dn;
        int height = 0;
        int maxHeight = 0;

        CurveSeries curveSeries;

        if (legendArea == RequestType.RT_PROPAREA_BOTTOM || legendArea == RequestType.RT_PROPAREA_TOP) {
            boolean newLine;
            int totalLen;

            curveSeries = (CurveSeries) series.get(0);
            newLine = true;
            totalLen = 0;

            for (int i = 0; i < curveSeries.nodes.size(); ++i) {
                dn = (DataNode) curveSeries.nodes.get(i);

                int itemWidth = dn.itemRect.width + labelGap;

                // Wrapping is simulated to count lines. For example, with width 100 and items 40
                // wide including the gap and 10 high, the first item opens line one (10), the
                // second fits, and the third reaches 120, so a second line starts and the height
                // is 20.
                totalLen += itemWidth;
                if (totalLen >= bounds.width) {
                    maxHeight += dn.itemRect.height;

                    if (itemWidth >= bounds.width) {
                        newLine = true;
                        totalLen = itemWidth;
                    } else {
                        totalLen = itemWidth;
                    }
                } else {
                    if (newLine == true) {
                        maxHeight += dn.itemRect.height;
                        newLine = false;
                    }
                }
            }

            legendSize.width = bounds.width; //keep as full width
            legendSize.height = maxHeight;

        } else if (legendArea == RequestType.RT_PROPAREA_RIGHT) {
            curveSeries = (CurveSeries) series.get(0);
            height = 0;

            for (int i = 0; i < curveSeries.nodes.size(); ++i) {
                dn = (DataNode) curveSeries.nodes.get(i);

                height += dn.itemRect.height + rowSpacing * 2;
                // On the right, maxHeight holds the first item's width, which becomes the legend
                // width.
                if (maxHeight == 0) {
                    maxHeight = dn.itemRect.width;
                }
            }

            legendSize.width = maxHeight;
            legendSize.height = height;
        } else {
            legendSize.width = 0;
            legendSize.height = 0;
        }
    }

    /**
     * Overrides the layout with the layout child's attributes. Each one changes a setting only
     * when it is present and non-empty, so anything it does not give keeps the class value.
     */
    private void readLayoutAttrs(HtmlNode node) {
        AttrMap attrs = node.getAttributes();

        String value = attrs.getAttribute(502, "");
        if (value.length() > 0) {
            showTitle = value.equalsIgnoreCase("true") ? true : false;
        }

        value = attrs.getAttribute(511, "");
        if (value.length() > 0) {
            showSubtitle = value.equalsIgnoreCase("true") ? true : false;
        }

        value = attrs.getAttribute(512, "");
        if (value.length() > 0) {
            showFooter = value.equalsIgnoreCase("true") ? true : false;
        }

        value = attrs.getAttribute(513, "");
        if (value.length() > 0) {
            if (value.equalsIgnoreCase("top")) {
                legendArea = RequestType.RT_PROPAREA_TOP;
            } else if (value.equalsIgnoreCase("bottom")) {
                legendArea = RequestType.RT_PROPAREA_BOTTOM;
            } else if (value.equalsIgnoreCase("right")) {
                legendArea = RequestType.RT_PROPAREA_RIGHT;
            } else {
                legendArea = RequestType.RT_PROPAREA_HIDDEN;
            }
        }

        value = attrs.getAttribute(514, "");
        if (value.length() > 0) {
            if (value.equalsIgnoreCase("excel")) {
                xStyle = RequestType.RT_XSTYLE_EXCEL;
            } else {
                xStyle = RequestType.RT_XSTYLE_LABEL;
            }
        }

        value = attrs.getAttribute(515, "");
        if (value.length() > 0) {
            showAxisY = value.equalsIgnoreCase("true") ? true : false;
        }

        value = attrs.getAttribute(613, "");
        if (value.length() > 0) {
            // The format is uppercased before the $VALUE check, so "$value%" also turns value
            // labels on, with suffix "%".
            value = value.toUpperCase();

            if (value.contains("$VALUE")) {
                labelFormat = RequestType.RT_LABELFORMAT_VALUE;
                labelSuffix = value.substring(6);
            } else {
                labelFormat = RequestType.RT_LABELFORMAT_NULL;
                labelSuffix = "";
            }
        }

        value = attrs.getAttribute(518, "");
        if (value.length() > 0) {
            showGridLines = value.equalsIgnoreCase("true") ? true : false;
        }

        value = attrs.getAttribute(612, "");
        if (value.length() > 0) {
            // The stroke width may carry a px unit. The number is clamped to 1..5, so "8px" gives
            // 5, and unparsable text gives 1.
            value = value.toLowerCase();
            value = value.replace("px", "");
            try {
                curveLineWidth = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                curveLineWidth = 1;
                Log.e("CurveChartView", "Can NOT parse integer curveline = " + value);
            }

            if (curveLineWidth > 5) {
                curveLineWidth = 5;
            } else if (curveLineWidth < 1) {
                curveLineWidth = 1;
            }
        }

        value = attrs.getAttribute(611, "");
        if (value.length() > 0) {
            ArrayList shapesList = AppUtil.splitToList(value, (char) 0x3B);
            if (shapesList != null && shapesList.size() > 0) {
                shapeNames.clear();
                for (int i = 0; i < shapesList.size(); i++) {
                    String shapeName = (String) shapesList.get(i);

                    shapeNames.add(shapeName);
                }
            }
        }

        value = attrs.getAttribute(600, "");
        if (value.length() > 0) {
            // Only "original" and "original_e" are recognised; any other value gives
            // RT_YSTYLE_NORMAL.
            if (value.equalsIgnoreCase("original")) {
                yStyle = RequestType.RT_YSTYLE_ORIGINAL;
            } else if (value.equalsIgnoreCase("original_e")) {
                yStyle = RequestType.RT_YSTYLE_ORIGINAL_E;
            } else {
                yStyle = RequestType.RT_YSTYLE_NORMAL;
            }
        }
    }

    /**
     * Overrides the colours with the color child's attributes, each one only when present and
     * non-empty. The hex strings go into the tip page's HTML, and the int colours are used for
     * drawing.
     */
    private void readColorAttrs(HtmlNode node) {
        AttrMap attrs = node.getAttributes();

        String bgColor = attrs.getAttribute(505, "");
        if (bgColor.length() > 0) {
            backgroundColor = NumberUtil.parseColor(bgColor, 0, true);
        }

        String bgImage = attrs.getAttribute(506, "");
        if (bgImage.length() > 0) {
            backgroundImage = normalizeUrl(bgImage);
            // An image path is normalised and dropped when no file exists at it.
            if (!new File(backgroundImage).exists()) {
                backgroundImage = "";
            }
        }

        // A colour given without an image clears any image from the class, so the node's colour is
        // what shows.
        if (bgColor.length() > 0 && bgImage.length() <= 0) {
            backgroundImage = "";
        }

        String value = attrs.getAttribute(507, "");
        if (value.length() > 0) {
            valueColor = NumberUtil.parseColor(value, ColorDefaults.DEFAULT_COLOR, false);
        }

        // Both attributes set valueColor, and when both are present the later one wins.
        value = attrs.getAttribute(508, "");
        if (value.length() > 0) {
            valueColor = NumberUtil.parseColor(value, ColorDefaults.DEFAULT_COLOR, false);
        }

        value = attrs.getAttribute(510, "");
        if (value.length() > 0) {
            // An invalid or transparent tip text colour becomes black, and an invalid tip
            // background becomes white.
            if (NumberUtil.isValidColor(value) && !"transparent".equalsIgnoreCase(value)) {
                textColorHex = value;
            } else {
                textColorHex = "black";
            }
        }

        value = attrs.getAttribute(522, "");
        if (value.length() > 0) {
            if (NumberUtil.isValidColor(value)) {
                bgColorHex = value;
            } else {
                bgColorHex = "white";
            }
        }

        value = attrs.getAttribute(524, "");
        if (value.length() > 0) {
            axisColor = NumberUtil.parseColor(value, ColorDefaults.DEFAULT_COLOR, false);
        }

        value = attrs.getAttribute(614, "");
        if (value.length() > 0) {
            ArrayList colorList = AppUtil.splitToList(value, ';');
            if (colorList != null && colorList.size() > 0) {
                boolean hasInvalid = false;
                for (int i = 0; i < colorList.size(); i++) {
                    // A colour that parses to 0 counts as unparsable here, and one such entry
                    // makes the whole list give way to the default palette.
                    if (NumberUtil.parseColor((String) colorList.get(i), 0, false) == 0) {
                        hasInvalid = true;
                        break;
                    }
                }

                colorEntries.clear();
                if (hasInvalid) {
                    // an unparsable entry replaces the whole list with the default palette
                    ArrayList defaults = AppUtil.splitToList("#efddd9;#dfc3c0;#c1a8a4;#b1928f;#a07b73", ';');
                    if (defaults != null) {
                        for (int i = 0; i < defaults.size(); i++) {
                            String colorStr = (String) defaults.get(i);
                            ColorEntry ce = new ColorEntry();
                            ce.color = NumberUtil.parseColor(colorStr, 0, false);
                            if (colorStr != null && colorStr.length() > 0) {
                                ce.text = colorStr;
                            }
                            colorEntries.add(ce);
                        }
                    }
                } else {
                    // With every entry valid, each becomes a ColorEntry in list order;
                    // computeDataRange cycles through them.
                    for (int i = 0; i < colorList.size(); i++) {
                        String colorStr = (String) colorList.get(i);
                        int color = NumberUtil.parseColor(colorStr, 0, false);
                        if (colorStr != null && colorStr.length() > 0 && color != 0) {
                            ColorEntry ce = new ColorEntry();
                            ce.color = color;
                            ce.text = colorStr;
                            colorEntries.add(ce);
                        }
                    }
                }
            }
        }
    }

    /**
     * Places the legend items inside the legend area that layoutAreas gave. Items above or below
     * the plot go in one centred line when they fit and wrap from the left otherwise, while on the
     * right they form a vertically centred column.
     */
    private void layoutNodes(Rect2 bounds) {
        CurveSeries curveSeries;
        int startX = 0;
        int startY = 0;
        int height = 0;
        int width = 0;

        if (legendArea == RequestType.RT_PROPAREA_BOTTOM || legendArea == RequestType.RT_PROPAREA_TOP) {
            curveSeries = (CurveSeries) series.get(0);
            width = 0;

            for (int i = 0; i < curveSeries.nodes.size(); ++i) {
                DataNode dn = (DataNode) curveSeries.nodes.get(i);

                width += dn.itemRect.width;
            }

            // The total is the item widths plus one labelGap between each pair. If it fits, the
            // line is centred; for example, width 200 in an area 300 wide starts at x 50.
            width += (curveSeries.nodes.size() - 1) * labelGap;
            if (width <= bounds.width) {
                startX = (bounds.width - width) / 2;
                startY = bounds.y;

                for (int i = 0; i < curveSeries.nodes.size(); ++i) {
                    DataNode dn = (DataNode) curveSeries.nodes.get(i);

                    dn.itemRect.x = startX;
                    dn.itemRect.y = startY;

                    dn.iconRect.x = dn.itemRect.x + innerGap;
                    dn.iconRect.width = legendIconSize;
                    dn.iconRect.height = nodeSize;
                    dn.iconRect.y = dn.itemRect.y + (dn.itemRect.height - nodeSize) / 2;

                    dn.labelRect.x = dn.itemRect.x + legendIconSize + innerGap * 2;
                    dn.labelRect.y = dn.itemRect.y;

                    startX += dn.itemRect.width + labelGap;
                }
            } else {

                startX = labelGap;
                startY = bounds.y;

                for (int i = 0; i < curveSeries.nodes.size(); ++i) {
                    DataNode dn = (DataNode) curveSeries.nodes.get(i);

                    dn.itemRect.x = startX;
                    dn.itemRect.y = startY;

                    dn.iconRect.x = dn.itemRect.x + innerGap;
                    dn.iconRect.y = dn.itemRect.y;
                    dn.iconRect.width = legendIconSize;
                    dn.iconRect.height = nodeSize;
                    dn.iconRect.y = dn.itemRect.y + (dn.itemRect.height - nodeSize) / 2;

                    dn.labelRect.x = dn.itemRect.x + legendIconSize + innerGap * 2;
                    dn.labelRect.y = dn.itemRect.y;

                    startX += dn.itemRect.width + labelGap;
                    // When an item's right edge plus the gap passes the area's width, that item is
                    // placed again at the start of the next line, one previous item's height
                    // lower.
                    if (startX > bounds.width) {

                        startX = labelGap;
                        if (i == 0) {
                            startY = bounds.y;
                        } else {
                            startY += ((DataNode) curveSeries.nodes.get(i - 1)).itemRect.height;
                        }

                        dn.itemRect.x = startX;
                        dn.itemRect.y = startY;

                        dn.iconRect.x = dn.itemRect.x + innerGap;
                        dn.iconRect.y = dn.itemRect.y;
                        dn.iconRect.width = legendIconSize;
                        dn.iconRect.height = nodeSize;
                        dn.iconRect.y = dn.itemRect.y + (dn.itemRect.height - nodeSize) / 2;

                        dn.labelRect.x = dn.itemRect.x + innerGap * 2 + legendIconSize;
                        dn.labelRect.y = dn.itemRect.y;

                        startX += dn.itemRect.width + labelGap;
                    }
                }
            }
        } else if (legendArea == RequestType.RT_PROPAREA_RIGHT) {
            curveSeries = (CurveSeries) series.get(0);
            height = 0;

            for (int i = 0; i < curveSeries.nodes.size(); ++i) {
                DataNode dn = (DataNode) curveSeries.nodes.get(i);

                // The column height counts two rowSpacings per item, while items step down by one,
                // so the stack is centred on the larger height.
                height += dn.itemRect.height + rowSpacing * 2;
            }

            startX = bounds.x;
            startY = (bounds.height - height) / 2 + bounds.y;

            for (int i = 0; i < curveSeries.nodes.size(); ++i) {
                DataNode dn = (DataNode) curveSeries.nodes.get(i);

                dn.itemRect.x = startX;
                dn.itemRect.y = startY;

                dn.iconRect.x = dn.itemRect.x + innerGap;
                dn.iconRect.y = dn.itemRect.y;
                dn.iconRect.width = legendIconSize;
                dn.iconRect.height = nodeSize;
                dn.iconRect.y = dn.itemRect.y + (dn.itemRect.height - nodeSize) / 2;

                dn.labelRect.x = dn.itemRect.x + legendIconSize + innerGap * 2;
                dn.labelRect.y = dn.itemRect.y;

                startY += dn.itemRect.height + rowSpacing;
            }
        }
    }

    /**
     * Gives table cells their positions after layoutAreas. For each table row the header cell goes
     * at the area's left and the data cells from plotRect.x onward, one columnWidth apart, so each
     * data cell sits under its curve column.
     */
    private void layoutExcelCells(Rect2 bounds) {
        int xRow = 0;
        int yColumn = 0;

        if (xStyle == RequestType.RT_XSTYLE_EXCEL) {
            xRow = bounds.x;
            yColumn = bounds.y;

            for (int i = 0; i < columnMappings.size(); i++) {
                for (int j = 0; j < series.size(); j++) {
                    CurveSeries curveSeries = (CurveSeries) series.get(j);

                    if (j == 0) {
                        if (i >= 0 && i < curveSeries.nodes.size()) {
                            DataNode dn = (DataNode) curveSeries.nodes.get(i);

                            dn.itemRect.width = dn.cellRect.width;
                            dn.itemRect.height = dn.cellRect.height;
                            dn.itemRect.x = xRow;
                            dn.itemRect.y = yColumn;

                            dn.iconRect.x = innerGap + xRow;
                            dn.iconRect.y = dn.itemRect.y + (dn.cellRect.height - dn.iconRect.height) / 2;
                            dn.iconRect.width = nodeSize;
                            dn.iconRect.height = nodeSize;

                            dn.cellRect.x = xRow;
                            dn.cellRect.y = yColumn;

                            xRow = plotRect.x;
                        }
                    } else {
                        if (i >= 0 && i < curveSeries.nodes.size()) {
                            DataNode dn = (DataNode) curveSeries.nodes.get(i);

                            dn.itemRect.width = innerGap * 2 + legendIconSize + dn.cellRect.width;
                            dn.itemRect.height = dn.cellRect.height;
                            dn.itemRect.x = xRow;
                            dn.itemRect.y = yColumn;

                            dn.iconRect.x = innerGap + xRow;
                            dn.iconRect.y = dn.itemRect.y + (dn.cellRect.height - dn.iconRect.height) / 2;
                            dn.iconRect.width = nodeSize;
                            dn.iconRect.height = nodeSize;

                            dn.cellRect.x = xRow;
                            dn.cellRect.y = yColumn;
                            xRow += columnWidth;

                            // After the last series the next table row starts one cell height
                            // lower and back at the area's left.
                            if (j == series.size() - 1) {
                                yColumn += dn.cellRect.height;
                                xRow = bounds.x;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the value range over data rows only, skipping row 0, then gives each series and each
     * header node a shape and colour by cycling the lists. For example, values 3, 7 and −2 give
     * max 7 and min −2, and since max starts at 0, all-negative data leaves it at 0.
     */
    private void computeDataRange() {
        maxValue = 0.0;
        minValue = 2.147483647E9;

        for (int i = 1; i < series.size(); i++) {
            CurveSeries curveSeries = (CurveSeries) series.get(i);
            curveSeries.maxValue = 0.0;

            for (int j = 0; j < curveSeries.nodes.size(); j++) {
                DataNode dn = (DataNode) curveSeries.nodes.get(j);

                if (dn.value > curveSeries.maxValue) {
                    curveSeries.maxValue = dn.value;
                }
                if (dn.value > maxValue) {
                    maxValue = dn.value;
                }
                if (dn.value < minValue) {
                    minValue = dn.value;
                }
            }
        }

        CurveSeries curveSeries;
        int colorCycle = 0;
        int shapeCycle = 0;

        int colorCount = colorEntries.size();
        int shapeCount = shapeNames.size();
        String shapeName;

        // Series i gets shape (i − 1) mod shapeCount and colour (i − 1) mod colorCount; an empty
        // list leaves that property unchanged.
        for (int i = 1; i < series.size(); i++) {

            curveSeries = (CurveSeries) series.get(i);

            if (shapeCycle >= shapeCount) {
                shapeCycle = 0;
            }
            if (shapeCycle >= 0 && shapeCycle < shapeCount) {
                shapeName = (String) shapeNames.get(shapeCycle);
                if (shapeName.equalsIgnoreCase("round")) {
                    curveSeries.nodeShape = RequestType.RT_CURVENODES_ROUND;
                } else if (shapeName.equalsIgnoreCase("triangle")) {
                    curveSeries.nodeShape = RequestType.RT_CURVENODES_TRIANGLE;
                } else if (shapeName.equalsIgnoreCase("rectangle")) {
                    curveSeries.nodeShape = RequestType.RT_CURVENODES_RECTANGLE;
                } else {
                    curveSeries.nodeShape = RequestType.RT_CURVENODES_NULL;
                }
            }
            shapeCycle++;

            if (colorCycle >= colorCount) {
                colorCycle = 0;
            }
            if (colorCycle >= 0 && colorCycle < colorCount) {
                ColorEntry ce = (ColorEntry) colorEntries.get(colorCycle);
                curveSeries.color = ce.color;
            }
            colorCycle++;
        }

        colorCycle = 0;
        shapeCycle = 0;
        // Without rows there is no header row to colour.
        if (series.size() == 0) {
            return;
        }
        // Header nodes cycle colours and shapes from the start of each list on their own.
        // Unmatched names give RT_CURVENODES_LINE here rather than NULL, so a legend entry still
        // shows a line.
        curveSeries = (CurveSeries) series.get(0);
        for (int i = 0; i < curveSeries.nodes.size(); ++i) {
            DataNode dn = (DataNode) curveSeries.nodes.get(i);

            if (colorCycle >= colorCount) {
                colorCycle = 0;
            }
            if (colorCycle >= 0 && colorCycle < colorCount) {
                ColorEntry ce = (ColorEntry) colorEntries.get(colorCycle);
                dn.color = ce.color;
            }
            colorCycle++;

            if (shapeCycle >= shapeCount) {
                shapeCycle = 0;
            }
            if (shapeCycle >= 0 && shapeCycle < shapeCount) {
                shapeName = (String) shapeNames.get(shapeCycle);

                if (shapeName.equalsIgnoreCase("round")) {
                    dn.shape = RequestType.RT_CURVENODES_ROUND;
                } else if (shapeName.equalsIgnoreCase("triangle")) {
                    dn.shape = RequestType.RT_CURVENODES_TRIANGLE;
                } else if (shapeName.equalsIgnoreCase("rectangle")) {
                    dn.shape = RequestType.RT_CURVENODES_RECTANGLE;
                } else {
                    dn.shape = RequestType.RT_CURVENODES_LINE;
                }
            }
            shapeCycle++;
        }
    }

    /**
     * Takes the state of the chart that opened this page so the preview draws the same data. Lists
     * and size objects are assigned by reference, so both views share them, and release does
     * nothing in inline-data mode.
     */
    private void copyFromSibling() {
        HtmlPage2 page = getPage();

        if (page.sourceView != null) {
            ChartView chart = (ChartView) page.sourceView;

            series = chart.series;

            backgroundColor = chart.backgroundColor;
            backgroundImage = chart.backgroundImage;
            legendArea = chart.legendArea;
            xStyle = chart.xStyle;
            showYLabels = chart.showYLabels;
            showAxisY = chart.showAxisY;
            showGridLines = chart.showGridLines;
            seriesLabelColor = chart.seriesLabelColor;

            valueColor = chart.valueColor;
            textColorHex = chart.textColorHex;

            showTitle = chart.showTitle;
            titleText = chart.titleText;
            titleStyle = chart.titleStyle;
            titleColor = chart.titleColor;

            showSubtitle = chart.showSubtitle;
            subtitleText = chart.subtitleText;
            subtitleStyle = chart.subtitleStyle;
            subtitleColor = chart.subtitleColor;

            showFooter = chart.showFooter;
            footerText = chart.footerText;
            footerStyle = chart.footerStyle;
            footerColor = chart.footerColor;

            spacing = chart.spacing;
            axisColor = chart.axisColor;

            maxValue = chart.maxValue;
            minValue = chart.minValue;
            // Sizes that layoutChart reads before initBitmap recomputes them come from the source
            // chart.
            cellWidth = chart.cellWidth;
            columnWidth = chart.columnWidth;

            columnMappings = chart.columnMappings;
            labelColumnIndex = chart.labelColumnIndex;
            labelFormat = chart.labelFormat;
            labelSuffix = chart.labelSuffix;
            bgColorHex = chart.bgColorHex;

            rowIndexA = chart.rowIndexA;
            rowIndexB = chart.rowIndexB;
            ownerPage = chart.getPage();

            colorEntries = chart.colorEntries;
            curveLineWidth = chart.curveLineWidth;
            shapeNames = chart.shapeNames;

            excelLabelWidth = chart.excelLabelWidth;
            legendIconSize = chart.legendIconSize;

            legendSize = chart.legendSize;

            columnSize = chart.columnSize;

            footerSpace = chart.footerSpace;

            excelSize = chart.excelSize;
            yStyle = chart.yStyle;
        }
    }

    /**
     * Redraws highlights on the bitmap. With focus it paints over the old selection, outlines the
     * chosen node in blue and records it; then it paints over the old hover and outlines the node
     * under the finger in yellow, recording it as the new old hover.
     */
    private void drawSelection() {
        HtmlPage2 page = this.getPage();
        if (page != null) {
            if (page.focusView == this) {
                CurveSeries curveSeries;
                DataNode dn;

                if (selectedRow >= 1 && selectedRow < series.size()) {
                    curveSeries = (CurveSeries) series.get(selectedRow);
                    if (selectedCol >= 0 && selectedCol < curveSeries.nodes.size()) {
                        dn = (DataNode) curveSeries.nodes.get(selectedCol);

                        drawer.drawRect(dn.nodeRect, backgroundColor, 1, -1, Paint.Style.STROKE);
                    }
                }

                if (rowIndexA >= 1 && rowIndexA < series.size()) {
                    curveSeries = (CurveSeries) series.get(rowIndexA);

                    if (rowIndexB >= 0 && rowIndexB < curveSeries.nodes.size()) {
                        dn = (DataNode) curveSeries.nodes.get(rowIndexB);

                        drawer.drawRect(dn.nodeRect, Color.rgb(0x77, 0x99, 0xD1), 2, -1, Paint.Style.STROKE);
                        selectedCol = rowIndexB;
                    }
                    selectedRow = rowIndexA;
                }
            }
        }
        if (hoverRow >= 1 && hoverRow < series.size()) {
            CurveSeries curveSeries;
            DataNode dn;
            curveSeries = (CurveSeries) series.get(hoverRow);
            if (hoverCol >= 0 && hoverCol < curveSeries.nodes.size()) {
                dn = (DataNode) curveSeries.nodes.get(hoverCol);

                drawer.drawRect(dn.nodeRect, backgroundColor, 1, -1, Paint.Style.STROKE);
            }
        }
        if (hoverSeries >= 1 && hoverSeries < series.size()) {
            CurveSeries curveSeries;
            DataNode dn;
            curveSeries = (CurveSeries) series.get(hoverSeries);
            if (hoverNode >= 0 && hoverNode < curveSeries.nodes.size()) {
                dn = (DataNode) curveSeries.nodes.get(hoverNode);

                drawer.drawRect(dn.nodeRect, Color.rgb(0xff, 0xcb, 0x2e), 1, -1, Paint.Style.STROKE);
                hoverCol = hoverNode;
            }
            hoverRow = hoverSeries;
        }
    }

    @Override
    public void onBytesReceived(byte[] data, int dataSize, int totalSize, String url) {
        // The whole response is parsed at once. The redraw asks for both layout and repaint, and
        // the source becomes local so onDraw stops showing the wait icon.
        parseData(data);

        RedrawRequest rr = new RedrawRequest();
        rr.needRepaint = true;
        rr.needLayout = true;
        postRedrawRequest(rr);

        dataSource = RequestType.RT_USELOCALDATA;
    }

    @Override
    public boolean onEvent(TouchDownEvent event) {
        // Only the preview handles touches node by node; a page-box chart just consumes the event
        // and waits for touch-up.
        if (useInlineData) {
            super.requestFocus(true);

            refreshDisplay();

            pendingUpdate = true;
            needsRedraw = false;

            touchStart.x = event.x;
            touchStart.y = event.y;
            touchLast.x = event.x;
            touchLast.y = event.y;

            // Node rectangles are in bitmap coordinates, so the touch is shifted by the scroll
            // offset; for example, offset 120 and touch x 40 test bitmap x 160.
            int tempTouchX = scrollOffset.x + event.x;
            int tempTouchY = scrollOffset.y + event.y;

            hoverSeries = -1;
            hoverNode = -1;
            for (int i = 1; i < series.size(); i++) {
                CurveSeries curveSeries = (CurveSeries) series.get(i);

                for (int j = 0; j < curveSeries.nodes.size(); j++) {
                    DataNode dn = (DataNode) curveSeries.nodes.get(j);

                    // Each node is marked pressed or not. If rects overlap, the last node hit in
                    // series order becomes the hover node.
                    if (dn.nodeRect.contains(tempTouchX, tempTouchY)) {
                        dn.pressed = true;
                        hoverSeries = i;
                        hoverNode = j;
                    } else {
                        dn.pressed = false;
                    }
                }
            }
            requestRedraw();
            return true;
        } else {
            return true;

        }
    }

    @Override
    public boolean onEvent(TouchMoveEvent event) {
        if (pendingUpdate) {
            if (useInlineData) {
                int deltaX = touchStart.x - event.x;
                int deltaY = touchStart.y - event.y;

                // A pan needs at least 5 pixels on an axis. touchStart moves only when a step is
                // taken, so smaller movements add up until they pass the threshold.
                if (Math.abs(deltaX) >= 5) {
                    touchStart.x = event.x;
                    needsRedraw = true;
                    scrollOffset.x += deltaX;
                    // The offset is kept within 0 and chartWidth − viewport.width; for example,
                    // chart 800, viewport 300, offset 480 and delta 40 give 520, clamped to 500. A
                    // chart narrower than the viewport clamps to 0.
                    if (scrollOffset.x + viewport.width > chartWidth) {
                        scrollOffset.x = chartWidth - viewport.width;
                    }
                    if (scrollOffset.x <= 0) {
                        scrollOffset.x = 0;
                    }
                }
                if (Math.abs(deltaY) >= 5) {
                    touchStart.y = event.y;
                    needsRedraw = true;
                    scrollOffset.y += deltaY;
                    if (scrollOffset.y + viewport.height > chartHeight) {
                        scrollOffset.y = chartHeight - viewport.height;
                    }
                    if (scrollOffset.y <= 0) {
                        scrollOffset.y = 0;
                    }
                }

                requestRedraw();

                // The event counts as handled only when the view actually scrolled.
                return needsRedraw;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onEvent(TouchUpEvent event) {
        hoverSeries = -1;
        hoverNode = -1;
        requestRedraw();

        // Inside a scrolling parent, or when released outside the chart, the touch is consumed
        // without opening anything.
        if (hasScrollParent() || isOutsideMenu(event.x, event.y)) {
            return true;
        }

        if (useInlineData) {
            if (pendingUpdate) {
                // The release point is converted to bitmap coordinates so it can be tested against
                // the same node rectangles as the touch-down.
                int x = event.x + scrollOffset.x;
                int y = event.y + scrollOffset.y;

                for (int i = 1; i < series.size(); i++) {
                    CurveSeries curveSeries = (CurveSeries) series.get(i);

                    for (int j = 0; j < curveSeries.nodes.size(); j++) {
                        DataNode dn = (DataNode) curveSeries.nodes.get(j);

                        if (dn.nodeRect.contains(x, y)) {

                            if (dn.hasLink == true) {
                                String url = normalizeUrl(dn.url);

                                // 判断是否为JavaScript代码
                                if (url.startsWith("javascript:")) {
                                    AttrItem ld = createLinkWithDefaults(url, "", "", (short) dn.target);
                                    if (ld != null) {
                                        ld.charset = charset;

                                        ownerPage.openLink(ld, this, false, GaeaManager.getAppContext());
                                    }
                                } else {
                                    HtmlPage2 page = this.getPage();

                                    AttrItem ld = new AttrItem(url, (short) dn.target, page.appId);
                                    if (ld != null) {
                                        page.openLink(ld, this, false, GaeaManager.getAppContext());
                                    }
                                }
                            } else {             //没有连接？弹文本
                                // The tip is placed from the viewport origin plus the touch, not
                                // the bitmap coordinates, and showNodeTip then adds menuPos.
                                x = viewport.x + event.x;
                                y = event.y + viewport.y;
                                showNodeTip(x, y, dn);
                            }

                        } else {
                            dn.pressed = false;
                        }
                    }
                }
            }
        } else {
            // In a page box any tap opens the preview page.
            showPreviewPage();
        }

        needsRedraw = false;
        pendingUpdate = false;

        return true;
    }

    /**
     * Opens a small page next to the touch showing the node's tip text, with the tip colours, and
     * only when the node has a tip. The box is about half the single-line text width, at least 50
     * square, and kept inside the screen.
     */
    private void showNodeTip(int x, int y, DataNode dn) {
        if (dn.tipText != null && dn.tipText.length() > 0) {
            HtmlPage2 page = this.getPage();

            StringBuffer sb = new StringBuffer();
            sb.append("<html>");
            sb.append("<head>\r\n");
            sb.append("<title show=\"false\" />");
            sb.append("<base href=\"").append(page.content).append("\" />");
            sb.append("</head>\r\n");

            sb.append("<body ");
            sb.append("style=\"background-color:").append(bgColorHex).append("; ");
            sb.append("margin:0;padding:0");
            if (textColorHex.length() > 0) {
                sb.append("color:").append(textColorHex).append("\" ");
            } else {
                sb.append("#000000\" ");
            }

            sb.append(" >\r\n");
            sb.append("<div style=\"width:5%;align:left\"> </div>");
            // The tip text is escaped so characters such as < are shown as text rather than read
            // as markup.
            sb.append("<div style=\"width:90%;margin:0 5 0 0;align:center\"> ").append(escapeHtml(dn.tipText)).append("</div>");
            sb.append("<div style=\"width:5%;align:right\"> </div>");
            sb.append("</body>");
            sb.append("</html>");

            Painter cpr = GaeaManager.getDrawer();
            TextStyle style = StringResources.defaultInstance.createStyle(8, AppUtil.scale(1.0, this.isScaled()));
            Size size = new Size();
            int screenWidth = AppUtil.getScreenWidth();

            int maxWidth = screenWidth/2;
            size.height = cpr.getTextHeight(style, dn.tipText, maxWidth, -1, null);
            // The width starts at half the single-line text width and at least 50. For example,
            // text 300 wide gives 150, and the text is then wrapped to 90% of that, 135.
            size.width = cpr.getTextWidth(style, dn.tipText) / 2;

            if (size.width <= 50) {
                size.width = 50;
            }

            if (size.height <= 50) {
                size.height = 50;
            }

            int textWidth = (int) (size.width * 0.9);


            Size size2 = new Size();
            size2.height = cpr.getTextHeight(style, dn.tipText, textWidth, -1, null);
            size2.width = cpr.getTextWidth(style, dn.tipText);

            // If the whole text is narrower than the wrap width, the box shrinks by the
            // difference; the height comes from the wrapped measurement and is at least 50.
            if (size2.width < textWidth) {
                size.width -= (textWidth- size2.width);
            }

            size.height  = size2.height;
            if (size.height <= 50) {
                size.height = 50;
            }

            PageTemplateRequest request = new PageTemplateRequest();

            request.content = sb.toString();
            request.cacheable = false;
            request.dimBackground = false;
            Rect2 valueRect = new Rect2(menuPos.x+x, menuPos.y+y, size.width,size.height);

            // A box that would pass the right or bottom edge of the screen is moved back so that
            // it ends at that edge.
            if (valueRect.x+valueRect.width > AppUtil.getScreenWidth()) {
                valueRect.x = AppUtil.getScreenWidth() -valueRect.width;
            }
            if (valueRect.y+valueRect.height > AppUtil.getScreenHeight()) {
                valueRect.y = AppUtil.getScreenHeight() -valueRect.height;
            }
            request.bounds = valueRect;

            request.sourceView = this;
            request.pageType = 1;

            MessageDispatcher.getInstance().post(
                    0,
                    request, GaeaManager.getAppContext());
        }
    }

    /**
     * Escapes the five HTML-special characters so that tip text is shown as text inside the
     * generated page. For example, a<b becomes a&lt;b.
     */
    private static String escapeHtml(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public void release() {
        // In inline-data mode the lists are shared with the source chart by copyFromSibling, and
        // this method leaves everything in place.
        if (!useInlineData) {
            super.release();
            if (chartBitmap != null && !chartBitmap.isRecycled()) {
                chartBitmap.recycle();
            }

            if(shapeNames != null){
                if (!shapeNames.isEmpty()) {
                    shapeNames.clear();
                    shapeNames = null;
                }
            }
        }
    }

    @Override
    public void onUnload() {
        super.onUnload();
    }

    /**
     * The bitmap is stretched into the box only when a background image or a non-zero colour is
     * set; paintBackground can set the colour to -1 to pass this check.
     */
    private void drawBackground(Painter painter, Rect2 bounds) {
        if (backgroundImage.length() > 0 || backgroundColor != 0) {
            painter.drawBitmap(chartBitmap, bounds);
        }
    }

    private void drawSeriesLabels(Rect2 bounds) {
        TextStyle style = StringResources.defaultInstance.createStyle(8, AppUtil.scale(1.0, this.isScaled()));

        for (int i = 1; i < series.size(); i++) {
            CurveSeries curveSeries = (CurveSeries) series.get(i);

            // Row labels sit just under the plot, one columnWidth apart, starting with data row 1
            // at the plot's left.
            curveSeries.labelRect.y = plotRect.y + plotRect.height;
            curveSeries.labelRect.x = plotRect.x + (i - 1) * columnWidth;
            if (curveSeries.labelRect.x + curveSeries.labelRect.width <= plotRect.x + plotRect.width) {
               //越界不再画刻度
                drawer.drawText(curveSeries.label,
                        seriesLabelColor,
                        curveSeries.labelRect,
                        50,
                        50,
                        style, -1, null);
            }
        }
    }

    /**
     * Draws each legend entry from row 0: its text, then a line across the icon width, then its
     * node shape starting padding in. For example, icon x 10 and width 18 with padding 5 and
     * nodeSize 8 give a line from 10 to 28 and a node from 15 to 23.
     */
    private void drawLegend(Rect2 bounds) {
        TextStyle style = StringResources.defaultInstance.createStyle(8, AppUtil.scale(1.0, this.isScaled()));

        if (legendArea != RequestType.RT_PROPAREA_HIDDEN) {
            CurveSeries curveSeries = (CurveSeries) series.get(0);

            for (int i = 0; i < curveSeries.nodes.size(); i++) {
                DataNode dn = (DataNode) curveSeries.nodes.get(i);

                drawer.drawText(dn.text, valueColor, dn.labelRect, 50, 50, style, -1, null);

                Point3 startP = new Point3();
                Point3 endP = new Point3();

                startP.x = dn.iconRect.x;
                startP.y = dn.iconRect.y + dn.iconRect.height / 2;
                endP.x = dn.iconRect.x + dn.iconRect.width;
                endP.y = startP.y;

                drawer.drawLine(startP.x, startP.y, endP.x, endP.y, dn.color, 1);

                endP.x = startP.x + padding;
                Rect2 iconRect = new Rect2(endP.x, startP.y - nodeSize / 2, nodeSize, nodeSize);
                drawNode(drawer, dn.shape, iconRect, dn.color);
            }
        }
    }

    /**
     * Writes each value above its node when value labels are on, skipping nodes whose centre lies
     * at or past the plot's right edge.
     */
    private void drawValueLabels(Rect2 bounds) {
        if (labelFormat == RequestType.RT_LABELFORMAT_VALUE) {
            Rect2 labelRect = new Rect2();
            TextStyle style = StringResources.getInstance().createStyle(8, AppUtil.scale(1.0, this.isScaled()));

            for (int i = 1; i < series.size(); i++) {
                CurveSeries curveSeries = (CurveSeries) series.get(i);

                for (int j = 0; j < curveSeries.nodes.size(); j++) {
                    DataNode dn = (DataNode) curveSeries.nodes.get(j);

                    if (dn.center.x < bounds.x + bounds.width) {
                        // Values are formatted with one decimal, and a trailing ".0" is removed,
                        // so 12.0 shows as "12" and 12.5 as "12.5", followed by the suffix.
                        DecimalFormat format = new DecimalFormat("0.0");
                        String sValue;
                        try {
                            sValue = format.format(dn.value);
                        } catch (IllegalArgumentException e) {
                            sValue = "NumberError";
                            Log.e("CurveChartView", "Can NOT foramt double, numdata.num_ = " + dn.value);
                        }

                        if (sValue.endsWith(".0")) {
                            sValue = sValue.replace(".0", "");
                        }

                        String label = sValue + labelSuffix;
                        int width = drawer.getTextWidth(style, label);
                        int height = style.height;

                        // The label is centred over the node and ends just above the node's top;
                        // for example, centre y 100, text 12 and node 8 put its top at 84.
                        labelRect.x = dn.center.x - width / 2;
                        labelRect.y = dn.center.y - height - nodeSize / 2;
                        labelRect.width = width;
                        labelRect.height = height;

                        drawer.drawLabel(label, valueColor, labelRect, 50, 50, style, -1);
                    }
                }
            }
        }
    }

    /**
     * Draws one node shape in bounds: a horizontal line through the middle, a filled oval, an
     * upward filled triangle or a filled rectangle. RT_CURVENODES_NULL and any other shape draw
     * nothing.
     */
    private void drawNode(Painter p, RequestType shape,
                            Rect2 bounds, int colorInt) {
        if (shape == RequestType.RT_CURVENODES_LINE) {
            Point3 startP = new Point3();
            Point3 endP = new Point3();

            startP.x = bounds.x;
            startP.y = bounds.y + bounds.height / 2;
            endP.x = bounds.x + bounds.width;
            endP.y = startP.y;

            p.drawLine(startP.x, startP.y, endP.x, endP.y, colorInt, 1);
        } else if (shape == RequestType.RT_CURVENODES_ROUND) {
            p.drawOval(colorInt, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height);
        } else if (shape == RequestType.RT_CURVENODES_TRIANGLE) {
            Point3 a = new Point3();
            Point3 b = new Point3();
            Point3 c = new Point3();

            a.x = bounds.x + bounds.width / 2;
            a.y = bounds.y;
            b.x = bounds.x;
            b.y = bounds.y + bounds.height;
            c.x = bounds.x + bounds.width;
            c.y = bounds.y + bounds.height;

            p.drawTriangle(a, b, c, colorInt, Paint.Style.FILL);
        } else if (shape == RequestType.RT_CURVENODES_RECTANGLE) {
            p.drawRect(bounds,
                    colorInt,
                    0,
                    -1,
                    Paint.Style.FILL);
        }
    }

    // ---- The curve chart's own state.

    public RequestType chartType;
    /** Where the data comes from, in what form, and how the axes are shown. */
    public RequestType dataSource;
    /**
     * RT_XML, RT_CSV or RT_ELMENT chooses the parseData branch, and RT_ERROR parses nothing.
     */
    public RequestType dataFormat;
    /**
     * RT_XSTYLE_EXCEL draws the data table under the plot and hides the legend; RT_XSTYLE_LABEL
     * writes row labels under the plot.
     */
    public RequestType xStyle;
    /**
     * Only the two _E styles keep yAxisMin; any other style makes drawYAxisLabels reset it to 0.
     */
    public RequestType yStyle;
    /** Where the legend is placed. */
    public RequestType legendArea;
    public String layoutClassName;
    public String colorClassName;
    /** The series, one per data row, and how data columns map to them. */
    public ArrayList series = new ArrayList();
    /**
     * Each mapping's valueColumn letter gives the cell for one curve, and a one-letter linkColumn
     * gives that curve's link or tip cell.
     */
    public ArrayList columnMappings = new ArrayList();
    /**
     * Curve colours that computeDataRange cycles through for the data series and the header nodes.
     */
    public ArrayList colorEntries = new ArrayList();
    /**
     * Zero-based cell index of each row's label text.
     */
    public int labelColumnIndex;
    public int axisColor;
    public int seriesLabelColor;
    public int footerColor;
    public String backgroundImage = "";
    /**
     * paintBackground paints fillColor under a background image, or instead of a missing colour,
     * only when hasFillColor is set.
     */
    public int fillColor;
    public boolean hasFillColor;
    /**
     * Colour strings that showNodeTip writes into the tip page's style.
     */
    public String bgColorHex;
    public String textColorHex;
    public boolean showAxisY;
    /** Lowest value on the value axis. */
    public int yAxisMin;
    /** Spacing and sizes of the legend, the data table and the grid. */
    public int innerGap;
    public int rowSpacing;
    /**
     * Horizontal gap between legend items, which layoutPropArea and layoutNodes both add when
     * placing items.
     */
    public int labelGap;
    public int nodeSize;
    public int legendIconSize;
    /**
     * Width of one cell of text, equal to gridSpacing by default; layoutLabels also makes it the
     * column step.
     */
    public int cellWidth;
    /**
     * Width of the table's row-header column; layoutLabels computes it, and initBitmap then
     * replaces it with the y-axis area width.
     */
    public int excelLabelWidth;
    public int footerSpace;
    /** The part of the chart's bitmap shown. */
    public Rect2 viewport = new Rect2();

    /** Clears the chart's bitmap before it is painted again. */
    private void beforePaint() {
        if (drawer != null && drawer.canvas != null) {
            // The bitmap is cleared to fully transparent before painting, so nothing from an
            // earlier render shows through a transparent background.
            drawer.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    /** Lays out and redraws the chart as the request asks, as {@link #refreshView(RedrawRequest)}. */
    private void postRedrawRequest(RedrawRequest request) {
        refreshView(request);
    }

	/**
	 * Reads a source node: its "type" (xml or csv) gives the data's form and its src (or href)
	 * the data file, fetched over http or read from the app's files.
	 */
	private void readSource(HtmlNode node) {
		AttrMap attrs = node.getAttributes();
		String type = attrs.getString(204, "").trim();
		// Only xml and csv are recognised, so any other type leaves dataFormat as it was.
		if (type.equalsIgnoreCase("xml")) {
			dataFormat = RequestType.RT_XML;
		} else if (type.equalsIgnoreCase("csv")) {
			dataFormat = RequestType.RT_CSV;
		}
		String url = attrs.getString(253, "").trim();
		if (url.length() == 0) {
			url = attrs.getString(216, "").trim();
		}
		if (url.length() > 0) {
			// When isLocalPath is true, initWithParent reads the file at once; otherwise the data
			// is requested over the network and parsed in onBytesReceived.
			dataUrl = resolveUrl(url);
			dataSource = isLocalPath(dataUrl) ? RequestType.RT_USELOCALDATA : RequestType.RT_USEHTTPDATA;
		}

		// its children map the data's columns to the curves and the rows' labels
		labelColumnIndex = readColumnMappings(node, columnMappings, labelColumnIndex);
	}

	/** Reads a title node: its text is the chart's title. */
	private void readTitle(HtmlNode node) {
		// A blank title leaves the earlier title. The text alone does not show it, because
		// showTitle comes from the layout.
		String text = node.getText();
		if (text != null && text.trim().length() > 0) {
			titleText = text.trim();
		}
	}

	/** Reads a data node: its rows are the chart's data, held inline in the page and so read at once. */
	private void readData(HtmlNode node) {
		// dataUrl is left as it is, so initWithParent still calls FileUtil.readData, and parseData
		// ignores those bytes for RT_ELMENT.
		dataNode = node;
		dataFormat = RequestType.RT_ELMENT;
		dataSource = RequestType.RT_USELOCALDATA;
	}
}
