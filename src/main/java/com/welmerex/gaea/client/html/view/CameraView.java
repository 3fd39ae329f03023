/*
 * Draws a camera field on a page and runs photo or video capture for it. The constructor reads the
 * node's attributes and any matching style rule. The first onDraw then loads the icons and draws a
 * frame, a camera icon area, and either the label or a thumbnail of the last photo, with an
 * optional clear icon. The touch handlers record which area was hit in clickState, and
 * isScrollable acts on it by starting a capture activity for a result or opening a preview popup.
 * When a file path arrives through setImagePath or onRename, a thumbnail path is derived into
 * tempImagePath and the script callback named in callbackName is called.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.ClickMessage;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.PageTemplateRequest;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.CustCameraActivity;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapUtils;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;
import com.way.locus.DrawPatternActivity;

import java.io.File;

/**
 * 照相（拍摄）、录像 View
 *
 */
public class CameraView extends HtmlView2 {
    /**
     * 启动照相的请求码
     */
    private int requestCode = 0;
    
    public int imageRequestCode = 77777;
    /**
     * 照相的照片的存储路径
     */
    public String savedImagePath = "";

    /**
     * 保存路径
     */
    public String saveDir;
    /**
     * 照片质量
     */
    public String imageQuality;
    
    /**
     * 拍摄保存后的回调函数
     */
    public String callbackName;
    
    /**
     * 保存照片类型 还是视频
     */
    public String captureType;
    /**
     * 文件名称
     */
    public String captureName;
    /**
     * Requested capture file name, set from the attributes and by setFileName; openCamera passes
     * it through buildFileName to build the photo output path.
     */
    public String fileName2;
    /**
     * 类型<br> 照相：0<br>
     * 视频：1<br>
     * 视频加音频：2<br>
     */
    public int captureMode;
    public String fileType;
    
    // 图片高度
    private int height;
    // 图片宽度
    private int width;
    // 右侧标签宽度
    private int rightWidth;
    
    // 图片路径
    private String labelPath;
    //处理压缩后的文件
    public String tempImagePath;
    //图片实际的宽高
    int imageWidth;
    int imageHeight;
    //图片的宽高比例
    float imageRatio;
    
    // 照相图标
    private String cameraIconPath;
    // Overlay图标
    private String overlayPath;
    // Overlay-Click图标
    private String overlayClickPath;
    // 标签图片
    private ImageHolder labelImage;
    // 照相图标
    private ImageHolder cameraIconImage;
    // Overlay图标
    private ImageHolder overlayImage;
    // Overlay-Click图标
    private ImageHolder overlayClickImage;
    
    // 文本基本风格
    private TextStyle textStyle;
    // 紧凑图标宽度
    private int compactSize;
    // fallback颜色
    private int fallbackColor;
    
    // 只读
    private boolean readOnly;
    
    //属性 保存照片到系统相册
    private boolean saveToAlbum;
    //属性 禁止系统相机
    private boolean disableSystemCamera;
    // 属性 是否启动前置摄像头
    private boolean frontCamera;
    // 属性 是否启动裁剪功能
    public boolean cropEnabled;

    public String lastFilePath = "";
    // 属性 如果上传时需要压缩照片，这个属性表示压缩后的最大宽度，以像素为单位
    public int maxWidth;
    // 属性 压缩照片的质量
    public int compressQuality = 100;
    // 行高
    private int rowHeight;
    // 图标大小
    private Size iconSize;
    // 显示区域
    private Rect2 textRect;
    // 图标显示区域
    private Rect2 imageRect;
    // Clear图标显示区域
    private Rect2 clearRect;
    // 宽高为屏幕一半，用于生成缩略图
    private Rect2 centerPoint;
    // 图标缩放比率
    private int sizePercent;
    // 绘制图标的模式
    private int paintMode;
    // Clear图标是否按下
    boolean clearPressed=false;
    // 是否显示Clear图标
    boolean showClearIcon=false;
    //点击状态
    ClickState clickState=ClickState.NOCLICK;
    // 是否可以清除图标
    boolean clearable=false;


    /**
     * The order matters here. padding and centerPoint must exist before applyStyleResources writes
     * into them, and loadProperties runs last so that setCaptureType and loadLabel see the final
     * attribute values.
     */
    public CameraView(HtmlNode node) {
        super(node);
        // 拍照的实际文件路径
        this.value = "";
        fileName2 = "";
        label = "";
        this.fileType = "";

        this.flags |= 1;
        this.contentRect = new Rect2();
        // 属性 如果上传时需要压缩照片，这个属性表示压缩后的最大宽度，以像素为单位,可以为空
        this.maxWidth = 0;
        // 属性 是否保存到相册:false
        this.saveToAlbum = false;
        // The activity request code is copied from density, and the view is registered under that
        // same number just below; getRequestCode returns it and both startActivityForResult calls
        // in openCamera use it.
        this.requestCode = this.density;
        // rowHeight is the width given to the camera icon area in layoutRects, and it also sets
        // how far the clear icon is kept from the right edge.
        this.rowHeight = AppUtil.dip2px(40);
        this.padding = new Padding(12, 8, 12, 8);
        this.iconSize = new Size(AppUtil.dip2px(24), AppUtil.dip2px(24));
        this.textRect = new Rect2();
        this.imageRect = new Rect2();
        this.clearRect = new Rect2();
        this.centerPoint = new Rect2();
        // A sizePercent of 100 puts the image area at the right edge in layoutRects; any other
        // value, which a style can set through getButtonAlign, keeps it at the left.
        this.sizePercent = 100;
        this.paintMode = Painter.MODE_NORMAL;

        this.disableSystemCamera = false;
        this.frontCamera = false;//默认后置摄像
        this.savedImagePath="";

        this.registerIndexed(this.requestCode, this);
        applyStyleResources();
        
        this.loadProperties();
    }
    
    /**
     * 应用风格sheet中的风格值
     */
    private void applyStyleResources() {
        // Starts from the StringResources defaults and overrides them only when StyleManager finds
        // a rule for this view type, the page's appId and the name under attribute 203. Each
        // getter takes the current value as its fallback, so a rule overrides only what it sets.
        // When no rule matches, the four ImageHolder fields stay null until prepareImages creates
        // them.
        this.height = StringResources.defaultHeight;
        this.width = StringResources.defaultWidth;
        this.rightWidth = StringResources.defaultRightWidth;
        this.tempX = StringResources.defaultTextColor;
        this.compactSize = StringResources.defaultCompactSize;
        this.contentWidth = StringResources.defaultContentWidth;
        this.fallbackColor = StringResources.defaultFallbackColor;
        // centerPoint is half the screen width by half the raw height. saveCurrentImage and
        // setImagePath use it as the thumbnail target size.
        this.centerPoint.width = AppConfig2.getInstance().getScreenWidth() / 2;//设置中点坐标
        this.centerPoint.height = AppConfig2.getInstance().getRawHeight() / 2;
        int t = StyleManager.getInstance().getViewType(this);
        HtmlPage2 page = this.getPage();
        String theme = page.appId;
        String name = this.getAttributes().getString(
                203, "");
        ViewStyle vs = StyleManager.getInstance().findStyleRule(t, theme, name);
        if (vs != null) {
            this.padding.left = vs.style.getPaddingLeft(this.padding.left);
            this.padding.top = vs.style.getPaddingTop(this.padding.top);
            this.padding.right = vs.style.getPaddingRight(this.padding.right);
            this.padding.bottom = vs.style.getPaddingBottom(this.padding.bottom);
            this.tempX = vs.style.getColor(this.tempX, false);
            // height, width and rightWidth are filled here from color getters. drawContent passes
            // them on unchanged to drawFrame and fillRect.
            this.height = vs.style.getBorderColor(this.height, false);
            this.width = vs.style.getBackgroundColor(this.width, true);
            this.rightWidth = vs.style.getButtonBackgroundColor(this.rightWidth, true);
            this.contentWidth = vs.style.getLabelColor(this.contentWidth, false);
            // scrollX is read from padding-left with a 4dp fallback, and drawContent passes it as
            // an argument to drawFrame and fillRect.
            this.scrollX = vs.style.getPaddingLeft(AppUtil.dip2px(4));
            this.sizePercent = vs.style.getButtonAlign(this.sizePercent);
            this.baseFontSize = vs.style.getBaseFontSize(this.baseFontSize);
            
            
            this.labelPath = vs.style.getLabelImage("");
            this.labelImage = new ImageHolder();
            // resolveImage only fills the holder's path and flags at this point; the drawables are
            // loaded later, in prepareImages.
            AppUtil.resolveImage(this.labelPath, this.labelImage, this, null);
            
            
            this.cameraIconPath = vs.style.getCameraIcon();
            this.cameraIconImage = new ImageHolder();
            AppUtil.resolveImage(this.cameraIconPath, this.cameraIconImage, this, ImageKind.SYSTEM_CAMERA_ICON);

            this.overlayPath = vs.style.getOverlay();
            this.overlayImage = new ImageHolder();
            AppUtil.resolveImage(this.overlayPath, this.overlayImage, this, ImageKind.SYSTEM_COMMON_OVERLAY);

            this.overlayClickPath = vs.style.getOverlayClick();
            this.overlayClickImage = new ImageHolder();
            AppUtil.resolveImage(this.overlayClickPath, this.overlayClickImage, this, ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
        }
    }
    
    /**
     * 对Image对象的内存加载工作（所有的本地图标）
     */
    private void prepareImages() {        
        // Runs once, from the first onDraw. It re-reads the same style values from the view's own
        // styleSheet, with the current values as fallbacks, so a sheet setting takes priority over
        // the constructor's style rule. It reuses any holders already created and otherwise makes
        // new ones.
        this.styleValue = this.styleSheet.getBackgroundColor(0, true);
        this.tempX = this.styleSheet.getColor(-16777216, false);
        int scopeName = styleSheet.getFontStyle() | styleSheet.getFontFlags(8);
        int ruleValue = styleSheet.getFontSizeValue(AppUtil.scale(1.0, this.isScaled()), this.isScaled());
        this.contentStyle = StringResources.fontFactory.createFont(scopeName, ruleValue);
        this.tempX = styleSheet.getColor(this.tempX, false);
        this.height = this.styleSheet.getBorderColor(this.height,false);
        this.width = this.styleSheet.getBackgroundColor(this.width, true);
        this.contentWidth = this.styleSheet.getLabelColor(this.contentWidth, false);
        this.rightWidth = this.styleSheet.getButtonBackgroundColor(this.rightWidth, true);
        this.scrollX = this.styleSheet.getPaddingLeft(this.scrollX);
        this.sizePercent = this.styleSheet.getButtonAlign(this.sizePercent);
        this.baseFontSize = this.styleSheet.getBaseFontSize(this.baseFontSize);
        
        
        // The scaled unit value is the font-size fallback for textStyle, the style used when
        // drawing the label text.
        int borderWidth = AppUtil.scale(1.0, this.isScaled());
        // 构造文本样式对象
        this.textStyle = new TextStyle(this.styleSheet.getFontStyle()
                | this.styleSheet.getFontFlags(0), this.styleSheet.getFontSizeValue(borderWidth,
                this.isScaled()));
        
        ImageLoader2 imageLoader = GaeaManager.viewManager;
        this.labelPath = this.styleSheet.getLabelImage("");
        if (this.labelImage == null) 
            this.labelImage = new ImageHolder();
        AppUtil.resolveImage(this.labelPath, this.labelImage, this, null);
        // The label image is loaded only from a non-empty resolved path; unlike the three icons
        // below, no default path is tried for it.
        if ((this.labelImage.path != null) && (this.labelImage.path.length() > 0)) {
        	this.labelImage.drawable = imageLoader.loadImage(this.labelImage.path,
                    HtmlPage2.getCurrentApp());
        }
        
        this.cameraIconPath = this.styleSheet.getCameraIcon();
        if (this.cameraIconImage == null)
            this.cameraIconImage = new ImageHolder();
        AppUtil.resolveImage(this.cameraIconPath, this.cameraIconImage, this, ImageKind.SYSTEM_CAMERA_ICON);
        // For each icon, useDefault loads defaultPath. Otherwise the resolved path is loaded
        // unless noImage is set. With noImage, a newly created holder keeps a null drawable and
        // drawContent skips drawing it.
        if (this.cameraIconImage.useDefault)
            this.cameraIconImage.drawable = imageLoader.loadImage(this.cameraIconImage.defaultPath,
                    HtmlPage2.getCurrentApp());
        else if (!this.cameraIconImage.noImage)
            this.cameraIconImage.drawable = imageLoader.loadImage(this.cameraIconImage.path,
                    HtmlPage2.getCurrentApp());
        
        this.overlayPath = this.styleSheet.getOverlay();
        if (this.overlayImage == null)
            this.overlayImage = new ImageHolder();
        AppUtil.resolveImage(this.overlayPath, this.overlayImage, this, ImageKind.SYSTEM_COMMON_OVERLAY);
        if (this.overlayImage.useDefault)
            this.overlayImage.drawable = imageLoader.loadImage(this.overlayImage.defaultPath,
                    HtmlPage2.getCurrentApp());
        else if (!this.overlayImage.noImage)
            this.overlayImage.drawable = imageLoader.loadImage(this.overlayImage.path,
                    HtmlPage2.getCurrentApp());

        this.overlayClickPath = this.styleSheet.getOverlayClick();
        if (this.overlayClickImage == null)
            this.overlayClickImage = new ImageHolder();
        AppUtil.resolveImage(this.overlayClickPath, this.overlayClickImage, this, ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
        if (this.overlayClickImage.useDefault)
            this.overlayClickImage.drawable = imageLoader.loadImage(this.overlayClickImage.defaultPath,
                    HtmlPage2.getCurrentApp());
        else if (!this.overlayClickImage.noImage)
            this.overlayClickImage.drawable = imageLoader.loadImage(this.overlayClickImage.path,
                    HtmlPage2.getCurrentApp());
    }

    /**
     * 保存当前截取的照片(screen shot)
     */
    final void saveCurrentImage(){
        // 保存当前的图片到路径下面
        String sdcardImgpath=(saveDir+"/"+AppUtil.getTimeStamp()+".jpg").replace("//", "/");
        // The full-size copy goes to saveDir under a timestamped .jpg name, and the replace
        // collapses the double slash because loadProperties leaves saveDir ending in "/".
        // savedImagePath changes only when that save succeeds, but the scaled copy at
        // tempImagePath, sized by centerPoint at quality 80, is written either way.
        Bitmap curcapture= AppUtil.loadBitmap(this.value);
        if(BitmapUtils.saveBitmap(curcapture, sdcardImgpath)){
            this.savedImagePath=sdcardImgpath;
        }
        // 保存缩略图
        BitmapUtils.saveScaledBitmap(curcapture, this.tempImagePath, this.centerPoint.width,this.centerPoint.height,80);
    }

    
    /**
     * 构造合法的文件名称
     * @param fileName2   合法的名称
     * @param captureType 文件类型
     * @return            文件名称
     */
    public static String buildFileName(String fileName2,int captureType){
            //1. 首先检查文件名称是否合法
            boolean fileNameLegal = true;
            // A name is rejected if it contains any of the characters / \ : * ? " < > |. A null or
            // empty name is also replaced by a timestamp name below.
            if(fileName2 != null && fileName2.length() > 0)
            {
                for(int i =0; i < fileName2.length(); i++)
                {
                    char ch = fileName2.charAt(i);
                    if( ch == '/' || ch == '\\' || ch == ':'
                            || ch == '*' || ch == '?'
                            || ch == '"' || ch == '<'
                            || ch == '>' || ch == '|')
                    {
                        fileNameLegal = false;
                        break;
                    }
                }
            }        
            
            //2. 如果文件名称不合法，使用日期时间，重构文件名称
            if (captureType == 0){//如果是照片
                // Photo mode (captureType 0). "a/b" becomes a timestamp plus ".jpg", "shot"
                // becomes "shot.jpg", and "Pic.PNG" is kept unchanged.
                if (!fileNameLegal || fileName2 == null || fileName2.length() <= 0)
                    fileName2 = AppUtil.getTimeStamp() + ".jpg";
                else {
                    // The check uses contains, not endsWith, so "x.jpg.bak" is accepted unchanged.
                    String fileNameLow = fileName2.toLowerCase();
                    if (fileNameLow.contains(".png")
                       || fileNameLow.contains(".jpg"))
                        //合法
                        ;
                    else
                        fileName2 += ".jpg";
                }
            }
            else {//如果是视频
                // Every non-zero mode gets video names: "clip" becomes "clip.3gp", while
                // "clip.MP4" is kept.
                if (!fileNameLegal || fileName2 == null || fileName2.length() <= 0) 
                    fileName2 = AppUtil.getTimeStamp() + ".3gp";
                else{
                    String fileNameLow = fileName2.toLowerCase();
                    if (fileNameLow.contains(".3gp")
                       || fileNameLow.contains(".mp4"))
                        //合法
                       ;
                    else
                        fileName2 += ".3gp";
                }
            }
            
            return fileName2;
    }
    
    /**
     * Draws, in order: the frame, the image area fill, an overlay, the camera icon, then the text
     * area fill and the label image. When called from onDraw, paintRect is menuPos itself, so the
     * adjustment below also changes menuPos, which the touch handlers later hit-test against.
     */
    private void drawContent(Painter painter, Rect2 paintRect, Context context) {
        int statusWidth = this.width;        
        int statusHeight = this.height;
        // A visible view that is disabled or busy passes compactSize to drawFrame and fillRect in
        // place of width and height.
        if (!this.hidden && (this.disabled || this.busy)) {
            statusWidth = this.compactSize;
            statusHeight = this.compactSize;
        }
        painter.drawFrame(paintRect, statusWidth, statusHeight,
                this.scrollX, this.baseFontSize,this.readOnly, -1.0);

        // The rect is adjusted by the negative of the stroke width plus one before layout, so
        // every area below is computed from this adjusted rect.
        paintRect.inflate(-AppUtil.getStrokeWidth(this.baseFontSize) - 1);

        // 设置图标绘制区域大小
        this.layoutRects(paintRect);

        // paintMode for the image area fill is ZOOM at sizePercent 100 and NORMAL otherwise; the
        // text area fill below uses the opposite mode.
        if (this.sizePercent != 100)
            paintMode = Painter.MODE_NORMAL;
        else
            paintMode = Painter.MODE_ZOOM;
        // 填充照相区域背景色  
        if (this.disabled || this.busy) {
            // A disabled or busy view fills the image area with statusWidth (compactSize here);
            // otherwise rightWidth is used.
            painter.fillRect(this.imageRect, this.scrollX, 0, statusWidth,
                    this.paintMode, Paint.Style.FILL);
        }
        else {            
            painter.fillRect(this.imageRect, this.scrollX, 0, rightWidth,
                    this.paintMode, Paint.Style.FILL);
        }
        // 绘制overlay图标
        if (this.needsRepaint()) {
            // The click overlay is drawn while needsRepaint is true, and the plain overlay
            // otherwise. A missing drawable just leaves the area without an overlay.
            if (this.overlayClickImage.drawable != null) {
                painter.drawImage(this.overlayClickImage.drawable, painter.getCanvas(),
                        this.imageRect, this);
            }
        }
        else {
            if (this.overlayImage.drawable != null) {
                painter.drawImage(this.overlayImage.drawable, painter.getCanvas(),
                        this.imageRect, this);
            }
        }
        // 绘制照相图标
        if (this.cameraIconImage.drawable != null) {
            new Rect2(this.imageRect);
            // The camera icon is fitted to the 24dp iconSize inside imageRect, instead of being
            // stretched over the whole area.
            Rect2 croprect = AppUtil.fitRect(this.imageRect, this.iconSize.width,this.iconSize.height);
            painter.drawImage(this.cameraIconImage.drawable, painter.getCanvas(),
                    croprect, this);
        }

        if (this.sizePercent != 100) {
            paintMode = Painter.MODE_ZOOM;

            // With the image area on the left, the text area starts right after it and is narrowed
            // by baseFontSize.
            this.textRect.x = this.imageRect.x + this.imageRect.width;

            this.textRect.width -= this.baseFontSize;
        }
        else
            paintMode =  Painter.MODE_NORMAL;
        painter.fillRect(this.textRect, this.scrollX, 0, statusWidth,this.paintMode, Paint.Style.FILL);
        if (this.labelImage.drawable != null)
            painter.drawImage(this.labelImage.drawable, painter.getCanvas(), this.textRect, this);
    }

    /**
     * Example at sizePercent 100: with paintRect x 0, width 300 and rowHeight 120, imageRect
     * covers x 180 to 300. clearRect then sits at 300 minus marginSmall, marginLarge and 120, just
     * left of the image area. Otherwise imageRect stays at the left and clearRect is placed
     * marginSmall plus marginLarge in from the right edge.
     */
    private void layoutRects(Rect2 paintRect) {
        this.imageRect.set(paintRect);
        this.clearRect.set(paintRect);
        if (this.sizePercent == 100) {
            int dx = paintRect.width;
            dx -= this.rowHeight * 1;
            this.imageRect.x += dx;
            this.clearRect.x += (paintRect.width - this.marginSmall
                    - this.marginLarge - this.rowHeight * 1);
        }
        else {
            this.clearRect.x += (paintRect.width - this.marginSmall - this.marginLarge);
        }
        this.imageRect.width = this.rowHeight;
        this.clearRect.width = this.marginLarge;
        this.clearRect.height = this.marginLarge;
        // The clear icon is a marginLarge square centred vertically: with height 120 and
        // marginLarge 48, dy is (120 - 48) / 2 = 36.
        int dy = paintRect.height;
        dy -= this.marginLarge;
        dy /= 2;
        this.clearRect.y = paintRect.y + dy;
        // textRect is rebuilt from menuPos on every layout, so per-draw shifts such as the one in
        // onDraw never accumulate.
        this.textRect.set(this.menuPos);
        this.textRect.width = this.menuPos.width - this.imageRect.width;
    }

    /**
     * Reads every attribute once, at construction. It then normalizes the quality, the capture
     * mode, the maximum width and the save directory, and finally calls loadLabel.
     */
    private void loadProperties() {
        AttrMap attrValue = this.getAttributes();
        // 验证属性
        this.validationRules = attrValue.getString(667,
                "");
        // 文件路径
        this.filePath = attrValue.getString(668,
                "");
        // 回调方法
        this.callbackName = attrValue.getString(
                740, "");
        // 存放路径(默认为tmp路径)
        this.saveDir = attrValue.getString(267, "");
        // 拍摄视频 
        this.captureType = attrValue.getString(268,
                "");
        // 照片别名
        this.name = attrValue.getString(200, "");

        // 照片名称
        this.captureName = attrValue.getString(228,
                "");
        this.fileName2 = attrValue.getString(357, "");
        // 照片质量
        this.imageQuality = attrValue.getString(550,
                "");
        // 禁用
        this.disabled = attrValue.getBoolean(222, false);
        // 锁定
        this.busy = attrValue.getBoolean(215, false);
        // 隐藏
        this.hidden = attrValue.getBoolean(767, false);
        // 只读
        this.readOnly = attrValue.getBoolean(194, false);
        // 禁用相机
        this.disableSystemCamera = attrValue.getBoolean(
                768, false);
        // 相册保存图片
        this.saveToAlbum = attrValue.getBoolean(769,
                false);
        this.frontCamera = attrValue.getBoolean(770,
                false);
        this.cropEnabled = attrValue.getBoolean(814, false);

        // clearable only allows the clear icon; onDraw also requires a non-empty tempImagePath
        // before showing it.
        this.clearable=attrValue.getBoolean(776, false);//添加clear标记
        
        //平板 设置强制保存到相册中
        if (AppConfig2.isPad) {
            // On a pad device saving to the album is forced on, whatever the attribute says.
            this.saveToAlbum = true;
        }

        // "640PX" is lowercased to "640px", the suffix is stripped, and 640 is parsed. An empty or
        // non-numeric value fails to parse, is logged, and gives 0.
        String pmaxsize = attrValue.getString(551, "")
                .toLowerCase();
        if (pmaxsize.endsWith("px"))
            pmaxsize = pmaxsize.replace("px", "");
        try {
            this.maxWidth = Integer.parseInt(pmaxsize);
        }
        catch (NumberFormatException e) {
            Log.e("CameraView", "setPropertiesFromAttributes(): "
                    + e.getMessage());
            this.maxWidth = 0;
        }
        
        this.imageQuality = this.imageQuality.toLowerCase();
        // setCaptureType runs after maxWidth is parsed, so the video modes always end with
        // maxWidth 0.
        this.setCaptureType(this.captureType);
        // Any quality other than normal, high or low, including an empty one, becomes "normal".
        if(!this.imageQuality.equals("normal") && !this.imageQuality.equals("high") && !this.imageQuality.equals("low"))
            this.imageQuality = "normal";


        if(saveDir.length() <= 0)
            saveDir = AppUtil.getDirectory("tmp");
        else    
            saveDir = this.normalizeUrl(saveDir);
        // The replace works on non-overlapping pairs, so "a//b" becomes "a/b" but "a///b" becomes
        // "a//b".
        saveDir = saveDir.replace("\\", "/").replace("//", "/");
        
       // The trailing slash added here is what makes the last path segment empty in openCamera, so
       // a directory path is never taken for a file name there.
       if(!saveDir.endsWith("/"))
            saveDir = saveDir + "/";
        
        File dir = new File(saveDir);
        if(!dir.exists()){
            // A failure to create the directory is only logged; openCamera tries mkdirs again
            // before building the path.
            if(!dir.mkdirs())
                Log.e("CameraView", "Can not create file, filepath = "+saveDir);
        }

        // compressQuality defaults to 100 and is passed only to the custom camera activity.
        this.compressQuality = attrValue.getInt(808, 100);

        loadLabel();
    }

    /**
     * 获取hint属性文本
     */
    @Override
    public String getHint() {
        // Returns the captured file path held in value, not a separate hint text.
        return this.value;
    }

    /**
     * 获取风格属性的默认值
     * 
     * @param styleType
     *            风格属性的编号
     * @param context
     *            运行环境的上下文类引用
     * @return 风格属性的默认值
     */
    @Override
    public int getDefaultStyle(int styleType, Context context) {
        // Style 0 returns rowIndex and style 1 returns spacing; both are set in onLayout, so
        // before layout they hold whatever the base class left. Any other style type gives 0.
        int retVal = 0;
        switch (styleType) {
            case 0:
                retVal = this.rowIndex;
                break;
            case 1:
                retVal = this.spacing;
                break;
            default:
                break;
        }
        return retVal;
    }

    /**
     * 完成视图布局操作
     * 
     * @param context 运行环境的上下文类引用
     */
    @Override
    public void onLayout(int left, int top, int maxWidth, int maxHeight, Context context) {
        // All arguments are ignored. rowIndex takes the screen width, and spacing is 44dp when
        // scaled, or 20dp plus the left and right padding otherwise.
        this.rowIndex = AppUtil.getScreenWidth();
        if (this.isScaled()) {
            this.spacing = AppUtil.dip2px(44);
        }
        else {
            this.spacing = AppUtil.dip2px(20);
            this.spacing += this.padding.left + this.padding.right;
        }
    }

    /**
     * 通过照相(拍摄)的方式获取图片 
     * @param context 调启视图的context
     */
    public void openCamera(Context context) {
        // Needs a mounted SD card; otherwise only a toast is shown. context must be an Activity,
        // because it is cast to one to start the capture for a result. Only
        // ActivityNotFoundException is caught, and it is logged.
        try {
                if (AppUtil.isSdcardAvailable()) {
                    // 解决在页面切换过程中，崩溃的问题
                    HtmlPage2 page = this.getPage();
                    if (page != null) {
                        // Page switching is turned off before the capture activity starts.
                        page.switchEnabled = false;
                    }
                    int sdCardSize = ActivityUtil.getAvailableMemory(context);
                    // A cleanup thread starts when getAvailableMemory reports 50 or less. The same
                    // low reading later sends photo capture to the custom camera activity.
                    if(sdCardSize<=50){ //当前可用内存小于50M 时
                        try {
                            new Thread(new MemoryCleanTask(this,context)).start();
                        } catch (Exception e) {
                        }
                    }
                    
                    Activity tempActivity = (Activity) context;
                    String strfilePath;
                    // Both video modes use the system video capture intent with no output path,
                    // and return before any photo file name is built.
                    if (this.captureMode == 1 || this.captureMode == 2) { // 需要录音                        
                            ActivityUtil.killMemoryHogs(context, true);
                            // 启动原生的视频模式
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);     
                            DrawPatternActivity.skipLock=true;
                            tempActivity.startActivityForResult(intent, this.requestCode);
                        return;
                    } else {
                        // A dot in the last path segment is taken to mean saveDir already names a
                        // file, so it is used as the output path directly.
                        if (this.saveDir.substring(this.saveDir.lastIndexOf("/") + 1).contains(".")) {
                        	// loadProperties leaves saveDir ending in "/", so this branch is taken
                        	// only if saveDir was replaced afterwards with a path whose last
                        	// segment has a dot.
                        	strfilePath =this.saveDir;
                        }
                        else {
                            File fileDir = new File(this.saveDir);
                            if (!fileDir.exists())
                                fileDir.mkdirs();
                            // captureMode is 0 on this branch, so buildFileName gives a .jpg or
                            // .png name.
                            int cType = this.captureMode;
                            String saveFileName = buildFileName(
                                   this.fileName2, cType);
                            // With saveDir "/sd/tmp/" and name "p.jpg" the joined "/sd/tmp//p.jpg"
                            // becomes "/sd/tmp/p.jpg".
                            strfilePath = (this.saveDir +"/"+
                                   saveFileName).replace("//", "/");
                        }
                        //调用自定义的照相机
                        boolean isMeizu= AppConfig2.getSetting().useCustomCamera;
                        //以下机型默认调用自定义的摄像头
                        boolean camerablacklist=AppConfig2.getInstance().phoneModel.equalsIgnoreCase("huawei c8813")||AppConfig2.getInstance().phoneModel.equalsIgnoreCase("7266")
                                              ||AppConfig2.getInstance().phoneModel.equalsIgnoreCase("7260a");
                        // The custom activity is used when memory is low, the system camera is
                        // disabled, the useCustomCamera setting is on, or the phone model matches
                        // one of the fixed strings. Only this path receives the width limit,
                        // compression, album, crop and front camera options.
                        if ((sdCardSize <=50)||disableSystemCamera || isMeizu||camerablacklist) {
                            // photoUri is stored in a static field of AppConfig2 on both photo
                            // paths, so it holds the most recent output file.
                            AppConfig2.photoUri = Uri.fromFile(new File(strfilePath));
                            Intent intent = new Intent();
                            Bundle bd = new Bundle();
                            bd.putString("path", strfilePath);
                            bd.putInt("pwidth", this.maxWidth);
                            bd.putInt("compress", this.compressQuality);
                            bd.putBoolean("savealbum", this.saveToAlbum);
                            bd.putBoolean("iscrop", this.cropEnabled);
                            bd.putBoolean("infront", this.frontCamera);
                            intent.setClass(tempActivity, CustCameraActivity.class);
                            intent.putExtras(bd);
                            tempActivity.startActivityForResult(intent, this.requestCode);
                            return;
                        }
                        
                        AppConfig2.photoUri = Uri.fromFile(new File(strfilePath));
                        // EXTRA_OUTPUT asks the system camera app to write the full image to
                        // strfilePath.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);                        
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,  AppConfig2.photoUri);                     
                        if (tempActivity != null) {
                            DrawPatternActivity.skipLock=true; 
                            tempActivity.startActivityForResult(intent, this.requestCode);//ActivityResult
                        }    
                    }
                } else {
                    // A duration of 1 is Toast.LENGTH_LONG.
                    Toast.makeText(context, StringResources.getString("res_sdcard_notexist", context), 1).show();
                }
        } catch (ActivityNotFoundException e) {
            Log.e("CameraView", "Can not find VideoActivity!");
        }
    }

    @Override
    public void onDraw(Painter painter, Rect2 paintRect, Context context,
            Callback callback) {
        // Icons and fonts are loaded on the first draw only, once styleSheet can be read.
        if (!this.initialized) {
            this.prepareImages();
            this.initialized = true;
        }
        // The clear icon appears only when clearing is allowed and a thumbnail path is set.
        // Emptying tempImagePath in the touch-up handler therefore hides it on the next draw.
        if(this.clearable && this.tempImagePath!=null && this.tempImagePath.length()>0){
            showClearIcon=true;
        }else{
            showClearIcon=false;
        }
        this.menuPos.set(paintRect);
        // 绘制区域描边、填充
        this.drawContent(painter, this.menuPos, context);
        // 绘制输入内容
        if(this.tempImagePath==null || this.tempImagePath.length()<=0){
            if (this.label != null && this.label.length() > 0) {
                // 当此控件不可用的时候，使用fallback颜色，否则使用content风格。
                int labelStyle = this.contentWidth;
                if (!this.hidden && (this.disabled || this.busy)) {
                    labelStyle = this.fallbackColor;
                }
                // textRect was just reset by layoutRects inside drawContent, so this padding shift
                // is applied once per draw.
                this.textRect.x +=this.padding.bottom;
                painter.drawText(this.label, labelStyle,
                        this.textRect, 0, 50, this.textStyle, -1);
            }
        }else{
            File file=new File(tempImagePath);
            // The thumbnail is loaded from file on every draw and fitted into textRect using the
            // photo's own width and height. If the file is missing, nothing is drawn in that area.
            if(file.exists()){
                Drawable bitmap=ImageLoader2.getInstance().loadImage(
                        tempImagePath, HtmlPage2.getCurrentApp());
                if(bitmap!=null){
                    Rect2 iconRect = AppUtil.fitRect(textRect,imageWidth, imageHeight);
                    painter.drawImage(bitmap, painter.getCanvas(), iconRect, this);
                }
            }
        }
        
        //绘制clear图标
        if(showClearIcon){
            // The pressed clear drawable is shown between touch down on clearRect and the reset in
            // isScrollable.
            if(clearPressed){
                painter.drawImage(context.getResources().getDrawable(
                        AppUtil.getResourceId(context,
                        "R.drawable.exmobi_clear_click")),
                        painter.getCanvas(),clearRect,this);  
            }else{
                painter.drawImage(context.getResources().getDrawable(
                        AppUtil.getResourceId(context,
                        "R.drawable.exmobi_clear")),
                        painter.getCanvas(),clearRect,this);                    
            }          
        }
    }

    /**
     * 设置照片的存储类型 照相or视频
     * @param captureType  存储类型
     */
    public void setCaptureType(String captureType) {
        // captureType must not be null, because it is lowercased first. "video" gives mode 1 and
        // "videoaudio" gives mode 2, and both clear maxWidth. Anything else gives mode 0 and is
        // rewritten to "still".
        this.captureType = captureType.toLowerCase();
        if (this.captureType.equals("video")){
            this.captureMode = 1;
            maxWidth=0;
        }
        else if (this.captureType.equals("videoaudio")){
            this.captureMode = 2;
            maxWidth=0;
        }
        else {
            this.captureMode = 0;
            this.captureType = "still";
        }
    }

    /**
     * 预览照片
     * 
     * @param path 照片路径
     * @param context 调启视图的context
     */
    public void showPreview(String path,Context context) {
        // Returns without action for a null path or a missing file.
        if (path == null)
            return;
        File file = new File(path);
        if (!file.exists())
            return;
            Rect2 rect = new Rect2();// 屏幕大小
            int screenWidth = AppUtil.getScreenWidth();
            int screenHeight = AppUtil.getScreenHeight();
            // The popup is 60% wide and 70% high of the shorter screen side, centred. For a
            // 1080×1920 screen that is 648×756 at x 216, y 582.
            rect.width = (int) (Math.min(screenWidth, screenHeight) * 0.6);
            rect.height = (int) (Math.min(screenWidth, screenHeight) * 0.7);
            rect.x = (screenWidth - rect.width) / 2;
            rect.y = (screenHeight - rect.height) / 2;
            StringBuilder sb = new StringBuilder(200);
            sb
                    .append("<html >\r\n" 
                            + "<head>\r\n" 
                            + "<title show=\"false\" />\r\n"
                            + "</head>\r\n");

            sb.append("<body style=\"background-color:white;margin:0 0 0 0;padding:0\" >");
            // The path is placed into the src attribute of a one-image page that is shown as a
            // popup.
            sb.append("<img imgtype=\"cameraprivew\" src=\"").append(path)
                    .append("\">").append("</img>");
            sb.append("</body>\r\n").append("</html>");
            HtmlPage2 page = this.getPage();
            // The request is a non-cacheable popup using the current page's appId and theme, with
            // this view as its source; aSend delivers it on channel 0.
            PageTemplateRequest msg = new PageTemplateRequest();
            msg.reload = false;
            msg.pageType = 1;
            msg.cacheable = false;
            msg.content = sb.toString();
            msg.popup = true;
            msg.bounds = rect;
            msg.sourceView = this;
            msg.appId = page.appId;
            msg.themeId = page.pageStack.themeId;
            msg.style = 28;    
            aSend(0, msg,context); 
    }

    /**
     * 监听消息
     * @param ch  消息
     */
    @Override
    public boolean canHandleEvent(ChannelSender ch) {
        // A true value under key 222 returns true at once. When validateInput passes, the file is
        // opened, focus is requested, and false is returned. Otherwise the value is reported under
        // the name from key 200, for example "photo1" with "tempfilepath:/sd/tmp/p.jpg", and true
        // is returned.
        AttrMap am = this.getAttributes();
        if (am.getBoolean(222, false)) {
            return true;
        }
        String idKey = am.getString(200, "");
        if (this.validateInput()) {
            this.openFile();
            if (!this.disabled && !this.busy) {
                // For an enabled view that is not visible, a ClickMessage of type 0 is sent for
                // this view before focus is requested.
                if(!this.visible){
                    // 显示窗口 
                    HtmlPage2 page = this.getPage();
                    ClickMessage msg = new ClickMessage();
                    msg.type = 0;
                    msg.view = this;
                    msg.page = page;
                    MessageDispatcher.getInstance().sendMessage(0, msg, GaeaManager.getAppContext());
                }
                this.requestFocus(true);
            }
            return false;
        }
        else {
            if (idKey.trim().length() > 0)
                ch.putParam(idKey, "tempfilepath:" + this.value);
        }
        return true;
    }

    /**
     * 处理TouchDown事件
     * 
     * @param event TouchDownEvent消息数据
     * @return 消息是否已处理
     */
    @Override
    public boolean onEvent(TouchDownEvent event) {
        // A disabled or busy view reports the touch as unhandled. Any other touch is claimed, even
        // outside the view's area.
        if (this.disabled || this.busy) {
            return false;
        }

        // Event coordinates are offset by menuPos so they can be compared with clearRect,
        // imageRect and textRect.
        int ex = event.x + this.menuPos.x;
        int ey = event.y + this.menuPos.y;
        // 判断是否点击clear
        if (this.clearRect.contains(ex, ey)) {
            clearPressed = true;
            pendingUpdate = true;
            this.requestRedraw();
        } else {
            if (this.menuPos.contains(ex, ey)) {
                pendingUpdate = true;
                this.onPressDown();
            }
            // downView is set for every touch that does not hit clearRect, even one outside
            // menuPos.
            event.pressTask.downView = this;  
        }
        return true;
    }

    /**
     * 处理TouchUp事件
     * 
     * @param event TouchUpEvent消息数据
     * @return 消息是否已处理
     */
    @Override
    public boolean onEvent(TouchUpEvent event) {
        // Only a touch that set pendingUpdate on touch down is acted on.
        if (!this.pendingUpdate)
            return false;

        // 如果被滚动父容器滚动或者拖出区域，不处理消息
        if (this.hasScrollParent()
                || this.isOutsideMenu(event.x, event.y))
            return true;
        if (this.disabled || this.busy)
            return true;
        event.pressTask.upView = this;

        int ex = event.x + this.menuPos.x;
        int ey = event.y + this.menuPos.y;
        
        // The clear hit test is widened by twice marginSmall and the full menuPos height. Clearing
        // empties only tempImagePath and leaves value and the attributes as they were.
        if(showClearIcon && this.clearRect.hitTest(ex, ey, this.marginSmall*2, menuPos.height)){//如果点击了clear，将tempImagePath清空
            tempImagePath="";
            return true;
        }
        // 判断是否点击了imageRect
        if (this.imageRect.contains(ex, ey)) {
            // On a device model named "sdk" an alert is shown instead, and the camera is not
            // opened.
            if(AppConfig2.getInstance().getPhoneModel().equalsIgnoreCase("sdk")){
                AppUtil.showAlert(AlertType.ALERT_INFO,StringResources.getString("exmobi_res_msg_tip",GaeaManager.getAppContext()), StringResources.getString("exmobi_res_msg_sumtorcantuse",GaeaManager.getAppContext()), "", null,0,GaeaManager.getAppContext());
                return false;
            }
            // The image area is checked before the text area, so a point inside both opens the
            // camera.
            this.clickState=ClickState.LEFTIMGRECT;
            return true;
        }
        
        if (this.textRect.contains(ex, ey)) {
            this.clickState=ClickState.RIGHTTEXTRECT;
        }
        return true;
    }

    /**
     * 设置照片的存储路径
     * @param saveDir 存储路径
     */
    public void setSaveDir(String saveDir) {
        // A null argument is ignored. Unlike loadProperties, this setter adds no trailing slash
        // and creates no directory.
        if(saveDir!=null)
            this.saveDir = this.normalizeUrl(saveDir);
    }

    /**
     * 是否保存照片到手机相册
     * @return true 保存  false 不保存
     */
    public boolean isSaveToAlbum() {
        return this.saveToAlbum;
    }

    /**
     * 设置照片路径
     * @param value  照片路径
     */
    public void setImagePath(String value) {
        // A non-empty path is stored in value and under attribute 201. Null or empty leaves the
        // previous value in place for the thumbnail steps below.
        if (value != null && value.length() > 0) {
            AttrMap am = this.getAttributes();
            am.put(201, value);
            this.value = value;
        }
        //1. 根据设置的照片路径参数，自动处理改路径下面的文件。照相模式生成缩略图，录像模式异步截图。
        if(this.captureMode == 0){ //照相模式，需要生成缩略图
            if (this.value == null || this.value.length() <= 0) {
                // 无照片路径，不处理

            }else{ //处理照片
                File temFile = new File(this.value);
                // tempImagePath is set before the existence check, so for a missing file it stays
                // equal to value and onDraw draws nothing there.
                tempImagePath=this.value;
                if (temFile.exists()) {
                    // When the file name has no dot, "_tmp" is appended to the whole path.
                    // For "/a/b/p.jpg" the thumbnail path becomes "/a/b/p_tmp.jpg".
                    int index=this.value.lastIndexOf(".");
                    if (index <= this.value.lastIndexOf("/"))
                        index = this.value.length();
                    tempImagePath=this.value.substring(0,index)+"_tmp"+this.value.substring(index);
                    //记录图片实际宽高比，按比例生成缩略图
                    Size imgsize= AppUtil.getImageSize(this.value);
                    // A 4000×3000 photo on a 1080-wide screen gives imageRatio 0.75 and
                    // centerPoint.width 540, so the thumbnail is 540×405.
                    imageRatio = 1f*imgsize.height/imgsize.width;
                    imageWidth =imgsize.width;
                    imageHeight=imgsize.height;
                    int imgHeight = (int) (centerPoint.width * imageRatio);
                    BitmapUtils.compressImage(this.value, tempImagePath, this.centerPoint.width, imgHeight , GaeaManager.getAppContext());
                }
            }
        }
        else if (this.value != null && this.value.length() > 0){ //录像模式
            // In recording mode a null or empty value is skipped; a path whose name has no
            // dot gets "_tmp.png" appended. For "/a/b/v.3gp" the frame path is
            // "/a/b/v_tmp.png".
            int index=this.value.lastIndexOf(".");
            if (index <= this.value.lastIndexOf("/"))
                index = this.value.length();
            tempImagePath=this.value.substring(0,index)+"_tmp.png";
            // In recording mode the frame image is produced by ViewReadyTask, posted through
            // AppUtil.handler.
            AppUtil.handler.post(new ViewReadyTask(this));//异步执行
        }
        //触发回调代码
        if (value != null && value.length() > 0
                && this.callbackName != null && this.callbackName.length() > 0) {
            // The callback gets the argument, not the stored field, and runs only when that
            // argument is non-empty.
            getPage().jsEngine.callJSFunction(this.callbackName,  new Object[]{value});
        }
    }



    /**
     * 释放不使用的对象
     */
    @Override
    public void release() {
        // Null checks let release run more than once, and they cover holders that were never
        // created because no style rule matched.
        super.release();
        if (this.cameraIconImage != null) {
            this.cameraIconImage.release();
            this.cameraIconImage = null;
        }
        if (this.overlayImage != null) {
            this.overlayImage.release();
            this.overlayImage = null;
        }
        if (this.overlayClickImage != null) {
            this.overlayClickImage.release();
            this.overlayClickImage = null;
        }
        if (this.labelImage != null) {
            this.labelImage.release();
            this.labelImage = null;
        }
    }

    /**
     * 设置照片质量
     * @param value 照片质量   normal/high/low
     */
    public void setImageQuality(String value) {
        // Values other than normal, high or low, and null, are ignored, so the previous quality
        // stays. An accepted value is also stored under attribute 550.
        if (value != null) {
            value = value.toLowerCase();
            if (value.equals("normal") || value.equals("high") || value.equals("low")) {
                this.imageQuality = value;
                AttrMap am = this.getAttributes();
                am.put(550, this.imageQuality);
            }
        }
    }

    /**
     * 设置照片文件名称
     * @param value 照片文件名称
     */
    public void setFileName(String value) {
        // A null or empty name is ignored, so the previous name is kept for buildFileName.
        if (value != null && value.length() > 0)
            this.fileName2=value;
    }


    /**
     * The same number is used for both startActivityForResult calls and for the registration made
     * in the constructor.
     */
    public int getRequestCode() {
        return this.requestCode;
    }

    /**
     * 设置照片路径
     */
    @Override
    public void onRename(String value) {
        // Renaming goes through setImagePath, so it also rebuilds the thumbnail and runs the
        // callback.
        this.setImagePath(value);
    }

    /**
     * 当页面显示时触发的事件
     */
    @Override
    public void onShow() {
        // Each showing of the page clears value and attribute 201. tempImagePath is not cleared,
        // so an earlier thumbnail is still drawn.
        this.value = "";
        this.lastFilePath = "";
        AttrMap am = this.getAttributes();
        am.put(201, this.value);

    }
    
    public String getFileName() {
        return this.fileName2;
    }

    /**
     * 获取照片控件的类型
     * @return "camera"
     */
    @Override
    public String getTypeName() {
        return "camera";
    }

    /**
     * Resets the press state and calls onPressUp, then opens the camera for an image-area tap or
     * previews tempImagePath for a text-area tap. It always returns false.
     */
    @Override
    public boolean isScrollable() {
        this.pendingUpdate=false;
        clearPressed = false;
        this.onPressUp();
        // clickState is set only by the touch-up handler and is reset here, so each recorded
        // state is acted on once.
        ClickState state = clickState;
        clickState = ClickState.NOCLICK;
        if(state==ClickState.LEFTIMGRECT){
            openCamera(GaeaManager.getAppContext());
        }else if(state==ClickState.RIGHTTEXTRECT){
            showPreview(tempImagePath, GaeaManager.getAppContext());
        }
        return false;
    }


    @Override
    public void onUnload() {
        super.onUnload();
    }

}
