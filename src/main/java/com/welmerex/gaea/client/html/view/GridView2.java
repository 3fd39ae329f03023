/*
 * Lays out and draws a grid of tappable cells, each with an optional icon, text label and tip
 * badge, and tracks which cell is pressed and which is selected. The constructor reads style-rule
 * defaults, then the node's own attributes for column count and layout mode, then builds the cell
 * list from the node's children and stamps each cell with its row, column and index. onLayout
 * resolves spacing and size limits and positions the cells. onDraw resolves colours and images
 * once per load, guarded by loaded, then paints the background, each visible cell and the tip
 * badges. setGridContent and insertCells rebuild the list, clear loaded and request a new layout
 * and repaint. A touch up stores a pending link that isScrollable later opens.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.HtmlParser;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapUtils;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 表格页面控件
 */
public class GridView2 extends HtmlView2 {

    /** 样式中的默认左右间距 */
    public int cellSpacingDefault = -1;

    /** 样式中的默认上下间距 */
    public int cellSpacingDefault2 = -1;

    /** 样式中的默认列数 */
    public int columnsDefault;

    /** 左右间距 */
    public int rowSpacing = -1;

    /** 上下间距 */
    public int colSpacing = -1;

    /** 宫格宽度上限（用来计算宫格间距） */
    public int selectedIndex = -1;

    /** 宫格固定高度 */
    public int fixedWidth = -1;

    /** 图片宽度 */
    public int pressedIndex = -1;

    /** 图片高度 */
    public int fixedHeight = -1;

    /** 按下状态宫格背景色（样式中） */
    public int paddingLeft;

    /** 选中状态宫格背景色（样式中） */
    public int minWidth;

    /** 宫格背景色（样式中） */
    public int styleIndex2;

    /** 样式中的宫格模式（0文本，1图片，2图文混排） */
    public int imageMode;

    /** 宫格显示模式（0文本，1图片，2图文混排） */
    public int layoutMode = 2;

    /** 列数 */
    public int columns = 4;

    /** 宫格 */
    public ArrayList cells;

    /** 背景图片 */
    public ImageHolder bgImage;

    /** 备用背景图片 */
    public ImageHolder bgImageAlt;

    /** 背景颜色 */
    public int backgroundColor;

    /**
     * Label font built in initWithParent. Its height sets the label row in mix and text layouts,
     * and onDraw draws every cell's text with it. layoutCells dereferences it in those modes, so
     * it must be set before they run.
     */
    public TextStyle textPaint;

    /** 文字大小 */
    private int fontSize;

    /** 绘制矩形圆角弧度（px） */
    public int cornerRadiusPx;

    /** 样式中的宫格文字颜色 */
    public int cellTextSize;

    /** 选中状态宫格背景色 */
    public int rightPadding;

    /**
     * Cell background opacity read from the style rule, 0.7 when unset. onDraw passes it as the
     * fallback when reading the view's own opacity into alpha.
     */
    public double cornerRadiusRatio;

    /** 样式中的背景颜色 */
    public int titleSize;

    /** 按钮按下时的文本颜色（样式中） */
    public int cellTextAlignV;

    /** 按钮选中时的文本颜色（样式中） */
    public int cellTextSizeAlt;

    /**
     * Text colour for the pressed cell. onDraw resolves it from the style sheet's pressed colour,
     * with cellTextAlignV as the fallback.
     */
    public int cellTextAlignH;

    /**
     * Text colour for the selected cell. It comes from the style sheet's selected colour, with
     * cellTextSizeAlt as the fallback.
     */
    public int cellTextPosition;

    /**
     * Text colour for cells that are neither pressed nor selected. It comes from the style sheet
     * colour, with cellTextSize as the fallback.
     */
    public int cellTextAlign;

    /** 宫格背景图片 */
    public ImageHolder topImage;

    /** 备用宫格背景图片 */
    public ImageHolder topImageAlt;

    /**
     * Background image for the pressed cell, from the pressed-cell background image. onDraw rounds
     * its corners when cornerRadiusPx is positive, and topImage is drawn instead when it has no
     * drawable.
     */
    public ImageHolder rightImage;

    /**
     * Fallback holder for rightImage. Its path is consulted only when rightImage's parsed path is
     * null or empty.
     */
    public ImageHolder rightImageAlt;

    /**
     * Background image for the selected cell, from the selected-cell background image. onDraw
     * rounds it like rightImage, and topImage replaces it when it has no drawable.
     */
    public ImageHolder selectedImage;

    /**
     * Fallback holder for selectedImage. It is consulted only when the main path is empty.
     */
    public ImageHolder selectedImageAlt;

    /**
     * Image drawn under every cell's icon, across the full icon rectangle, before the icon itself.
     * It comes from the style's cell icon background image.
     */
    public ImageHolder leftImage;

    /**
     * Fallback holder for leftImage, used only when leftImage's path is empty.
     */
    public ImageHolder leftImageAlt;

    /**
     * Mask drawn over the icon of every cell that is not pressed. It is also drawn over the
     * pressed cell when pressedImage has no drawable.
     */
    public ImageHolder focusImage;

    /**
     * Fallback holder for focusImage, used only when focusImage's path is empty.
     */
    public ImageHolder focusImageAlt;

    /**
     * Mask drawn over the pressed cell's icon in place of focusImage.
     */
    public ImageHolder pressedImage;

    /**
     * Fallback holder for pressedImage, used only when pressedImage's path is empty.
     */
    public ImageHolder pressedImageAlt;

    /** 按下状态宫格背景色 */
    public int dividerWidth;

    /** 宫格背景色 */
    public int dividerColor;

    /** 表格按钮按下的索引缓存值，主要用来更新绘制时候使用 */
    public int pressedCellIndex;

    /** 按钮选中的索引缓存值，主要用来更新绘制时候使用 */
    public int selectedCellIndex;

    /** 按钮图片圆角 */
    public int cornerRadius;

    /** 宫格背景透明度 */
    public double alpha;

    /** 宫格提示信息的样式 */
    public CellBorderPainter cellPainter;

    /**
     * Link built on touch up from the touched cell's href. Each touch down sets it back to null,
     * and isScrollable opens it whenever it is non-null.
     */
    AttrItem hoverCell = null;

    /**
     * Call order matters. loadViewAttributes fills columnsDefault and imageMode, which initLayout
     * uses as fallbacks. updateCellIndexes needs the final columns and layoutMode from initLayout
     * to give each cell its row, column and mode.
     */
    public GridView2(HtmlNode newNode) {
        super(newNode);
        // Both spacings start at zero here, and onLayout overwrites them from the style sheet.
        rowSpacing = 0;
        colSpacing = 0;
        cornerRadiusPx = 0;
        pressedCellIndex = -1;
        selectedCellIndex = -1;
        // Default cell opacity until the first onDraw reads the view's own value.
        alpha = 0.7;
        cells = new ArrayList();
        cellPainter = new CellBorderPainter();
        
        loadViewAttributes();
        
        initLayout();
        loadCells();
        
        updateCellIndexes();
    }

    /**
     * Looks up the style rule for this element type, app id and class attribute, and stores its
     * values as defaults. When no rule matches, every field keeps its initial value:
     * columnsDefault stays 0 and imageMode stays 0, so initLayout resets columns to 4 and falls
     * back to text mode, and the spacing defaults stay -1.
     */
    private void loadViewAttributes() {
        HtmlPage2 page = this.getPage();
        int elementType = StyleManager.getInstance().getElementType(this);
        
        AttrMap hmlMap = this.getAttributes();
        ImageLoader2 imageLoader = GaeaManager.viewManager;
        // An absent class attribute becomes an empty string, so the lookup still runs with no
        // class.
        String classStr = hmlMap.getString(203/*CLASS*/, "");
        ViewStyle viewStyle = StyleManager.getInstance().findStyleRule(
                elementType, page.appId, classStr);
        if (viewStyle != null) {
            // Background colour from the rule, 0 when unset. onDraw uses it as the fallback when
            // resolving backgroundColor.
            this.titleSize = viewStyle.style.getBackgroundColor(0, true);
            String bgImage1 = viewStyle.style.getBackgroundImage("");
            // Holders are created only when null, so this method and onDraw fill the same objects.
            // Each source string is parsed into its holder. The drawable is then loaded relative
            // to the app path, and the alt holder's path is tried only when the parsed path is
            // null or empty.
            if (bgImage == null) {
                bgImage = new ImageHolder();
            }
            if (bgImageAlt == null) {
                bgImageAlt = new ImageHolder();
            }
            AppUtil.parseImageSource(bgImage1, bgImage, this, null);
            if (bgImage.path != null && bgImage.path.length() > 0) {
                bgImage.drawable = imageLoader.loadImage(bgImage.path, HtmlPage2.getAppPath());
            } else {
                if (bgImageAlt.path != null && bgImageAlt.path.length() > 0) {
                    bgImage.drawable = imageLoader.loadImage(bgImageAlt.path,
                            HtmlPage2.getAppPath());
                }
            }
            // 文字设置
            this.cellTextSize = viewStyle.style.getColor(StringResources.defaultTextColor, true);
            // Pressed and selected text colours fall back to the shared highlight colour. onDraw
            // resolves all three text colours again against the view's own style sheet, using
            // these as fallbacks.
            this.cellTextAlignV = viewStyle.style.getPressedColor(StringResources.defaultHighlightColor);
            this.cellTextSizeAlt = viewStyle.style.getSelectedColor(StringResources.defaultHighlightColor);

            // Cell background colour, 0 when unset. The pressed and selected cell colours default
            // to it, so a state with no colour of its own looks like a plain cell.
            this.styleIndex2 = viewStyle.style.getCellBackgroundColor(0);
            this.paddingLeft = viewStyle.style.getCellPressedBackgroundColor(styleIndex2);
            this.minWidth = viewStyle.style.getCellSelectedBackgroundColor(styleIndex2);

            // 按钮内图片设置
            String topImage1 = viewStyle.style.getCellBackgroundImage();
            // Background image for cells in the normal state. It is also drawn for pressed and
            // selected cells whose state image has no drawable.
            if (topImage == null) {
                topImage = new ImageHolder();
            }
            if (topImageAlt == null) {
                topImageAlt = new ImageHolder();
            }
            AppUtil.parseImageSource(topImage1, topImage, this, null);
            if (topImage.path != null && topImage.path.length() > 0) {
                topImage.drawable = imageLoader.loadImage(topImage.path, HtmlPage2.getAppPath());
            } else {
                if (topImageAlt.path != null && topImageAlt.path.length() > 0) {
                    bgImage.drawable = imageLoader.loadImage(topImageAlt.path,
                            HtmlPage2.getAppPath());
                }
            }

            // Same holder pattern for the pressed-cell background, the selected-cell background,
            // the icon background and the two icon masks that follow.
            String rightImage1 = viewStyle.style.getCellPressedBackgroundImage();
            if (rightImage == null) {
                rightImage = new ImageHolder();
            }
            if (rightImageAlt == null) {
                rightImageAlt = new ImageHolder();
            }
            AppUtil.parseImageSource(rightImage1, rightImage, this, null);
            if (rightImage.path != null && rightImage.path.length() > 0) {
                rightImage.drawable = imageLoader.loadImage(rightImage.path,
                        HtmlPage2.getAppPath());
            } else {
                if (rightImageAlt.path != null && rightImageAlt.path.length() > 0) {
                    rightImage.drawable = imageLoader.loadImage(rightImageAlt.path,
                            HtmlPage2.getAppPath());
                }
            }

            String selectedImage1 = viewStyle.style.getCellSelectedBackgroundImage();
            if (selectedImage == null) {
                selectedImage = new ImageHolder();
            }
            if (selectedImageAlt == null) {
                selectedImageAlt = new ImageHolder();
            }
            AppUtil.parseImageSource(selectedImage1, selectedImage, this, null);
            if (selectedImage.path != null && selectedImage.path.length() > 0) {
                selectedImage.drawable = imageLoader.loadImage(
                        selectedImage.path, HtmlPage2.getAppPath());
            } else {
                if (selectedImageAlt.path != null && selectedImageAlt.path.length() > 0) {
                    selectedImage.drawable = imageLoader.loadImage(
                            selectedImageAlt.path, HtmlPage2.getAppPath());
                }
            }
            
            String leftImage1 = viewStyle.style.getCellIconBackgroundImage();
            if (leftImage == null) {
                leftImage = new ImageHolder();
            }
            if (leftImageAlt == null) {
                leftImageAlt = new ImageHolder();
            }
            AppUtil.parseImageSource(leftImage1, leftImage, this, null);
            if (leftImage.path != null && leftImage.path.length() > 0) {
                leftImage.drawable = imageLoader.loadImage(leftImage.path,
                        HtmlPage2.getAppPath());
            } else {
                if (leftImageAlt.path != null && leftImageAlt.path.length() > 0) {
                    leftImage.drawable = imageLoader.loadImage(leftImageAlt.path,
                            HtmlPage2.getAppPath());
                }
            }

            String focusImage1 = viewStyle.style.getCellIconMaskImage();
            if (focusImage == null) {
                focusImage = new ImageHolder();
            }
            if (focusImageAlt == null) {
                focusImageAlt = new ImageHolder();
            }
            AppUtil.parseImageSource(focusImage1, focusImage, this, null);
            if (focusImage.path != null && focusImage.path.length() > 0) {
                focusImage.drawable = imageLoader.loadImage(focusImage.path,
                        HtmlPage2.getAppPath());
            } else {
                if (focusImageAlt.path != null && focusImageAlt.path.length() > 0) {
                    focusImage.drawable = imageLoader.loadImage(focusImageAlt.path,
                            HtmlPage2.getAppPath());
                }
            }
            
            String pressedImage1 = viewStyle.style.getCellIconPressedMaskImage();
            if (pressedImage == null) {
                pressedImage = new ImageHolder();
            }
            if (pressedImageAlt == null) {
                pressedImageAlt = new ImageHolder();
            }
            AppUtil.parseImageSource(pressedImage1, pressedImage, this, null);
            if (pressedImage.path != null && pressedImage.path.length() > 0) {
                pressedImage.drawable = imageLoader.loadImage(pressedImage.path,
                        HtmlPage2.getAppPath());
            } else {
                if (pressedImageAlt.path != null && pressedImageAlt.path.length() > 0) {
                    pressedImage.drawable = imageLoader.loadImage(pressedImageAlt.path,
                            HtmlPage2.getAppPath());
                }
            }

            // The radius is read as a raw property. A trailing dp suffix is cut off and the rest
            // is parsed as an integer with 0 as the fallback, so "8dp" and "8" both give 8. No
            // unit conversion is applied here, and onDraw passes the value to the style sheet's
            // border radius as a fallback.
            String backgroundRadius = (String) viewStyle.style.getProperties().get("cell-background-radius");
            cornerRadius = 0;
            if (backgroundRadius != null
                    && backgroundRadius.length() > 0) {
                String param = "";
                if (backgroundRadius.endsWith("dp")) {
                    param = backgroundRadius.substring(0,
                            backgroundRadius.length() - 2);
                } else {
                    param = backgroundRadius;
                }
                int radius11 = AppUtil.parseInt(param, 0);
                cornerRadius = radius11;
            }
            // Opacity kept as the fallback for onDraw's alpha.
            cornerRadiusRatio = viewStyle.style.getCellBackgroundOpacity(0.7);
            
            // 宫格模式：0文本，1图片，2图文混排
            String imageModeStr = viewStyle.style.getShowType();
            // Mode starts at mix (2) and stays there for an empty or unrecognised show type. Text
            // maps to 0 and img to 1, compared without case.
            imageMode = 2;
            if (imageModeStr != null && imageModeStr.length() > 0) {
                if (imageModeStr.equalsIgnoreCase("mix")) {
                    imageMode = 2;
                } else if (imageModeStr.equalsIgnoreCase("text")) {
                    imageMode = 0;
                } else if (imageModeStr.equalsIgnoreCase("img")) {
                    imageMode = 1;
                } else {
                    imageMode = 2;
                }
            }

            String columnsStr = viewStyle.style.getColumns();
            // Four columns when the style omits the value or parsing fails. initLayout does the
            // range check later.
            columnsDefault = 4;
            if (columnsStr != null && columnsStr.length() > 0) {
                columnsDefault = AppUtil.parseInt(columnsStr, 4);
            }
            
            // Style-rule cell spacing, horizontal then vertical. onLayout uses these when the
            // view's own style sheet returns -1.
            cellSpacingDefault = viewStyle.style.getHorizontalSpacing(0.0);
            cellSpacingDefault2 = viewStyle.style.getVerticalSpacing(0.0);
        }
    }

    /**
     * Settles the column count and layout mode for this instance. The node's own attributes win,
     * and the style-rule defaults from loadViewAttributes are the fallback.
     */
    private void initLayout() {
        readAttributes();
        AttrMap hmlMap = this.getAttributes();
        // The id attribute, or an empty string when absent.
        viewId = hmlMap.getString(228/* ID */, "");

        String columns1 = hmlMap.getString(
                662/* COLUMNS */, "");
        if (columns1 != null && columns1.length() > 0) {
            columns = AppUtil.parseInt(columns1, columnsDefault);
        } else {
            columns = columnsDefault;
        }
        // Any count outside 1 to 10 becomes 4; for example columns="12" or a default of 0 both
        // give 4. Keeping columns at least 1 also prevents the later divisions and modulo by
        // columns from failing.
        if (columns < 1 || columns > 10) {
            columns = 4;
        }

        // 图标显示模式（图文混排、文本、图片），未设置时使用样式中的模式
        String mode = hmlMap.getString(
                663/* MODE */, "");
        // An img, text or mix value (any case) selects the mode directly. Any other value,
        // including an absent attribute, takes imageMode from the style rule.
        if (mode.equalsIgnoreCase("img")) {
            layoutMode = 1;
        } else if (mode.equalsIgnoreCase("text")) {
            layoutMode = 0;
        } else if (mode.equalsIgnoreCase("mix")) {
            layoutMode = 2;
        } else {
            layoutMode = imageMode;
        }
    }

    /**
     * Reports the sizes onLayout stored: property 0 returns rowIndex (the width) and property 1
     * returns spacing (the total grid height). Every other property returns 0.
     */
    @Override
    public int getDefaultStyle(int property, Context context) {
        int finalValue = 0;
        switch (property) {
        case 0:
            finalValue = rowIndex;
            break;
        case 1:
            finalValue = spacing;
            break;
        default:
            finalValue = 0;
            break;
        }
        return finalValue;
    }

    /**
     * Resolves spacing, cell size and icon size limits against the available width, positions the
     * cells, and records the width and height that getDefaultStyle reports.
     */
    @Override
    public void onLayout(int parentWidth, int parentHeight, int maxWidth,
            int maxHeight, final Context context) {
        // A maxWidth of -1 means no limit, so the parent width is used.
        final int availableParentWidth = (maxWidth == -1) ? parentWidth : maxWidth;
        // 按钮间距
        rowSpacing = styleSheet.getHorizontalSpacing((double) availableParentWidth);
        // -1 from the view's style sheet means unset and falls back to the style-rule default. The
        // vertical value is read against 0.0 instead of the available width.
        if (rowSpacing == -1) {
            rowSpacing = cellSpacingDefault;
        }

        colSpacing = styleSheet.getVerticalSpacing(0.0);
        if (colSpacing == -1) {
            colSpacing = cellSpacingDefault2;
        }

        // selectedIndex holds the cell width limit here. Zero or less becomes -1, meaning no
        // limit; a positive limit makes layoutCells derive the horizontal spacing from it.
        selectedIndex = styleSheet.getCellWidth(availableParentWidth);
        if (selectedIndex <= 0) {
            selectedIndex = -1;
        }
        
        final Size size = new Size();
        final Size maxSize = new Size();
        getContentBounds(size, maxSize);
        // fixedWidth holds a fixed cell height, measured against the content's maximum height. -1
        // means layoutCells computes the height from the icon and label.
        fixedWidth = styleSheet.getCellHeight(maxSize.height);
        if (fixedWidth <= 0) {
            fixedWidth = -1;
        }
        // pressedIndex and fixedHeight hold the icon width and height limits. The width is
        // measured against the parent width and the height against the content height.
        // Non-positive values become -1, and the icon then fills the space left inside the insets.
        pressedIndex = styleSheet.getImageWidth(-1, parentWidth);
        fixedHeight = styleSheet.getImageHeight(-1, maxSize.height);
        if (pressedIndex <= 0) {
            pressedIndex = -1;
        }
        if (fixedHeight <= 0) {
            fixedHeight = -1;
        }

        // Clamped after the fallbacks because a style-rule default can itself be -1 when no rule
        // matched.
        if (rowSpacing <= 0) {
            rowSpacing = 0;
        }
        if (colSpacing <= 0) {
            colSpacing = 0;
        }

        // The reported width is always the screen width, whatever width the parent offers.
        rowIndex = AppUtil.getScreenWidth();
        if (cells.size() > 0) {
            layoutCells(availableParentWidth);
            // The height comes from the last cell. Its row plus one gives the row count, and every
            // row is assumed as tall as that cell. For example, 10 cells in 4 columns end on row
            // 2, so 3 rows of 80 px with 8 px spacing give 3*80 + 2*8 = 256.
            GridCell cell = (GridCell) cells.get(cells.size() - 1);
            int rowCount = cell.row + 1;
            spacing = cell.bounds.height * rowCount + (rowCount - 1) * colSpacing;
        } else {
            // An empty grid reports zero height.
            spacing = 0;
        }
    }

    /**
     * Fills the rectangle with the colour, rounded by cornerRadiusPx. It paints opaque when alpha
     * is 1 or more and blends at alpha when alpha is between 0 and 1. It paints nothing when the
     * colour is 0 or alpha is 0 or less.
     */
    public void drawCellBorder(Painter painter, int borderColor,
            Rect2 borderRect) {
        if (borderColor != 0) {
            if (this.alpha >= 1.0) {
                painter.fillRect(borderRect, borderColor, cornerRadiusPx, baseFontSize,
                        Paint.Style.FILL);
            } else if (this.alpha > 0) {
                painter.fillRectAlpha(borderRect, borderColor, cornerRadiusPx, baseFontSize,
                        this.alpha, Paint.Style.FILL);
            }
        }
    }

    /**
     * Draws the tip badge of each cell whose showTip is set, in mix or image mode only. It runs
     * after every cell has been painted, so badges sit on top of neighbouring cells.
     */
    public void drawCellIcons(Painter painter, Rect2 viewport) {
        for (int i = 0; i < cells.size(); i++) {
            GridCell cell = (GridCell) cells.get(i);
            if (cell.showTip && (layoutMode == 2 || layoutMode == 1)) {
                Size xy = cell.tip.measure(cellPainter);
                Rect2 boxArea = new Rect2(0, 0, xy.width, xy.height);
                // The badge's right edge lands 6 dip right of the icon's right edge. For example,
                // an icon at x 30 with width 60 and a badge 20 wide gives x = 30 - 20 + 60 + 6
                // dip, which is 76 when a dip is a pixel.
                boxArea.x = cell.iconRect.x - boxArea.width + cell.iconRect.width + AppUtil.dip(4) + AppUtil.dip(2);
                boxArea.x = boxArea.x + viewport.x;
                // The badge rises 4 dip above the icon's top and is then clamped so it never
                // starts above the viewport.
                boxArea.y = cell.iconRect.y - AppUtil.dip(4);
                boxArea.y = boxArea.y + viewport.y;
                if ((boxArea.y) < viewport.y) {
                    boxArea.y = viewport.y;
                }
                cell.tip.draw(painter, boxArea, cell.tip, cellPainter);
            }
        }
    }

    /**
     * Resolves colours, images and layout once, until setGridContent or insertCells clears loaded.
     * It then paints the background, each visible cell and finally the tip badges.
     */
    @Override
    public void onDraw(final Painter painter, Rect2 viewport, final Context context,
            Callback _cb) {
        if (!loaded) {
            // Keeps the viewport from the draw that performed the load.
            menuPos.set(viewport);
            ImageLoader2 imageLoader = GaeaManager.viewManager;
            // The view's own style sheet overrides the values read in the constructor, which act
            // as fallbacks here.
            this.backgroundColor = styleSheet.getBackgroundColor(titleSize, true);
            this.cornerRadiusPx = styleSheet.getBorderRadius(cornerRadius);
            // 背景图片设置
            String bgImage1 = styleSheet.getBackgroundImage("");
            if (bgImage == null) {
                bgImage = new ImageHolder();
            }
            if (bgImageAlt == null) {
                bgImageAlt = new ImageHolder();
            }
            AppUtil.parseImageSource(bgImage1, bgImage, this, null);
            if (bgImage.path != null && bgImage.path.length() > 0) {
                bgImage.drawable = imageLoader.loadImage(bgImage.path, HtmlPage2.getAppPath());
            } else {
                if (bgImageAlt.path != null && bgImageAlt.path.length() > 0) {
                    bgImage.drawable = imageLoader.loadImage(bgImageAlt.path,
                            HtmlPage2.getAppPath());
                }
            }

            // The three text colours are resolved against the style-rule colours, one each for
            // normal, pressed and selected.
            this.cellTextAlign = styleSheet.getColor(this.cellTextSize, false);
            this.cellTextAlignH = styleSheet.getPressedColor(this.cellTextAlignV);
            this.cellTextPosition = styleSheet.getSelectedColor(this.cellTextSizeAlt);
            
            this.dividerColor = styleSheet.getCellBackgroundColor(styleIndex2);
            // A pressed or selected colour of 0 from the style rule takes the resolved cell
            // colour. The style sheet can then still override it in the next call.
            if ((paddingLeft != this.dividerColor) && (paddingLeft == 0)) {
                this.paddingLeft = this.dividerColor;
            }
            this.dividerWidth = styleSheet.getCellPressedBackgroundColor(paddingLeft);
            
            if ((minWidth != this.dividerColor) && (minWidth == 0)) {
                this.minWidth = this.dividerColor;
            }
            this.rightPadding = styleSheet.getCellSelectedBackgroundColor(minWidth);

            // 按钮图片设置
            String topImage1 = styleSheet.getCellBackgroundImage();
            if (topImage == null) {
                topImage = new ImageHolder();
            }
            if (topImageAlt == null) {
                topImageAlt = new ImageHolder();
            }
            AppUtil.parseImageSource(topImage1, topImage, this, null);
            if (topImage.path != null && topImage.path.length() > 0) {
                topImage.drawable = imageLoader.loadImage(topImage.path, HtmlPage2.getAppPath());
                // Rounding converts the drawable to a bitmap and wraps the rounded copy in a new
                // BitmapDrawable. topImage is rounded only when it loads from its own path.
                // rightImage and selectedImage are rounded whichever path they came from. The icon
                // background and masks are never rounded.
                if (topImage.drawable != null) {
                    if (this.cornerRadiusPx > 0) {
                        Bitmap roundDrawBitmap = BitmapUtils.roundCorners(BitmapUtils
                                .toBitmap(topImage.drawable), this.cornerRadiusPx);
                        topImage.drawable = new BitmapDrawable(
                                roundDrawBitmap);
                    }
                }
            } else {
                if (topImageAlt.path != null && topImageAlt.path.length() > 0) {
                    bgImage.drawable = imageLoader.loadImage(topImageAlt.path,
                            HtmlPage2.getAppPath());
                }
            }

            String rightImage1 = styleSheet.getCellPressedBackgroundImage();
            if (rightImage == null) {
                rightImage = new ImageHolder();
            }
            if (rightImageAlt == null) {
                rightImageAlt = new ImageHolder();
            }
            AppUtil.parseImageSource(rightImage1, rightImage, this, null);
            if (rightImage.path != null && rightImage.path.length() > 0) {
                rightImage.drawable = imageLoader.loadImage(rightImage.path,
                        HtmlPage2.getAppPath());
            } else {
                if (rightImageAlt.path != null && rightImageAlt.path.length() > 0) {
                    rightImage.drawable = imageLoader.loadImage(rightImageAlt.path,
                            HtmlPage2.getAppPath());
                }
            }
            if (rightImage.drawable != null) {
                if (cornerRadiusPx > 0) {
                    Bitmap roundDrawBitmap = BitmapUtils.roundCorners(BitmapUtils
                            .toBitmap(rightImage.drawable), cornerRadiusPx);
                    rightImage.drawable = new BitmapDrawable(
                            roundDrawBitmap);
                }
            }

            String selectedImage1 = styleSheet.getCellSelectedBackgroundImage();
            if (selectedImage == null) {
                selectedImage = new ImageHolder();
            }
            if (selectedImageAlt == null) {
                selectedImageAlt = new ImageHolder();
            }
            AppUtil.parseImageSource(selectedImage1, selectedImage, this, null);
            if (selectedImage.path != null && selectedImage.path.length() > 0) {
                selectedImage.drawable = imageLoader.loadImage(
                        selectedImage.path, HtmlPage2.getAppPath());
            } else {
                if (selectedImageAlt.path != null && selectedImageAlt.path.length() > 0) {
                    selectedImage.drawable = imageLoader.loadImage(
                            selectedImageAlt.path, HtmlPage2.getAppPath());
                }
            }
            if (selectedImage.drawable != null) {
                if (cornerRadiusPx > 0) {
                    Bitmap roundDrawBitmap = BitmapUtils.roundCorners(BitmapUtils
                            .toBitmap(selectedImage.drawable), cornerRadiusPx);
                    selectedImage.drawable = new BitmapDrawable(
                            roundDrawBitmap);
                }
            }

            String leftImage1 = styleSheet.getCellIconBackgroundImage();
            if (leftImage == null) {
                leftImage = new ImageHolder();
            }
            if (leftImageAlt == null) {
                leftImageAlt = new ImageHolder();
            }
            AppUtil.parseImageSource(leftImage1, leftImage, this, null);
            if (leftImage.path != null && leftImage.path.length() > 0) {
                leftImage.drawable = imageLoader.loadImage(leftImage.path,
                        HtmlPage2.getAppPath());
            } else {
                if (leftImageAlt.path != null && leftImageAlt.path.length() > 0) {
                    leftImage.drawable = imageLoader.loadImage(leftImageAlt.path,
                            HtmlPage2.getAppPath());
                }
            }
            
            String focusImage1 = styleSheet.getCellIconMaskImage();
            if (focusImage == null) {
                focusImage = new ImageHolder();
            }
            if (focusImageAlt == null) {
                focusImageAlt = new ImageHolder();
            }
            AppUtil.parseImageSource(focusImage1, focusImage, this, null);
            if (focusImage.path != null && focusImage.path.length() > 0) {
                focusImage.drawable = imageLoader.loadImage(focusImage.path,
                        HtmlPage2.getAppPath());
            } else {
                if (focusImageAlt.path != null && focusImageAlt.path.length() > 0) {
                    focusImage.drawable = imageLoader.loadImage(focusImageAlt.path,
                            HtmlPage2.getAppPath());
                }
            }
            
            String pressedImage1 = styleSheet.getCellIconPressedMaskImage();
            if (pressedImage == null) {
                pressedImage = new ImageHolder();
            }
            if (pressedImageAlt == null) {
                pressedImageAlt = new ImageHolder();
            }
            AppUtil.parseImageSource(pressedImage1, pressedImage, this, null);
            if (pressedImage.path != null && pressedImage.path.length() > 0) {
                pressedImage.drawable = imageLoader.loadImage(pressedImage.path,
                        HtmlPage2.getAppPath());
            } else {
                if (pressedImageAlt.path != null && pressedImageAlt.path.length() > 0) {
                    pressedImage.drawable = imageLoader.loadImage(pressedImageAlt.path,
                            HtmlPage2.getAppPath());
                }
            }
            
            // Cells are positioned again using the viewport width rather than the width onLayout
            // received.
            layoutCells(viewport.width);

            // View opacity, falling back to the style-rule value.
            this.alpha = styleSheet.getCellBackgroundOpacity(this.cornerRadiusRatio);

            // Styles the painter that drawCellIcons uses to measure and draw tips.
            CellContent.applyStyle(styleSheet, cellPainter, this);

            loaded = true;
        }

        // 绘制背景
        if (backgroundColor != 0) {
            painter.fillRect(viewport, this.backgroundColor, 0, -1.0,
                    Paint.Style.FILL);
        }
        if (bgImage.drawable != null) {
            painter
                    .drawImage(bgImage.drawable, painter.getCanvas(), viewport, this);
        }

        
        // 如果父控件是滚动控件，则不绘制按下状态。
        boolean deal = false;
        // The pressed highlight is dropped inside a scroll parent, and also when a different cell
        // is already selected. pressedCellIndex itself is reset, so the highlight stays gone on
        // later frames too.
        if (hasScrollParent()) {
            deal = true;
        } else {
            if (pressedCellIndex != -1 && selectedCellIndex != -1
                    && selectedCellIndex != pressedCellIndex) {
                deal = true;
            }
        }

        if (deal) {
            pressedCellIndex = -1;
        }
        for (int b = 0; b < cells.size(); b++) {
            GridCell cell = (GridCell) cells.get(b);
            // Cell rectangles are relative to the view, so each one is shifted by the viewport
            // origin. Cells that do not overlap the viewport are skipped entirely, including their
            // icon and text.
            Rect2 cellRect = new Rect2(cell.bounds);
            cellRect.x = cellRect.x + viewport.x;
            cellRect.y = cellRect.y + viewport.y;
            Rect2 cellVectorRect = Rect2.intersect(cellRect, viewport);
            if ((cellVectorRect.width <= 0) || (cellVectorRect.height <= 0)) {
                continue;
            }

            // Pressed takes precedence over selected when both indexes name the same cell. A
            // pressed colour of 0 falls back to the plain cell colour, and a missing pressed image
            // falls back to the plain cell image.
            if (b == pressedCellIndex) {
                if (dividerWidth != 0) {
                    this.drawCellBorder(painter, dividerWidth, cellRect);
                } else {
                    this.drawCellBorder(painter, dividerColor, cellRect);
                }
                // 绘制按钮中图片
                if (rightImage.drawable != null) {
                    painter
                            .drawBackgroundImage(rightImage.drawable, painter.getCanvas(), cellRect, 0);
                } else {
                    if (topImage.drawable != null) {
                        painter
                                .drawBackgroundImage(topImage.drawable, painter.getCanvas(), cellRect,
                                        0);
                    }
                }
            } else if (b == selectedCellIndex) {
                // A selected colour of 0 falls back to the plain cell colour.
                if (rightPadding != 0) {
                    this.drawCellBorder(painter, rightPadding, cellRect);
                } else {
                    this.drawCellBorder(painter, dividerColor, cellRect);
                }

                // 绘制按钮中图片
                if (selectedImage.drawable != null) {
                    painter.drawBackgroundImage(selectedImage.drawable,
                            painter.getCanvas(), cellRect, 0);
                } else {
                    if (topImage.drawable != null) {
                        painter
                                .drawBackgroundImage(topImage.drawable, painter.getCanvas(), cellRect,
                                        0);
                    }
                }

            } else {
                // Cells in neither state get the plain colour, when one is set, and the plain
                // background image.
                if (this.dividerColor != 0) {
                    this.drawCellBorder(painter, dividerColor, cellRect);
                }

                if (topImage.drawable != null) {
                    painter
                            .drawBackgroundImage(topImage.drawable, painter.getCanvas(), cellRect, 0);
                }
            }

            // 绘制图标
            Rect2 rectTmp2 = new Rect2(cell.iconRect);
            // Icon layers are drawn in order: the icon background over the full icon rectangle,
            // the cell's own icon inset by 4 dip on each side, then the mask on top.
            rectTmp2.x = rectTmp2.x + viewport.x;
            rectTmp2.y = rectTmp2.y + viewport.y;

            if (leftImage != null && leftImage.drawable != null) {
                painter
                        .drawImage(leftImage.drawable, painter.getCanvas(),
                                rectTmp2, this);
            }

            if (cell.icon != null && cell.icon.drawable != null) {
                Rect2 rectTmp = AppUtil.centerRect(rectTmp2, rectTmp2.width - AppUtil.dip(8),
                        rectTmp2.height - AppUtil.dip(8));
                painter.drawImage(cell.icon.drawable, painter
                        .getCanvas(), rectTmp, this);
            }
            // The pressed cell prefers the pressed mask and falls back to the normal mask. Every
            // other cell gets the normal mask.
            if (b == pressedCellIndex) {
                if (pressedImage != null && pressedImage.drawable != null) {
                    painter.drawImage(pressedImage.drawable, painter.getCanvas(),
                            rectTmp2, this);
                } else if (focusImage != null && focusImage.drawable != null) {
                    painter.drawImage(focusImage.drawable, painter.getCanvas(),
                            rectTmp2, this);
                }
            } else {
                if (focusImage != null && focusImage.drawable != null) {
                    painter.drawImage(focusImage.drawable, painter.getCanvas(),
                            rectTmp2, this);
                }
            }

            // 绘制文本
            Rect2 rectTmp1 = new Rect2(cell.textRect);
            rectTmp1.x = rectTmp1.x + viewport.x;
            rectTmp1.y = rectTmp1.y + viewport.y;

            // The label colour follows the same precedence as the background: pressed first, then
            // selected, then normal.
            int align = 0;
            if (b == pressedCellIndex) {
                align = cellTextAlignH;
            } else if (b == selectedCellIndex) {
                align = cellTextPosition;
            } else {
                align = cellTextAlign;
            }
            painter.drawText(cell.text, align, rectTmp1,
                    50, 50, this.textPaint, -1);
        }
        // Badges are drawn last so they overlap the cells painted before them.
        drawCellIcons(painter, viewport);
    }

    /**
     * Builds the label font once the parent and style sheet are available. A scaled base size of
     * 16 is overridden by the style sheet's font size when it sets one.
     */
    @Override
    public void initWithParent(HtmlView2 newParent, final Context context) {
        super.initWithParent(newParent, context);
        fontSize = StringResources.fontManager
                .scaleFontSize(16);
        fontSize = styleSheet.getFontSizeValue(fontSize, isScaled());
        textPaint = StringResources.fontManager.getFont(8,
                fontSize);
    }

    /**
     * Replaces all cells with those parsed from params wrapped in a grid element. Markup with no
     * child elements leaves the cells, selection and popupTarget as they were. If several children
     * are marked selected, the last one wins.
     */
    public void setGridContent(String params) {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("<grid>").append(params).append("</grid>");
        HtmlParser p = new HtmlParser(this.getPage());
        p.parse(strBuf.toString());
        HtmlNode nodes = p.getRoot();

        if (nodes.getChildCount() > 0) {
            // The raw markup passed in is kept as it was given.
            this.popupTarget = params;

            cells.clear();
            selectedCellIndex = -1;
            int len = nodes.getChildCount();
            ImageLoader2 imageLoader = GaeaManager.viewManager;
            for (int i = 0; i < len; i++) {
                AttrMap attrs = nodes.getChild(i).getAttributes();
                GridCell cell = new GridCell();
                cell.id = attrs.getString(228/* ID */, "");
                cell.text = attrs.getString(251/* TEXT */, "");
                cell.href = attrs.getString(216/* HREF */, "");
                cell.name = attrs.getString(200/* NAME */, "");
                cell.target = AppUtil.parseTarget(attrs.getString(
                        234/* TARGET */, ""));
                
                String imgStr = attrs.getString(258/* ICON */,
                        "");
                if (cell.icon == null) {
                    cell.icon = new ImageHolder();
                }
                AppUtil.parseImageSource(imgStr, cell.icon, this, null);
                // Only a non-empty parsed path triggers a load. Otherwise the icon has no drawable
                // and onDraw skips it.
                if (cell.icon.path != null) {
                    if (cell.icon.path.length() > 0) {
                        cell.icon.drawable = imageLoader.loadImage(
                                cell.icon.path, HtmlPage2.getAppPath());
                    }
                }
                boolean isSelected = attrs
                        .getBoolean(232/* SELECTED */, false);
                if (isSelected) {
                    this.selectedCellIndex = i;
                }
                
                // 读取宫格提示信息，默认是隐藏
                String tipEnabled = attrs.getString(680/* ISSHOWTIP */, "");
                // Only the word true, in any case, shows the tip. Any other value, including an
                // absent attribute, hides it.
                if (tipEnabled.equalsIgnoreCase("true")) {
                    cell.showTip = true;
                } else {
                    cell.showTip = false;
                }
                String tipText = attrs.getString(681/* TIPTEXT */, "");
                cell.tip.setText(tipText);
                this.cells.add(cell);
            }
            // Clearing loaded makes the next onDraw resolve styles again and lay out the new
            // cells. updateCellIndexes runs first so rows and columns match the new list before
            // the layout request.
            loaded = false;
            this.updateCellIndexes();

            RedrawRequest redrawRequest = new RedrawRequest();
            redrawRequest.needLayout = true;
            redrawRequest.needRepaint = true;
            refreshView(redrawRequest);
        }
    }

    /**
     * Starts a gesture: marks an update pending, drops any stored link and records this view as
     * the press target. The first cell whose bounds contain the point becomes pressed. It returns
     * true even when no cell is hit, and pressedCellIndex then keeps its previous value.
     */
    @Override
    public boolean onEvent(TouchDownEvent event) {
        int x = event.x;
        int y = event.y;

        pendingUpdate = true;
        hoverCell = null;
        event.pressTask.downView = this;

        for (int i = 0; i < cells.size(); i++) {
            GridCell cell = (GridCell) cells.get(i);
            // The event point is compared with the cell bounds without any offset, so both are in
            // the view-relative coordinates layoutCells produces.
            if (cell.bounds.contains(x, y)) {
                pressedCellIndex = i;
                this.requestRedraw();
                break;
            }
        }
        return true;
    }

    /**
     * Ignored unless a touch down started the gesture. A release outside the menu area or inside a
     * scroll parent only clears the press and returns false. Otherwise the press is cleared and
     * the first hit cell becomes selected; when that cell has an href, a link to it is stored for
     * isScrollable to open.
     */
    @Override
    public boolean onEvent(TouchUpEvent event) {
        if (!pendingUpdate) {
            return false;
        }
        if (isOutsideMenu(event.x, event.y)) {
            pressedCellIndex = -1;
            this.requestRedraw();
            return false;
        }
        
        if (this.hasScrollParent()) {
            pressedCellIndex = -1;
            this.requestRedraw();
            return false;
        }

        event.pressTask.upView = this;
        pressedCellIndex = -1;
        int x = event.x;
        int y = event.y;
        for (int i = 0; i < cells.size(); i++) {
            GridCell cell = (GridCell) cells.get(i);
            if (cell.bounds.contains(x, y)) {
                selectedCellIndex = i;
                this.requestRedraw();
                if (cell.href != null && cell.href.length() > 0) {
                    String url = this.normalizeUrl(cell.href);
                    // menuRect gets the touched cell's rectangle offset by the event's offset. For
                    // example, offset (0, 200) and a cell at (90, 80) sized 80 by 100 give (90,
                    // 280, 80, 100).
                    menuRect.x = event.offsetX + cell.bounds.x;
                    menuRect.y = event.offsetY + cell.bounds.y;
                    menuRect.width = cell.bounds.width;
                    menuRect.height = cell.bounds.height;
                    // When the debounced pop-up call returns true, no link is stored for this
                    // release.
                    if (handleDebouncedPopMenu(url)) {
                        break;
                    }
                    hoverCell = createLinkWithDefaults(url, "", "", cell.target);
                } else {
                    break;
                }
                break;
            }
        }
        // Returns true even when the release hit no cell.
        return true;
    }

    /**
     * Parses params the same way setGridContent does but keeps the existing cells. With an index
     * of 0 or more, the new cells go in at that position in source order; with a negative index
     * they are appended. Returns false and changes nothing when the markup has no child elements.
     * The selected attribute of inserted cells is not read.
     */
    public boolean insertCells(String params, int index) {
        boolean result = false;
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("<grid>").append(params).append("</grid>");
        HtmlParser p = new HtmlParser(this.getPage());
        p.parse(strBuf.toString());
        HtmlNode nodes = p.getRoot();

        if (nodes.getChildCount() > 0) {
            int len = nodes.getChildCount();
            ImageLoader2 imageLoader = GaeaManager.viewManager;
            for (int i = 0; i < len; i++) {
                AttrMap hmlMap = nodes.getChild(i).getAttributes();
                GridCell cell = new GridCell();
                cell.id = hmlMap.getString(228/* ID */, "");
                cell.text = hmlMap.getString(251/* TEXT */, "");
                cell.href = hmlMap.getString(216/* HREF */, "");
                cell.name = hmlMap.getString(200/* NAME */, "");
                cell.target = AppUtil.parseTarget(hmlMap.getString(
                        234/* TARGET */, ""));
                
                String imgStr = hmlMap.getString(258/* ICON */,
                        "");
                if (cell.icon == null) {
                    cell.icon = new ImageHolder();
                }
                AppUtil.parseImageSource(imgStr, cell.icon, this, null);
                
                if (cell.icon.path != null) {
                    if (cell.icon.path.length() > 0) {
                        cell.icon.drawable = imageLoader.loadImage(
                                cell.icon.path, HtmlPage2.getAppPath());
                    }
                }
                
                // 读取宫格提示信息，默认是隐藏
                String tipEnabled = hmlMap.getString(680/* ISSHOWTIP */, "");
                if (tipEnabled.equalsIgnoreCase("true")) {
                    cell.showTip = true;
                } else {
                    cell.showTip = false;
                }
                
                String tipText = hmlMap.getString(681/* TIPTEXT */, "");
                cell.tip.setText(tipText);
                // ArrayList.add throws IndexOutOfBoundsException for an index greater than
                // cells.size(), so callers must stay within 0 to size.
                if (index >= 0) {
                    // Each parsed node is added just after the previous one, so the inserted
                    // block keeps its source order.
                    this.cells.add(index, cell);
                    // 插入位置在选中宫格之前时，选中索引后移
                    if (selectedCellIndex >= index) {
                        // For example, with selection at 2, inserting two cells at 1 moves it to 3
                        // and then to 4, so the same cell stays selected.
                        selectedCellIndex += 1;
                    }
                    index++;
                } else {
                    this.cells.add(cell);
                }
            }

            // As in setGridContent, the next draw lays out again and the indexes are restamped
            // first.
            loaded = false;
            this.updateCellIndexes();

            RedrawRequest redrawRequest = new RedrawRequest();
            redrawRequest.needLayout = true;
            redrawRequest.needRepaint = true;
            refreshView(redrawRequest);
            result = true;
        }

        return result;
    }

    /**
     * Gives each cell its bounds, icon rectangle and text rectangle within width vw, filling rows
     * left to right with columns cells each. The last cell in each row takes the rounding
     * remainder so the row spans exactly vw. Bounds start at 0,0 and are relative to the view.
     */
    public void layoutCells(final int vw) {
        int vh = 0;
        int currentX = 0;
        int currentY = 0;
        Rect2 tmpRect = null;
        if (cells.size() > 0) {
            int itemWidth = vw;
            // A cell width limit is first capped at vw / columns and then stored back. The
            // horizontal spacing is recomputed so that cells of that width span the full width: vw
            // 360, 4 columns and limit 70 give (360 - 280) / 3 = 26. With one column the spacing
            // is left unchanged.
            if (selectedIndex > 0) {
                int cellWidth = itemWidth / columns;
                if (selectedIndex > cellWidth) {
                    selectedIndex = cellWidth;
                }

                if (columns > 1) {
                    rowSpacing = (itemWidth - columns * selectedIndex)
                            / (columns - 1);
                }
            }
            
            // 图文混排模式布局
            if (layoutMode == 2) {
                // Example: vw 361, 4 columns and spacing 8 give fw = (361 - 24) / 4 = 84. The last
                // column gets elw = 361 - 3*84 - 24 = 85.
                final int fw = (itemWidth - (columns - 1) * rowSpacing)
                        / columns;
                final int elw = itemWidth - (columns - 1) * fw
                        - (columns - 1) * rowSpacing;
                // pd is the cell padding and gap an extra inset, each 4 dip. The icon area is the
                // cell width minus both on each side.
                final int pd = AppUtil.dip(4);
                final int gap = AppUtil.dip(4);
                int x, y;
                int imageWidth = 0;
                int imageHeight = 0;
                // The icon width is the configured width capped at the icon area, or the whole
                // area when unset. For example, fw 84 with 4 px insets gives 84 - 16 = 68.
                if (pressedIndex > 0) {
                    imageWidth = pressedIndex;
                    if (imageWidth > (fw - pd * 2 - gap * 2)) {
                        imageWidth = fw - pd * 2 - gap * 2;
                    }
                    
                } else {
                    imageWidth = fw - pd * 2 - gap * 2;
                }

                // The icon height is the configured height, capped when a fixed cell height is set
                // so the label and insets still fit. Unset, it uses the same value as the default
                // icon width.
                if (this.fixedHeight > 0) {
                    imageHeight = this.fixedHeight;
                    if (this.fixedWidth > 0) {
                        int tmpMax = this.fixedWidth - this.textPaint.height
                                - pd * 2 - gap * 2;
                        if (imageHeight > tmpMax) {
                            imageHeight = tmpMax;
                        }
                    }
                } else {
                    imageHeight = fw - pd * 2 - gap * 2;
                }

                // The cell height is the fixed height if set, otherwise insets plus label plus
                // icon. For example, with 4 px insets, a 20 px label and a 68 px icon it is 16 +
                // 20 + 68 = 104.
                int fh = 0;
                if (this.fixedWidth > 0) {
                    fh = this.fixedWidth;
                } else {
                    fh = pd * 2 + gap * 2 + this.textPaint.height + imageHeight;
                }
                x = 0;
                y = 0;
                for (int idx = 0; idx < cells.size(); idx++) {
                    GridCell cell = (GridCell) cells.get(idx);
                    cell.bounds.width = fw;
                    // The last cell of each row is found by (idx + 1) % columns == 0, and it takes
                    // the remainder width elw.
                    if (((idx + 1) % columns) == 0) {
                        cell.bounds.width = elw;
                    }
                    cell.bounds.height = fh;
                    cell.bounds.x = x;
                    cell.bounds.y = y;
                    cell.iconRect.width = imageWidth;
                    cell.iconRect.height = imageHeight;
                    tmpRect = cell.bounds;
                    // 图片在图片区域内居中
                    int tmp = tmpRect.width - pd * 2 - gap * 2;
                    vh = tmpRect.height - pd * 2 - gap * 2 - this.textPaint.height;
                    cell.iconRect.x = tmpRect.x + pd + gap + (tmp - imageWidth) / 2;
                    cell.iconRect.y = tmpRect.y + pd + gap + (vh - imageHeight) / 2;
                    // The label spans fw minus pd on each side, even in the wider last column, and
                    // sits pd above the cell's bottom edge.
                    cell.textRect.width = fw - pd * 2;
                    cell.textRect.height = this.textPaint.height;
                    cell.textRect.x = cell.bounds.x + pd;
                    cell.textRect.y = cell.bounds.y + cell.bounds.height - cell.textRect.height - pd;
                    // The next cell starts one width and one spacing to the right. After the last
                    // column, x resets and y moves down by one row plus the vertical spacing.
                    x += rowSpacing + fw;
                    if (((idx + 1) % columns) == 0) {
                        x = 0;
                        y += colSpacing + fh;
                    }
                }
            }
            // 图片模式布局
            else if (layoutMode == 1) {
                // Image mode repeats the mix layout without a label. No label height is reserved
                // in the cell or the icon cap, and the text rectangle is zeroed.
                final int fw = (itemWidth - (columns - 1) * rowSpacing)
                        / columns;
                final int elw = itemWidth - (columns - 1) * fw
                        - (columns - 1) * rowSpacing;
                final int pd = AppUtil.dip(4);
                final int gap = AppUtil.dip(4);
                int x, y;
                int imageWidth = 0;
                int imageHeight = 0;
                if (pressedIndex > 0) {
                    imageWidth = pressedIndex;
                    if (imageWidth > (fw - pd * 2 - gap * 2)) {
                        imageWidth = fw - pd * 2 - gap * 2;
                    }
                } else {
                    imageWidth = fw - pd * 2 - gap * 2;
                }

                if (this.fixedHeight > 0) {
                    imageHeight = this.fixedHeight;
                    if (this.fixedWidth > 0) {
                        // With a fixed cell height, the icon height is capped only by the insets.
                        int tmpMax = this.fixedWidth - pd * 2 - gap * 2;
                        if (imageHeight > tmpMax) {
                            imageHeight = tmpMax;
                        }
                    }
                } else {
                    imageHeight = fw - pd * 2 - gap * 2;
                }

                int fh = 0;
                if (this.fixedWidth > 0) {
                    fh = this.fixedWidth;
                } else {
                    fh = pd * 2 + gap * 2 + imageHeight;
                }
                x = 0;
                y = 0;
                for (int idx = 0; idx < cells.size(); idx++) {
                    GridCell cell = (GridCell) cells.get(idx);
                    cell.bounds.width = fw;
                    if (((idx + 1) % columns) == 0) {
                        cell.bounds.width = elw;
                    }
                    cell.bounds.height = fh;
                    cell.bounds.x = x;
                    cell.bounds.y = y;

                    cell.iconRect.width = imageWidth;
                    cell.iconRect.height = imageHeight;

                    tmpRect = cell.bounds;
                    // 图片在宫格内居中
                    int tmp = tmpRect.width - pd * 2 - gap * 2;
                    // The icon is centred in the full inset area because no label row is reserved.
                    vh = tmpRect.height - pd * 2 - gap * 2;
                    cell.iconRect.x = tmpRect.x + pd + gap + (tmp - imageWidth) / 2;
                    cell.iconRect.y = tmpRect.y + pd + gap + (vh - imageHeight) / 2;
                    cell.textRect.width = 0;
                    cell.textRect.height = 0;
                    cell.textRect.x = 0;
                    cell.textRect.y = 0;

                    x += rowSpacing + fw;
                    if (((idx + 1) % columns) == 0) {
                        x = 0;
                        y += colSpacing + fh;
                    }
                }
            }
            // 纯文字模式布局
            else if (layoutMode == 0) {
                // Text mode makes each cell one label line tall with pd above and below, unless a
                // fixed height is set. The icon rectangle is zeroed.
                final int pd = AppUtil.dip(4);
                final int fw = (itemWidth - (columns - 1) * rowSpacing)
                        / columns;
                final int elw = itemWidth - (columns - 1) * fw
                        - (columns - 1) * rowSpacing;
                currentX = 0;
                currentY = 0;
                int fh = pd * 2 + this.textPaint.height;
                if (this.fixedWidth > 0) {
                    fh = this.fixedWidth;
                }

                for (int idx = 0; idx < cells.size(); idx++) {
                    GridCell cell = (GridCell) cells.get(idx);
                    // 按钮区域
                    if (this.fixedWidth <= 0) {
                        cell.bounds.width = fw;
                        if (((idx + 1) % columns) == 0) {
                            cell.bounds.width = elw;
                        }
                        cell.bounds.height = fh;
                        cell.bounds.x = currentX;
                        cell.bounds.y = currentY;
                        // 图片位置
                        cell.iconRect.width = 0;
                        cell.iconRect.height = 0;
                        cell.iconRect.x = 0;
                        cell.iconRect.y = 0;

                        // 文字位置
                        cell.textRect.width = fw - pd * 2;
                        cell.textRect.height = this.textPaint.height;
                        cell.textRect.x = cell.bounds.x + pd;
                        cell.textRect.y = cell.bounds.y + pd;
                        currentX += rowSpacing + fw;
                        if (((idx + 1) % columns) == 0) {
                            currentX = 0;
                            currentY += colSpacing + fh;
                        }
                    } else {
                        cell.bounds.width = fw;
                        if (((idx + 1) % columns) == 0) {
                            cell.bounds.width = elw;
                        }
                        cell.bounds.height = fh;
                        cell.bounds.x = currentX;
                        cell.bounds.y = currentY;
                        // 图片位置
                        cell.iconRect.width = 0;
                        cell.iconRect.height = 0;
                        cell.iconRect.x = 0;
                        cell.iconRect.y = 0;

                        // 文字位置
                        cell.textRect.width = fw - pd * 2;
                        cell.textRect.height = this.textPaint.height;
                        cell.textRect.x = cell.bounds.x + pd;
                        cell.textRect.y = cell.bounds.y + pd;
                        // 将文字居中显示
                        int textOffset = Math.max((this.fixedWidth - pd * 2 - this.textPaint.height) / 2, 0);
                        // For example, fixed height 60, pd 4 and a 20 px label give (60 - 8 - 20)
                        // / 2 = 16, placing the label's top at 20.
                        cell.textRect.y += textOffset;
                        currentX += rowSpacing + fw;
                        if (((idx + 1) % columns) == 0) {
                            currentX = 0;
                            currentY += colSpacing + fh;
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the cells back as cell elements, one per line ending in CRLF. Id, name, text, href,
     * tip text and icon path are written only when non-empty. isshowtip is written only when true,
     * target for every cell, and selected only for the selected cell. Values are appended exactly
     * as stored.
     */
    public String toXml() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < cells.size(); i++) {
            GridCell cell = (GridCell) cells.get(i);
            buffer.append("<cell ");
            if (cell.id != null) {
                if (cell.id.length() > 0) {
                    buffer.append("id=\"").append(cell.id).append("\" ");
                }
            }

            if (cell.name != null) {
                if (cell.name.length() > 0) {
                    buffer.append("name=\"").append(cell.name).append(
                            "\" ");
                }
            }

            if (cell.text != null) {
                if (cell.text.length() > 0) {
                    buffer.append("text=\"").append(cell.text).append(
                            "\" ");
                }
            }

            if (cell.href != null) {
                if (cell.href.length() > 0) {
                    buffer.append("href=\"").append(cell.href).append(
                            "\" ");
                }
            }
            
            // 返回提示信息
            if (cell.showTip) {
                buffer.append("isshowtip=\"").append("true").append(
                        "\" ");
            }
            // 返回提示信息的文本
            if (cell.tip != null && cell.tip.text != null) {
                // The tip text is read back from the tip object that the loaders filled with
                // setText.
                if (cell.tip.text.length() > 0) {
                    buffer.append("tiptext=\"").append(cell.tip.text).append(
                            "\" ");
                }
            }
            
            if (cell.icon != null) {
                // The icon is written from the parsed path rather than from iconSource.
                if (cell.icon.path.length() > 0) {
                    buffer.append("icon=\"").append(cell.icon.path)
                            .append("\" ");
                }
            }
            // The target enum is turned back into text and written for every cell.
            String str = AppUtil.targetToString(cell.target);
            buffer.append("target=\"").append(str).append("\" ");
            if (this.selectedCellIndex == i) {
                buffer.append("selected=\"").append("true").append("\" ");
            }
            buffer.append("/>\r\n");
        }
        return buffer.toString();
    }

    /**
     * Sets the selection without a range check. An index matching no cell highlights nothing, and
     * -1 clears the selection. The next redraw shows the change.
     */
    public void setSelectedCell(int index) {
        selectedCellIndex = index;
        this.requestRedraw();
    }

    /**
     * Releases every image holder, the tip painter and every cell, then clears the inherited view
     * fields. After this, layoutCells and onDraw would dereference the cleared cells and holders.
     */
    @Override
    public void release() {
        menuPos = null;
        attributes = null;
        // Maps are emptied before their references are dropped.
        if (extraMap != null) {
            extraMap.clear();
            extraMap = null;
        }
        
        padding = null;
        contentStyle = null;
        layoutCache = null;
        if (styleMap != null) {
            styleMap.clear();
            styleMap = null;
        }
        styleSheet = null;
        node = null;
        
        if (cellPainter != null) {
            cellPainter.release();
            cellPainter = null;
        }

        if (pressedImageAlt != null) {
            pressedImageAlt.release();
            pressedImageAlt = null;
        }

        if (pressedImage != null) {
            pressedImage.release();
            pressedImage = null;
        }

        if (focusImageAlt != null) {
            focusImageAlt.release();
            focusImageAlt = null;
        }

        if (focusImage != null) {
            focusImage.release();
            focusImage = null;
        }

        if (leftImageAlt != null) {
            leftImageAlt.release();
            leftImageAlt = null;
        }

        if (leftImage != null) {
            leftImage.release();
            leftImage = null;
        }

        if (selectedImageAlt != null) {
            selectedImageAlt.release();
            selectedImageAlt = null;
        }

        if (selectedImage != null) {
            selectedImage.release();
            selectedImage = null;
        }
        if (rightImageAlt != null) {
            rightImageAlt.release();
            rightImageAlt = null;
        }
        if (rightImage != null) {
            rightImage.release();
            rightImage = null;
        }
        if (topImageAlt != null) {
            topImageAlt.release();
            topImageAlt = null;
        }
        if (topImage != null) {
            topImage.release();
            topImage = null;
        }
        if (bgImageAlt != null) {
            bgImageAlt.release();
            bgImageAlt = null;
        }

        if (bgImage != null) {
            bgImage.release();
            bgImage = null;
        }
        
        // Each cell releases its own resources before the list is cleared and dropped.
        if (cells != null) {
            GridCell cell = null;
            Iterator iter = cells.iterator();
            while (iter.hasNext()) {
                cell = (GridCell) iter.next();
                cell.release();
            }
            cells.clear();
            cells = null;
        }
    }
    
    /**
     * Rebuilds the cells from the view node's children and resets the selection first; the last
     * child marked selected wins. Unlike the other loaders it also keeps the raw icon source in
     * iconSource. It neither stamps indexes nor lays out, so the constructor calls
     * updateCellIndexes right after it.
     */
    public void loadCells() {
        cells.clear();
        this.selectedCellIndex = -1;
        int len = node.getChildCount();
        AttrMap hmlMap = null;
        ImageLoader2 imageLoader = GaeaManager.viewManager;
        for (int i = 0; i < len; i++) {
            hmlMap = node.getChild(i).getAttributes();
            GridCell cell = new GridCell();
            // 从属性中解析出宫格内容数据
            cell.id = hmlMap.getString(228/* ID */, "");
            cell.text = hmlMap.getString(251/* TEXT */, "");
            cell.href = hmlMap.getString(216/* HREF */, "");
            cell.name = hmlMap.getString(200/* NAME */, "");
            cell.target = AppUtil.parseTarget(hmlMap.getString(
                    234/* TARGET */, ""));
            cell.iconSource = hmlMap.getString(258/* ICON */, "");
            if (cell.icon == null) {
                cell.icon = new ImageHolder();
            }
            AppUtil.parseImageSource(cell.iconSource, cell.icon, this, null);
            if (cell.icon.path != null) {
                if (cell.icon.path.length() > 0) {
                    cell.icon.drawable = imageLoader.loadImage(
                            cell.icon.path, HtmlPage2.getAppPath());
                }
            }
            boolean isSelected = hmlMap.getBoolean(232/* SELECTED */,
                    false);
            if (isSelected) {
                this.selectedCellIndex = i;
            }
            
            // 读取宫格提示信息，默认是隐藏
            String tipEnabled = hmlMap.getString(680/* ISSHOWTIP */, "");
            if (tipEnabled.equalsIgnoreCase("true")) {
                cell.showTip = true;
            } else {
                cell.showTip = false;
            }
            String tipText = hmlMap.getString(681/* TIPTEXT */, "");
            cell.tip.setText(tipText);
            
            cells.add(cell);
        }
    }
    
    /**
     * Stamps each cell with its row, column, index and the current layout mode; with 4 columns,
     * cell 9 gets row 2 and column 1. Run it again whenever columns, layoutMode or the list
     * changes, because onLayout derives the grid height from the last cell's row.
     */
    public void updateCellIndexes() {
        GridCell cell = null;
        for (int i = 0; i < cells.size(); i++) {
            cell= (GridCell) cells.get(i);
            cell.row = i / columns;
            cell.column = i % columns;
            cell.mode = layoutMode;
            cell.index = i;
        }
    }
    
    /**
     * Ends the gesture: clears pendingUpdate so touch ups are ignored until the next touch down,
     * then requests a redraw. If a touch up stored a link, it copies this view's charset onto it
     * and opens it through the page. It always returns false and leaves hoverCell set until the
     * next touch down clears it.
     */
    @Override
    public boolean isScrollable() { 
        pendingUpdate = false;
        this.requestRedraw(); 
        if (hoverCell != null) {
            HtmlPage2 page = getPage();
            hoverCell.charset = this.charset;
            page.openLink(hoverCell, this, false, GaeaManager.getAppContext());
        }
        return false; 
    }
    
    @Override
    public void onUnload() {
        super.onUnload();
    }

    /** The grid's id attribute. */
    public String viewId;
}
