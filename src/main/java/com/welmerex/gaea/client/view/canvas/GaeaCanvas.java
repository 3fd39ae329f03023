/*
 * An Android View that shows one page and turns key and touch input into events sent on channel 0
 * of MessageDispatcher. Drawing runs from refresh to onDraw to drawPage: refresh stores the page
 * event and invalidates, onDraw hands it to drawPage, and drawPage sends a PageRequest so the page
 * manager paints. When screen capture is on, the page is painted into the shared screen bitmap,
 * which is then copied onto the view. Touch state lives in fields that each accepted ACTION_DOWN
 * resets and the later MOVE and UP cases read: single or two-finger mode, the down point, and the
 * scrolled and tapPending flags. init must run before touches, because it registers the gesture
 * detector, which alone reports long presses.
 */
package com.welmerex.gaea.client.view.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.BackPressEvent;
import com.welmerex.gaea.client.core.event.ClickEvent;
import com.welmerex.gaea.client.core.event.ClickEvent2;
import com.welmerex.gaea.client.core.event.HoverEvent;
import com.welmerex.gaea.client.core.event.KeyScrollEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.PageRequest;
import com.welmerex.gaea.client.core.event.PressEvent;
import com.welmerex.gaea.client.core.event.PressResetEvent;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * @function 页面级画布 承载页面所有视图的绘制
 */

public class GaeaCanvas extends View implements GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * The Canvas of the latest onDraw; drawPage copies the screen bitmap onto it.
     */
    public Canvas drawCanvas = null;

    /**
     * Sent with every touch, key and page request; canvas 1 also stops responding to long presses
     * when a down goes unhandled.
     */
    public int canvasId;
    /** The canvas kind the screen view lays out for (2: a page group's side canvas). */
    public int mode;
    // 触摸事件
    private Rect2 canvasRect = new Rect2(); // 画布区域
    /**
     * Made on first use and then reused, so every PageRequest carries the same options object,
     * overwritten on each draw.
     */
    private CanvasOptions options;
    private GestureDetector gestureDetector;
    private Point3 touchPoint = new Point3(); // 触摸的坐标点
    private boolean scrolled; // 是否滚动
    /**
     * Starts at -1, so the first down always passes the 300 ms repeat check.
     */
    private long lastDownTime = -1L; // 上次Down事件触发的时间
    private long lastUpTime = -1L; // 上次Up事件触发的时间
    /**
     * The page this canvas's events refer to; onDraw copies it into the stored draw event.
     */
    HtmlPage2 page;

    private Context context;

    /**
     * mode starts equal to the id, and the drawing area starts at the full configured screen size.
     */
    public GaeaCanvas(Context context, int canvasID) {
        super(context);
        this.canvasId = canvasID;
        this.mode = canvasID;
        this.context = context;
        canvasRect.set(0,0,AppConfig2.getInstance().screenWidth,AppConfig2.getInstance().screenHeight);
    }

    /**
     * Layout constructor: canvasId and mode stay 0, and canvasRect keeps its constructed value
     * until setSize or setCanvasWidth is called.
     */
    public GaeaCanvas(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    
    /**
     * Registers this view as its own touch listener so that onTouch can feed the detector; the
     * detector is made in the same call, so onTouch never sees it null.
     */
    public void initGesture(){
        // 设置touch 和 长按
        setOnTouchListener(this);
        setLongClickable(true);

        // 创建手势对象
        gestureDetector = new GestureDetector(this);
        gestureDetector.setIsLongpressEnabled(true);   
    }

    /** Sends a page event (suspend, resume, redraw) of this canvas's page to the page manager. */
    public boolean dispatchEvent(BackPressEvent event) {
        return MessageDispatcher.getInstance().dispatch(0, event, context);
    }

    /** Draws the canvas again for a page event. */
    public void repaint(BackPressEvent pageEvent) {
        refresh(pageEvent);
    }

    /**
     * Same as repaint: the event is stored and the view invalidated.
     */
    public void handleEvent(BackPressEvent pageEvent) {
        refresh(pageEvent);
    }

    /** Readies a new canvas for touches. */
    public void init() {
        initGesture();
    }

    /** Drops the page drawing, so the canvas shows nothing until a page is set again. */
    public void clear() {
        // postInvalidate only queues the redraw, so this may be called off the UI thread.
        drawPage = null;
        postInvalidate();
    }

    @Override
    public void onAnimationEnd() {
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return true;
    }

    /**
     * The last page event from refresh or setDrawPage; while it is null, onDraw draws nothing.
     */
    BackPressEvent drawPage = null;

    
    int layer = 1;
    public Object[] lock=new Object[0];
    /**
     * A pending session event is dispatched once and the static field cleared, so it goes out with
     * the next draw of any canvas. The stored event gets this canvas's page before drawing, and
     * with screen capture on, an AfterDrawTask is posted after each draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        GaeaManager.createDrawer(canvas, context);
        Painter drawer = GaeaManager.getDrawer();

        if(GaeaAndroid.sessionManager!=null){
            MessageDispatcher.getInstance().dispatch(0, GaeaAndroid.sessionManager,context);
            GaeaAndroid.sessionManager=null;
        }
            drawCanvas = canvas;
            if (drawPage != null) {
                drawPage.page = page;
                drawPage(canvas, drawPage, drawer);
                if(AppConfig2.getSetting().supportScreenCapture)
                    AppUtil.getHandler().post(new AfterDrawTask(this));
            }
    }

    @Override
    public boolean onFling(MotionEvent motionEvent1,
            MotionEvent motionEvent2, float velocityX, float velocityY) {
        return true;
    }

    /**
     * Returns false, so Android still passes the key to other handlers after the ClickEvent is
     * sent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.keyCode = keyCode;
        clickEvent.keyEvent = keyEvent;
        clickEvent.canvasId=this.canvasId;
        MessageDispatcher.getInstance().dispatch(0, clickEvent,context);

        Log.e("GaeaCanvas", "onKeyDown(): keyCode = " + keyCode);
        return false;

    }

    /**
     * Consumes multiple-key events without sending anything.
     */
    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount,
            KeyEvent keyEvent) {
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    /**
     * Skipped on canvas 1 when its last down went unhandled. Setting longPressed makes the coming
     * up skip handleFling.
     */
    @Override
    public void onLongPress(MotionEvent motionEvent) {
        
        if (pendingLongPress && this.canvasId == 1)  {
            return;
        }

        this.longPressed = true;
        
        TapEvent tapEvent = new TapEvent();
        tapEvent.x = (((int) motionEvent.getX()));
        tapEvent.y = (((int) motionEvent.getY()));
        tapEvent.canvasId = this.canvasId;
        tapEvent.page = this.page;
        MessageDispatcher.getInstance().dispatch(0,
                tapEvent, context);

    }

    @Override
    public boolean onScroll(MotionEvent motionEvent1,
            MotionEvent motionEvent2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Returns false, so Android also calls onTouchEvent; the detector is used here only to catch
     * long presses.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // 将触摸事件传递给手势对象处理 - 如果不这么做，长按事件就不会生效
        gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

    private int touchMode; // 当前是单击还是多指操作 模式 -1:释放 1:单按 2:两指

    private boolean tapPending; // 滚动命令挂起，到onUp事件后才发送

    private boolean longPressed; // 长按状态

    private boolean pendingLongPress = false; // 为true时默认画布不响应长按
    /**
     * Made on each accepted down and carried by both the down and the up event, so the handlers of
     * both share one task.
     */
    private CanvasPressTask pressTask;
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Keeps the view's own click and long-click handling.
        super.onTouchEvent(motionEvent);

        boolean res = false;
        int action = motionEvent.getAction();

        long now = System.currentTimeMillis();

        // The mask strips the pointer index bits, so a second finger's down and up match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (action & MotionEvent.ACTION_MASK) {
        // 单点按下
        case MotionEvent.ACTION_DOWN:
            pendingLongPress = false;
            // A down within 300 ms of the last accepted one is reported as handled and sends
            // nothing. With downs at 1000, 1200 and 1400 ms, the second is dropped and the third
            // passes, since lastDownTime moves only on accepted downs.
            if (Math.abs(now - this.lastDownTime) > 300L) {
                this.lastDownTime = now;
                PressResetEvent resetEvent = new PressResetEvent();
                resetEvent.canvasId=this.canvasId;
                // Sent synchronously, so handlers clear earlier press state before the new down
                // goes out.
                MessageDispatcher.getInstance().dispatchSync((short) 0,resetEvent,context); 
                this.touchMode = 1; // 单点按模式
                this.longPressed = false;
                this.scrolled = false;
                this.tapPending = true;
                // Keeps the previous down point when a coordinate reads -1.
                if ((int) motionEvent.getX() != -1
                        && (int) motionEvent.getY() != -1) {
                    this.touchPoint.x = (((int) motionEvent.getX()));
                    this.touchPoint.y = (((int) motionEvent.getY()));
                }

                pressTask = new CanvasPressTask(this);
                TouchDownEvent event = new TouchDownEvent();
                event.canvasId = this.canvasId;
                event.pressTask=pressTask;
                event.x = ((int) motionEvent.getX());
                event.y = ((int) motionEvent.getY());
                
                // Runs before the down event is sent and may clear tapPending. touchPoint was just
                // set to this same point, so handleDown's quarter-width distance check only fires
                // when the -1 case kept an older point.
                this.handleDown(((int) motionEvent.getX()),((int) motionEvent.getY()));
                
                event.page = page;
                res = MessageDispatcher.getInstance().dispatch(0,event,context);
            } else {
                res = true;
            }

            // An unhandled down on canvas 1 makes onLongPress ignore this gesture; a dropped
            // repeat down counts as handled.
            if (!res && this.canvasId == 1) {
                // 按下事件未被处理时，默认画布不响应长按
                pendingLongPress = true;
            }            

            break;
            // 单点移动
        case MotionEvent.ACTION_MOVE:
            // A two-finger move is sent as type 2 with the coordinates of pointers 0 and 1.
            if (this.touchMode == 2) { // 双指模式
                float pfx1 = motionEvent.getX(0);
                float pfy1 = motionEvent.getY(0);
                float pfx2 = motionEvent.getX(1);
                float pfy2 = motionEvent.getY(1);
                PressEvent pressEvent = new PressEvent();
                pressEvent.type = 2;
                pressEvent.point1.x = (int) pfx1;
                pressEvent.point1.y = (int) pfy1;
                pressEvent.point2.x = (int) pfx2;
                pressEvent.point2.y = (int) pfy2;
                pressEvent.canvasId = this.canvasId;
                pressEvent.page = page;
                res = MessageDispatcher.getInstance().dispatch(0,pressEvent,context);


            } else if (touchMode == 1) { // 单点模式
                // Distances are measured from the down point, not from the previous move, so they
                // grow over the whole gesture.
                float pfx = motionEvent.getX();
                float pfy = motionEvent.getY();
                // 当次的滑动幅度
                float x = Math.abs(pfx - this.touchPoint.x);
                float y = Math.abs(pfy - this.touchPoint.y);
                // 判断是否触发水平或竖直滑动事件
                if (!this.scrolled) {
                    // Checked once per gesture: a sideways move past dipToPx(20) sends one
                    // HoverEvent with its direction, while a vertical move past dipToPx(10) only
                    // marks the gesture as scrolled. Either one ends the check until the next
                    // down.
                    int horizontalOffset = AppUtil.dipToPx(20);
                    final int verticalOffset = AppUtil
                            .dipToPx(10);
                    if (x > horizontalOffset) { // 水平滑动超过阈值
                        HoverEvent hoverEvent=new HoverEvent();
                        hoverEvent.x = (int) pfx;
                        hoverEvent.y = (int) pfy;
                        if (pfx - touchPoint.x > 0) {
                            hoverEvent.toRight = (true);
                        }
                        hoverEvent.canvasId = this.canvasId;
                        hoverEvent.page = page;
                        res = MessageDispatcher.getInstance().dispatch(0,
                                hoverEvent, this.context);
                        if (res) {
                            // 滚动优先于Tap 防止onUp时发送滚动事件
                            this.tapPending = false; 
                        }
                        this.scrolled = true;   
                    } else {
                        if (y > verticalOffset) { // 竖直滑动超过阈值
                            this.scrolled = true;  
                        }
                        res = false;  
                    }    
                }
                // Every move farther than dipToPx(15) from the down point sends a TouchMoveEvent;
                // once one is handled, tapPending is cleared and the up sends no fling or click.
                int movePxMin = AppUtil.dipToPx(15);
                if (x > movePxMin || y > movePxMin) {
                    TouchMoveEvent touchMoveEvent=new TouchMoveEvent();
                    touchMoveEvent.x = ((int) pfx);
                    touchMoveEvent.y = ((int) pfy);
                    touchMoveEvent.canvasId = this.canvasId;
                    touchMoveEvent.page = page;
                    res = MessageDispatcher.getInstance().dispatch(0,
                            touchMoveEvent, this.context);
                    if (res) {
                        // 滚动优先于Tap 防止onUp时发送滚动事件
                        this.tapPending = false;
                    }
                }
            }
            break;
            // 双指按下
        case MotionEvent.ACTION_POINTER_DOWN: {
            // Type 0 starts a two-finger gesture; later moves send type 2.
            this.touchMode = 2;
            float pfx1 = motionEvent.getX(0);
            float pfy1 = motionEvent.getY(0);
            float pfx2 = motionEvent.getX(1);
            float pfy2 = motionEvent.getY(1);
            PressEvent pressEvent = new PressEvent();
            pressEvent.type = 0;
            pressEvent.point1.x = (int) pfx1;
            pressEvent.point1.y = (int) pfy1;
            pressEvent.point2.x = (int) pfx2;
            pressEvent.point2.y = (int) pfy2;
            pressEvent.canvasId = this.canvasId;
            pressEvent.page = page;
            res = MessageDispatcher.getInstance().dispatch(0,pressEvent,context);

            break;
        }
            // 双指抬起
        case MotionEvent.ACTION_POINTER_UP:
            // Mode -1 makes moves of the remaining finger send nothing until the next down. Type 3
            // ends the two-finger gesture.
            this.touchMode = -1;
            float pfx1 = motionEvent.getX(0);
            float pfy1 = motionEvent.getY(0);
            float pfx2 = motionEvent.getX(1);
            float pfy2 = motionEvent.getY(1);
            PressEvent pressEvent = new PressEvent();
            pressEvent.type = 3;
            pressEvent.point1.x = (int) pfx1;
            pressEvent.point1.y = (int) pfy1;
            pressEvent.point2.x = (int) pfx2;
            pressEvent.point2.y = (int) pfy2;
            pressEvent.canvasId = this.canvasId;
            pressEvent.page = page;
            res = MessageDispatcher.getInstance().dispatch(0,pressEvent,context);

            break;

        case MotionEvent.ACTION_UP:
            // The same 300 ms repeat filter as for downs, on its own timestamp.
            if (Math.abs(now - this.lastUpTime) > 300L) {
                this.lastUpTime = now;
                this.touchMode = -1;
                this.scrolled = false;
                if (!this.longPressed) {
                    // A handled swipe scroll or swipe click ends the gesture here with a press
                    // reset, so no TouchUpEvent or release task follows. After a long press this
                    // step is skipped and the up goes out normally.
                    if (this.handleFling((int) motionEvent.getX(),(int) motionEvent.getY())||this.longPressed) {
                        PressResetEvent resetEvent = new PressResetEvent();
                        MessageDispatcher.getInstance().dispatchSync((short) 0,resetEvent,context); 
                        break;
                    } 
                }
                
                // An up whose down was dropped or never seen still gets a task.
                if(pressTask==null)
                    pressTask= new CanvasPressTask(this);
                TouchUpEvent upEvent = new TouchUpEvent();
                // Negative coordinates are clamped to 0.
                upEvent.x = motionEvent.getX() < 0 ? 0 : (int) motionEvent
                        .getX();
                upEvent.y = motionEvent.getY() < 0 ? 0 : (int) motionEvent
                        .getY();
                upEvent.canvasId = this.canvasId;
                upEvent.pressTask=pressTask;
                // The up point is also kept in GaeaManager.resourceCache.
                GaeaManager.resourceCache.x = upEvent.x;
                GaeaManager.resourceCache.y = upEvent.y;
                upEvent.page = page;
                res = MessageDispatcher.getInstance().dispatch(0,upEvent,context);
                
                // Set after the dispatch, so the up handlers fill in the task's views first;
                // prepare then falls back to the down view, and the release task runs after
                // Android's pressed-state duration.
                pressTask.upEvent = upEvent;
                pressTask.prepare();

                postDelayed(new PressReleaseTask(this, pressTask),
                        ViewConfiguration.getPressedStateDuration());
                
            } else {
                // 300ms内重复的抬起事件
                res = true;
            }
            break;

        }
        return res;
    }

    /**
     * Installs a fresh page event; onDraw fills in its page from this canvas's page.
     */
    public void setDrawPage(HtmlPage2 htmlPage, boolean redraw) {
        drawPage = new BackPressEvent();
    }

    /**
     * Keeps the configured screen height.
     */
    public void setCanvasWidth(int width) {
        canvasRect.set(0,0,width,AppConfig2.getInstance().screenHeight);
    }

    public void setSize(int width,int height){
        canvasRect.set(0, 0, width, height);
    }
    public void setPage(HtmlPage2 htmlPage) {
        page = htmlPage;
    }

    // 绘制画布内容
    public void drawPage(Canvas parentcanvas, BackPressEvent pageEvent,
            Painter painter) {

        // With screen capture on, the page is painted into GaeaManager's shared screen canvas and
        // drawer, and the view canvas from onDraw only receives a copy of that bitmap.
        Canvas canvas =parentcanvas;
        Painter drawer=painter;

        boolean useScreenBitmap = AppConfig2.getSetting().supportScreenCapture;
        if (useScreenBitmap) {
            GaeaManager.getInstance().initScreenBitmap();
            canvas = GaeaManager.getInstance().getScreenCanvas();
            drawer = GaeaManager.getInstance().getScreenDrawer();
        }

        // Without a target canvas or a page there is nothing to draw.
        if (canvas == null || pageEvent.page == null) {
            return;
        }

        // A measure-only event just clears to transparent.
        if (pageEvent.measureOnly == true) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }

        canvas.drawColor(Color.TRANSPARENT);

        // While a page's drawReady is false, a draw only sets the flag and leaves the canvas
        // clear; the PageRequest goes out from the next draw on.
        if (page != null && !page.drawReady) {
            page.drawReady = true; 
        }else {

            // The request carries the draw area, this draw's painter and options, and the event's
            // region fields, for the page manager to paint with.
            PageRequest pageRequest = new PageRequest(canvasRect);
            pageRequest.painter = drawer;

            if (this.options == null) {
                this.options = new CanvasOptions();
            }
            this.options.immediate = pageEvent.immediate;
            this.options.offset = pageEvent.offset;

            pageRequest.options = this.options;
            pageRequest.canvasId = this.canvasId;
            pageRequest.redrawAll = pageEvent.redrawAll;
            pageRequest.drawRegion = pageEvent.drawRegion;

            pageRequest.page = pageEvent.page;
            pageRequest.dirtyArea = pageEvent.dirtyArea;
            pageRequest.drawMode = pageEvent.drawMode;

            MessageDispatcher.getInstance().dispatch(0,
                    pageRequest,context);

            // Clears the view canvas and copies the whole screen bitmap to the origin of the
            // canvas area.
            if (useScreenBitmap && GaeaManager.getInstance().getScreenBitmap()!=null){
                drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                drawCanvas.drawBitmap(GaeaManager.getInstance().getScreenBitmap(), canvasRect.x, canvasRect.y, new Paint());
            }
        }
    }

    /**
     * invalidate redraws at once but must run on the UI thread; all other events use
     * postInvalidate, which works from any thread.
     */
    public void refresh(BackPressEvent pageEvent) {
        
        this.drawPage = pageEvent;

        if(pageEvent.immediate || pageEvent.animating || pageEvent.forceDraw){
            invalidate();
        }else{
            postInvalidate();
        }

    }
    
    /**
     * Posts a RedrawTask to AppUtil.uiHandler.
     */
    public void postRedraw(){
        
        AppUtil.uiHandler.post(new RedrawTask(this));
    }
    
    
    /**
     * Returns the screen bitmap shared through GaeaManager, not one owned by this canvas.
     */
    public Bitmap getBitmap(){
        return GaeaManager.getInstance().getScreenBitmap();
    }

    // 了解用户操作，用来确定长按或点击操作
    public boolean handleDown(int x, int y) {
        // A point a quarter of the screen width or more above or below the stored down point ends
        // tap handling.
        if (Math.abs(y - touchPoint.y) >= AppConfig2.getInstance().getScreenWidth() / 4) {
            tapPending = false;
        }
        if (!tapPending) {
            return false;
        }
        ClickEvent2 clickEvent = new ClickEvent2();   
        clickEvent.keyCode = -1;
        clickEvent.point.x = x;
        clickEvent.point.y = y;
        clickEvent.page = this.page;
        // The method always returns false; a handled click only clears tapPending, so the up sends
        // no fling or click.
        if (MessageDispatcher.getInstance().dispatchSync(
                (short) 0,
                clickEvent,context)) {
            tapPending = false;
            return false;
        }
        return false;
    }

    // 处理滑动手势
    // 返回事件是否已经在其他地方处理
    public boolean handleFling(int x, int y) {
        // Runs at most once per gesture: tapPending is cleared first, so later ups do nothing
        // here.
        if (!tapPending) {
            return false;
        }
        tapPending = false; 

        int xDistance = Math.abs(x - touchPoint.x);
        int yDistance = Math.abs(y - touchPoint.y);
        int touchTolerance = AppConfig2.getInstance().getScreenWidth() / 3;

        // A move shorter than a third of the screen width on both axes is no swipe. With a width
        // of 1080 the limit is 360 px, so a move of 400 px right and 100 px down passes and, the x
        // distance being larger, gives 22.
        if (xDistance < touchTolerance && yDistance < touchTolerance) {
            return false;
        }

        int keyCode;
        // The codes equal Android's KEYCODE_DPAD_UP, DOWN, LEFT and RIGHT (19 to 22); equal
        // distances count as horizontal, and no movement along the chosen axis counts as right or
        // down.
        if (xDistance >= yDistance) {
            if (x >= touchPoint.x) {
                keyCode = 22; // right
            } else {
                keyCode = 21; // left
            }
        } else {
            if (y >= touchPoint.y) {
                keyCode = 20; // down
            } else {
                keyCode = 19; // top
            }
        }

        // 发送滚动事件
        KeyScrollEvent scrollEvent = new KeyScrollEvent();
        scrollEvent.keyCode = keyCode;
        scrollEvent.startPoint.x = touchPoint.x;
        scrollEvent.startPoint.y = touchPoint.y;
        scrollEvent.endPoint.x = x;
        scrollEvent.endPoint.y = y;
        scrollEvent.page = this.page;

        // A handled scroll returns true at once; otherwise a swipe click is sent, and its result
        // becomes both tapPending and the return value, so a handled click also stops the up
        // event.
        if (MessageDispatcher.getInstance().dispatchSync(
                (short) 0,
                scrollEvent,context)) {
            return true;
        }
        // 触发onclick事件
        ClickEvent2 clickEvent = new ClickEvent2();
        clickEvent.keyCode = keyCode;
        clickEvent.startPoint.x = touchPoint.x;
        clickEvent.startPoint.y = touchPoint.y;
        clickEvent.endPoint.x = x;
        clickEvent.endPoint.y = y;
        clickEvent.page = this.page;
        tapPending = MessageDispatcher.getInstance().dispatchSync(
                (short) 0,
                clickEvent,context);
        return tapPending;

    }


}
