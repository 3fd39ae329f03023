/*
 * Shows its children as a full-screen popup. Layout always uses the view's own layout width.
 * Drawing clips to the screen and covers the canvas with a translucent dark fill behind each
 * visible child, and centerItem places content in the middle of the screen. Touch events are
 * shifted by the page offset and handed, in child-local coordinates, only to the last displayed
 * child. Key-up events carrying an input rectangle and keyboard top scroll the content up so the
 * input stays above the keyboard, and lastScrollDelta remembers the keyboard height between
 * events.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point2;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.ArrayList;

public class PopupView extends BaseView{
    /**
     * 构造函数
     * @param node
     */
    public PopupView(HtmlNode node) {
        super(node);
    }
    
    /* (non-Javadoc)
     * @see com.welmerex.gaea.client.html.view.HtmlView2#layoutChildren(int, int, int, int, android.content.Context)
     */
    @Override
    public void layoutChildren(int mode, int depth, int maxWidth, int maxHeight,Context context) {
        // The mode, depth and size arguments are ignored; row groups are cleared and children are
        // laid out again at getLayoutWidth().
        rowGroups.clear();
        
        int idx = StringResources.index;
        relayoutChildren(getLayoutWidth(), context);
    }

    
    
    @Override
    public void onDraw(Painter      painter,
            Rect2 clipBounds, final Context context,Callback callback) {

        final int N = children.size();
        if (N > 0)
        {

            // Nothing is drawn without children. The popup area is the whole screen, and the same
            // rectangle becomes scrollBounds.
            Rect2 popupBounds = scrollBounds = new Rect2(0, 0, AppUtil.getScreenWidth(), AppUtil.getScreenHeight());
            // Children are offset horizontally by the left padding and vertically by the current
            // scroll offset.
            final int contentOffsetX = padding.left;
            final int contentOffsetY = scrollOffsetY;

            Rect2 oldClip = painter.getClipBounds();
            // 子视图的可见区域，默认为整个弹出区域
            Rect2 drawBounds = new Rect2(popupBounds);
            int saveCount = 0;
            boolean restoreClip = false;

            Rect2 childBounds = new Rect2();
            ArrayList childPositions = this.childPositions;
            ArrayList childSizes = this.childSizes;

            // If the existing clip overlaps the screen, the canvas state is saved and clipping is
            // narrowed to the overlap, which also limits which children are drawn. Otherwise
            // children are tested against the full screen rectangle and nothing is saved.
            Rect2 inters     = Rect2.intersect(oldClip, popupBounds);
            if ((inters.width > 0) && (inters.height > 0))
            {

                saveCount = painter.getCanvas().save();
                painter.setClip(inters, getPage());

                drawBounds = new Rect2(inters);
                restoreClip = true;
            }

            for (int i = 0; i < N; i++)
            {
                Rect2 overlap = null;

                Size childSize = (Size)childSizes.get(i);
                Point2 childPos = (Point2)childPositions.get(i);

                childBounds.x = childPos.x + contentOffsetX;
                childBounds.y = childPos.y + contentOffsetY;
                childBounds.width = childSize.width;
                childBounds.height = childSize.height;

                // A child is drawn only when its shifted bounds overlap the drawing area with
                // positive width and height, it reports visible, and getDisplay(1) returns 0.
                overlap = Rect2.intersect(childBounds, drawBounds);
                if ((overlap.width > 0) && (overlap.height > 0)){

                    HtmlView2 view = (HtmlView2)children.get(i);


                    if ((view.isVisible()) &&
                            (view.styleSheet.getDisplay(1) == 0))
                    {
                        if (!view.visible)
                        {
                            view.setVisible(true);
                        }
                        // Color.argb(178, 64, 64, 64) is dark gray at 178/255 alpha, about 70%
                        // opaque. drawColor fills the whole clipped canvas, and the fill is
                        // painted again before each drawn child.
                        int alpha = 178;
                        int red = 64;
                        int green = 64;
                        int blue = 64;
                        int color = Color.argb(alpha, red, green,blue);
                        painter.getCanvas().drawColor(color);
                        // Animated items are drawn across the full layout width instead of their
                        // measured width.
                        if(view instanceof AnimatedViewItem){
                            childBounds.width = getLayoutWidth();
                        }
                        view.onDraw(painter, childBounds, context,callback);

                    }
                }
            }

            // The painter's clip is put back first; the canvas is restored to the saved count only
            // if it was saved above.
            painter.restoreClip(oldClip, getPage());

            if (restoreClip)
            {
                painter.getCanvas().restoreToCount(saveCount);
            }

            // The incoming clip bounds are copied into savedScrollOffset after each draw that had
            // children.
            savedScrollOffset = new Rect2(clipBounds);
        }
    
    }
    
    @Override
    protected void centerItem(HtmlView2 item,int itemW,int itemH){
        int screenW = AppConfig2.getInstance().screenWidth, screenH = AppConfig2
                .getInstance().screenHeight;

        // Integer division centers the item and rounds down. On a 1080x1920 screen, a 601x400 item
        // gets x = 479 / 2 = 239 and y = 1520 / 2 = 760.
        int x = (screenW - itemW) / 2;
        int y = (screenH - itemH) / 2 ;
        setOrigin(new Point2(x, y));

    }

    /**
     * Places the popup's content at origin, in screen coordinates: the popup holds one item, so
     * every child position is set to it.
     */
    protected void setOrigin(Point2 origin) {
        for (int i = 0; i < childPositions.size(); i++) {
            setChildPosition(i, new Point2(origin.x, origin.y));
        }
    }
    
    

    @Override
    public void initWithParent(HtmlView2 parentView, Context context) {
        super.initWithParent(parentView, context);
    }



    @Override
    public boolean onEvent(TouchDownEvent evt) {

        HtmlPage2 page = getPage();

        // Touch coordinates are shifted by the page offset when the page has one.
        int x = evt.x, y = evt.y;
        if (page.hasOffset){
            x = x + page.offset.x;
            y = y + page.offset.y;
        }

        int N = children.size();
        if (N != 0) { 

            int contentOffsetX = padding.left;
            int contentOffsetY = scrollOffsetY;

            Rect2     childBounds   = new Rect2();
            ArrayList childPositions = this.childPositions;
            ArrayList childSizes     = this.childSizes;
            // Children are scanned from last to first, but the loop returns true at the first
            // child whose getDisplay(1) is 0, hit or not. Only that topmost displayed child can
            // receive the event. A hit on an invisible child is consumed without dispatch, and
            // false comes back only when there are no children or none is displayed.
            for (int i = N - 1; i >= 0; --i)
            {
                Size childSize = new Size();
                Point2 childPos = new Point2();
                // An index beyond the cached size list gets a zero size and zero position instead
                // of the cached entries.
                if (this.childSizes.size() > i){
                    childSize  = (Size)childSizes.get(i);
                }else{
                    childSize.width = 0;
                    childSize.height = 0;
                }
                if (this.childSizes.size() > i){
                    childPos   = (Point2)childPositions.get(i);
                }else{
                    childPos.x = 0;
                    childPos.y = 0;
                }
                
                childBounds.x = childPos.x + contentOffsetX;
                childBounds.y = childPos.y + contentOffsetY;
                childBounds.width  = childSize.width;
                childBounds.height = childSize.height;

                HtmlView2 view = (HtmlView2)children.get(i);
                if(view.styleSheet.getDisplay(1) != 0){
                    continue;
                }
                if (childBounds.contains(x, y)){
                    if(!view.isVisible()){
                        return true;
                    }
                    // The forwarded event is in child-local coordinates: a touch at (300, 500) on
                    // a child at (100, 400) arrives as (200, 100). The press task is carried over.
                    TouchDownEvent evt2 = new TouchDownEvent();
                    evt2.x = x - childBounds.x;
                    evt2.y = y - childBounds.y;
                    evt2.pressTask = evt.pressTask;
                    view.onEvent(evt2);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onEvent(TouchUpEvent evt) {

        HtmlPage2 page = getPage();
        int x = evt.x, y = evt.y;
        if (page.hasOffset){
            x = x + page.offset.x;
            y = y + page.offset.y;
        }

        int N = children.size();
        if (N != 0){ 

            int contentOffsetX = padding.left;
            int contentOffsetY = scrollOffsetY;

            Rect2     childBounds   = new Rect2();
            ArrayList childPositions = this.childPositions;
            ArrayList childSizes     = this.childSizes;

            for (int i = N - 1; i >= 0; --i)
            {
                Size childSize  = (Size)childSizes.get(i);
                Point2       childPos   = (Point2)childPositions.get(i);

                childBounds.x = childPos.x + contentOffsetX;
                childBounds.y = childPos.y + contentOffsetY;
                childBounds.width  = childSize.width;
                childBounds.height = childSize.height;

                HtmlView2 view = (HtmlView2)children.get(i);
                // Unlike touch-down, children that are not displayed are skipped as well.
                if (!view.isDisplayed() || (view.styleSheet.getDisplay(1) != 0)){
                    continue;
                }
                if (childBounds.contains(x, y))
                {
                    TouchUpEvent evt2 = new TouchUpEvent();
                    evt2.x = x - childBounds.x;
                    evt2.y = y - childBounds.y;
                    evt2.pressTask = evt.pressTask;
                    view.onEvent(evt2);
                }
                return true;
            }
        }
        return false;

    }

    @Override
    public boolean onEvent(KeyUpEvent evt) {

        boolean result = false;

        // The scroll offset is saved only when the keyboard is shown and no earlier keyboard
        // height is recorded.
        if ((lastScrollDelta <= 0) && evt.keyboardShown) {
            savedScrollY = scrollOffsetY;
        }

        // rectRight is the room below the input and keypadHeight is the keyboard height. Example:
        // on a 1920-high screen, an input at y 1500 with height 100 has 320 below it, and a
        // keyboard top of 1200 gives a keypadHeight of 720.
        int rectRight = AppConfig2.getInstance().getScreenHeight()
                - (evt.y + evt.height);
        int keypadHeight = AppConfig2.getInstance().getScreenHeight()-evt.keyboardTop;
        Rect2 rect = new Rect2();
        HtmlPage2 page = getPage();
        int softbarH = 0;
        // softbarH is the bottom edge of view rect 14 and topbarH is the height of view rect 35.
        // They bound how far the input moves and how tall it may be.
        page.getViewRect(14, rect);
        softbarH = rect.getBottom();
        page.getViewRect(35, rect);
        int topbarH = rect.height;
        PullRefreshContainer barChild = findFirstBarChild();

        // When the keyboard covers the input, the shift is the overlap plus dip(5), which is 400
        // plus dip(5) in the example. If a keyboard height was recorded before, the shift becomes
        // the keyboard height minus that recorded height, plus dip(5).
        if (rectRight < keypadHeight) {

            int delta1 = (keypadHeight - rectRight)+AppUtil.dip(5);
            // An input taller than the screen minus topbarH is shortened to the screen height
            // minus topbarH minus dip(5).
            if(evt.height+topbarH>AppConfig2.getInstance().getScreenHeight()){
                evt.height -= (topbarH+evt.height-AppConfig2.getInstance().getScreenHeight()+AppUtil.dip(5));
            }
            if(this.lastScrollDelta>0){
                delta1 = keypadHeight-lastScrollDelta+AppUtil.dip(5);
            }
            // If the moved input would start above softbarH, the shift is reduced by the
            // difference so its top lands on softbarH.
            int t = evt.y - delta1;
            if(t < softbarH){
                delta1 -= (softbarH-t);
            }
            
            // The top padding is added to the shift, plus keyboardMargin when the space left below
            // the moved input, minus the title height, is under keyboardMargin.
            int delta2 = delta1 + padding.top;
            if ((AppConfig2.getInstance().screenHeight - (evt.y + evt.height - delta2) - page
                    .getPageView().getTitleHeight()) < keyboardMargin) {
                delta2 += keyboardMargin;               
            }
            // Scrolling up lowers scrollOffsetY. The reported input y moves by the same amount but
            // is not placed above the top of the first bar child.
            scrollOffsetY -= delta2;
            
            if(evt.y-delta2>barChild.getViewBounds().y){
                evt.y -= delta2;
            }else{
                evt.y = barChild.getViewBounds().y;
            }
            
            result = true;
        } else if ((keyboardMargin > 0) && evt.keyboardShown) {
            // Keyboard shown without covering the input: the content scrolls by keyboardMargin
            // only when the viewport space below the input is under it.
            int delta = 0;
            if ((viewportSize.height - (evt.y + evt.height - delta)) < keyboardMargin) {
                scrollOffsetY -= keyboardMargin;
                
                if(evt.y-delta>barChild.getViewBounds().y){
                    evt.y -= keyboardMargin;
                }else{
                    evt.y = barChild.getViewBounds().y;
                }
            }
            result = true;
        }
        // The keyboard height is kept for the next event, so a later event shifts by the change in
        // height rather than the full height.
        lastScrollDelta = keypadHeight;

        // The page view is told the adjusted input rectangle, and a redraw is requested whether or
        // not anything scrolled.
        if(page.getPageView()!=null){
            page.getPageView().refreshInput(new Rect2(evt.x, evt.y, evt.width, evt.height));
        }
        requestRedraw();
        
        return result;

    }

    @Override
    public void relayoutChildren(int width, Context context) {
        super.relayoutChildren(width, context);
    }

    @Override
    public void release() {

        super.release();
    }

    @Override
    public void destroy() {

        super.destroy();

    }

}
