/*
 * Turns a page document into a live screen page. The markup is parsed into nodes, styles and
 * scripts are loaded from it, and a tree of views is built, laid out and drawn, with keys, touches
 * and gestures routed into that tree. Loading runs loadHtml and then loadPage, which fill the
 * registries (viewsByName, viewsByTag, groupedViews, childViews) that the lookup, form, radio and
 * saved-value methods read later. Followed links become page-open, script, download or network
 * requests sent through the message dispatcher. Lifecycle calls (handleLoad, handleStart,
 * handleStop, handleDestroy) run the page's hooks, which are held as body attribute text or as
 * functions in jsFunctions. release ends the page: the view tree is dropped and the collections
 * are cleared or set to null, so lookups and loads must not follow it.
 */
package com.welmerex.gaea.client.html;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.base.SideMenu.SideMenuItem;
import com.welmerex.gaea.client.bluetooth.BluetoothPrint;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.common.AppTypes;
import com.welmerex.gaea.client.common.DisplayMode;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.xml.XmlNode;
import com.welmerex.gaea.client.config.xml.SettingLoader;
import com.welmerex.gaea.client.storage.db.DbHelper;
import com.welmerex.gaea.client.core.event.ActionData;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.CancelEvent;
import com.welmerex.gaea.client.core.event.ClosePageRequest;
import com.welmerex.gaea.client.core.event.DoubleTapEvent;
import com.welmerex.gaea.client.core.event.EventModule;
import com.welmerex.gaea.client.core.event.GestureEvent;
import com.welmerex.gaea.client.core.event.HoverEvent;
import com.welmerex.gaea.client.core.event.HttpPageRequest;
import com.welmerex.gaea.client.core.event.KeyDownEvent;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.AppOpenRequest;
import com.welmerex.gaea.client.core.event.ClickEvent;
import com.welmerex.gaea.client.core.event.ClickEvent2;
import com.welmerex.gaea.client.core.event.PressEvent;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.NetResponse;
import com.welmerex.gaea.client.core.event.PageOpenRequest;
import com.welmerex.gaea.client.core.event.PageReadyEvent;
import com.welmerex.gaea.client.core.event.PageRemoveRequest;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.ReloadEvent;
import com.welmerex.gaea.client.core.event.ScrollGestureEvent;
import com.welmerex.gaea.client.core.event.ShowMode;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.core.event.UiEvent;
import com.welmerex.gaea.client.core.event.VersionCheck;
import com.welmerex.gaea.client.core.event.ViewReleaseRequest;
import com.welmerex.gaea.client.core.link.LinkParser;
import com.welmerex.gaea.client.core.link.LinkType;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.style.StyleParser;
import com.welmerex.gaea.client.html.js.JSAudioPlayerHolder;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.HtmlParser;
import com.welmerex.gaea.client.html.parser.LinkAction;
import com.welmerex.gaea.client.html.node.TagTypes;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.CheckableNode;
import com.welmerex.gaea.client.html.view.DrawerContainer;
import com.welmerex.gaea.client.html.view.DrawerView;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.GifImgView;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.ImageCache;
import com.welmerex.gaea.client.html.view.MapViewHolder;
import com.welmerex.gaea.client.html.view.Marquee;
import com.welmerex.gaea.client.html.view.MenuBar;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.OptionPopupView;
import com.welmerex.gaea.client.html.view.RadioView;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.view.SlidingMenu;
import com.welmerex.gaea.client.html.view.TabBarView;
import com.welmerex.gaea.client.html.view.TitleBarView;
import com.welmerex.gaea.client.html.view.ViewPageCallback;
import com.welmerex.gaea.client.html.view.widget.PageWidget;
import com.welmerex.gaea.client.html.view.list.ListView2;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.ColorUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewHolder;
import com.welmerex.gaea.client.view.ViewManager2;
import com.welmerex.gaea.client.view.ViewStyle;
import com.welmerex.gaea.client.view.ViewValue;
import com.welmerex.gaea.client.view.ViewValueStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.mozilla.javascript.Function;

public class HtmlPage2 extends EventModule {

    // ===== 静态成员 =====
    public static boolean inputLocked;
    /**
     * Process-wide count of constructed pages. Each constructor adds one, and release passes the
     * current value, not a value stored for this page, to ImageCache.release.
     */
    public static long pageCounter = 0L;
    /**
     * Shared by all pages; initStatics puts it back to None before a new page group starts.
     */
    public static PendingAction pendingAction = PendingAction.None;
    static boolean debugFlag = false;

    // ===== 数据成员 =====
    public ArrayList childViews;                  // 模块所有view
    /**
     * Script engine of the page. setJsScript keeps jsEngine, script, scriptEngine and jscript
     * equal to it, so it should only be assigned through that method or the aliases drift apart.
     */
    public JScript jsScript;
    public boolean enabled;
    public boolean changed;
    public Size contentSize;
    public Size viewportSize;
    /**
     * drawPage copies pageRect into it on the first draw. applyViewSize later compares the two to
     * tell whether a centered frame page has been moved since.
     */
    public Rect2 layoutRect;
    public HtmlView2 focusView;
    /**
     * Area of the page in window coordinates. For a framed page its origin is subtracted from
     * every touch, hover, gesture and cancel point before they reach the view tree.
     */
    public Rect2 pageRect;
    /**
     * Marks a page shown in a frame or popup region rather than the whole window. It changes
     * coordinate translation, the layout size used by loadPage, drawing clip and what the back key
     * does.
     */
    public boolean inFrame;
    public boolean centered;
    public EventModule ownerModule;
    public String title;
    public boolean titleVisible;
    public int focusIndex;
    /**
     * Together with lastOpenTime and lastTouchUpTime, it lets handleLink ignore the same link
     * tapped again within half a second.
     */
    public LinkAction lastLink;
    public HtmlView2 pressedView;
    public Point3 downPoint;
    public Point3 movePoint;
    public Size scrollSize;
    public boolean needLayout;
    /**
     * Maps an id to the list of views registered under it; findViewById answers with the last
     * entry. loadPage clears it, reload clears or recreates it, and release sets it to null when
     * it holds entries.
     */
    public HashMap viewsByName;                   // 按id保存的view列表
    public HashMap moduleData;
    /**
     * Filled from a body attribute by loadScripts. notifyResize runs it only while the page has an
     * engine, belongs to a stack and has been started.
     */
    private String onResizeScript;                // onresize 脚本
    public int borderWidth;
    public int lineSpacing;
    public int textAlign;
    public int fontSize;
    public int titleColor;
    public int titleBg;
    public int linkColor;
    public int styleFlag;
    public int paddingValue;
    public String textFontName;
    public int foreColor;
    public int menuColor;
    public int menuTextColor;
    public Context context;
    public int bgColor;
    public int borderColor;
    public int pageStyle;
    public HashMap properties;
    public String statusText;
    public int reloadCount;
    public int fixedWidth;
    public int fixedHeight;
    /**
     * Functions registered through putFunction, looked up by fixed names: onload, onstart,
     * onactivate, oninactivate, onstop, ondestroy, onresize, menubind, backbind, volumeupbind and
     * volumedownbind. Each name runs next to the matching attribute script text, after it.
     */
    public HashMap jsFunctions;                   // 模块脚本函数列表
    public HashMap groupedViews;
    /**
     * Tag name to list of views of that tag. getFormData reads the "form" entry, refreshLists and
     * initRadioGroups read their tag lists, and getViewRect reads any tag's first view.
     */
    public HashMap viewsByTag;
    /**
     * When set, the menu key goes to this view before any menubind script or function is tried.
     */
    public HtmlView2 menuKeyView;
    /**
     * When set, the back key goes to this view after the editing check and before option popups,
     * scripts and page removal.
     */
    public HtmlView2 backKeyView;
    public StyleParser styleParser;
    public int cssCount;
    public String onLoadScript;                   // onload 脚本
    /**
     * Read from a root attribute in loadPage. When it is not empty, handleStart runs it through
     * AppUtil.runScript instead of clearing the cache.
     */
    public String startScript;
    public String onStartJs;                      // onstart 脚本
    public String onActivateJs;                   // onactivate 脚本
    public String onInactivateJs;                 // oninactivate 脚本
    public String onStopJs;                       // onstop 脚本
    public String onDestroyJs;                    // ondestroy 脚本
    public boolean closing;
    public ByteArrayOutputStream outputStream;
    public HtmlView2 tempView;
    /**
     * Set by loadPage. With false, loadScripts always creates a new engine; with true, an engine
     * is created only when the page has script text.
     */
    public boolean lazyScript;
    public boolean dragging;
    public int shadowColor;
    /**
     * Text of the last javascript link run. getScriptErrorInfo reports it on the function line of
     * an error message.
     */
    public String lastScript;
    public String callbackName;
    /**
     * handleStart registers the accelerometer listener only while this is not empty.
     */
    public String sensorScript;                   // 传感器脚本
    public String shakeScript;
    /**
     * When set, handleStart (unless checkOnly) asks GaeaManager to show the page view again.
     */
    public boolean needsCleanup;
    public boolean keyboardOpen;
    public boolean panEnabled;
    public boolean layoutLocked;
    /**
     * Off-screen drawing buffers made by createBuffers and recycled at the end of release; the
     * painters are told the full size even when the bitmap had to be made smaller.
     */
    public Bitmap frontBitmap;
    public Canvas frontCanvas;
    public Painter frontPainter;
    public Bitmap backBitmap;
    public Canvas backCanvas;
    public Painter backPainter;
    /**
     * Makes scheduleClose act once; it stays set even when no closeTarget was present at the time.
     */
    public boolean closeRequested;
    public HtmlView2 closeTarget;
    public Size pageSize;
    public String targetName;
    /**
     * Side of a page group: 0 main, 1 left, 2 right. It picks mainPage, leftPage or rightPage in
     * the slot getters and decides which side page gets activation callbacks.
     */
    public int slotIndex;
    public HtmlPage2 rightPage;
    public HtmlPage2 leftPage;
    public HtmlPage2 mainPage;
    public boolean animating;
    public boolean sideLoaded;
    public boolean popupPage;
    /**
     * True while applyViewSize runs the onresize handlers and after lockLayout; unlockLayout
     * clears it and asks the root for one relayout and repaint.
     */
    public boolean layoutPending;
    public String moduleName;
    public int backIndex;
    /**
     * When null, or when the top activity is one of the two map activities, loadPage loads the
     * page scripts; otherwise the scripts are left unloaded.
     */
    public Class activityClass;
    /**
     * Copied from the parsed frame style. A modal framed page swallows the back key without
     * removing itself.
     */
    public boolean modal;
    public PageWidget pageWidget;
    public ExmobiWebView webView;
    public MenuBar menuBar;
    public OptionPopupView optionPopup;
    public int downX;
    public int downY;
    public boolean scrolling;
    public boolean focusable;
    public boolean visibleFlag;
    public int scrollOffset;
    private String menuBindScript;                // menubind 脚本
    public boolean releasedFlag;
    Handler sensorHandler;
    /**
     * One-second timer running RefreshTask. startRefreshTimer replaces it and cancelTimer stops it
     * and nulls both fields.
     */
    Timer refreshTimer;
    TimerTask refreshTask;
    public JSAudioPlayerHolder audioPlayer;
    public boolean sideMenuEnabled;
    public HtmlView2 activeView;
    public boolean dirtyFlag;
    /**
     * Lets drawPage draw a page that is not current, or while a page switch is pending, even
     * before it has started; refreshCurrent sets it.
     */
    public boolean forceRedraw;
    /**
     * Set from a link script of the form signature(name) to the text between the parenthesis and
     * the last character, or to "" when no parenthesis follows.
     */
    public String signatureName;
    public boolean pendingSign;
    public boolean destroyed;
    public boolean restartFlag;
    public AbsoluteLayout mapLayer;
    public ScreenView screenView;
    public ScreenView secondScreen;
    public boolean bridgeEnabled;
    /**
     * The setters for screenHeight, rawHeight and screenWidth ignore zero and negative values, so
     * the values from init stay until a positive one arrives.
     */
    public int screenHeight;
    public boolean scaling;
    public int rawHeight;
    public int screenWidth;
    public int layoutWidth;
    public int layoutHeight;
    public Object tag;
    /**
     * Vertical shift of a framed page's content. Touch points lose it along with the pageRect
     * origin, and the draw clip is moved down and shortened by it.
     */
    public int frameOffset;
    public int frameMargin;
    public SlidingMenu slidingMenu;               // 滑动菜单
    private String backBindScript;                // backbind 脚本
    private HashMap stringMap;
    private HashMap arrayMap;
    private SensorManager sensorManager;
    Vibrator vibrator;
    private List mapViews;
    private List mapCallbacks;
    /**
     * Stack holding the page. Without it, isFullscreen is false, getAppType gives the default
     * type, the snapshot getters return null and onresize script text does not run.
     */
    public PageStack pageStack;
    /**
     * Window size the page was last laid out for, -1 until the first draw. drawPage compares the
     * window against these to decide on a relayout.
     */
    protected int lastWidth;
    protected int lastHeight;
    public String frameStyle;
    public HtmlParser htmlParser;
    public HtmlView2 rootView;                    // 模块的根view
    public boolean started;
    public StringBuffer scriptBuffer = new StringBuffer();
    /**
     * Id of a view timer. A touch-up stops it through ViewManager2 and sets it back to 0.
     */
    public int timerHandle = 0;
    /**
     * Source of nextId, which wraps it back to 0 after 90000.
     */
    private int idCounter = 0;
    public boolean hidden = false;
    /**
     * Host kind of the page. Values 3 and 5 keep handleStart from clearing the cache, and 30 keeps
     * a framed page from being removed by the back key.
     */
    public int hostIndex = -1;
    /**
     * Bitmaps owned by the page. release recycles every one that is not yet recycled and then
     * drops the map.
     */
    public HashMap imageCache = new HashMap<>();
    public boolean background = false;
    public boolean webPage = false;
    /**
     * Default zoom factors. fitSizeToWindow overwrites zoomX with the zoom from the frame style.
     */
    public double zoomX = 0.7;
    public double zoomY = 0.7;
    public String menuBindString = "";
    public String popMenuString = "";
    public boolean backEnabled = true;
    /**
     * Last touch phase seen: 0 down, 1 move, 2 up.
     */
    public int lastGesture = -1;
    /**
     * When set, a window size change no longer triggers applyViewSize from drawPage, though the
     * page still compares sizes each draw.
     */
    public boolean resizeLocked = false;
    public String linkTarget = "";
    public OpenMode pushMode = OpenMode.push;
    /**
     * Side menus of the page. Touch-down closes any open one instead of handling the touch,
     * touch-up is ignored while one is open, and a relayout hides and resets them.
     */
    public ArrayList sideMenus = null;            // 侧边菜单
    /**
     * Times in milliseconds for the handleLink repeat check; -1 means no link has been opened and
     * no touch has ended yet.
     */
    long lastOpenTime = -1L;
    long lastTouchUpTime = -1L;
    /**
     * Keeps handleStart from dispatching an onstart event to the web page on its first run; later
     * starts dispatch it.
     */
    boolean skipFirstStart = true;
    boolean dirty = false;
    /**
     * Accelerometer listener registered in handleStart and unregistered in handleStop and release;
     * the same instance must be used for both so unregistering finds it.
     */
    private SensorEventListener sensorListener = new SensorListener(this);
    int refreshInterval = 1000;
    public String appId;
    public String source;
    public String content;
    public String hostId;                         // 唯一标志页面
    public HtmlView2 sourceView;
    public String charset;
    public String pushIdentifier;
    public String channelId;
    public String pageUrl;
    public short targetMode;

    // 构造页面对象
    public HtmlPage2() {
        // init must run before anything else: it sets the defaults and creates the maps and
        // rectangles that the rest of the constructor and every later call expect.
        init();
        // Manager 0 of the dispatcher is the page manager. Its current stack supplies the app id
        // when it has one; otherwise appId keeps its initial value.
        PageManager pageManager = (PageManager) MessageDispatcher.getInstance().getManager(0);
        PageStack stack;
        if (pageManager != null) {
            stack = pageManager.currentStack();
        } else {
            stack = null;
        }
        if (stack != null && stack.appId != null) {
            appId = stack.appId;
        }
        source = "";
        content = "";
        // The id is the app id followed by hour, minute and second with no separators. For app
        // "demo" at 09:05:07 it is "demo957", and at 10:15:30 it is "demo101530".
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        hostId = appId + hour + minute + second;
        sourceView = null;
        charset = "";
        pushIdentifier = "";
        channelId = "";
        pageUrl = "";
        if (timerHandle != 0) {
            stopTimer(timerHandle);
            timerHandle = 0;
        }
        // Every constructed page counts once, whichever constructor built it.
        incrementPageCounter();
    }

    public HtmlPage2(String appId, String source, String content) {
        init();
        // A null or empty argument falls back to the current stack's app id. A non-empty one is
        // stored by the next check, because appId is still null after init.
        if (appId == null || appId.length() == 0) {
            PageStack stack = ((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack();
            if (stack != null) {
                this.appId = stack.appId;
            }
        }
        if (this.appId == null) {
            this.appId = appId;
        }
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        hostId = this.appId + hour + minute + second;
        this.source = source;
        this.content = content;
        // Same target mode that reload sets before loading the page again.
        targetMode = 1;
        sourceView = null;
        charset = "";
        pushIdentifier = "";
        channelId = "";
        pageUrl = "";
        incrementPageCounter();
    }

    /**
     * Purges and cancels the timer and cancels the task, then drops both so startRefreshTimer can
     * build fresh ones; failures are only printed.
     */
    private void cancelTimer() {
        try {
            if (refreshTimer != null) {
                refreshTimer.purge();
                refreshTimer.cancel();
            }
            if (refreshTask != null) {
                refreshTask.cancel();
            }
            refreshTimer = null;
            refreshTask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays the page out again for a new window size. It picks the page area, sets the page size,
     * runs the onresize hooks, lays out and measures the root, marks every view unloaded and
     * unfocused, reopens the matching sliding-menu side, and hides the focus screen and open side
     * menus.
     */
    private void applyViewSize(int width, int height, Context context) {
        int w;
        int h;
        if (inFrame) {
            if (centered) {
                // 位置未调整过时, 限制在窗口内并重新居中
                if (layoutRect.x == pageRect.x && layoutRect.y == pageRect.y
                        && layoutRect.width == pageRect.width && layoutRect.height == pageRect.height) {
                    // Clamp before recentering. With window height 800 and a rect at y 500, height
                    // 400, y becomes 400; with height 900, y would be -100 and still overflow, so
                    // y becomes 0 and height 800.
                    if (pageRect.y + pageRect.height > height) {
                        pageRect.y = height - pageRect.height;
                        if (pageRect.y + pageRect.height > height) {
                            pageRect.y = 0;
                            pageRect.height = height;
                        }
                    }
                    // The same clamp horizontally: a rect wider than the window is cut to the
                    // window width at x 0.
                    if (pageRect.x + pageRect.width > width) {
                        pageRect.x = width - pageRect.width;
                        if (pageRect.x + pageRect.width > width) {
                            pageRect.x = 0;
                            pageRect.width = width;
                        }
                    }
                    // Recentered in the window: width 480 and rect width 300 give x 90. Negative
                    // results are pulled back to 0 below.
                    pageRect.x = (width - pageRect.width) / 2;
                    pageRect.y = (height - pageRect.height) / 2;
                    if (pageRect.y <= 0) {
                        pageRect.y = 0;
                    }
                    if (pageRect.x <= 0) {
                        pageRect.x = 0;
                    }
                } else {
                    // The frame was moved since the last layout, so its moved position in
                    // layoutRect is kept instead of recentering.
                    pageRect.set(layoutRect);
                }
                w = pageRect.width;
                h = pageRect.height;
            } else {
                // A framed page that is not centered takes its size and position again from its
                // frame style.
                fitSizeToWindow();
                w = pageRect.width;
                h = pageRect.height;
            }
        } else {
            // A whole-window page takes the full window.
            pageRect.width = width;
            pageRect.height = height;
            h = height;
            w = width;
        }
        if (inFrame) {
            setPageSize(new Size(pageRect.width, pageRect.height));
        } else {
            setPageSize(new Size(w, height));
        }
        // layoutPending is set only while the onresize handlers run, so an unlockLayout called
        // from one of them finds it set and asks the root for a relayout and repaint.
        layoutPending = true;
        notifyResize();
        layoutPending = false;

        // 测量、布局
        BlockView root = (BlockView) this.rootView;
        // rootView must be a BlockView here. Layout runs before measure, the same order loadPage
        // and relayout use.
        this.rootView.onLayout(w, h, -1, -1, context);
        root.onMeasure(new Size(w, h), context);
        // The window size is recorded, not the frame size, because drawPage compares the window
        // against it.
        lastWidth = width;
        lastHeight = height;

        // 设置页面需要重新装载
        for (int i = 0; i < childViews.size(); i++) {
            HtmlView2 view = (HtmlView2) childViews.get(i);
            view.setLoaded(false);
            view.requestFocus(false);
        }

        // For a page named as a group side, the host page of the group is asked for; a host on
        // slot 1 opens the left menu for the "left" page, a host on slot 2 the right menu for the
        // "right" page.
        if (slidingMenu != null && pageStack != null) {
            // 判断slidingMenu的宿主页面
            HtmlPage2 hostPage;
            if (targetName != null && (targetName.equals("main") || targetName.equals("right") || targetName.equals("left"))) {
                hostPage = pageStack.findHostPage(this);
            } else {
                hostPage = this;
            }
            if (hostPage instanceof HtmlPage) {
                switch (hostPage.slotIndex) {
                    case 1:
                        if (targetName != null && targetName.equals("left")) {
                            slidingMenu.openLeft();
                        }
                        break;
                    case 2:
                        if (targetName != null && targetName.equals("right")) {
                            slidingMenu.openRight();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // 隐藏聚焦唤起的水平菜单栏
        GaeaManager.getInstance().getFocusScreen().setVisibility(View.GONE);
        // 隐藏唤起的侧边菜单
        if (sideMenus != null) {
            // Each open side menu is hidden and reset, since its position was computed for the old
            // size.
            for (SideMenuItem item : (ArrayList<SideMenuItem>) sideMenus) {
                if (item != null && item.isOpen()) {
                    item.hide();
                    item.reset();
                }
            }
        }
    }

    /**
     * 收集Container节点下的全部view
     */
    private void collectViews(HtmlView2 parent, ArrayList list) {
        if (parent != null) {
            int type = parent.getType();
            if (type >= 0 && type <= 34 && type != 16 || type == 32) {
                BlockView container = (BlockView) parent;
                for (int i = 0; i < container.getChildCount(); i++) {
                    collectViews(container.getChild(i), list);
                }
                list.add(parent);
            } else {
                list.add(parent);
            }
        }
    }

    /**
     * Opens a local target. An "openpage:" path becomes action event 2. An existing markup file
     * (xhtml or uixml) becomes a PageOpenRequest, any other existing file is opened by
     * AppUtil.openFile, and a missing file falls back to the app's default page. Returns true once
     * a request is sent or a file opened, false when app config is missing or an alert is shown.
     */
    private boolean openLocalPage(String url, String linkAppId, boolean isApp, short target, Context context, boolean replace) {
        HashMap params = new HashMap<>();
        // Query parameters are split off the url into params, and only the remaining path is
        // checked and opened.
        String path = AppUtil.parseUrlParams(url, params);
        boolean result;
        if (path.startsWith("openpage:")) {
            ActionData action = new ActionData();
            action.url = action.script = path;
            action.appId = linkAppId;
            sendEvent(2, action, GaeaManager.appContext);
            result = true;
        } else {
            File file = new File(path);
            String configPath = AppUtil.getAppFilePath(linkAppId, "config.xml");
            if (file.exists()) {
                if (!path.endsWith("xhtml") && !path.endsWith("uixml")) {
                    AppUtil.openFile(path, context);
                } else {
                    PageOpenRequest request = new PageOpenRequest();
                    request.path = path;
                    request.params = params;
                    request.target = target;
                    request.isApp = isApp;
                    request.pushIdentifier = pushIdentifier;
                    request.channelId = channelId;
                    String version = "";
                    // An app link needs the app's config.xml to exist, be non-empty and parse;
                    // otherwise nothing is sent and false is returned. The config's version text
                    // feeds the version check below.
                    if (isApp) {
                        if (linkAppId != null && linkAppId.length() > 0) {
                            request.appId = linkAppId;
                        }
                        AppConfig2.getInstance().currentAppId = linkAppId;
                        File configFile = new File(configPath);
                        if (!configFile.exists() || configFile.length() <= 0L) {
                            return false;
                        }
                        XmlNode config = SettingLoader.load(configPath, context);
                        if (config == null) {
                            return false;
                        }
                        version = config.getChild("version").getText();
                    } else {
                        request.appId = appId;
                    }
                    // The open mode is taken from the path before the request is sent as event 1.
                    request.openMode = AppUtil.getOpenMode(path);
                    sendEvent(1, request, context);
                    // The version check runs only outside standalone and embedded modes and while
                    // checks are not skipped. It is posted to the handler, so it runs after the
                    // open request has been sent.
                    if (isApp && !AppUtil.isStandalone() && !AppUtil.isEmbedded() && !GaeaManager.skipVersionCheck) {
                        VersionCheck check = new VersionCheck(request.appId, version);
                        check.online = false;
                        AppUtil.handler.post(new LocalVersionCheckTask(this, check, context));
                    }
                }
                result = true;
            } else {
                // Without a config, the url itself stands in as default, which makes the equality
                // check below fail over to the alert.
                AppConfig2 config = AppUtil.loadAppConfig(configPath, context);
                String defaultPath = config == null ? url : AppUtil.resolvePath(linkAppId, config.defaultPage, content, pushIdentifier, pageStack);
                // the app's default page stands in for a missing file, unless it is that missing file
                if (config != null && config.defaultPage != null && config.defaultPage.length() > 0 && !defaultPath.equals(url)) {
                    // The recursion ends on the next missing file. With url "a/missing.xhtml" and
                    // default "a/index.xhtml", a missing index is opened recursively; its own
                    // default resolves to the same path as its url, so that call shows the alert.
                    result = openLocalPage(defaultPath,
                            linkAppId, isApp, target, context, replace);
                } else {
                    AppUtil.showAlert(AlertType.ALERT_INFO, StringResources.getString("EXMOBI_RES_MSG_TIP", context),
                            StringResources.getString("exmobi_res_msg_linkfilenotexist", context), "", null, 0,
                            context);
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Runs the activate or inactivate hooks. For a page named main, left or right, the group host
     * is found first, which needs pageStack.
     */
    private void dispatchActivation(boolean isInactive) {
        HtmlPage2 hostPage;
        if (targetName != null && (targetName.equals("main") || targetName.equals("right") || targetName.equals("left"))) {
            hostPage = pageStack.findHostPage(this);
        } else {
            hostPage = this;
        }

        // 侧边页面只在所在位置与当前显示位置一致时回调
        boolean doActivationCallback;
        // On a group host, only the side being shown gets callbacks. A host on slot 1 with a page
        // named "right" gets none, and an empty targetName (the init value) matches no side.
        if (hostPage instanceof HtmlPage) {
            switch (hostPage.slotIndex) {
                case 0:
                    doActivationCallback = targetName == null || targetName.equals("main");
                    break;
                case 1:
                    doActivationCallback = targetName == null || targetName.equals("left");
                    break;
                case 2:
                    doActivationCallback = targetName == null || targetName.equals("right");
                    break;
                default:
                    doActivationCallback = true;
                    break;
            }
        } else {
            doActivationCallback = true;
        }

        if (doActivationCallback) {
            if (!isInactive) {
                Function function = (Function) jsFunctions.get("onactivate");
                // callActivate and callInactivate also notify the page manager, so that
                // notification happens only when the page has script text or a function for the
                // hook.
                if (onActivateJs != null && onActivateJs.length() > 0 || function != null) {
                    callActivate();
                }
            } else {
                Function function = (Function) jsFunctions.get("oninactivate");
                if (onInactivateJs != null && onInactivateJs.length() > 0 || function != null) {
                    callInactivate();
                }
            }
        }
    }

    /**
     * Defaults shared by both constructors. It also creates the maps, point, size and rect objects
     * that later code writes into without null checks.
     */
    private void init() {
        popupPage = false;
        title = "";
        titleVisible = true;
        layoutLocked = false;
        closing = false;
        inFrame = false;
        started = false;
        statusText = "";
        frameStyle = "";
        onResizeScript = "";
        pageStack = null;
        focusIndex = -1;
        reloadCount = -1;
        scrollOffset = 0;
        fixedWidth = 0;
        fixedHeight = 0;
        // The page starts as the full screen from the app configuration; fitSizeToWindow or a
        // frame layout may shrink it later.
        pageRect = new Rect2(0, 0, AppConfig2.getInstance().getScreenWidth(),
                AppConfig2.getInstance().getScreenHeight());
        layoutRect = new Rect2();
        changed = false;
        enabled = true;
        layoutPending = false;
        dragging = false;
        scrolling = false;
        needLayout = true;
        needsCleanup = false;
        keyboardOpen = false;
        panEnabled = false;
        downPoint = new Point3();
        movePoint = new Point3();
        scrollSize = new Size();
        viewportSize = new Size();
        contentSize = new Size();
        bgColor = ColorUtil.parseColor("#fefefe", 0);
        borderColor = ColorUtil.parseColor("#cecece", 0);
        timerHandle = 0;
        lastWidth = -1;
        lastHeight = -1;
        focusView = null;
        properties = new HashMap<>();
        viewsByName = new HashMap<>();
        groupedViews = new HashMap<>();
        viewsByTag = new HashMap<>();
        moduleData = new HashMap<>();
        childViews = new ArrayList<>();
        jsFunctions = new HashMap<>();
        styleParser = new StyleParser();
        moduleName = "";
        popupPage = false;
        downX = -1;
        downY = -1;
        backIndex = -1;
        focusable = true;
        visibleFlag = true;
        pushIdentifier = "";
        channelId = "";
        pageSize = new Size();
        targetName = "";
        leftPage = null;
        mainPage = null;
        rightPage = null;
        audioPlayer = null;
        sideLoaded = false;
        sideMenuEnabled = false;
        slotIndex = 0;
        activeView = null;
        animating = false;
        dirtyFlag = false;
        forceRedraw = false;
        signatureName = "";
        pendingSign = false;
        destroyed = false;
        restartFlag = false;
        screenView = null;
        secondScreen = null;
        screenHeight = AppConfig2.getInstance().getScreenHeight();
        rawHeight = AppConfig2.getInstance().getRawHeight();
        screenWidth = AppConfig2.getInstance().getScreenWidth();
        scaling = false;
        onStartJs = "";
        onActivateJs = "";
        onInactivateJs = "";
        layoutWidth = -1;
        layoutHeight = -1;
        slidingMenu = null;
        // A new empty list; release sets it to null, which is why the touch and layout code test
        // it for null.
        sideMenus = new ArrayList<>();
    }

    // 将区域移动到锚点位置, 并保证不超出屏幕
    private void alignToAnchor(Rect2 rect) {
        int anchorX = GaeaManager.resourceCache.x;
        int anchorY = GaeaManager.resourceCache.y;
        int width = AppConfig2.getInstance().getScreenWidth();
        int height = AppConfig2.getInstance().getScreenHeight();
        rect.x = anchorX;
        rect.y = anchorY;
        if (rect.width + rect.x > width) {
            rect.x = width - rect.width;
        }
        if (rect.height + rect.y > height) {
            rect.y = height - rect.height;
        }
    }

    /**
     * Script text runs only with an engine, a stack and a started page, while a registered
     * onresize function runs whenever one exists. Either failure is logged and swallowed.
     */
    private void notifyResize() {
        try {
            if (jsScript != null && onResizeScript != null && onResizeScript.length() > 0 && pageStack != null && started) {
                jsScript.callJSFunction(onResizeScript);
            }
            Function function = (Function) jsFunctions.get("onresize");
            if (function != null) {
                jsScript.callJSFunction(function, new Object[0]);
            }
        } catch (Exception e) {
            Log.e("HtmlPage", "onResize(): " + e.getMessage());
        }
    }

    /**
     * Replaces any running timer with a new one whose RefreshTask runs at once and then every 1000
     * ms.
     */
    private void startRefreshTimer() {
        try {
            if (refreshTimer != null) {
                refreshTimer.purge();
                refreshTimer.cancel();
            }
            if (refreshTask != null) {
                refreshTask.cancel();
            }
            refreshTimer = new Timer();
            refreshTask = new RefreshTask(this);
            refreshTimer.schedule(refreshTask, 0L, 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both constructors call this; the count never goes down.
     */
    public static void incrementPageCounter() {
        pageCounter += 1L;
    }

    public static long getPageCounter() {
        return pageCounter;
    }

    public boolean isFullscreen() {
        return pageStack != null ? pageStack.isFullscreen() : false;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only the first call acts. When a close target exists, a close request of type 0 is
     * dispatched through the root's focus handling and ResumeTask is posted to run 100 ms later.
     */
    public void scheduleClose() {
        if (!closeRequested) {
            closeRequested = true;
            if (closeTarget != null) {
                ClosePageRequest request = new ClosePageRequest();
                request.type = 0;
                request.view = closeTarget;
                request.page = this;
                ((BlockView) rootView).dispatchFocus(request);
                AppUtil.handler.postDelayed(new ResumeTask(this), 100L);
            }
        }
    }

    public boolean isClickable() {
        BlockView root = (BlockView) this.rootView;
        return root != null ? root.isClickable() : false;
    }

    /**
     * Every holder in the manager's views list is taken to hold a NativeComponentView; only those
     * belonging to this page are resumed. suspendNativeViews pauses the same set.
     */
    public void resumeNativeViews() {
        PageManager pageManager = (PageManager) MessageDispatcher.getInstance().getManager(0);
        if (pageManager != null) {
            for (int i = 0; i < pageManager.views.size(); i++) {
                NativeComponentView view = (NativeComponentView) ((ViewHolder) pageManager.views.get(i)).view;
                if (view.getPage() != null && view.getPage() == this) {
                    view.resume();
                }
            }
        }
    }

    public void suspendNativeViews() {
        PageManager pageManager = (PageManager) MessageDispatcher.getInstance().getManager(0);
        if (pageManager != null) {
            for (int i = 0; i < pageManager.views.size(); i++) {
                NativeComponentView view = (NativeComponentView) ((ViewHolder) pageManager.views.get(i)).view;
                if (view.getPage() != null && view.getPage() == this) {
                    view.pause();
                }
            }
        }
    }

    /**
     * Each view of type 63 is a Marquee. It is stopped, then its stopped flag is cleared again.
     */
    public void stopMarquees() {
        if (childViews != null && childViews.size() > 0) {
            for (int i = 0; i < childViews.size(); i++) {
                HtmlView2 child = (HtmlView2) childViews.get(i);
                if (child.getType() == 63) {
                    Marquee marquee = (Marquee) child;
                    marquee.stop();
                    marquee.stopped = false;
                }
            }
        }
    }

    public JScript getJsScript() {
        return jsScript;
    }

    public HtmlView2 getRootView() {
        return rootView;
    }

    /**
     * Returns the counter and then advances it. After 90000 is returned, the counter passes 90000
     * and is reset, so the ids cycle through 0 to 90000 inclusive.
     */
    public int nextId() {
        int id = this.idCounter;
        this.idCounter++;
        if (this.idCounter > 90000) {
            this.idCounter = 0;
        }
        return id;
    }

    public int getAppType() {
        return pageStack != null ? pageStack.getAppType() : AppTypes.defaultType;
    }

    /**
     * When the current stack belongs to another app and this page has its own stack, the page's
     * stack values are cleared; otherwise the current stack's. setSessionValue and getSessionValue
     * choose the same way.
     */
    public void clearSessionValues() {
        PageStack stack = ((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack();
        if (!stack.appId.equalsIgnoreCase(appId) && pageStack != null) {
            pageStack.extras.clear();
        } else {
            stack.extras.clear();
        }
    }

    // 刷新模块的列表
    public void refreshLists() {
        // Views of tag 124 are cast to TabBarView and those of tag 16 to MenuBar, and each binds
        // its pages again.
        ArrayList tabBars = findViewsByTag(TagTypes.nameOf(124));
        if (tabBars != null && tabBars.size() > 0) {
            for (int i = 0; i < tabBars.size(); i++) {
                ((TabBarView) (HtmlView2) tabBars.get(i)).bindTabPages();
            }
        }
        ArrayList menuBars = findViewsByTag(TagTypes.nameOf(16));
        if (menuBars != null && menuBars.size() > 0) {
            for (int i = 0; i < menuBars.size(); i++) {
                ((MenuBar) (HtmlView2) menuBars.get(i)).bindSubMenuPages();
            }
        }
    }

    /**
     * Created on first request, so callers always get a list; release empties it but keeps the
     * object.
     */
    public List getMapViews() {
        if (mapViews == null) {
            mapViews = new ArrayList<>();
        }
        return mapViews;
    }

    public List getMapCallbacks() {
        if (mapCallbacks == null) {
            mapCallbacks = new ArrayList<>();
        }
        return mapCallbacks;
    }

    public Size getPageSize() {
        return pageSize;
    }

    /**
     * Only a page group (an HtmlPage) redirects to the root view of the page on its current slot;
     * it falls back to its own root when that slot page is missing.
     */
    public HtmlView2 getSlotRootView() {
        HtmlView2 view = this.rootView;
        if (this instanceof HtmlPage) {
            switch (slotIndex) {
                case 0:
                    if (mainPage != null) {
                        view = mainPage.rootView;
                    }
                    break;
                case 1:
                    if (leftPage != null) {
                        view = leftPage.rootView;
                    }
                    break;
                case 2:
                    if (rightPage != null) {
                        view = rightPage.rootView;
                    }
                    break;
                default:
                    break;
            }
        }
        return view;
    }

    /**
     * Same slot choice as getSlotRootView, returning the page instead of its root.
     */
    public HtmlPage2 getSlotPage() {
        HtmlPage2 page = this;
        if (this instanceof HtmlPage) {
            switch (slotIndex) {
                case 0:
                    if (mainPage != null) {
                        page = mainPage;
                    }
                    break;
                case 1:
                    if (leftPage != null) {
                        page = leftPage;
                    }
                    break;
                case 2:
                    if (rightPage != null) {
                        page = rightPage;
                    }
                    break;
                default:
                    break;
            }
        }
        return page;
    }

    /**
     * Unlike getSlotPage, it applies to any page and returns null instead of this page when the
     * slot has no page.
     */
    public HtmlPage2 getSlotChildPage() {
        HtmlPage2 page = null;
        switch (slotIndex) {
            case 0:
                if (mainPage != null) {
                    page = mainPage;
                }
                break;
            case 1:
                if (leftPage != null) {
                    page = leftPage;
                }
                break;
            case 2:
                if (rightPage != null) {
                    page = rightPage;
                }
                break;
            default:
                break;
        }
        return page;
    }

    /**
     * A null rect means the top-left area of half the screen width and height; on a 720 x 1280
     * screen that is (0, 0, 360, 640). Without a stack there is no bitmap.
     */
    public Bitmap getFrontBitmap(Rect2 rect) {
        Bitmap bitmap;
        if (pageStack != null) {
            Rect2 area = rect == null ? new Rect2(0, 0, screenWidth / 2, screenHeight / 2) : rect;
            bitmap = pageStack.createFrontBitmap(area);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 查找容器中选中的项
     */
    public CheckableNode findCheckableChild(HtmlView2 checkRegion) {
        BlockView container = (BlockView) checkRegion;
        for (int i = 0; i < container.children.size(); i++) {
            HtmlView2 view = (HtmlView2) container.children.get(i);
            if (view != null && view instanceof BlockView) {
                BlockView block = (BlockView) view;
                if (block.hasSubItems) {
                    for (int j = 0; j < block.children.size(); j++) {
                        HtmlView2 item = block.getChild(j);
                        if (item != null && item instanceof CheckableNode && ((CheckableNode) item).isChecked()) {
                            return (CheckableNode) item;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Starts from the global text, background, border, font and menu defaults, then lets the theme
     * rule found for rule id 709 and this app override each one. The title background reads the
     * same background property as the fore colour.
     */
    public void initStyles() {
        ViewStyle moduleViewStyle = StyleManager.getInstance().findStyleRule(709, appId, null);
        titleColor = StringResources.textColor;
        linkColor = StringResources.textColor;
        titleBg = StringResources.backgroundColor;
        foreColor = StringResources.backgroundColor;
        shadowColor = StringResources.textColor;
        borderWidth = StringResources.borderWidth;
        fontSize = StringResources.fontSize;
        menuColor = StringResources.menuColor;
        menuTextColor = StringResources.menuTextColor;
        styleFlag = 1;
        paddingValue = AppUtil.dp(4);
        lineSpacing = AppUtil.toScale(1.0, isFullscreen());
        textAlign = StringResources.getInstance().getValue(22);
        // 根据系统样式覆盖默认的属性值
        if (moduleViewStyle != null) {
            titleColor = moduleViewStyle.properties.getTitleColor(titleColor, true);
            foreColor = moduleViewStyle.properties.getBackgroundColor(foreColor, true);
            linkColor = moduleViewStyle.properties.getLinkColor(linkColor, false);
            styleFlag = moduleViewStyle.properties.getFontStyle(styleFlag);
            menuColor = moduleViewStyle.properties.getMenuColor(menuColor, true);
            menuTextColor = moduleViewStyle.properties.getMenuTextColor(menuTextColor, true);
            shadowColor = moduleViewStyle.properties.getShadowColor(shadowColor, false);
            borderWidth = moduleViewStyle.properties.getBorderWidth(borderWidth, false);
            fontSize = moduleViewStyle.properties.getFontSize(fontSize);
            titleBg = moduleViewStyle.properties.getBackgroundColor(titleBg, true);
            paddingValue = moduleViewStyle.properties.getPadding(paddingValue);
            textFontName = moduleViewStyle.properties.getFontName();
            lineSpacing = moduleViewStyle.properties.getLineSpacing(lineSpacing, true);
            textAlign = moduleViewStyle.properties.getTextAlign(textAlign, true);
        }
    }

    /**
     * Starts or restarts the page. changes 2 resets the first checked item, and changes 1 syncs
     * cookies of the added HTML views. With checkOnly, the page view is not shown again and
     * started is not set.
     */
    public void handleStart(int changes, boolean checkOnly) {
        // A page with a start script runs it. Otherwise the cache is cleared, except for host
        // kinds 3 and 5.
        if (startScript != null && startScript.length() > 0) {
            AppUtil.runScript(startScript);
        } else if (hostIndex != 5 && hostIndex != 3) {
            AppUtil.clearCache();
        }
        if (needsCleanup && !checkOnly) {
            GaeaManager.getInstance().showPageView(this);
        }
        if (!checkOnly) {
            started = true;
        }
        try {
            // Script text runs before the registered function, and a failure in either skips the
            // remaining steps of this try block.
            if (jsScript != null && onStartJs != null && onStartJs.length() > 0) {
                jsScript.callJSFunction(onStartJs);
            }
            Function function = (Function) jsFunctions.get("onstart");
            if (function != null) {
                jsScript.callJSFunction(function, new Object[0]);
            }
            if (changes == 2) {
                CheckableNode activeView = findCheckableChild(this.rootView);
                if (activeView != null) {
                    activeView.resetState();
                }
            }
            if (changes == 1) {
                // Every added view that is not a web view is cast to HtmlView to sync its cookies.
                for (ViewHolder holder : (ArrayList<ViewHolder>) ((PageManager) MessageDispatcher.getInstance()
                        .getManager(0)).addedViews) {
                    if (!(holder.view instanceof ExmobiWebView)) {
                        ((HtmlView) holder.view).syncCookies();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("HtmlPage", "onStart(): " + e.getMessage());
        }
        // Only the first body (type 3) child of the root has its refresh hold released.
        BlockView root = (BlockView) this.rootView;
        if (root != null) {
            int count = root.getChildCount();
            BodyView body = null;
            for (int i = 0; i < count; i++) {
                HtmlView2 view = root.getChild(i);
                if (view.getType() == 3) {
                    body = (BodyView) view;
                    break;
                }
            }
            if (body != null) {
                body.refreshHeld = false;
            }
        }
        stopMarquees();
        if (sensorScript != null && sensorScript.length() > 0) {
            sensorManager = (SensorManager) GaeaManager.appContext.getSystemService("sensor");
            vibrator = (Vibrator) GaeaManager.appContext.getSystemService("vibrator");
            sensorHandler = new SensorTask(this);
            // Sensor type 1 is the accelerometer and rate 3 the normal delay. A new handler and a
            // new registration are made on each start; handleStop unregisters the listener.
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(1), 3);
        }
        // 首次启动不向网页派发 onstart 事件
        if (skipFirstStart) {
            // webView is set to null at the start of every draw, so the onstart event reaches a
            // web view only when one has been set since the last draw.
            skipFirstStart = false;
        } else if (webView != null) {
            webView.webView.loadUrl(new StringBuilder().append("javascript:")
                    .append("var e = document.createEvent('HTMLEvents');var evt = 'onstart';e.initEvent(evt, false, true);document.dispatchEvent(e);")
                    .toString());
        }
        // Native views resume last, after the scripts and sensors are set up.
        resumeNativeViews();
    }

    /**
     * Builds the page script from script nodes (type 87) under type 2 children. A node with a
     * source attribute contributes the file text and then any inline text of its first child; each
     * piece ends with CRLF. The body (type 3) attributes fill the lifecycle hook fields.
     * getScriptErrorInfo counts lines in this same order, so both must change together.
     */
    public void loadScripts(Context context) {
        HtmlNode root = htmlParser.getRoot();
        int count = root.getChildCount();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < count; i++) {
            HtmlNode child = root.getChild(i);
            if (child.getType() == 2 && child.getChildCount() > 0) {
                int subCount = child.getChildCount();
                for (int j = 0; j < subCount; j++) {
                    HtmlNode node = child.getChild(j);
                    if (node.getType() == 87) {
                        String src = node.attributes.getString(253, "");
                        if (src.length() > 0) {
                            buffer.append(FileUtil.readText(AppUtil.resolvePath(appId, src, content, pushIdentifier, pageStack), context))
                                    .append("\r\n");
                            if (node.getChildCount() > 0) {
                                String text = node.getChild(0).attributes.getString(201, "");
                                if (text.length() > 0) {
                                    buffer.append(text).append("\r\n");
                                }
                            }
                        } else if (node.getChildCount() > 0) {
                            String text = node.getChild(0).attributes.getString(201, "");
                            if (text.length() > 0) {
                                buffer.append(text).append("\r\n");
                            }
                        }
                    }
                }
            } else if (child.getType() == 3) {
                onLoadScript = child.attributes.getString(317, "");
                onStartJs = child.attributes.getString(530, "");
                onStopJs = child.attributes.getString(531, "");
                onDestroyJs = child.attributes.getString(540, "");
                onResizeScript = child.attributes.getString(635, "");
                menuBindScript = child.attributes.getString(653, "");
                backBindScript = child.attributes.getString(654, "");
                onActivateJs = child.attributes.getString(789, "");
                onInactivateJs = child.attributes.getString(790, "");
                shakeScript = child.attributes.getString(799, "");
            }
        }
        // utiltransform.js is parsed only after page script text has been parsed; a page without
        // script gets an engine (when not lazy) but not the transform.
        String script = buffer.toString();
        String transformScript = FileUtil.readText("data/sys/utiltransform.js", context);
        if (!lazyScript) {
            setJsScript(new JScript(this));
            if (script != null && script.length() > 0) {
                jsScript.parseScript(script, false);
                if (transformScript != null) {
                    jsScript.parseScript(transformScript, false);
                }
            }
        } else if (script != null && script.length() > 0) {
            setJsScript(new JScript(this));
            jsScript.parseScript(script, false);
            if (transformScript != null) {
                jsScript.parseScript(transformScript, false);
            }
        }
        // bridgeserver.js is added only when an engine exists and the bridge is enabled.
        if (jsScript != null && bridgeEnabled) {
            String bridgeScript = FileUtil.readText("data/sys/bridgeserver.js", context);
            jsScript.parseScript(bridgeScript, false);
        }
    }

    // 创建前后两个缓冲画布, 内存不足时改用四分之一大小
    public void createBuffers(Context context, Rect2 rect) {
        // Buffers are made once; a second call with a different rect keeps the old bitmaps.
        if (frontBitmap == null) {
            try {
                try {
                    frontBitmap = Bitmap.createBitmap(rect.width, rect.height, Bitmap.Config.ARGB_8888);
                    frontCanvas = new Canvas(frontBitmap);
                    frontPainter = new Painter(context, rect.width, rect.height, frontCanvas);
                } catch (OutOfMemoryError e) {
                    // The fallback divides each side by 4, so an 800 x 600 area gets a 200 x 150
                    // bitmap, while the painter still works in 800 x 600.
                    frontBitmap = Bitmap.createBitmap(rect.width / 4, rect.height / 4, Bitmap.Config.ARGB_8888);
                    frontCanvas = new Canvas(frontBitmap);
                    frontPainter = new Painter(context, rect.width, rect.height, frontCanvas);
                    e.printStackTrace();
                }
                try {
                    backBitmap = Bitmap.createBitmap(rect.width, rect.height, Bitmap.Config.ARGB_8888);
                    backCanvas = new Canvas(backBitmap);
                    backPainter = new Painter(context, rect.width, rect.height, backCanvas);
                } catch (OutOfMemoryError e) {
                    backBitmap = Bitmap.createBitmap(rect.width / 4, rect.height / 4, Bitmap.Config.ARGB_8888);
                    backCanvas = new Canvas(backBitmap);
                    backPainter = new Painter(context, rect.width, rect.height, backCanvas);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the removal request for this page synchronously through sendMessage, unlike the back
     * key, which queues it with postMessage.
     */
    public void closePage(Context context, boolean force) {
        PageRemoveRequest request = new PageRemoveRequest();
        request.page = this;
        MessageDispatcher.getInstance().sendMessage(0, request, context);
    }

    public void setMapLayer(AbsoluteLayout layer) {
        mapLayer = layer;
    }

    /**
     * Draws the page into the window area. The first call only records the window size, unless the
     * loaded layout width differs for a whole-window page. Later calls relay out the current page
     * when the window size changes, and skip pages that are not current unless they have started
     * or are forced.
     */
    public void drawPage(Painter painter, Rect2 windowRect, Context context, Callback callback) {
        // Cleared on every draw; code that needs webView afterwards only sees it if it was set
        // again after this point.
        webView = null;
        if (lastHeight == -1 && lastWidth == -1) {
            lastWidth = windowRect.width;
            lastHeight = windowRect.height;
            layoutRect.set(pageRect);
            // The page was laid out in loadPage at layoutWidth. A whole-window page laid out at
            // another width is laid out again at the real window size.
            if (layoutWidth != -1 && layoutWidth != lastWidth && !inFrame && rootView != null) {
                applyViewSize(lastWidth, lastHeight, context);
            }
        } else {
            int windowWidth = windowRect.width;
            int windowHeight = windowRect.height;
            // A page that is not current keeps its old layout and is not drawn while the window
            // size differs from its last layout.
            if (rootView != null && (lastWidth != windowWidth || windowHeight != lastHeight)) {
                if (GaeaManager.isCurrentPage(this) && !resizeLocked) {
                    applyViewSize(windowWidth, windowHeight, context);
                }
                if (!GaeaManager.isCurrentPage(this)) {
                    return;
                }
            }
            // A non-current page, or any page while a switch is pending, is drawn only once it has
            // started or forceRedraw is set.
            if ((!GaeaManager.isCurrentPage(this) || GaeaManager.hasPendingSwitch()) && !started && !forceRedraw) {
                return;
            }
        }
        if (rootView != null) {
            callback.framed = inFrame;
            if (inFrame && pageRect != null && rootView != null) {
                // The frame is clipped to the window and moved below frameOffset. If the overlap
                // is (40, 100, 400, 600) and frameOffset is 20, the clip becomes (40, 120, 400,
                // 580). The option popup is drawn over the whole window after it.
                Rect2 rect = Rect2.intersect(new Rect2(pageRect), windowRect);
                rect.y += frameOffset;
                rect.height -= frameOffset;
                rootView.drawChildren(painter, rect, context, callback);
                if (optionPopup != null) {
                    optionPopup.onDraw(painter, windowRect, context, callback);
                }
            } else if (rootView != null) {
                if (callback.drawMode != 1) {
                    // Outside draw mode 1 the window is filled with -16777216, opaque black
                    // (0xFF000000); in mode 1 it is cleared to transparent.
                    painter.fillRect(windowRect, -16777216, 0, -1.0, Paint.Style.FILL);
                } else {
                    painter.getCanvas().drawColor(0);
                }
                rootView.drawChildren(painter, windowRect, context, callback);
            }
        }
    }

    public void setPageSize(Size size) {
        this.pageSize = size;
    }

    public void setAudioPlayer(JSAudioPlayerHolder audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    public void setScreenView(ScreenView screenView) {
        this.screenView = screenView;
    }

    /**
     * Stores into the page's own stack when the current stack belongs to another app, otherwise
     * into the current stack.
     */
    public void setSessionValue(String key, String value) {
        PageStack stack = ((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack();
        if (!stack.appId.equalsIgnoreCase(appId) && pageStack != null) {
            pageStack.extras.put(key, value);
        } else {
            stack.extras.put(key, value);
        }
    }

    /**
     * Registering under a lifecycle name such as "onload" or "backbind" makes the matching handler
     * call the function.
     */
    public void putFunction(String name, Function function) {
        jsFunctions.put(name, function);
    }

    /**
     * Runs the onload hooks and then decides on the refresh timer. started is set first, so hooks
     * see the page as started.
     */
    public void handleLoad(boolean reloaded) {
        started = true;
        try {
            if (jsScript != null && onLoadScript != null && onLoadScript.length() > 0) {
                jsScript.callJSFunction(onLoadScript);
            }
            Function function = (Function) jsFunctions.get("onload");
            if (function != null) {
                jsScript.callJSFunction(function, new Object[0]);
            }
            Function activateFunction = (Function) jsFunctions.get("onactivate");
            Function inactivateFunction = (Function) jsFunctions.get("oninactivate");
            // The timer starts when there is activate or inactivate script text and this is not a
            // reload, or whenever an activate or inactivate function is registered; otherwise only
            // web pages get it. checkActivation needs this timer to run.
            if (!reloaded && (onActivateJs != null && onActivateJs.length() > 0 || onInactivateJs != null && onInactivateJs.length() > 0)
                    || activateFunction != null || inactivateFunction != null) {
                startRefreshTimer();
            } else if (webPage) {
                startRefreshTimer();
            }
        } catch (Exception e) {
            Log.e("HtmlPage", "onLoad(): " + e.getMessage());
        }
    }

    /**
     * Stops the page. Only a stop that is neither hiding nor keeping state clears started; the
     * first checked item is made inactive, the hooks run, animations stop, the sensor is released,
     * the web page gets an onstop event and native views pause.
     */
    public void handleStop(boolean hiding, boolean keepState) {
        if (needsCleanup && !hiding) {}
        try {
            if (!hiding && !keepState) {
                started = false;
            }
            CheckableNode activeView = findCheckableChild(rootView);
            if (activeView != null) {
                activeView.setActive(false);
            }
            if (jsScript != null && onStopJs != null && onStopJs.length() > 0) {
                try {
                    // The script text is called through the engine's context with its own catch,
                    // so a failure there still lets the onstop function run.
                    jsScript.js_context_.callFunction(onStopJs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Function function = (Function) jsFunctions.get("onstop");
            if (function != null) {
                jsScript.callUIJSFunction(function, new Object[0]);
            }
        } catch (Exception e) {
            Log.e("HtmlPage", "onStop(): " + e.getMessage());
        }
        stopAnimations();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
            sensorManager = null;
        }
        if (webView != null && webView.webView != null) {
            webView.webView.loadUrl(new StringBuilder().append("javascript:")
                    .append("var e = document.createEvent('HTMLEvents');var evt = 'onstop';e.initEvent(evt, false, true);document.dispatchEvent(e);")
                    .toString());
        }
        suspendNativeViews();
    }

    public boolean onKeyUp(KeyUpEvent event, Context context) {
        return focusView == null ? false : focusView.onKeyUp(event, context);
    }

    /**
     * Routes a key while input is not locked. Key 82 (menu), 4 (back), 25 (volume down) and 24
     * (volume up) are tried against the page's views and hooks first; a key none of them consumes,
     * and the volume keys always, go on to the focused view, giving false when there is none.
     */
    public boolean onKeyDown(KeyDownEvent event, Context context) {
        boolean result;
        if (inputLocked) {
            result = false;
        } else {
            // For the menu key, the web view is told first, then the first of menuKeyView,
            // menubind script text and menubind function that exists takes the key and stops the
            // search.
            if (event.keyCode == 82) {
                if (webView != null) {
                    webView.onMenu();
                }
                Function function = (Function) jsFunctions.get("menubind");
                if (menuKeyView != null) {
                    menuKeyView.performKey(82, context);
                    return true;
                }
                if (jsScript != null && menuBindScript != null && menuBindScript.trim().length() > 0) {
                    try {
                        jsScript.callJSFunction(menuBindScript);
                    } catch (Exception e) {
                        Log.e("HtmlPage", "menubind(): " + e.getMessage());
                    }
                    return true;
                }
                if (function != null) {
                    jsScript.callJSFunction(function, new Object[0]);
                    return true;
                }
            } else if (event.keyCode == 4) {
                Function function = (Function) jsFunctions.get("backbind");
                // While the screen is editing with no web view, the back key only removes focus
                // from the focused view.
                if (screenView != null && screenView.isEditing() && screenView.getWebView() == null) {
                    if (focusView != null) {
                        focusView.requestFocus(false);
                    }
                    return true;
                }
                if (backKeyView != null) {
                    backKeyView.performKey(4, context);
                    return true;
                }
                if (optionPopup != null) {
                    optionPopup.dismiss();
                    return true;
                }
                if (jsScript != null && backBindScript != null && backBindScript.trim().length() > 0) {
                    try {
                        jsScript.callJSFunction(backBindScript);
                    } catch (Exception e) {
                        Log.e("HtmlPage", "backbind(): " + e.getMessage());
                    }
                    return true;
                }
                if (function != null) {
                    try {
                        jsScript.callJSFunction(function, new Object[0]);
                    } catch (Exception e) {
                        Log.e("HtmlPage", "backbind(): " + e.getMessage());
                    }
                    return true;
                }
                // 先关闭已展开的抽屉
                if (rootView != null) {
                    // Only drawers that are direct children of a DrawerContainer child of the root
                    // are checked; the first open one is closed and takes the key.
                    for (HtmlView2 child : (List<HtmlView2>) rootView.getChildren()) {
                        if (child instanceof DrawerContainer) {
                            Iterator iterator = child.getChildren().iterator();
                            while (iterator.hasNext()) {
                                HtmlView2 item = (HtmlView2) iterator.next();
                                if (item instanceof DrawerView && ((DrawerView) item).opened) {
                                    ((DrawerView) item).close();
                                    return true;
                                }
                            }
                        }
                    }
                }
                // A framed page always consumes the back key. It queues its removal unless it is
                // modal or hosted as kind 30.
                if (inFrame) {
                    if (!modal && hostIndex != 30) {
                        PageRemoveRequest request = new PageRemoveRequest();
                        request.fromBackKey = true;
                        MessageDispatcher.getInstance().postMessage((short) 0, request, context);
                        return true;
                    }
                    return true;
                }
                // A page that is not at the root of the stack queues its removal; at the root, the
                // key falls through to the focused view.
                if (!((PageManager) MessageDispatcher.getInstance().getManager(0)).isAtRoot()) {
                    PageRemoveRequest request = new PageRemoveRequest();
                    request.fromBackKey = true;
                    MessageDispatcher.getInstance().postMessage((short) 0, request, context);
                    return true;
                }
            } else if (event.keyCode == 25) {
                // The body's volume script runs, followed by any volumedownbind function, but
                // neither consumes the key.
                if (rootView != null) {
                    for (HtmlView2 child : (List<HtmlView2>) rootView.getChildren()) {
                        if (child instanceof BodyView) {
                            BodyView body = (BodyView) child;
                            if (body.volumeDownScript != null && body.volumeDownScript.length() > 0 && jsScript != null) {
                                jsScript.callJSFunction(body.volumeDownScript);
                            }
                        }
                    }
                }
                Function function = (Function) jsFunctions.get("volumedownbind");
                if (function != null) {
                    try {
                        jsScript.callJSFunction(function, new Object[0]);
                    } catch (Exception e) {
                        Log.e("HtmlPage", "backbind(): " + e.getMessage());
                    }
                }
            } else if (event.keyCode == 24) {
                if (rootView != null) {
                    for (HtmlView2 child : (List<HtmlView2>) rootView.getChildren()) {
                        if (child instanceof BodyView) {
                            BodyView body = (BodyView) child;
                            if (body.volumeUpScript != null && body.volumeUpScript.length() > 0 && jsScript != null) {
                                jsScript.callJSFunction(body.volumeUpScript);
                            }
                        }
                    }
                }
                Function function = (Function) jsFunctions.get("volumeupbind");
                if (function != null) {
                    try {
                        jsScript.callJSFunction(function, new Object[0]);
                    } catch (Exception e) {
                        Log.e("HtmlPage", "backbind(): " + e.getMessage());
                    }
                }
            }
            result = focusView != null ? focusView.onKeyDown(event, context) : false;
        }
        return result;
    }

    public boolean onKey(KeyEvent2 event) {
        return rootView != null ? rootView.onKey(event) : false;
    }

    /**
     * Handles a touch going down. Open side menus are closed first and the touch then ends there
     * with false. The event is modified in place, so after this call the caller holds page
     * coordinates for a framed page.
     */
    public boolean onTouchDown(TouchDownEvent event) {
        boolean result = false;
        // Every touch-down turns option popup animation back on; following a popup-menu link turns
        // it off.
        OptionPopupView.animationEnabled = true;
        if (!inputLocked) {
            // 有打开的侧边菜单时先关闭菜单
            if (sideMenus != null && sideMenus.size() > 0) {
                boolean closedMenu = false;
                for (SideMenuItem item : (ArrayList<SideMenuItem>) sideMenus) {
                    if (item != null && item.isOpen()) {
                        item.hide();
                        closedMenu = true;
                    }
                }
                if (closedMenu) {
                    return result;
                }
            }
            lastGesture = 0;
            // With the menu bar's menu open, a touch inside the bar goes to it. A touch outside
            // the menu area closes the menu and continues to the page.
            if (menuBar != null && menuBar.isMenuOpen) {
                Point3 point = new Point3(event.x, event.y);
                if (menuBar.containsPoint(point)) {
                    menuBar.onTouchDown(event);
                    return true;
                }
                if (!menuBar.menuRect.contains(event.x, event.y)) {
                    menuBar.hideMenu();
                }
            } else if (optionPopup != null) {
                optionPopup.onTouchDown(event);
                return true;
            }
            if (inFrame) {
                // Screen to page coordinates. With pageRect at (40, 100) and frameOffset 20, a
                // touch at (100, 300) becomes (60, 180).
                event.x -= pageRect.x;
                event.y -= pageRect.y + frameOffset;
            }
            // Down and move points both start at the down position, so a move that the root does
            // not consume moves only movePoint.
            downPoint.x = event.x;
            downPoint.y = event.y;
            movePoint.x = event.x;
            movePoint.y = event.y;
            if (rootView != null) {
                if (focusView != null) {
                    focusView.requestFocus(false);
                }
                if (rootView != null) {
                    result = rootView.onTouchDown(event);
                }
            }
        }
        return result;
    }

    /**
     * Move points are shifted the same way as down points. movePoint follows the finger only while
     * the root does not consume the move.
     */
    public boolean onTouchMove(TouchMoveEvent event) {
        boolean result = false;
        if (!inputLocked) {
            lastGesture = 1;
            if (menuBar != null && menuBar.isMenuOpen) {
                Point3 point = new Point3(event.x, event.y);
                if (menuBar.containsPoint(point)) {
                    return true;
                }
            } else if (optionPopup != null && optionPopup.onTouchMove(event)) {
                return true;
            }
            if (inFrame) {
                event.x -= pageRect.x;
                event.y -= pageRect.y + frameOffset;
            }
            if (rootView != null && rootView.onTouchMove(event)) {
                result = true;
            } else {
                movePoint.x = event.x;
                movePoint.y = event.y;
            }
        }
        return result;
    }

    /**
     * Handles a touch ending. While any side menu is still open the touch is dropped with false.
     * Otherwise the end time is recorded for the link repeat check, a running view timer stops,
     * and all native, web and map views close their popups or input before the root gets the
     * event.
     */
    public boolean onTouchUp(TouchUpEvent event) {
        boolean result = false;
        if (!inputLocked) {
            if (sideMenus != null && sideMenus.size() > 0) {
                boolean menuOpen = false;
                for (SideMenuItem item : (ArrayList<SideMenuItem>) sideMenus) {
                    menuOpen = item != null && item.isOpen() ? true : menuOpen;
                }
                if (menuOpen) {
                    return result;
                }
            }
            lastTouchUpTime = System.currentTimeMillis();
            lastGesture = 2;
            if (menuBar != null && menuBar.isMenuOpen) {
                Point3 point = new Point3(event.x, event.y);
                if (menuBar.containsPoint(point)) {
                    menuBar.onTouchUp(event);
                    return true;
                }
            } else if (optionPopup != null && optionPopup.onTouchUp(event)) {
                return true;
            }
            if (inFrame) {
                event.x -= pageRect.x;
                event.y -= pageRect.y + frameOffset;
            }
            if (timerHandle != 0) {
                stopTimer(timerHandle);
                timerHandle = 0;
            }
            if (rootView != null) {
                PageManager pageManager = (PageManager) MessageDispatcher.getInstance().getManager(0);
                // Every holder in the manager's views list is treated as a native component and
                // told the page was touched, whichever page it belongs to.
                for (ViewHolder holder : (ArrayList<ViewHolder>) pageManager.views) {
                    ((NativeComponentView) holder.view).onPageTouched();
                }
                for (ViewHolder holder : (ArrayList<ViewHolder>) pageManager.addedViews) {
                    if (holder.view instanceof ExmobiWebView) {
                        ((ExmobiWebView) holder.view).dismissInput();
                        continue;
                    }
                    ((HtmlView) holder.view).dismissPopup();
                }
                for (ViewHolder holder : (ArrayList<ViewHolder>) pageManager.overlayViews) {
                    if (holder.view instanceof MapViewHolder) {
                        ((MapViewHolder) holder.view).hidePopup();
                    }
                }
                result = rootView.onTouchUp(event);
            }
        }
        return result;
    }

    /**
     * Loads the page again from the source kept by its parser and returns false when there is
     * none. Frame state, title, focus, the view registries and the style parser are reset first;
     * jsFunctions and childViews are not touched here, and loadPage rebuilds childViews.
     */
    public boolean reload(ReloadEvent event) {
        boolean result = false;
        String pageSource = htmlParser.getSource();
        if (pageSource != null) {
            int width = AppUtil.getScreenWidth();
            int height = AppUtil.getScreenHeight();
            title = " ";
            ownerModule = null;
            inFrame = false;
            needLayout = true;
            pageRect = new Rect2(0, 0, width, height);
            focusView = null;
            if (viewsByName != null) {
                viewsByName.clear();
            } else {
                viewsByName = new HashMap<>();
            }
            if (groupedViews != null) {
                groupedViews.clear();
            } else {
                groupedViews = new HashMap<>();
            }
            if (viewsByTag != null) {
                viewsByTag.clear();
            } else {
                viewsByTag = new HashMap<>();
            }
            cssCount = 0;
            styleParser = new StyleParser();
            targetMode = 1;
            sourceView = null;
            charset = "";
            // The page is reloaded at the current screen size, and a PageReadyEvent for it is
            // posted afterwards.
            loadHtml(AppUtil.preprocessSource(pageSource, GaeaManager.getAppContext(), appId), false, GaeaManager.getAppContext(), width, height);
            PageReadyEvent readyEvent = new PageReadyEvent();
            readyEvent.view = null;
            readyEvent.page = this;
            GaeaManager.getInstance().postEvent(readyEvent);
            result = true;
        }
        return result;
    }

    /**
     * A background page takes hover only while it is current. Framed pages shift hover points by
     * the pageRect origin only, without frameOffset.
     */
    public boolean onHover(HoverEvent event) {
        boolean result = false;
        if ((!background || GaeaManager.isCurrentPage(this)) && rootView != null) {
            if (inFrame) {
                event.x -= pageRect.x;
                event.y -= pageRect.y;
            }
            if (rootView.onHover(event)) {
                result = true;
            }
        }
        return result;
    }

    public boolean dispatchFocus(ClosePageRequest request) {
        return rootView != null ? ((BlockView) rootView).dispatchFocus(request) : false;
    }

    public boolean onTap(TapEvent event) {
        return rootView != null ? rootView.onTap(event) : false;
    }

    public boolean onDoubleTap(DoubleTapEvent event) {
        return rootView != null ? rootView.onDoubleTap(event) : false;
    }

    /**
     * Start, current and end points are all shifted by the pageRect origin for a framed page
     * before the root sees them.
     */
    public boolean onGesture(UiEvent event) {
        GestureEvent gesture = (GestureEvent) event;
        if (inFrame) {
            gesture.startPoint.x -= pageRect.x;
            gesture.startPoint.y -= pageRect.y;
            gesture.currentPoint.x -= pageRect.x;
            gesture.currentPoint.y -= pageRect.y;
            gesture.endPoint.x -= pageRect.x;
            gesture.endPoint.y -= pageRect.y;
        }
        return rootView != null ? rootView.onGesture(gesture) : false;
    }

    /**
     * Follows a link. Empty links, and a repeat of the same link within 500 ms of both its last
     * opening and the last touch-up, return false. A framed page with an owner hands the link to
     * the owner's page. Otherwise the parsed link type picks a local page, script action, file
     * command, context menu or network request.
     */
    public boolean handleLink(LinkAction link, HtmlView2 linkView, boolean isApp, Context context) {
        boolean result;
        if (link != null && link.url != null && link.url.length() != 0) {
            long currentTimeMillis = System.currentTimeMillis();
            // 短时间内重复点击同一链接时忽略
            if (lastLink != null && lastLink.equals(link) && currentTimeMillis - lastOpenTime < 500L && currentTimeMillis - lastTouchUpTime < 500L) {
                result = false;
            } else {
                lastLink = link;
                lastOpenTime = currentTimeMillis;
                HtmlView2 ownerView = (HtmlView2) ownerModule;
                if (inFrame && ownerView != null) {
                    result = ownerView.getPage().handleLink(link, linkView, isApp, context);
                } else {
                    StringBuffer buffer = new StringBuffer();
                    // The parser writes the link body, without its scheme, into buffer; the file
                    // command and script branches below use that body.
                    LinkType type = LinkParser.parse(link.url, buffer);
                    if (type != LinkType.URL_HTTP && type != LinkType.URL_FILE) {
                        if (type == LinkType.URL_SYSFILE) {
                            return openLocalPage(buffer.toString(), link.appId, isApp, link.target.shortValue(), context, link.replace);
                        }
                        if (type == LinkType.URL_SCRIPT) {
                            ActionData action = new ActionData();
                            action.url = action.script = link.url;
                            if (link.callback != null && link.callback.length() > 0) {
                                action.callback = link.callback;
                            } else if (link.script != null && link.script.startsWith("signature")) {
                                // Character 40 is '('. For "signature(sig1)" the name becomes
                                // "sig1": everything after the parenthesis up to but not including
                                // the last character.
                                int indexOf = link.script.indexOf(40);
                                if (indexOf > 0) {
                                    String script = link.script;
                                    indexOf++;
                                    signatureName = script.substring(indexOf, link.script.length() - 1);
                                } else {
                                    signatureName = "";
                                }
                            }
                            // While the download manager is shown, the action is sent bare, with
                            // no form data and no extra.
                            if (((PageManager) MessageDispatcher.getInstance().getManager(0)).mode
                                    != ShowMode.ShowDownLoadManager) {
                                if (action.url.startsWith("script:print")) {
                                    context.startActivity(new Intent(context, BluetoothPrint.class));
                                    return true;
                                }
                                // The built-in actions listed here, and the tel, open, browser and
                                // close schemes, go out without form data. Any other script action
                                // carries the first form's data, which a framed page takes from
                                // the top page of the current stack.
                                if (!action.url.equalsIgnoreCase("close")
                                        && !action.url.equalsIgnoreCase("gohelp") && !action.url.equalsIgnoreCase("goabout")
                                        && !action.url.equalsIgnoreCase("srvmng.list")
                                        && !action.url.equalsIgnoreCase("godownload")
                                        && !action.url.equalsIgnoreCase("goregister") && !action.url.equalsIgnoreCase("gosetting")
                                        && !action.url.equalsIgnoreCase(LinkParser.homeAction)
                                        && !action.url.equalsIgnoreCase("gogaeaupdate") && !action.url.startsWith("tel:")
                                        && !action.url.startsWith("open:") && !action.url.startsWith("browser:")
                                        && !action.url.startsWith("browser:") && !action.url.startsWith("script:close")) {
                                    if (inFrame) {
                                        PageStack stack = ((PageManager) MessageDispatcher.getInstance()
                                                .getManager(0)).currentStack();
                                        if (stack != null) {
                                            ArrayList pages = stack.getPages();
                                            int index = stack.getPageCount() - 1;
                                            HtmlPage2 page = (HtmlPage2) pages.get(index < 0 ? 0 : index);
                                            if (page != null) {
                                                action.formData = page.getFormData((String) null);
                                            }
                                        }
                                    } else {
                                        action.formData = getFormData((String) null);
                                    }
                                }
                                action.extra = link.extra;
                                sendEvent(2, action, context);
                            } else {
                                sendEvent(2, action, context);
                            }
                        } else {
                            if (type == LinkType.URL_JAVASCRIPT) {
                                if (jsScript == null) {
                                    setJsScript(new JScript(this));
                                }
                                lastScript = buffer.toString();
                                // The script text is remembered in lastScript for error reports,
                                // and the result of parsing it becomes the return value.
                                return jsScript.parseScript(buffer.toString(), false);
                            }
                            if (type == LinkType.URL_DOWNLOADSCRIPT) {
                                StringBuffer command = new StringBuffer();
                                String url = buffer.toString();
                                String fileName = "";
                                if (link.fileName != null && link.fileName.length() > 0) {
                                    fileName = link.fileName;
                                }
                                // The command joins app id, charset, push identifier, file name,
                                // url and channel id with ".@%#*" between them. An empty field
                                // leaves two separators side by side, so the field positions stay
                                // fixed.
                                command.append("script:download.").append(appId).append(".@%#*").append(charset).append(".@%#*")
                                        .append(pushIdentifier).append(".@%#*").append(fileName).append(".@%#*").append(url)
                                        .append(".@%#*").append(channelId);
                                ActionData action = new ActionData();
                                action.extra = link.extra;
                                action.url = action.script = command.toString();
                                if (!"".equals(fileName)) {
                                    action.fileName = fileName;
                                }
                                sendEvent(2, action, context);
                            } else if (type == LinkType.URL_PREVIEWSCRIPT) {
                                String fileName = link.fileName != null && link.fileName.length() > 0 ? link.fileName : "";
                                StringBuffer command = new StringBuffer();
                                command.append("script:preview.").append(appId).append(".@%#*").append(charset).append(".@%#*")
                                        .append(pushIdentifier).append(".@%#*").append(fileName).append(".@%#*").append(buffer)
                                        .append(".@%#*").append(channelId);
                                ActionData action = new ActionData();
                                action.url = action.script = command.toString();
                                action.extra = link.extra;
                                sendEvent(2, action, context);
                            } else if (type == LinkType.URL_OPENFILE) {
                                StringBuffer command = new StringBuffer();
                                String fileName = link.fileName != null && link.fileName.length() > 0 ? link.fileName : "";
                                command.append("script:openfile.").append(appId).append(".@%#*").append(charset).append(".@%#*")
                                        .append(pushIdentifier).append(".@%#*").append(fileName).append(".@%#*").append(buffer)
                                        .append(".@%#*").append(channelId);
                                ActionData action = new ActionData();
                                action.fileName = link.fileName;
                                action.url = action.script = command.toString();
                                action.page = this;
                                action.extra = link.extra;
                                sendEvent(2, action, context);
                            } else if (type == LinkType.URL_SIGNATURE) {
                                String fileName = link.fileName != null && link.fileName.length() > 0 ? link.fileName : "";
                                StringBuffer command = new StringBuffer();
                                command.append("script:signature.").append(appId).append(".@%#*").append(charset)
                                        .append(".@%#*").append(pushIdentifier).append(".@%#*").append(fileName).append(".@%#*")
                                        .append(buffer).append(".@%#*").append(channelId);
                                ActionData action = new ActionData();
                                action.url = action.script = command.toString();
                                action.page = this;
                                action.extra = link.extra;
                                if (link.callback != null && link.callback.length() > 0) {
                                    action.callback = link.callback;
                                } else if (link.script != null && link.script.startsWith("signature")) {
                                    int indexOf = link.script.indexOf(40);
                                    if (indexOf > 0) {
                                        String script = link.script;
                                        indexOf++;
                                        signatureName = script.substring(indexOf, link.script.length() - 1);
                                    } else {
                                        signatureName = "";
                                    }
                                }
                                // Signature commands go straight to the dispatcher instead of
                                // through sendEvent.
                                MessageDispatcher.getInstance().sendMessage(2, action, context);
                            } else if (type == LinkType.URL_SIGNPREVIEW) {
                                String fileName = link.fileName != null && link.fileName.length() > 0 ? link.fileName : "";
                                StringBuffer command = new StringBuffer();
                                command.append("script:signature.").append(appId).append(".@%#*").append(charset)
                                        .append(".@%#*").append(pushIdentifier).append(".@%#*").append(fileName).append(".@%#*")
                                        .append(buffer).append(".@%#*").append(channelId).append(".@%#*").append("true");
                                ActionData action = new ActionData();
                                action.url = action.script = command.toString();
                                action.extra = link.extra;
                                if (link.callback != null && link.callback.length() > 0) {
                                    action.callback = link.callback;
                                } else if (link.script != null && link.script.startsWith("signature")) {
                                    int indexOf = link.script.indexOf(40);
                                    if (indexOf > 0) {
                                        String script = link.script;
                                        indexOf++;
                                        signatureName = script.substring(indexOf, link.script.length() - 1);
                                    } else {
                                        signatureName = "";
                                    }
                                }
                                MessageDispatcher.getInstance().sendMessage(2, action, context);
                            } else if (type == LinkType.URL_POPCONTEXTMENU) {
                                OptionPopupView.animationEnabled = false;
                                if (linkView != null) {
                                    linkView.showContextMenu(link.url, true);
                                } else {
                                    String url = link.url;
                                    // Characters 40 and 41 are '(' and ')'. For "...(menu1)" the
                                    // id "menu1" is looked up, and only an attached view of type
                                    // 76 pops the menu.
                                    int start = url.indexOf(40) + 1;
                                    HtmlView2 target = findViewById(url.substring(start, url.indexOf(41, start)));
                                    if (target != null && target.getParentView() != null && target.getType() == 76) {
                                        target.popContextMenu(url);
                                    }
                                }
                            }
                        }
                    } else {
                        if (type != LinkType.URL_HTTP) {
                            String path = AppUtil.resolvePath(appId, link.url, content, pushIdentifier, pageStack);
                            // a relative link on a page from the gateway is the gateway's page beside it
                            if (!path.startsWith("http")) {
                                return openLocalPage(path, link.appId, isApp, link.target.shortValue(), context, link.replace);
                            }
                            link.url = path;
                        }
                        String requestAppId = appId;
                        // Pages of the fixed home app id compared here send the request under the
                        // link's own app id when the link carries one.
                        if (requestAppId.equalsIgnoreCase("home_exmobi@welmerex") && link.appId.length() > 0) {
                            requestAppId = link.appId;
                        }
                        // The chosen app id is written into the shared app configuration before
                        // the request is sent.
                        AppConfig2.getInstance().currentAppId = requestAppId;
                        if (isApp) {
                            String configPath = AppUtil.getAppFilePath(requestAppId, "config.xml");
                            File file = new File(configPath);
                            // An app link needs its config.xml to exist, be non-empty and parse;
                            // otherwise true is returned and nothing is sent.
                            if (!file.exists() || file.length() <= 0L) {
                                return true;
                            }
                            XmlNode config = SettingLoader.load(configPath, context);
                            if (config == null) {
                                return true;
                            }
                            String version = config.getChild("version").getText();
                            HttpPageRequest request = new HttpPageRequest(requestAppId, 6);
                            request.isApp = isApp;
                            request.page = this;
                            request.hostId = hostId;
                            request.sourceView = linkView;
                            request.retry = 0;
                            request.target = link.target.shortValue();
                            request.appId = requestAppId;
                            request.openMode = AppUtil.getOpenMode(link.url);
                            request.params.put("url", link.url);
                            request.params.put("appid", request.appId);
                            // Push identifier, channel id and charset go into the parameters only
                            // when they are not empty.
                            if (request.page != null && request.page.pushIdentifier.length() > 0) {
                                request.params.put("pushidentifier", request.page.pushIdentifier);
                            }
                            if (request.page != null && request.page.channelId.length() > 0) {
                                request.params.put("channelid", request.page.channelId);
                            }
                            if (charset.length() > 0) {
                                request.params.put("charset", charset);
                            }
                            sendEvent(1, request, context);
                            // The online version check is posted to the handler after the request,
                            // and only outside standalone and embedded modes while checks are not
                            // skipped.
                            if (!AppUtil.isStandalone() && !AppUtil.isEmbedded() && !GaeaManager.skipVersionCheck) {
                                VersionCheck check = new VersionCheck(requestAppId, version);
                                check.online = true;
                                AppUtil.handler.post(new HttpVersionCheckTask(this, check, context));
                            }
                        } else {
                            HttpPageRequest request = new HttpPageRequest(requestAppId, 6);
                            request.isApp = isApp;
                            request.page = this;
                            request.hostId = hostId;
                            request.sourceView = linkView;
                            request.retry = 0;
                            request.target = link.target.shortValue();
                            request.appId = requestAppId;
                            request.openMode = AppUtil.getOpenMode(link.url);
                            request.params.put("url", link.url);
                            request.params.put("appid", request.appId);
                            if (request.page != null && request.page.pushIdentifier.length() > 0) {
                                request.params.put("pushidentifier", request.page.pushIdentifier);
                            }
                            if (request.page != null && request.page.channelId.length() > 0) {
                                request.params.put("channelid", request.page.channelId);
                            }
                            if (charset.length() > 0) {
                                request.params.put("charset", charset);
                            }
                            // A link that is not an app link is sent straight through the
                            // dispatcher, with no config or version check.
                            MessageDispatcher.getInstance().sendMessage(1, request, context);
                        }
                    }
                    result = false;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Builds the page from a parsed document and returns true only when the root view is a
     * BlockView. Styles are parsed before the view tree is built, a body node is added when
     * missing, and the layout size comes from pageRect for a framed page. Layout, measure, view
     * collection, radio grouping and list binding follow in that order.
     */
    public boolean loadPage(HtmlParser htmlParser, boolean lazyScript, Context context, int layoutWidth, int layoutHeight) {
        boolean result = false;
        viewsByName.clear();
        this.context = context;
        this.lazyScript = lazyScript;
        HtmlNode root = htmlParser.getRoot();
        if (root != null) {
            // Both values are read from root attributes 404 and 666 before the tree is built;
            // handleStart uses startScript.
            startScript = root.getAttributes().getString(404, "");
            orientation = root.getAttributes().getString(666, "");
            htmlParser.attach(this);
            this.htmlParser = htmlParser;
            loadStyles(context);
            ensureBody(context);
            // A title node of type 35 is inserted as the root's first child; setTitle later finds
            // the TitleBarView built from it.
            HtmlNode titleNode = new HtmlNode(this.htmlParser, root, 0, 0);
            titleNode.type = 35;
            root.children.add(0, titleNode);
            this.rootView = ElementFactory.create(root);
            this.rootView.attach((HtmlView2) null, context);
            if (this.rootView != null) {
                Activity activity = GaeaManager.getTopActivity();
                if (activityClass == null || activity instanceof GaodeMapActivity || activity instanceof GMapActivity) {
                    loadScripts(context);
                }
                if (inFrame) {
                    layoutWidth = pageRect.width;
                    layoutHeight = pageRect.height;
                }
                this.layoutWidth = layoutWidth;
                this.layoutHeight = layoutHeight;
                setPageSize(new Size(layoutWidth, layoutHeight));
                if (this.rootView instanceof BlockView) {
                    BlockView block = (BlockView) this.rootView;
                    // 测量、布局
                    this.rootView.onLayout(layoutWidth, layoutHeight, -1, -1, context);
                    block.onMeasure(new Size(layoutWidth, layoutHeight), context);
                    // Views are collected only after layout, and initRadioGroups and refreshLists
                    // read the tag registry that loading filled.
                    collectAllViews();
                    initRadioGroups();
                    refreshLists();
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * A new parser is made for each load, so a reload discards the previous parse.
     */
    public boolean loadHtml(String html, boolean lazyScript, Context context, int width, int height) {
        HtmlParser parser = new HtmlParser(this);
        parser.load(html);
        return loadPage(parser, lazyScript, context, width, height);
    }

    public boolean putArray(String key, String[] values) {
        if (arrayMap == null) {
            arrayMap = new HashMap<>();
        }
        arrayMap.put(key, values);
        return true;
    }

    /**
     * Same default area and stack rule as getFrontBitmap, answering the stack's front canvas.
     */
    public Canvas getFrontCanvas(Rect2 rect) {
        Canvas canvas;
        if (pageStack != null) {
            Rect2 area = rect == null ? new Rect2(0, 0, screenWidth / 2, screenHeight / 2) : rect;
            canvas = pageStack.getFrontCanvas(area);
        } else {
            canvas = null;
        }
        return canvas;
    }

    public void setSecondScreen(ScreenView secondScreen) {
        this.secondScreen = secondScreen;
    }

    public void setVisibleFlag(boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    /**
     * Points are shifted like onGesture's; the root must be a BlockView to take scroll gestures.
     */
    public boolean onScrollGesture(UiEvent event) {
        ScrollGestureEvent gesture = (ScrollGestureEvent) event;
        if (inFrame) {
            gesture.startPoint.x -= pageRect.x;
            gesture.startPoint.y -= pageRect.y;
            gesture.currentPoint.x -= pageRect.x;
            gesture.currentPoint.y -= pageRect.y;
            gesture.endPoint.x -= pageRect.x;
            gesture.endPoint.y -= pageRect.y;
        }
        return rootView != null ? ((BlockView) rootView).onScrollGesture(gesture) : false;
    }

    public boolean putString(String key, String value) {
        if (stringMap == null) {
            stringMap = new HashMap<>();
        }
        stringMap.put(key, value);
        return true;
    }

    /**
     * Same default area and stack rule as getFrontBitmap, answering the stack's back bitmap.
     */
    public Bitmap getBackBitmap(Rect2 rect) {
        Bitmap bitmap;
        if (pageStack != null) {
            Rect2 area = rect == null ? new Rect2(0, 0, screenWidth / 2, screenHeight / 2) : rect;
            bitmap = pageStack.createBackBitmap(area);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Frees the page. destroyed is set early, so dispose will not run this again. Collections
     * holding entries are cleared and set to null, while empty ones are left in place. The root is
     * released through a dispatched ViewReleaseRequest before its reference is dropped, and
     * bitmaps are recycled last, after their canvases and painters are dropped.
     */
    public void release() {
        cancelTimer();
        destroyed = true;
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
            sensorManager = null;
        }
        if (background) {}
        if (sideMenus != null) {
            sideMenus.clear();
            sideMenus = null;
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        // The global page count is passed here, not a count remembered when this page was built.
        ImageCache.getInstance().release(getPageCounter());
        ViewReleaseRequest request = new ViewReleaseRequest();
        if (rootView != null) {
            request.view = rootView;
            MessageDispatcher.getInstance().sendMessage(3, request, GaeaManager.getAppContext());
        }
        if (viewsByName != null && !viewsByName.isEmpty()) {
            viewsByName.clear();
            viewsByName = null;
        }
        if (groupedViews != null && !groupedViews.isEmpty()) {
            groupedViews.clear();
            groupedViews = null;
        }
        if (viewsByTag != null && !viewsByTag.isEmpty()) {
            viewsByTag.clear();
            viewsByTag = null;
        }
        if (moduleData != null && !moduleData.isEmpty()) {
            moduleData.clear();
            moduleData = null;
        }
        if (jsFunctions != null && !jsFunctions.isEmpty()) {
            jsFunctions.clear();
            jsFunctions = null;
        }
        if (properties != null && !properties.isEmpty()) {
            properties.clear();
            properties = null;
        }
        if (imageCache != null && !imageCache.isEmpty()) {
            // Every cached bitmap not yet recycled is recycled before the map is dropped, so no
            // other holder may keep drawing them.
            for (Map.Entry entry : (Set<Map.Entry>) imageCache.entrySet()) {
                Bitmap value = (Bitmap) entry.getValue();
                if (value != null && !value.isRecycled()) {
                    value.recycle();
                }
            }
            imageCache.clear();
            imageCache = null;
        }
        if (childViews != null) {
            childViews.clear();
            childViews = null;
        }
        scriptBuffer = null;
        outputStream = null;
        tempView = null;
        if (htmlParser != null) {
            htmlParser.release();
            htmlParser = null;
        }
        rootView = null;
        scriptBuffer = null;
        focusView = null;
        activeView = null;
        if (arrayMap != null) {
            arrayMap.clear();
            arrayMap = null;
        }
        if (stringMap != null) {
            stringMap.clear();
            stringMap = null;
        }
        if (mapViews != null) {
            // Map holders clear their data and callbacks are released; both lists are emptied but
            // the fields stay.
            for (MapViewHolder holder : (List<MapViewHolder>) mapViews) {
                if (holder != null) {
                    holder.clearData();
                }
            }
            mapViews.clear();
        }
        if (mapCallbacks != null) {
            for (ViewPageCallback callback : (List<ViewPageCallback>) mapCallbacks) {
                if (callback != null) {
                    callback.release();
                }
            }
            mapCallbacks.clear();
        }
        if (!needsCleanup && menuBar != null && menuBar.isMenuOpen) {}
        frontCanvas = null;
        frontPainter = null;
        backCanvas = null;
        backPainter = null;
        if (backBitmap != null && !backBitmap.isRecycled()) {
            backBitmap.recycle();
            backBitmap = null;
        }
        if (frontBitmap != null && !frontBitmap.isRecycled()) {
            frontBitmap.recycle();
            frontBitmap = null;
        }
    }

    // 页面没有 body 节点时补一个
    public void ensureBody(Context context) {
        // The body is placed right after the first type 14 child or right before the first type 15
        // child, whichever comes first. For children of types [2, 14, 15] it goes in at index 2;
        // with neither type present no body is added.
        HtmlNode root = htmlParser.getRoot();
        int count = root.getChildCount();
        boolean hasBody = false;
        for (int i = 0; i < count; i++) {
            if (root.getChild(i).getType() == 3) {
                hasBody = true;
                break;
            }
        }
        if (!hasBody) {
            for (int i = 0; i < count; i++) {
                HtmlNode child = root.getChild(i);
                if (child.getType() == 14) {
                    HtmlNode body = new HtmlNode(root.getParser(), root, 0, 0);
                    body.type = 3;
                    body.name = "body";
                    ArrayList children = root.children;
                    children.add(i + 1, body);
                    return;
                }
                if (child.getType() == 15) {
                    HtmlNode body = new HtmlNode(root.getParser(), root, 0, 0);
                    body.type = 3;
                    body.name = "body";
                    ArrayList children = root.children;
                    children.add(i, body);
                    return;
                }
            }
        }
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * For a framed page, cancel points lose the pageRect origin. Focus and the pressed view are
     * dropped before the root handles the cancel.
     */
    public boolean onCancel(UiEvent event) {
        boolean result = false;
        CancelEvent cancelEvent = (CancelEvent) event;
        if (inFrame) {
            cancelEvent.x -= pageRect.x;
            cancelEvent.y -= pageRect.y;
        }
        if (rootView != null) {
            if (focusView != null) {
                focusView.requestFocus(false);
                focusView = null;
            }
            pressedView = null;
            result = rootView.onCancel(cancelEvent);
        }
        return result;
    }

    /**
     * Saves one view's value under the page url, group and view id, updating an existing record or
     * inserting a new one. Returns false without a page url, without the view, or when the view
     * has no value.
     */
    public boolean saveViewValue(String groupName, String viewId) {
        String path = pageUrl;
        if (path != null && path.length() > 0) {
            HtmlView2 view = findViewById(viewId);
            if (view != null) {
                String value = view.getValue();
                if (value != null) {
                    String valueType = view.getValueType();
                    ViewValue record = new ViewValue();
                    record.pagePath = path;
                    record.groupName = groupName;
                    record.viewId = viewId;
                    record.value = value;
                    record.valueType = valueType;
                    return ViewValueStore.getInstance((DbHelper) null).exists(path, groupName, viewId)
                            ? ViewValueStore.getInstance((DbHelper) null).update(record)
                            : ViewValueStore.getInstance((DbHelper) null).insert(record);
                }
            }
        }
        return false;
    }

    public Canvas getBackCanvas(Rect2 rect) {
        Canvas canvas;
        if (pageStack != null) {
            Rect2 area = rect == null ? new Rect2(0, 0, screenWidth / 2, screenHeight / 2) : rect;
            canvas = pageStack.getBackCanvas(area);
        } else {
            canvas = null;
        }
        return canvas;
    }

    public void detachViews() {
        for (int i = 0; i < childViews.size(); i++) {
            ((HtmlView2) childViews.get(i)).detach();
        }
    }

    /**
     * Parses styles under type 2 children in two passes: all linked files first (type 89, path
     * from attribute 216), then all inline blocks (type 88). Inline rules therefore always come
     * after linked ones.
     */
    public void loadStyles(Context context) {
        HtmlNode root = htmlParser.getRoot();
        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            HtmlNode child = root.getChild(i);
            if (child.getType() == 2 && child.getChildCount() > 0) {
                int subCount = child.getChildCount();
                // 外部样式文件
                for (int j = 0; j < subCount; j++) {
                    HtmlNode node = child.getChild(j);
                    StringBuffer buffer = new StringBuffer();
                    if (node.getType() == 89) {
                        String href = node.getAttributes().getString(216, "");
                        if (href.length() > 0) {
                            String path = AppUtil.resolvePath(appId, href, content, pushIdentifier, pageStack);
                            if (path.length() > 0) {
                                StringBuffer fileBuffer = new StringBuffer();
                                FileUtil.readInto(path, fileBuffer);
                                if (fileBuffer.toString().length() > 0) {
                                    buffer.append(fileBuffer.toString());
                                }
                            }
                        }
                    }
                    if (styleParser != null) {
                        styleParser.parse(buffer.toString(), isFullscreen());
                    }
                }
                // 内嵌样式
                for (int j = 0; j < subCount; j++) {
                    HtmlNode node = child.getChild(j);
                    StringBuffer buffer = new StringBuffer();
                    if (node.getType() == 88) {
                        HtmlNode textNode = node.getChild(0);
                        if (textNode != null) {
                            buffer.append(textNode.attributes.getString(201, ""));
                        }
                    }
                    if (styleParser != null && buffer.length() > 0) {
                        styleParser.parse(buffer.toString(), isFullscreen());
                    }
                }
            }
        }
    }

    /**
     * Only the first stored record is applied, and only when its view still exists.
     */
    public boolean restoreViewValue(String groupName, String viewId) {
        String path = pageUrl;
        if (path != null && path.length() > 0) {
            ArrayList records = ViewValueStore.getInstance((DbHelper) null)
                    .query(path, groupName, viewId);
            if (records != null && records.size() > 0) {
                ViewValue record = (ViewValue) records.get(0);
                HtmlView2 view = findViewById(record.viewId);
                if (view != null) {
                    view.setValue(record.value);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the map on first use, so a missing key gives null rather than failing.
     */
    public String[] getArray(String key) {
        if (arrayMap == null) {
            arrayMap = new HashMap<>();
        }
        return (String[]) arrayMap.get(key);
    }

    /**
     * Without forms the result is an empty FormData. A name that matches no form also gives an
     * empty one, and a null or empty name gives the first form's data.
     */
    public FormData getFormData(String formName) {
        FormData formData = new FormData();
        if (viewsByTag.containsKey("form")) {
            ArrayList forms = (ArrayList) viewsByTag.get("form");
            if (forms != null && forms.size() != 0) {
                if (formName != null && !formName.equals("")) {
                    int size = forms.size();
                    for (int i = 0; i < size; i++) {
                        FormView form = (FormView) forms.get(i);
                        if (form.getName().equals(formName)) {
                            return form.getFormData();
                        }
                    }
                    return formData;
                }
                formData = ((FormView) forms.get(0)).getFormData();
            }
        }
        return formData;
    }

    /**
     * Deletes the record matching page url, group and view id; without a page url nothing is
     * deleted.
     */
    public boolean deleteViewValue(String groupName, String viewId) {
        String path = pageUrl;
        boolean result;
        if (path != null && path.length() > 0) {
            ViewValue record = new ViewValue();
            record.pagePath = path;
            record.groupName = groupName;
            record.viewId = viewId;
            result = ViewValueStore.getInstance((DbHelper) null).delete(record);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * childViews is refilled from the current tree, which must happen after views are added or
     * removed so the loops over it see them.
     */
    public void collectAllViews() {
        childViews.clear();
        collectViews(rootView, childViews);
    }

    public void setScreenHeight(int screenHeight) {
        if (screenHeight > 0) {
            this.screenHeight = screenHeight;
        }
    }

    /**
     * The root must be a BlockView. The first type 35 child (the title node loadPage inserted)
     * shows the new title, and an Activity context also gets it as its window title.
     */
    public void setTitle(String title) {
        this.title = title;
        BlockView root = (BlockView) this.rootView;
        for (int i = 0; i < root.children.size(); i++) {
            HtmlView2 view = (HtmlView2) root.children.get(i);
            if (view.getType() == 35) {
                ((TitleBarView) view).setTitle(title);
                break;
            }
        }
        if (context instanceof Activity) {
            ((Activity) context).setTitle(this.title);
        }
    }

    public boolean hasViewValue(String groupName, String viewId) {
        String path = pageUrl;
        return path != null && path.length() > 0
                ? ViewValueStore.getInstance((DbHelper) null).exists(path, groupName, viewId) : false;
    }

    /**
     * When several views share an id, the last registered wins. After release the registry is null
     * and every lookup returns null.
     */
    public HtmlView2 findViewById(String id) {
        HtmlView2 view;
        if (viewsByName == null) {
            view = null;
        } else {
            ArrayList views = (ArrayList) viewsByName.get(id);
            view = views != null && views.size() > 0 ? (HtmlView2) views.get(views.size() - 1) : null;
        }
        return view;
    }

    public void setRawHeight(int rawHeight) {
        if (rawHeight > 0) {
            this.rawHeight = rawHeight;
        }
    }

    public ArrayList findViewGroup(String name) {
        return groupedViews != null ? (ArrayList) groupedViews.get(name) : null;
    }

    /**
     * GIF views stop their draw threads and marquees stop, with their stopped flag cleared as in
     * stopMarquees.
     */
    public void stopAnimations() {
        if (childViews != null) {
            for (int i = 0; i < childViews.size(); i++) {
                HtmlView2 view = (HtmlView2) childViews.get(i);
                if (view != null) {
                    if (view instanceof GifImgView) {
                        ((GifImgView) view).stopDrawThread();
                    } else if (view instanceof Marquee) {
                        Marquee marquee = (Marquee) view;
                        marquee.stop();
                        marquee.stopped = false;
                    }
                }
            }
        }
    }

    public void setScreenWidth(int screenWidth) {
        if (screenWidth > 0) {
            this.screenWidth = screenWidth;
        }
    }

    // 根据出错行号定位脚本所在文件及行号
    public String getScriptErrorInfo(int lineNumber) {
        String fileLabel = StringResources.getString("exmobi_res_msg_jserrorfilename", context);
        String lineLabel = StringResources.getString("exmobi_res_msg_jserrorlinenumber", context);
        String functionLabel = StringResources.getString("exmobi_res_msg_jserrorfunctionname", context);
        String notFound = StringResources.getString("exmobi_res_msg_jserrornotget", context);
        String info;
        if (lineNumber <= 1) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(fileLabel).append(pageUrl);
            buffer.append("\r\n").append(lineLabel).append(notFound);
            buffer.append("\r\n").append(functionLabel).append(lastScript);
            info = buffer.toString();
        } else if (htmlParser == null) {
            info = "";
        } else {
            HtmlNode root = htmlParser.getRoot();
            int count = root.getChildCount();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < count; i++) {
                HtmlNode child = root.getChild(i);
                if (child.getType() == 2 && child.getChildCount() > 0) {
                    int subCount = child.getChildCount();
                    for (int j = 0; j < subCount; j++) {
                        HtmlNode node = child.getChild(j);
                        if (node.getType() == 87) {
                            String src = node.attributes.getString(253, "");
                            if (src.length() > 0) {
                                String path = AppUtil.resolvePath(appId, src, content, pushIdentifier, pageStack);
                                String text = FileUtil.readText(path, GaeaManager.getAppContext());
                                int lines = AppUtil.countLines(text) + 1;
                                buffer.append(text).append("\r\n");
                                int scriptLines = lines + 1;
                                if (lineNumber - scriptLines <= 0) {
                                    StringBuffer result = new StringBuffer();
                                    result.append(fileLabel).append(path);
                                    result.append("\r\n").append(lineLabel).append(lineNumber);
                                    result.append("\r\n").append(functionLabel).append(lastScript);
                                    return result.toString();
                                }
                                lineNumber -= scriptLines;
                            } else if (node.getChildCount() > 0) {
                                String pageSource = htmlParser.getSource();
                                String text = node.getChild(0).attributes.getString(201, "");
                                // Inline lines are reported relative to the page. The offset is
                                // the line count before the first "<![CDATA[" in the page source;
                                // when there is none (start 8), the remaining nodes of this group
                                // are skipped.
                                int start = pageSource.indexOf("<![CDATA[") + 9;
                                if (start < 9) {
                                    break;
                                }
                                int offset = AppUtil.countLines(pageSource.substring(0, start));
                                if (text.length() > 0) {
                                    int lines = AppUtil.countLines(text);
                                    buffer.append(text).append("\r\n");
                                    // An inline block spans its line count plus 1. With 5 lines, a
                                    // remaining line of 3 falls inside and is reported as 3 plus
                                    // the offset.
                                    int scriptLines = lines + 1;
                                    if (lineNumber - scriptLines <= 0) {
                                        StringBuffer result = new StringBuffer();
                                        result.append(fileLabel).append(pageUrl);
                                        result.append("\r\n").append(lineLabel).append(lineNumber + offset);
                                        result.append("\r\n").append(functionLabel).append(lastScript);
                                        return result.toString();
                                    }
                                    lineNumber -= scriptLines;
                                }
                            }
                        }
                    }
                }
            }
            info = "";
        }
        return info;
    }

    public ArrayList findViewsByTag(String tagType) {
        return viewsByTag == null ? null : (ArrayList) viewsByTag.get(tagType);
    }

    // 同名单选框只保留第一个选中项
    public void initRadioGroups() {
        // Group names match ignoring case, and radios without a name are kept apart. In group "a"
        // checked as [false, true, true locked, true], index 1 stays checked, the locked one stays
        // too and the last is unchecked.
        ArrayList radios = findViewsByTag(TagTypes.nameOf(127));
        ArrayList ungrouped = new ArrayList<>();
        if (radios != null && radios.size() > 0) {
            HashMap groups = new HashMap<>();
            for (int i = 0; i < radios.size(); i++) {
                HtmlView2 view = (HtmlView2) radios.get(i);
                RadioView radio = (RadioView) view;
                Iterator iterator = groups.entrySet().iterator();
                boolean grouped = false;
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    if (key != null && radio.groupName.length() > 0 && key.equalsIgnoreCase(radio.groupName)) {
                        ((ArrayList) entry.getValue()).add(view);
                        grouped = true;
                        break;
                    }
                }
                if (!grouped) {
                    String groupName = radio.groupName;
                    if (groupName.length() > 0) {
                        ArrayList group = new ArrayList<>();
                        group.add(view);
                        groups.put(groupName, group);
                    } else {
                        ungrouped.add(view);
                    }
                }
            }
            for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
                ArrayList group = (ArrayList) entry.getValue();
                int firstChecked = -1;
                for (int i = 0; i < group.size(); i++) {
                    RadioView radio = (RadioView) (HtmlView2) group.get(i);
                    if (firstChecked == -1 && radio.checked) {
                        firstChecked = i;
                    }
                    if (firstChecked != -1 && radio.checked && i > firstChecked && !radio.locked) {
                        radio.checked = false;
                    }
                }
            }
            // State is applied to every radio, then one non-recursive relayout and repaint of the
            // root shows the result.
            for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
                ArrayList group = (ArrayList) entry.getValue();
                for (int i = 0; i < group.size(); i++) {
                    ((RadioView) (HtmlView2) group.get(i)).applyState();
                }
            }
            for (int i = 0; i < ungrouped.size(); i++) {
                ((RadioView) (HtmlView2) ungrouped.get(i)).applyState();
            }
            if (rootView != null) {
                RedrawRequest request = new RedrawRequest();
                request.needLayout = true;
                request.needRepaint = true;
                request.recursive = false;
                rootView.refreshView(request);
            }
        }
    }

    public HtmlParser getHtmlParser() {
        return htmlParser;
    }

    /**
     * Reads from the same stack setSessionValue would write to, with "" for a missing key.
     */
    public String getSessionValue(String key) {
        PageStack stack = ((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack();
        String value;
        if (!stack.appId.equalsIgnoreCase(appId) && pageStack != null) {
            value = (String) pageStack.extras.get(key);
            if (value == null) {
                value = "";
            }
        } else {
            value = (String) stack.extras.get(key);
            if (value == null) {
                value = "";
            }
        }
        return value;
    }

    public String getString(String key) {
        return stringMap != null && key != null ? (String) stringMap.get(key) : null;
    }

    // 根据页面的弹出样式计算显示区域
    public void fitSizeToWindow() {
        // Without a frame style but with a fixed width, the rect is computed from the fixed size.
        // Otherwise the parsed style sets modal and zoomX, and a missing size defaults to three
        // quarters of the screen, capped at the screen. On a 480 x 800 screen that is 360 x 600.
        int width = AppConfig2.getInstance().getScreenWidth();
        int height = AppConfig2.getInstance().getScreenHeight();
        if (frameStyle == null) {
            frameStyle = "";
        }
        if (frameStyle.length() <= 0 && fixedWidth > 0) {
            AppUtil.computeFrameRect(pageRect, fixedWidth, fixedHeight, false, null, this);
        } else {
            FrameStyle style = new FrameStyle(this);
            AppUtil.parseFrameStyle(frameStyle, isFullscreen(), getAppType(), style);
            modal = style.modal;
            zoomX = style.zoom;
            Size size = new Size(style.width, style.height);
            if (size.width <= 0) {
                size.width = width * 3 / 4;
            }
            if (size.width > width) {
                size.width = width;
            }
            if (size.height <= 0) {
                size.height = height * 3 / 4;
            }
            if (size.height > height) {
                size.height = height;
            }
            pageRect.width = size.width;
            pageRect.height = size.height;
            // Positions are tried in this order, and the first word found in the position text
            // wins; "top left" is treated as top and centered horizontally. Text matching none
            // keeps the previous x and y.
            if (style.anchored) {
                alignToAnchor(pageRect);
            } else if (style.position.indexOf("normal") >= 0) {
                pageRect.x = (width - size.width) / 2;
                pageRect.y = (height - size.height) / 2;
            } else if (style.position.indexOf("top") >= 0) {
                pageRect.x = (width - size.width) / 2;
                pageRect.y = 0;
            } else if (style.position.indexOf("right") >= 0) {
                pageRect.x = width - size.width;
                pageRect.y = (height - size.height) / 2;
            } else if (style.position.indexOf("bottom") >= 0) {
                pageRect.x = (width - size.width) / 2;
                pageRect.y = height - size.height;
            } else if (style.position.indexOf("left") >= 0) {
                pageRect.x = 0;
                pageRect.y = (height - size.height) / 2;
            } else if (style.position.indexOf("owndefine") >= 0) {
                pageRect.x = style.x;
                pageRect.y = style.y;
            } else if (style.position.indexOf("position") >= 0) {
                // Offsets of 0 or more count. With right 20 and width 360 on a 480-wide screen, x
                // is 100; with no offsets the rect is centered.
                if (style.top >= 0) {
                    pageRect.y = style.top;
                } else if (style.bottom >= 0) {
                    pageRect.y = height - style.bottom - size.height;
                } else {
                    pageRect.y = (height - size.height) / 2;
                }
                if (style.left >= 0) {
                    pageRect.x = style.left;
                } else if (style.right >= 0) {
                    pageRect.x = width - style.right - size.width;
                } else {
                    pageRect.x = (width - size.width) / 2;
                }
            }
        }
    }

    /**
     * Returns "" without an array map or key. Otherwise each value is wrapped in single quotes
     * inside square brackets, with no escaping, and a key with no array gives "[]".
     */
    public String getArrayLiteral(String key) {
        StringBuffer buffer = new StringBuffer();
        if (arrayMap != null && key != null) {
            buffer.append("[");
            String[] values = (String[]) arrayMap.get(key);
            if (values != null) {
                for (String value : values) {
                    buffer.append("'").append(value).append("'").append(",");
                }
            }
            if (buffer.length() > 1) {
                buffer.substring(0, buffer.length() - 2);
            }
            buffer.append("]");
        }
        return buffer.toString();
    }

    public void lockLayout() {
        layoutPending = true;
    }

    /**
     * Only a pending lock triggers the relayout, so repeated unlocks refresh once.
     */
    public void unlockLayout() {
        if (layoutPending) {
            layoutPending = false;
            if (rootView != null) {
                RedrawRequest request = new RedrawRequest();
                request.needLayout = true;
                request.needRepaint = true;
                rootView.refreshView(request);
            }
        }
    }

    public boolean removeString(String key) {
        if (stringMap != null) {
            stringMap.remove(key);
        }
        return true;
    }

    /**
     * A web page destroys every web view in the manager's added list, not only views of this page.
     * The destroy hooks then run on the UI path, and the engine is told it is destroyed and
     * detached from all its aliases.
     */
    public void handleDestroy() {
        if (webPage) {
            for (ViewHolder holder : (ArrayList<ViewHolder>) ((PageManager) MessageDispatcher.getInstance()
                    .getManager(0)).addedViews) {
                if (holder.view instanceof ExmobiWebView) {
                    ((ExmobiWebView) holder.view).destroy();
                }
            }
        }
        try {
            if (jsScript != null && onDestroyJs != null && onDestroyJs.length() > 0) {
                jsScript.callUIJSFunction(onDestroyJs);
            }
            Function function = (Function) jsFunctions.get("ondestroy");
            if (function != null) {
                jsScript.callUIJSFunction(function, new Object[0]);
            }
            if (jsScript != null) {
                jsScript.onDestroyed();
                setJsScript(null);
            }
        } catch (Exception e) {
            Log.e("HtmlPage", "onDestroy(): " + e.getMessage());
        }
    }

    public boolean removeArray(String key) {
        if (arrayMap != null) {
            arrayMap.remove(key);
        }
        return true;
    }

    /**
     * Script text runs before the function. The page manager is notified in a separate try, so a
     * failing hook still lets native views resume.
     */
    public void callActivate() {
        try {
            if (jsScript != null && onActivateJs != null && onActivateJs.length() > 0) {
                jsScript.callJSFunction(onActivateJs);
            }
            Function function = (Function) jsFunctions.get("onactivate");
            if (function != null) {
                jsScript.callJSFunction(function, new Object[0]);
            }
        } catch (Exception e) {
            Log.e("HtmlPage", "onActivate(): " + e.getMessage());
        }
        try {
            PageManager pageManager = (PageManager) MessageDispatcher.getInstance().getManager(0);
            if (pageManager != null) {
                pageManager.notifyPageResume(this);
            }
        } catch (Exception e) {
            Log.e("HtmlPage", "native onStart(): " + e.getMessage());
        }
    }

    /**
     * Checks for any stored record of the group by passing null as the view id.
     */
    public boolean hasGroupValues(String groupName) {
        String path = pageUrl;
        return path != null && path.length() > 0
                ? ViewValueStore.getInstance((DbHelper) null).exists(path, groupName, null)
                : false;
    }

    /**
     * Mirror of callActivate: inactivate hooks, then the manager is told to suspend the page's
     * native views.
     */
    public void callInactivate() {
        try {
            if (jsScript != null && onInactivateJs != null && onInactivateJs.length() > 0) {
                jsScript.callJSFunction(onInactivateJs);
            }
            Function function = (Function) jsFunctions.get("oninactivate");
            if (function != null) {
                jsScript.callJSFunction(function, new Object[0]);
            }
        } catch (Exception e) {
            Log.e("HtmlPage", "onActivate(): " + e.getMessage());
        }
        try {
            PageManager pageManager = (PageManager) MessageDispatcher.getInstance().getManager(0);
            if (pageManager != null) {
                pageManager.notifyPageSuspend(this);
            }
        } catch (Exception e) {
            Log.e("HtmlPage", "native onStart(): " + e.getMessage());
        }
    }

    /**
     * The record carries no view id, so the store is asked to delete by page url and group.
     */
    public boolean deleteGroupValues(String groupName) {
        String path = pageUrl;
        boolean result;
        if (path != null && path.length() > 0) {
            ViewValue record = new ViewValue();
            record.pagePath = path;
            record.groupName = groupName;
            result = ViewValueStore.getInstance((DbHelper) null).delete(record);
        } else {
            result = false;
        }
        return result;
    }

    public ScreenView getScreenView() {
        return screenView;
    }

    /**
     * Saves every collected view that has an id and a value. The result reflects only the last
     * save: saves of true, true and false give false, and no savable views give false.
     */
    public boolean saveGroupValues(String groupName) {
        String path = pageUrl;
        boolean result;
        if (path != null && path.length() > 0) {
            ArrayList views = childViews;
            result = false;
            for (int i = 0; i < views.size(); i++) {
                HtmlView2 view = (HtmlView2) views.get(i);
                String value = view.getValue();
                String viewId = view.getId();
                if (value != null && viewId != null && viewId.length() > 0) {
                    String valueType = view.getValueType();
                    ViewValue record = new ViewValue();
                    record.pagePath = path;
                    record.groupName = groupName;
                    record.viewId = viewId;
                    record.value = value;
                    record.valueType = valueType;
                    result = ViewValueStore.getInstance((DbHelper) null).exists(path, groupName, viewId)
                            ? ViewValueStore.getInstance((DbHelper) null).update(record)
                            : ViewValueStore.getInstance((DbHelper) null).insert(record);
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    public AbsoluteLayout getMapLayer() {
        return mapLayer;
    }

    /**
     * Applies every stored record whose view still exists and returns true whenever a page url is
     * set, even if no view matched.
     */
    public boolean restoreGroupValues(String groupName) {
        boolean result = false;
        String path = pageUrl;
        if (path != null && path.length() > 0) {
            ArrayList records = ViewValueStore.getInstance((DbHelper) null)
                    .query(path, groupName, null);
            for (int i = 0; i < records.size(); i++) {
                ViewValue record = (ViewValue) records.get(i);
                HtmlView2 view = findViewById(record.viewId);
                if (view != null) {
                    view.setValue(record.value);
                }
            }
            result = true;
        }
        return result;
    }

    public ScreenView getSecondScreen() {
        return secondScreen;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getRawHeight() {
        return rawHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public Context getHostContext() {
        return context;
    }

    public boolean isVisibleFlag() {
        return visibleFlag;
    }

    // ===== 页面组 (HtmlPage) 与各视图使用的页面成员 =====

    /** Receives the side switches of a page group. */
    public interface SwitchListener {
        void onLeftSwitch();

        void onRightSwitch();

        void onClose(int activeSide);
    }

    /** The map SDK whose view the current page shows. */
    public static MapEngine mapEngine;
    /** Which page of a group is shown: 0 main, 1 left, 2 right. */
    public int activeSide;
    public int layoutFlags;
    public int pageMode;
    /** Name of the page within its group: "main", "left" or "right". */
    public String pageName = "";
    public String extra = "";
    public String titleText;
    public String widthSpec;
    /** Script (or function name) a page group's one-second timer runs on this page. */
    public String timerAction;
    public String timerTarget;
    /** Script callback (a Function or script text) that receives the page's result. */
    public Object callback;
    public Object dataSource;
    public Object listener;
    public Object resourceCache;
    public Object settings;
    public View attachedView;
    public OpenMode openMode = OpenMode.push;
    /** The parsed document of a page group's frame page. */
    public HtmlParser parser;
    public SwitchListener switchListener;
    public Point touchStart = new Point();
    public Point touchLast = new Point();
    public boolean touchLocked;
    public boolean swipeEnabled;
    public boolean fixedHeader;
    public boolean suspended;
    public boolean pendingMapLoad;
    public boolean pendingWebLoad;
    // ----- state that the page stack keeps on the page -----
    public boolean busy;
    public boolean isPopup;
    public boolean isCurrent;
    public boolean ready;
    public boolean inAnimation;
    public int animationFrame;
    public boolean customTransition;
    public String openAnimationName;
    public String closeAnimationName;
    public boolean popupAutoClose;
    public boolean coveredByPopup;
    public boolean dimBackground;
    /** Opacity (0..1) of the veil drawn over the page while a popup covers it. */
    public double dimAlpha;
    public double savedDimAlpha;
    public boolean touchInside;
    public boolean cacheable;
    public int pageType;
    public Object openFlag;
    public Object cacheData;
    public Object extraParams;
    public Object userData;
    public EventModule eventModule;
    /** The id written on the page element, that theme rules of the page are looked up by. */
    public String styleSheet;
    public ByteArrayOutputStream postData;
    public boolean keyboardShown;
    // ----- state that the page's views keep on the page -----
    /** The views that took a numbered slot of the page, by slot. */
    public HashMap indexMap = new HashMap();
    public HtmlView2 eventTarget;
    public HtmlView2 hoverView;
    public HtmlView2 popupOwner;
    public ExmobiWebView activeWebView;
    public ExmobiWebView backMonitorView;
    public NativeComponentView nativeComponentView;
    public boolean hasNativeComponent;
    public boolean hasWebView;
    public boolean webViewDisplayed;
    public boolean hasMapView;
    public boolean transparent;
    public boolean popup;
    public boolean layoutChanged;
    public boolean scrollScriptsSet;
    public boolean switchEnabled = true;
    public int keyboardOffset;
    public int previousKeyboardOffset;
    public int savedScrollOffset;
    public int scrollOffsetY;
    public int zoomFontSize;
    public String signatureParam = "";
    public String bgSound = "";
    public String bgSoundLoop = "";
    public boolean bgSoundAutoPlay;

    /** The page's open and close transitions (AppUtil.parseOpenAnimation values; 11 none, -1 not set yet). */
    public int openAnimation = -1;
    public int closeAnimation = -1;
    /** Whether the page stays above the pages opened after it in its stack. */
    public boolean keepOnTop;
    /** The page, control and transition named by the template request that opened this popup page. */
    public Object openerName;
    public Object openerId;
    public Object parentControl;
    public Object transitionFrom;
    public Object transitionTo;
    public Object transitionDuration;
    /** The transition playing on the page, drawn by the root in place of the background while it runs. */
    public PageTransition transition;
    /** Takes the page's pushes first while it traces them (see EventBroadcastReceiver). */
    public SocTracker socTracker;
    /** Whether the page is shown in a row of a parent page, and that row. */
    public boolean hasParentRow;
    public PageRow parentRow;
    /** The title bar's virtual menu button: whether the page has it and shows it, and its
     *  background colour, border colour and line width. */
    public boolean hasTitleMenuButton;
    public boolean titleMenuButtonShown;
    public int titleMenuButtonBgColor;
    public int titleMenuButtonBorderColor;
    public int titleMenuButtonLineWidth;

    /** Whether the page has an overlay screen laid over it (for its menus and popups). */
    public boolean hasOverlay() {
        return secondScreen != null;
    }

    /** Whether a popup of the page (its option menu) is open on the overlay screen. */
    public boolean isOverlayShown() {
        return optionPopup != null;
    }

    /** The Android web view of the page's web view element, or null when the page has none. */
    public android.webkit.WebView getWebView() {
        return webView != null ? webView.webView : null;
    }

    /** How the page lays out its sizes (DisplayMode), and the mode it returns to when shown again. */
    public int displayMode = DisplayMode.DEFAULT;
    public int defaultDisplayMode = DisplayMode.DEFAULT;

    public int getDisplayMode() {
        return displayMode;
    }

    /** The ends of a scroll that a view's scroll handler reports to its container. */
    public static final int SCROLL_TOP = 1;
    public static final int SCROLL_BOTTOM = 2;

    /**
     * The response of a request the page itself sent (not its script): a good response's body
     * becomes the page's new content, loaded and drawn again as a reload does.
     */
    public void onAjaxResponse(NetResponse response) {
        // Only a 200 response with a body is loaded; anything else leaves the page as it is.
        if (response.status != 200 || response.data == null || response.data.length == 0) {
            return;
        }
        String html;
        try {
            // A named charset decodes the body; an empty or unsupported one falls back to the
            // platform default charset.
            html = response.charset != null && response.charset.length() > 0
                    ? new String(response.data, response.charset) : new String(response.data);
        } catch (java.io.UnsupportedEncodingException e) {
            html = new String(response.data);
        }
        Context appContext = GaeaManager.getAppContext();
        // Unlike reload, frame state and the tag and group registries are not reset first;
        // loadPage clears only the id registry.
        loadHtml(AppUtil.preprocessSource(html, appContext, appId), false, appContext,
                AppUtil.getScreenWidth(), AppUtil.getScreenHeight());
        PageReadyEvent readyEvent = new PageReadyEvent();
        readyEvent.page = this;
        GaeaManager.getInstance().postEvent(readyEvent);
    }

    /** The page's list view, which its pull-refresh container scrolls and refreshes. */
    public ListView2 listView;

    public void setKeepOnTop(boolean keepOnTop) {
        this.keepOnTop = keepOnTop;
    }

    /** Stops what the page still has loading as it closes: its refresh timer and its web view's load. */
    public void cancelRequests() {
        // Stops the refresh timer and the web view's loading, but leaves the rest of the page in
        // place.
        cancelTimer();
        if (webView != null && webView.webView != null) {
            webView.webView.stopLoading();
        }
    }

    /** Set by the canvas once it has cleared itself for the page; the page draws from then on. */
    public boolean drawReady;
    private boolean activeState;

    /** The page's script engine, also under the names the views and network code read it by. */
    public JScript jsEngine;
    public JScript script;
    public JScript scriptEngine;
    public JScript jscript;

    /**
     * The only place the engine is assigned after construction: all five names get the same
     * engine, and handleDestroy passes null to clear them together.
     */
    private void setJsScript(JScript engine) {
        jsScript = engine;
        jsEngine = engine;
        script = engine;
        scriptEngine = engine;
        jscript = engine;
    }

    /** Stops the page's view timer with this id. */
    public void stopTimer(int timerId) {
        ViewManager2.getInstance().stopTimer(timerId);
    }

    /** Resets the state shared by all pages before a new page group starts. */
    public static void initStatics() {
        inputLocked = false;
        pendingAction = PendingAction.None;
    }

    public boolean handleLoad(ClosePageRequest request) {
        return dispatchFocus(request);
    }

    public boolean handleFocus(HoverEvent event) {
        return onHover(event);
    }

    public boolean handleInput(KeyDownEvent event) {
        return onKeyDown(event, context);
    }

    /** A key the activity passes on (KeyEvent2) goes to the page as a key going down. */
    @Override
    public boolean onKeyAction(KeyEvent2 event, Context context) {
        KeyDownEvent down = new KeyDownEvent();
        down.keyCode = event.keyCode;
        return onKeyDown(down, context);
    }

    public boolean handleSelect(KeyUpEvent event) {
        return onKeyUp(event, context);
    }

    public boolean handleTouch(ClickEvent event, Context context) {
        return rootView != null && rootView.onEvent(event, context);
    }

    public boolean handleTouchEnd(KeyEvent2 event, Context context) {
        return onKey(event);
    }

    public boolean handleClick2(ClickEvent2 event) {
        return rootView != null && rootView.onEvent(event);
    }

    /** Sends an app open request raised on this page on to the app manager. */
    public boolean handleAppOpen(AppOpenRequest request) {
        // The request is stamped with this page before it is sent as event 1.
        request.page = this;
        sendEvent(1, request, context);
        return true;
    }

    /** A click the page manager routes to the page (ClickEvent2). */
    public boolean handleRequest(ActionEvent event) {
        return handleClick2((ClickEvent2) event);
    }

    /** An app open request the page manager routes to the page. */
    public boolean handleAction(ActionEvent event) {
        return handleAppOpen((AppOpenRequest) event);
    }

    /** A tap the page manager routes to the page (TapEvent). */
    public boolean handleSubmit(ActionEvent event) {
        return handleTap((TapEvent) event);
    }

    public boolean handleScroll(PressEvent event) {
        return rootView != null && rootView.onEvent(event);
    }

    public boolean handleDrag(TouchDownEvent event) {
        return onTouchDown(event);
    }

    public boolean handleSwipe(TouchMoveEvent event) {
        return onTouchMove(event);
    }

    public boolean handleFling(TouchUpEvent event) {
        return onTouchUp(event);
    }

    public boolean handleTap(TapEvent event) {
        return onTap(event);
    }

    /** Starts the page again after it became the shown page (changes 2: its side was switched to). */
    public void applyToCurrent(int changes, boolean checkOnly) {
        handleStart(changes, checkOnly);
    }

    public void attachContext(Context context) {
        this.context = context;
    }

    /**
     * The background flag does not change what runs; only active chooses between the activate and
     * inactivate hooks.
     */
    public void setPageActive(boolean active, boolean background) {
        if (active) {
            callActivate();
        } else {
            callInactivate();
        }
    }

    public void activateCurrent() {
        callActivate();
    }

    public void onActivate2() {
        callActivate();
    }

    public void onDeactivate() {
        callInactivate();
    }

    public void onStop2() {
        handleStop(false, false);
    }

    public void onDestroy2() {
        handleDestroy();
    }

    /** Releases the page; a second call does nothing. */
    public void dispose() {
        // release sets destroyed, so a second dispose does nothing.
        if (!destroyed) {
            release();
        }
    }

    public void onPause() {
        stopAnimations();
        suspendNativeViews();
    }

    public void onResume() {
        resumeNativeViews();
    }

    public void onShow() {
        setVisibleFlag(true);
        resumeNativeViews();
    }

    public void onHide() {
        setVisibleFlag(false);
        suspendNativeViews();
    }

    public void pauseAll() {
        stopMarquees();
        stopAnimations();
        suspendNativeViews();
    }

    /** The page has loaded (again, with restart): its onload script runs, as {@link #handleLoad}. */
    public void startRefresh(boolean restart) {
        handleLoad(restart);
    }

    /** Lays the page out and draws it again. */
    public void refreshCurrent() {
        // forceRedraw lets drawPage draw the page even when it is not current or not yet started.
        needLayout = true;
        forceRedraw = true;
        if (rootView != null) {
            RedrawRequest request = new RedrawRequest();
            request.needLayout = true;
            request.needRepaint = true;
            rootView.refreshView(request);
        }
    }

    public void bringToFront() {
        if (screenView != null) {
            screenView.bringToFront();
        }
    }

    public HtmlParser getCurrentView() {
        return htmlParser;
    }

    public List getViewCallbacks() {
        return mapCallbacks;
    }

    public void setSize(Size size) {
        setPageSize(size);
    }

    public boolean load(String html, boolean lazyScript, Context context, int width, int height) {
        return loadHtml(html, lazyScript, context, width, height);
    }

    /** Draws the page into the window area. */
    public void onPageData(Painter painter, Rect2 clip, Context context, Callback callback) {
        drawPage(painter, clip, context, callback);
    }

    /** Shows a parsed page document in this page. */
    public boolean handleResponse(HtmlParser parser, boolean lazyScript, Context context, int width, int height) {
        return loadPage(parser, lazyScript, context, width, height);
    }

    /** The address list a script stored on this page under the name. */
    public String[] getPageUrls(String name) {
        return getArray(name);
    }

    public boolean openPageLink(LinkAction link, HtmlView2 view, boolean isApp, Context context) {
        return handleLink(link, view, isApp, context);
    }

    /**
     * The context that page resources (images, files) load with: the activity on top, or the
     * application while no activity is shown.
     */
    public static Context getCurrentContext() {
        // The top activity is preferred so that activity-bound resources load with it; the
        // application context is used only while no activity is shown.
        Activity activity = GaeaManager.getTopActivity();
        return activity != null ? activity : GaeaManager.getAppContext();
    }

    public static Context getCurrent() {
        return getCurrentContext();
    }

    public static Context currentContext() {
        return getCurrentContext();
    }

    public static Context getLoadContext() {
        return getCurrentContext();
    }

    public static Context getImageContext() {
        return getCurrentContext();
    }

    public static Context getPageContext() {
        return getCurrentContext();
    }

    public static Context getCurrentApp() {
        return getCurrentContext();
    }

    public static Context getAppPath() {
        return getCurrentContext();
    }

    public static Context getAppContext() {
        return getCurrentContext();
    }

    public static Context getContext() {
        return getCurrentContext();
    }

    /** The activity on top, or null while none is shown. */
    public static Activity getActivity() {
        return GaeaManager.getTopActivity();
    }

    public static Context current() {
        return getCurrentContext();
    }

    /** The page shown on top of the current page stack, or null. */
    public static HtmlPage2 getCurrentPage() {
        // Null when no page manager or stack exists.
        PageManager pageManager = (PageManager) MessageDispatcher.getInstance().getManager(0);
        PageStack stack = pageManager != null ? pageManager.currentStack() : null;
        return stack != null ? stack.getCurrentPage() : null;
    }

    /** The screen view that shows this page. */
    public ScreenView getPageView() {
        return screenView;
    }

    public ScreenView getHostView() {
        return screenView;
    }

    /** The page's picture of an area, drawn off screen. */
    public Bitmap getSnapshot(Rect2 rect) {
        return getFrontBitmap(rect);
    }

    public Canvas getSnapshotCanvas(Rect2 rect) {
        return getFrontCanvas(rect);
    }

    public Canvas getCanvas(Rect2 rect) {
        return getFrontCanvas(rect);
    }

    /** Lays the page's views out again at the page size. */
    public void relayout() {
        // Uses the layoutWidth and layoutHeight stored by loadPage, not the current window, and
        // lays out only a BlockView root.
        needLayout = true;
        if (rootView instanceof BlockView) {
            rootView.onLayout(layoutWidth, layoutHeight, -1, -1, context);
            ((BlockView) rootView).onMeasure(new Size(layoutWidth, layoutHeight), context);
        }
    }

    public void refresh() {
        refreshCurrent();
    }

    public void invalidate() {
        refreshCurrent();
    }

    /** Hides the page as another one opens over it; with keepState it stays started. */
    public void hide(boolean animate, boolean keepState) {
        // handleStop is told the page is hiding, so started stays as it is whatever keepState
        // holds; native views then pause.
        handleStop(true, keepState);
        onHide();
    }

    /** Runs the page's destroy handlers and releases it. */
    public void destroy() {
        // Destroy hooks run while the engine still exists; release follows only if the page was
        // not already released.
        handleDestroy();
        dispose();
    }

    /** The parsed document of the page. */
    public HtmlParser getDocument() {
        return htmlParser;
    }

    public HtmlView2 findView(String id) {
        return findViewById(id);
    }

    public HtmlView2 findElement(String id) {
        return findViewById(id);
    }

    public HtmlView2 getElementById(String id) {
        return findViewById(id);
    }

    /** The views registered under a name (the members of a radio group, for example). */
    public ArrayList getElementsByName(String name) {
        return findViewGroup(name);
    }

    public Size getViewportSize() {
        return viewportSize;
    }

    public int getViewportHeight() {
        // Returns 0 rather than failing when no viewport size is set.
        return viewportSize != null ? viewportSize.height : 0;
    }

    /** Whether the page's lengths scale with the screen (a full-screen page). */
    public boolean isScaled() {
        return isFullscreen();
    }

    public void layoutPage() {
        relayout();
    }

    public void invalidateLayout() {
        relayout();
    }

    /** Collects the page's views again after views were added or removed. */
    public void refreshFocusList() {
        collectAllViews();
    }

    /** The page's script engine. */
    public JScript getScript() {
        return jsScript;
    }

    public JScript getJScript() {
        return jsScript;
    }

    public JScript getJsContext() {
        return jsScript;
    }

    public JScript getScriptEngine() {
        return jsScript;
    }

    public ScreenView getScreen() {
        return screenView;
    }

    public void setScreen(ScreenView screenView) {
        setScreenView(screenView);
    }

    /** The screen laid over the page's own screen (a second canvas), if any. */
    public ScreenView getOverlayScreen() {
        return secondScreen;
    }

    public void setOverlayScreen(ScreenView screen) {
        setSecondScreen(screen);
    }

    /**
     * Follows a link item of a view (its url, target, file name and charset) as handleLink does.
     */
    public boolean openLink(AttrItem item, HtmlView2 view, boolean isApp, Context context) {
        // The link takes the item's name as url and its type as target. An item with an empty
        // value uses the page's app id, and file name and charset are copied before the link is
        // followed.
        if (item == null) {
            return false;
        }
        // The views make the item as (url, target code, app id): its name, type and value.
        LinkAction link = new LinkAction();
        link.url = item.name;
        link.target = item.type;
        link.appId = item.value != null && item.value.length() > 0 ? item.value : appId;
        link.fileName = item.fileName;
        link.charset = item.charset;
        return handleLink(link, view, isApp, context);
    }

    /**
     * Called once a second by RefreshTask: fires the page's activate or inactivate handlers when it
     * has been shown or hidden since the last call.
     */
    public void checkActivation() {
        // activeState starts false, so the first call that finds the page visible, not hidden and
        // not suspended runs the activate hooks; later calls run a hook only when that state
        // flips.
        boolean active = visibleFlag && !hidden && !suspended;
        if (active != activeState) {
            activeState = active;
            dispatchActivation(!active);
        }
    }

    // ----- state the page's views keep on the page (read and written by the views) -----
    /** Set while the page draws itself into a snapshot rather than to the screen. */
    public boolean capturing;
    /** The page draws its overlay children (type 28) in a layer step of their own. */
    public boolean layered;
    /** A view drawn behind the root's children instead of the root's own background. */
    public HtmlView2 backgroundView;
    /** The body background of an embedded page: its image, fill mode and colour. */
    public boolean hasBodyImage;
    public String bodyBgImage;
    public int bodyBgMode;
    public int bodyBgColor;
    /** The style text of the page body, whose background properties the root takes over. */
    public String bodyStyle;
    /** The farthest the page may be scrolled up while the keyboard is shown. */
    public int maxScrollOffset;
    /** Only views marked needsMeasure are laid out again. */
    public boolean partialLayout;
    /** The screen turned since the page was last laid out. */
    public boolean orientationChanged;
    public int backAppMode;
    /** Pages shown over this one (a dialog, a select list, an overlay), or null. */
    public HtmlPage2 dialogPage;
    public HtmlPage2 selectPage;
    public HtmlPage2 overlayPage;
    public boolean dialogShowing;
    /** An offset added to touch points of the page's popups. */
    public boolean hasOffset;
    public Point offset = new Point();
    public boolean isJsonPage;
    /** Scroll state the page's scroll containers share with the page. */
    public boolean keepScrollOffset;
    public boolean nestedScroll;
    public boolean showScrollbars;
    public boolean syncScroll;
    public int scrollMode;
    public int touchMode;
    public int loadState;
    /** Flags that the page's views put on their data requests. */
    public int requestFlags;
    public Object clientInfo;
    /** The selected-option image of the page's context menus. */
    public String optionImage;
    /** The orientation attribute of the page, handed on to the pages it builds. */
    public String orientation;
    /** A script value waiting for the result of this page (a file choice). */
    public Object pendingValue;

    /** The width the page is laid out in. */
    public int getPageWidth() {
        // The page width is the stored screen width, so setPageWidth ignores zero or negative
        // widths like setScreenWidth.
        return screenWidth;
    }

    public void setPageWidth(int width) {
        setScreenWidth(width);
    }

    /** The height the page is laid out in. */
    public void setPageHeight(int height) {
        setScreenHeight(height);
    }

    /** The page that is shown: a plain page is its own; a page group answers its shown side. */
    public HtmlPage2 getActivePage() {
        // A plain page returns itself.
        return this;
    }

    /**
     * Sets rect to where the page's first view of a tag type (a header, footer or title) was last
     * drawn; an empty rect when the page has no such view.
     */
    public void getViewRect(int tagType, Rect2 rect) {
        ArrayList views = findViewsByTag(TagTypes.nameOf(tagType));
        if (views != null && views.size() > 0) {
            // The first registered view of the tag supplies its last screen rect; without one the
            // rect becomes (0, 0, 0, 0).
            rect.set(((HtmlView2) views.get(0)).screenRect);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }
}
