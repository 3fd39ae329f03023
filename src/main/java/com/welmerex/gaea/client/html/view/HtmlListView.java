/*
 * Lays out a list's children side by side in one horizontal row and lets the user drag that row
 * sideways, keeping the scroll offset in contentPaddingX. relayoutChildren fixes each child's
 * position and size by index, and onDraw and the three touch handlers read them back, shifted by
 * the offset and the left padding. A touch-down records the press point and arms pendingUpdate.
 * Later moves either go to the child under the finger or, when flingEnabled is set, scroll the
 * row, and the up event goes to a child or clears the gesture state. onDraw clamps the offset,
 * paints the background and the children in view, and draws a thin scrollbar during a drag.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point2;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.TagTypes;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.ArrayList;

public class HtmlListView extends BlockView {

    /**
     * Read in onTouchUp as the press time for the quick-flick check, where up minus down must be
     * under 500 ms.
     */
    protected long downTime;

    /**
     * Time of the first handled move, reset whenever the drag changes direction.
     */
    protected long moveTime;

    /**
     * Time the last touch ended, set in onTouchUp only when fling handling is on.
     */
    protected long upTime;
    /** The list's focus image from its style, read on the first draw. */
    protected String focusImage;
    /** A quick flick ended the last touch, without scrolling or reaching a child. */
    protected boolean flingPending;

    /**
     * Its sign gives the current drag direction: the first horizontal step after a touch-down,
     * then replaced by each step that reverses it. onTouchDown resets it to 0.
     */
    protected int scrollDelta;

    /**
     * Point where the current drag direction began: the first handled move, then the move at each
     * reversal.
     */
    protected Point3 flingStart = new Point3();

    /**
     * Latest point of a handled move, updated on every horizontal scroll step.
     */
    protected Point3 lastTouch = new Point3();

    /**
     * Set from a boolean attribute in the constructor. When false, moves and ups go straight to
     * the superclass and the list never scrolls itself.
     */
    public boolean flingEnabled;

    public HtmlListView(HtmlNode widgetnode) {
        super(widgetnode);
        
        AttrMap attributes = getAttributes();
        // 是否显示滚动条.
        String flag = attributes.getString(641, "false");

        if (flag.equalsIgnoreCase("true")) {
            this.enabled = true;
        } else {
            this.enabled = false;
        }

        this.flingEnabled = attributes.getBoolean(775, false);
    }

    @Override
    public int getDefaultStyle(int property, Context context) {
        int result = 0;
        // Property 0 answers the width and 1 the height, preferring the viewport size and falling
        // back to the content size when the viewport is 0 or negative. Any other property gives 0.
        switch (property) {
            case 0:
                result = this.viewportSize.width > 0 ? this.viewportSize.width : this.contentSize.width;
                break;

            case 1:
                result = this.viewportSize.height > 0 ? this.viewportSize.height : this.contentSize.height;
                break;
        }

        return result;
    }

    @Override
    public void onLayout(int width, int height, int suggested, int vSuggested, Context context) {
        // With the size unchanged, everything is skipped, including the viewport and last-size
        // bookkeeping.
        if ((this.contentSize.width == width) && (this.contentSize.height == height)) return;

        if (width != this.contentSize.width) {
            this.contentSize.width = width;

            // Children get the width inside the horizontal padding, never negative; for example,
            // width 320 with padding 10 and 10 gives 300. rowGroups is emptied before the children
            // are laid out again.
            int innerWidth = Math.max(width - this.padding.left - this.padding.right, 0);
            this.rowGroups.clear();

            // relayoutChildren rewrites contentSize from the children's extent, so the height
            // check below compares against that new value.
            relayoutChildren(innerWidth, context);
        }

        // A height of 0 or less keeps the measured content height. Otherwise the inner height,
        // minus vertical padding and floored at 0, is passed on.
        if ((height > 0) && (height != this.contentSize.height)) {
            height = Math.max(height - this.padding.top - this.padding.bottom, 0);

            adjustContentHeight(height);
        }

        // A positive suggested width sets the visible window that scrolling and the scrollbar
        // compare against contentSize. Otherwise the full given width is used.
        if (suggested > 0) {
            this.viewportSize.width = suggested;
        } else {
            this.viewportSize.width = width;
        }

        this.lastContentWidth = this.contentSize.width;
        this.lastContentHeight = this.contentSize.height;
    }

    @Override
    public void onDraw(Painter painter, Rect2 bounds, Context context, Callback cb) {
        // contentPaddingX is the horizontal scroll offset and is kept at 0 or below, so a positive
        // value, which would show empty space before the first child, is reset.
        if (this.contentPaddingX > 0) {
            this.contentPaddingX = 0;
        }
        // Stops at the right end. With viewport 300, content 500 and offset -250, 300 + 250 = 550
        // exceeds 500, so the offset becomes -200 and the content's right edge meets the
        // viewport's.
        if ((this.contentPaddingX < 0)
                && ((this.viewportSize.width - this.contentPaddingX) > this.contentSize.width)) {
            this.contentPaddingX = (this.viewportSize.width - this.contentSize.width);
        }

        // 绘制list view.
        int count = getChildCount();

        boolean clipped = false;
        int angle = 0;
        HtmlPage2 page = getPage();

        Rect2 target = new Rect2();

        Rect2 savedBounds = painter.getClip();
        // In draw mode 1 the list body is skipped unless the page has started and has both a
        // screen view and a root view; the scrollbar and clip restore below still run.
        if ((cb.drawMode != 1)
                || ((page.started) && (page.screenView != null) && (page.getRootView() != null))) {
            this.menuPos.set(bounds);
            this.scrollBounds.set(bounds);

            // Children are placed from this origin, so the scroll offset and left padding move
            // every child together. y is not shifted because the list only scrolls horizontally.
            int parentX = bounds.x + this.contentPaddingX + this.padding.left;
            int parentY = bounds.y;

            Rect2 parent = new Rect2(bounds);
            // Clips to the part of bounds inside the current clip. The canvas is saved only when
            // that part is non-empty, and the matching restoreToCount at the end runs only in that
            // case.
            Rect2.intersect(savedBounds, parent, this.clipBounds);

            if ((this.clipBounds.width > 0) && (this.clipBounds.height > 0)) {
                clipped = true;

                angle = painter.getCanvas().save();

                painter.setClip(this.clipBounds, getPage());

                parent.set(this.clipBounds);
            }
            target.set(parent);

            // Style-derived values are read once, on the first draw, after onInit; loaded stays
            // true afterwards.
            if (!this.loaded) {
                onInit();

                this.loaded = true;

                this.bgImageUrl = this.styleSheet.getBackgroundImage(this.bgImageUrl);
                this.focusImage = this.styleSheet.getFocusImage();
                this.backgroundColor = this.styleSheet.getColor(this.bgColorIndex, false);
                this.opacity = this.styleSheet.getOpacity(this.opacity);
                this.dialogOffset = this.styleSheet.getDialogOffset();
                this.pressedColor = this.styleSheet.getPressedColor(this.defaultPressedColor, false);
            }

            target.set(bounds);
            // measuredRect is reused as scratch; here it tests whether the list's own box is
            // visible inside the clip.
            Rect2.intersect(target, parent, this.measuredRect);

            if ((this.measuredRect.width > 0) && (this.measuredRect.height > 0)) {
                // The background fill is skipped on a transparent page, or while a press is
                // pending and a background file exists.
                if (((this.pendingUpdate) && (this.bgFileExists)) || (page.transparent)) {
                } else {
                    painter.fillRect(target, this.backgroundColor, 0, this.opacity, Paint.Style.FILL);
                }
            }

            // The pressed overlay goes over the background only while bgVisible is set, which
            // onTouchDown does for pressable types, and a pressed color exists.
            if ((this.measuredRect.width > 0) && (this.measuredRect.height > 0)
                    && (needsRepaint()) && (this.bgVisible) && (this.pressedColor != 0)) {
                painter.fillRoundRect(target, this.pressedColor, this.dialogOffset, 0, this.opacity,
                        Paint.Style.FILL);
            }

            drawBackgroundImage(bounds, painter);

            drawBorder(painter, target, context);

            // Unless the callback disables it, children are clipped short of the bottom padding so
            // they do not paint into it. An empty result leaves the clip as it was.
            if (!cb.noClip) {
                Rect2 clip = painter.getClip();

                if (this.padding.bottom > 0) {
                    Rect2 tmp = new Rect2(bounds);

                    tmp.height -= this.padding.bottom;
                    tmp = Rect2.intersection(clip, tmp);

                    if ((tmp.width > 0) && (tmp.height > 0)) {
                        painter.setClip(tmp, getPage());
                    }
                }
            }

            // Missing size or position entries draw as zero, so a child count larger than the
            // stored entries does not break the loop.
            for (int i = 0; i < count; ++i) {
                Size size = null;
                if (getChildSizeCount() > i) {
                    size = getChildSize(i);
                } else {
                    size = new Size();
                }

                Point2 pos = null;
                if (getPositionCount() > i) {
                    pos = getPosition(i);
                } else {
                    pos = new Point2();
                }

                target.x = (pos.x + parentX);
                target.y = (pos.y + parentY);
                target.width = size.width;
                target.height = size.height;

                HtmlView2 child = getChild(i);
                if (child != null) {
                    // A child wholly outside the visible area is marked invisible and told it is
                    // hidden, so scrolled-away children stop drawing.
                    Rect2.intersect(target, parent, this.measuredRect);

                    if ((this.measuredRect.width <= 0) || (this.measuredRect.height <= 0)) {
                        child.setVisible(false);
                        child.bypassCheck = false;
                        child.onHide();
                    } else {
                        // A child inside the area but marked invisible is only told it is hidden
                        // and is not drawn.
                        if (!child.isVisible()) {
                            child.onHide();
                            continue;
                        }

                        // The child draws into its own box in screen coordinates.
                        child.onDraw(painter, target, context, cb);
                    }
                }
            }
        }

        // 绘制滑竿.
        if ((this.scrollbarVisible) && (this.viewportSize.width != 0)
                && (this.viewportSize.width < this.contentSize.width) && (this.enabled)
                && (this.needRedraw)) {
            // Thumb width is the viewport's share of the content, scaled to the viewport, with a
            // minimum of 10 px. For example, viewport 300 and content 900 give 300*300/900 = 100.
            int capacity = this.viewportSize.width * this.viewportSize.width / this.contentSize.width;
            if (capacity < 10) {
                capacity = 10;
            }
            int height = AppUtil.dipToPx(3);

            // The offset maps to the thumb position the same way: offset -300 gives -300*300/900 =
            // -100, so the thumb starts 100 px right of bounds.x. It shows only during a drag,
            // since needRedraw is set by a scroll step and cleared on touch-up.
            int startX = this.contentPaddingX * this.viewportSize.width / this.contentSize.width;
            Rect2 rect = new Rect2(bounds);

            rect.x = (bounds.x - startX);
            // The thumb is 3 dp tall and sits one scaled unit above the bottom edge.
            rect.y = (bounds.getBottom() - AppUtil.scaleValue(1) - height);
            rect.width = capacity;
            rect.height = height;

            painter.fillRect(rect, ColorDefaults.scrollBarColor, AppUtil.dipToPx(4), 0, Paint.Style.FILL);
        }

        // Restores the caller's clip, then pops the canvas save, which was taken only when
        // clipping happened.
        painter.restoreClip(savedBounds, getPage());

        if (clipped) {
            painter.getCanvas().restoreToCount(angle);
        }

        // Records the box last drawn.
        this.clipRect.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    @Override
    public boolean onTouchDown(TouchDownEvent event) {
        // Clears the previous drag's direction first, even when there are no children to hit.
        this.scrollDelta = 0;

        int count = getChildCount();
        // An empty list neither handles the touch nor arms a gesture, so the following move and up
        // also return false.
        if (count == 0) {
            return false;
        }
        this.pressPoint.x = event.x;
        this.pressPoint.y = event.y;

        this.lastPoint.x = event.x;
        this.lastPoint.y = event.y;

        // Arms a new gesture: pendingUpdate lets onTouchMove and onTouchUp act, and the other
        // flags start clear.
        this.touchMoved = false;
        this.pendingUpdate = true;
        this.scrolling = false;
        this.touchHandled = false;
        this.flingPending = false;

        int parentX = this.contentPaddingX + this.padding.left;
        int parentY = 0;

        Rect2 target = new Rect2();
        for (int i = 0; i < count; ++i) {
            Size size = null;
            if (getChildSizeCount() > i) {
                size = getChildSize(i);
            } else {
                size = new Size(0, 0);
            }

            Point2 pos = null;
            if (getPositionCount() > i) {
                pos = getPosition(i);
            } else {
                pos = new Point2();
            }

            target.x = (pos.x + parentX);
            target.y = (pos.y + parentY);
            target.width = size.width;
            target.height = size.height;

            HtmlView2 child = getChild(i);

            // Hit-testing uses the scroll offset and left padding as origin, and the child gets
            // coordinates relative to its own box.
            if (!target.contains(event.x, event.y)) {
                continue;
            }
            // The first child under the finger that is not visible swallows the touch, so no later
            // child and no press feedback sees it.
            if (!child.isVisible()) {
                return true;
            }
            TouchDownEvent evt1 = new TouchDownEvent();
            evt1.x = (event.x - target.x);
            evt1.y = (event.y - target.y);
            evt1.pressTask = event.pressTask;

            // A child that declines lets the search go on to later children containing the point,
            // and then to the list's own press handling.
            if (child.onTouchDown(evt1)) {
                return true;
            }
        }

        // Only these four types react to a press themselves; every other type reports the touch as
        // unhandled.
        int type = getType();
        boolean flag = false;
        if ((type == 4) || (type == 33) || (type == 10) || (type == 9)) {
            // With no background file, pressed color or action URL there is nothing to show, yet
            // the touch is still claimed.
            if ((!this.bgFileExists) && (this.pressedColor == 0)
                    && ((this.actionUrl == null) || (this.actionUrl.length() <= 0))) {
                flag = true;
            } else {
                // Otherwise press feedback is shown: the list becomes the page's focus view, and
                // bgVisible lets onDraw paint the pressed color.
                onPressDown();

                getPage().focusView = this;
                requestFocus(true);

                this.bgVisible = true;
                this.pendingUpdate = true;
                requestRedraw();

                flag = true;
            }
        }

        return flag;
    }

    @Override
    public boolean onTouchMove(TouchMoveEvent event) {
        boolean flag = false;
        int count = getChildCount();
        if (count == 0) {
            flag = false;
        } else if (this.flingEnabled) {
            // With no armed gesture, meaning no touch-down on a non-empty list or a gesture that
            // has already ended, the move is not handled.
            if (!this.pendingUpdate) {
                flag = false;
            } else {
                // The first move of a gesture marks where and when the drag began.
                if (!this.touchHandled) {
                    this.touchHandled = true;

                    this.flingStart.x = event.x;
                    this.flingStart.y = event.y;

                    this.lastTouch.x = event.x;
                    this.lastTouch.y = event.y;

                    this.moveTime = System.currentTimeMillis();
                }

                int parentX = this.contentPaddingX + this.padding.left;
                int parentY = 0;

                Rect2 target = new Rect2();
                for (int i = 0; i < count; ++i) {
                    Size size = null;
                    // Entries missing for this index are created and added, so later index lookups
                    // find them.
                    if (getChildSizeCount() > i) {
                        size = getChildSize(i);
                    } else {
                        size = new Size();
                        addChildSizeEntry(size);
                    }

                    Point2 pos = null;
                    if (getPositionCount() > i) {
                        pos = getPosition(i);
                    } else {
                        pos = new Point2();
                        addChildPositionEntry(pos);
                    }

                    target.x = (pos.x + parentX);
                    target.y = (pos.y + parentY);
                    target.width = size.width;
                    target.height = size.height;

                    HtmlView2 child = getChild(i);

                    // Forwards to the first displayed child under the finger that accepts the
                    // move, in the child's own coordinates. The list stops there without
                    // scrolling.
                    if (!child.isDisplayed()) continue;
                    if (!target.contains(event.x, event.y)) {
                        continue;
                    }
                    TouchMoveEvent evt1 = new TouchMoveEvent();
                    evt1.x = (event.x - target.x);
                    evt1.y = (event.y - target.y);

                    if (!child.onTouchMove(evt1)) continue;

                    this.touchMoved = true;

                    // propagateFocus is called for its effect; touchMoved ends up true either way.
                    if (child.propagateFocus(false)) {
                        this.touchMoved = true;
                    }
                    this.touchMoved = true;

                    flag = true;

                    return flag;
                }

                // Once a child has taken a move in this gesture, the list keeps claiming moves and
                // never starts scrolling.
                if (this.touchMoved) {
                    return true;
                }
                // A move counts as horizontal when its total travel from the press point is at
                // least as far sideways as vertical, so a 45-degree drag counts as horizontal.
                boolean isHMove = Math.abs(event.x - this.pressPoint.x) >= Math.abs(event.y
                        - this.pressPoint.y);

                // Only content wider than the viewport scrolls; any other move goes to the
                // superclass.
                if ((this.viewportSize.width < this.contentSize.width) && (isHMove)) {
                    if (!this.scrolling) {
                        // Scrolling is latched once the previous point is more than 3 px sideways
                        // from the press, so it turns on one event after the threshold is passed.
                        this.scrolling = (Math.abs(this.lastPoint.x - this.pressPoint.x) > 3);

                    }
                    this.needRedraw = true;
                    // Each step moves the offset by the finger's sideways travel since the last
                    // point, and onDraw clamps the result.
                    int diff = event.x - this.lastPoint.x;

                    this.contentPaddingX += diff;

                    // Tracks direction: steps +5, +4 and -3 leave scrollDelta at 5, 5, then -3,
                    // and the reversal restarts moveTime and flingStart at this point.
                    if (this.scrollDelta == 0) {
                        this.scrollDelta = diff;
                    } else if ((diff > 0 && this.scrollDelta < 0)
                            || (diff < 0 && this.scrollDelta > 0)) {
                        this.scrollDelta = diff;
                        this.moveTime = System.currentTimeMillis();
                        this.flingStart.x = event.x;
                        this.flingStart.y = event.y;
                    }

                    requestRedraw();

                    this.lastTouch.x = event.x;
                    this.lastTouch.y = event.y;

                    this.lastPoint.x = event.x;
                    this.lastPoint.y = event.y;

                    flag = true;
                    return flag;
                } else {
                    flag = super.onTouchMove(event);
                }
            }
        } else {
            // With fling handling off, moves are left entirely to the superclass.
            flag = super.onTouchMove(event);
        }

        return flag;
    }

    @Override
    public boolean onTouchUp(TouchUpEvent event) {
        boolean flag;
        // Ending any touch hides the scrollbar by clearing needRedraw and redraws once.
        if (this.needRedraw) {
            this.needRedraw = false;
            requestRedraw();
        }

        int count = getChildCount();
        if (count == 0) {
            flag = false;
        } else if (!this.pendingUpdate) {
            flag = false;
        } else if (this.flingEnabled) {
            this.upTime = System.currentTimeMillis();
            // A release that neither scrolled nor went to a child counts as a flick when it moved
            // more than 10 px sideways from the press within 500 ms of downTime.
            if ((!this.scrolling) && (!this.touchMoved)) {
                long delta = this.upTime - this.downTime;
                if ((Math.abs(event.x - this.pressPoint.x) > 10) && (delta < 500L)) {
                    this.flingPending = true;
                }

            }

            int parentX = this.contentPaddingX + this.padding.left;
            int parentY = 0;

            Rect2 target = new Rect2();
            for (int i = 0; i < count; ++i) {
                Size size = null;
                if (getChildSizeCount() > i) {
                    size = getChildSize(i);
                } else {
                    size = new Size();
                }

                Point2 pos = getPosition(i);

                target.x = (pos.x + parentX);
                target.y = (pos.y + parentY);
                target.width = size.width;
                target.height = size.height;

                HtmlView2 child = getChild(i);

                if (!child.isDisplayed()) continue;
                if (!target.contains(event.x, event.y)) {
                    continue;
                }
                TouchUpEvent evt1 = new TouchUpEvent();

                evt1.x = (event.x - target.x);
                evt1.y = (event.y - target.y);
                // x and y are made relative to the child's box, while the raw coordinates are
                // shifted by the child's offset instead.
                evt1.rawX = event.rawX + target.x;
                evt1.rawY = event.rawY + target.y;
                evt1.pressTask = event.pressTask;

                // A child that handles the release ends the handler here, leaving the gesture
                // flags as they are.
                if (child.onTouchUp(evt1)) {
                    return true;
                }
            }

            // No child took the release, so the gesture is disarmed and every flag cleared,
            // including flingPending set just above, before the superclass handles it.
            this.pendingUpdate = false;

            this.touchMoved = false;
            this.scrolling = false;
            this.touchHandled = false;
            this.flingPending = false;
            flag = super.onTouchUp(event);
        } else {
            flag = super.onTouchUp(event);
        }

        return flag;
    }

    @Override
    public void relayoutChildren(int contentWidth, Context context) {
        // basisWidth is read from style value 0 and is only passed on to layoutLineGroups.
        int basisWidth = getStyleValue(0, 0);

        int count = getChildCount();

        int startX = 0;
        int endX = 0;

        int spaceW = 0;
        int spaceH = 0;

        // All children share one row whose top is the top padding, and startX advances along it.
        int startY = this.padding.top;

        if ((this.childPositions != null) && (!this.dirty)) {
            this.childPositions.clear();
        }
        if ((this.childSizes != null) && (!this.dirty)) {
            this.childSizes.clear();
        }

        // Both lists are replaced with fresh ones, so positions and sizes are rebuilt from scratch
        // on every call.
        this.childPositions = new ArrayList(count);
        this.childSizes = new ArrayList(count);

        HtmlPage2 page = getPage();
        // wildStart holds the index of the first displayed child whose width style is fill_parent,
        // or -1 if there is none. wildEnd becomes the row height: the tallest child including its
        // vertical margins.
        int wildStart = -1;
        int wildEnd = 0;
        Size size = new Size();
        // Only the height of the content bounds is used, as the base for the children's height
        // styles.
        getContentBounds(size, new Size());

        int i = 0;
        for (; i < count; ++i) {
            HtmlView2 child = getChild(i);
            if (child == null) continue;
            int childType = child.getType();

            int marginTop = child.styleSheet.getMarginTop(contentWidth, 0,
                    childType);

            int marginRight = child.styleSheet.getMarginRight(contentWidth, 0,
                    childType);

            int marginBottom = child.styleSheet.getMarginBottom(contentWidth, 0,
                    childType);
            int marginLeft = child.styleSheet.getMarginLeft(contentWidth, 0,
                    childType);

            if (!child.isDisplayed()) {
                continue;
            } else {
                String cls = (String) child.styleSheet.getStyles().get(
                        "width");
                // A fill_parent child takes no room in this pass; it gets a zero box and is sized
                // from the leftover width afterwards.
                if ((cls != null) && (cls.equalsIgnoreCase("fill_parent"))) {
                    if (wildStart == -1) {
                        wildStart = i;
                    }
                    setChildPosition(wildStart, new Point2(0, 0));
                    setChildSize(wildStart, new Size(0, 0));
                } else {
                    // A width style of -1 means unset. A set width is capped at the list width and
                    // then reduced by the horizontal margins.
                    int defaultChildWidth = child.styleSheet.getWidth(contentWidth,
                            -1);

                    int defaultChildHeight = child.styleSheet.getHeight(size.height,
                            -1);

                    // For example, list width 300, child width 100 and margins 5 and 5 give inner
                    // width 90, outer width 100 and x = startX + 5. Margins wider than the style
                    // width leave spaceW at 0, which skips the child.
                    if (defaultChildWidth > contentWidth) {
                        defaultChildWidth = contentWidth;
                    }
                    if (defaultChildWidth >= 0) {
                        defaultChildWidth = defaultChildWidth
                                - marginLeft - marginRight;
                        if (defaultChildWidth >= 0) {
                            spaceW = defaultChildWidth;
                        } else {
                            spaceW = 0;
                            defaultChildWidth = -1;
                        }
                    } else {
                        // With no width style the child may use the whole list width, and its own
                        // default width is taken after layout.
                        spaceW = contentWidth;
                    }

                    if (defaultChildHeight >= 0) {
                        defaultChildHeight = defaultChildHeight
                                - marginTop - marginBottom;
                        if (defaultChildHeight >= 0) {
                            spaceH = defaultChildHeight;
                        } else {
                            spaceH = 0;
                            defaultChildHeight = -1;
                        }
                    } else {
                        // An unset height lets the child report its own height after layout.
                        spaceH = 0;
                    }

                    if (spaceW > 0) {
                        // On a layout-locked page, only children flagged as needing layout are
                        // laid out again.
                        if ((!page.layoutLocked)
                                || (child.needsLayout)) {
                            child.onLayout(spaceW, spaceH,
                                    defaultChildWidth,
                                    defaultChildHeight,
                                    context);
                        }

                        if (defaultChildWidth == -1) {
                            spaceW = child.getDefaultStyle(0,
                                    context);
                        }

                        int outerWidth = marginLeft + marginRight + spaceW;

                        // A child wider than the list is squeezed to fit, margins included.
                        if (outerWidth > contentWidth) {
                            spaceW = contentWidth - marginLeft
                                    - marginRight;
                            outerWidth = contentWidth;
                        }
                        int right = startX + marginLeft;

                        int top = startY + marginTop;

                        setChildPosition(i, new Point2(right, top));
                        endX = startX + outerWidth;
                        // Type 55 and form controls always take their own default height, even
                        // when a height style is set.
                        if ((defaultChildHeight == -1)
                                || (childType == 55)
                                || (TagTypes.isFormControl(childType))) {
                            spaceH = child.getDefaultStyle(1,
                                    context);
                        }
                        wildEnd = Math.max(wildEnd, spaceH + marginTop + marginBottom);

                        setChildSize(i, new Size(spaceW,
                                spaceH));

                        // Cached per-child values: sizeHint and weight hold the child's x and y,
                        // lastContent* its size, anchorX its outer height, zIndex its outer width
                        // and anchorY its left margin. The fill_parent pass reads zIndex and
                        // anchorY to reflow the row.
                        if (getPositionCount() > i) {
                            child.sizeHint = getPosition(i).x;
                            child.weight = getPosition(i).y;
                        } else {
                            child.sizeHint = 0;
                            child.weight = 0;
                        }

                        if (getChildSizeCount() > i) {
                            child.lastContentWidth = getChildSize(i).width;
                            child.lastContentHeight = getChildSize(i).height;
                        } else {
                            child.lastContentWidth = 0;
                            child.lastContentHeight = 0;
                        }

                        child.anchorX = (child.lastContentHeight + marginTop + marginBottom);
                        child.zIndex = (child.lastContentWidth + marginLeft + marginRight);
                        child.anchorY = marginLeft;
                        startX = endX;
                    }
                }
            }
        }

        // The fill_parent child takes whatever width the others left; for example, list 300 with
        // 220 used gives it 80 minus its margins. Its outer width then equals the leftover, so
        // endX reaches contentWidth and the next pass stops at leftWidth <= 0.
        while (wildStart != -1) {
            HtmlView2 child = (HtmlView2) this.children.get(wildStart);
            int childType = child.getType();

            int marginTop = child.styleSheet.getMarginTop(contentWidth, 0,
                    childType);

            int marginRight = child.styleSheet.getMarginRight(contentWidth, 0,
                    childType);

            int marginBottom = child.styleSheet.getMarginBottom(contentWidth, 0,
                    childType);
            int marginLeft = child.styleSheet.getMarginLeft(contentWidth, 0,
                    childType);

            if (!child.isDisplayed()) {
                break;
            }
            int leftWidth = contentWidth - endX;
            if (leftWidth <= 0) {
                break;
            }
            int defaultChildWidth = leftWidth;
            int defaultChildHeight = child.styleSheet.getHeight(size.height, -1);

            if (defaultChildWidth > contentWidth) {
                defaultChildWidth = contentWidth;
            }
            if (defaultChildWidth >= 0) {
                defaultChildWidth = defaultChildWidth - marginLeft
                        - marginRight;
                if (defaultChildWidth >= 0) {
                    spaceW = defaultChildWidth;
                } else {
                    spaceW = 0;
                    defaultChildWidth = -1;
                }
            } else {
                spaceW = contentWidth;
            }

            if (defaultChildHeight >= 0) {
                defaultChildHeight = defaultChildHeight - marginTop
                        - marginBottom;
                if (defaultChildHeight >= 0) {
                    spaceH = defaultChildHeight;
                } else {
                    spaceH = 0;
                    defaultChildHeight = -1;
                }
            } else {
                spaceH = 0;
            }

            if ((spaceW > 0) && (contentWidth - startX > 0)) {
                if ((!page.layoutLocked)
                        || (child.needsLayout)) {
                    child.needsLayout = false;
                    child.onLayout(spaceW, spaceH,
                            defaultChildWidth, defaultChildHeight,
                            context);
                }

                if (defaultChildWidth == -1) {
                    spaceW = child.getDefaultStyle(0, context);
                }

                int outerWidth = marginLeft + marginRight + spaceW;

                if (outerWidth > contentWidth) {
                    spaceW = contentWidth - marginLeft
                            - marginRight;
                    outerWidth = contentWidth;
                }
                int right = startX + marginLeft;

                int top = startY + marginTop;

                // The fill_parent child is placed at the row's end first, then the loop below
                // moves it back into its index order.
                setChildPosition(wildStart, new Point2(right, top));
                endX = startX + outerWidth;
                if ((defaultChildHeight == -1) || (TagTypes.isFormControl(childType))) {
                    spaceH = child.getDefaultStyle(1, context);
                }
                wildEnd = Math.max(wildEnd, spaceH + marginTop + marginBottom);

                setChildSize(wildStart, new Size(spaceW,
                        spaceH));

                child.sizeHint = getPosition(wildStart).x;
                child.weight = getPosition(wildStart).y;
                child.lastContentWidth = getChildSize(wildStart).width;
                child.lastContentHeight = getChildSize(wildStart).height;

                child.anchorX = (child.lastContentHeight + marginTop + marginBottom);
                child.zIndex = (child.lastContentWidth + marginLeft + marginRight);
                child.anchorY = marginLeft;

                // 重新排列所有子元素的横向位置.
                startX = 0;

                // Rebuilds x positions in index order: each child's left margin plus the sum of
                // the outer widths before it. The fill_parent child's width therefore pushes later
                // children right, while y stays as laid out.
                for (i = 0; i < count; ++i) {
                    HtmlView2 temp = (HtmlView2) this.children.get(i);

                    int curX = getPosition(i).x;
                    int curY = getPosition(i).y;

                    int x = startX + temp.anchorY;
                    setChildPosition(i, new Point2(x, curY));
                    startX += temp.zIndex;
                }
            } else {
                break;
            }
        }

        // Content width is the row's right end plus horizontal padding; height is the top padding
        // plus the row height and the bottom padding.
        this.contentSize.width = (this.padding.left + endX + this.padding.right);
        this.contentSize.height = (this.padding.bottom + startY + wildEnd);

        // Line grouping runs only when some child took width. i equals count here, so the range
        // covers every child.
        if (startX > 0) {
            layoutLineGroups(0, i - 1, basisWidth, contentWidth,
                    this.childPositions, this.childSizes, wildEnd);
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onUnload() {
        // Leaving the page drops any gesture in progress and keeps the scrollbar from drawing.
        this.scrolling = false;
        this.pendingUpdate = false;

        this.touchHandled = false;
        this.needRedraw = false;
    }

    @Override
    public boolean needsRedraw() {
        // The list asks for more frames while a drag, a child-handled move or a pending flick is
        // active, or while needsLayout2 is set.
        if ((this.scrolling) || (this.needsLayout2) || (this.touchMoved) || (this.flingPending)) {
            return true;
        }
        return false;
    }
}
