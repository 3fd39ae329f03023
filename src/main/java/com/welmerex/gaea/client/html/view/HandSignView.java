/*
 * A signature box view that draws a rounded, bordered area. Inside it shows either the saved
 * signature image, fitted to the padded area, or a label, with a delete button in the bottom-right
 * corner. Touch down and touch up hit-test against the last drawn position and record the tapped
 * region in touchAction. isScrollable then acts on it: it clears the signature for the delete
 * button or opens the editor for the rest of the box, then resets the action. Styling comes from a
 * class rule at construction and from the view's own style sheet on the first draw or edit. New
 * image paths fire JavaScript callbacks, and buildFilePath moves the image file into the storage
 * directory whenever the value is read.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.model.ImageResultEvent;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.PageTemplateRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.HandSignPopupWindow;
import com.welmerex.gaea.client.html.activity.HandwritingActivity;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.style.StyleAttributes;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.NumberUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.mozilla.javascript.Function;

public class HandSignView extends HtmlView2
{

   /**
    * Pen width from the class style rule, already adjusted when positive; applyButtonTheme falls
    * back to it.
    */
   public int defaultPenWidth;
   /** 画笔颜色的默认值 */
   public int defaultPenColor;
   private int borderColor;
   private int fillColor;
   /** 画笔粗细 */
   public int penWidth;
   /** 画笔颜色 */
   public int penColor;
   /**
    * Chooses the stateFlag that clear sets: 1 selects the button type, anything else the link
    * type.
    */
   public int mode = 0;
   public int stateFlag;

   private String dirTemplate;

   /** 签名图片的文件名 */
   public String fileName;
   /** 载入的图片路径 */
   public String imagePath;

   boolean dirty2;
   /**
    * Font size for the label, refined from the rule and the style sheet and used to build
    * contentStyle in onLayout.
    */
   private int scale;

   /** 手写自定义ok按钮 */
   public String okButtonImage;

   /** 手写确定按钮按下状态背景图片 */
   public String okButtonClickImage;

   /** 手写自定义删除按钮 */
   public String deleteButtonImage;

   /** 手写编辑模式下删除按钮 */
   public String popDeleteImage;

   /** 手写编辑模式下删除按钮按下状态背景图片 */
   public String popDeleteClickImage;

   /** 手写自定义删除模式下删除按钮按下态图片 */
   public String deleteButtonClickImage;

   public Canvas canvas;
   /** 边框宽度 */
   private int borderWidth;
   public boolean readOnly;

   /** 特殊按钮的删除图标的位置矩形 */
   private Rect2 deleteRect;

   /**
    * Cached by getDataPath after its first call.
    */
   public String dataPath;// 手写数据目录

   /**
    * Directory name under the base handwriting directory, made from the page id and a timestamp
    * when not already set.
    */
   public String timestampDir;// 文件目录名
   public Function jsCallback;
   // 指定是否通过HandwritingActivity创建弹出窗口
   public boolean useHandwritingActivity;

   /**
    * True while the delete button is held, so onDraw overlays its pressed image.
    */
   private boolean pressed2;

   /**
    * Directory where signature images are written. It is set from the action attribute; when null,
    * the editor falls back to an app "tmp" path.
    */
   private String storageDir;
   public String jsCallbackName;

   /**
    * Each call passes a fresh page id to buildFilePath, which may rename the image file as a side
    * effect.
    */
   @Override
   public String getHint()
   {
      return buildFilePath(getPage().nextId());
   }

   @Override
   public String getValue()
   {
      return getHint();
   }
   HandSignPopupWindow dialog = null;

   /**
    * Set by the touch-up handler and consumed and reset by isScrollable.
    */
   TouchAction touchAction = TouchAction.NOCLICK;

   /**
    * Padding and deleteRect are created before loadStyleDefaults, because it reads the padding as
    * fallbacks.
    */
   public HandSignView(HtmlNode owner)
   {
      super(owner);
      flags |= 1;
      menuPos = new Rect2();
      pressed2 = false;
      penWidth = -1;
      penColor = 0;
      fileName = "";
      imagePath = "";
      label = "";

      dirty2 = false;
      readOnly = false;

      padding = new Padding(12, 8, 12, 8);
      deleteRect = new Rect2();
      useHandwritingActivity = false;
      jsCallback = null;
      loadStyleDefaults();
      loadViewAttributes();
   }

   private void loadViewAttributes()
   {
      readAttributes();

      AttrMap attrs = getAttributes();
      /** 假如加了hidden属性,则属性为true */
      hidden = attrs.getBoolean(767, false);
      /** js回调函数名 */
      jsCallbackName = attrs.getString(740, "");
      /** 只读属性 */
      disabled = attrs.getBoolean(222, false);
      busy = attrs.getBoolean(215, false);
      penColor = attrs.getIntOrDefault(333,
            0, false);//"pen-color";


      /** 特殊按钮名称 */
      label = attrs.getString(198, "");

      // A non-positive width is treated as unset and replaced in applyButtonTheme.
      penWidth = StyleAttributes.parseDimensionWithLimit(attrs.getString(332, ""), 0, -1, false);//"pen-width";
      penWidth = AppUtil.adjustSize(penWidth);

      fileName = attrs.getString(357, "");//"name";

      /** 手写内容的存放路径 */
      String act = attrs.getString(267,
            "");//"action";
      // storageDir is only set for a non-empty action, so it otherwise stays null until the editor
      // opens.
      if (act != null && act.length() > 0)
      {
         storageDir = normalizeUrl(act);
      }

   }

   private void loadStyleDefaults()
   {
      AttrMap attrs = getAttributes();

      /** 字体大小，默认为用户调用的大小 */
      scale = AppUtil.getFontSize(1.0, this.isScaled());

      String style = attrs.getString(203,
            "");
      HtmlPage2 page = getPage();

      ViewStyle rule = StyleManager.getInstance().findStyleRule(
            68, page.appId, style);
      // Without a matching rule, the border, fill and pen defaults keep their initial values.
      if (rule != null)
      {
         padding.top = rule.styleSheet.getPaddingLeft(padding.top);
         padding.right = rule.styleSheet.getPaddingTop(padding.right);
         padding.bottom = rule.styleSheet.getPaddingRight(padding.bottom);
         padding.left = rule.styleSheet.getPaddingBottom(padding.left);
         borderWidth = rule.styleSheet.getBorderSize( AppUtil.scaleSize(1)); // 1 px
         // scrollX holds the corner radius passed to drawRoundRect.
         scrollX = rule.styleSheet.getBorderRadius(AppUtil.scaleSize(4)); // 4 px
         borderColor = rule.styleSheet.getBorderColor(StringResources.lineColor, false);
         fillColor = rule.styleSheet.getBackgroundColor(ColorDefaults.backgroundColor, false);

         defaultPenWidth = rule.styleSheet.getPenSize(-1);
         // Only a positive size is adjusted, so the -1 "unset" marker stays as it is.
         if (defaultPenWidth > 0)
         {
            defaultPenWidth = AppUtil.adjustSize(defaultPenWidth);
         }
         defaultPenColor = rule.styleSheet.getPenColor(0, false);


         // contentWidth holds a colour here, the prompt colour later used to draw the label.
         contentWidth = rule.styleSheet.getPromptColor(StringResources.promptColor,
               false);
         scale = (short) rule.styleSheet.getFontSizeValue(scale, isScaled());
      }

   }

   /**
    * The view's own style sheet overrides the values from the class rule, each passed as the
    * fallback. It runs once, from onDraw or openEditor while loaded is false. The pop-button
    * strings may be null when the style sheet lacks them.
    */
   private void applyButtonTheme()
   {
      borderWidth = styleSheet.getBorderSize(borderWidth);

      this.scrollX = styleSheet.getBorderRadius(scrollX);
      /** 自定义字体颜色 */
      this.contentWidth = styleSheet.getPromptColor(contentWidth, false);
      /** 自定义边框颜色 */
      borderColor = styleSheet.getBorderColor(borderColor, false);

      /** 特殊按钮的填充色 */
      fillColor = styleSheet.getBackgroundColor(fillColor, false);
      /** 特殊按钮默认背景 */
      this.dirTemplate = styleSheet.getBackgroundImage("");
      // 处理相对路径
      this.dirTemplate = normalizeUrl(dirTemplate);


      /** 手写自定义ok按钮 */
      this.okButtonImage = (String) styleSheet.attributes.get("pop-button-ok");

      this.okButtonClickImage = (String) styleSheet.attributes.get("pop-button-ok-click");
      /** 手写编辑模式下删除按钮 */
      this.popDeleteImage = (String) styleSheet.attributes.get("pop-button-delete");
      /** 手写编辑模式下删除按钮按下态图片 */
      this.popDeleteClickImage = (String) styleSheet.attributes.get("pop-button-delete-click");
      /** 手写自定义删除按钮 */
      this.deleteButtonImage = (String) styleSheet.attributes.get("button-delete");
      /** 手写自定义删除按钮按下态图片 */
      this.deleteButtonClickImage = (String) styleSheet.attributes.get("button-delete-click");
      // An attribute pen width wins; otherwise the style sheet's pen size is adjusted, or a
      // negative one falls back to defaultPenWidth.
      if (penWidth <= 0)
      {
         penWidth = styleSheet.getPenSize(-1);
         if (penWidth < 0)
         {
            penWidth = defaultPenWidth;
         }
         else
         {
            penWidth = AppUtil.adjustSize(penWidth);
         }
      }

      // A pen colour of 0 means unset, so the style sheet colour, or the rule default, is used.
      if (penColor == 0)
      {
         penColor = styleSheet.getPenColor(defaultPenColor, false);
      }

   }

   /**
    * Width from the style, limited by the screen width, or the app's default view width when
    * non-positive.
    */
   private int getDefaultWidth()
   {
      int width = styleSheet.getWidthClamped(
            AppConfig2.getInstance().getScreenWidth(), -1);
      if (width <= 0)
      {
         width = AppUtil.getDefaultViewWidth();
      }
      return width;
   }

   private int getDefaultHeight()
   {
      int height =  styleSheet.getHeight(0, -1);
      if (height <= 0)
      {
         // Fallback height of 104 scaled pixels.
         height = AppUtil.scaleSize(104);
      }
      return height;
   }

   /**
    * Makes sure storageDir exists, falling back to an app "tmp" path when it is null or cannot be
    * created. It then opens a centred square popup whose side is 95% of the shorter screen side.
    * Example: on a 1080x1920 screen the side is 1026, at x=27 and y=447.
    */
   private void showDialog()
   {

      if (storageDir == null)
      {
         String dirUrl = "tmp";
         storageDir = AppUtil.getAppFilePath(dirUrl);
      }
      else
      {
         File file = new File(storageDir);
         if (!file.exists())
         {
            if (!file.mkdirs())
            {
               // 创建失败
               String dirUrl = "tmp";
               storageDir = AppUtil.getAppFilePath(dirUrl);
            }
         }
      }

      PageTemplateRequest dialogReq = new PageTemplateRequest();
      int screenWidth = AppConfig2.getInstance().getScreenWidth();
      int screenHeight = AppConfig2.getInstance().getScreenHeight();
      dialogReq.bounds.width = (int) (Math.min(screenWidth,
            screenHeight) * 0.95);
      dialogReq.bounds.height = (int) (Math.min(screenWidth,
            screenHeight) * 0.95);
      dialogReq.bounds.x = (screenWidth - dialogReq.bounds.width) / 2;
      dialogReq.bounds.y = (screenHeight - dialogReq.bounds.height) / 2;
      dialog = new HandSignPopupWindow(
            (Activity) GaeaManager.getAppContext(), dialogReq.bounds, this);

      // The popup receives the current pen settings and any existing image so it can edit it.
      dialog.loadSignature(storageDir, fileName, penColor, penWidth, imagePath);
      dialog.showAtLocation(getPage().getHostView(), Gravity.CENTER, 0, 0);
   }

   /**
    * 清空画布并画布更新为上次保存的手写签名
    */
   public void clear()
   {

      // Deletes the saved image and the image directory, then forgets the path, so the next draw
      // shows the label.
      FileUtil.deleteFile(imagePath);
      FileUtil.deleteFile(getImageDir());
      imagePath = "";
      if (this.mode == 1)
         stateFlag = ImageSizes.typeButton;
      else
         stateFlag = ImageSizes.typeLink;

      if (canvas != null)
      {
         // Clears the shared canvas to transparent when one is attached.
         canvas.drawColor(0, PorterDuff.Mode.CLEAR);
      }
   }

   /**
    * 获取十六进制的颜色字符串
    */
   public String getColorHex()
   {
      // Drops the alpha byte and zero-pads to six digits, e.g. 0xFF0000FF becomes "#0000ff".
      return String.format("#%06x", (penColor & 0xffffff));
   }

   @Override
   public int getDefaultStyle(int param, Context context)
   {

      // Case 0 stores and returns the width in rowIndex, case 1 the height in spacing.
      switch (param)
      {
         case 0:
            rowIndex = getDefaultWidth();
            return rowIndex;
         case 1:
            spacing = getDefaultHeight();
            return spacing;
         default:
            return 0;
      }
   }

   @Override
   public void onLayout(int x, int y, int width, int height, Context context)
   {
      // contentStyle is rebuilt here from the font size, so onDraw needs a layout pass before it
      // can draw the label.
      scale = (short) styleSheet.getFontSizeValue(scale,
            this.isScaled());
      contentStyle = new TextStyle(8, scale);

      // rowIndex and spacing are set to the app default width and 104 scaled pixels, independent
      // of the layout arguments.
      rowIndex = AppUtil.getDefaultViewWidth();
      spacing = AppUtil.scaleSize(104);

   }

   @Override
   public void onDraw(Painter painter, Rect2 pos, Context canvasContext,
         Callback callback)
   {

      // The touch handlers hit-test against this copy of the last drawn position.
      menuPos.set(pos);

      if (loaded == false)
      {
         applyButtonTheme();
         loaded = true;
      }
      // 当不是隐藏的同时，设置了busy，即禁用的颜色
      int drawBorderColor = borderColor;
      int drawFillColor = fillColor;
      // Disabled or busy views use the disabled colour for border and fill, unless hidden.
      if (!hidden && (disabled || busy))
      {

         drawBorderColor = StringResources.disabledColor;
         drawFillColor = StringResources.disabledColor;
      }
      Rect2 rect = new Rect2(menuPos);
      rect.inset(-AppUtil.getStrokeOffset(borderWidth) - 1);

      painter.drawRoundRect(rect, drawBorderColor, this.scrollX,
            borderWidth, Paint.Style.STROKE );
      ImageLoader2 loader = ImageLoader2.getInstance();
      painter.drawRoundRect(rect, drawFillColor, this.scrollX, 0, Paint.Style.FILL);

      // Shrinks the rect to the padded content area, which the image, the label and the delete
      // button are placed in.
      rect.x += padding.left;
      rect.y += padding.top;
      rect.width -= padding.left + padding.right;
      rect.height -= padding.top + padding.bottom;

      File imageFile = new File(imagePath);
      // An empty or missing file shows the label instead; an empty imagePath names no existing
      // file.
      if (imageFile.exists() && imageFile.length() > 0)
      {

         Drawable img = loader.loadDrawable(imagePath,
               HtmlPage2.getImageContext());
         if (img != null)
         {
            Rect2 tmp = AppUtil.fitRect(rect, img.getIntrinsicWidth(),
                  img.getIntrinsicHeight());
            painter.drawDrawable(img, painter.getCanvas(), tmp, this);
         }
      }
      else if (label != null && label.trim().length() > 0)
      {
         int color = contentWidth;
         if (!hidden && (disabled || busy))
         {
            color = StringResources.disabledColor;
         }
         // The label rect is reduced by 53x36 scaled pixels before the text is drawn.
         Rect2 label = new Rect2(rect); // 重新设置内容文字的位置
         label.width -= AppUtil.scaleSize(53);
         label.height -= AppUtil.scaleSize(36);
         painter.drawText(this.label, color, label, 0, 0, this.contentStyle,
               -1);
      }

      // A 45x28 scaled-pixel button pinned to the content area's bottom-right corner. Example:
      // with right 500 and bottom 200 at scale 1, it sits at x=455 and y=172.
      deleteRect.width = AppUtil.scaleSize(45);
      deleteRect.height = AppUtil.scaleSize(28);
      deleteRect.x = rect.getRight() - deleteRect.width;
      deleteRect.y = rect.getBottom() - deleteRect.height;

      // The custom delete image is used if it loads; otherwise the built-in handwriting delete
      // icon.
      Drawable img2 = loader.loadDrawable(deleteButtonImage,
            HtmlPage2.getImageContext());
      if (img2 != null)
      {
         painter.drawDrawable(img2, painter.getCanvas(), deleteRect, this);
      }
      else
      {
         img2 = loader.loadDrawable(ImageKind.SYSTEM_HANDSIGN_DELETE,
               HtmlPage2.getImageContext());
         if (img2 != null)
         {
            painter.drawDrawable(img2, painter.getCanvas(), deleteRect, this);
         }
      }

      // The pressed image is drawn over the normal button while the press lasts.
      if (pressed2)
      {
         img2 = loader.loadDrawable(deleteButtonClickImage,
               HtmlPage2.getImageContext());
         if (img2 != null)
         {
            painter.drawDrawable(img2, painter.getCanvas(), deleteRect, this);
         }
      }

   }

   @Override
   public void initWithParent(HtmlView2 parent, Context context)
   {
      super.initWithParent(parent, context);
   }

   /**
    * Callbacks fire before the redraw, so scripts see the new path first.
    */
   public void setImagePath(String imagePath)
   {
      this.imagePath = imagePath;
      invokeCallbacks();
      requestRedraw();
   }

   @Override
   public boolean canHandleEvent(ChannelSender channelSender)
   {
      // Read-only views add no parameter, but the method still returns true.
      AttrMap attrs = getAttributes();
      boolean readOnly = attrs.getBoolean(222,false);//"readonly";
      if (!readOnly)
      {
         /** 客户端回调接收的数据的变量名称 */
         String strName = attrs.getString(200,"");
         if (strName.trim().length() > 0)
         {
            // Sends the image path under the name in attribute 200, prefixed with "tempfilepath:";
            // building it may rename the file.
            channelSender.addParam(strName, "tempfilepath:"
                  + this.buildFilePath(getPage().nextId()));
         }
      }
      return true;
   }

   @Override
   public boolean onEvent(TouchDownEvent event)
   {
      // Event coordinates are relative to the view, so menuPos is added to compare them with
      // deleteRect in drawing coordinates.
      int offsetX = event.x + menuPos.x;
      int offsetY = event.y + menuPos.y;
      pressed2 = false;
      // Disabled or busy views ignore the press and do not become the down view.
      if (!this.disabled && !this.busy)

      {
         if (deleteRect.contains(offsetX, offsetY))
         {
            refreshDisplay();
            pressed2 = true;
            requestRedraw();
         }
         event.pressTask.downView = this;
      }
      return true;
   }

   @Override
   public boolean onEvent(TouchMoveEvent arg0)
   {
      return false;
   }

   @Override
   public boolean onEvent(TouchUpEvent event)
   {
      // Touches inside a scrolling parent or outside the view set no action.
      if (hasScrollParent()
            || isOutsideMenu(event.x, event.y))
      {
         return true;
      }

      if (!disabled && !busy)
      {
         int offsetX = event.x + menuPos.x;
         int offsetY = event.y + menuPos.y;
         // The delete button is tested first so a tap on it does not open the editor.
         if (deleteRect.contains(offsetX, offsetY))
         {
            touchAction = TouchAction.DELBUTTONRC;
         }
         else if (menuPos.contains(offsetX, offsetY))
         {
           touchAction = TouchAction.VIEWRC;
         }
         // Registers as the up view; the recorded touchAction is acted on later in isScrollable.
         event.pressTask.upView = this;
      }
      return true;
   }

   @Override
   public boolean handleEvent(ActionEvent arg0, Context context)
   {
      // Only a successful image result updates the path and fires callbacks, but a redraw is
      // always requested.
      if (arg0 != null && arg0 instanceof ImageResultEvent)
      {
         ImageResultEvent event = (ImageResultEvent) arg0;
         if (event.success)
         {
            imagePath = event.path;
            invokeCallbacks();
         }
      }
      requestRedraw();
      return true;
   }

   /**
    * Without a storage directory, the current imagePath is returned unchanged. Otherwise the
    * target is storageDir/fileName.png, or storageDir/tmp plus a 14-digit timestamp and num plus
    * .png when no name is set. An existing non-empty image at a different path is renamed there.
    * On failure the old path is logged and kept.
    */
   public String buildFilePath(int num)
   {
      if (storageDir != null && storageDir.length() > 0)
      {
         StringBuffer pathBuf = new StringBuffer();
         if (fileName.length() > 0)
         {
            pathBuf.append(storageDir).append("/").append(this.fileName);
            pathBuf.append(".png");
         }
         else
         {
            SimpleDateFormat formatter = new SimpleDateFormat(
                  "yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            String str = formatter.format(curDate);
            pathBuf.append(storageDir).append("/").append("tmp");
            pathBuf.append(str);
            pathBuf.append(num);
            pathBuf.append(".png");

         }
         File file = new File(imagePath);
         String destPath = pathBuf.toString();
         // The path comparison ignores case, so paths differing only in case are not renamed.
         if (file.exists() && file.length() > 0
               && !destPath.equalsIgnoreCase(imagePath))

         {
            File destFile = new File(destPath);
            if (file.renameTo(destFile))
            {
               imagePath = destPath;
            }
            else
            {
               Log.e("HandSignView",
                     "getValue(): rename file failed! sourse = " + imagePath
                           + " ,dest = " + destPath);
            }
         }
         return imagePath;
      }
      else
      {
         return imagePath;
      }
   }

   /**
    * Applies the theme first so the pen settings are final. The activity route passes the density
    * field as both the "viewid" extra and the request code.
    */
   public void openEditor()
   {
      if (loaded == false)
      {
         applyButtonTheme();
         loaded = true;
      }
      if (useHandwritingActivity == true)
      {
         Intent intent = new Intent();
         Bundle hBundle = new Bundle();
         hBundle.putInt("viewid", this.density);
         intent.setClass(GaeaManager.getAppContext(),
               HandwritingActivity.class);
         intent.putExtras(hBundle);
         ((Activity) GaeaManager.getAppContext())
               .startActivityForResult(intent, this.density);
      }
      else
      {
         // Same storage-directory fallback that showDialog repeats.
         if (storageDir == null)
         {
            String dirUrl = "tmp";
            storageDir = AppUtil.getAppFilePath(dirUrl);
         }
         else
         {
            File file = new File(storageDir);
            if (!file.exists())
            {
               if (!file.mkdirs())
               {
                  // 创建失败
                  String dirUrl = "tmp";
                  storageDir = AppUtil.getAppFilePath(dirUrl);
               }
            }
         }

         showDialog();
      }
   }

   public void setPenColor(String value)
   {
      int color = NumberUtil.parseColor(value,
            -2, false);
      // -2 marks a parse failure, so an unparsable value leaves penColor unchanged.
      if (color != -2)
      {
         penColor = color;
      }
   }

   @Override
   public void release()
   {
      // onDraw and the touch handlers dereference these rects, so they must not run after release.
      menuPos = null;
      deleteRect = null;

   }

   /**
    * The named callback runs only when there is a path. The jsCallback function runs whenever it
    * is set, even with an empty path.
    */
   public void invokeCallbacks()
   {

      // js回调函数
      if (imagePath != null && imagePath.length() > 0
            && jsCallbackName != null
            && jsCallbackName.length() > 0)
      {
         getPage().jsEngine.callJSFunction(jsCallbackName, new Object[]
         { imagePath });
      }

      // js回调函数
      if (jsCallback != null)
      {
         getPage().jsEngine.callJSFunction(jsCallback, new Object[]
         { imagePath });
      }
   }

   // url should be file path
   @Override
   public void onRename(String url)
   {
      // Only the path changes; no callbacks fire and no redraw is requested.
      imagePath = url;
   }

   /**
    * Computed once and cached. It is the base handwriting directory plus timestampDir, which is
    * built from the page id and the current time on first use and then reused.
    */
   public String getDataPath()
   {
      if (dataPath != null && dataPath.length() > 0)
      {
         return dataPath;
      }
      StringBuffer pathBuf = new StringBuffer();

      String basePath = getBaseDir();
      pathBuf.append(basePath);
      if (this.timestampDir != null && timestampDir.length() > 0)
      {
         pathBuf.append('/').append(timestampDir);
      }
      else
      {
         StringBuffer imgNameBuf = new StringBuffer();
         SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
         Calendar c = Calendar.getInstance();
         String str = formatter.format(c.getTime());
         imgNameBuf.append(getPageId()).append(str);
         this.timestampDir = imgNameBuf.toString();
         pathBuf.append('/').append(timestampDir);
      }
      dataPath = pathBuf.toString();
      return dataPath;
   }

   public String getImageDir()
   {
      StringBuffer buf = new StringBuffer();
      buf.append(getDataPath());
      // The image directory sits under the data path; clear deletes it.
      buf.append('/').append("image");
      return buf.toString();
   }

   public String getBaseDir()
   {
      return AppUtil.resolveSystemPath("sys:data/handwriting");
   }

   @Override
   public boolean isScrollable()
   {
      // Acts here as the tap dispatcher: a delete tap clears the signature and a tap on the box
      // opens the editor. touchAction is then reset and false is always returned.
      if (touchAction == TouchAction.DELBUTTONRC)// 如果是删除按钮，清除签名
      {
         clear();
         pressed2 = false;
         requestRedraw();
      }
      else if (touchAction == TouchAction.VIEWRC)// 如果是签名区域，打开编辑
      {
         openEditor();
      }
      touchAction = TouchAction.NOCLICK;
      return false;
   }

}
