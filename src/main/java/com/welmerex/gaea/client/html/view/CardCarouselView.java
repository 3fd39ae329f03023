/*
 * Shows the child nodes of its HTML node as a horizontal ring of columns. Each child becomes a
 * column with a footer tab (an icon and a title), and each grandchild becomes an item placed three
 * to a row in that column's grid. The constructor reads the columns through loadItems, and the
 * first onDraw call runs layout, because layout needs the view bounds. Every frame is painted into
 * cacheBitmap through drawCanvas and then copied onto the caller's Painter. Key and touch handlers
 * change selectedIndex, columnFocus and moveState, and onDraw advances the matching slide or
 * scroll step on each frame, posting a task to AppUtil.handler while a move is running.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.MoveState;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.NumberUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * moveState is the switch that everything shares. Event handlers set it, onDraw reads it to choose
 * a drawing path, and animateScroll, settleScroll and layout set it back to NoMove once the
 * content rests.
 */
public class CardCarouselView extends HtmlView2 {
    private ArrayList columnCache;
    /**
     * Set by layout to a third of the view width. It is the width of every footer tab and every
     * item cell.
     */
    public int columnWidth;
    /**
     * Wraps cacheBitmap. drawBackground clears it at the start of each frame.
     */
    private Canvas canvas;
    public Context context;
    public String footerPath;
    private Drawable footerDrawable;
    public int columnSpacing;
    /**
     * The x at which the selected column's tab rests, equal to columnSpacing * 2 + columnWidth.
     * For a 480-pixel-wide view, columnWidth is 160 and columnSpacing is 0, so snapX is 160 and
     * the selected tab fills the middle third of the footer.
     */
    public int snapX;
    /**
     * viewTop and viewBottom bound the band in which an item counts as fully visible. In settled
     * drawing, only items whose cell lies entirely between them are painted, and scrollColumnItems
     * scrolls so the selected item lands between them.
     */
    public int viewTop;
    public int viewBottom;
    public MoveState moveState;
    /**
     * Height of the icon strip at the top of a tab; the label takes the rest of the tab below it.
     * The constructor sets it to about 0.64 of footerHeight, so a 55-pixel footer gives roughly
     * 35.
     */
    public int labelInset;
    public int labelWidth;
    public int titleWidth;
    public int titleHeight;
    public int thumbWidth;
    public int thumbHeight;
    public String backImagePath;
    public String nextImagePath;
    /**
     * Off-screen ARGB bitmap the size of the view. All content is drawn here first, and each draw
     * method ends by copying it with drawBitmap.
     */
    public Bitmap cacheBitmap;
    /**
     * Index into columns of the column whose items are shown. layout sets it to -1 when there are
     * no columns, and getColumn then returns null for it.
     */
    public int selectedIndex;
    /**
     * True while the arrow keys move between columns, false while they move among the items of the
     * selected column.
     */
    public boolean columnFocus;
    public int horizontalGap;
    public int verticalGap;
    public Rect2 viewRect;
    public Rect2 footerRect;
    public Rect2 mainRect;
    public int footerHeight;
    public int rowHeight;
    public ArrayList columns;
    public String backgroundPath;
    /**
     * Minimum drag distance, a scaled 5 pixels, before a touch move starts a drag step.
     */
    public int swipeThreshold;
    public Drawable spareDrawable;
    public Drawable overlayDrawable;
    /**
     * Used by animateScroll as the per-frame x shift of item cells during key-driven slides. It is
     * also the numerator in slideStep.
     */
    public int indicatorWidth;
    /**
     * Locked on the first touch move after a touch down, and reset to NoMove by the next touch
     * down.
     */
    public MoveState gestureAxis;
    /**
     * Where the finger went down. Touch up measures the whole gesture from here.
     */
    public Point3 downPoint;
    public boolean touchDown;
    public boolean dragStarted;
    /**
     * Moved to the current finger position on each drag step that passes swipeThreshold, so
     * dragDeltaX and dragDeltaY measure only the movement since the last step.
     */
    public Point3 dragStartPoint;
    /**
     * Start x minus current x, so a positive value means the finger moved left. dragDeltaY follows
     * the same rule: positive means the finger moved up.
     */
    public int dragDeltaX;
    public int dragDeltaY;
    /**
     * Per-frame vertical distance, a scaled 30 pixels, used by settleScroll while it snaps items
     * to viewTop.
     */
    public int scrollStep;
    /**
     * Per-frame tab movement during key-driven slides, derived in layout.
     */
    public int slideStep;
    private Drawable backgroundDrawable;
    /**
     * Kept between frames by drawContent. It is the distance by which a wrapped-around tab is
     * redrawn, and it keeps its previous value when the column count is not 3 or 4.
     */
    public int shiftOffset;
    private ArrayList recycledColumns;
    public boolean showFooter = true;
    private Painter drawCanvas;

    /**
     * Only scaled defaults are set here; layout later recomputes the sizes from the real bounds.
     * loadItems runs at once, so columns and items exist before the first draw.
     */
    public CardCarouselView(HtmlNode node) {
        super(node);
        this.flags |= 1;
        this.thumbWidth = AppUtil.scaleWidth(50);
        this.thumbHeight = AppUtil.scaleHeight(50);
        this.footerHeight = AppUtil.scaleHeight(55);
        this.labelWidth = this.labelInset = (int) (this.footerHeight * 0.6363636363636364D);
        this.titleWidth = AppUtil.scaleWidth(50);
        this.titleHeight = AppUtil.scaleHeight(50);
        this.swipeThreshold = AppUtil.scaleWidth(5);
        this.indicatorWidth = AppUtil.scaleWidth(30);
        this.scrollStep = AppUtil.scaleHeight(30);
        this.columnFocus = true;
        this.columns = new ArrayList();
        this.columnCache = new ArrayList();
        this.recycledColumns = new ArrayList();
        this.viewRect = new Rect2(0, 0, 0, 0);
        this.footerRect = new Rect2(0, 0, 0, 0);
        this.mainRect = new Rect2(0, 0, 0, 0);
        this.downPoint = new Point3(-1, -1);
        this.dragStartPoint = new Point3(-1, -1);
        loadItems();
    }

    /**
     * Style id 0 yields the screen width and id 1 yields getAvailableHeight(false); each value is
     * also stored in an inherited field. Any other id yields 0.
     */
    @Override
    public int getDefaultStyle(int styleId, Context context) {
        int result = 0;
        switch (styleId) {
            case 0:
                rowIndex = AppUtil.getScreenWidth();
                result = rowIndex;
                break;
            case 1:
                spacing = getAvailableHeight(false);
                result = spacing;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public int getStyleValue(int width, int height) {
        return 0;
    }

    /**
     * Moves the selected column's items vertically according to moveState. MouseMoveDown and
     * MouseMoveUp apply the whole dragDeltaY at once, which is used while a finger drags. The
     * MoveUP/GoBackUp and MoveDown/GoBackDown states run one frame of a snap, and onDraw calls
     * this method again on the next frame until the state returns to NoMove.
     */
    private void settleScroll() {
        CardColumn currentColumn = getColumn(selectedIndex);
        if (moveState == MoveState.MouseMoveDown) {
            int pixels = Math.abs(dragDeltaY);
            if (currentColumn != null) {
                shiftColumnItems(currentColumn, pixels, true);
            }
        } else if (moveState == MoveState.MouseMoveUp) {
            int pixels = Math.abs(dragDeltaY);
            if (currentColumn != null) {
                shiftColumnItems(currentColumn, pixels, false);
            }
        } else {
            // Looks for the item whose top lies at or below viewTop but within scrollStep of it.
            // For example, with viewTop 10, scrollStep 30 and an item at y 25, the column moves up
            // by 15 so that item sits exactly at viewTop, and the state ends. If no item is that
            // close, the column moves up a full scrollStep and the state stays, so the snap
            // continues on the next frame.
            if (moveState == MoveState.MoveUP || moveState == MoveState.GoBackUp) {
                boolean found = false;
                for (int i = 0; i < currentColumn.items.size(); i++) {
                    CardItem item = currentColumn.getItem(i);
                    if (item.cellRect.y >= viewTop && item.cellRect.y - scrollStep <= viewTop) {
                        found = true;
                        int diff = item.cellRect.y - viewTop;
                        if (diff >= 0) {
                            shiftColumnItems(currentColumn, diff, false);
                        }
                        // Called with false, so only x positions are reset; the y positions just
                        // settled are kept.
                        repositionColumns(false);
                        moveState = MoveState.NoMove;
                        break;
                    }
                }
                if (!found) {
                    shiftColumnItems(currentColumn, scrollStep, false);
                }
            } else if (moveState == MoveState.MoveDown || moveState == MoveState.GoBackDown) {
                boolean found = false;
                for (int i = 0; i < currentColumn.items.size(); i++) {
                    CardItem item = currentColumn.getItem(i);
                    if (item.cellRect.y <= viewTop && item.cellRect.y + scrollStep >= viewTop) {
                        found = true;
                        int diff = viewTop - item.cellRect.y;
                        if (diff >= 0) {
                            shiftColumnItems(currentColumn, diff, true);
                        }
                        repositionColumns(false);
                        moveState = MoveState.NoMove;
                        break;
                    }
                }
                if (!found) {
                    shiftColumnItems(currentColumn, scrollStep, true);
                }
            }
        }
    }


    /**
     * Clears the whole cache bitmap to transparent, then stretches the background drawable over
     * viewRect. When showFooter is set, the footer image is drawn across the bottom footerHeight
     * rows only if the file at footerPath exists.
     */
    private void drawBackground() {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if (backgroundDrawable != null && viewRect != null) {
            backgroundDrawable.setBounds(viewRect.x, viewRect.y, viewRect.getRight(), viewRect.getBottom());
            backgroundDrawable.draw(drawCanvas.getCanvas());
        }
        if (showFooter) {
            File file = new File(footerPath);
            int i = viewRect.width;
            if (file.exists()) {
                Rect2 rect2 = new Rect2(0, viewRect.height - footerHeight, i, footerHeight);
                drawFooterImage(drawCanvas, footerPath, rect2);
            }
        }
    }

    /**
     * Looks the drawable up through the view manager on every call, then stretches it over rect2
     * on the painter's canvas.
     */
    private void drawFooterImage(Painter painter, String _src, Rect2 rect2) {
        footerDrawable = null;
        String imageSource = normalizeUrl(_src);
        footerDrawable = GaeaManager.viewManager.getDrawable(imageSource, HtmlPage2.getCurrentContext());
        if (footerDrawable != null && rect2 != null) {
            footerDrawable.setBounds(rect2.x, rect2.y, rect2.getRight(), rect2.getBottom());
            footerDrawable.draw(painter.getCanvas());
        }
    }


    /**
     * Runs once, from the first onDraw. It sizes the cache bitmap and its canvas to the bounds,
     * and splits the view into the footer strip and the main area above it. It divides the main
     * area into a 3x3 grid, sizes icons and focus boxes, links neighbouring columns, derives snapX
     * and slideStep, and places the columns. For example, 480x800 bounds with a 55-pixel footer
     * give footerRect.y 745, columnWidth 160, rowHeight 248, and a verticalGap of 0, taken from
     * the one pixel left over, (745 - 744) / 4.
     */
    private void layout(Rect2 bounds, Context context) {
        viewRect.set(0, 0, bounds.width, bounds.height);
        cacheBitmap = Bitmap.createBitmap(bounds.width, bounds.height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(cacheBitmap);
        drawCanvas = new Painter(context, bounds.width, bounds.height, canvas);
        // With the footer hidden, footerRect gets zero size at the bottom edge, so mainRect takes
        // the full height.
        if (showFooter) {
            footerRect.height = footerHeight;
            footerRect.width = viewRect.width;
            footerRect.x = 0;
            footerRect.y = viewRect.height - footerRect.height;
        } else {
            footerRect.height = 0;
            footerRect.width = 0;
            footerRect.x = 0;
            footerRect.y = viewRect.height;
        }
        mainRect.x = 0;
        mainRect.y = 0;
        mainRect.width = viewRect.width;
        mainRect.height = footerRect.y;
        columnWidth = viewRect.width / 3;
        rowHeight = mainRect.height / 3;
        int maxTitleSize = AppUtil.scaleWidth(50);
        // The icon is square. Its side is the row height minus one text line and a scaled 5-pixel
        // margin, falling back to leaving out the margin if that goes negative, and it is capped
        // at a scaled 50 pixels.
        titleHeight = rowHeight - TextStyle.lineHeight(0) - AppUtil.scaleWidth(5);
        if (titleHeight < 0) {
            titleHeight = rowHeight - TextStyle.lineHeight(0);
        }
        titleHeight = Math.min(maxTitleSize, titleHeight);
        titleWidth = titleHeight;
        // The pixels left over after three equal columns or rows are split into four gaps: one on
        // each side and two between. Integer division keeps the leftover small, often 0.
        horizontalGap = (int) ((mainRect.width - columnWidth * 3) / 4.0);
        verticalGap = (int) ((mainRect.height - rowHeight * 3) / 4.0);
        if (verticalGap < 0) {
            verticalGap = 0;
            rowHeight = mainRect.height / 3;
            titleHeight = rowHeight - TextStyle.lineHeight(0);
            titleWidth = titleHeight;
        }
        // viewBottom = 4 * gap + 3 * rowHeight, which is the bottom of the third row when the grid
        // starts at viewTop.
        viewTop = verticalGap;
        viewBottom = verticalGap * 4 + rowHeight * 3;
        // link each column to its neighbours; with more than two columns the ends wrap around
        for (int i = 0; i < columns.size(); i++) {
            CardColumn column = getColumn(i);
            // Worked cases: with 3 columns, column 0's previous is column 2 and column 2's next is
            // column 0. With 2 columns, column 0 has no previous and column 1 has no next. With a
            // single column, both links end up null, because getColumn(-1) returns null.
            if (i + 1 < columns.size()) {
                column.next = getColumn(i + 1);
                if (i - 1 >= 0) {
                    column.previous = getColumn(i - 1);
                } else if (columns.size() <= 2) {
                    column.previous = null;
                } else {
                    column.previous = getColumn(columns.size() - 1);
                }
            } else {
                if (columns.size() <= 2) {
                    column.next = null;
                    column.previous = getColumn(i - 1);
                } else {
                    column.next = getColumn(0);
                    column.previous = getColumn(i - 1);
                }
            }
        }
        columnSpacing = (int) ((mainRect.width - columnWidth * 3) / 4.0);
        // The selected tab sits one spacing plus one column width in from the left, with a spacing
        // on each side, which is the middle of three tab slots.
        snapX = columnSpacing * 2 + columnWidth;
        int textContentSize = 8;
        TextStyle _textStyle = StringResources.fonts.getFont(textContentSize, AppUtil.scale(1.0, isScaled()));
        for (int i = 0; i < columns.size(); i++) {
            CardColumn column = (CardColumn) columns.get(i);
            // Every tab, label and icon starts parked at x -30000, far off screen, until
            // repositionColumns places the visible ones. xPosition mirrors tabRect.x, because
            // shiftColumn accumulates fractional moves in it.
            column.tabRect.x = -30000;
            column.xPosition = column.tabRect.x;
            column.tabRect.y = footerRect.y;
            column.tabRect.width = columnWidth;
            column.tabRect.height = footerHeight;
            column.labelRect.x = -30000;
            column.labelRect.y = column.tabRect.y + labelInset;
            column.labelRect.width = columnWidth;
            column.labelRect.height = column.tabRect.height - labelInset;
            column.iconRect.x = -30000;
            column.iconRect.y = footerRect.y;
            column.iconRect.width = labelWidth;
            column.iconRect.height = labelInset;
            column.focusRect.height = footerHeight;
            column.focusRect.width = footerHeight;
            // layout resets item selection, so no item is highlighted until the keys or a tap
            // select one.
            column.selectedItem = -1;
            if (column.items.size() > 0) {
                for (int j = 0; j < column.items.size(); j++) {
                    CardItem item = (CardItem) column.items.get(j);
                    item.cellRect.width = columnWidth;
                    item.cellRect.height = rowHeight;
                    item.iconRect.width = titleWidth;
                    item.iconRect.height = titleHeight;
                    item.textRect.width = item.cellRect.width;
                    item.textRect.height = TextStyle.lineHeight(0);
                    int textWidth = GaeaManager.getDrawer().getTextWidth(_textStyle, item.title);
                    if (textWidth > columnWidth) {
                        textWidth = columnWidth;
                    }
                    item.focusRect.width = Math.max(textWidth, titleWidth);
                    item.focusRect.height = titleHeight + TextStyle.lineHeight(0);
                    if (item.focusRect.width < item.focusRect.height) {
                        item.focusRect.width = item.focusRect.height;
                    } else {
                        item.focusRect.height = item.focusRect.width;
                    }
                    item.focusRect.width = item.focusRect.width + AppUtil.scaleWidth(5);
                    if (item.focusRect.width > columnWidth) {
                        item.focusRect.width = columnWidth;
                    }
                    item.focusRect.height = item.focusRect.width;
                }
            }
        }
        // Chosen so the tab step is scaled in the same ratio as indicatorWidth to the view width.
        // With step 160, indicatorWidth 30 and width 480, it is 160 * 30 / 480 = 10 pixels per
        // frame, and never less than 1.
        slideStep = (int) ((double) ((columnSpacing + columnWidth) * indicatorWidth) / viewRect.width);
        if (slideStep <= 0) {
            slideStep = 1;
        }
        if (columns.size() > 0) {
            selectedIndex = 0;
        } else {
            selectedIndex = -1;
        }
        // Called with true, so every item's y is also reset to its grid row, which undoes any
        // earlier scrolling.
        repositionColumns(true);
        moveState = MoveState.NoMove;
    }

    /**
     * x is the tab's left edge and xShift is the left edge of the column's item grid; each item
     * goes at xShift plus its grid column times columnWidth. Only when animated is true are the y
     * positions recomputed from the item's row, which is how layout resets scrolling while slides
     * keep the current scroll.
     */
    private void positionColumn(CardColumn column, int x, int xShift, int yShift, boolean animated) {
        if (column != null) {
            column.tabRect.x = x;
            column.xPosition = column.tabRect.x;
            column.labelRect.x = x;
            column.iconRect.x = x + (column.tabRect.width - column.iconRect.width) / 2;
            if (column.items.size() > 0) {
                for (int i = 0; i < column.items.size(); i++) {
                    CardItem item = (CardItem) column.items.get(i);
                    item.cellRect.x = xShift + item.column * columnWidth;
                    item.textRect.x = item.cellRect.x;
                    item.iconRect.x = item.cellRect.x + (item.cellRect.width - item.iconRect.width) / 2;
                    if (animated) {
                        // Row r starts after r + 1 gaps and r rows. The icon is centred vertically
                        // together with the text line, and the text sits below the icon, with a
                        // scaled gap of 2 pixels on large screens and 10 otherwise.
                        item.cellRect.y = verticalGap * (item.row + 1) + item.row * rowHeight;
                        item.iconRect.y = item.cellRect.y + (item.cellRect.height - item.iconRect.height - item.textRect.height) / 2;
                        int space = 0;
                        AppConfig2 config2 = AppConfig2.getInstance();
                        if (config2.largeScreen) {
                            space = AppUtil.scaleSpacing(2);
                        } else {
                            space = AppUtil.scaleSpacing(10);
                        }
                        item.textRect.y = item.iconRect.y + item.iconRect.height + space;
                    }
                }
            }
        }
    }

    /**
     * Moves the cell, icon and text of every item by the same step, down when down is true and up
     * otherwise. x positions are not touched.
     */
    private void shiftColumnItems(CardColumn column, int step, boolean down) {
        int i;
        if (down) {
            for (i = 0; i < column.items.size(); i++) {
                CardItem item = column.getItem(i);
                item.cellRect.y = item.cellRect.y + step;
                item.iconRect.y = item.iconRect.y + step;
                item.textRect.y = item.textRect.y + step;
            }
        } else {
            for (i = 0; i < column.items.size(); i++) {
                CardItem item = column.getItem(i);
                item.cellRect.y -= step;
                item.iconRect.y -= step;
                item.textRect.y -= step;
            }
        }
    }

    /**
     * Returns null for any index outside the list, so callers can pass -1 or an index that has
     * wrapped.
     */
    private CardColumn getColumn(int idx) {
        if (idx < 0 || idx >= columns.size()) {
            return null;
        } else if (columns.size() <= 0) {
            return null;
        } else {
            return (CardColumn) columns.get(idx);
        }
    }

    /**
     * Used while the selected column scrolls vertically. Its items are drawn under a clip that
     * ends at the top of the footer, and only items overlapping the band from viewRect.y to
     * footerRect.y are drawn. The clip is then restored before the selected tab and its two
     * neighbours are drawn in the footer, and the finished cache bitmap is copied to the caller at
     * clipRect.
     */
    private void drawScrollingContent(Painter drawImage, Rect2 clipRect) {
        int textStyle = 8;
        TextStyle _textStyle = StringResources.fonts.getFont(textStyle, AppUtil.scale(1.0, isScaled()));
        CardColumn column = getColumn(selectedIndex);
        if (column != null) {
            Rect2 rect = drawCanvas.getClip();
            Rect2 clip2 = new Rect2(0, 0, viewRect.width, viewRect.height - footerRect.height);
            drawCanvas.setClip(clip2, getPage());
            for (int i = 0; i < column.items.size(); i++) {
                CardItem item = (CardItem) column.items.get(i);
                if (item.cellRect.y + item.cellRect.height > viewRect.y && item.cellRect.y < footerRect.y) {
                    if (!(item.icon == null || item.iconRect == null)) {
                        drawCanvas.drawImage(item.icon, drawImage.getCanvas(), item.iconRect, this);
                    }
                    drawCanvas.drawText(item.title, item.textColor, item.textRect, 50, 50, _textStyle, -1);
                }
            }
            drawCanvas.restoreClip(rect, getPage());
            if (!(column.icon == null || column.iconRect == null)) {
                drawCanvas.drawImage(column.icon, drawImage.getCanvas(), column.iconRect, this);
            }
            drawCanvas.drawText(column.title, column.textColor, column.labelRect, 50, 50, _textStyle, -1);
            if (column.previous != null) {
                if (!(column.previous.icon == null || column.previous.iconRect == null)) {
                    drawCanvas.drawImage(column.previous.icon, drawImage.getCanvas(), column.previous.iconRect, this);
                }
                drawCanvas.drawText(column.previous.title, column.previous.textColor, column.previous.labelRect, 50, 50, _textStyle, -1);
            }
            if (column.next != null) {
                if (!(column.next.icon == null || column.next.iconRect == null)) {
                    drawCanvas.drawImage(column.next.icon, drawImage.getCanvas(), column.next.iconRect, this);
                }
                drawCanvas.drawText(column.next.title, column.next.textColor, column.next.labelRect, 50, 50, _textStyle, -1);
            }
        }
        Rect2 clip = new Rect2(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        drawImage.drawBitmap(cacheBitmap, clip);
    }

    /**
     * Handles the gesture locked to MoveState.Horizontal, which is vertical finger movement. It
     * acts only for columns with more than nine items, the case where three rows of three cannot
     * show them all. Each step past swipeThreshold restarts the delta, marks the gesture as a drag
     * (which stops the touch up from being treated as a tap), and applies the step at once through
     * settleScroll.
     */
    private void handleHorizontalDrag(TouchMoveEvent event) {
        CardColumn column = getColumn(selectedIndex);
        if (column != null && column.items.size() > 9) {
            if (dragDeltaY >= swipeThreshold || dragDeltaY <= -swipeThreshold) {
                dragStartPoint.x = event.x;
                dragStartPoint.y = event.y;
                dragStarted = true;
            }
            // A positive dragDeltaY means the finger moved up, so MouseMoveUp shifts the items up
            // by the same amount.
            if (dragDeltaY >= swipeThreshold) {
                if (column.items.size() <= 9) {
                    moveState = MoveState.NoMove;
                } else {
                    moveState = MoveState.MouseMoveUp;
                    settleScroll();
                    requestRedraw();
                }
            } else {
                if (dragDeltaY <= -swipeThreshold) {
                    if (column.items.size() <= 9) {
                        moveState = MoveState.NoMove;
                    } else {
                        moveState = MoveState.MouseMoveDown;
                        settleScroll();
                        requestRedraw();
                    }
                }
            }
        }
    }

    /**
     * Handles the gesture locked to MoveState.Vertical, which is horizontal finger movement. A
     * step past swipeThreshold restarts the delta and marks a drag. A leftward move slides the
     * tabs left, and a rightward move slides them right, through tasks posted to the UI handler.
     */
    private void handleVerticalDrag(TouchMoveEvent event) {
        if (dragDeltaX >= swipeThreshold || dragDeltaX <= -swipeThreshold) {
            dragStartPoint.x = event.x;
            dragStartPoint.y = event.y;
            dragStarted = true;
        }
        if (dragDeltaX >= swipeThreshold) {
            // With more than two columns the ring wraps, so a left slide is always allowed. With
            // one or two columns, it is allowed only while the last tab is still right of snapX.
            if (columns.size() > 2 || getColumn(columns.size() - 1).tabRect.x > snapX) {
                moveState = MoveState.MouseMoveLeft;
                AppUtil.handler.post(new SlideLeftTask(this));
            } else {
                moveState = MoveState.NoMove;
            }
        } else if (dragDeltaX <= -swipeThreshold) {
            // With one or two columns there is no wrap, so a rightward drag that finds the first
            // tab at or right of snapX stops the move instead of sliding further.
            if (columns.size() <= 2) {
                CardColumn firstColumn = getColumn(0);
                if (firstColumn.tabRect.x >= snapX) {
                    moveState = MoveState.NoMove;
                    if (firstColumn.tabRect.x == snapX && firstColumn.tabRect.x == snapX) {
                        return;
                    }
                    repositionColumns(false);
                    AppUtil.handler.post(new ClampTask(this));
                    return;
                } else if (firstColumn.tabRect.x >= snapX) {
                    moveState = MoveState.NoMove;
                    repositionColumns(false);
                    AppUtil.handler.post(new SnapBackTask(this));
                    return;
                }
            }
            moveState = MoveState.MouseMoveRight;
            AppUtil.handler.post(new SlideRightTask(this));
        }
    }

    /**
     * Each child node of this view becomes a CardColumn and each grandchild becomes a CardItem.
     * Titles, icon paths, links and targets come from numbered attributes, read with empty strings
     * as defaults.
     */
    private void loadItems() {
        AttrMap attributes = getAttributes();
        footerPath = normalizeUrl(attributes.getString(308, ""));
        int columnTotal = node.getChildCount();
        backImagePath = AppUtil.getResourcePath("img", "home\\backimage_home.png");
        nextImagePath = AppUtil.getResourcePath("img", "home\\nextimage_home.png");
        int itemColor = ColorDefaults.textColor;
        int columnColor = ColorDefaults.textColor;
        String itemColorValue = attributes.getString(331, "");
        // A colour attribute that is present but converts to 0 falls back to
        // ColorDefaults.textColor, the same as when it is absent.
        if (itemColorValue != null && itemColorValue.length() > 0) {
            itemColor = NumberUtil.toInt(itemColorValue, 0);
            if (itemColor == 0) {
                itemColor = ColorDefaults.textColor;
            }
        }
        String columnColorValue = attributes.getString(330, "");
        if (columnColorValue != null && columnColorValue.length() > 0) {
            columnColor = NumberUtil.toInt(columnColorValue, 0);
            if (columnColor == 0) {
                columnColor = ColorDefaults.textColor;
            }
        }
        // the first existing column icon decides the thumbnail size
        boolean thumbSizeSet = false;
        for (int i = 0; i < columnTotal; i++) {
            CardColumn column = new CardColumn();
            HtmlNode columnNode = node.getChild(i);
            column.title = columnNode.attributes.getString(541, "");
            column.iconPath = normalizeUrl(columnNode.attributes.getString(310, ""));
            if (column.iconPath != null && new File(column.iconPath).exists()) {
                column.icon = GaeaManager.viewManager.getDrawable(normalizeUrl(column.iconPath), HtmlPage2.getCurrentContext());
                if (!thumbSizeSet) {
                    if (column.icon != null) {
                        thumbWidth = column.icon.getIntrinsicWidth();
                        thumbHeight = column.icon.getIntrinsicHeight();
                    }
                    // The flag is set once the first icon file exists, even if the drawable came
                    // back null, so later columns never change the thumbnail size.
                    thumbSizeSet = true;
                }
            }
            column.textColor = columnColor;
            column.selectedItem = -1;
            int itemTotal = columnNode.getChildCount();
            for (int j = 0; j < itemTotal; j++) {
                CardItem item = new CardItem();
                HtmlNode itemNode = columnNode.getChild(j);
                item.href = itemNode.attributes.getString(216, "");
                item.title = itemNode.attributes.getString(251, "");
                item.iconPath = normalizeUrl(itemNode.attributes.getString(310, ""));
                item.icon = GaeaManager.viewManager.getDrawable(normalizeUrl(item.iconPath), HtmlPage2.getCurrentContext());
                item.textColor = itemColor;
                String target = itemNode.attributes.getString(234, "");
                // Target names are compared without regard to case. _self, _blank, _parent and
                // _top map to 0 to 3, and anything else, including an empty value, maps to 1, the
                // same as _blank.
                if (target.equalsIgnoreCase("_self")) {
                    item.target = (byte) 0;
                } else if (target.equalsIgnoreCase("_blank")) {
                    item.target = (byte) 1;
                } else if (target.equalsIgnoreCase("_parent")) {
                    item.target = (byte) 2;
                } else if (target.equalsIgnoreCase("_top")) {
                    item.target = (byte) 3;
                } else {
                    item.target = (byte) 1;
                }
                // items are laid out three per row
                item.row = j / 3;
                item.column = j % 3;
                column.items.add(item);
            }
            this.columns.add(column);
        }
    }

    /**
     * Sets x positions only, plus y when animated is true. The selected column's tab goes to
     * snapX, with its grid at x 0. Each neighbour is one tab step away (tab width plus spacing)
     * and its grid one view width away, so the grids of the neighbours lie just off either side of
     * the screen.
     */
    public void repositionColumns(boolean animated) {
        // park every column off screen, then place the selected one and its neighbours
        for (int i = 0; i < columns.size(); i++) {
            positionColumn(getColumn(i), -30000, -30000, 0, animated);
        }
        CardColumn selectedColumn = getColumn(selectedIndex);
        if (selectedColumn != null) {
            positionColumn(selectedColumn, snapX, 0, 0, animated);
            int step = selectedColumn.tabRect.width + columnSpacing;
            int newX = snapX - step;
            int newY = viewRect.x - viewRect.width;
            CardColumn leftNeighbor = selectedColumn.previous;
            if (leftNeighbor != null) {
                positionColumn(leftNeighbor, newX, newY, 0, animated);
                int leftEdge = newX - step;
                int farLeftShift = newY - viewRect.width;
                CardColumn farLeft = leftNeighbor.previous;
                // A far-left column is skipped if it is also one of the two columns to the right,
                // because with three or four columns the ring would otherwise place the same
                // column twice.
                if (farLeft != null && farLeft != selectedColumn.next.next && farLeft != selectedColumn.next) {
                    positionColumn(farLeft, leftEdge, farLeftShift, 0, animated);
                }
            }
            newX = snapX + step;
            newY = viewRect.x + viewRect.width;
            CardColumn rightNeighbor = selectedColumn.next;
            if (rightNeighbor != null) {
                positionColumn(rightNeighbor, newX, newY, 0, animated);
                int rightEdge = newX + step;
                int offset = newY + viewRect.width;
                CardColumn farRight = rightNeighbor.next;
                if (farRight != null && farRight != selectedColumn.previous.previous && farRight != selectedColumn.previous) {
                    positionColumn(farRight, rightEdge, offset, 0, animated);
                } else if (farRight != null && farRight == selectedColumn.previous.previous && columns.size() == 4) {
                    positionColumn(farRight, rightEdge, offset, 0, animated);
                }
            }
        }
    }

    /**
     * Recomputes icon and text from a new cell position: the icon is centred horizontally and
     * centred vertically with the text, and the text starts directly below the icon, with no extra
     * spacing.
     */
    public void setItemPosition(CardItem item, int x, int y) {
        item.cellRect.x = x;
        item.cellRect.y = y;
        item.textRect.x = item.cellRect.x;
        item.iconRect.x = item.cellRect.x + (item.cellRect.width - item.iconRect.width) / 2;
        item.iconRect.y = item.cellRect.y + (item.cellRect.height - item.iconRect.height - item.textRect.height) / 2;
        item.textRect.y = item.iconRect.y + item.iconRect.height;
    }

    /**
     * Recentres only horizontally, after a cell's x has changed.
     */
    public void alignTitle(CardItem item) {
        item.iconRect.x = item.cellRect.x + (item.cellRect.width - item.iconRect.width) / 2;
        item.textRect.x = item.cellRect.x + (item.cellRect.width - item.textRect.width) / 2;
    }

    public void centerColumnLabels(CardColumn column) {
        column.iconRect.x = column.tabRect.x + (column.tabRect.width - column.iconRect.width) / 2;
        column.labelRect.x = column.tabRect.x + (column.tabRect.width - column.labelRect.width) / 2;
    }

    /**
     * xPosition holds the tab position as a double, so fractional per-frame amounts add up instead
     * of being lost when truncated. For example, moving 2.5 twice shifts the tab by 5 rather than
     * 4. Items move by the whole-pixel step, and each title is recentred after the move.
     */
    public void shiftColumn(CardColumn column, int step, double amount, boolean leftToRight) {
        int i;
        if (leftToRight) {
            column.xPosition += amount;
            column.tabRect.x = (int) column.xPosition;
            centerColumnLabels(column);
            for (i = 0; i < column.items.size(); i++) {
                CardItem item = (CardItem) column.items.get(i);
                item.cellRect.x += step;
                alignTitle(item);
            }
        } else {
            column.xPosition -= amount;
            column.tabRect.x = (int) column.xPosition;
            centerColumnLabels(column);
            for (i = 0; i < column.items.size(); i++) {
                CardItem item = (CardItem) column.items.get(i);
                item.cellRect.x -= step;
                alignTitle(item);
            }
        }
    }

    /**
     * In column mode, this selects the previous column, wrapping from the first to the last, and
     * sets MoveRight so the tabs slide right. In item mode, it moves the item selection left. On
     * the first item, with the footer shown, it returns without a redraw; with the footer hidden,
     * it switches to the previous column and clears every item selection.
     */
    public void selectLeft(Context context) {
        if (columnFocus) {
            if (selectedIndex >= 0 && selectedIndex < columns.size()) {
                int newIndex = selectedIndex - 1;
                if (newIndex < 0) {
                    selectedIndex = columns.size() - 1;
                } else {
                    selectedIndex = newIndex;
                }
                moveState = MoveState.MoveRight;
            }
        } else if (selectedIndex >= 0 && selectedIndex < columns.size()) {
            CardColumn currentColumn = (CardColumn) columns.get(selectedIndex);
            // selectedItem != 0 also matches -1, so a column with no selection goes to
            // moveSelection, which selects item 0 first.
            if (currentColumn.items.size() <= 0 || currentColumn.selectedItem != 0) {
                moveSelection(MoveState.MoveLeft);
            } else if (showFooter) {
                return;
            } else {
                int newIndex = selectedIndex - 1;
                if (newIndex < 0) {
                    selectedIndex = columns.size() - 1;
                } else {
                    selectedIndex = newIndex;
                }
                moveState = MoveState.MoveRight;
                clearItemSelection();
            }
        }
        requestRedraw();
    }

    /**
     * Paints into the cache. While anything is moving, it draws every column's tab and every item
     * whose cell overlaps the view. When settled, it draws the neighbour tabs, a highlight behind
     * the selected tab and behind the selected item (only while the view is focused), and only the
     * items that lie wholly between viewTop and viewBottom. At the end, the cache bitmap is copied
     * to the caller at clipRect's origin.
     */
    public void drawContent(Painter drawImage, Rect2 clipRect) {
        int i;
        Rect2 rect;
        int textStyle = 8;
        TextStyle _textStyle = StringResources.fonts.getFont(textStyle, AppUtil.scale(1.0, isScaled()));
        if (moveState != MoveState.NoMove) {
            CardColumn thisColumn = getColumn(selectedIndex);
            if (thisColumn != null) {
                i = 0;
                while (true) {
                    if (i >= columns.size()) {
                        break;
                    }
                    CardColumn currentCol = getColumn(i);
                    // With more than two columns, some slide states also draw an extra copy of a
                    // wrapped-around tab. It is moved by shiftOffset, which is three or four tab
                    // steps to match the column count, so the tab can be seen on both ends of the
                    // footer during the slide.
                    if (columns.size() > 2) {
                        if (moveState == MoveState.MouseMoveRight || moveState == MoveState.MoveRight || moveState == MoveState.GoBackRight) {
                            if (moveState == MoveState.MouseMoveRight) {
                                if (currentCol != null && currentCol == thisColumn.previous.previous && currentCol.tabRect.x >= snapX) {
                                    rect = new Rect2(currentCol.iconRect);
                                    Rect2 rect2 = new Rect2(currentCol.labelRect);
                                    if (columns.size() == 4) {
                                        shiftOffset = (columnSpacing + currentCol.tabRect.width) * 4;
                                    } else if (columns.size() == 3) {
                                        shiftOffset = (columnSpacing + currentCol.tabRect.width) * 3;
                                    }
                                    rect.x -= shiftOffset;
                                    rect2.x -= shiftOffset;
                                    if (!(currentCol.icon == null || currentCol.iconRect == null)) {
                                        drawCanvas.drawImage(currentCol.icon, drawImage.getCanvas(), rect, this);
                                    }
                                    drawCanvas.drawText(currentCol.title, currentCol.textColor, rect2, 50, 50, _textStyle, -1);
                                } else if (currentCol == thisColumn.previous && currentCol != null && currentCol.previous == thisColumn.next) {
                                    rect = new Rect2(currentCol.iconRect);
                                    Rect2 dst = new Rect2(currentCol.labelRect);
                                    // viewRect.x cancels out, leaving iconRect.x + shiftOffset.
                                    // This is a copy drawn shiftOffset to the right, using the
                                    // value kept from an earlier frame.
                                    rect.x = viewRect.x + (shiftOffset - (viewRect.x - currentCol.iconRect.x));
                                    dst.x = viewRect.x + (shiftOffset - (viewRect.x - currentCol.labelRect.x));
                                    if (!(currentCol.icon == null || currentCol.iconRect == null)) {
                                        drawCanvas.drawImage(currentCol.icon, drawImage.getCanvas(), rect, this);
                                    }
                                    drawCanvas.drawText(currentCol.title, currentCol.textColor, dst, 50, 50, _textStyle, -1);
                                }
                            } else if (moveState == MoveState.MoveRight && currentCol == thisColumn.previous && currentCol != null && currentCol.next == thisColumn && currentCol.tabRect.x >= snapX) {
                                rect = new Rect2(currentCol.iconRect);
                                Rect2 rect2 = new Rect2(currentCol.labelRect);
                                if (columns.size() == 4) {
                                    shiftOffset = (columnSpacing + currentCol.tabRect.width) * 4;
                                } else if (columns.size() == 3) {
                                    shiftOffset = (columnSpacing + currentCol.tabRect.width) * 3;
                                }
                                rect.x -= shiftOffset;
                                rect2.x -= shiftOffset;
                                if (!(currentCol.icon == null || currentCol.iconRect == null)) {
                                    drawCanvas.drawImage(currentCol.icon, drawImage.getCanvas(), rect, this);
                                }
                                drawCanvas.drawText(currentCol.title, currentCol.textColor, rect2, 50, 50, _textStyle, -1);
                            }
                        }
                        if (moveState == MoveState.MouseMoveLeft || moveState == MoveState.MoveLeft || moveState == MoveState.GoBackLeft) {
                            if (moveState == MoveState.MouseMoveLeft) {
                                if (currentCol == thisColumn.next.next && currentCol != null && currentCol.tabRect.x <= snapX) {
                                    rect = new Rect2(currentCol.iconRect);
                                    Rect2 rect2 = new Rect2(currentCol.labelRect);
                                    rect.x = viewRect.x + (shiftOffset - (viewRect.x - currentCol.iconRect.x));
                                    rect2.x = viewRect.x + (shiftOffset - (viewRect.x - currentCol.labelRect.x));
                                    if (!(currentCol.icon == null || currentCol.iconRect == null)) {
                                        drawCanvas.drawImage(currentCol.icon, drawImage.getCanvas(), rect, this);
                                    }
                                    drawCanvas.drawText(currentCol.title, currentCol.textColor, rect2, 50, 50, _textStyle, -1);
                                } else if (currentCol == thisColumn.previous.previous && currentCol != null && currentCol.tabRect.x > thisColumn.previous.tabRect.x) {
                                    rect = new Rect2(currentCol.iconRect);
                                    Rect2 rect2 = new Rect2(currentCol.labelRect);
                                    if (columns.size() == 4) {
                                        shiftOffset = (columnSpacing + currentCol.tabRect.width) * 4;
                                    } else if (columns.size() == 3) {
                                        shiftOffset = (columnSpacing + currentCol.tabRect.width) * 3;
                                    }
                                    rect.x -= shiftOffset;
                                    rect2.x -= shiftOffset;
                                    if (!(currentCol.icon == null || currentCol.iconRect == null)) {
                                        drawCanvas.drawImage(currentCol.icon, drawImage.getCanvas(), new Rect2(currentCol.iconRect.x, rect.y, rect.getRight(), rect.getBottom()), this);
                                    }
                                    drawCanvas.drawText(currentCol.title, currentCol.textColor, rect2, 50, 50, _textStyle, -1);
                                }
                            } else if (moveState == MoveState.MoveLeft && currentCol == thisColumn.previous.previous && currentCol != null && currentCol.previous == thisColumn) {
                                rect = new Rect2(currentCol.iconRect);
                                Rect2 rect2 = new Rect2(currentCol.labelRect);
                                rect.x = viewRect.x + (shiftOffset - (viewRect.x - currentCol.iconRect.x));
                                rect2.x = viewRect.x + (shiftOffset - (viewRect.x - currentCol.labelRect.x));
                                if (!(currentCol.icon == null || currentCol.iconRect == null)) {
                                    drawCanvas.drawImage(currentCol.icon, drawImage.getCanvas(), new Rect2(currentCol.iconRect.x, rect.y, rect.getRight(), rect.getBottom()), this);
                                }
                                drawCanvas.drawText(currentCol.title, currentCol.textColor, rect2, 50, 50, _textStyle, -1);
                            }
                        }
                    }
                    if (!(currentCol.icon == null || currentCol.iconRect == null)) {
                        drawCanvas.drawImage(currentCol.icon, drawImage.getCanvas(), currentCol.iconRect, this);
                    }
                    drawCanvas.drawText(currentCol.title, currentCol.textColor, currentCol.labelRect, 50, 50, _textStyle, -1);
                    for (int j = 0; j < currentCol.items.size(); j++) {
                        CardItem item = (CardItem) currentCol.items.get(j);
                        // Items are culled against both axes, so the off-screen grids of neighbour
                        // columns are drawn only where a slide has brought them into view.
                        if (item.cellRect.y + item.cellRect.height > viewRect.y && item.cellRect.y < viewBottom && item.cellRect.x + item.cellRect.width > viewRect.x && item.cellRect.x < viewRect.width) {
                            if (!(item.icon == null || item.iconRect == null)) {
                                drawCanvas.drawImage(item.icon, drawImage.getCanvas(), item.iconRect, this);
                            }
                            drawCanvas.drawText(item.title, item.textColor, item.textRect, 50, 50, _textStyle, -1);
                        }
                    }
                    i++;
                }
            }
        } else {
            CardColumn thisColumn = getColumn(selectedIndex);
            if (thisColumn != null) {
                if (!(thisColumn.previous == null || thisColumn.previous.icon == null || thisColumn.previous.iconRect == null)) {
                    drawCanvas.drawImage(thisColumn.previous.icon, drawImage.getCanvas(), thisColumn.previous.iconRect, this);
                }
                if (thisColumn.previous != null) {
                    drawCanvas.drawText(thisColumn.previous.title, thisColumn.previous.textColor, thisColumn.previous.labelRect, 50, 50, _textStyle, -1);
                }
                if (!(thisColumn.next == null || thisColumn.next.icon == null || thisColumn.next.iconRect == null)) {
                    drawCanvas.drawImage(thisColumn.next.icon, drawImage.getCanvas(), thisColumn.next.iconRect, this);
                }
                if (thisColumn.next != null) {
                    drawCanvas.drawText(thisColumn.next.title, thisColumn.next.textColor, thisColumn.next.labelRect, 50, 50, _textStyle, -1);
                }
                // The focus box is centred on the icon horizontally, and vertically over the icon
                // and label together.
                thisColumn.focusRect.x = thisColumn.iconRect.x - (thisColumn.focusRect.width - thisColumn.iconRect.width) / 2;
                thisColumn.focusRect.y = thisColumn.iconRect.y - (thisColumn.focusRect.height - thisColumn.iconRect.height - thisColumn.labelRect.height) / 2;
                if (focused) {
                    drawCanvas.drawRoundRect(thisColumn.focusRect, ColorDefaults.borderColor, 6, 0, Paint.Style.FILL);
                    rect = new Rect2(thisColumn.focusRect);
                    rect.inset(-1);
                    drawCanvas.fillGradient(rect, ColorDefaults.highlightColor, ColorDefaults.highlightEndColor, Paint.Style.FILL);
                }
                if (!(thisColumn.icon == null || thisColumn.iconRect == null)) {
                    drawCanvas.drawImage(thisColumn.icon, drawImage.getCanvas(), thisColumn.iconRect, this);
                }
                drawCanvas.drawText(thisColumn.title, thisColumn.textColor, thisColumn.labelRect, 50, 50, _textStyle, -1);
                for (int m = 0; m < thisColumn.items.size(); m++) {
                    CardItem example = (CardItem) thisColumn.items.get(m);
                    // In the settled view, partly visible rows are left out entirely, not clipped.
                    if (example.cellRect.y >= viewTop && example.cellRect.y + example.cellRect.height <= viewBottom) {
                        if (m == thisColumn.selectedItem && focused) {
                            example.focusRect.x = example.iconRect.x - (example.focusRect.width - example.iconRect.width) / 2;
                            example.focusRect.y = example.iconRect.y - (example.focusRect.height - example.iconRect.height - example.textRect.height) / 2;
                            drawCanvas.drawRoundRect(example.focusRect, ColorDefaults.highlightColor, 6, 0, Paint.Style.FILL);
                            rect = new Rect2(example.focusRect);
                            rect.inset(-1);
                            drawCanvas.fillGradient(rect, ColorDefaults.highlightColor, ColorDefaults.highlightColor, Paint.Style.FILL);
                        }
                        if (!(example.icon == null || example.textRect == null)) {
                            drawCanvas.drawImage(example.icon, drawImage.getCanvas(), example.iconRect, this);
                        }
                        drawCanvas.drawText(example.title, example.textColor, example.textRect, 50, 50, _textStyle, -1);
                    }
                }
            }
        }
        Rect2 clip = new Rect2(clipRect.x, clipRect.y, viewRect.width, viewRect.height);
        drawImage.drawBitmap(cacheBitmap, clip);
    }

    /**
     * On the first call, the background drawable is loaded and layout runs with these bounds. Each
     * frame then clears and paints the background, and picks a path from moveState. Finger-driven
     * slides and key or snap-back slides advance one animateScroll step and post a task. Vertical
     * snaps run one settleScroll step, request a redraw and post a task. Finger-driven vertical
     * drags were already applied when the move event arrived, so they only draw. Anything else
     * draws the settled view.
     */
    @Override
    public void onDraw(Painter painter, Rect2 bounds, Context context, Callback callback) {
        if (!initialized) {
            initialized = true;
            backgroundPath = normalizeUrl(styleSheet.getBackgroundImage(""));
            backgroundDrawable = GaeaManager.viewManager.getDrawable(normalizeUrl(backgroundPath), HtmlPage2.getCurrentContext());
            layout(bounds, context);
        }
        drawBackground();
        if (moveState != MoveState.MouseMoveLeft && moveState != MoveState.MouseMoveRight) {
            if (moveState != MoveState.MoveLeft && moveState != MoveState.MoveRight
                    && moveState != MoveState.GoBackLeft && moveState != MoveState.GoBackRight) {
                if (moveState != MoveState.MoveUP && moveState != MoveState.MoveDown
                        && moveState != MoveState.GoBackUp && moveState != MoveState.GoBackDown) {
                    if (moveState != MoveState.MouseMoveUp && moveState != MoveState.MouseMoveDown) {
                        drawContent(painter, bounds);
                    } else {
                        drawScrollingContent(painter, bounds);
                    }
                } else {
                    settleScroll();
                    drawScrollingContent(painter, bounds);
                    requestRedraw();
                    AppUtil.handler.post(new ScrollAnimationTask(this));
                }
            } else {
                animateScroll();
                drawContent(painter, bounds);
                AppUtil.handler.post(new SlideAnimationTask(this));
            }
        } else {
            animateScroll();
            drawContent(painter, bounds);
            AppUtil.handler.post(new DragSlideTask(this));
        }
    }

    @Override
    public void initWithParent(HtmlView2 parent, Context context) {
        super.initWithParent(parent, context);
        this.context = context;
        String imageSource = styleSheet.getBackgroundImage("");
        backgroundPath = normalizeUrl(imageSource);
    }

    /**
     * Moves the selected column's item selection by one item for left and right, or by one row of
     * three for up and down, clamped to the first and last item. It then scrolls so the new item
     * is inside the visible band. For example, with 8 items and item 6 selected, down gives 9,
     * which is clamped to 7. If the column has items but none is selected, this call only selects
     * item 0. The result is always true.
     */
    public boolean moveSelection(MoveState pixel) {
        if (selectedIndex >= 0 && selectedIndex < columns.size()) {
            CardColumn currentColumn = (CardColumn) columns.get(selectedIndex);
            if (currentColumn.items.size() <= 0 || currentColumn.selectedItem != -1) {
                if (pixel == MoveState.MoveLeft) {
                    currentColumn.selectedItem--;
                    if (currentColumn.selectedItem < 0) {
                        currentColumn.selectedItem = 0;
                    }
                } else if (pixel == MoveState.MoveRight) {
                    currentColumn.selectedItem++;
                    if (currentColumn.selectedItem >= currentColumn.items.size()) {
                        currentColumn.selectedItem = currentColumn.items.size() - 1;
                    }
                } else if (pixel == MoveState.MoveDown) {
                    currentColumn.selectedItem += 3;
                    if (currentColumn.selectedItem >= currentColumn.items.size()) {
                        currentColumn.selectedItem = currentColumn.items.size() - 1;
                    }
                } else if (pixel == MoveState.MoveUP) {
                    currentColumn.selectedItem -= 3;
                    if (currentColumn.selectedItem < 0) {
                        currentColumn.selectedItem = 0;
                    }
                }
                scrollColumnItems(selectedIndex, currentColumn.selectedItem);
            } else {
                currentColumn.selectedItem = 0;
            }
        }
        return true;
    }

    /**
     * Key code 20 goes to selectDown, 19 to selectUp, 22 to selectRight, 21 to selectLeft and 23
     * to openCurrentItem. Every key reports as handled, including codes that do nothing.
     */
    @Override
    public boolean onEvent(KeyEvent2 event, Context context) {
        if (event.keyCode == 20) {
            selectDown(context);
        } else if (event.keyCode == 19) {
            selectUp(context);
        } else if (event.keyCode == 22) {
            selectRight(context);
        } else if (event.keyCode == 21) {
            selectLeft(context);
        } else if (event.keyCode == 23) {
            openCurrentItem(context);
        }
        return true;
    }

    /**
     * Ignored while a key-driven slide runs. Otherwise, it starts a new gesture: both reference
     * points are set to the finger, no drag has started yet, and no axis is locked.
     */
    @Override
    public boolean onEvent(TouchDownEvent event) {
        if (moveState == MoveState.MoveLeft || moveState == MoveState.MoveRight) {
            return false;
        }
        refreshDisplay();
        touchDown = true;
        dragStarted = false;
        downPoint.set(event.x, event.y);
        dragStartPoint.set(event.x, event.y);
        gestureAxis = MoveState.NoMove;
        return true;
    }

    /**
     * The first move locks the axis by the larger delta. A larger x delta selects
     * MoveState.Vertical and a larger y delta selects MoveState.Horizontal, and each is handled by
     * the method of the same name. Later moves on the Vertical axis count only while the x delta
     * exceeds 5 and still dominates. The event is always reported as not consumed.
     */
    @Override
    public boolean onEvent(TouchMoveEvent event) {
        if (moveState == MoveState.MoveRight || moveState == MoveState.MoveLeft) {
            return false;
        }
        if (!touchDown || columns.size() <= 0) {
            return false;
        }
        dragDeltaX = dragStartPoint.x - event.x;
        dragDeltaY = dragStartPoint.y - event.y;
        if (gestureAxis == MoveState.NoMove) {
            if (Math.abs(dragDeltaX) > Math.abs(dragDeltaY)) {
                gestureAxis = MoveState.Vertical;
                handleVerticalDrag(event);
            } else {
                gestureAxis = MoveState.Horizontal;
                handleHorizontalDrag(event);
            }
        } else if (gestureAxis == MoveState.Horizontal) {
            handleHorizontalDrag(event);
        } else if (gestureAxis == MoveState.Vertical && 5 < Math.abs(dragDeltaX) && Math.abs(dragDeltaX) >= Math.abs(dragDeltaY)) {
            handleVerticalDrag(event);
        }
        return false;
    }

    /**
     * A gesture that dragged is finished from the total delta measured from downPoint, which
     * chooses a snap-back or a column change. A touch without a drag is a tap. In the footer, a
     * tap selects the tapped tab; in the main area, it selects the tapped item and opens its link.
     * Like the other touch handlers, this ignores events during key-driven slides.
     */
    @Override
    public boolean onEvent(TouchUpEvent event) {
        int i;
        int h;
        CardItem item;
        if (moveState == MoveState.MoveLeft || moveState == MoveState.MoveRight) {
            return false;
        }
        // The block below acts only when touchDown and dragStarted are both set; the tap branches
        // further down need touchDown set without a drag.
        if (dragStarted || !touchDown) {
            if (touchDown && dragStarted) {
                touchDown = false;
                dragStarted = false;
                dragDeltaX = downPoint.x - event.x;
                dragDeltaY = downPoint.y - event.y;
                if (gestureAxis == MoveState.Horizontal) {
                    CardColumn currentColumn = getColumn(selectedIndex);
                    if (currentColumn == null || currentColumn.items.size() <= 0) {
                        return false;
                    }
                    // For a vertical drag of at least one row, the item whose top is nearest
                    // verticalGap decides the snap. If it sits at or above the gap, the column
                    // snaps down (GoBackDown); otherwise it snaps up (MoveUP). Shorter drags snap
                    // back toward where they came from. Both directions use the same nearest-item
                    // test.
                    if (dragDeltaY > 0) {
                        if (Math.abs(dragDeltaY) >= rowHeight) {
                            int h2 = 99999999;
                            i = -1;
                            for (h = 0; h < currentColumn.items.size(); h++) {
                                item = currentColumn.getItem(h);
                                int j = Math.abs(item.cellRect.y - verticalGap);
                                if (j < h2) {
                                    h2 = j;
                                    i = h;
                                }
                            }
                            item = currentColumn.getItem(i);
                            if (item.cellRect.y <= verticalGap) {
                                moveState = MoveState.GoBackDown;
                            } else {
                                moveState = MoveState.MoveUP;
                            }
                            requestRedraw();
                        } else {
                            moveState = MoveState.GoBackDown;
                            requestRedraw();
                        }
                    } else if (dragDeltaY < 0) {
                        if (Math.abs(dragDeltaY) >= rowHeight) {
                            int distance = 99999999;
                            i = -1;
                            for (h = 0; h < currentColumn.items.size(); h++) {
                                item = currentColumn.getItem(h);
                                int k = Math.abs(item.cellRect.y - verticalGap);
                                if (k < distance) {
                                    distance = k;
                                    i = h;
                                }
                            }
                            item = currentColumn.getItem(i);
                            if (item.cellRect.y <= verticalGap) {
                                moveState = MoveState.GoBackDown;
                            } else {
                                moveState = MoveState.MoveUP;
                            }
                            requestRedraw();
                        } else {
                            moveState = MoveState.GoBackUp;
                            requestRedraw();
                        }
                    }
                } else if (gestureAxis == MoveState.Vertical) {
                    // A positive dragDeltaX means the finger moved left. For a drag of at least a
                    // third of the width (160 pixels on a 480-pixel view), the next column is
                    // selected, wrapping, and MoveLeft animates the tabs into place. Shorter drags
                    // snap back with GoBackRight, except on the last column, which uses
                    // GoBackLeft.
                    if (dragDeltaX > 0) {
                        if (Math.abs(dragDeltaX) >= viewRect.width / 3) {
                            moveState = MoveState.MoveLeft;
                            // With one or two columns, nothing lies past the last one. If its tab
                            // is already at or left of snapX, the move just stops; otherwise it
                            // snaps back.
                            if (selectedIndex == columns.size() - 1 && columns.size() <= 2) {
                                if (getColumn(selectedIndex).tabRect.x <= snapX) {
                                    moveState = MoveState.NoMove;
                                    return false;
                                }
                                moveState = MoveState.GoBackLeft;
                                requestRedraw();
                                return true;
                            }
                            selectedIndex++;
                            if (selectedIndex >= columns.size()) {
                                selectedIndex = 0;
                            }
                            requestRedraw();
                        } else {
                            moveState = MoveState.GoBackRight;
                            if (selectedIndex == columns.size() - 1) {
                                if (getColumn(selectedIndex).tabRect.x <= snapX) {
                                    moveState = MoveState.GoBackLeft;
                                } else {
                                    moveState = MoveState.GoBackLeft;
                                    requestRedraw();
                                    return true;
                                }
                            }
                            requestRedraw();
                        }
                    } else if (dragDeltaX < 0) {
                        // A rightward drag does nothing when the first of one or two columns
                        // already rests at snapX. Otherwise, a drag of a third of the width
                        // selects the previous column, wrapping only when there are more than two.
                        if (!(selectedIndex == 0 && getColumn(0).tabRect.x == snapX && columns.size() <= 2)) {
                            if (Math.abs(dragDeltaX) >= viewRect.width / 3) {
                                moveState = MoveState.MoveRight;
                                selectedIndex--;
                                if (selectedIndex < 0) {
                                    if (columns.size() <= 2) {
                                        selectedIndex = 0;
                                        moveState = MoveState.GoBackRight;
                                        requestRedraw();
                                        return true;
                                    }
                                    selectedIndex = columns.size() - 1;
                                }
                                requestRedraw();
                            } else {
                                moveState = MoveState.GoBackLeft;
                                requestRedraw();
                            }
                        }
                    }
                }
            }
        } else if (footerRect.contains(event.x, event.y)) {
            CardColumn thisColumn = getColumn(selectedIndex);
            for (i = 0; i < columns.size(); i++) {
                CardColumn column = getColumn(i);
                if (column != null && column.tabRect.contains(event.x, event.y)) {
                    // Tapping a neighbour tab animates it into the centre. Tapping any other tab
                    // changes selectedIndex without setting a slide state, so the new column is
                    // placed only when something later calls repositionColumns. The result is
                    // false whenever a tab was hit.
                    if (column != thisColumn) {
                        if (column == thisColumn.previous) {
                            moveState = MoveState.MoveRight;
                        } else if (column == thisColumn.next) {
                            moveState = MoveState.MoveLeft;
                        }
                        selectedIndex = i;
                        requestRedraw();
                    }
                    return false;
                }
            }
            return true;
        } else if (mainRect.contains(event.x, event.y)) {
            CardColumn currentColumn = getColumn(selectedIndex);
            if (currentColumn == null) {
                return true;
            }
            for (i = 0; i < currentColumn.items.size(); i++) {
                item = currentColumn.getItem(i);
                if (item.cellRect.contains(event.x, event.y)) {
                    currentColumn.selectedItem = i;
                    requestRedraw();
                    // An item with an empty link is only selected. An item with a link is opened
                    // through the page, using the view's charset and the item's target code.
                    if (item.href.length() <= 0) {
                        return false;
                    }
                    HtmlPage2 page = getPage();
                    if (page == null) {
                        return false;
                    }
                    String str = item.href;
                    AttrItem link = createLinkWithDefaults(normalizeUrl(str), "", "", (short) item.target.byteValue());
                    link.mimeType = charset;
                    page.openLink(link, null, false, context);
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Mirror of selectLeft. In column mode, it selects the next column, wrapping, and sets
     * MoveLeft so the tabs slide left. In item mode, it moves right until the last item. There,
     * with the footer hidden, it moves on to the next column; with the footer shown, it returns
     * focus to the columns. Both of those paths clear every item selection.
     */
    public void selectRight(Context context) {
        if (columnFocus) {
            if (selectedIndex >= 0 && selectedIndex < columns.size()) {
                int newIndex = selectedIndex + 1;
                if (newIndex >= columns.size()) {
                    selectedIndex = 0;
                } else {
                    selectedIndex = newIndex;
                }
                moveState = MoveState.MoveLeft;
            }
        } else if (selectedIndex >= 0 && selectedIndex < columns.size()) {
            CardColumn currentColumn = (CardColumn) columns.get(selectedIndex);
            if (currentColumn.items.size() <= 0 || currentColumn.selectedItem != currentColumn.items.size() - 1) {
                moveSelection(MoveState.MoveRight);
            } else if (!showFooter) {
                int newIndex = selectedIndex + 1;
                if (newIndex >= columns.size()) {
                    selectedIndex = 0;
                } else {
                    selectedIndex = newIndex;
                }
                moveState = MoveState.MoveLeft;
                clearItemSelection();
            } else {
                columnFocus = true;
                clearItemSelection();
            }
        }
        requestRedraw();
    }

    /**
     * From column mode, it enters item mode on the last item and scrolls one row at a time until
     * that item's cell ends within viewBottom. scrollColumnItems moves only columns with more than
     * nine items, which the loop condition matches. From the first item, it hands key code 19 on
     * through postMessage and returns without a redraw.
     */
    public void selectUp(Context context) {
        if (columnFocus) {
            columnFocus = false;
            if (selectedIndex >= 0 && selectedIndex < columns.size()) {
                CardColumn currentColumn = (CardColumn) columns.get(selectedIndex);
                if (currentColumn.items.size() > 0) {
                    currentColumn.selectedItem = currentColumn.items.size() - 1;
                    CardItem lastItem = currentColumn.getItem(currentColumn.selectedItem);
                    while (currentColumn.items.size() > 9 && rowHeight > 0 && lastItem.cellRect.y + lastItem.cellRect.height > viewBottom) {
                        scrollColumnItems(selectedIndex, currentColumn.selectedItem);
                    }
                }
            }
        } else if (selectedIndex >= 0 && selectedIndex < columns.size()) {
            CardColumn currentColumn = (CardColumn) columns.get(selectedIndex);
            if (currentColumn.items.size() <= 0 || currentColumn.selectedItem != 0) {
                moveSelection(MoveState.MoveUP);
            } else {
                postMessage(19, context);
                return;
            }
        }
        requestRedraw();
    }

    /**
     * Scrolls a column by exactly one rowHeight: up if the chosen item extends below viewBottom,
     * down if it starts above viewTop. Nothing moves for nine or fewer items or for an index out
     * of range. Each item is then re-laid out by setItemPosition, so the text goes directly below
     * the icon, without the spacing positionColumn adds.
     */
    public void scrollColumnItems(int columnIndex, int selectedRowIndex) {
        if (columnIndex >= 0 && columnIndex < columns.size()) {
            CardColumn column = (CardColumn) columns.get(columnIndex);
            if (column.items.size() > 9 && selectedRowIndex >= 0 && selectedRowIndex < column.items.size()) {
                CardItem item = (CardItem) column.items.get(selectedRowIndex);
                int pixels = rowHeight;
                MoveState gesture = MoveState.NoMove;
                if (item.cellRect.y + item.cellRect.height > viewBottom) {
                    gesture = MoveState.MoveUP;
                } else if (item.cellRect.y < viewTop) {
                    gesture = MoveState.MoveDown;
                }
                if (gesture != MoveState.NoMove) {
                    for (int i = 0; i < column.items.size(); i++) {
                        CardItem target = (CardItem) column.items.get(i);
                        if (gesture == MoveState.MoveUP) {
                            target.cellRect.y -= pixels;
                        } else {
                            target.cellRect.y += pixels;
                        }
                        setItemPosition(target, target.cellRect.x, target.cellRect.y);
                    }
                }
            }
        }
    }

    /**
     * Acts only in item mode. It moves the selection down one row, and on the last item it returns
     * focus to the columns. In column mode, it only requests a redraw.
     */
    public void selectDown(Context context) {
        if (!columnFocus && selectedIndex >= 0 && selectedIndex < columns.size()) {
            CardColumn currentColumn = (CardColumn) columns.get(selectedIndex);
            if (currentColumn.items.size() <= 0 || currentColumn.selectedItem != currentColumn.items.size() - 1) {
                moveSelection(MoveState.MoveDown);
            } else {
                columnFocus = true;
                clearItemSelection();
            }
        }
        requestRedraw();
    }

    /**
     * Recycles the cache bitmap and drops the lists and drawables. columns becomes null, so any
     * later draw or event that reads columns.size() would throw; the view must not be used after
     * this.
     */
    @Override
    public void release() {
        if (!(cacheBitmap == null || cacheBitmap.isRecycled())) {
            cacheBitmap.recycle();
            cacheBitmap = null;
            canvas = null;
            drawCanvas = null;
        }
        if (recycledColumns != null) {
            recycledColumns.clear();
            recycledColumns = null;
        }
        if (columnCache != null) {
            columnCache.clear();
            columnCache = null;
        }
        if (columns != null) {
            columns.clear();
            columns = null;
        }
        footerDrawable = null;
        spareDrawable = null;
        overlayDrawable = null;
        backgroundDrawable = null;
    }

    /**
     * Opens the selected item's link, like a tap does, but passes this view and true to openLink
     * where a tap passes null and false. Nothing happens when no item is selected.
     */
    public void openCurrentItem(Context context) {
        if (selectedIndex >= 0 && selectedIndex < columns.size()) {
            CardColumn column = (CardColumn) columns.get(selectedIndex);
            if (column.selectedItem >= 0 && column.selectedItem < column.items.size()) {
                CardItem item = (CardItem) column.items.get(column.selectedItem);
                HtmlPage2 page = getPage();
                String s = item.href;
                AttrItem link = createLinkWithDefaults(normalizeUrl(s), "", "", (short) item.target.byteValue());
                if (link != null && page != null) {
                    link.mimeType = charset;
                    page.openLink(link, this, true, context);
                }
            }
        }
    }

    /**
     * Advances the current slide by one frame. Key and snap-back slides move every column by
     * slideStep until the selected tab reaches or passes snapX, then snap everything with
     * repositionColumns and end the move. Finger-driven slides move by an amount scaled from the
     * finger delta. A leftward finger slide selects the next column once the current tab's right
     * edge crosses snapX.
     */
    public void animateScroll() {
        int i;
        CardColumn currentColumn;
        if (moveState == MoveState.MoveLeft || moveState == MoveState.GoBackLeft) {
            for (i = 0; i < columns.size(); i++) {
                currentColumn = (CardColumn) columns.get(i);
                if (i != selectedIndex) {
                    shiftColumn(currentColumn, indicatorWidth, slideStep, false);
                } else if (currentColumn.tabRect.x >= snapX && currentColumn.tabRect.x - slideStep <= snapX) {
                    repositionColumns(false);
                    moveState = MoveState.NoMove;
                    return;
                } else if (currentColumn.tabRect.x < snapX) {
                    repositionColumns(false);
                    moveState = MoveState.NoMove;
                    return;
                } else {
                    shiftColumn(currentColumn, indicatorWidth, slideStep, false);
                }
            }
        } else if (moveState == MoveState.MoveRight || moveState == MoveState.GoBackRight) {
            for (i = 0; i < columns.size(); i++) {
                currentColumn = (CardColumn) columns.get(i);
                if (i != selectedIndex) {
                    shiftColumn(currentColumn, indicatorWidth, slideStep, true);
                } else if (currentColumn.tabRect.x <= snapX && currentColumn.tabRect.x + slideStep >= snapX) {
                    repositionColumns(false);
                    moveState = MoveState.NoMove;
                    return;
                } else if (currentColumn.tabRect.x > snapX) {
                    repositionColumns(false);
                    moveState = MoveState.NoMove;
                    return;
                } else {
                    shiftColumn(currentColumn, indicatorWidth, slideStep, true);
                }
            }
        } else if (moveState == MoveState.MouseMoveLeft) {
            int pixels = Math.abs(dragDeltaX);
            // snapX - columnSpacing equals one tab step, so the finger distance is scaled by the
            // ratio of a tab step to the view width. With step 160, width 480 and a 30-pixel drag,
            // the tabs move 10 while the item grids move the full 30.
            double amount = ((double) ((snapX - columnSpacing) * pixels)) / ((double) viewRect.width);
            for (i = 0; i < columns.size(); i++) {
                currentColumn = (CardColumn) columns.get(i);
                if (i == selectedIndex) {
                    if (currentColumn.tabRect.x + currentColumn.tabRect.width >= snapX && ((double) (currentColumn.tabRect.x + currentColumn.tabRect.width)) - amount <= ((double) snapX) && currentColumn.tabRect.x < snapX) {
                        selectedIndex++;
                        if (selectedIndex >= columns.size()) {
                            selectedIndex = 0;
                        }
                        repositionColumns(false);
                        return;
                    } else if (currentColumn.tabRect.x <= snapX || ((double) currentColumn.tabRect.x) - amount > ((double) snapX)) {
                        shiftColumn(currentColumn, pixels, amount, false);
                    } else {
                        repositionColumns(false);
                        return;
                    }
                } else {
                    shiftColumn(currentColumn, pixels, amount, false);
                }
            }
        } else if (moveState == MoveState.MouseMoveRight) {
            int pixels = Math.abs(dragDeltaX);
            double amount = ((double) ((snapX - columnSpacing) * pixels)) / ((double) viewRect.width);
            for (i = 0; i < columns.size(); i++) {
                // A rightward finger slide moves every column by the same scaled amount, with no
                // snapping here; the touch-up handling decides where it settles.
                shiftColumn((CardColumn) columns.get(i), pixels, amount, true);
            }
        }
    }

    /**
     * Sets selectedItem to -1 in every column, so no item is highlighted, and the next item-mode
     * key press starts again from item 0 through moveSelection.
     */
    public void clearItemSelection() {
        for (int i = 0; i < columns.size(); i++) {
            ((CardColumn) columns.get(i)).selectedItem = -1;
        }
    }
}
