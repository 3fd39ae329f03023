/*
 * Renders an image inside an HTML page and handles taps on it. setImageSource resolves the source:
 * local files are loaded at once, while remote ones are fetched by startLoad on the first onDraw
 * and arrive in onBytesReceived, which writes the bytes to the image cache directory and loads
 * them from there. onLayout turns the style size and the image's intrinsic size into width and
 * height, and also stores them in rowIndex and spacing for scaleDrawables. A press is tracked from
 * TouchDownEvent to TouchUpEvent, which sets clickState, and isScrollable then acts on that state.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.AppOpenRequest;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapUtils;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.ViewManager;

import java.io.File;
import java.io.FileOutputStream;

public class ImageElement
  extends HtmlView2
{
  /**
   * Set once scaleDrawables has run for scaleToFit; onBytesReceived clears it so a newly received
   * bitmap is scaled again on the next draw.
   */
  public boolean  boundsAdjusted;
  /**
   * Outcome of the last touch-up, read by isScrollable: BODYMOVE does nothing, ONCLICK opens the
   * extraMap link, EXECACTION runs executeAction.
   */
  ImageClickState     clickState = ImageClickState.NOCLICK;
  public String   clickUrl;
  /**
   * True only when the attribute read in initWithParent equals "true" ignoring case; it makes
   * setImageSource and startLoad look for a copy in the image cache directory, and makes
   * onBytesReceived register the saved file with ImageLoader2.
   */
  public boolean  downloadOnDemand             = false;
  public Drawable drawable;
  /**
   * rawSrc after normalizeUrl; the source of backgroundDrawable.
   */
  public String   resolvedSrc;
  /**
   * Link target id from setTarget4; 1 when the target is not valid.
   */
  public short     targetId;

  private String  rawSrc;

  public String imageUrl;

  /**
   * 背景Drawable
   */
  private Drawable backgroundDrawable;
  /**
   * Image from fallbackUrl, drawn while the main drawable is null; it also supplies the intrinsic
   * size when that drawable is missing.
   */
  private Drawable fallbackDrawable;

  private String   tipText;
  // 图片宽度
  private int      width                       = 0;

  /**
   * Like width, -1 after setImageSource when the style gives no positive value, which
   * computeBounds and computeFitBounds read as not set.
   */
  private int      height                      = 0;

  // 视图类型
  private String   viewType                    = "";

  int      pendingState                = 0;

  /**
   * From the style sheet; when true, layout uses the square computeFitBounds rule and drawing
   * scales the drawables to the laid-out size.
   */
  private boolean  scaleToFit                  = false;
  /**
   * Intrinsic size of the main drawable, or of the fallback when there is none; 0 until an image
   * is loaded, and again after reset.
   */
  private int      intrinsicWidth              = 0;
  private int      intrinsicHeight             = 0;
  private String   imageSource;
  /**
   * True when the source is local or was found in the cache, so no network load is needed; false
   * marks a remote image that onDraw must start loading, and lets the loading indicator show.
   */
  public boolean   placeholderVisible          = true;
  /**
   * Limits startLoad to one call per source; setImageSource clears it together with loaded.
   */
  private boolean  loadStarted;
  /**
   * Set when onBytesReceived gets no bytes, so onDraw paints a blank area instead of the loading
   * indicator.
   */
  private boolean  loadFailed                  = false;
  public String    fallbackUrl                 = "";                     //备用图片地址

  public ImageElement(HtmlNode item)
  {
    super(item);
    flags |= 1;
    pendingUpdate = false;
    loadStarted = false;
    checked = false;
    // menuPos receives the viewport on every onDraw; its size becomes menuRect's size on an action
    // tap.
    menuPos = new Rect2();
    this.needsRedraw = false;
  }

  /**
   * Starts fetching a remote image; onDraw calls it once per source. An on-demand image whose URL
   * lies in the cache directory is reloaded from the cache file. A directurl: source is requested
   * directly through ConnectManager2, and any other source becomes a background AppOpenRequest
   * posted to the UI handler. In both network cases this view is the listener and is registered as
   * waiting, so the bytes come back through onBytesReceived.
   */
  private void startLoad()
  {
    if (FileUtil.isInDirectory(imageUrl, ActionEvent.imageCachePath)
        && downloadOnDemand)

    {
      // Maps the file name to its cache name and rebuilds the full cache path, the same way
      // onBytesReceived does when saving.
      String sr1 = AppUtil.toCacheName(FileUtil.getFileName(imageUrl));
      imageUrl = ActionEvent.imageCachePath + sr1;
      placeholderVisible = true;
      loadBitmap(imageUrl, true);
    }
    else if (imageUrl.startsWith("directurl:"))
    {
      ViewManager.getInstance().addWaitingView(this);
      // Drops the 10-character directurl: prefix, leaving the plain URL.
      String ckurl = imageUrl.substring(10);
      ConnectManager2.instance.sendUrlRequest(ckurl, this, "",
              getPage(), 107);
    }
    else
    {
      HtmlPage2 page = getPage();
      // The request runs in the background, uncached, with no progress UI and a retry count of 0.
      // Its parameters carry the image URL and the page's app id, plus the push identifier,
      // channel id and charset only when the page has them.
      AppOpenRequest reqobject = new AppOpenRequest(
              page.appId, 6);
      reqobject.showProgress = false;
      reqobject.background = true;
      reqobject.needCache = false;
      reqobject.page = page;
      reqobject.hostId = reqobject.page.hostId;
      reqobject.listener = this;
      reqobject.isImageRequest = true;
      reqobject.retryCount = 0;
      reqobject.params.put("url", imageUrl);
      reqobject.params.put("appid",
              reqobject.page.appId);
      if (reqobject.page != null
              && reqobject.page.pushIdentifier.length() > 0)
        reqobject.params.put(
                "pushidentifier",
                reqobject.page.pushIdentifier);

      if (reqobject.page != null
              && reqobject.page.channelId.length() > 0)
        reqobject.params.put(
                "channelid",
                reqobject.page.channelId);

      if (page.charset.length() > 0)
        reqobject.params.put("charset",
                page.charset);

      // Registered as waiting before the request is posted, so the registration is in place ahead
      // of any reply.
      ViewManager.getInstance().addWaitingView(this);
      AppUtil.handler.post(
              new ImageLoadRunnable(this, reqobject));
    }

  }

  /**
   * Replaces the main, fallback and background drawables with bitmaps scaled to rowIndex by
   * spacing, the size onLayout stored last. A drawable whose scaled bitmap is null is kept as it
   * was. On OutOfMemoryError any remaining drawables stay unscaled, and the error is only logged.
   */
  private void scaleDrawables()
  {

    try
    {
      if (drawable != null)
      {
        Bitmap tem = BitmapUtils.drawableToBitmap(drawable);
        tem = BitmapUtils.scaleBitmap(tem, rowIndex, spacing);
        if (tem != null)
        {
          drawable = new BitmapDrawable(tem);
        }
      }
      if (fallbackDrawable != null)
      {
        Bitmap tem = BitmapUtils.drawableToBitmap(fallbackDrawable);
        tem = BitmapUtils.scaleBitmap(tem, rowIndex, spacing);
        if (tem != null)
        {
          fallbackDrawable = new BitmapDrawable(tem);
        }
      }
      if (backgroundDrawable != null)
      {

        Bitmap tem = BitmapUtils.drawableToBitmap(backgroundDrawable);
        tem = BitmapUtils.scaleBitmap(tem, rowIndex, spacing);
        if (tem != null)
        {
          backgroundDrawable = new BitmapDrawable(tem);
        }

      }
    }
    catch (OutOfMemoryError ex)
    {
      System.gc();
      Log.e("ImgView", "adjustBounds() " + ex.getMessage());
    }
  }

  /**
   * Fills in whichever of width and height is -1 from the intrinsic aspect ratio, capping widths
   * at parentWidth; other combinations, including both sides given, are left as they are. Without
   * an intrinsic size a 30dp default is used. Example: width 200 and height -1 with an intrinsic
   * 400x300 image gives height 200*300/400 = 150.
   */
  private void computeBounds(int parentWidth, int parentHeight)
  {
    if (width > 0 && height < 0)
    {
      if (intrinsicWidth > 0)
      {

        height = width * intrinsicHeight
                / intrinsicWidth;
      }
      else
      {
        // No intrinsic size: the width is kept if the parent is wider, otherwise it shrinks to the
        // parent; the height becomes 30dp.
        if (parentWidth > width)
        {
          height = AppUtil.dipToPx(30);
        }
        else
        {
          width = parentWidth;
          height = AppUtil.dipToPx(30);
        }

      }
      // Integer division can yield 0, e.g. width 1 with an intrinsic 1000x1 image; setting 1 keeps
      // the image at least one pixel tall.
      if ((intrinsicHeight > 0) && (intrinsicWidth > 0)
              && (width > 0 && height <= 0))
      {
        height = 1;
      }
    }
    else if (width < 0 && height < 0)
    {
      width = intrinsicWidth;
      height = intrinsicHeight;
      // Example: parent 320 and an intrinsic 640x480 image give 320 by 320*480/640 = 240.
      if (width > parentWidth && intrinsicWidth != 0)
      {
        width = parentWidth;
        height = width * intrinsicHeight
                / intrinsicWidth;
      }
      if (intrinsicWidth <= 0)
      {
        height = AppUtil.dipToPx(30);
        width = AppUtil.dipToPx(30);
      }
    }
    else if (width < 0 && height > 0)
    {
      if (intrinsicHeight > 0)
      {
        // Only the width is capped at parentWidth; the given height stays, so the aspect ratio is
        // not kept in that case.
        width = height * intrinsicWidth / intrinsicHeight;
        if (width > parentWidth)
        {
          width = parentWidth;
        }
      }
      else
      {
        width = AppUtil.dipToPx(30);
      }
      if (intrinsicHeight > 0 && intrinsicWidth > 0
              && height > 0 && width <= 0)
      {
        width = 1;
      }
    }
  }

  /**
   * Square variant of computeBounds, used with scaleToFit. A single given side is copied to the
   * other. With neither side given, the smaller intrinsic side is used, e.g. an intrinsic 400x300
   * image gives 300x300, capped at parentWidth with both sides following. No intrinsic width gives
   * a 30dp square.
   */
  private void computeFitBounds(int parentWidth,
          int parentHeight)
  {
    int minSize = Math.min(intrinsicWidth, intrinsicHeight);
    if (width > 0 && height < 0)
    {
      height = width;
    }
    else if (width < 0 && height < 0)
    {
      width = minSize;
      height = minSize;
      if (width > parentWidth && intrinsicWidth != 0)
      {
        width = parentWidth;
        height = width;
      }
      if (intrinsicWidth <= 0)
      {
        height = AppUtil.dipToPx(30);
        width = AppUtil.dipToPx(30);
      }
    }
    else if (width < 0 && height > 0)
    {
      width = height;
      if (width > parentWidth)
      {
        width = parentWidth;
        height = width;
      }
      if ((intrinsicHeight > 0) && (intrinsicWidth > 0)
              && (height > 0 && width <= 0))
      {
        width = 1;
      }
    }

  }

  /**
   * Returns the default width for style 0, the default height for style 1, and 0 for any other
   * style. For the cameraprivew view type the content bounds are used, and they are also written
   * back into width or height. Otherwise a positive width or height wins, then the fallback
   * drawable's intrinsic size, then 30dp.
   */
  @Override
  public int getDefaultStyle(int style, Context context)
  {
    int value = 0;
    switch (style)
    {
    case 0:
      if (viewType != null
              && viewType
                      .equals("cameraprivew"))
      {
        Size parentSize = new Size();
        Size contentSize = new Size();
        getContentBounds(parentSize, contentSize);
        value = contentSize.width;
        width = value;
      }
      else
      {
        if (width > 0)
        {
          value = width;
        }
        else
        {
          if (fallbackDrawable != null)
          {
            value = fallbackDrawable.getIntrinsicWidth();
          }
          else
          {
            value = AppUtil.dipToPx(30);
          }
        }
      }
      break;
    case 1:
      if (viewType != null
              && viewType
                      .equals("cameraprivew"))
      {
        Size parentSize = new Size();
        Size contentSize = new Size();
        getContentBounds(parentSize, contentSize);
        value = contentSize.height;
        height = value;
      }
      else
      {
        if (height > 0)
        {
          value = height;
        }
        else
        {
          if (fallbackDrawable != null)
          {
            value = fallbackDrawable.getIntrinsicHeight();
          }
          else
          {
            value = AppUtil.dipToPx(30);
          }
        }
      }
      break;
    default:
    }
    return value;
  }

  /**
   * Sizes the view. The preferred size replaces width and height, the fit or normal rule fills in
   * missing sides, and the result is stored in rowIndex and spacing, which scaleDrawables reads.
   */
  @Override
  public void onLayout(int parentWidth,
          int parentHeight,
          int preferedWidth,
          int preferedHeight,
          Context context)
  {
    width = preferedWidth;
    height = preferedHeight;

    if (scaleToFit)
    {
      computeFitBounds(parentWidth, parentHeight);
    }
    else
    {
      computeBounds(parentWidth, parentHeight);
    }
    // Runs before the 30dp floor below, so with a known intrinsic size a side that came out 0 or
    // less becomes 1 rather than 30dp.
    if ((intrinsicWidth > 0) && (intrinsicHeight > 0)
            && (width > 0 && height <= 0))
    {
      height = 1;
    }
    if ((intrinsicWidth > 0) && (intrinsicHeight > 0)
            && (width <= 0 && height > 0))
    {
      width = 1;
    }

    // Any side still not positive, for example when no intrinsic size is known, falls back to
    // 30dp.
    if (width <= 0)
    {
      width = AppUtil.dipToPx(30);
    }
    if (height <= 0)
    {
      height = AppUtil.dipToPx(30);
    }

    rowIndex = width;
    spacing = height;
  }

  /**
   * 设置Drawable
   *
   * @param drawable
   */
  public void setDrawable(Drawable drawable)
  {
    this.drawable = drawable;
  }

  /**
   * Draws the main drawable across the viewport; onDraw calls this only when drawable is non-null.
   */
  public void drawContent(Painter painter, Rect2 viewport,
          Context context)
  {

    if (dirty)
    {

    }
    painter.drawImage(drawable, painter.getCanvas(),viewport,
            this);

  }

  /**
   * Chooses what to paint. The first draw of a remote image starts loading it, and with scaleToFit
   * the drawables are scaled once per received image. While focused and needing a repaint, the
   * background drawable is drawn, unless dirty with lastIndex differing from cachedIndex.
   * Otherwise the main drawable wins, then the fallback. With neither, a local source or a failed
   * load paints blank, and a pending remote load paints the loading indicator.
   */
  @Override
  public void onDraw(Painter painter, Rect2 viewport,
          Context context, Callback listener)
  {

    Rect2 rect = menuPos;
    rect.set(viewport);

    // loaded is set even when no load starts, so local images skip this block on later draws;
    // setImageSource clears it for a new remote source.
    if (!loaded)
    {
      if (!loadStarted && !placeholderVisible)
      {
        startLoad();
        loadStarted = true;
      }
      loaded = true;
    }

    if (scaleToFit && !boundsAdjusted)
    {
      scaleDrawables();
      boundsAdjusted = true;
    }
    if (needsRepaint() && focused
            && backgroundDrawable != null
            && !(dirty && lastIndex != cachedIndex))
    {
      painter.drawImage(backgroundDrawable, painter
              .getCanvas(), viewport, this); // 用背景Drawable绘制背景
    }
    else
    {
      if (placeholderVisible)
      {
        if (drawable != null)
        {
          drawContent(painter, viewport, context);
        }
        else
        {
          if (fallbackDrawable != null)
          {
            painter.drawImage(fallbackDrawable, painter
                    .getCanvas(), viewport, this);
          }
          else
          {

            painter.drawBlank(viewport);

          }

        }
      }
      else
      {
        if (drawable != null)
        {
          drawContent(painter, viewport, context);
        }
        else
        {
          if (fallbackDrawable == null && loadFailed)
          {
            painter.drawBlank(viewport);
          }
          else
          {
            if (fallbackDrawable != null)
            {
              painter.drawImage(fallbackDrawable, painter
                      .getCanvas(), viewport, this);
            }
            else
            {
              painter.drawLoading(viewport);
            }
          }
        }
      }
    }
  }

  /**
   * Reads the element's attributes after the superclass has set up styleSheet and attributes.
   * fallbackUrl and downloadOnDemand must be read before setImageSource, because it loads the
   * fallback and checks the on-demand flag. Passing setupOnly true keeps it from requesting a
   * layout during initialization.
   */
  @Override
  public void initWithParent(HtmlView2 parentView,
          Context context)
  {
    super.initWithParent(parentView, context);
    scaleToFit = styleSheet.getScaleToFit(false);

    final AttrMap attributes = getAttributes();

    // 点击激活
    clickUrl = attributes.getString(
            216, "");
    // Writes the value back into the attributes, with null stored as empty.
    setClickUrl(clickUrl);
    setTarget4(attributes.getString(
            234,
            "_blank"));
    disabled = attributes.getBoolean(
            222, false);
    busy = attributes.getBoolean(215,
            false);

    // 图片地址
    rawSrc = attributes.getString(334,
            "");
    resolvedSrc = normalizeUrl(rawSrc);

    // Background drawable for the focused state, loaded from the normalized URL.
    backgroundDrawable = ImageLoader2.getInstance().loadDrawable(
            resolvedSrc, HtmlPage.currentContext()); // 背景图片的加载

    viewType = attributes.getString(683,
            "");

    fallbackUrl = normalizeUrl(attributes.getString(
            407, ""));

    downloadOnDemand = "true".equalsIgnoreCase(attributes
            .getString(640,
                    "false"));

    setImageSource(
            attributes.getString(253,
                    "").trim(), true); // 源
    readAttributes();
    // 注册软键盘
    registerSoftKeys();

  }

  /**
   * Stores the URL in the attributes only; the clickUrl field is not changed here.
   */
  public void setClickUrl(String url)
  {
    final String safeUrl = url == null ? "" : url;
    getAttributes().put(216,
            safeUrl);
  }

  /**
   * 设置图片路径
   *
   * @param src
   */
  public void setImageSource(String src, boolean setupOnly)
  {
    // 原来图片
    imageSource = src;
    // Resets the requested size from the style, with width measured against the screen width and
    // height against 0. Anything not positive becomes -1, meaning not set for the bounds rules.
    width = styleSheet.getWidth(
            AppConfig2.getInstance()
                    .getScreenWidth(), -1);
    if (width <= 0)
    {
      width = -1;
    }
    height = styleSheet.getHeight(0, -1);
    if (height <= 0)
    {
      height = -1;
    }

    // A data:image URI carries the picture itself: the text after base64, is decoded and handled
    // as received bytes. The method then returns before imageUrl is resolved or the source
    // attribute is stored.
    if (src != null && src.startsWith("data:image"))
    {
      String base64Str = src.substring(src
              .indexOf("base64,")
              + "base64,".length());
      byte[] byteRead = AppUtil.decodeBase64(base64Str);
      onBytesReceived(byteRead, -1, -1, "");
      return;
    }
    getAttributes().put(253,
            imageSource);
    // Resolves the source against the page's app id, URL, push identifier and content.
    imageUrl = AppUtil.resolveUrl(getPage().appId, src,
            getPage().pageUrl, getPage().pushIdentifier,
            getPage().content);

    placeholderVisible = !(imageUrl
            .startsWith("http")
            || imageUrl.startsWith("ftp://")
            || imageUrl.startsWith("sftp://")
            || imageUrl.startsWith("cache@") || imageUrl
            .startsWith("directurl:"));

    // Local image: on-demand loading is switched off. Unless setupOnly, a layout and repaint are
    // requested, because the intrinsic size may have changed.
    if (placeholderVisible)
    {
      downloadOnDemand = false;
      // 图片加载完毕后的显示。
      loadBitmap(imageUrl, true);
      if (!setupOnly)
      {
        RedrawRequest myRequest = new RedrawRequest();
        myRequest.needLayout = true;
        myRequest.needRepaint = true;
        refreshView(myRequest);
      }
    }
    else
    {
      if (fallbackUrl != null
              && fallbackUrl.length() > 0)
      {
        loadFallback(fallbackUrl);
      }
      // On-demand image already in the cache directory: the cached file is tried first.
      if (FileUtil.isInDirectory(imageUrl,
              ActionEvent.imageCachePath)
              && downloadOnDemand)
      {
        String sr1 = AppUtil
                .toCacheName(FileUtil
                        .getFileName(imageUrl));
        imageUrl = ActionEvent.imageCachePath
                + sr1;

        placeholderVisible = true;
        loadBitmap(imageUrl, true);
        // Cache miss: the stale file and its ImgInfoCacheTab row are removed, with single quotes
        // doubled in the literal. The image is marked remote again so onDraw fetches it; failures
        // here are ignored.
        if (drawable == null)
        {
          try
          {
            File myFile = new File(imageUrl);
            myFile.delete();
            String deleteSql = "delete from ImgInfoCacheTab where url = '"
                    + String.valueOf(sr1).replace("'", "''")
                    + "' ;";
            DataBaseManager.getInstance((Context) null)
                    .getMainDatabase()
                    .execSql(deleteSql);
            placeholderVisible = false;
          }
          catch (Exception e)
          {
          }
        }

        if (!setupOnly)
        {
          HtmlPage2 page = getPage();
          // Skipped while the page still has a layout pending.
          if (!page.layoutPending)
          {
            requestRedraw();
          }
        }

      }

      // Re-arms onDraw so that the next draw starts a load for the new source.
      loadStarted = false;
      loaded = false;
      // tipText is set from a string resource only when debugging is on.
      if (AppConfig2.debugEnabled)
      {
        tipText = StringResources
                .getString("exmobi_res_msg_closepicdow",
                        GaeaManager.getAppContext());
      }
    }
  }

  /**
   * Receives a downloaded or decoded image. Non-empty bytes are written to the image cache
   * directory under the cache name of imageUrl; imageUrl then points at that file, and the image
   * is loaded straight from it. A failed write is logged and nothing is redrawn. Null or empty
   * bytes set loadFailed and trigger a redraw, which paints blank when no fallback exists.
   */
  @Override
  public void onBytesReceived(byte[] part, int start,
          int length, String mimetype)
  {
    if (part != null && part.length > 0)
    {
      loadFailed = false;
      String sr1 = AppUtil.toCacheName(FileUtil.getFileName(imageUrl));
      imageUrl = ActionEvent.imageCachePath + sr1;
      File mydir = new File(ActionEvent.imageCachePath);
      // A directory that cannot be created is only logged, and the write is still tried.
      if (!mydir.exists() && !mydir.mkdirs())
      {
        Log.e("ImgView",
                "Can not create file, filepath = "
                        + ActionEvent.imageCachePath);
      }

      if (downloadOnDemand)
      {
        ImageLoader2.getInstance().addCacheEntry(sr1, imageUrl);
      }

      File file = new File(imageUrl);
      try
      {
        FileOutputStream output = new FileOutputStream(
                file);
        output.write(part);
        output.close();
      }
      catch (Exception ex)
      {
        Log.e("ImgView",
                "setImageBody(): write byte[] to file error, "
                        + ex.getMessage());
        return;
      }

      loadBitmap(imageUrl, false);
      // A new bitmap needs scaling again when scaleToFit is on.
      boundsAdjusted = false;
      // In dirty mode only a repaint is requested, and not while the page has a layout pending.
      if (dirty)
      {
        HtmlPage2 page = getPage();
        if (!page.layoutPending)
        {
          requestRedraw();
        }
      }
      else
      {

        int pw = styleSheet.getWidth(
                AppUtil.getScreenWidth(), -1);
        int ph = styleSheet.getHeight(AppUtil
                .getScreenHeight(), -1);
        // With both sides fixed by the style the size cannot change, so a repaint is enough;
        // otherwise the new intrinsic size may change the bounds, so a layout is requested.
        if (pw > 0 && ph > 0)
        {
          HtmlPage2 page = getPage();
          if (!page.layoutPending)
          {

            requestRedraw();
          }
        }
        else
        {

          RedrawRequest myRequest = new RedrawRequest();
          myRequest.needLayout = true;
          myRequest.needRepaint = true;
          refreshView(myRequest);
        }
      }
    }
    else
    {
      loadFailed = true;
      requestRedraw();
    }
  }

  /**
   * 点击画面进行重新绘制
   */
  @Override
  public boolean onEvent(final TapEvent event)
  {

    // A tap clears the press flag, takes focus, repaints and returns whatever showPopupText
    // reports.
    pendingUpdate = false;
    requestFocus(true);
    requestRedraw();
    boolean returnFlag = showPopupText();
    return returnFlag;

  }

  @Override
  public boolean onEvent(TouchDownEvent event)
  {
    // A press is taken only when the view is enabled and has a click URL or, in dirty mode, a
    // non-empty extraMap entry under cachedIndex. The view then becomes the press task's down view
    // and sets pendingUpdate, which TouchUpEvent requires; otherwise false lets the event go
    // elsewhere.
    String cachedValue = null;
    boolean isCachedValue = false;
    if (dirty && extraMap != null
            && (cachedValue = (String) extraMap
                    .get("" + cachedIndex)) != null
            && cachedValue.length() > 0)
    {
      isCachedValue = true;
    }
    if (!disabled
            && ((clickUrl != null && clickUrl
                    .length() != 0) || isCachedValue))
    {
      event.pressTask.downView = this;
      requestFocus(true);
      pendingUpdate = true;
      requestRedraw();

    }
    else
    {
      return false;
    }
    return true;
  }

  @Override
  public boolean onEvent(TouchMoveEvent event)
  {
    // Marks the gesture as a move, so TouchUpEvent then declines it.
    needsRedraw = true;
    return false;
  }

  @Override
  public boolean onEvent(TouchUpEvent event)
  {
    // Declines when disabled or after a move.
    if (disabled || needsRedraw)
    {
      return false;
    }

    // Accepts only a press this view took, at a release point isOutsideMenu does not reject.
    // Inside a scrolling parent the state becomes BODYMOVE and the event is declined. Otherwise a
    // non-empty dirty-mode extraMap entry under cachedSize gives ONCLICK, and a click URL gives
    // EXECACTION, with menuRect at the raw point and sized like menuPos. With neither, the method
    // returns false.
    if (pendingUpdate && !isOutsideMenu(event.x, event.y))
    {
      event.pressTask.upView = this;
      if (hasScrollParent())
      {
        clickState = ImageClickState.BODYMOVE;
        return false;
      }

      String cachedValue = null;

      if (dirty && extraMap != null
              && (cachedValue = (String) extraMap
                      .get("" + cachedSize)) != null
              && cachedValue.length() > 0)
      {

      }
      else
      {
        cachedValue = null;
      }
      if (cachedValue != null)
      {
        String cachedUrl = normalizeUrl(cachedValue);

        if (cachedUrl != null)
        {
          clickState = ImageClickState.ONCLICK;
        }
      }
      else
      {
        if (clickUrl != null && clickUrl.length() > 0)
        {
          clickState = ImageClickState.EXECACTION;
          menuRect.x = event.rawX;
          menuRect.y = event.rawY;
          menuRect.width = menuPos.width;
          menuRect.height = menuPos.height;
        }
        else
        {
          return false;
        }

      }
      return true;
    }
    else
    {
      return false;
    }

  }

  @Override
  public void onScrollChanged(int deltaY)
  {

  }

  /**
   * Loads the main drawable through ImageLoader2 when fromCache is true, otherwise straight from
   * the file via FileUtil. An OutOfMemoryError is logged and leaves the previous drawable in
   * place. With no drawable, the fallback is loaded if fallbackUrl is set. The intrinsic size
   * comes from whichever drawable exists; with neither, the old intrinsic size is kept.
   */
  public void loadBitmap(String url, boolean fromCache)
  {
    try
    {
      if (fromCache)
      {
        drawable = ImageLoader2.getInstance()
                .loadDrawable(url, HtmlPage.currentContext());
      }
      else
      {
        drawable = FileUtil.loadDrawable(url,
                GaeaManager.getAppContext());
      }
    }
    catch (OutOfMemoryError ex)
    {
      System.gc();
      Log.e("ImgView", "adjustBounds() " + ex.getMessage());
    }

    if ((drawable == null) && fallbackUrl != null
            && fallbackUrl.length() > 0)
    {
      fallbackDrawable = ImageLoader2.getInstance().loadDrawable(
              fallbackUrl, HtmlPage.currentContext());
    }

    if (drawable != null)
    {
      intrinsicWidth = drawable
              .getIntrinsicWidth();
      intrinsicHeight = drawable
              .getIntrinsicHeight();
    }
    else
    {
      if (fallbackDrawable != null)
      {
        intrinsicWidth = fallbackDrawable
                .getIntrinsicWidth();
        intrinsicHeight = fallbackDrawable
                .getIntrinsicHeight();
      }
    }
  }

  /**
   * Loads the fallback drawable and takes its intrinsic size; a later successful loadBitmap
   * replaces that size with the main drawable's.
   */
  public void loadFallback(String url)
  {
    try
    {
      fallbackDrawable = ImageLoader2.getInstance().loadDrawable(url,
              HtmlPage.currentContext());
    }
    catch (OutOfMemoryError ex)
    {
      System.gc();
      Log.e("ImgView", "adjustBounds() " + ex.getMessage());
    }

    if (fallbackDrawable != null)
    {
      intrinsicWidth = fallbackDrawable
              .getIntrinsicWidth();
      intrinsicHeight = fallbackDrawable
              .getIntrinsicHeight();
    }
  }

  /**
   * Drops the main image and its size and marks the image as remote-pending, so onDraw shows the
   * fallback or the loading indicator; loaded and loadStarted are left unchanged.
   */
  public void reset()
  {
    intrinsicHeight = 0;
    intrinsicWidth = 0;
    drawable = null;
    placeholderVisible = false;
  }

  @Override
  public String getName()
  {
    return name;
  }

  /**
   * Drops the main image but marks it as local, so onDraw paints the fallback or blank and never
   * starts a load; the intrinsic size is kept.
   */
  public void clearImage()
  {
    drawable = null;
    placeholderVisible = true;
  }

  /**
   * Any key runs the click action and is reported as consumed.
   */
  @Override
  public boolean onKeyPressed(int keyCode, Context context)
  {
    executeAction();

    return true;
  }

  public String getSource()
  {
    return imageSource;
  }

  /**
   * A valid target is parsed into targetId and stored; anything else gives targetId 1 and stores
   * _blank.
   */
  public void setTarget4(String target)
  {
    AttrMap atr = getAttributes();
    if (AppUtil.isValidTarget(target))
    {
      this.targetId = AppUtil.parseTarget(target);
      atr.put(234, target);
    }
    else
    {
      this.targetId = 1;
      atr.put(234,
              "_blank");
    }
  }

  /**
   * Replaces the background source and reloads backgroundDrawable at once; no redraw is requested.
   */
  public void setSrcUrl(String remoteUrl)
  {
    rawSrc = remoteUrl;
    resolvedSrc = normalizeUrl(rawSrc);
    backgroundDrawable = ImageLoader2.getInstance().loadDrawable(
            resolvedSrc, HtmlPage.currentContext());
  }

  /**
   * Drops all three drawables and menuPos.
   */
  @Override
  public void release()
  {
    drawable = null;
    backgroundDrawable = null;
    fallbackDrawable = null;
    menuPos = null;
  }

  /**
   * Completes a press: it releases the press, clears pendingUpdate and repaints, then acts on the
   * clickState set by TouchUpEvent. ONCLICK reads the extraMap value again under cachedSize and
   * opens it with targetId and the charset as MIME type; EXECACTION runs executeAction. Returns
   * false every time.
   */
  @Override
  public boolean isScrollable()
  {
    onPressUp();
    pendingUpdate = false;
    requestRedraw();
    if (clickState == ImageClickState.BODYMOVE)
    {}
    else
    {
      if (clickState == ImageClickState.ONCLICK)
      {
        String cachedValue = null;
        if (dirty && extraMap != null
                && (cachedValue = (String) extraMap
                        .get("" + cachedSize)) != null
                && cachedValue.length() > 0)
        {

        }
        else
        {
          cachedValue = null;
        }
        if (cachedValue != null)
        {
          HtmlPage2 page = getPage();
          String cachedUrl = normalizeUrl(cachedValue);
          if (cachedUrl != null)
          {
            AttrItem link = createLinkWithDefaults(
                    cachedUrl, "", "", targetId);
            link.mimeType = charset;
            page.openLink(link, this, false, page.context);
          }
        }
      }
      else if (clickState == ImageClickState.EXECACTION)
      {
        executeAction();
      }
    }
    return false;
  }

  @Override
  public void onUnload()
  {
    super.onUnload();
  }

  public String getRawSrc()
  {
    return rawSrc;
  }

  /**
   * Opens the normalized clickUrl as a link with targetId and charset, using the application
   * context. Does nothing when the URL is empty or normalizes to null, or when
   * handleDebouncedPopMenu returns true for it.
   */
  public void executeAction()
  {

    if (clickUrl != null && clickUrl.length() > 0)
    {

      String clickUrl1 = normalizeUrl(clickUrl);
      if (this.handleDebouncedPopMenu(clickUrl1))
      {
        return;
      }
      if (clickUrl1 != null)
      {
        HtmlPage2 page = getPage();
        AttrItem link = createLinkWithDefaults(clickUrl1,
                "", "", targetId);

        link.mimeType = charset;

        if (link != null && this.clickUrl.length() > 0)
        {
          page.openLink(link, this, false,
                  GaeaManager.getAppContext());
        }
      }
    }
  }

}
