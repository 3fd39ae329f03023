/*
 * Routes action events from the framework to a list of per-app page stacks and to several view,
 * timer and lifecycle managers. handleEvent is the single entry point: it switches on the event's
 * action code and either calls the current stack, drives the full-screen mainView while mode is
 * ShowNcView, or calls a private helper. The current stack is the one at currentIndex in
 * pageStacks, so every path that adds or removes a stack also moves currentIndex, and most paths
 * check it against the list bounds before indexing. Native, secondary and overlay views are kept
 * in three holder lists guarded by lock. Alert dialogs shown outside any stack are tracked in
 * activities so they can be recreated or destroyed together.
 */
package com.welmerex.gaea.client.core.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.welmerex.gaea.client.app.DownloadManager;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.FormField;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.database.Database;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.core.event.ActionData;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.AppLifecycleEvent;
import com.welmerex.gaea.client.core.event.BackPressEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.ClickEvent;
import com.welmerex.gaea.client.core.event.ClickMessage;
import com.welmerex.gaea.client.core.event.ClosePageRequest;
import com.welmerex.gaea.client.core.event.CloseStackEvent;
import com.welmerex.gaea.client.core.event.CloseViewEvent;
import com.welmerex.gaea.client.core.event.CloseWindowEvent;
import com.welmerex.gaea.client.core.event.DownloadEvent;
import com.welmerex.gaea.client.core.event.EventModule;
import com.welmerex.gaea.client.core.event.FocusViewEvent;
import com.welmerex.gaea.client.core.event.KeyDownEvent;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.KillPolicy;
import com.welmerex.gaea.client.core.event.KillTask;
import com.welmerex.gaea.client.core.event.LifecycleEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.OpenUrlEvent;
import com.welmerex.gaea.client.core.event.PageCloseEvent;
import com.welmerex.gaea.client.core.event.PageCommandEvent;
import com.welmerex.gaea.client.core.event.PageRemoveRequest;
import com.welmerex.gaea.client.core.event.PageRequest;
import com.welmerex.gaea.client.core.event.PageTemplateRequest;
import com.welmerex.gaea.client.core.event.PageTypeCloseEvent;
import com.welmerex.gaea.client.core.event.PressEvent;
import com.welmerex.gaea.client.core.event.ShowMode;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.core.event.ViewRequest;
import com.welmerex.gaea.client.core.event.TimerStart;
import com.welmerex.gaea.client.core.event.TimerStartRequest;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.PageDialog;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.view.AutoCompleteText;
import com.welmerex.gaea.client.html.view.CarouselView;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.ImageLoader2;
import com.welmerex.gaea.client.html.view.InstallProgressView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.ViewHolder;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewManager2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Event module whose handleEvent receives action events. Action 19 fetches module 0 from
 * MessageDispatcher and casts it to this class to reach its mainView.
 */
public class PageManager extends EventModule {

    /**
     * Created only by action 1. In ShowNcView mode it receives touch, key and draw calls, and it
     * is reset after opens. Action 20 calls it with no null check, so action 1 must run first.
     */
    public InstallProgressView mainView;
    /**
     * Zero-length array used only as a monitor. addView, removeView and the secondary and overlay
     * methods synchronize on it, but the resume, suspend and activity-result loops over views do
     * not.
     */
    public byte[] lock = new byte[0];
    /**
     * Raw list of PageStack in the order they were opened. New stacks are appended, so the most
     * recent one is at the end.
     */
    public ArrayList pageStacks = new ArrayList(0);
    /**
     * Index of the current stack in pageStacks. It is -1 when there is none, set to the last index
     * when a stack is pushed, and decremented or clamped when one is removed.
     */
    public int currentIndex = -1;
    /**
     * ShowNormal is set by action 1. ShowNcView sends opens, touches and keys to mainView.
     * ShowDownLoadManager sends alerts to DownloadManager and blocks template opens and clicks.
     */
    public ShowMode mode;
    /**
     * Only markNeedsRefresh writes it, and only to true. Once set, every later repaint in
     * ShowNcView redraws the whole screen.
     */
    private boolean needsRefresh = false;
    /**
     * Counter behind nextId. It stays in the range 0 to 999999.
     */
    private int sequence = 0;
    /**
     * Holders added by addSecondaryView and removed by removeSecondaryView.
     */
    public ArrayList addedViews = new ArrayList();
    /**
     * Holders added by addView. Their views are cast to NativeComponentView for resume, suspend
     * and activity results, so every entry must be of that type.
     */
    public ArrayList views = new ArrayList();
    /**
     * Holders added by addOverlayView and removed by removeOverlayView.
     */
    public ArrayList overlayViews = new ArrayList();
    /**
     * 页面显示的dialog列表
     */
    public ArrayList activities = new ArrayList();
    
    /**
     * Copied into the extras of the next stack that handleOpenRequest or handleOpenPageEvent
     * creates, then cleared, so only that one stack receives them.
     */
    public HashMap pendingParams = new HashMap();
    /**
     * Copied into the next created stack's pageIndexMap, then cleared in the same way as
     * pendingParams.
     */
    public HashMap pendingExtras = new HashMap();
    /**
     * Asks mainView to draw the given rectangle, passing a fresh Callback and null as the first
     * argument. It does nothing until action 1 has created mainView.
     */
    private void dispatchTouch(Rect2 rect, Context context) {
        if (this.mainView != null) {
            Callback callback = new Callback();
            this.mainView.onDraw(null,rect, context, callback);
        }
    }

    /**
     * Builds a dialog from the alert and wires up its callback and exclusive flag. Before showing
     * it, the tracked dialogs are scanned, and the new dialog may be dropped without being shown
     * or tracked.
     */
    private void showActivity(AlertMessage message) {
        PageDialog dialog = new PageDialog(GaeaManager.appContext,
                message.title, message.message,message.buttonText, message.useSystemTheme);
        dialog.useSystemTheme=message.useSystemTheme;
        dialog.pinned = message.pinned;
        dialog.setCallback(message.callback);
        dialog.setExclusive(message.exclusive);
        // Drops the new dialog if any tracked dialog has the callback "script:gosetting". It is
        // also dropped when both the new alert and a tracked dialog are exclusive, so at most one
        // exclusive dialog is open at a time.
        for(int i=0;i<activities.size();i++){
            PageDialog pd = (PageDialog) activities.get(i);
            if(pd.callback != null && pd.callback.equals("script:gosetting") 
                || (message.exclusive && pd.exclusive)){
                return;
            }
        }
        dialog.show();
        // Tracking the dialog lets finishActivities, handleOpenRequest and the pinned-dialog logic
        // in action 33 find it later.
        activities.add(dialog);
        
        dialog.setOnButtonClickListener(new ActivityClickListener(this,dialog,message));
    }

    /**
     * Hands finished download bytes to their target when the requesting page still sits in a stack
     * of the same app, compared case-insensitively. It returns false if such a stack has no
     * current page, if cached content is empty, or if the cache write fails. Otherwise it returns
     * true, even when nothing matched.
     */
    private boolean saveDownloadedFile(DownloadEvent downloadEvent) {
        PageStack stack;
        for (int i = 0; i < pageStacks.size(); i++) {
            stack = (PageStack) pageStacks.get(i);
            if (!stack.appId.equalsIgnoreCase(downloadEvent.appId)) {
                continue;
            }

            boolean match = false;

            // Returning here stops the scan, so stacks after an empty matching stack are never
            // checked.
            if (stack.getCurrentIndex() < 0) {
                return false;
            }

            ArrayList pages = stack.getPages();
            // Pages are scanned from the top down, and the first match ends the scan for this
            // stack.
            for (int j = pages.size() - 1; j >= 0; j--) {
                HtmlPage2 step = (HtmlPage2) pages.get(j);
                // Search by page's URL
                if (step.pageUrl
                        .compareTo(downloadEvent.pageUrl) == 0) {
                    if (step == downloadEvent.page) {
                        match = true;
                        break;
                    }

                    if (step instanceof HtmlPage) {
                        HtmlPage step3 = (HtmlPage) step;
                        if (step3.leftPage == downloadEvent.page
                                || step3.mainPage == downloadEvent.page
                                || step3.rightPage == downloadEvent.page) {
                            match = true;
                            break;
                        }
                    }
                    continue;
                }

                // A page with a different URL still matches when any non-null sub-page has the
                // download's URL. For example, a top page with URL "a" whose mainPage has URL "b"
                // matches a download for "b".
                if (step instanceof HtmlPage) {
                    HtmlPage step3 = (HtmlPage) step;
                    if ((step3.leftPage != null && step3.leftPage.pageUrl
                                    .compareTo(downloadEvent.pageUrl) == 0)
                            || (step3.mainPage != null && step3.mainPage.pageUrl
                                    .compareTo(downloadEvent.pageUrl) == 0)
                            || (step3.rightPage != null && step3.rightPage.pageUrl
                                    .compareTo(downloadEvent.pageUrl) == 0)) {
                        match = true;
                        break;
                    }
                }
            }

            // A match with no target does nothing, and the method still returns true.
            if (match && downloadEvent.target != null) {
                if (downloadEvent.cacheToFile) {
                    if (downloadEvent.content == null
                            || downloadEvent.content.length <= 0) {
                        return false;
                    }

                    // The cache name comes from the file-name part of the download URL. fullPath
                    // joins the directory string and that name with no separator added.
                    String fileName = AppUtil
                            .toCacheName(FileUtil.getFileName(downloadEvent.url));
                    String fullPath = ActionEvent.imageCacheDir
                            + fileName;

                    File imageDir = new File(
                            ActionEvent.imageCacheDir); 
                    // If the directory cannot be created, the FileOutputStream below throws and
                    // the method returns false.
                    if (!imageDir.exists()) {
                        if (!imageDir.mkdirs()) {
                        }
                    }

                    File tempFile = new File(fullPath);
                    try {
                        FileOutputStream fos = new FileOutputStream(tempFile);
                        fos.write(downloadEvent.content);
                        fos.close();
                        // The buffer is released once it is on disk, so the event no longer holds
                        // the bytes.
                        downloadEvent.content = null;
                    } catch (Exception e) {
                        return false;
                    }

                    // The file is registered with the image loader before the notify task is
                    // posted to the handler, so the task runs after the cache entry exists.
                    ImageLoader2 iLoader = ImageLoader2
                            .getInstance();
                    iLoader.addCacheFile(fileName, fullPath);
                    Handler downHandler = AppUtil.handler;
                    downHandler.post(new DownloadNotifyTask(this,
                            downloadEvent));
                } else {
                    // When not caching, the raw bytes go straight to the target with -1, -1 and an
                    // empty string as the remaining arguments.
                    downloadEvent.target.onBytesReceived(
                            downloadEvent.content, -1,
                            -1, "");
                }
            }
        }
        return true;
    }

    /**
     * Removes every page whose pageType equals the event's from every stack, passing the event's
     * data in each PageRemoveRequest. A non-home stack that ends up empty is then announced on
     * channel 3 and removed. It always returns true.
     */
    private boolean removeEmptyStacks(PageTypeCloseEvent closeEvent,
            Context context) {
        PageStack stack;
        HtmlPage2 page;

        // Stacks are walked from the end, so removing stack i leaves the indexes of stacks not yet
        // visited unchanged.
        for (int i = pageStacks.size() - 1; i >= 0; i--) {
            stack = (PageStack) pageStacks.get(i);
            ArrayList pages = stack.getPages();
            for (int j = pages.size() - 1; j >= 0; j--) {
                page = (HtmlPage2) pages.get(j);
                if (page.pageType == closeEvent.pageType) {
                    PageRemoveRequest remove = new PageRemoveRequest();
                    remove.page = page;
                    remove.data = closeEvent.data;
                    stack.removePageRequest(remove);
                }
            }

            if (stack.getPages().size() <= 0 && !stack.isHomeMode()) {
                CloseStackEvent cse = new CloseStackEvent(
                        stack.appId);
                aSend(3, cse, context);
                pageStacks.remove(stack);
                // Example: with stacks [A, B, C], currentIndex 2 and B emptied, currentIndex drops
                // to 1, then is set to 1 because two stacks remain. With stacks [A, B] and B
                // emptied, it drops to 0 and stays there.
                currentIndex--;
                if (pageStacks.size() > 1) {
                    currentIndex = pageStacks.size() - 1;
                }
            }
        }
        return true;
    }

    /**
     * Casts to FocusViewEvent and moves focus only when the view is registered with ViewManager.
     * The view is then treated as a CarouselView and given the event's value. It always returns
     * true.
     */
    private boolean handleViewCommand(ActionEvent cEvent) {
        FocusViewEvent cev = (FocusViewEvent) cEvent;

        if (cev.view != null) {
            if (ViewManager.getInstance().contains(
                    cev.view)) {
                CarouselView newView = (CarouselView) (cev.view);
                newView.requestFocus(cev.value);
            }
        }
        return true;
    } 

    /**
     * With no valid current stack, the event counts as handled, unlike handlePageEvent, which
     * returns false in that case.
     */
    private boolean forwardToCurrent(ActionEvent cEvent) {
        boolean handled = true;

        if (currentIndex >= 0 && currentIndex < pageStacks.size()) {
            PageStack stack = (PageStack) pageStacks.get(currentIndex);
            handled = stack.dispatchPageEvent(cEvent);
        }
        return handled;
    }

    /**
     * Releases each stack with both flags false, empties the list and leaves no current stack.
     */
    private void clearStacks() {
        if (pageStacks != null) {
            for (int i = 0; i < pageStacks.size(); i++) {
                PageStack stack = (PageStack) pageStacks.get(i);
                stack.release(false, false);
            }
            pageStacks.clear();
        }
        currentIndex = -1;
    }

    /**
     * Destroys every tracked dialog, then clears the list so none is destroyed twice.
     */
    private void finishActivities() {
        PageDialog dialog;
        for (Iterator iter = activities.iterator(); iter.hasNext();) {
            dialog = (PageDialog) iter.next();
            dialog.destroy();
        }
        activities.clear();
    }
    
    /**
     * Posts an OpenPageTask to AppUtil.handler and returns 0 at once, so the return value says
     * nothing about the open itself. The task receives scrollbars before the callback, not in the
     * parameter order.
     */
    public int openPage(AlertType type, String url, String title,
            String buttonLabel, JsCallBack weiXinSDkCallBack, String scrollbars, Context context,
            boolean showNavbar,String toolbarTheme) {
        Handler downHandler = AppUtil.handler;
        downHandler.post(new OpenPageTask(this, type,url,title,buttonLabel,scrollbars,weiXinSDkCallBack,
                    showNavbar,toolbarTheme,context));
        
        return 0;
    }

    /**
     * Opens a page either in a new stack or in the current one. It returns the existing stack's
     * openPage result on that path, and -1 otherwise.
     */
    public int handleOpenRequest(OpenPageRequest event, Context context) {
        PageDialog dialog = null;
        // Each tracked dialog is rebuilt with the same title, message, button text and theme. The
        // old one is destroyed and the new one is shown with a DialogRecreateListener that holds
        // the old dialog. The rebuilt dialogs are not added to activities, and an exception on one
        // dialog is printed and skipped.
        if (activities != null && activities.size() > 0) {
            for (int i = 0; i < activities.size(); i++) {
                try {
                    dialog = (PageDialog) activities.get(i);
                    PageDialog dialog2 = new PageDialog(GaeaManager.getAppContext(),
                            dialog.title,dialog.message, dialog.buttonText,dialog.useSystemTheme);
                    dialog2.useSystemTheme = dialog.useSystemTheme;
                    dialog.destroy();
                    dialog2.show();
                    dialog2.setOnButtonClickListener(new DialogRecreateListener(this, dialog));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            finishActivities();
        }

        // When a home app id is configured, an open with pageType 18 leaves the refresh flag
        // unset. Without a home app, any open sets it.
        if (!isNeedsRefresh()) {
            if (AppConfig2.getInstance().homeAppId.length() > 0) {
                if (event.pageType != 18) {
                    markNeedsRefresh();
                }
            } else {
                markNeedsRefresh();
            }
        }

        if (event.newStack) {
            AppUtil.setActiveApp(event.appId, context);
        }

        // Fills in a fresh id when requestId is null or empty.
        if (event.requestId == null
                || (event.requestId != null && event.requestId.length() <= 0)) {
            event.requestId = AppUtil.createId();
        }
        boolean hasAppId = false;

        // For any app id other than the user-defined home, an open without newStack is turned into
        // a new-stack open when no non-home stack has that id, compared case-insensitively. A null
        // or empty appId skips this. For example, appId "x" with only a home stack present gets
        // newStack set to true.
        if (event.appId != null
                && event.appId.compareTo(AppConfig2.userDefinedHome) != 0) {
            if (!event.newStack && event.appId.length() > 0) {
                for (int i = 0; i < this.pageStacks.size(); i++) {
                    PageStack aStack = (PageStack) this.pageStacks.get(i);
                    if (!aStack.isHomeMode()
                            && aStack.appId.equalsIgnoreCase(event.appId)) {
                        hasAppId = true;
                        break;
                    }
                }

                if (!hasAppId) {
                    event.newStack = true;
                }
            }
        }

        if (event.newStack) {
            // With openType 1 or 2, a new-stack open creates nothing and falls through to return
            // -1.
            if (event.openType != 1 && event.openType != 2) {
                PageStack newStack = new PageStack(event.appId, false);
                if(this.pendingParams.size() > 0){
                    newStack.extras.putAll(this.pendingParams);
                    this.pendingParams.clear();
                }
                
                if(this.pendingExtras.size() > 0){
                    newStack.pageIndexMap.putAll(this.pendingExtras);
                    this.pendingExtras.clear();
                }
                
                // The previous top stack hides its page before the new stack is appended, so only
                // the new stack's page is shown.
                if(pageStacks.size() > 0){
                    PageStack tempStack = (PageStack) pageStacks.get(pageStacks.size() - 1);
                    tempStack.hideCurrentPage();
                }
                pageStacks.add(newStack);
                
                if(pageStacks.size() > 0){
                    currentIndex = pageStacks.size() - 1;
                }
                
                int loadReturn = newStack.openPage(event, context);
                // If the stack reports -1 or -1000, it is dropped again and currentIndex is
                // stepped back. If no stacks remain, a toast is shown and the context is finished,
                // so the context must be an Activity on this path.
                if (loadReturn == -1 || loadReturn == -1000) {
                    pageStacks.remove(newStack);
                    currentIndex--;

                    if (pageStacks.size() == 0) {
                        Toast.makeText(
                                context,
                                StringResources.getString(
                                        "exmobi_add_xml_error", context),
                                Toast.LENGTH_SHORT).show();
                        ((Activity) context).finish();
                    }
                    return -1;
                }
                // When this is the only stack, the desktop activity, if any, is notified through
                // DeskTopNotifyTask one second later.
                if(pageStacks.size()==1){
                	Activity targetActivity = GaeaManager.getDeskTopActivity();
                	if(targetActivity != null){
                		Handler handler = AppUtil.handler;
                		handler.postDelayed(new DeskTopNotifyTask(this, targetActivity), 1000L);
                	}
                }
                   
            }
        } else if (currentIndex >= 0 && currentIndex < this.pageStacks.size()) {
            PageStack atStack = (PageStack) this.pageStacks.get(currentIndex);
            // Opens in a home-mode stack carry the user-defined home id in place of the requested
            // app id.
            if (atStack.isHomeMode()) {
                event.appId = AppConfig2.userDefinedHome;
            }
            return atStack.openPage(event, context);
        }
        // Reached when there is no valid current stack, and also when the new-stack branch
        // completes, including openType 1 or 2.
        return -1;
    }

    /**
     * Template counterpart of handleOpenRequest. A new stack gets the pending params and extras,
     * is appended and opened, and currentIndex is incremented. Otherwise the current stack opens
     * the template and its result is returned. On the new-stack path the result is ignored and the
     * method returns 0.
     */
    public int handleOpenPageEvent(PageTemplateRequest event,
            Context context) {
        int ret = 0;
        if (event.newStack) {
            AppUtil.setActiveApp(event.appId, context);

            PageStack stack = new PageStack(event.appId, false);
            if(this.pendingParams.size() > 0){
                stack.extras.putAll(this.pendingParams);
                this.pendingParams.clear();
            }
            
            if(this.pendingExtras.size() > 0){
                stack.pageIndexMap.putAll(this.pendingExtras);
                this.pendingExtras.clear();
            }
            
            pageStacks.add(stack);
            stack.openPageByTemplate(event, context);
            // The increment makes currentIndex point to the new stack only while it was the last
            // index before the add. For example, with 2 stacks and currentIndex 1, it becomes 2,
            // which is the new stack.
            currentIndex++;
        } else if (currentIndex >= 0) {
            // Checks only the lower bound, so currentIndex must already be below
            // pageStacks.size().
            PageStack currentStack = (PageStack) pageStacks.get(currentIndex);// 当前Stack
            ret = currentStack.openPageByTemplate(event, context);
        }

        return ret;
    }

    /**
     * Returns the first stack whose appId equals the id, compared case-insensitively. It returns
     * null for a null or empty id, or when nothing matches.
     */
    public PageStack findStack(String id) {
        PageStack stack = null;
        if (id != null && id.length() > 0) {
            for (int i = 0; i < pageStacks.size(); i++) {
                stack = (PageStack) pageStacks.get(i);
                if (stack.appId.equalsIgnoreCase(id)) {
                    return stack;
                }
            }
        }
        return null;
    }

    /**
     * Closes every stack from the last to the first, finishing each page's hosting Activity from
     * the top page down. The loop runs until the list is empty, so currentIndex always ends at -1.
     * The app context is then re-pointed, and the download manager is reset with it.
     */
    public void closeAll(Context context) {
        HtmlPage2 p = null;
        while (pageStacks.size() >= 1) {
            PageStack ps = (PageStack) pageStacks
                    .get(pageStacks.size() - 1);
            for (int i = ps.getPages().size() - 1; i >= 0; i--) {
                // Each page's context is cast to Activity. A page whose context is not one throws,
                // the exception is printed, and the loop continues with the next page.
                try {
                    p = (HtmlPage2)ps.getPages().get(i);
                    ((Activity) p.context)
                            .finish();
                    GaeaManager.finishActivity((Activity) ((HtmlPage2)ps
                            .getPages().get(i)).context);
                    Activity t = GaeaManager.getTopActivity();
                    // When the activity left on top is a desktop activity, it becomes the app
                    // context at once.
                    if ((t instanceof DeskTopActivity)
                            || (t instanceof DeskTopPadActivity)) {
                        GaeaManager.setAppContext(t);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ps.release(false, false);
            pageStacks.remove(ps);
        }

        if (pageStacks.size() >= 1) {
            currentIndex = 0;
        } else {
            currentIndex = -1;
        }

        // Falls back to the root context when no activity is left and the main activity has
        // started. Otherwise the top activity is used, whatever it is.
        if (GaeaManager
                .getTopActivity() == null
                && GaeaManager.mainStarted) {
            GaeaManager.setAppContext(GaeaManager.getRootContext());
        } else {
            GaeaManager.setAppContext(GaeaManager
                    .getTopActivity());
        }
        
        DownloadManager.getInstance((Database) null).reset(GaeaManager
                .getAppContext());
    }

    /**
     * 关闭指定窗口名的页面
     */
    public void closeWindowsByName(CloseWindowEvent event) {
        Context context = null;
        int index = pageStacks.size()-1;
        for(;index>=0;--index){
            PageStack stack = (PageStack)pageStacks.get(index);
            ArrayList list = stack.getPages();
            HtmlPage2 page = null;
            int secIndex = list.size()-1;
            for(;secIndex>=0;--secIndex){
                page = (HtmlPage2)list.get(secIndex);
                // context keeps the last page visited, which is the stack's bottom page. It is
                // this page's Activity that is finished if no stacks remain.
                context=page.context;
                if(page.targetName != null && page.targetName.equalsIgnoreCase(event.targetName)){
                    page.handleStop(false, false);

                    page.detachViews();
                    page.destroy();
                    GaeaManager.getInstance()
                            .hidePage(page);
                    list.remove(page);
                }
            }
            
            // A stack that keeps pages has its top page made current. An emptied stack is removed
            // and currentIndex stepped back.
            if(list.size()>0){
                stack.setCurrentIndex(list.size()-1);
            }else{
                pageStacks.remove(index);
                --currentIndex;
                // Once the last stack is gone, the Activity is finished and the method returns
                // before any back event is sent.
                if(context!=null && pageStacks.size() <=0){
                    ((Activity)context).finish();
                    GaeaManager.finishActivity((Activity)context);
                    Activity t = GaeaManager.getTopActivity();
                    if ((t instanceof DeskTopActivity)
                            || (t instanceof DeskTopPadActivity)) {
                        GaeaManager.setAppContext(t);
                    }
                    return;
                }
            }
            
            
        }
        
        // One BackPressEvent with a null source is dispatched after the scan, even when no page
        // matched.
        BackPressEvent backevent = new BackPressEvent();
        backevent.source = null;
        GaeaManager.getInstance()
                .dispatchEvent(backevent);
    }
    
    /**
     * Resumes every native view that belongs to the given page. Each entry of views is cast to
     * NativeComponentView, and holders whose view is null are skipped.
     */
    public void notifyPageResume(HtmlPage2 page) {
        if (views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                ViewHolder holder = (ViewHolder)views.get(i);
                NativeComponentView temView = (NativeComponentView) holder.view;
                if (temView != null
                        && temView.getPage() == page) {
                    temView.resume();
                }
            }
        }
    }
    
    /**
     * Adds a holder for the view unless one already holds the same instance, compared by identity,
     * so repeated calls register it once.
     */
    public void addView(HtmlView2 view) {
        synchronized (this.lock) {
            boolean found = false;
            for (int i = 0; i < this.views.size(); i++) {
                ViewHolder holder = ((ViewHolder) this.views.get(i));
                if (holder.view == view) {
                    found = true;
                    break;
                }
            }

            if (found == false) {
                ViewHolder holder = new ViewHolder();
                holder.view = view;
                this.views.add(holder);
            }
        }
    }

    /**
     * Always returns false. Action 1 calls it before creating mainView.
     */
    public boolean onInit() {
        return false;
    }

    /**
     * Delivers an activity result to the first native view whose index equals the request code,
     * and returns true. It returns false when views is empty, when no view matches, or when any
     * exception is thrown, which is swallowed.
     */
    public boolean onActivityResult(int requestCode, int resultCode,
            Intent data) {
        try {
            if (this.views.size() <= 0)
                return false;

            for (int i = 0; i < this.views.size(); i++) {
                ViewHolder holder = (ViewHolder) this.views.get(i);
                NativeComponentView temView = (NativeComponentView) holder.view;

                if (temView.index == requestCode) {
                    temView.onActivityResult(requestCode, resultCode,
                            data);
                    return true;
                }
            }
        } catch (Exception ex) {

        }

        return false;
    }

    /**
     * With a target page, every stack is searched from the top down for that exact instance, and
     * the page's own result is returned. Without one, the current stack's current page handles the
     * message. It returns false if there is no such page.
     */
    public boolean dispatchToPage(ClickMessage message) {
        if (message.targetPage != null) {

            PageStack stack = null;
            for (int i = pageStacks.size() - 1; i >= 0; i--) {
                stack = (PageStack) pageStacks.get(i);
                ArrayList pages = stack.getPages();
                HtmlPage2 step = null;
                for (int j = pages.size() - 1; j >= 0; j--) {
                    step = (HtmlPage2) pages.get(j);
                    if (step == message.targetPage) {
                        return step.handleMessage(message);
                    }
                }
            }
        } else {
            PageStack stack = currentStack();
            HtmlPage2 page = stack != null ? stack.getCurrentPage() : null;
            if (page != null) {
                return page.handleMessage(message);
            }
        }
        return false;
    }

    /**
     * Passes the event to the current page through dispatchEventToCurrent. It returns false when
     * there is no valid current stack.
     */
    public boolean handlePageEvent(ActionEvent t) {
        boolean handled = false;

        if (currentIndex >= 0 && currentIndex < pageStacks.size()) {
            PageStack stack = (PageStack) pageStacks
                    .get(currentIndex);
            handled = stack.dispatchEventToCurrent(t);
        }
        return handled;
    }

    /**
     * Always returns true, whatever the URL or context.
     */
    public boolean shouldReload(String rl_url, Context context) {
        return true;
    }

    /**
     * Returns null when currentIndex is -1 or past the end of the list.
     */
    public PageStack currentStack() {
        if (currentIndex >= 0 && currentIndex < pageStacks.size()) {
            return (PageStack) pageStacks
                    .get(currentIndex);
        }
        return null;
    }

    /**
     * Stops every native view belonging to the given page, as the counterpart of notifyPageResume.
     */
    public void notifyPageSuspend(HtmlPage2 page) {
        if (views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                ViewHolder holder = (ViewHolder)views.get(i);
                NativeComponentView temView = (NativeComponentView) holder.view;
                if (temView != null
                        && temView.getPage() == page) {
                    temView.stop();
                }
            }
        }
    }

    /**
     * Identity-checked add to addedViews under the lock, as in addView.
     */
    public void addSecondaryView(HtmlView2 view) {
        synchronized (this.lock) {
            boolean found = false;
            for (int i = 0; i < this.addedViews.size(); i++) {
                if (((ViewHolder) this.addedViews.get(i)).view == view) {
                    found = true;
                    break;
                }
            }

            if (found == false) {
                ViewHolder holder = new ViewHolder();
                holder.view = view;
                this.addedViews.add(holder);
            }
        }
    }

    public void openUrl(String url, Context context) {
        // The third argument passed to AppUtil.openUrl is always false.
        AppUtil.openUrl(url, context, false);
    }

    /**
     * Uses the stack's handlePageEvent, unlike handlePageEvent here, which uses
     * dispatchEventToCurrent. It returns false with no valid current stack.
     */
    public boolean handleViewQuery(ActionEvent t) {
        boolean handled = false;
        if (currentIndex >= 0 && currentIndex < pageStacks.size()) {
            PageStack currentStack = (PageStack) pageStacks
                    .get(currentIndex);
            handled = currentStack.handlePageEvent(t);
        }
        return handled;
    }

    /**
     * One-way switch: nothing in this class sets needsRefresh back to false.
     */
    public void markNeedsRefresh() {
        needsRefresh = true;
    }

    /**
     * Clears the holder's reference before removing it, and removes only the first holder that
     * matches.
     */
    public void removeSecondaryView(HtmlView2 view) {
        synchronized (this.lock) {

            for (int i = 0; i < this.addedViews.size(); i++) {
                ViewHolder holder = (ViewHolder) this.addedViews.get(i);
                if (holder.view == view) {
                    holder.view = null;
                    this.addedViews.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Casts the event to PressEvent. Only the lower bound of currentIndex is checked, so it must
     * already be inside the list.
     */
    public boolean handleStateQuery(ActionEvent t) {
        boolean handled = false;
        if (currentIndex >= 0) {
            PressEvent event = (PressEvent) t;
            PageStack stack = (PageStack) pageStacks
                    .get(currentIndex);
            handled = stack.handlePressEvent(event);
        }
        return handled;
    }

    /**
     * Removes the first holder of this view from views and nulls its reference, under the lock.
     */
    public void removeView(HtmlView2 view) {
        synchronized (this.lock) {
            for (int i = 0; i < this.views.size(); i++) {
                ViewHolder holder = (ViewHolder) this.views.get(i);
                if (holder.view == view) {
                    holder.view = null;
                    this.views.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * handled starts as true, so unknown action codes, and cases that never assign it, report the
     * event as handled.
     */
    @Override
    public boolean handleEvent(ActionEvent t, Context context) { 
    	boolean handled = true;

        int action = t.getAction();
        // In ShowNcView the focus page is cleared first. Actions 4 and 13 open directly, reset
        // mainView unless the open returned -1000, and return true. Every other action still goes
        // through the switch below.
        if (mode == ShowMode.ShowNcView) {
            AppUtil.setFocusPage((HtmlPage2) null, false);
            if (4 == action) {
                int loadReturn = handleOpenRequest((OpenPageRequest) t, context);
                if(loadReturn != -1000){
                    this.mainView.reset();
                }
                return handled;
            }
            
            if(13 == action){
                int loadReturn = handleOpenPageEvent((PageTemplateRequest) t, context);
                if(loadReturn != -1000){
                    this.mainView.reset();
                }
                return handled;
            }
        }
        switch (action) {

            // Initialisation: creates mainView, switches to ShowNormal, makes sure the database
            // instance exists and restores the download manager's state.
            case 1: {
                onInit();
                // 将mainView初始化，放在这里适宜点
                this.mainView = new InstallProgressView(null);
                mode = ShowMode.ShowNormal;
                DataBaseManager.getOrCreateInstance(context);
                DownloadManager.getInstance((Database) null)
                        .restore(context);
                break;
            }
            case 3: {
                clearStacks();
                break;
            }

            // Plain open. Its result is ignored, so the event always counts as handled.
            case 4: {

                AppUtil.setFocusPage((HtmlPage2) null, false);

                OpenPageRequest request = (OpenPageRequest) t;
                handleOpenRequest(request, context);
                break;
            }

            // Back or remove request: hides the keyboard and kills views under the
            // KILLALLNORMALTIME policy first. What follows depends on whether the current stack is
            // a later stack, the first stack, or absent, in which case nothing more happens.
            case 5: {

                GaeaManager.hideKeyboard((HtmlPage2) null);

                KillTask killTask = new KillTask(0, KillPolicy.KILLTIMELEVEL_KILLALLNORMALTIME);
                ViewManager2.getInstance().handleKill(killTask);
                
                // For a later stack, a page above the first is announced with PageCloseEvent and
                // removed. For that, the event must be a PageRemoveRequest. At the stack's first
                // page, a home stack sends the exit script on channel 2, and any other stack is
                // closed as a whole.
                if (currentIndex > 0 && currentIndex < pageStacks.size()) {
                    PageStack currentStack = (PageStack) pageStacks
                            .get(currentIndex);
                    if (currentStack.getCurrentIndex() > 0) {
                        HtmlPage2 currentPage2 = currentStack.getCurrentPage();
                        if(currentPage2!=null){
                            PageCloseEvent event = new PageCloseEvent(currentStack.appId, currentPage2.pageUrl);
                            aSend(3, event, context);
                        }
                        handled = currentStack
                                .removePageRequest((PageRemoveRequest) t);
                    } else {
                        if ((AppConfig2.getInstance().homeAppId.length() > 0 && AppConfig2
                                .getInstance().homeAppId
                                .equalsIgnoreCase(currentStack.appId))
                                || (AppConfig2.userDefinedHome.length() > 0 && AppConfig2.userDefinedHome
                                        .equalsIgnoreCase(currentStack.appId))) {
                            ActionData actionData = new ActionData();
                            actionData.script = "script:exit";
                            aSend(2, actionData, context);
                        } else {
                            CloseStackEvent cse = new CloseStackEvent(
                                    currentStack.appId);
                            aSend(3, cse, context);

                            HtmlPage2 closingPage = currentStack
                                    .getCurrentPage();
                            // Visibility is read before release and destroy. If the closed page
                            // was visible, the page it reveals is re-applied.
                            boolean vissible = AppUtil.isVisible(closingPage);
                            currentStack.release(false, false);
                            if (closingPage != null) {
                                closingPage.destroy();
                                GaeaManager.getInstance()
                                        .hidePage(closingPage);
                            }
                            pageStacks.remove(currentStack);
                            // Example: with stacks [A, B, C], closing C moves currentIndex 2 to 1.
                            // With stacks [A, B], closing B moves it 1 to 0. Since currentIndex
                            // was above 0, at least one stack remains and the lookup below stays
                            // in range.
                            currentIndex--;
                            if (pageStacks.size() > 1) {
                                currentIndex = pageStacks.size() - 1;
                            }

                            PageStack nextStack = (PageStack) pageStacks
                                    .get(currentIndex);
                            HtmlPage2 repeatPage = null;
                            if (nextStack != null) {
                                repeatPage = nextStack.getCurrentPage();
                                if (repeatPage != null && vissible) {
                                    repeatPage.applyToCurrent(2, false);
                                }
                                AppUtil.setActiveApp(nextStack.appId, context);
                            }
                            // The back event carries the revealed page and backType 1.
                            BackPressEvent bev = new BackPressEvent();
                            bev.source = null;
                            bev.page = repeatPage;
                            bev.backType = 1;
                            GaeaManager.getInstance()
                                    .dispatchEvent(bev);
                        }
                    }
                } else if (currentIndex == 0) {
                    if ((AppConfig2.getInstance().homeAppId != null && AppConfig2
                            .getInstance().homeAppId.length() > 0)
                            || (AppConfig2.userDefinedHome != null && AppConfig2.userDefinedHome
                                    .trim().length() > 0)) {
                        PageStack currentStack = currentStack();
                        if (currentStack.getCurrentIndex() > 0) {
                            HtmlPage2 page = currentStack.getCurrentPage();

                            boolean canClose = false;
                            if (page.backEnabled) {
                                canClose = true;
                            } else if (page.pageType == 11) {
                                canClose = true;
                            }
                            if (currentStack.getCurrentIndex() <= 0
                                    && !canClose) {
                                // With index 0 and a user-defined home other than
                                // "home_exmobi@welmerex", back is reported as not handled instead
                                // of exiting.
                                if (currentStack.getCurrentIndex() == 0
                                        && !AppConfig2.userDefinedHome
                                                .equalsIgnoreCase("home_exmobi@welmerex")) {
                                    return false;
                                }
                                ActionData actionData = new ActionData();
                                actionData.script = "script:exit";
                                aSend(2, actionData, context);
                            } else {
                                // Pops the top page of the first stack using the event as the
                                // PageRemoveRequest.
                                currentStack
                                        .removePageRequest((PageRemoveRequest) t);
                            }
                        } else {
                            ActionData actionData = new ActionData();
                            actionData.script = "script:exit";
                            aSend(2, actionData, context);
                        }
                    } else {
                        // With no home configured, the first stack is popped while it has more
                        // than one page. Otherwise it is closed, and the context, which must be an
                        // Activity, is finished.
                        if (pageStacks.size() > 0) {
                            PageStack ps = (PageStack) pageStacks
                                    .get(currentIndex);
                            if (ps.getCurrentIndex() > 0) {
                                handled = ps
                                        .removePageRequest((PageRemoveRequest) t);
                            } else {
                                CloseStackEvent cse = new CloseStackEvent(ps.appId);
                                aSend(3, cse, context);
                                HtmlPage2 closingPage = ps.getCurrentPage();
                                ps.release(false, false);
                                if (closingPage != null) {
                                    closingPage.destroy();
                                }
                                pageStacks.remove(ps);
                                currentIndex--;
                                // The finish runs only if the Activity is not already finishing.
                                // The close animation is chosen first. With useCloseSwitch set and
                                // openAnimation not 11, the page's open and close animation names
                                // set the transition.
                                if (!((Activity) context).isFinishing()) {
                                    ps.chooseCloseAnimation(closingPage);
                                    ((Activity) context).finish();
                                    if (AppConfig2
                                            .getSetting().useCloseSwitch
                                            && closingPage.openAnimation != 11) {
                                        ((Activity) context).overridePendingTransition(
                                                AppUtil.getAnimId(context, closingPage.openAnimationName),
                                                AppUtil.getAnimId(context, closingPage.closeAnimationName));
                                    }

                                }
                                // When the last stack is gone, the cookie is cleared and the map
                                // activities are removed.
                                if (pageStacks.size() == 0) {
                                    AppConfig2.getInstance()
                                            .setCookie("");
                                    GaeaManager.removeMapActivities();
                                }

                                mode = ShowMode.ShowNormal;

                            }

                        }
                    }
                }
                break;
            }
            // Touch up: goes to mainView in ShowNcView, otherwise to the current stack. When the
            // active form field has type 100, it is treated as an AutoCompleteText and takes
            // touches inside its bounds itself. The mainView path leaves handled true.
            case 6: {
                if (mode == ShowMode.ShowNcView) {
                    mainView.onTouchUp((TouchUpEvent) t);
                } else {
					if (currentIndex >= 0 && currentIndex < pageStacks.size()) {
						TouchUpEvent tue = (TouchUpEvent) t;
						PageStack currentStack = (PageStack) pageStacks
								.get(currentIndex);
						FormField activeControl = GaeaManager.currentScreen;
						if (activeControl != null
								&& activeControl.getType() == 100) {
							AutoCompleteText completeText = (AutoCompleteText) activeControl;
							if (completeText.isInside(new Point3(tue.x, tue.y))) {
								handled = completeText.onTouchUp(tue);
							} else {
								handled = currentStack.onTouchUp(tue, context);
							}
						} else {
							handled = currentStack.onTouchUp(tue, context);
						}

					}
				}
                break;
            }
            // Touch down uses the same routing as touch up, but the stack's onTouchDown takes no
            // context.
            case 7: {
                if (mode == ShowMode.ShowNcView) {
                    mainView.onTouchDown((TouchDownEvent) t);
                } else {
					if (currentIndex >= 0 && currentIndex < pageStacks.size()) {
						TouchDownEvent tde = (TouchDownEvent) t;
						PageStack currentStack = (PageStack) pageStacks
								.get(currentIndex);
						FormField activeControl = GaeaManager.currentScreen;

						if (activeControl != null 
								&& activeControl.getType() == 100) {
							AutoCompleteText completeText = (AutoCompleteText) activeControl;
							if (completeText.isInside(new Point3(tde.x, tde.y))) {
								handled = completeText.onTouchDown(tde);
							} else {
								handled = currentStack.onTouchDown(tde);
							}
						} else {
							handled = currentStack.onTouchDown(tde);
						}
					}
				}
                break;
            }
            // Touch move has no ShowNcView branch, so moves reach the current stack in every mode.
            case 8: {
                if (currentIndex >= 0 && currentIndex < pageStacks.size()) {
                    TouchMoveEvent tme = (TouchMoveEvent) t;
                    PageStack currentStack = (PageStack) pageStacks.get(currentIndex);
                    FormField activeControl = GaeaManager.currentScreen;
                    
                    if (activeControl != null 
                            && activeControl.getType() == 100) {
                        AutoCompleteText completeText = (AutoCompleteText) activeControl;
                        if (completeText
                                .isInside(new Point3(tme.x, tme.y))) {
                            handled=completeText.onTouchMove(tme);
                        } else {
                            handled = currentStack.onTouchMove(tme);
                        }
                    } else {
                        handled = currentStack.onTouchMove(tme);
                    }
                }
                break;
            }
            // Repaint request, skipped once the request is consumed. In ShowNcView with a live
            // mainView, the whole screen is redrawn only if needsRefresh is set. Otherwise the
            // break skips the stack as well.
            case 9: {

                PageRequest p = (PageRequest) t;
                if (!p.consumed) {
                    if (mode == ShowMode.ShowNcView && !mainView.released) {
                        if (isNeedsRefresh()) {
                            // Example: on a 720 by 1280 screen this is Rect2(0, 0, 720, 1280).
                            Rect2 fullRect = new Rect2(0, 0, AppUtil.getScreenWidth(),
                                            AppUtil.getScreenHeight());
                            dispatchTouch(fullRect, context);
                        } else {
                            break;
                        }
                    }

                    if (currentIndex >= 0) {
                        PageStack stack = (PageStack) pageStacks.get(currentIndex);
                        stack.handleCommand(p, context);
                        // After the stack draws, an active autocomplete field redraws its item
                        // list so it stays visible over the page.
                        FormField activeControl = GaeaManager.currentScreen;
                        if (activeControl != null
                                && activeControl.getType() == 100) {
                            AutoCompleteText completeText = (AutoCompleteText) activeControl;
                            completeText.drawItems();
                        }
                    }
                }
                break;
            }

            case 13: {
                // In download-manager mode, template opens are ignored and still reported as
                // handled.
                if (mode != ShowMode.ShowDownLoadManager) {
                    handleOpenPageEvent((PageTemplateRequest) t, context);
                }
                break;
            }

            // Key up and key down go to the current stack. Neither uses the stack's result, so
            // both always report handled.
            case 14: {
                if (currentIndex >= 0) {
                    PageStack currentStack = (PageStack) pageStacks.get(currentIndex);
                    currentStack.handleKeyUp((KeyUpEvent)t);
                }
                break;
            } 
            case 15: {
				if (pageStacks.size() > 0 && currentIndex >= 0) {
					((PageStack) pageStacks.get(currentIndex)).handleKeyDown((KeyDownEvent) t);
				}
                break;
            }
            // Closes the stack at request.stackIndex after a bounds check. A CloseStackEvent
            // carrying the request's extra is sent first, then the stack is released with the
            // request's goWelcome and forceRefresh flags and removed.
            case 19: {
                ViewRequest request = (ViewRequest) t;
                if (request.stackIndex < pageStacks.size() && pageStacks.size() > 0 && request.stackIndex >= 0) {
                    PageStack stack = (PageStack) pageStacks.get(request.stackIndex);
                    CloseStackEvent cse = new CloseStackEvent(
                            stack.appId);
                    cse.extra = request.extra;
                    aSend(3, cse, context);
                    stack.release(request.goWelcome, request.forceRefresh);
                    pageStacks.remove(stack);
                    // Clamps currentIndex to the new last index. For example, with 3 stacks and
                    // currentIndex 2, closing index 0 leaves 2 stacks and currentIndex 1.
                    if (currentIndex >= pageStacks.size()) {
                        currentIndex = pageStacks.size() - 1;
                    }
                    if (request.goWelcome) {
                        // The welcome page is opened only if no stack with app id
                        // "openwelcompage@welmerex" exists.
                        boolean hasWelcomePage = false;
						if (pageStacks.size() > 0) {
							Iterator iterator = pageStacks.iterator();
							PageStack o;
							while (iterator.hasNext()) {
								o = (PageStack) iterator.next();
								if (o.appId != null
										&& o.appId
												.equals("openwelcompage@welmerex")) {
									hasWelcomePage = true;
									break;
								}
							}
						}
                        if (!hasWelcomePage) {
                            // The welcome page is opened through the stack that was just removed.
                            stack.goWelcomePage(context);
                        }
                    } else {
                        // With no stacks left and the root activity on top, module 0's mainView is
                        // reset and the app context, cast to GaeaAndroid, is finished. Otherwise a
                        // back event is sent. Either way the event reports not handled.
                        if (pageStacks.size() == 0
                                && AppUtil.isRootActivity(GaeaManager
                                        .getTopActivity())) {
                            PageManager screen = (PageManager) MessageDispatcher
                                    .getInstance().getModule(0);

                            if (screen.mainView != null) {
                                screen.mainView.resetState();
                            }

                            ((GaeaAndroid) GaeaManager.appContext)
                                    .finish();

                            GaeaManager
                                    .finishActivity((Activity) GaeaManager.appContext);

                        } else {
                            BackPressEvent backEvent = new BackPressEvent();
                            backEvent.source = null;
                            GaeaManager.getInstance()
                                    .dispatchEvent(backEvent);
                        }
                        handled = false;
                    }
                } else {
                    handled = false;
                }
                break;
            }
            case 20: {
                // mainView is marked hidden before the current stack pops its page, even when
                // there is no current stack.
                mainView.markHidden();
                if (currentIndex >= 0) {
                    PageStack cStack = (PageStack) pageStacks.get(currentIndex);
                    handled = cStack
                            .popPage((ClosePageRequest) t);
                }
                break;
            }
            case 26: {
                handled = saveDownloadedFile((DownloadEvent) t);
                break;
            }
            case 31: {
                closeAll(context);
                break;
            }

            // Alert: sets the refresh flag. A ShowNcView screen is left for ShowNormal and
            // mainView is reset. In download-manager mode, DownloadManager shows the alert with
            // both labels, and no stack or dialog is used.
            case 33: {

                if (!isNeedsRefresh()) {
                    markNeedsRefresh();
                }

                AlertMessage message = (AlertMessage) t;
                if (mode == ShowMode.ShowNcView) {
                    mode = ShowMode.ShowNormal;
                    mainView.reset();
                }
                if (mode == ShowMode.ShowDownLoadManager) {
                    DownloadManager.getInstance((Database) null).showAlert(message.title, message.buttonText,
                            message.message, message.callback, message.positiveLabel, message.negativeLabel,
                            context);
                    break;
                }

                // Unless forceDialog is set, a valid current stack shows the alert itself. With no
                // stack, or with forceDialog, the alert becomes a tracked PageDialog.
                if (currentIndex >= 0 && currentIndex < pageStacks.size()
                        && !message.forceDialog) {
                    PageStack stack = (PageStack) pageStacks.get(currentIndex);
                    if(stack != null){
                        handled = stack.showAlert(message.alertType, message.title,
                                message.message, message.action, null, message.exitAction, context,
                                message.exclusive);
                    }
                } else {
                    try {
                        if (message.message != null
                                && message.message.length() > 0) {
                            PageDialog tempDialog = null;
                            
                            // A non-pinned alert displaces the first pinned dialog. The new alert
                            // is shown first, then the pinned dialog is removed, cancelled and
                            // rebuilt from its own fields, so it is shown again after the new one.
                            if(!message.pinned){
                                if(activities != null && activities.size() > 0){
                                    for(int i =0;i<activities.size();i++){
                                        if(activities.get(i) != null && 
                                                ((PageDialog)activities.get(i)).pinned){
                                            tempDialog = (PageDialog)activities.get(i);
                                            break;
                                        }
                                    }
                                }
                            }
                            showActivity(message);
                            if (tempDialog != null){
                                activities.remove(tempDialog);
                                tempDialog.cancel();
                                AlertMessage tempMessage = new AlertMessage(
                                        tempDialog.alertType,
                                        tempDialog.title,
                                        tempDialog.message,
                                        tempDialog.okCommand,
                                        (String) tempDialog.callback,
                                        null);
                                tempMessage.buttonText = tempDialog.buttonText;
                                tempMessage.useSystemTheme = tempDialog.useSystemTheme;
                                tempMessage.pinned = tempDialog.pinned;
                                tempMessage.exclusive = tempDialog.exclusive;
                                showActivity(tempMessage);
                            }
                        } else if (message.callback != null
                                && message.callback.length() > 0) {
                            ActionData actionData = new ActionData();
                            actionData.script = message.callback;
                            actionData.data = message.useSystemTheme;
                            aSend(
                                    2,
                                    actionData, GaeaManager.appContext);
                        }
                    } catch (Exception e1) {

                    }

                }
                break;
            }

            // Clicks are ignored in ShowNcView, reported as not handled in download-manager mode,
            // and otherwise passed to the current stack.
            case 42: {
                if (mode != ShowMode.ShowNcView) {
                    if (mode == ShowMode.ShowDownLoadManager) {
                        handled = false;
                    } else if (currentIndex >= 0 && currentIndex < pageStacks.size()) {
                        PageStack currentStack = (PageStack) pageStacks.get(currentIndex);
                        ClickEvent clicke = (ClickEvent) t;
                        handled = currentStack.handleClickEvent(clicke, context);
                    }
                }
                break;
            }
            // Key event: goes to mainView in ShowNcView and to the current stack otherwise.
            case 43: {
                if (mode == ShowMode.ShowNcView) {
                    mainView.onKey((KeyEvent2) t);
                } else if (currentIndex >= 0 && currentIndex < pageStacks.size()) {
                    PageStack stack = (PageStack) pageStacks.get(currentIndex);
                    handled = stack.handleActionEvent((KeyEvent2) t,
                            context);
                }
                break;
            }
            case 51: {
                OpenUrlEvent urlEvent = (OpenUrlEvent) t;
                openUrl(urlEvent.url, context);
                break;
            }
            case 52: {

                AppLifecycleEvent le = (AppLifecycleEvent) t;
                handled = ViewManager2.getInstance().handleAppLifecycle(
                        le);

                break;
            }
            case 53: {
                // A view's timer start request: its ticks come back to the view as onItemChanged.
                if (t instanceof TimerStart) {
                    TimerStart ts = (TimerStart) t;
                    // A TimerStart without an owner, or a request without a listener, starts no
                    // timer.
                    if (ts.owner != null) {
                        ViewManager2.getInstance().startTimer(ts.timerId, ts.interval,
                                new ViewTimerTask(ts.owner, ts.timerId));
                        handled = true;
                    }
                } else if (t instanceof TimerStartRequest) {
                    TimerStartRequest tsr = (TimerStartRequest) t;
                    if (tsr.listener != null) {
                        ViewManager2.getInstance().startTimer(tsr.timerId, tsr.interval,
                                new ViewTimerTask(tsr.listener, tsr.timerId));
                        handled = true;
                    }
                }
                break;
            }
            case 55: {

                // Page lifecycle events, like app lifecycle events in action 52, are handled
                // entirely by ViewManager2.
                LifecycleEvent le = (LifecycleEvent) t;
                handled = ViewManager2.getInstance().handleLifecycle(
                        le);
                break;
            }
            case 56: {
                KillTask killTask = (KillTask) t;
                handled = ViewManager2.getInstance().handleKill(
                        killTask);
                break;
            }
            // Reports handled when there is no current stack.
            case 60: {
                handled = forwardToCurrent(t);
                break;
            }
            case 62: {

                // closeTopPages always returns false, so this action reports not handled.
                handled = closeTopPages();
                break;
            }
            case 65: {
                handled = handlePageEvent(t);
                break;
            }
            case 66: {
                handled = dispatchToPage((ClickMessage) t);
                break;
            }
            // Shows the current stack's current page again, and the action reports handled.
            case 67:
                refreshCurrentPage();
                break;

            case 68: {
                handled = handleCloseCommand(t);
                break;
            }
            case 70: {
                handled = handleStateQuery(t);
                break;
            }
            case 71: {
                closeWindowsByName((CloseWindowEvent) t);
                break;
            }
            case 72: {
                // Passes a PageCommandEvent to the current stack's handlePageEvent after a bounds
                // check.
                if (currentIndex >= 0 && currentIndex < pageStacks.size()) {
                    PageCommandEvent commandEvent = (PageCommandEvent) t;
                    handled = ((PageStack) pageStacks.get(currentIndex)).handlePageEvent(commandEvent);
                }
                break;
            }
            case 74: {
                handled = removeEmptyStacks(
                        (PageTypeCloseEvent) t, context);
                break;
            }
            case 75: {
                handled = handleViewCommand(t);
                break;
            }
            case 118: {
                handled = handleViewQuery(t);
                break;
            }
            default:
                break;
        } 
        
        return handled;
    }

    /**
     * Checks only the lower bound, so currentIndex must already be inside the list.
     */
    public void refreshCurrentPage() {
        if (currentIndex >= 0) {
            PageStack ps = (PageStack) pageStacks.get(currentIndex);
            ps.showCurrentPage();
        }
    }

    public int getStackCount() {
        return pageStacks.size();
    }

    /**
     * Removes every page above the bottom one in the current stack, from the top down, leaving
     * only the first page.
     */
    public boolean closeTopPages() {
        if (currentIndex >= 0 && currentIndex < pageStacks.size()) {
            PageStack currentStack = (PageStack) pageStacks.get(currentIndex);
            int pageCount = currentStack.getPageCount();
            HtmlPage2 page;
            ArrayList pages = currentStack.getPages();
            // Example: with 4 pages, i runs 3, 2, 1, and page 0 stays. Pages that are not visible
            // are dismissed before being stopped, detached, destroyed, hidden and removed.
            for (int i = pageCount - 1; i >= 1; i--) {
                page = (HtmlPage2)pages.get(i);
                if (!AppUtil.isVisible(page)) {
                    GaeaManager.getInstance()
                            .dismissPage(page);
                }

                page.handleStop(false, false);
                page.detachViews();
                page.destroy();
                GaeaManager.getInstance().hidePage(page);
                pages.remove(page);
            }
            // The remaining page is made current, unhidden, given its default display mode and
            // re-applied. If the stack had no pages, the current index becomes -1 and the back
            // event carries no page.
            if(pages.size()==1)
            {
            	currentStack.setCurrentIndex(0);
            	page = currentStack.getCurrentPage();
            	if(page!=null){
            		page.hidden=false;
                	page.displayMode=page.defaultDisplayMode;
                	page.applyToCurrent(2, false);
            	}     	
            } else {
                currentStack.setCurrentIndex(-1);
                page = null;
            }
            BackPressEvent backEvent = new BackPressEvent();
            backEvent.source = null;
            backEvent.page = page;
            GaeaManager.getInstance().dispatchEvent(backEvent);
        }

        // Returns false even after pages were closed.
        return false;
    }

    /**
     * Casts to CloseViewEvent and dismisses the view only when ViewManager holds it. The view is
     * treated as a CarouselView. It always returns true.
     */
    public boolean handleCloseCommand(ActionEvent cEvent) {
        CloseViewEvent cev = (CloseViewEvent) cEvent;

        if (cev.view != null) {
            if (ViewManager.getInstance().contains(
                    cev.view)) {
                CarouselView newView = (CarouselView) (cev.view);
                newView.dismiss();
            }
        }

        return true;
    }

    public ArrayList getStacks() {
        // Returns the field itself, so callers that change the list also change this manager's
        // stacks.
        return pageStacks;
    }

    public boolean isAtRoot() {
        return false;
    }

    public boolean isNeedsRefresh() {
        return needsRefresh;
    }
    
    /**
     * Returns the current value, then advances it. Example: at 999999 it returns 999999 and the
     * counter wraps to 0, so ids run from 0 to 999999. It is not synchronized.
     */
    public int nextId() {
        int ret = sequence;
        ++sequence;
        if (sequence > 999999) {
            sequence = 0;
        }
        return ret;
    }
    
    /**
     * Identity-checked add to overlayViews under the lock. The scan has no break, but any match
     * still prevents a duplicate.
     */
    public void addOverlayView(HtmlView2 view) {
        synchronized (this.lock) {
            boolean found = false;
            for (int i = 0; i < this.overlayViews.size(); i++) {
                if (((ViewHolder) this.overlayViews.get(i)).view == view) {
                    found = true;
                }
            }

            if (found == false) {
                ViewHolder viewhodler = new ViewHolder();
                viewhodler.view = view;
                this.overlayViews.add(viewhodler);
            }
        }
    }
    
    /**
     * Removes the first holder of this view from overlayViews and nulls its reference, under the
     * lock.
     */
    public void removeOverlayView(HtmlView2 view) {
        synchronized (this.lock) {

            for (int i = 0; i < this.overlayViews.size(); i++) {
                ViewHolder holder = (ViewHolder) this.overlayViews.get(i);
                if (holder.view == view) {
                    holder.view = null;
                    this.overlayViews.remove(i);
                    break;
                }
            }
        }
    }
}
