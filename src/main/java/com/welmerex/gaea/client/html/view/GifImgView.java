/*
 * Shows a GIF image in an HTML page and animates it. setSource resolves the address and decides
 * whether the image is local (file, sys:, data: URI or cache hit) or remote; a remote image is
 * requested on the first onDraw and its bytes arrive in onBytesReceived, which saves them to the
 * cache directory. onDraw lazily builds a GifDecoder and starts a DrawThread, which writes the
 * package-visible frame field from its own thread and posts through the handler so the next onDraw
 * paints it. Focus changes, unload and release stop or restart that thread; a touch-up or key
 * press opens src as a link.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.AppOpenRequest;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.view.gif.GifDecoder;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.NumberUtil;
import com.welmerex.gaea.client.view.ViewManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifImgView extends HtmlView2
{
    static final String TAG = "GifImgView";
    
    /** 图像在SD卡上的临时存放路径 */
    private String url6;
    
    /** 是否是保存在SD卡中的图片 */
    private boolean local;
    
    /** 图片加载状态 */
    private boolean loaded3;
    
    /** 图片是否来自Body*/
    private boolean fromBody;
    
    /** Body是否为空 */
    private boolean bodyEmpty;
    
    /**
     * 图片
     */
    private Drawable drawable;
    
    /**
     * Set while the view has focus; onDraw starts no draw thread while it is true, and onFocusLost
     * clears it.
     */
    private boolean stopped;
    /**
     * Null whenever no animation runs; onDraw and onFocusLost create it only when null, and
     * stopDrawThread and release null it again.
     */
    private DrawThread drawThread;

    /**
     * Shared with DrawThread, which polls loadCache and reads frames from it; built lazily in
     * onDraw and recycled in release.
     */
    GifDecoder gifDecoder;
    /**
     * Written by DrawThread for each frame and painted by onDraw while a thread exists; readBounds
     * leaves it null, because a bounds-only decode returns no bitmap.
     */
    Bitmap frame;
    
    /**
     * 图片宽度，单位象素
     */
    private int imageWidth;
    
    /**
     * 图片高度，单位象素
     */
    private int imageHeight;
    
    /**
     * 图像URL
     */
    public String src;
    /** 指定原始Url，除去xml中cdata起始 */
    private String rawSrc;
    
    /**
     * 备用图像URL
     */
    public String fallbackSrc;
    
    /**
     * 图像显示位置
     */
    private Rect bounds;
    
    /**
     * Link target code parsed from attribute 234, default "_blank"; used when requestImage opens
     * src.
     */
    public short target;
    
    /** 显示区域的宽度，该宽度指滚动显示区域的宽度*/
    private int width;
    /** 显示区域的高度，该高度指滚动显示区域的高度*/
    private int height;
    
    /**
     * Read from attribute 640; when true an already cached copy under the cache path is used
     * instead of a request.
     */
    public boolean cacheEnabled = false;
    
    /** 
     * 是否已经请求了图片数据 
     *    true:    图片数据已经请求了，如果请求失败 需重新请求
     *    false:  图片数据还没有请求，如果data、url 变化则在paint事件中请求
     */
    private boolean requested;
    
    /**
     * Created with the no-argument Handler constructor, so messages from notifyFrame are handled
     * on the looper of the thread that built the view.
     */
    private final Handler handler;
    
    public GifImgView(HtmlNode node)
    {
        super(node);
        handler = new GifHandler(this);
        // Bit 1 is set here, but initAttributes clears every flag when src is empty.
        flags |= 1;
        
        local = true;
        loaded3 = false;
        fromBody = false;
        bodyEmpty = false;
        stopped = false;
        width = 0;
        height = 0;
        url6 = "";
        rawSrc = "";
        fallbackSrc = "";
        bounds = new Rect();
        offset = new Size(-1, -1);
        cacheEnabled = false;
        menuPos = new Rect2();
        requested = false;
        
        initAttributes();
    }
    
    /**
     * Starts fetching the image by one of three routes: a cached copy when caching is on, a plain
     * URL request for the directurl: form, or an app open request for everything else. The first
     * route finishes at once; the other two register the view as loading and pass it as the
     * listener.
     */
    private void loadImage()
    {
        // 若url SD卡中存在，直接进行读取
        if (FileUtil.isCached(url6, ActionEvent.CACHE_PATH) && cacheEnabled)
        {
            String fileName = AppUtil.toCacheName(FileUtil.getFileName(url6));
            url6 = ActionEvent.CACHE_PATH + fileName;
            local = true;
            readBounds(url6);
        }
        else if (url6.startsWith("directurl:"))
        {
            ViewManager.getInstance().addLoadingView(this);
            // Drops the 10-character "directurl:" prefix, so only the address that follows it is
            // sent.
            String requestURL = url6.substring(10);
            ConnectManager2.instance.sendUrlRequest(requestURL, this, "", getPage(), 107);
        }
        else
        {
            HtmlPage2 page = getPage();
            // Type 6 request flagged as a background image load without a loading indicator; the
            // optional parameters below are added only when non-empty.
            AppOpenRequest request = new AppOpenRequest(page.appId, 6);
            request.showLoading = false;
            request.background = true;
            request.isFrame = false; // 增加标志是否为用来加载框架的页面
            request.page = page;
            request.appId = request.page.appId;
            request.listener = this;
            // 添加图像显示标志
            request.isImage = true;
            request.priority = 0;
            
            request.params.put("url", url6);
            request.params.put("appid", request.page.appId);
            if (request.page != null && request.page.pushIdentifier.length() > 0)
            {
                request.params.put("pushidentifier", request.page.pushIdentifier);
            }
            if (request.page != null && request.page.channelId.length() > 0)
            {
                request.params.put("channelid", request.page.channelId);
            }
            if (page.charset.length() > 0)
            {
                request.params.put("charset", page.charset);
            }
            ViewManager.getInstance().addLoadingView(this);
            // Posted to the main handler, so the request runs later on the main thread instead of
            // inside this draw pass.
            AppUtil.mainHandler.post(new ImageRequestTask(this, request));
        }
    }

    /**
     * Opens src as a link with this view's target and mime type, unless handleDebouncedPopMenu
     * consumes the URL or normalizing yields nothing; after opening it stops the animation.
     */
    private void requestImage()
    {
        HtmlPage2 page = getPage();
        if ( src != null && src.length() > 0 )
        {
            String url = normalizeUrl( src );
            
            if( handleDebouncedPopMenu(url) )
            {
            	return ;
            }
              
            if (url != null && url.length() > 0)
            {
                AttrItem link = createLinkWithDefaults(url, "", "", target);
                link.mimeType = mimeType;
                
                page.openLink(link, this, false, GaeaManager.getAppContext());
                stopDrawThread();
            }
        }
    }
    
    private void initAttributes()
    {
        AttrMap attrMap = getAttributes();
        // Reads src (216) and target (234) from the node; an empty src clears all flags, including
        // the one the constructor set.
        src = attrMap.getString(216, "");
        if (src.length() == 0)
        {
        	flags = 0;
        }
        target = AppUtil.parseTarget(attrMap.getString(234, "_blank"));
    }
    
    /** 通知主线程刷新当前帧 */
    final void notifyFrame()
    {
        if (handler != null)
        {
            // Called from DrawThread; the message carries no data, since GifHandler only needs the
            // signal.
            Message msg = handler.obtainMessage();
            handler.sendMessage(msg);
        }
    }
    
    @Override
    public int getDefaultStyle(int prop, Context context)
    {
        int ret = 0;
        // prop 0 is width and 1 height; without a positive size it falls back to the fallback
        // drawable's intrinsic size or 30 scaled units.
        switch (prop)
        {
            case 0: // 宽度
                if (width <= 0)
                {
                    ret = drawable != null ? drawable.getIntrinsicWidth() : AppUtil.scaleX(30);
                }
                else
                {
                    ret = width;
                }
                break;
            case 1: // 高度
                if (height <= 0)
                {
                    ret = drawable != null ? drawable.getIntrinsicHeight() : AppUtil.scaleY(30);
                }
                else
                {
                    ret = height;
                }
                break;
        }
        
        return ret;
    }
    
    @Override
    public void onLayout(int width_1, int height_1, int maxwidth, int maxheight, Context context)
    {
        // Starts from the max size; a negative side means unset, and the branches below fill it
        // from the image's aspect ratio, capping width at width_1.
        this.width = maxwidth;
        this.height = maxheight;
        
        if (width > 0 && height < 0)
        {
            if (imageWidth > 0)
            {
                // For example width 300 and an image of 200x100 give height 300*100/200 = 150.
                height = width * imageHeight / imageWidth;
            }
            else if (width_1 > width)
            {
                height = AppUtil.scale(30);
            }
            else
            {
                width = width_1;
                height = AppUtil.scale(30);
            }
            // Integer division can yield 0 for a very flat image, e.g. width 1 and 100x50 gives 0,
            // so the height is raised to 1.
            if ((imageHeight > 0) && (imageWidth > 0) && (width > 0) && (height <= 0))
            {
                height = 1;
            }
        }
        else if (width < 0 && height < 0)
        {
            // Both unset: natural size, scaled down to width_1 with the ratio kept, so 800x600 in
            // a width_1 of 400 becomes 400x300.
            width = imageWidth;
            height = imageHeight;
            if (width > width_1 && imageWidth != 0)
            {
                width = width_1;
                height = width * imageHeight / imageWidth;
            }
            if (imageWidth <= 0)
            {
                height = AppUtil.scale(30);
                width = AppUtil.scale(30);
            }
        }
        else if (width < 0 && height > 0)
        {
            if (imageHeight > 0)
            {
                // Width follows the given height by ratio and is capped at width_1 while the
                // height stays as given.
                width = height * imageWidth / imageHeight;
                if (width > width_1)
                {
                    width = width_1;
                }
            }
            else
            {
                width = AppUtil.scale(30);
            }
            if (imageHeight > 0 && imageWidth > 0 && height > 0 && width <= 0)
            {
                width = 1;
            }
        }

        if (imageWidth > 0 && imageHeight > 0 && width > 0 && height <= 0)
        {
            height = 1;
        }
        if (imageWidth > 0 && imageHeight > 0 && width <= 0 && height > 0)
        {
            width = 1;
        }

        // Whatever is still non-positive, including any side of an image of unknown size, ends as
        // 30 scaled units.
        if (width <= 0)
        {
            width = AppUtil.scale(30);
        }
        if (height <= 0)
        {
            height = AppUtil.scale(30);
        }
        rowIndex = width;
        spacing = height;
    }
    
    @Override
    public void onDraw(Painter painter, Rect2 clip, Context context, Callback callback)
    {
        // The clip is kept so a later touch-up can size the menu rectangle from it.
        menuPos.set(clip);
        
        // A remote image is fetched once; requested and loaded stay set until setSource resets
        // them for a new address.
        if (! this.loaded && ! this.requested && ! this.local)
        {
            this.loadImage();
            this.requested = true;
            this.loaded = true;        
        }
        
        if (this.local)
        {
            if (this.loaded3)
            {
                // No running thread yet: build the decoder on first use, decoding from the file at
                // the measured size unless its cache already loads, then start playback unless
                // focus stopped it.
                if (drawThread == null)
                {
                	if (gifDecoder == null) 
                    {
                        gifDecoder = new GifDecoder(url6);
                        if (!gifDecoder.loadCache())
                        {
                            gifDecoder.targetWidth = imageWidth;
                            gifDecoder.targetHeight = imageHeight;
                            InputStream is = FileUtil.openInputStream(url6, context);
                            gifDecoder.setInput(is);
                            // Any exception from decoding is caught below; the decoder stays
                            // assigned, so a later pass does not decode again but goes on to start
                            // the thread.
                            try
                            {
                                gifDecoder.decodeAgain();
                            }
                            catch(Exception e)
                            {
                                // 解码失败时请求重绘
                                this.requestRedraw();
                            }
                        }
                    }
                	if (drawThread == null && !stopped)
                    {
                        drawThread = new DrawThread(this);
                        drawThread.start();
                    }
                }
                else if (frame != null && ! frame.isRecycled())
                {
                    // While the thread runs, each pass paints its latest frame stretched to the
                    // clip; a recycled bitmap is skipped.
                    bounds.set(clip.x, clip.y, clip.right(), clip.bottom());
                    painter.drawBitmap(frame, null, bounds);
                }
            }
            else if (this.drawable != null)
            {
                // Without an animation the fallback drawable is shown, or the broken-image mark if
                // there is none.
                painter.drawDrawable(this.drawable, painter.getCanvas(), clip, this);
            }
            else
            {
                painter.drawBrokenImage(clip);
            }
            
            if (this.needsRepaint())
            {
                // A 3-pixel stroked outline in the given color marks the view while needsRepaint
                // reports true.
                painter.drawRect(clip, NumberUtil.parseColor("#ff6e02", 0), 3, 0, Paint.Style.STROKE);
            }
        }
        else
        {
            // Remote path: fromBody is set only once downloaded bytes were written to the cache
            // file.
            if (this.fromBody)
            {
                if (drawThread == null)
                {
                	// Unlike the local path, a new decoder is built whenever a draw finds no
                	// thread, so it decodes again unless its cache loads.
                	gifDecoder = new GifDecoder(url6);
                    if (!gifDecoder.loadCache())
                    {
                        File file = new File(url6);
                        try
                        {
                            FileInputStream fis = new FileInputStream(file);
                            gifDecoder.targetWidth = imageWidth;
                            gifDecoder.targetHeight = imageHeight;
  
                            gifDecoder.setInput(fis);
                            gifDecoder.decodeAgain();
                        }
                        catch(FileNotFoundException e)
                        {
                            // A missing file is only logged; the thread below is still started.
                            Log.e(TAG, "paint(): " + e.getMessage());
                        }
                    }
                    
                    if (drawThread == null && !stopped)
                    {
                        drawThread = new DrawThread(this);
                        drawThread.start();
                    }
                }
                else if (frame != null&& !frame.isRecycled())
                {
					bounds.set(clip.x, clip.y, clip.right(), clip.bottom());
                    painter.drawBitmap(frame, null, bounds); 
                }
            } 
            else if (this.drawable == null && this.bodyEmpty)
            {
                // Shown when the response carried no bytes and there is no fallback; otherwise the
                // fallback drawable, or a loading mark while bytes are still awaited.
                painter.drawBrokenImage(clip);
            }
           
            else if (this.drawable != null)
            {
                painter.drawDrawable(this.drawable, painter.getCanvas(), clip, this);
            } 
            
            else
            {
                painter.drawLoadingImage(clip);
            }
            
            if (this.needsRepaint())
            {
                painter.drawRect(clip, NumberUtil.parseColor("#ff6e02", 0), 3, 0, Paint.Style.STROKE);
            }
        }
    }
    
    @Override
    public void initWithParent(HtmlView2 parent, Context context)
    {
        super.initWithParent(parent, context);
        
        // Attributes: 222 disabled, 215 busy, 216 src, 234 target, 407 fallback address, 640
        // caching, 253 raw source. Fallback and caching are read before setSource, whose remote
        // branch loads the fallback bitmap and checks the cache.
        AttrMap attrMap = getAttributes();
        disabled = attrMap.getBoolean(222, false);
        busy = attrMap.getBoolean(215, false);
        src = attrMap.getString(216, "");
        setSrc(src);
        setTarget3(attrMap.getString(234, "_blank"));
        fallbackSrc = normalizeUrl(attrMap.getString(407, ""));
        cacheEnabled = "true".equalsIgnoreCase(attrMap.getString(640, "false")); 
        rawSrc = attrMap.getString(253, "").trim();
        // flush is true, so a local image sends no redraw request of its own here.
        setSource(rawSrc,true);
        
        readAttributes();
        
        registerSoftKeys();
    }
    
    public void loadBitmap(String url)
    {
        ImageLoader2 imageLoader = ImageLoader2.getInstance();
        // On OutOfMemoryError the assignment never happens, so drawable keeps its previous value
        // and the sizes below are left unchanged.
        try
        {
            drawable = imageLoader.loadDrawable(url, HtmlPage2.getCurrentContext());
        }
        catch (OutOfMemoryError e)
        {
            System.gc();
            Log.e(TAG, "adjustBounds() " + e.getMessage());
        }
        
        if (drawable != null)
        {
            // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without an
            // intrinsic size, which onLayout then treats as unknown.
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
        }
    }
    
	/**
	 * Decides where the image comes from. A data:image URI is decoded inline and saved like a
	 * download; anything else is resolved against the page, classed as local or remote by prefix,
	 * and sized from the style sheet, with -1 marking a side the style leaves unset.
	 */
	public void setSource(String source, boolean flush) {
		// base64编码文本，支持直接展示
		if (source != null && source.startsWith("data:image")) {
			loaded3 = true;
			local = true;
			// If "base64," is absent, indexOf gives -1 and the substring starts at index 6, inside
			// the prefix.
			String base64 = source
					.substring(source.indexOf("base64,") + "base64,".length());
			onBytesReceived(AppUtil.decodeBase64(base64), -1, -1, "");
		}
		// 普通url
		else {
			this.rawSrc = source;
			getAttributes().put(Integer.valueOf(253), rawSrc);
			url6 = AppUtil.resolveUrl(getPage().appId, rawSrc,
					getPage().content, getPage().pushIdentifier, getPage().pageUrl);
			// Any address starting with "http" counts as remote, which covers https as well.
			local = !(url6.startsWith("http") || url6.startsWith("ftp://")
					|| url6.startsWith("sftp://")
					|| url6.startsWith("cache@") || url6
					.startsWith("directurl:"));

			width = styleSheet.getWidth(
					AppConfig2.getInstance().getScreenWidth(), -1);
			if (width <= 0) {
				width = -1;
			}
			height = styleSheet.getHeight(0, -1);
			if (height <= 0) {
				height = -1;
			}

			if (local) {
				if (url6.startsWith("sys:")) {
					// sys: addresses are taken as present without a file check.
					loaded3 = true;
				} else {
					// 判定本地图片是否存在
					loaded3 = (new File(url6)).exists();
				}
				if (loaded3 == true) {
					readBounds(url6);
				}
				// With flush false a local image requests a repaint and flush of the view itself.
				if (!flush) {
					RedrawRequest event = new RedrawRequest();
					event.needRepaint = true;
					event.flush = true;
					refreshView(event);
				}
			}
			// 远程图片,直接设置备用图片
			else {
				// 设置备用图片
				if (fallbackSrc != null && fallbackSrc.length() > 0) {
					loadBitmap(fallbackSrc);
				}
				// 若url在个人空间中存在，直接从缓存中读取
				if (FileUtil.isCached(url6, ActionEvent.CACHE_PATH)
						&& cacheEnabled) {
					String fileName = AppUtil
							.toCacheName(FileUtil.getFileName(url6));
					url6 = ActionEvent.CACHE_PATH + fileName;
					local = true;
					loaded3 = true;
					readBounds(url6);
				}
				// Cleared so the next onDraw requests the new address.
				requested = false;
				// 仅将loaded置为false，如果data、url新值已经设置则立即请求
				loaded = false;
			}
		}
	}
    
	@Override
	public void onBytesReceived(byte[] buffer, int statusCode, int drawFlags,
			String mimeType) {
		// Saves a non-empty body to the cache directory under a name taken from the address,
		// measures it and requests a repaint; a null or empty body only sets bodyEmpty so the
		// broken image is drawn.
		if (buffer != null && buffer.length > 0) {
			bodyEmpty = false;
			// 创建文件
			String filename = FileUtil.getFileName(url6);
			if (filename == null || filename.length() <= 0) {
				// Without a file name, the current millis plus a random fraction, as a decimal
				// string, becomes the name.
				filename = String.valueOf(System.currentTimeMillis() + Math.random());
			}
			String fileName = AppUtil.toCacheName(filename);
			url6 = ActionEvent.CACHE_PATH + fileName;

			File dir = new File(ActionEvent.CACHE_PATH);
			if (!dir.exists() && !dir.mkdirs()) {
				Log.e(TAG, "Can not create file, filepath = "
						+ ActionEvent.CACHE_PATH);
			}
			File file = new File(url6);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(buffer);
				fos.close();
				fromBody = true;
			} catch (Exception e) {
				// On a write failure the address is cleared, fromBody is not set and no repaint is
				// requested.
				url6 = "";
				Log.e(TAG, "setImageBody(): " + e.getMessage());
				return;
			}
			readBounds(url6);
			RedrawRequest event = new RedrawRequest();
			event.needRepaint = true;
			event.flush = true;
			refreshView(event);
		} else {
			bodyEmpty = true;
			requestRedraw();
		}
	}
    
    @Override
    public boolean onEvent(TouchDownEvent event)
    {
        // A disabled view leaves the press unconsumed; otherwise it takes focus and pendingUpdate
        // marks a press in progress for the touch-up.
        boolean ret = true;
        if (this.disabled)
        {
            ret = false;
        }
        else
        {
            requestFocus(true);
            pendingUpdate = true;
            onPressDown();
        }
        return ret;
    }
    
    @Override
    public boolean onEvent(TouchUpEvent event)
    {
    	boolean ret = false;
    	if (!disabled)
    	{
    		// A touch-up with no press started here is consumed without action.
    		if (!pendingUpdate) {
                return true;
             }
             onPressUp();
             pendingUpdate = false;
             // Inside a scroll parent or outside the menu area the touch is consumed but no link
             // opens.
             if (hasScrollParent() || isOutsideMenu(event.x, event.y))
             {
                 ret = true;
             }
             else if (this.src.length() > 0)
             {
                 // The menu rectangle sits at the absolute touch point with the size of the last
                 // drawn clip.
                 this.menuRect.x = event.absX;
                 this.menuRect.y = event.absY;
                 this.menuRect.width = this.menuPos.width;
                 this.menuRect.height = this.menuPos.height;
                 this.requestImage();
                 ret = true;
             }
    	}
        return ret;
    }

    @Override
    public boolean onEvent(TapEvent event)
    {
    	// Clearing pendingUpdate makes a touch-up that follows the tap return early.
    	pendingUpdate = false;
        requestFocus(true);
        requestRedraw();
        return showPopupText();
    }

    
    @Override
    public boolean onKeyPressed(int keycode, Context context)
    {
        // Any key opens the link and is consumed.
        requestImage();
        return true;
    }
    
    public String getUrl()
    {
        return url6;
    }
    
    public void readBounds(String src)
    {
        try
        {
            InputStream fis = FileUtil.openInputStream(src, GaeaManager.appContext);
            
            // 只读取图片尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the header: with inJustDecodeBounds, decodeStream returns null and fills
            // outWidth and outHeight, which are -1 if decoding fails. Only IOException is caught.
            options.inJustDecodeBounds = true;
            frame = BitmapFactory.decodeStream(fis, null, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
            
            fis.close();
        }
        catch (IOException e)
        {
            Log.e(TAG, "adjustBounds(): " + e.getMessage());
        }
    }
    
    public void setSrc(String src)
    {
        // Null becomes empty; an empty src clears every flag and a non-empty one sets bit 1, and
        // the value is mirrored into attribute 216.
        this.src = src == null ? "" : src;
        if (this.src.length() == 0)
        {
        	this.flags = 0;  
        }
        else
        {
        	this.flags |= 1;  
        }
        this.getAttributes().put(Integer.valueOf(216), this.src);
    }
    
    @Override
    public void release()
    {
        drawable = null;
        if (frame != null)
        {
            frame.recycle();
            frame = null;
        }
        
        if(drawThread != null)
        {
	        drawThread.stopDrawing();
	        drawThread = null;
        }
        
        if(gifDecoder != null)
        {
            gifDecoder.recycle();
        }
        gifDecoder = null;
        
        bounds = null;
    }
    
    public void setTarget3(String value)
    {
    	// A null value is parsed as "_blank"; the attribute then holds the string made back from
    	// the parsed code.
    	target = AppUtil.parseTarget(value == null ? "_blank" : value);
    	String strTarget = AppUtil.targetToString(target); 
        this.getAttributes().put(Integer.valueOf(234), strTarget);
    }
    
    /** 停止并释放动画线程 */
    public void stopDrawThread()
    {
        // Synchronized on the view; called from GifHandler, focus gain and unload. stopDrawing
        // also interrupts, so the thread sees a cleared running flag when its sleep breaks.
        synchronized (this)
        {
            if (drawThread != null)
            {
                drawThread.interrupt();
                drawThread.stopDrawing();
                drawThread = null;
            }
        }
    }
    
    @Override
    public String getIdentifier()
    {
    	return id;
    }
    
    @Override
    public String getName()
    {
    	return name;
    }
    
	@Override
	public void onFocusGained() 
	{
		// Focus pauses the animation and stops onDraw from restarting it.
		stopped = true;
		stopDrawThread();
	}

	@Override
	public void onFocusLost() {
		// Restarts only for a displayed, visible view whose decoder already exists.
		if(isDisplayed() && isVisible())
		{
			stopped = false;
		    if (drawThread == null && gifDecoder != null)
		    {	           
		           drawThread = new DrawThread(this);
		           drawThread.start();
		    }
		}
	}

	@Override
	public void onUnload() {
		stopDrawThread();		
	}

	/** Content type of the image, once fetched. */
	public String mimeType;
}
