/*
 * Draws one row of an application list and opens a link when the row is tapped. The constructor
 * reads the app id and install URL from the node's attributes. It then fills the title, summary,
 * icon and status image from the app configuration stored under that id. The first onDraw creates
 * a row-sized off-screen bitmap and Painter and lays out the sub-rectangles once. Every draw
 * repaints the row into that bitmap and copies it out. A touch-up on the arrow area opens the
 * detail link, and a touch-up anywhere else opens the install link.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppStatus;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.core.net.LogicManager;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.NumberUtil;

public class AppListItemView extends HtmlView2 {

    /**
     * All rectangles are in row-local coordinates starting at 0,0, because layoutItems uses only
     * the row's width and height and they are drawn into the row-sized cache bitmap.
     */
    private Rect2 titleRect;

    private Rect2 summaryRect;

    private Rect2 iconRect;

    private Rect2 statusRect;

    private Rect2 arrowRect;

    private Rect2 backgroundRect;// 一整块背景

    /**
     * Stays empty unless an app configuration is found for appId.
     */
    private String titleText;

    private String iconUrl; // 应用图标

    private String appId;

    private String itemBgPath;

    private String bgPath;

    private String statusIconName;

    private String statusIconPath;

    private String arrowPath;

    private String detailUrl;

    private String installUrl;

    /**
     * 应用简介
     */
    private String summaryText;

    private String iconPath; //应用图标路径

    /**
     * When true, drawItem paints a solid #ff6e02 fill over the arrow area after everything else.
     */
    private boolean selected;

    /**
     * Draws into cacheBitmap; it is created together with the bitmap on the first onDraw.
     */
    private Painter painter;

    /**
     * ARGB_8888 bitmap the size of the first rect passed to onDraw; it is reused on later draws
     * even if the rect changes size.
     */
    private Bitmap cacheBitmap;

    public AppListItemView(HtmlNode node) {
        super(node);
        flags |= 1;
        titleRect = new Rect2(0, 0, 0, 0);
        summaryRect = new Rect2(0, 0, 0, 0);
        iconRect = new Rect2(0, 0, 0, 0);
        statusRect = new Rect2(0, 0, 0, 0);
        arrowRect = new Rect2(0, 0, 0, 0);
        backgroundRect = new Rect2(0, 0, 0, 0);
        titleText = "";
        appId = "";
        itemBgPath = "";
        bgPath = "";
        statusIconPath = "";
        arrowPath = "";
        summaryText = "";
        selected = false;
        // Runs last so the values read from the node and the app configuration replace the empty
        // defaults set above.
        initAppInfo();
    }

    /**
     * 打开应用简介
     */
    private void openDetail() {
        HtmlPage2 page = getPage();
        String url = detailUrl;
        // An empty URL means no link is opened.
        if (url.length() > 0) {
            AttrItem link = createLinkWithDefaults(url, "", "", (short) 1);
            page.openLink(link, this, false, GaeaManager.getAppContext());
        }
    }

    /**
     * 打开应用安装
     */
    private void openInstall() {
        HtmlPage2 page = getPage();
        String url = installUrl;

        // installUrl is empty when the node has no attribute 216, and then a tap does nothing.
        if (url.length() > 0) {
            AttrItem link = createLinkWithDefaults(url, "", "", (short) 1);
            // This is the only difference from openDetail: the link's mimeType takes the view's
            // inherited charset value.
            link.mimeType = charset;
            page.openLink(link, this, false, GaeaManager.getAppContext());
        }
    }

    /**
     * Runs once, from the first onDraw. It places the icon at the left edge, title and summary
     * after it, and the arrow at the right edge with the status image just left of it. The icon's
     * and status image's x and y stay 0 from construction.
     */
    private void layoutItems(Painter paint, Rect2 rect, Context context) {

        titleRect.height = (int) AppUtil.parseLength("1.5em", 0);
        summaryRect.height = AppUtil.getFontSize(1.0, isScaled());
        backgroundRect.width = rect.width;
        backgroundRect.height = rect.height;

        iconRect.height = rect.height;
        iconRect.width = AppUtil.scaleWidth(103, 107, rect.height);

        // The arrow is three quarters of the row height and vertically centred; a 90-pixel row
        // gives a height of 67 (67.5 truncated) and a y of (90 - 67) / 2 = 11.
        arrowRect.height = (int) (((double) rect.height) * 3 / 4);
        arrowRect.width = AppUtil.scaleWidth(63, 63, arrowRect.height);
        arrowRect.x = rect.width - arrowRect.width;
        arrowRect.y = (rect.height - arrowRect.height) / 2;

        statusRect.height = rect.height;
        statusRect.width = AppUtil.scaleWidth(73, 63, rect.height);
        statusRect.x = rect.width - arrowRect.width - statusRect.width;

        // Splits the vertical space left over by the two text lines into three equal gaps: above
        // the title, between the lines, and below the summary. With a 90-pixel row, a 24-pixel
        // title and a 16-pixel summary, the gap is 16, the title y is 16 and the summary y is 16 +
        // 16 + 24 = 56. A row shorter than both lines makes the gap negative.
        int gap = (rect.height - titleRect.height - summaryRect.height) / 3;
        titleRect.x = iconRect.width;
        // The title takes whatever width the icon, status image and arrow leave; a narrow row can
        // make this zero or negative.
        titleRect.width = rect.width - iconRect.width - arrowRect.width - statusRect.width;
        titleRect.y = gap;

        summaryRect.x = titleRect.x;
        summaryRect.y = gap + titleRect.y + titleRect.height;
        summaryRect.width = titleRect.width;


        // The background paths are resolved only here, so they are fixed after the first draw.
        String path1 = "sys:res\\image\\applistview\\itembg_applistview.png";
        itemBgPath = resolveUrl(path1, "");

        String path2 = "sys:res\\img\\applistview\\bg_applistview.png";
        bgPath = resolveUrl(path2, "");

        // iconUrl and statusIconName stay null when no AppConfig2 exists for appId; resolveUrl then
        // receives null.
        iconPath = resolveUrl(iconUrl, "");
        statusIconPath = resolveUrl(statusIconName, "");

        String arrowPath = "sys:res\\img\\applistview\\arrow_applistview.png";
        this.arrowPath = resolveUrl(arrowPath, "");

    }

    /**
     * Apart from returning the value, id 0 also stores the screen width in rowIndex, and id 1
     * stores the length of 3em in spacing; any other id returns 0 and changes nothing.
     */
    @Override
    public int getDefaultStyle(int id, Context context) {
        int value = 0;

        switch (id) {
            case 0:
                value = rowIndex = AppUtil.getScreenWidth();
                break;
            case 1:
                value = spacing = (int) AppUtil.parseLength("3em", 0);
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * Left empty because layout happens lazily in onDraw, using the rect given on the first draw.
     */
    @Override
    public void onLayout(int x, int y, int width, int height, Context context) {

    }

    /**
     * Attributes 355 and 216 default to empty strings when absent. The detail URL is built from
     * the id; id "abc" gives "script:srvmng.open?id=abc".
     */
    private void initAppInfo() {
        AttrMap attrs = getAttributes();

        appId = attrs.getString(355, "");

        installUrl = attrs.getString(216, "");

        StringBuffer sb = new StringBuffer();
        sb.append("script:srvmng.open?id=").append(appId).append("");

        detailUrl = sb.toString();

        loadStatus();
    }

    /**
     * Uses manager 2 of the message dispatcher. When it has no configuration for appId, every
     * field keeps its constructor default.
     */
    private void loadStatus() {
        LogicManager mng = (LogicManager) MessageDispatcher.getInstance()
                .getManager(2);

        AppConfig2 appConfig = mng.getAppConfig(appId);
        if (appConfig != null) {
            titleText = appConfig.appName;
            // The summary is the version, a space, then the description; if the description is
            // null or empty, the default description is used instead. Version "1.2" with an empty
            // description gives "1.2 " followed by the default text.
            StringBuffer tempStr = new StringBuffer();
            tempStr.append(appConfig.version).append(" ");
            if (appConfig.description != null &&  appConfig.description.length() > 0) {
                tempStr.append(appConfig.description);
            }else{
                tempStr.append(appConfig.defaultDescription);
            }
            summaryText = tempStr.toString();

            iconUrl = appConfig.icon;

            // A status outside these five leaves statusIconName null.
            if (appConfig.status == AppStatus.NOTSETUP) {
                statusIconName = "sys:res\\image\\unsetuptext_applistview.png";
            } else if (appConfig.status == AppStatus.NEEDUPDATE) {
                statusIconName = "sys:res\\image\\updatetext_applistview.png";
            } else if (appConfig.status == AppStatus.SETUPED) {
                statusIconName = "sys:res\\img\\applistview\\setupedtext_applistview.png";
            } else if (appConfig.status == AppStatus.HIGHVERSION) {
                statusIconName = "sys:res\\img\\applistview\\highversiontext_applistview.png";
            } else if (appConfig.status == AppStatus.LOCALSETUPED) {
                statusIconName = "sys:res\\image\\localtext_applistview.png";
            }
        }
    }

    /**
     * Paints in this order, each layer over the last: background, icon, title, summary, arrow and
     * status image. A drawable that cannot be loaded is skipped without error. The focused branch
     * uses the bgPath background and the other branch uses itemBgPath; the rest is the same in
     * both. The title uses the default font size, and the summary uses getFontSize, the same size
     * layoutItems gives the summary height.
     */
    public void drawItem(Painter paint, Rect2 rect, Context context) {

        ImageLoader2 resMng = GaeaManager.viewManager;

        if (focused) {
            Drawable drawable = resMng.getDrawable(bgPath,
                    HtmlPage2.getCurrentContext());
            if (drawable != null) {
                paint.drawDrawable(drawable, paint.getCanvas(), backgroundRect, this);
            }

            drawable = resMng.getDrawable(iconPath, HtmlPage2.getCurrentContext());
            if (drawable != null) {
                paint.drawDrawable(drawable, paint.getCanvas(), iconRect, this);
            }

            TextStyle style = StringResources.fontFactory.createStyle(8,
                    AppUtil.getDefaultFontSize(1.0, isScaled()));

            paint.drawText(titleText, ColorDefaults.TEXT_COLOR, titleRect, 0, 50, style, -1);

            style = StringResources.fontFactory.createStyle(8,
                    AppUtil.getFontSize(1.0, isScaled()));

            paint.drawText(summaryText, ColorDefaults.TEXT_COLOR, summaryRect, 0, 50, style, -1);
            drawable = resMng.getDrawable(arrowPath,
                    HtmlPage2.getCurrentContext());
            if (drawable != null) {
                paint.drawDrawable(drawable, paint.getCanvas(), arrowRect, this);
            }

            drawable = resMng.getDrawable(statusIconPath,
                    HtmlPage2.getCurrentContext());
            if (drawable != null) {
                paint.drawDrawable(drawable, paint.getCanvas(), statusRect, this);
            }

            // Clearing the flag means the next draw uses the normal background unless something
            // sets focused again first.
            focused = false;

        } else {
            Drawable drawable = resMng.getDrawable(itemBgPath,
                    HtmlPage2.getCurrentContext());
            if (drawable != null) {
                paint.drawDrawable(drawable, paint.getCanvas(), backgroundRect, this);
            }
            drawable = resMng.getDrawable(iconPath, HtmlPage2.getCurrentContext());

            if (drawable != null) {
                paint.drawDrawable(drawable, paint.getCanvas(), iconRect, this);
            }

            TextStyle style = StringResources.fontFactory.createStyle(8,
                   AppUtil.getDefaultFontSize(1.0, isScaled()));
            paint.drawText(titleText, ColorDefaults.TEXT_COLOR, titleRect, 0, 50, style, -1);
            style = StringResources.fontFactory.createStyle(8,
                    AppUtil.getFontSize( 1.0, isScaled()));
            paint.drawText(summaryText, ColorDefaults.TEXT_COLOR, summaryRect, 0, 50, style, -1);
            drawable = resMng.getDrawable(arrowPath,
                    HtmlPage2.getCurrentContext());
            if (drawable != null) {
                paint.drawDrawable(drawable, paint.getCanvas(), arrowRect, this);
            }

            drawable = resMng.getDrawable(statusIconPath,
                    HtmlPage2.getCurrentContext());
            if (drawable != null) {
                paint.drawDrawable(drawable, paint.getCanvas(), statusRect, this);
            }

        }

        // Drawn last so the fill covers the arrow and status images beneath it.
        if (selected) {
            paint.fillRect(arrowRect, NumberUtil.parseColor("#ff6e02", 0), 1, 0, Paint.Style.FILL);
        }
    }

    /**
     * The first call records rect in menuPos, which isOutsideMenu uses later. It allocates the
     * bitmap and its Painter and lays out the parts. Later calls skip all of this and paint over
     * the previous bitmap contents without clearing them first.
     */
    @Override
    public void onDraw(Painter paint, Rect2 rect, Context context, Callback messager) {
        // 先整体画到内存中
        if (!loaded) {
            menuPos.set(rect);
            cacheBitmap = Bitmap.createBitmap(rect.width, rect.height,
                    Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(cacheBitmap);
            painter = new Painter(context, rect.width, rect.height, c);
            loaded = true;

            // 布局
            layoutItems(painter, rect, context);

        }
        drawItem(painter, rect, context);
        // Copies the finished row from the cache onto the caller's painter at rect.
        paint.drawBitmap(cacheBitmap, rect);

    }

    /**
     * Claims every key event regardless of its content.
     */
    @Override
    public boolean canHandleEvent(KeyEvent2 keyEvent,Context context){
        return true;
    }

    /**
     * Marks a press in progress and refreshes the display. The matching touch-up clears
     * pendingUpdate only when it opens a link.
     */
    @Override
    public boolean onEvent(TouchDownEvent event) {

        refreshDisplay();
        pendingUpdate = true;

        return true;
    }

    @Override
    public boolean onEvent(TouchUpEvent event) {

        // A tap counts only when no ancestor scrolls and the release point lies inside menuPos;
        // otherwise pendingUpdate stays true.
        if (!hasScrollParent() && !isOutsideMenu(event.x, event.y)) {
            if (arrowRect.contains(event.x, event.y)) {
                openDetail();
            } else {
                openInstall();
            }
            pendingUpdate = false;
        }
        return true;
    }

    /**
     * The bitmap is recycled only if it is not already recycled, and the painter is dropped along
     * with it. The rectangles are nulled afterwards, so release must be the last call on this
     * view.
     */
    @Override
    public void release() {
        if (this.cacheBitmap != null) {
            if (!this.cacheBitmap.isRecycled()) {
                this.cacheBitmap.recycle();
                this.cacheBitmap = null;
                painter = null;
            }
        }

        backgroundRect = null;

        titleRect = null;

        summaryRect = null;

        iconRect = null;

        statusRect = null;

        arrowRect = null;
    }
}
