/*
 * Keeps one app's ordered list of pages, with an index to the current one, and routes opening,
 * closing, drawing and input through them. openPage parses markup into a dialog, popup, plain or
 * group page. It places the page in the list by the request's open mode through navigatePage, then
 * posts a PageOpenTask to the main handler. Closing runs from removePageRequest through
 * closePageAnimated to closePage, which tears the page down and reactivates and repaints the page
 * beneath it. Most input handlers forward to the page at currentIndex and return false while it is
 * below zero. release tears down pages, bitmaps, cookies, audio and the app's database.
 */
package com.welmerex.gaea.client.core.listener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ConfigConstants;
import com.welmerex.gaea.client.config.PageConfig;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.database.Database;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.AnimationType;
import com.welmerex.gaea.client.core.event.AppOpenRequest;
import com.welmerex.gaea.client.core.event.BackPressEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.ClickEvent;
import com.welmerex.gaea.client.core.event.CloseAnimType;
import com.welmerex.gaea.client.core.event.ClosePageRequest;
import com.welmerex.gaea.client.core.event.EventModule;
import com.welmerex.gaea.client.core.event.HoverEvent;
import com.welmerex.gaea.client.core.event.KeyDownEvent;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.PageRemoveRequest;
import com.welmerex.gaea.client.core.event.PageRequest;
import com.welmerex.gaea.client.core.event.PageTemplateRequest;
import com.welmerex.gaea.client.core.event.PressEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.PageGroup;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.activity.PageDialog;
import com.welmerex.gaea.client.html.js.JSAudioPlayerHolder;
import com.welmerex.gaea.client.html.js.JSAudioPlayerValue;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.HtmlParser;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.view.ViewPageCallback;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.TouchHandler;
import com.welmerex.gaea.client.view.ViewHolder;
import com.welmerex.gaea.client.view.canvas.CanvasOptions;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * Index 0 of pages is the bottom of the stack. The page just beneath the current one is read at
 * currentIndex - 1 by updateBackPage, closePage and onPageOpened.
 */
public class PageStack {

    /**
     * Values are Bitmaps. release recycles each of them and then sets the map to null, so after a
     * release this field is null.
     */
    public HashMap bitmapCache;

    /**
     * Set true by the constructor; loadConfig then replaces it with the config file's value when a
     * config is found.
     */
    public boolean autoLoad;
    public boolean debugMode;
    /**
     * Guards showUpdateDialog so the update prompt opens once; release sets it back to true.
     */
    public boolean updatePending;
    /**
     * -1 while the stack is empty; the first opened page sets it to 0. Most handlers index pages
     * with it after checking only that it is not negative.
     */
    public int currentIndex;
    public String appName;

    /**
     * Holds HtmlPage2 objects (group pages are HtmlPage instances) and is read with casts
     * throughout.
     */
    public ArrayList pages;

    public Database appCache;
    public String appId;

    public int appType;
    /**
     * Created lazily by createFrontBitmap together with frontCanvas, and recycled in release.
     */
    public Bitmap frontBitmap;
    public Canvas frontCanvas;
    public Bitmap backBitmap;
    public Canvas backCanvas;
    public String appVersion;
    public ScreenView currentView;
    /**
     * The page being replaced or removed during navigatePage and the alert-dialog path of
     * openPage; navigatePage resets it to null on entry.
     */
    HtmlPage2 tempPage;
    public ArrayList pendingPages;
    public Timer refreshTimer;
    public PageConfig pageConfig;
    private boolean homeMode;
    public String themeId;
    public boolean fullscreen;
    public TouchHandler touchHandler;
    public HashMap extras;
    public String themeColor;

    public HashMap pageIndexMap;
    /**
     * Set by navigatePage to the index of the page it hides, or -1 when no page was hidden, and
     * compared with the replaced slot to decide whether a ReplacedPageTask is posted.
     */
    public int lastIndex;

    /**
     * Static, so it is shared across stacks; onPageOpened clears it before starting a page
     * activity.
     */
    public static Activity currentActivity = null;

    /**
     * Set when the current page intercepts an event in dispatchPageEvent; while set, onTouchUp
     * does not close a popup on an outside touch. onTouchDown and the forwarding branch of
     * onTouchUp clear it.
     */
    boolean skipAnimation;
    
    /**
     * Builds the stack for one app id. The order matters: home mode swaps in a fixed id before
     * loadConfig reads that id's config, and the home and download overrides run after loadConfig
     * so the config file cannot undo them. Next the app's database is fetched or opened.
     * initViewManager runs last because it reads fullscreen and themeId, which loadConfig sets.
     */
    public PageStack(String appId, boolean homeMode) {
        backCanvas = null;
        bitmapCache = new HashMap();
        frontCanvas = null;
        frontBitmap = null;
        backBitmap = null;
        currentView = null;
        autoLoad = false;
        debugMode = false;
        pendingPages = new ArrayList();
        updatePending = false;
        tempPage = null;
        skipAnimation = false;
        this.homeMode = homeMode;
        // These final defaults win over the false values assigned above; loadConfig may still
        // replace autoLoad.
        autoLoad = true;
        updatePending = true;
        // -1 for both indexes marks an empty stack; getCurrentPage and the event handlers rely on
        // it.
        currentIndex = -1;
        lastIndex = -1;
        themeColor = "";
        themeId = "";
        pages = new ArrayList(0);
        this.appId = appId;
        // In home mode the caller's id is discarded. Both the config lookup and the database step
        // below then see this fixed id, and the database step skips it.
        if (homeMode)
        {
            this.appId = "home_exmobi@welmerex";
        }
        fullscreen = false;
        appName = "";
        appVersion = "";
        // Runs after appId is final. It can overwrite fullscreen, appName, appVersion, themeColor,
        // themeId, autoLoad, appType and debugMode.
        loadConfig(GaeaManager.getAppContext());
        // Applied after loadConfig, so home mode always ends fullscreen with the system app type,
        // whatever the config says.
        if (homeMode)
        {
            fullscreen = true;
            appType = ConfigConstants.SYSTEM_APP_TYPE;
        }
        if (this.appId.equalsIgnoreCase("download_exmobi@welmerex"))
        {
            appType = ConfigConstants.SYSTEM_APP_TYPE;
            fullscreen = true;
        }
        extras = new HashMap();
        pageIndexMap = new HashMap();
        touchHandler = new TouchHandler();
        // The home id gets no database, and neither does a null or empty id, so appCache stays
        // null for them.
        if (this.appId != null && this.appId.length() > 0 && !this.appId.equalsIgnoreCase("home_exmobi@welmerex")) {
            DataBaseManager manager = DataBaseManager.getOrCreateInstance(GaeaManager.getAppContext());
            appCache = manager.getDatabase(this.appId);
            // When the manager has no database for this id yet, it is opened and looked up again.
            // If that also yields null, appCache stays null and the open call is skipped.
            if (appCache == null) {
                manager.openDatabase(this.appId);
                appCache = manager.getDatabase(this.appId);
            }
            if (appCache != null) {
                appCache.open(this.appId + ".db3", true, "", "", this.appId);
            }
        }
        
        // Must come after loadConfig and the home and download overrides, since it picks the page
        // config from fullscreen and loads the theme from themeId.
        initViewManager();
    }

    
    /**
     * Places navigatePage in pages according to request.openMode. Mode 0 replaces the current
     * slot, mode 1 writes one slot above the current and is the only mode that advances
     * currentIndex, mode 2 writes one slot below (slot 0 at the bottom), and mode 3 appends. With
     * needReturn set, nothing is placed: in mode 0 the current page is removed instead. Example:
     * three pages, currentIndex 1, mode 1 gives target 2, so slot 2 is overwritten and
     * currentIndex becomes 2. Mode 3 gives target 3, so the page is appended and currentIndex
     * stays 1.
     */
    private void navigatePage(OpenPageRequest request, Context context, HtmlPage2 navigatePage, boolean needReturn) {
        tempPage = null;
        if (needReturn)
        {
            // Only mode 0 does anything on the return path. openPage takes this path with a null
            // page after a dialog fails to load.
            if(request.openMode == 0)
            {
                tempPage = (HtmlPage2)pages.get(currentIndex);
                // The task is posted before the removal below, and tempPage is left pointing at
                // the removed page.
                AppUtil.uihandler.post(new OriginPageClosedTask(this));
                if (tempPage != null) {
                tempPage.cancelRequests();
            }
                pages.remove(currentIndex);
                // The index moves down but never below 0, so removing the only page leaves
                // currentIndex at 0 with an empty list.
                if (currentIndex < 1)
                {
                    currentIndex = 0;
                }
                else
                {
                    currentIndex--;
                }
            }
        }
        else
        {
            lastIndex = -1;
            // Requires a valid currentIndex; openPage calls this only after its currentIndex < 0
            // check has failed.
            HtmlPage2 currentPage = (HtmlPage2)pages.get(currentIndex);
            boolean isPageGroup = false;
            if (currentPage != null)
            {
                lastIndex = currentIndex;
                // When the current page is a group, the page one below it is hidden instead.
                // Example: currentIndex 2 holds a group, so lastIndex becomes 1 and page 1 is
                // hidden.
                if ((currentPage instanceof PageGroup) && currentIndex > 0)
                {
                    lastIndex -= 1;
                    currentPage = (HtmlPage2)pages.get(lastIndex);
                    isPageGroup = true;
                }
                // Mode 0 hides the old page at once; the other modes post PreviousPageHideTask to
                // the main handler, so the hide happens after this method returns.
                if (request.openMode == 0)
                {
                    currentPage.hide(false, true);
                }else{
                    AppUtil.getMainHandler().post(new PreviousPageHideTask(this, currentPage));
                }
            }
            int targetIndex = currentIndex;
            switch (request.openMode)
            {                
                // Only this mode moves currentIndex, so after mode 1 the new page is current.
                // Modes 0 and 2 write into an existing slot, and mode 3 appends without changing
                // the index.
                case 1:
                    targetIndex = currentIndex + 1;
                    currentIndex++;
                    break;
                case 2:
                    if (currentIndex < 1)
                    {
                        targetIndex = 0;
                    }
                    else
                    {
                        targetIndex = currentIndex - 1;
                    }
                    break;
                case 3:
                    // pages.size() always takes the append branch below.
                    targetIndex = pages.size();
                    break;
                case 0:
                    targetIndex = currentIndex;
                    break;
            }
            // slot that is replaced; one lower when the current page is a group page
            int replaceIndex = targetIndex;
            // Example: the current page is a group at index 2 and the mode is 0, so targetIndex is
            // 2 and replaceIndex is 1. That is the same slot the hide step above targeted, so
            // lastIndex equals replaceIndex and no ReplacedPageTask is posted.
            if ((isPageGroup) && targetIndex > 0)
            {
                replaceIndex--;
            }
            int lastPageIdx = pages.size() - 1;
            HtmlPage2 lastPage = null;
            if (lastPageIdx >= 0)
            {
                lastPage = (HtmlPage2)pages.get(lastPageIdx);
            }
            // Appending, either through mode 3 or through mode 1 when the current page is the last
            // one.
            if ((targetIndex) >= pages.size())
            {
               // A last page marked keepOnTop stays last: a new page that is not keepOnTop goes in
               // just below it, after its own flag is cleared.
               if (!navigatePage.keepOnTop && lastPage != null && lastPage.keepOnTop)
                {
                   navigatePage.setKeepOnTop(false);
                   pages.add(lastPageIdx, navigatePage);
                }
                else
                {
                    pages.add(navigatePage);
                }
            }
            else
            {
                // The outgoing page has its requests cancelled, and a ReplacedPageTask is posted
                // when it is not the page hidden above. When it is that page, cancellation happens
                // only in mode 0.
                if (targetIndex >= 0 && targetIndex < pages.size())
                {
                    tempPage = (HtmlPage2)pages.get(replaceIndex);
                    if (lastIndex != replaceIndex)
                    {
                        AppUtil.uihandler.post(new ReplacedPageTask(this));                  
                        tempPage.cancelRequests();
                    }
                    else
                    {
                        if (request.openMode == 0)
                        {
                            tempPage.cancelRequests();
                        }
                    }
                }
                // The old page in the slot is not destroyed here; it is only overwritten in the
                // list.
                pages.set(replaceIndex, navigatePage);
            }
        }
    }
    /**
     * Dims a page that a popup covers by filling the painter's canvas with dark gray after the
     * page is drawn. Alpha is dimAlpha scaled to 0..255 and truncated: dimAlpha 0.5 gives 127.
     * Nothing is drawn when dimming is off or dimAlpha is 0.
     */
    private void drawTransparentBackground(PageRequest dp, HtmlPage2 currentPage, Context context, int drawPageIndex) {
        if (currentPage.dimBackground && currentPage.dimAlpha != 0.0)
        {
            int alpha = (int)(255.0 * currentPage.dimAlpha);
            int grayRGB = Color.argb(alpha, 64, 64, 64);
            dp.painter.getCanvas().drawColor(grayRGB);
        }
    }

    /**
     * Reads attribute key 238 of the root node as a semicolon-separated list of name:value pairs.
     * For example "openanimation: x; closeanimation: y" passes the trimmed "x" and "y" to the
     * AppUtil parsers. Names are matched case-insensitively, and items that do not split into
     * exactly two parts on ':' are skipped. A result of -1 leaves the page's current value, so
     * defaults set earlier by the callers survive when the style names no animation.
     */
    private void applyPageAnimations(HtmlNode rootNode, HtmlPage2 page) {
        int openAni = -1;
        int closeAni = -1;
        String style = rootNode.getAttributes().getString(238, "");
        String[] items = style.split(";");
        for (int i = 0; i < items.length; i++) {
            String[] splits = items[i].split(":");
            if (splits.length == 2)
            {
                String itemName = splits[0];
                String itemValue = splits[1];
                itemName = itemName.trim();
                itemValue = itemValue.trim();
                if (itemName.equalsIgnoreCase("openanimation"))
                {
                    openAni = AppUtil.parseOpenAnimation(itemValue);
                }
                else if (itemName.equalsIgnoreCase("closeanimation"))
                {
                    closeAni = AppUtil.parseCloseAnimation(itemValue);
                }
            }
        }
        if (openAni != -1)
        {
            page.openAnimation = openAni;
        }
        if (closeAni != -1)
        {
            page.closeAnimation = closeAni;
        }
    }
    
    /**
     * Tears down a closing page and brings back the page that becomes visible. With needDelete the
     * page is removed from pages, and a PageGroup is only removed, not hidden or destroyed.
     * Otherwise the page stays in the list but is hidden and destroyed, and oldPageAvalid is
     * recomputed from whether it is a full page. The page at pageIndex - 1, or the last page when
     * pageIndex is past the end, is then reactivated, its popup dimming is undone and it is
     * repainted.
     */
    final void closePage(HtmlPage2 page, int from, boolean oldPageAvalid, boolean needDelete, int pageIndex) {
        int tempi;
        HtmlPage2 frontPage = null;
        if (needDelete)
        {
            if (!(page instanceof PageGroup))
            {
                page.hide(false, false);
                page.cancelRequests();
                page.destroy();
            }
            pages.remove(page);
        }
        else
        {
            if (page != null)
            {
                // Overrides the caller's flag, so on this path the front page is re-applied only
                // if the closing page was a full page.
                oldPageAvalid = AppUtil.isFullPage(page);
                page.hide(false, false);
                page.cancelRequests();
                page.destroy();
            }
        }
        // Example: three pages and index 2 closed with needDelete, so the size drops to 2 and
        // pageIndex 2 falls to the else-if branch, which picks index 1. Without needDelete the
        // size stays 3, so the first branch picks index 1 as well. Closing index 0 picks nothing
        // unless the list is empty... no: with pageIndex 0 only the else-if branch can apply, and
        // only when the list has at most zero extra slots, that is pageIndex is not below the
        // size.
        if (pages.size() > pageIndex && pageIndex > 0)
        {
            frontPage = (HtmlPage2)(pages.get(pageIndex - 1));
            if (frontPage != null && oldPageAvalid)
            {
                // Mode 2 of applyToCurrent is used only when the closed page covered the whole
                // screen; a closed popup leaves the front page's state as it was.
                frontPage.applyToCurrent(2, false);
            }
            if (frontPage != null)
            {
                frontPage.activateCurrent();
                frontPage.onShow();
            }
        }
        else if(pages.size() <= pageIndex && pages.size() >= 1)
        {
            frontPage = (HtmlPage2)(pages.get(pages.size() - 1));
            if (frontPage != null && oldPageAvalid)
            {
                frontPage.applyToCurrent(2, false);
            }

            if (frontPage != null)
            {
                frontPage.activateCurrent();
                frontPage.onShow();
            }
        }
        if (frontPage != null)
        {
            CanvasOptions options = new CanvasOptions();
            options.offsetX = 0;
            options.offsetY = 0;
            // Undoes updateBackPage: the covered flag is cleared and the dim level saved before
            // the popup opened is restored.
            frontPage.coveredByPopup = false;
            frontPage.dimAlpha = frontPage.savedDimAlpha;
            BackPressEvent e = new BackPressEvent();
            e.canvasOptions = options;
            e.page = frontPage;
            e.source = null;
            // Group pages repaint through activatePages; other pages repaint their own screen
            // canvas with this event.
            if ((frontPage instanceof HtmlPage))
            {
                ((HtmlPage)frontPage).activatePages(e);
            }
            else
            {
                frontPage.getScreenView().getCanvas().repaint(e);
            }
        }
        // Also repaints the page two below the top, stepping one lower when that page is the front
        // page just handled. Example: three pages with the front page at index 1, so tempi goes
        // from 1 to 0 and page 0 is repainted.
        if (pages.size() - 2 >= 0)
        {
            HtmlPage2 tems = (HtmlPage2)(pages.get(pages.size() - 2));
            tempi = pages.size() - 2;
            if (tems != null && frontPage == tems)
            {
                tempi -= 1;
                if (tempi >= 0) 
                {
                    tems = (HtmlPage2) pages.get(tempi);
                }
            }
            if(tems != null && tems.getScreenView()!= null)
            {
                BackPressEvent beforebe = new BackPressEvent();
                beforebe.page = tems;
                tems.getScreenView().getCanvas().repaint(beforebe);
            }
        }

        // Pages backed by their own activity skip both GaeaManager calls below.
        if (page.activityClass == null)
        {
            GaeaManager.getInstance().hidePage(page);
        }

        if(page.activityClass == null)
        {
            GaeaManager.getInstance().closeMapPage(page);
        }
    }

    /**
     * Decides whether an opening page gets an animation. The result is true only when the open
     * switch is on, the page's openAnimation is not 11, its app id is not the welcome id,
     * openPageManner is set, the page has no activityClass and it is a full page. Even then it is
     * false for a group whose main page has no screen view, and for a plain page without a screen
     * view. openPage and openPageByTemplate use the result to set inAnimation, and
     * startOpenAnimation uses it to choose between animating and finishing at once.
     */
    private boolean canShowPage(HtmlPage2 page) {
        boolean ret = true;
        if ((AppConfig2.getSetting().useOpenSwitch && page.openAnimation != 11))
        {
            if ((page.appId == null || !page.appId.equalsIgnoreCase("openwelcompage@welmerex")) && ((AppConfig2.getSetting().openPageManner != null && page.activityClass == null) && AppUtil.isFullPage(page)))            {
               if (page instanceof HtmlPage)
                {
                    if (((HtmlPage)page).mainPage == null)
                    {
                        ret =true;
                    }else if(((HtmlPage)page).mainPage != null && ((HtmlPage)page).mainPage.getScreenView() == null)
                    {
                        ret = false;
                    }
                }
                else
                {
                    if (page.getScreenView() == null)
                    {
                        ret = false;
                    }
                }
            }
            else
            {
                ret = false;
            }

        }
        else
        {
            ret = false;
        }
        return ret;
    }

    /**
     * Marks the page beneath the current one as covered by the new page. It saves that page's
     * dimAlpha into savedDimAlpha and copies the new page's dimAlpha in; closePage later restores
     * the saved value. For a group beneath, its active page is used. A non-full current page
     * repaints the page beneath only if that page is full; a full popup always repaints it; a full
     * non-popup changes nothing.
     */
    private void updateBackPage(HtmlPage2 currentPage) {
        if (!AppUtil.isFullPage(currentPage))
        {
            // Needs currentIndex to already point at the new page, so that index - 1 is the page
            // it covers.
            if(currentIndex >= 1)
            {
                CanvasOptions options = new CanvasOptions();
                options.offsetX = 0;
                options.offsetY = 0;
                HtmlPage2 frontPage = (HtmlPage2)(pages.get(currentIndex - 1));
                if (frontPage instanceof HtmlPage)
                {
                    frontPage = ((HtmlPage)frontPage).getActivePage();
                }
                frontPage.coveredByPopup = true;
                frontPage.savedDimAlpha = frontPage.dimAlpha;
                frontPage.dimAlpha = currentPage.dimAlpha;
                BackPressEvent e = new BackPressEvent();
                e.canvasOptions = options;
                e.page = frontPage;
                e.source = null;
                if (AppUtil.isFullPage(frontPage))
                {
                    frontPage.getScreenView().getCanvas().repaint(e);
                }
            }
            
        }
        else if (currentPage.isPopup)
        {
            if(currentIndex >= 1){
                CanvasOptions options = new CanvasOptions();
                options.offsetX = 0;
                options.offsetY = 0;
                HtmlPage2 frontPage = (HtmlPage2)(pages.get(currentIndex - 1));
                if ((frontPage instanceof HtmlPage))
                {
                    frontPage = ((HtmlPage)frontPage).getActivePage();
                }
                frontPage.coveredByPopup = true;
                frontPage.savedDimAlpha = frontPage.dimAlpha;
                frontPage.dimAlpha = currentPage.dimAlpha;
                BackPressEvent e = new BackPressEvent();
                e.canvasOptions = options;
                e.page = frontPage;
                e.source = null;                
                frontPage.getScreenView().getCanvas().repaint(e);
                
            }
        }
    }

    /**
     * A fullscreen app uses StyleManager's default config and any other app uses the active one.
     * The theme for this app and themeId is then loaded into that config at the device density, so
     * fullscreen and themeId must be settled first.
     */
    private void initViewManager() {
        if (fullscreen)
        {
            pageConfig = StyleManager.getInstance().getDefaultConfig();
        }
        else
        {
            pageConfig = StyleManager.getInstance().getActiveConfig();
        }
        StyleManager.getInstance().loadThemeConfig(appId, themeId, pageConfig, AppConfig2.getInstance().getDensityDpi());
    }

    /**
     * Parses request.content and opens the result. It returns 0 once the page is placed and the
     * open task is posted, and also when an alert dialog is shown. It returns -1 on a parse or
     * load failure, after an alert, and -1000 when an alert dialog fails to load. It returns 1
     * when a group's main url starts with http and the open is passed on as an AppOpenRequest.
     * Root tag htmlgroup builds a group HtmlPage; otherwise attribute key 204 picks an alert
     * dialog, a pop page or a plain page.
     */
    public int openPage(OpenPageRequest request, Context context) {
        int ret = 0;
        // Content is prepared with this stack's appId, while the page objects below take
        // request.appId.
        request.content = AppUtil.preparePageContent(request.content, context, appId);
        if (request.initApp)
        {
            AppUtil.initApp(request.appId, context);
        }
        int pageWidth = AppConfig2.getInstance().getScreenWidth();
        int pageHeight = AppConfig2.getInstance().getScreenHeight();
        HtmlParser parser = new HtmlParser(null);
        // A parse failure only shows an alert and returns -1; pages and currentIndex are
        // untouched.
        if (!parser.parse(request.content))
        {
            AppUtil.showAlert(AlertType.ALERT_INFO, StringResources.getString("exmobi_res_msg_tip", context), StringResources.getString("exmobi_add_xml_error", context), "", null, 0
                    , context);
            ret = -1;
        }
        else
        {
            HtmlNode pageNode = parser.getRootNode();
            if (pageNode == null)
            {
                ret = -1;
            }
            else
            {
                HtmlPage2 currentPage = null;
                String pageType = pageNode.getTagName();
                if (pageType == null || !pageType.equalsIgnoreCase("htmlgroup"))
                {
                    String pageClass = pageNode.getAttributes().getString(204, "");
                    if (pageClass.equalsIgnoreCase("alert"))
                    {
                        PageDialog dialog = new PageDialog(context, request.appId);
                        dialog.pageStack = this;
                        // On a failed dialog load, navigatePage runs its return path with no page,
                        // which in mode 0 removes the current page.
                        if (!dialog.loadPage(parser, false, context, pageWidth, pageHeight))
                        {
                            navigatePage(request, context, null, true);
                            return -1000;
                        }
                        else
                        {
                            // A dialog opened in mode 0 replaces the current page: that page is
                            // hidden, cancelled, destroyed and removed, and the index moves down,
                            // clamped at 0. The dialog itself is never put into pages.
                            if (request.openMode == 0 && currentIndex >= 0)
                            {
                                tempPage = (HtmlPage2)pages.get(currentIndex);
                                tempPage.hide(false, false);
                                if (tempPage != null)
                                {
                                    tempPage.cancelRequests();
                                    tempPage.destroy();
                                    GaeaManager.getInstance().hidePage(tempPage);
                                }
                                pages.remove(currentIndex);
                                if(currentIndex < 1)
                                {
                                    currentIndex = 0;
                                }
                                else
                                {
                                    currentIndex--;
                                }
                                tempPage = null;
                            }
                            dialog.show();
                            // The listeners are attached after show(), each holding this stack.
                            dialog.setDismissListener(new DialogPageDismissListener(this));
                            dialog.setOnCancelListener(new DialogPageCancelListener(this));
                            return 0;
                        }
                    }
                    else if (pageClass.equalsIgnoreCase("pop"))
                    {
                        // Before a pop page opens over a page with a map view, the first overlay
                        // view implementing ViewPageCallback is dismissed. The loop stops after
                        // that one.
                        HtmlPage2 lastPage = getCurrentPage();
                        if (lastPage != null && lastPage.hasMapView)
                        {
                            PageManager pmanager = (PageManager)MessageDispatcher.getInstance().getManager(0);
                            for (int i = 0; i < pmanager.overlayViews.size(); i++) {
                                HtmlView2 tempView = (HtmlView2) ((ViewHolder)pmanager.overlayViews.get(i)).view;
                                if (tempView instanceof ViewPageCallback)
                                {
                                    tempView.dismiss();
                                    break;
                                }
                            }
                        }
                        // Attribute key 238 is the same style string applyPageAnimations reads
                        // later; here it becomes the popup's frame style, which must be set before
                        // fitSizeToWindow.
                        String popstyle = pageNode.getAttributes().getString(238, "");
                        currentPage = new HtmlPage2(request.appId, request.pageName, request.pageUrl);
                        if (request.pageData != null)
                        {
                            String msg = request.pageData;
                            currentPage.extra = msg;
                        }
                        currentPage.sourceView = request.sourceView;
                        if (request.eventModule != null)
                        {
                            currentPage.eventModule = (EventModule) request.eventModule;
                        }
                        // The request's post data is copied into a new stream owned by the page.
                        // An IOException is printed and the page opens with whatever was copied.
                        if (request.postData != null) {
                            currentPage.postData = new ByteArrayOutputStream();
                            try {
                                request.postData.writeTo(currentPage.postData);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (request.pageType != -1)
                        {
                            currentPage.pageType = request.pageType;
                        }
                        // Cache data is taken only when the request names a cache mode other than
                        // -1 and carries data.
                        if (request.cacheMode != -1 && request.cacheData != null)
                        {
                            currentPage.cacheData = request.cacheData;
                        }
                        // Pop pages are dimmed popups that do not close themselves.
                        currentPage.isPopup = true;
                        currentPage.popupAutoClose = false;
                        currentPage.dimBackground = true;
                        currentPage.frameStyle = popstyle;
                        currentPage.pageStack = this;
                        currentPage.fitSizeToWindow();
                        if (!currentPage.loadPage(parser, false, context, pageWidth, pageHeight))
                        {
                            AppUtil.showAlert(AlertType.ALERT_INFO, StringResources.getString("exmobi_res_msg_tip", context), StringResources.getString("exmobi_add_xml_error", 
                                    context), "", null, 0, context);
                            return -1;
                        }
                    }
                    else
                    {
                        currentPage = new HtmlPage2(request.appId, request.pageName, request.pageUrl);
                        if (request.pageData != null)
                        {
                            String msg = request.pageData;
                            currentPage.extra = msg;
                        }
                        currentPage.sourceView = request.sourceView;
                        if (request.eventModule != null)
                        {
                            currentPage.eventModule = (EventModule) request.eventModule;
                        }
                        if (request.postData != null) {
                            currentPage.postData = new ByteArrayOutputStream();
                            try {
                                request.postData.writeTo(currentPage.postData);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (request.cacheMode != -1 && request.cacheData != null)
                        {
                            currentPage.cacheData = request.cacheData;
                        }
                        if (request.pageType != -1)
                        {
                            currentPage.pageType = request.pageType;
                        }
                        currentPage.pageStack = this;
                        if (!currentPage.loadPage(parser, false, context, pageWidth, pageHeight))
                        {
                            AppUtil.showAlert(AlertType.ALERT_INFO, StringResources.getString("exmobi_res_msg_tip", context), StringResources.getString("exmobi_add_xml_error", context)
                                    , "", null, 0, context);
                            return -1;
                        }
                    }
                }
                else
                {
                    // A group without an explicit groupPage is checked for a main child whose url
                    // (attribute key 253) starts with http. The first such child sends the whole
                    // request on as an AppOpenRequest and returns 1 without building a page.
                    if (request.groupPage == null || request.groupPage.length() <= 0) {
                        for (int i = 0; i < pageNode.getChildCount(); i++) {
                            HtmlNode subNode = pageNode.getChild(i);
                            if (subNode.getTagName().equalsIgnoreCase("main"))
                            {
                                String url = subNode.getAttributes().getString(253, "");
                                if (url.startsWith("http") || url.startsWith("https"))
                                {
                                    AppOpenRequest appreq = new AppOpenRequest(request.appId, 6);
                                    appreq.showProgress = false;
                                    appreq.retryCount = 0;
                                    appreq.appId = request.appId;
                                    appreq.pageUrl = request.pageUrl;
                                    appreq.fromGroup = true;
                                    appreq.content = request.content;
                                    appreq.openMode = request.openMode;
                                    appreq.params.put("url", url);
                                    appreq.params.put("appid", appreq.appId);
                                    if (appreq.sourcePage != null && appreq.sourcePage.pushIdentifier.length() > 0)
                                    {
                                        appreq.params.put("pushidentifier", appreq.sourcePage.pushIdentifier);
                                    }
                                    if (appreq.sourcePage != null && appreq.sourcePage.channelId.length() > 0)
                                    {
                                        appreq.params.put("channelid", appreq.sourcePage.channelId);
                                    }
                                    // Sent to dispatcher target 1, while page requests elsewhere
                                    // in this class go to target 0.
                                    MessageDispatcher.getInstance().sendMessage(1, appreq, context);
                                    return 1;
                                }
                            }
                        }
                    }
                    currentPage = new HtmlPage(context, request.appId, request.pageName, request.pageUrl, request.groupPage);
                    if (request.pageData != null)
                    {
                        String msg = request.pageData;
                        currentPage.extra = msg;
                    }
                    currentPage.sourceView = request.sourceView;
                    if (request.eventModule != null)
                    {
                        currentPage.eventModule = (EventModule) request.eventModule;
                    }
                    if (request.postData != null) {
                        currentPage.postData = new ByteArrayOutputStream();
                        try {
                            request.postData.writeTo(currentPage.postData);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (request.pageType != -1)
                    {
                        currentPage.pageType = request.pageType;
                    }
                    if (request.cacheMode != -1 && request.cacheData != null)
                    {
                        currentPage.cacheData = request.cacheData;
                    }
                    currentPage.pageStack = this;
                    if (!currentPage.loadPage(parser, false, context, pageWidth, pageHeight))
                    {
                        AppUtil.showAlert(AlertType.ALERT_INFO, StringResources.getString("exmobi_res_msg_tip", context), StringResources.getString("exmobi_add_xml_error", context
                                ), "", null, 0, context);
                        return -1;
                    }
                }
                // Config defaults apply only while the page still has -1 for an animation.
                // applyPageAnimations then lets the root style override either one.
                if (AppConfig2.getSetting().openPageManner != null && currentPage.openAnimation == -1)
                {
                    currentPage.openAnimation = AppConfig2.getSetting().openPageManner.ordinal();
                }
                if (AppConfig2.getSetting().closePageManner != null && currentPage.closeAnimation == -1)
                {
                    currentPage.closeAnimation = AppConfig2.getSetting().closePageManner.ordinal();
                }
                applyPageAnimations(pageNode, currentPage);
                // Attribute key 228 gives the style sheet, and key 775 the cacheable flag, which
                // defaults to true.
                currentPage.styleSheet = pageNode.getAttributes().getString(228, "");
                currentPage.cacheable = pageNode.getAttributes().getBoolean(775, true);
                // Page type 2 gets a fresh signature from the page manager, but a non-empty
                // pushIdentifier on the request replaces it.
                if (currentPage.pageType == 2)
                {
                    currentPage.pushIdentifier = getStackSignature();
                }
                if (request.pushIdentifier.length() > 0)
                {
                    currentPage.pushIdentifier = request.pushIdentifier;
                }
                if (request.channelId.length() > 0)
                {
                    currentPage.channelId = request.channelId;
                }
                if (request.extraParams != null)
                {
                    currentPage.extraParams = request.extraParams;
                }
                if (request.userData != null)
                {
                    currentPage.userData = request.userData;
                }
                // First page of an empty stack: the page is attached to a screen directly and
                // placed at index 0; navigatePage is not used.
                if (currentIndex < 0)
                {
                    if (currentPage instanceof HtmlPage)
                    {
                        GaeaManager.getInstance().showSlidingPage(context, currentPage);
                    }
                    else
                    {
                        ScreenView screenView = currentPage.getScreenView();
                        if (screenView != null)
                        {
                            screenView.getCanvas().setPage(currentPage);
                            screenView.setPage(currentPage);
                        }
                        else
                        {
                            // With more than one stack, the page goes through GaeaManager.addPage
                            // rather than the shared top screen.
                            PageManager pmanager = (PageManager)MessageDispatcher.getInstance().getManager(0);

                            if ( pmanager !=null && pmanager.pageStacks.size() > 1)
                            {
                                GaeaManager.getInstance().addPage(context, currentPage);
                            }
                            else{
                                ScreenView s1 =null;
                                s1 = GaeaManager.getInstance().getTopScreen();
                                if(currentPage.forceRedraw){
                                    GaeaManager.getInstance().clearCanvas();
                                }
                                // The top screen is reused only when it has no pending redraw;
                                // otherwise the page is handed to addPage below.
                                if (s1 != null && !s1.pendingRedraw)
                                {
                                    s1.getCanvas().setPage(currentPage);
                                    s1.setPage(currentPage);
                                    currentPage.setScreenView(s1);
                                }
                                ScreenView s2 = GaeaManager.getInstance().getFocusScreen();
                                // A null main screen view does not keep the page off the
                                // secondary one.
                                if (s2 != null && (s1 == null || !s1.pendingRedraw))
                                {
                                    s2.getCanvas().setPage(currentPage);
                                    s2.setPage(currentPage);
                                    currentPage.setSecondScreen(s2);
                                }
                                if (s1 != null && s1.pendingRedraw)
                                {
                                    GaeaManager.getInstance().addPage(context, currentPage);
                                }
                                if(s1 != null && !s1.pendingRedraw){
                                    // Assumes the top screen's parent is an AbsoluteLayout, since
                                    // it is cast.
                                    currentPage.setMapLayer((AbsoluteLayout)s1.getParent());
                                }

                            }
                        }
                    }
                    pages.add(currentPage);
                    currentIndex = 0;
                }
                else
                {
                    // Every later page is registered with GaeaManager before navigatePage puts it
                    // into the list.
                    GaeaManager.getInstance().addPage(context, currentPage);
                    navigatePage(request, context, currentPage, false);
                }
                if (canShowPage(currentPage))
                {
                    currentPage.inAnimation = true;
                }
                // ready stays false until the posted PageOpenTask runs on the main handler.
                currentPage.ready = false;

                AppUtil.getMainHandler().post(new PageOpenTask(this, currentPage, request, this, context));
            }
        }
        return ret;
    }

    /**
     * Opens a template as a popup page. It returns -1 when no root node results, -1000 when
     * loadHtml fails (after an alert), and 0 once the page is placed and the TemplatePageOpenTask
     * is posted. The parse result is not checked; only the root node decides. Placement is done
     * here rather than by navigatePage, and currentIndex always ends on the new page.
     */
    public int openPageByTemplate(PageTemplateRequest request, Context context) {
        int ret = -1;
        request.content = AppUtil.preparePageContent(request.content, context, appId);
        HtmlParser parser1 = new HtmlParser(null);
        parser1.parse(request.content);
        HtmlNode pageNode = parser1.getRootNode();
        if (pageNode != null)
        {
            HtmlPage2 lastPage = getCurrentPage();
            if (lastPage != null && lastPage.hasMapView)
            {
                PageManager pmanager = (PageManager)MessageDispatcher.getInstance().getManager(0);
                for (int i = 0; i < pmanager.overlayViews.size(); i++) {
                    HtmlView2 tempView = (HtmlView2) ((ViewHolder)pmanager.overlayViews.get(i)).view;
                    if (tempView instanceof ViewPageCallback)
                    {
                        tempView.dismiss();
                        break;
                    }
                }
            }
            HtmlPage2 currentPage = new HtmlPage2(request.appId, request.pageName, request.pageUrl);
            currentPage.pageStack = this;
            currentPage.isPopup = true;
            currentPage.popupAutoClose = request.popupAutoClose;
            currentPage.dimBackground = request.dimBackground;
            currentPage.pageRect.set(request.bounds);
            // The request's source view doubles as the page's event module, so it must be an
            // EventModule.
            currentPage.eventModule = (EventModule) request.sourceView;
            currentPage.sourceView = request.sourceView;
            String ownerPopStyle = request.ownerPopStyle;
            String templatePopStyle = pageNode.getAttributes().getString(238, "");
            // Unless the layout is fixed, a non-empty frame style resizes the page to the window.
            // The template's own style wins over the owner's when both are set.
            if (!request.fixedLayout && ((ownerPopStyle.length() > 0 || templatePopStyle.length() > 0)))
            {
                if (ownerPopStyle.length() > 0)
                {
                    currentPage.frameStyle = ownerPopStyle;
                }
                if (templatePopStyle.length() > 0)
                {
                    currentPage.frameStyle = templatePopStyle;
                }
                currentPage.fitSizeToWindow();
            }
            // Bounds of all -1 mean none were given, so the page is fitted to the window as well.
            if (!request.fixedLayout && ((currentPage.pageRect.x == -1) && (currentPage.pageRect.y == -1) && (currentPage.pageRect.width == -1) && (currentPage.pageRect.height == -1)))
            {
                currentPage.fitSizeToWindow();
            }
            // Unlike openPage, config animations replace the page's values outright; the template
            // style can still override them afterwards.
            if (AppConfig2.getSetting().openPageManner != null)
            {
                currentPage.openAnimation = AppConfig2.getSetting().openPageManner.ordinal();
            }
            if (AppConfig2.getSetting().closePageManner != null)
            {
                currentPage.closeAnimation = AppConfig2.getSetting().closePageManner.ordinal();
            }
            applyPageAnimations(pageNode, currentPage);
            currentPage.styleSheet = pageNode.getAttributes().getString(228, "");
            if (request.customTransition)
            {
                currentPage.customTransition = true;
                currentPage.transitionFrom = request.transitionFrom;
                currentPage.transitionTo = request.transitionTo;
                currentPage.transitionDuration = request.transitionDuration;
            }
            int pageWidth = AppUtil.getScreenWidth();
            int pageHeight = AppUtil.getScreenHeight();
            if (!currentPage.loadHtml(request.content, true, context, pageWidth, pageHeight))
            {
                AppUtil.showAlert(AlertType.ALERT_INFO, context.getText(AppUtil.getResourceId(context, "R.string.exmobi_res_msg_tip")).toString(), context.getText(AppUtil.getResourceId(context, "R.string.exmobi_add_xml_error")).toString(), "", null, 0
                        , context);
                ret = -1000;
            }
            else
            {
                if (request.pageData != null)
                {
                    String msg = request.pageData;
                    currentPage.extra = msg;
                }
                if (request.pageType != -1)
                {
                    currentPage.pageType = request.pageType;
                }
                if (currentPage.pageType == 2)
                {
                    currentPage.pushIdentifier = getStackSignature();
                }
                if (request.pushIdentifier.length() > 0)
                {
                    currentPage.pushIdentifier = request.pushIdentifier;
                }
                if (request.channelId.length() > 0)
                {
                    currentPage.channelId = request.channelId;
                }
                currentPage.openerName = request.openerName;
                currentPage.openerId = request.openerId;
                if (currentIndex < 0)
                {
                    GaeaManager.getInstance().addPage(context, currentPage);
                    pages.add(currentPage);
                    currentIndex = 0;
                }
                else
                {
                    // Uses the same openMode rules as navigatePage, but then sets currentIndex to
                    // targetIndex for every mode. Example: two pages, currentIndex 1, mode 3 gives
                    // target 2, so the page is appended and currentIndex becomes 2.
                    int targetIndex = 0;
                    targetIndex = currentIndex;
                    // Local variable; the lastIndex field is not changed by this method.
                    int lastIndex = -1;
                    HtmlPage2 oldPage = (HtmlPage2)pages.get(currentIndex);
                    if (oldPage != null)
                    {
                        lastIndex = currentIndex;
                        // A full-screen template hides the old page, while a partial one only
                        // pauses it so it stays visible beneath.
                        boolean valid = AppUtil.isFullPage(currentPage);
                        if (valid)
                        {
                            oldPage.hide(false, false);
                        }
                        else{
                            oldPage.onPause();
                        }
                    }   
                    switch (request.openMode)
                    {
                        case 0:
                            targetIndex = currentIndex;
                            break;

                        case 1:
                            targetIndex = currentIndex + 1;
                            break;

                        case 2:
                            if (currentIndex < 1)
                            {
                                targetIndex = 0;
                            }
                            else
                            {
                                targetIndex = currentIndex - 1;
                            }
                            break;

                        case 3:
                            targetIndex = pages.size();
                            break;
                    }
                    if (targetIndex >= pages.size())
                    {
                        GaeaManager.getInstance().addPage(context, currentPage);
                        pages.add(currentPage);
                    }
                    else
                    {
                        if (targetIndex >= 0 && targetIndex < pages.size())
                        {
                            HtmlPage2 target = (HtmlPage2)pages.get(targetIndex);
                            // The page in the target slot is hidden only if it is not the old page
                            // already handled above, then cancelled, destroyed and removed from
                            // GaeaManager before the new page takes its slot.
                            if (lastIndex != targetIndex)
                            {
                                target.hide(false, false);
                            }
                            if(target != null)
                            {
                                target.cancelRequests();
                                target.destroy();
                                GaeaManager.getInstance().hidePage(target);
                            }
                        }
                        GaeaManager.getInstance().addPage(context, currentPage);
                        pages.set(targetIndex, currentPage);
                    }
                    currentIndex = targetIndex;
                }
                // onShow runs before the open animation is posted, unlike openPage, which leaves
                // it to onPageOpened.
                currentPage.onShow();
                if (canShowPage(currentPage))
                {
                    currentPage.inAnimation = true;
                }
                currentPage.ready = false;
                AppUtil.uihandler.post(new TemplatePageOpenTask(this, currentPage, request, this, context));
                ret = 0;
            }
        }
        return ret;
    }
    /**
     * Draws one page with the painter: request.page when given, else the current page. It returns
     * -1 when currentIndex is outside the list, which includes an empty list, and 0 after drawing
     * or when the chosen page is null. A non-popup that a popup covers gets the dim overlay after
     * it is drawn, except in draw mode 1.
     */
    public int handleCommand(PageRequest request, Context context) {
        int ret = -1;
        if (currentIndex >= 0 || pages.size() <= 0)
        {
            // Indexes outside the list are skipped.
            if (currentIndex < 0 || currentIndex >= pages.size())
            {
            }
            else
            {
                HtmlPage2 currentPage = null;
                currentPage = (HtmlPage2)pages.get(currentIndex);
                if (request.page != null)
                {
                    currentPage = request.page;
                }
                if (currentPage == null)
                {
                    return 0;
                }
                // The callback carries the request's offsets, scale, clip and draw flags into
                // drawPage; offscreen is always false here.
                Callback callback = new Callback();
                callback.offsetX = request.options.offsetX;
                callback.drawMode = request.drawMode;
                callback.offsetY = request.options.offsetY;
                callback.offscreen = false;
                callback.drawChildren = request.drawChildren;
                callback.clipRect = request.clipRect;
                callback.scale = request.options.scale;
                // isCurrent is only ever set to true here, never reset.
                if(getCurrentPage() == currentPage){
                    currentPage.isCurrent = true;
                }
                if (currentPage.isPopup)
                {
                    if (currentPage != null)
                    {
                        currentPage.drawPage(request.painter, new Rect2(request.x, request.y, request.width, request.height), context, callback);
                    }
                }
                else
                {
                    currentPage.drawPage(request.painter, new Rect2(request.x, request.y, request.width, request.height), context, callback);
                    if (currentPage.coveredByPopup && request.drawMode !=1)
                    {
                        drawTransparentBackground(request, currentPage, context, currentIndex);
                    }
                }
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Allocates the front bitmap once at the rectangle's size, in ARGB_8888; later calls return
     * the same bitmap whatever rectangle they pass. On OutOfMemoryError it retries at a quarter of
     * each side in RGB_565, so 1080x1920 becomes 270x480. If both attempts fail and no bitmap
     * existed, null is returned.
     */
    public Bitmap createFrontBitmap(Rect2 r) {
        try {
            if (frontBitmap == null)
            {
                frontBitmap = Bitmap.createBitmap(r.width, r.height, Bitmap.Config.ARGB_8888);
                frontCanvas = new Canvas(frontBitmap);
            }
        } catch (OutOfMemoryError e) {
            try {
                frontBitmap = Bitmap.createBitmap(r.width / 4, r.height / 4, Bitmap.Config.RGB_565);
                frontCanvas = new Canvas(frontBitmap);
            } catch (OutOfMemoryError ee) {
                ee.printStackTrace();
            }
        }
        return frontBitmap;
    }
    
    /**
     * Walks pages from the top down for a group page whose left, right or main page is the given
     * page, and returns the first such group. The given page is returned when no group holds it.
     */
    public HtmlPage2 findHostPage(HtmlPage2 currentPage) {
        HtmlPage2 realPage = currentPage;
        if(pages != null && pages.size() > 0){
            for (int i = pages.size() - 1; i >= 0; i--) {
                HtmlPage2 temPage = (HtmlPage2) pages.get(i);
                if(temPage != null){
                    if(temPage instanceof HtmlPage ){
                        HtmlPage tempPage = (HtmlPage) temPage;
                        if((tempPage.leftPage != null && tempPage.leftPage == realPage) || 
                          (tempPage.rightPage != null && tempPage.rightPage == realPage) || 
                          (tempPage.mainPage != null && tempPage.mainPage == realPage)){
                            realPage = tempPage;
                            break;
                        }
                     }
                }
            }
        }
        return realPage;
    }
    
    /**
     * Empty body; calling it has no effect.
     */
    public void onIndexChanged(int index)
    {

    }
    
    /**
     * Loads config.xml from the app's file path and copies its fields into this stack. A theme id
     * saved in preferences under apptheme_themeid_ plus the app id overrides the config's theme.
     * Nothing changes when the id is empty or no config loads.
     */
    public void loadConfig(Context context) {
        if (appId != null && appId.length() > 0)
        {
            String configFileName = AppUtil.getAppFilePath(appId, "config.xml");
            AppConfig2 config = AppUtil.loadAppConfig(configFileName, context);
            String savedThemeId = ActivityUtil.getPreference(GaeaManager.getAppContext(),
                    "apptheme_themeid_" + appId, null);
            if (config != null)
            {
                appName = config.appName;
                appVersion = config.appVersion;
                themeColor = config.themeColor;
                fullscreen = config.fullscreen;
                autoLoad = config.autoLoad;
                if (savedThemeId != null)
                {
                    themeId = savedThemeId;
                }
                else
                {
                    themeId = config.themeId;
                }
                appType = config.appType;
                debugMode = config.debugMode;
            }
        }
    }

   
    /**
     * Asks the user to update the app, once per arming of updatePending, which this call clears
     * and release sets again. The update action joins the app id and fileId with a fixed
     * separator. When a single app or a main app is configured, the exit text and action switch to
     * the client-level ones. The dialog goes through the PageManager's openPage.
     */
    public void showUpdateDialog(Context context, String fileId) {
        if (updatePending)
        {
            updatePending = false;
            StringBuffer urlsb = new StringBuffer();
            urlsb.append("script:srvmng.update?id=");
            urlsb.append(appId);
            urlsb.append(".@%#*");
            urlsb.append(fileId);
            String updateUrl = urlsb.toString();
            String title = StringResources.getString("exmobi_res_msg_appupdate_exitapp_message", context);
            String exitUrl = "script:exitapp";
            if ((AppConfig2.getInstance().singleAppId != null && AppConfig2.getInstance().singleAppId.length() > 0) || AppConfig2.mainAppId != null && AppConfig2.mainAppId.trim().length() > 0)
            {
                title = StringResources.getString("exmobi_res_msg_appupdate_exitclient_message", context);
                exitUrl = "script:exit_";
            }
            AlertMessage alertMessage = new AlertMessage(AlertType.ALERT_ASK,
                    StringResources.getString("exmobi_res_msg_ask", context), title, updateUrl, "", null);
            alertMessage.exitAction = exitUrl;
            ((PageManager)MessageDispatcher.getInstance().getManager(0)).openPage(alertMessage.alertType, alertMessage.title, alertMessage.message, alertMessage.action, null, alertMessage.exitAction,
                    context, false, appId);
        }
    }

    /**
     * Chooses the opening animation resource and either runs it or finishes the open at once. Full
     * pages that are not keepOnTop map openAnimation to a resource, keeping slide-left for unknown
     * values; other pages scale in. When canShowPage is false, the page beneath is updated and
     * onPageOpened runs directly. Otherwise, if no group subpage has its own activity, the page's
     * canvas is animated and OpenAnimationListener receives the end.
     */
    public void startOpenAnimation(HtmlPage2 page, int from, PageStack stack, ActionEvent request, Context context) {
        String openAniString = "R.anim.exmobi_slide_left_in";
        if (!page.keepOnTop && AppUtil.isFullPage(page))
        {
            if (page.openAnimation == AnimationType.SWITCH_FADEIN.value)
            {
                openAniString = "R.anim.exmobi_fadein_alpha";
            }
            else if (page.openAnimation == AnimationType.SWITCH_SLIDELEFT.value)
            {
                openAniString = "R.anim.exmobi_slide_left_in";
            }
            else if (page.openAnimation == AnimationType.SWITCH_SLIDERIGHT.value)
            {
                openAniString = "R.anim.exmobi_slide_right_in";
            }
            else if (page.openAnimation == AnimationType.SWITCH_SLIDEBOTTOM.value)
            {
                openAniString = "R.anim.exmobi_slide_bottom_in";
            }
            else if (page.openAnimation == AnimationType.SWITCH_SLIDETOP.value)
            {
                openAniString = "R.anim.exmobi_slide_top_in";
            }
            else if (page.openAnimation == AnimationType.SWITCH_ZOOM.value)
            {
                openAniString = "R.anim.exmobi_scale_in";
            }
        }
        else
        {
            openAniString = "R.anim.exmobi_scale_in";
        }
        page.openAnimationName = openAniString;
        // Without an animation, a page without its own activity also gets a refresh posted to the
        // UI handler.
        if (!canShowPage(page))
        {
            updateBackPage(page);
            onPageOpened(page, stack, request, context, false);
            if (page.activityClass == null)
            {
                postRefresh();
            }
        }
        else if (!(page instanceof HtmlPage) || (page.leftPage == null || page.leftPage.activityClass == null)
                && (page.mainPage == null || page.mainPage.activityClass == null)
                && (page.rightPage == null || page.rightPage.activityClass == null))
        {
            GaeaCanvas canvas;
            if (page instanceof HtmlPage)
            {
                if (page.mainPage != null)
                {
                    // A group whose main page has no screen view returns here, so neither
                    // updateBackPage nor onPageOpened runs for it.
                    if (page.mainPage == null || page.mainPage.getScreenView() == null)
                    {
                        return;
                    }
                    updateBackPage(page.mainPage);
                    canvas = page.mainPage.getScreenView().getCanvas();
                    canvas.setDrawPage(page.mainPage, false);
                }
                else
                {
                    // A group without a main page leaves canvas null, so the loaded animation is
                    // never started.
                    canvas = null;
                }
            }
            else
            {
                if (page == null || page.getScreenView() == null)
                {
                    return;
                }
                updateBackPage(page);
                canvas = page.getScreenView().getCanvas();
                canvas.setDrawPage(page, false);
            }
            Animation animation = AnimationUtils.loadAnimation(GaeaManager.getAppContext(),
                    AppUtil.getResourceId(GaeaManager.getAppContext(), openAniString));
            animation.setAnimationListener(new OpenAnimationListener(this, page, stack, request, context));
            if (canvas != null)
            {
                canvas.startAnimation(animation);
            }
        }
    }

    /**
     * Closes a page, with its close animation when allowed. The name is always chosen first so
     * closeAnimationName is set. The page closes at once when the close switch is off or
     * closeAnimation is 11. It also closes at once when it needs no forced redraw, has no map view
     * or has its own activity, and either no close manner is configured or it has its own
     * activity. A group whose subpage has its own activity closes at once too. Otherwise the
     * parent views of the main page, and of the active side page, animate, and
     * CloseAnimationListener carries the close arguments.
     */
    public void closePageAnimated(HtmlPage2 page, int from, boolean oldPageAvalid, boolean needDelete, int pageIndex) {
        ScreenView sideView = null;
        chooseCloseAnimation(page);
        int size = pages.size();
        if (AppConfig2.getSetting().useCloseSwitch && page.closeAnimation != 11)
        {
            if (!page.forceRedraw && (!page.hasMapView || page.activityClass != null)
                    && (AppConfig2.getSetting().closePageManner == null || page.activityClass != null))
            {
                // closePage receives the current list size in its from argument.
                closePage(page, size, oldPageAvalid, needDelete, pageIndex);
                page.inAnimation = false;
            }
            else
            {
                if (page instanceof HtmlPage)
                {
                    if (page.leftPage != null && page.leftPage.activityClass != null)
                    {
                        closePage(page, size, oldPageAvalid, needDelete, pageIndex);
                        page.inAnimation = false;
                        return;
                    }
                    if (page.mainPage != null && page.mainPage.activityClass != null)
                    {
                        closePage(page, size, oldPageAvalid, needDelete, pageIndex);
                        page.inAnimation = false;
                        return;
                    }
                    if (page.rightPage != null && page.rightPage.activityClass != null)
                    {
                        closePage(page, size, oldPageAvalid, needDelete, pageIndex);
                        page.inAnimation = false;
                        return;
                    }
                }
                ScreenView pageView;
                if (page instanceof HtmlPage)
                {
                    if (page.mainPage != null)
                    {
                        if (page.mainPage == null || page.mainPage.getScreenView() == null)
                        {
                            return;
                        }
                        // activeSide 1 animates the left page's view as well and 2 the right
                        // page's; any other value animates only the main view.
                        if (page.activeSide == 1)
                        {
                            sideView = page.leftPage.getScreenView();
                        }
                        else if (page.activeSide == 2)
                        {
                            sideView = page.rightPage.getScreenView();
                        }
                        pageView = page.mainPage.getScreenView();
                    }
                    else
                    {
                        sideView = null;
                        pageView = null;
                    }
                }
                else
                {
                    // A plain page without a screen view returns here without being closed.
                    if (page == null || page.getScreenView() == null)
                    {
                        return;
                    }
                    updateBackPage(page);
                    pageView = page.getScreenView();
                    sideView = null;
                }
                Animation animation = AnimationUtils.loadAnimation(GaeaManager.getAppContext(),
                        AppUtil.getResourceId(GaeaManager.getAppContext(), page.closeAnimationName));
                animation.setAnimationListener(new CloseAnimationListener(this, page, oldPageAvalid, needDelete, pageIndex));
                if (pageView != null && pageView.getParent() != null)
                {
                    ((View) pageView.getParent()).startAnimation(animation);
                }
                if (sideView != null && sideView.getParent() != null)
                {
                    ((View) sideView.getParent()).startAnimation(animation);
                }
            }
        }
        else
        {
            closePage(page, size, oldPageAvalid, needDelete, pageIndex);
            page.inAnimation = false;
        }
    }

    /**
     * Finishes an open after the animation, or directly when there is none. Template requests
     * refresh and apply the page, show the page beneath, repaint, and post a PopupOverlayTask when
     * a popup covers a map page. Open requests start an activity for the page or a group subpage
     * with no transition, or else repaint. Any other request only repaints. Each path resets
     * animationFrame on every page. Except where a group returns early, onShow runs at the end.
     */
    public void onPageOpened(HtmlPage2 page, PageStack stack, ActionEvent request, Context context,
            boolean useLastPage) {
        if (request instanceof PageTemplateRequest)
        {
            page.pageStack = stack;
            page.animating = false;
            page.startRefresh(false);
            page.applyToCurrent(1, false);
            int backIndex = currentIndex - 1;
            if (backIndex >= 0 && backIndex < pages.size())
            {
                HtmlPage2 backPage = (HtmlPage2)pages.get(backIndex);
                backPage.animationFrame = 0;
                backPage.onShow();
            }
            page.inAnimation = false;
            BackPressEvent e = new BackPressEvent();
            e.page = page;
            e.forceRedraw = false;
            e.flags = 0;
            page.getScreenView().getCanvas().repaint(e);
            page.animationFrame = 0;
            // The same bounds as the check above, so the overlay task is only posted when a page
            // exists beneath.
            if (currentIndex - 1 >= 0 && pages.size() > backIndex)
            {
                HtmlPage2 backPage = (HtmlPage2)pages.get(backIndex);
                if (backPage != null && backPage.hasMapView && page.isPopup)
                {
                    AppUtil.uihandler.post(new PopupOverlayTask(this, page));
                }
            }
            for (int i = 0; i < pages.size(); i++) {
                ((HtmlPage2)pages.get(i)).animationFrame = 0;
            }
        }
        else if (request instanceof OpenPageRequest)
        {
            OpenPageRequest openRequest = (OpenPageRequest) request;
            page.pageStack = stack;
            // Refresh and apply run only for pages drawn in this process, or when the context is
            // one of the map activities.
            if (page.activityClass == null || context instanceof GaodeMapActivity || context instanceof GMapActivity)
            {
                page.animating = false;
                page.startRefresh(false);
                page.applyToCurrent(1, false);
            }
            int backIndex = currentIndex - 1;
            if (backIndex >= 0 && backIndex < pages.size())
            {
                ((HtmlPage2)pages.get(backIndex)).onShow();
            }
            page.inAnimation = false;
            if (page instanceof HtmlPage)
            {
                // Subpages are checked left, right, then main; the first one with an activity is
                // started at currentIndex and the method returns. The context must be an Activity
                // here, since it is cast.
                if (page.leftPage != null && page.leftPage.activityClass != null)
                {
                    currentActivity = null;
                    ActivityUtil.startActivityAtPage(context, openRequest.openMode, currentIndex, page.leftPage.activityClass);
                    ((Activity) context).overridePendingTransition(0, 0);
                    return;
                }
                if (page.rightPage != null && page.rightPage.activityClass != null)
                {
                    currentActivity = null;
                    ActivityUtil.startActivityAtPage(context, openRequest.openMode, currentIndex, page.rightPage.activityClass);
                    ((Activity) context).overridePendingTransition(0, 0);
                    return;
                }
                if (page.mainPage != null && page.mainPage.activityClass != null)
                {
                    currentActivity = null;
                    ActivityUtil.startActivityAtPage(context, openRequest.openMode, currentIndex, page.mainPage.activityClass);
                    ((Activity) context).overridePendingTransition(0, 0);
                    return;
                }
                CanvasOptions options = new CanvasOptions();
                options.scale = 1.0F;
                options.offsetX = 0;
                BackPressEvent e = new BackPressEvent();
                e.source = null;
                e.forceRedraw = false;
                e.flags = 0;
                page.animationFrame = 0;
                ((HtmlPage)page).activatePages(e);
                for (int i = 0; i < pages.size(); i++) {
                    ((HtmlPage2)pages.get(i)).animationFrame = 0;
                }
                return;
            }
            if (page.activityClass != null)
            {
                currentActivity = null;
                ActivityUtil.startActivityAtPage(context, openRequest.openMode, currentIndex, page.activityClass);
                ((Activity) context).overridePendingTransition(0, 0);
            }
            else
            {
                CanvasOptions options = new CanvasOptions();
                options.scale = 1.0F;
                options.offsetX = 0;
                BackPressEvent e = new BackPressEvent();
                e.source = null;
                if (pages.size() >= 1)
                {
                    HtmlPage2 drawPage;
                    // useLastPage repaints the top of the list instead of the opened page, for
                    // when the two differ.
                    if (useLastPage)
                    {
                        drawPage = (HtmlPage2)pages.get(pages.size() - 1);
                    }
                    else
                    {
                        drawPage = page;
                    }
                    e.page = drawPage;
                    e.forceRedraw = false;
                    e.flags = 0;
                    if (drawPage != null && drawPage.getScreenView() != null && drawPage.getScreenView().getCanvas() != null)
                    {
                        drawPage.getScreenView().getCanvas().repaint(e);
                    }
                }
                page.animationFrame = 0;
                for (int i = 0; i < pages.size(); i++) {
                    ((HtmlPage2)pages.get(i)).animationFrame = 0;
                }
            }
        }
        else
        {
            page.inAnimation = false;
            CanvasOptions options = new CanvasOptions();
            options.scale = 1.0F;
            options.offsetX = 0;
            options.mode = 1;
            BackPressEvent e = new BackPressEvent();
            e.source = null;
            e.page = page;
            e.forceRedraw = false;
            e.flags = 0;
            page.getScreenView().getCanvas().repaint(e);
            page.animationFrame = 0;
            for (int i = 0; i < pages.size(); i++) {
                ((HtmlPage2)pages.get(i)).animationFrame = 0;
            }
        }
        if (page != null)
        {
            page.onShow();
        }
    }

    /**
     * Tears down everything the stack owns. It clears all cookies and stops and drops the shared
     * audio player, recycles the bitmap cache, and hides, destroys and removes every page from the
     * top down. It also closes the app database unless this is the main app, cancels the timer and
     * drops the app from openedApps. updatePending is re-armed. When this is the only stack and
     * keepActivity is false, the top activity is finished.
     */
    public void release(boolean keepActivity, boolean noTransition) {
        CookieSyncManager.createInstance(GaeaManager.getAppContext());
        CookieManager.getInstance().removeAllCookie();
        if (JSAudioPlayerValue.audioplayerholder != null)
        {
            // The player is stopped and released only while running or paused, but the shared
            // reference is cleared in every case.
            if (JSAudioPlayerValue.audioplayerholder.getStatus() == JSAudioPlayerHolder.MEDIA_RUNNING
                    || JSAudioPlayerValue.audioplayerholder.getStatus() == JSAudioPlayerHolder.MEDIA_PAUSED)
            {
                JSAudioPlayerValue.audioplayerholder.stop();
                JSAudioPlayerValue.audioplayerholder.release();
            }
            JSAudioPlayerValue.audioplayerholder = null;
        }
        if (bitmapCache != null && !bitmapCache.isEmpty())
        {
            for (Map.Entry entry : (Set<Map.Entry>) bitmapCache.entrySet()) {
                Bitmap value = (Bitmap) entry.getValue();
                if (value != null && !value.isRecycled())
                {
                    value.recycle();
                }
            }
            bitmapCache.clear();
            bitmapCache = null;
        }
        int size = pages.size();
        String openAniString = "";
        String closeAniString = "";
        if (pages != null)
        {
            for (int i = size - 1; i >= 0; i--) {
                HtmlPage2 page = (HtmlPage2) pages.get(i);
                // Pages already destroyed are not hidden or destroyed again, but still cancelled
                // and removed.
                if (!page.destroyed)
                {
                    page.hide(false, false);
                    page.destroy();
                }
                // Only the top page, when it has its own activity and a transition is wanted,
                // keeps its animation names for the activity finish below. Every other page is
                // removed from GaeaManager with hidePage.
                if (i == size - 1 && !noTransition && !keepActivity && page.activityClass != null)
                {
                    // openAnimation 11 leaves both names empty, so no custom transition is applied
                    // when the activity finishes.
                    if (page.openAnimation != 11)
                    {
                        chooseCloseAnimation(page);
                        openAniString = page.openAnimationName;
                        closeAniString = page.closeAnimationName;
                    }
                }
                else
                {
                    GaeaManager.getInstance().hidePage(page);
                }
                page.cancelRequests();
                // Pages that are not full screen are also dismissed from GaeaManager.
                if (!AppUtil.isFullPage(page))
                {
                    GaeaManager.getInstance().dismissPage(page);
                }
                pages.remove(i);
            }
        }
        if (appId != null && appId.length() > 0 && !appId.equalsIgnoreCase(AppConfig2.mainAppId))
        {
            DataBaseManager.getOrCreateInstance(GaeaManager.getAppContext()).closeDatabase(appId);
        }
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (AppConfig2.getInstance().openedApps != null && AppConfig2.getInstance().openedApps.size() > 0
                && AppConfig2.getInstance().openedApps.containsKey(appId))
        {
            AppConfig2.getInstance().openedApps.remove(appId);
        }
        appCache = null;
        pageConfig = null;
        updatePending = true;
        PageManager pmanager = (PageManager)MessageDispatcher.getInstance().getManager(0);
        Activity activity = GaeaManager.getTopActivity();
        if (!keepActivity && pmanager != null && pmanager.getStacks().size() == 1 && activity != null)
        {
            // The transition is overridden only for an activity already finishing, and only when
            // both names were captured above.
            if (activity.isFinishing() && openAniString.length() > 0 && closeAniString.length() > 0)
            {
                activity.overridePendingTransition(AppUtil.getResourceId(activity, openAniString),
                        AppUtil.getResourceId(activity, closeAniString));
            }
            GaeaManager.finishActivity(activity);
        }
        if (frontBitmap != null && !frontBitmap.isRecycled())
        {
            frontBitmap.recycle();
            frontBitmap = null;
        }
        if (backBitmap != null && !backBitmap.isRecycled())
        {
            backBitmap.recycle();
            backBitmap = null;
        }
    }

    public boolean isHomeMode() {
        return homeMode;
    }

    /**
     * Shows an alert dialog over this stack and returns true. It returns false when the stack is
     * empty, or when the PageManager's current stack shows a PageGroup that blocks alerts and
     * needClose is set. The dialog uses the current stack's app id, which may differ from this
     * stack's. An empty message runs the OK command at once with nothing shown; a null message
     * returns true with nothing done.
     */
    public boolean showAlert(AlertType type, String title, String msg, final String okMenu, JsCallBack call, final String okCmd, Context context, boolean needClose) {
        boolean ret = false;
        if (currentIndex < 0)
        {
            ret = false;
        }
        else
        {
            AppUtil.setActivePage((HtmlPage2)null, false);

            if (msg != null && msg.length() >= 0)
            {
                PageManager pmanager = (PageManager)MessageDispatcher.getInstance().getManager(0);
                PageStack parent = pmanager.currentStack();
                if (parent != null)
                {
                    HtmlPage2 page = parent.getCurrentPage();
                    if (page != null && (page instanceof PageGroup))
                    {
                        PageGroup htmlGroupPage = (PageGroup)page;
                        if (htmlGroupPage.blockAlerts && needClose)
                        {
                            return false;
                        }
                    }
                }
                PageDialog dialog = new PageDialog(context, parent.appId);
                dialog.alertType = type;
                dialog.title = title;
                dialog.message = msg;
                dialog.needClose = needClose;
                dialog.pageStack = this;
                if (!(okCmd == null || okCmd.length() <= 0))
                {
                    dialog.okCommand = okCmd;
                }
                // The okMenu value "showlicense" only sets the license flag. Any other non-null
                // value becomes a menu item of kind 1.
                if(okMenu!= null && okMenu.equalsIgnoreCase("showlicense"))
                {
                    dialog.showLicense = true;
                }
                if((okMenu != null && !okMenu.equalsIgnoreCase("showlicense")))
                {
                    AttrItem ai = new AttrItem(okMenu, (short)1, parent.appId);
                    dialog.menuItems.add(ai);
                }
                if (msg.length() <= 0)
                {
                    dialog.runOkCommand(context);
                    ret = true;
                }
                else
                {
                    dialog.callback = call;                   
                    dialog.pageStack = this;
                    dialog.initContent();
                    dialog.show();
                    dialog.setDismissListener(new AlertDismissListener(this));
                    dialog.setOnCancelListener(new AlertCancelListener(this));
                    ret = true;
                }
            }
            else
            {
                ret = true;
            }
        }
        return ret;
    }

    
    /**
     * Forwards the click to the page at currentIndex and returns its result, or false when the
     * stack is empty.
     */
    public boolean handleClickEvent(ClickEvent e, Context context) {
        boolean processed = false;
        if (currentIndex < 0)
        {
            processed = false;
        }
        else
        {
            HtmlPage2 currentPage = (HtmlPage2)pages.get(currentIndex);
            processed = currentPage.onClick(e, context);
        }
        return processed;
    }

    
    /**
     * Forwards a key action to the current page's onKeyAction; false when the stack is empty.
     */
    public boolean handleActionEvent(KeyEvent2 e, Context context) {
        boolean processed = false;
        if (currentIndex < 0)
        {
            processed = false;
        }
        else
        {
            HtmlPage2 currentPage = (HtmlPage2)pages.get(currentIndex);
            processed = currentPage.onKeyAction(e, context);
        }
        return processed;
    }

    
    /**
     * Forwards a press to the current page; false when the stack is empty.
     */
    public boolean handlePressEvent(PressEvent e) {
        boolean processed = false;
        if (currentIndex < 0)
        {
            processed = false;
        }
        else
        {
            HtmlPage2 currentPage = (HtmlPage2)pages.get(currentIndex);
            processed = currentPage.onPress(e);
        }
        return processed;
    }

    
    /**
     * Starts a touch, clearing skipAnimation. The content area is pageRect moved down and
     * shortened by frameOffset: y 100 and height 400 with an offset of 40 become y 140 and height
     * 360. A touch inside a popup's area sets touchInside, which lasts until onTouchUp. An outside
     * touch on a popup that is not dragging, not busy, not page type 30 and not already touched
     * inside is consumed without reaching the page.
     */
    public boolean onTouchDown(TouchDownEvent e) {
        boolean processed = false;
        skipAnimation = false;

        if (currentIndex < 0)
        {
            processed = false;
        }
        else
        {
            HtmlPage2 currentPage = (HtmlPage2)pages.get(currentIndex);

            Rect2 contentRect = new Rect2(currentPage.pageRect);

            contentRect.y += currentPage.frameOffset;
            contentRect.height -= currentPage.frameOffset;

             if (currentPage.isPopup && contentRect.contains(e.x, e.y))
            {
                currentPage.touchInside = true;
            }
            if (currentPage != null && currentPage.isPopup && !contentRect.contains(e.x, e.y) && !currentPage.dragging && !currentPage.busy && currentPage.pageType != 30 & !currentPage.touchInside)
            {
                processed = true;
            }
            else
            {
                processed = currentPage.onTouchDown(e);
            }

        }
        return processed;
    }

    
    /**
     * Forwards a move to the current page, with no popup check.
     */
    public boolean onTouchMove(TouchMoveEvent e) {
        boolean processed = false;
        if (currentIndex < 0)
        {
            processed = false;
        }
        else
        {
            HtmlPage2 currentPage = (HtmlPage2)pages.get(currentIndex);
            processed = currentPage.onTouchMove(e);
        }
        return processed;
    }

    
    /**
     * Ends a touch. An outside release on a popup, under the same conditions as onTouchDown and
     * with skipAnimation clear, sends a PageRemoveRequest to close it and consumes the touch.
     * Otherwise touchInside and skipAnimation are cleared and the page handles the release.
     */
    public boolean onTouchUp(TouchUpEvent e, Context context) {
        boolean processed = false;
        if (currentIndex < 0)
        {
            processed = false;
        }
        else
        {
            HtmlPage2 currentPage = (HtmlPage2)pages.get(currentIndex);
            Rect2 contentRect = new Rect2(currentPage.pageRect);
            contentRect.y += currentPage.frameOffset;
            contentRect.height -= currentPage.frameOffset;

            if (currentPage != null)
            {
                if (currentPage.isPopup && !contentRect.contains(e.x, e.y) && !currentPage.dragging && !currentPage.busy && currentPage.pageType != 30 && !currentPage.touchInside && !skipAnimation)
                {
                    PageRemoveRequest pr = new PageRemoveRequest();
                    MessageDispatcher.getInstance().sendMessage(0, pr, context);
                    processed = true;
                }
                else
                {
                    skipAnimation = false;
                    currentPage.touchInside = false;
                    processed = currentPage.onTouchUp(e);
                }
            }
        }
        return processed;
    }

    
    /**
     * Removes a popup from the top without hiding or destroying it, then passes the request to the
     * page now current through dispatchFocus. Example: pages A and P with P current and a popup,
     * so P is removed, currentIndex becomes 0 and A gets the request. Removing the only page
     * returns false.
     */
    public boolean popPage(ClosePageRequest request) {
        boolean processed = false;
        if (currentIndex < 0)
        {
            processed = false;
        }
        else
        {
            HtmlPage2 currentPage = (HtmlPage2)pages.get(currentIndex);

            if (currentPage == null)
            {
                processed = false;
            }
            else
            {
                if (currentPage.isPopup)
                {
                    pages.remove(currentPage);
                    currentIndex--;
                    if (currentIndex < 0)
                    {
                        return false;
                    }
                }
                currentPage = (HtmlPage2)pages.get(currentIndex);
                processed = currentPage.dispatchFocus(request);
            }
        }
        return processed;
    }

    
    /**
     * Forwards a hover event to the current page's onHover.
     */
    public boolean handleScrollEvent(HoverEvent e) {
        boolean processed = false;
        if (currentIndex < 0)
        {
            processed = false;
        }
        else
        {
            HtmlPage2 currentPage = (HtmlPage2)pages.get(currentIndex);
            processed = currentPage.onHover(e);
        }
        return processed;
    }

    
    /**
     * Key down goes to the current page's handleInput.
     */
    public boolean handleKeyDown(KeyDownEvent e) {
        boolean processed = false;
        if (currentIndex < 0)
        {
            processed = false;
        }
        else
        {
            HtmlPage2 currentPage = (HtmlPage2)pages.get(currentIndex);
            processed = currentPage.handleInput(e);
        }
        return processed;
    }

    
    /**
     * Key up goes to the current page's handleSelect.
     */
    public boolean handleKeyUp(KeyUpEvent e) {
        boolean processed = false;
        if (currentIndex < 0)
        {
            processed = false;
        }
        else
        {
            HtmlPage2 currentPage = (HtmlPage2)pages.get(currentIndex);
            processed = currentPage.handleSelect(e);
        }
        return processed;
    }

    
    /**
     * Removes one page and returns true, or false when request.page is not in the list. Above the
     * bottom, the current page closes through closePageAnimated, and any other named page is torn
     * down and removed at once. currentIndex then drops by one, clamped at 0. Example: pages A, B,
     * C with currentIndex 2 and B removed gives A, C with currentIndex 1, still on C. At index 0
     * the bottom page is destroyed and removed, and currentIndex becomes -1 once the list is
     * empty.
     */
    public boolean removePageRequest(PageRemoveRequest request) {
        boolean ret = true;
        if (currentIndex > 0)
        {
            if (request.page != null)
            {
                int index = pages.indexOf(request.page);
                if (index == -1)
                {
                    return false;
                }
                else
                {
                    HtmlPage2 page = (HtmlPage2) pages.get(index);
                    if (page != null)
                    {
                        boolean oldPageAvalid = AppUtil.isFullPage(page);
                        if (index == currentIndex)
                        {
                            page.inAnimation = true;
                            closePageAnimated(page, 1, oldPageAvalid, true, index);
                        }
                        else
                        {
                            page.hide(false, false);
                            page.cancelRequests();
                            page.destroy();
                            GaeaManager.getInstance().hidePage(page);
                            pages.remove(page);
                        }
                    }
                }
            }
            else
            {
                HtmlPage2 currentPage = (HtmlPage2)pages.get(currentIndex);
                if (currentPage != null)
                {
                    currentPage.inAnimation = true;
                    // The page is kept in the list by closePage and taken out just below, after
                    // closePage has picked the page to reactivate.
                    closePageAnimated(currentPage, 1, true, false, currentIndex);
                }
                if (pages.contains(currentPage))
                {
                    pages.remove(currentPage);
                }
            }
            currentIndex--;
            if (currentIndex < 0)
            {
                currentIndex = 0;
            }
        }
        else if(currentIndex == 0)
        {
            HtmlPage2 currentPage = (HtmlPage2)pages.get(currentIndex);
            if(currentPage != null)
            {
                currentPage.destroy();
                GaeaManager.getInstance().hidePage(currentPage);
            }
            pages.remove(currentIndex);            
            if (pages.isEmpty())
            {
                currentIndex = -1;
            }
        }
        return ret;
    }
    
    /**
     * Lets the current page intercept an event. An interception also sets skipAnimation, so the
     * next outside touch-up will not close a popup. An empty stack returns true.
     */
    public boolean dispatchPageEvent(ActionEvent event) {
        boolean ret = false;

        if (currentIndex >= 0)
        {
            HtmlPage2 currentPage = (HtmlPage2)pages.get(currentIndex);
            ret = currentPage.interceptEvent(event);
            if (ret)
            {
                skipAnimation = true;
            }
        }
        else
        {
            ret = true;
        }
        return ret;
    }


    public int getCurrentIndex() {
        return currentIndex;
    }

    
    /**
     * Returns the canvas made by createFrontBitmap, or null before it runs; the rectangle is not
     * read.
     */
    public Canvas getFrontCanvas(Rect2 r) {
        return frontCanvas;
    }
    
    /**
     * No range check; the handlers index pages with this value after checking only that it is not
     * negative.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    
    /**
     * Tears down every page from the top down and closes this app's database. It then sends an
     * OpenPageRequest for the system welcome page, in mode 1 with initApp set, under the welcome
     * id that canShowPage excludes from open animations.
     */
    public void goWelcomePage(Context context) {
        if (pages != null)
        {
            for (int i = pages.size() - 1; i >= 0; i--) {
                HtmlPage2 page = (HtmlPage2) pages.get(i);
                page.hide(false, false);
                page.cancelRequests();
                page.destroy();
                GaeaManager.getInstance().hidePage(page);
                pages.remove(page);
                if(!AppUtil.isFullPage(page)){
                    GaeaManager.getInstance().dismissPage(page);
                }
            }
        }
        if (appId != null && appId.length() > 0)
        {
            DataBaseManager manager = DataBaseManager.getOrCreateInstance(GaeaManager.getAppContext());
            manager.closeDatabase(appId);
        }
        String path = "/data/sys/welcome-page.xhtml";
        path = FileUtil.getSystemFilePath(path, context);
        OpenPageRequest request = new OpenPageRequest();
        request.appId = "openwelcompage@welmerex";
        request.content = path;
        request.openMode = 1;
        request.initApp = true;
        MessageDispatcher.getInstance().sendMessage(0, request, context);
    }

    /**
     * Sets closeAnimationName. keepOnTop pages slide right, except a PageGroup without slideClose,
     * which scales out. Pages that are not full screen scale out. Full pages map closeAnimation to
     * a resource, and any unmatched value falls back to slide right.
     */
    public void chooseCloseAnimation(HtmlPage2 page) {
        String closeAniString = "R.anim.exmobi_slide_right_out";
        if (page.keepOnTop)
        {
            if (!(page instanceof PageGroup) || ((PageGroup)page).slideClose)
            {
                closeAniString = "R.anim.exmobi_slide_right_out";
            }
            else
            {
                closeAniString = "R.anim.exmobi_scale_out";
            }
        }
        else if (!AppUtil.isFullPage(page))
        {
            closeAniString = "R.anim.exmobi_scale_out";
        }
        else if (page.closeAnimation == CloseAnimType.SWITCH_FADEOUT.value)
        {
            closeAniString = "R.anim.exmobi_fadeout_alpha";
        }
        else if(page.closeAnimation == CloseAnimType.SWITCH_SLIDELEFT.value)
        {
            closeAniString = "R.anim.exmobi_slide_left_out";
        }
        else if(page.closeAnimation == CloseAnimType.SWITCH_SLIDERIGHT.value)
        {
            closeAniString = "R.anim.exmobi_slide_right_out";
        }
        else if(page.closeAnimation == CloseAnimType.SWITCH_SLIDEBOTTOM.value)
        {
            closeAniString = "R.anim.exmobi_slide_bottom_out";
        }
        else if ( page.closeAnimation == CloseAnimType.SWITCH_SLIDETOP.value)
        {
            closeAniString = "R.anim.exmobi_slide_top_out";
        }
        else if ( page.closeAnimation == CloseAnimType.SWITCH_ZOOM.value)
        {
            closeAniString = "R.anim.exmobi_scale_out";
        }
        else 
        {
            closeAniString = "R.anim.exmobi_slide_right_out";
        }        
        page.closeAnimationName = closeAniString;
    }
    
    /**
     * Forwards to the current page's onPageEvent; false when the stack is empty.
     */
    public boolean handlePageEvent(ActionEvent e) {
        boolean processed = false;
        if (currentIndex < 0)
        {
            processed = false;
        }
        else
        {
            HtmlPage2 currentPage = (HtmlPage2)pages.get(currentIndex);
            processed = currentPage.onPageEvent(e);
        }
        return processed;
    }
    /**
     * Returns 0 when the list is null.
     */
    public int getPageCount() {
        int ret = 0;
        if (pages != null)
        {
            ret = pages.size();
        }
        return ret;
    }

    /**
     * Same allocation and fallback as createFrontBitmap, for the back bitmap and canvas.
     */
    public Bitmap createBackBitmap(Rect2 r) {
        try {

            if (backBitmap == null)
            {
                backBitmap = Bitmap.createBitmap(r.width, r.height, Bitmap.Config.ARGB_8888);
                backCanvas = new Canvas(backBitmap);
            }
        } catch (OutOfMemoryError e) {
            try {
                backBitmap = Bitmap.createBitmap(r.width / 4, r.height / 4, Bitmap.Config.RGB_565);
                backCanvas = new Canvas(backBitmap);
            } catch (OutOfMemoryError ee) {
                ee.printStackTrace();
            }
        }
        return backBitmap;
    }

        
    /**
     * Takes the page out of the list without hiding or destroying it, and lowers currentIndex by
     * one wherever the page sat. Example: pages A, B, C with currentIndex 2 and A removed gives B,
     * C with currentIndex 1.
     */
    public void removePageIfPresent(HtmlPage2 page) {

        if (pages.size() > 0 && pages.indexOf(page) >= 0)
        {
            pages.remove(page);
            currentIndex--;
        }
    }


    /**
     * Forwards a general event to the current page's onEvent; false when the stack is empty.
     */
    public boolean dispatchEventToCurrent(ActionEvent event) {
        boolean ret = false;
        if (currentIndex < 0)
        {
            ret = false;
        }
        else
        {
            HtmlPage2 currentPage = (HtmlPage2)pages.get(currentIndex);
            ret = currentPage.onEvent(event);
        }
        return ret;
    }

    public int getAppType() {
        return appType;
    }

    
    /**
     * Returns the canvas made by createBackBitmap, or null before it runs.
     */
    public Canvas getBackCanvas(Rect2 r) {
        return backCanvas;
    }

    /**
     * Returns the page manager's next id as text, or an empty string when there is no page
     * manager. openPage and openPageByTemplate use it as the push identifier for page type 2.
     */
    public String getStackSignature() {
        StringBuffer sb = new StringBuffer();
        PageManager pmanager = (PageManager)MessageDispatcher.getInstance().getManager(0);
        if (pmanager != null)
        {

            sb.append(pmanager.nextId());
        }
        return sb.toString();
    }
    
    /**
     * RefreshTask runs later on the UI handler, holding this stack.
     */
    public void postRefresh() {
        AppUtil.uihandler.post(new RefreshTask(this));
    }

    /**
     * Returns null when currentIndex is -1, the list is empty or the index is past the end, unlike
     * the handlers, which index pages directly.
     */
    public HtmlPage2 getCurrentPage() {
        HtmlPage2 currentPage = null;
        if (currentIndex != -1 && pages.size() > 0)
        {

            if (currentIndex < pages.size())
            {
                currentPage = (HtmlPage2)pages.get(currentIndex);
            }
        }
        return currentPage;
    }

    
    public ArrayList getPages() {
        return pages;
    }

    
    public boolean isFullscreen() {
        return fullscreen;
    }

    
    /**
     * Hides the current page without removing it; nothing happens on an empty stack.
     */
    public void hideCurrentPage() {
        HtmlPage2 page = getCurrentPage();
        if (page != null)
        {
            page.hide(false, false);
        }
    }

    
    /**
     * Calls onShow on the current page when one exists; pages and currentIndex are unchanged.
     */
    public void showCurrentPage() {
        if (currentIndex >= 0)
        {
            HtmlPage2 currentPage = (HtmlPage2)pages.get(currentIndex);
            currentPage.onShow();
        }
    }

}
