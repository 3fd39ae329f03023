/*
 * A file-picker form control that draws a framed box with a text area, a button area carrying a
 * file-type icon, and an optional clear button. Taps on the box open a file-browser page, and taps
 * on the clear button reset the selection. The current path is shared through attribute key 201,
 * which setFilePath, setChosenFile, updateFile, onShow and getFilePath all write or read. The
 * constructor applies the style rule and then the attributes. onLayout sizes the control. onDraw
 * lays out the rectangles that the touch handlers later hit-test, so hits always use the layout
 * from the last draw.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.core.event.BackPressEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.ClickMessage;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

public class FileChooserView extends HtmlView2
{
  /**
   * Set when a touch-down lands in clearRect; it selects the pressed clear image in onDraw and is
   * reset in isScrollable.
   */
  boolean clearPressed = false;
  /**
   * Recomputed on every onDraw: true only when clearable is set and a display name exists.
   */
  boolean showClear = false;
  boolean clearable = false;
  /**
   * Set by a touch-up outside the clear button and cleared by a clear tap; isScrollable opens the
   * file browser while it is set.
   */
  boolean selectionPending = false;
  /**
   * Placed by layoutRects, and shrunk to zero width and height whenever showClear is false.
   */
  private Rect2 clearRect = new Rect2();
  private int iconSize;
  private String caption;
  private String name3;
  private boolean locked;
  private Size iconBox;
  private Rect2 textRect;
  private Rect2 iconRect;
  /**
   * Holds the background fill colour: the COLOR_BACKGROUND default, or the style rule's background
   * colour.
   */
  private int contentHeight2;
  private int contentWidth3;
  /**
   * Holds the colour used for both fill and frame while the control is disabled or locked.
   */
  private int lineHeight;
  /**
   * Holds the fill colour of the button area, from COLOR_BUTTON or the style's button colour.
   */
  private int paddingTop;
  private ImageHolder textImage;
  private ImageHolder iconImage;
  private ImageHolder overlayImage;
  private ImageHolder overlayClickImage;
  /**
   * Width of the button area, 40dp, used both to size iconRect and to offset the clear button.
   */
  private int padding4;
  private String sourcePath;
  private String iconSource;
  private String overlaySource;
  private String overlayClickSource;
  private boolean showBorder;
  /**
   * Comes from the style's button alignment. The value 100 puts the button at the right edge, any
   * other value puts it at the left, and 0 with a clear button also moves the text start.
   */
  private int opacity;
  private int fillMode;
  /**
   * Full selected path; onDraw derives displayPath from its last segment whenever it is non-empty.
   */
  private String rawPath;
  private String displayPath = "";
  private String folderPath = "/";
  private String fileKey;
  public String callbackName;
  /**
   * Icon source that the style manager returns for the chosen file's extension; while it is
   * non-empty, drawLayout skips the built-in extension icon.
   */
  public String chosenPath = "";
  /**
   * Unresolved folder as given to setFolder, while folderPath holds the resolved form passed to
   * the browser page.
   */
  private String currentDir = folderPath;
  private String placeholder;
  
  @Override
  public String getName()
  {
    return placeholder;
  }

  @Override
  public void onShow()
  {
    // Clearing both paths and attribute 201 makes each showing start with no file and shows the
    // label again.
    rawPath = "";
    displayPath = "";
    getAttributes().put(Integer.valueOf(201), rawPath);
  }

  @Override
  public String getTypeName()
  {
    return "file";
  }

  @Override
  public String getIdentifier()
  {
    return caption;
  }

  public FileChooserView(HtmlNode node)
  {
    super(node);
    this.focused = false;
    this.menuPos = new Rect2();
    flags |= 1;
    this.padding4 = AppUtil.dpToPx(40);
    this.textRect = new Rect2();
    this.iconRect = new Rect2();
    this.iconImage = new ImageHolder();
    this.iconBox = new Size(AppUtil.dpToPx(24), AppUtil.dpToPx(24));
    this.opacity = 100;
    this.fillMode = Painter.CORNERS_LEFT;
    this.padding = new Padding(12,8,12,8);
    // applyTheme must run first: readAttributes3 then overwrites the label colour with attribute
    // 197, so the attribute wins over the style rule.
    applyTheme();
    readAttributes3();
  }

  private void applyTheme()
  {
    // These defaults stay in force when no style rule matches.
    this.contentHeight2 = StringResources.COLOR_BACKGROUND;
    this.paddingTop = StringResources.COLOR_BUTTON;
    this.contentWidth3 = StringResources.COLOR_BORDER;
    this.tempX = StringResources.COLOR_TEXT;
    this.lineHeight = StringResources.COLOR_DISABLED;
    this.contentWidth = StringResources.COLOR_LABEL;
    HtmlPage2 page = getPage();
    int typeId = StyleManager.getInstance().getElementType(this);
    String classes = getAttributes().getString(203, "");
    ViewStyle settings = StyleManager.getInstance()
        .findStyleRule(typeId, page.appId, classes);
    // With no matching rule only iconImage exists; refreshImages creates the other holders on the
    // first draw.
    if (settings == null)
    {
      return;
    }
    this.padding.left = settings.style.getPaddingLeft(this.padding.left);
    this.padding.top = settings.style.getPaddingTop(this.padding.top);
    this.padding.right = settings.style.getPaddingRight(this.padding.right);
    this.padding.bottom = settings.style.getPaddingBottom(this.padding.bottom);
    this.tempX = settings.style.getTextColor(this.tempX);
    this.contentWidth3 = settings.style.getBorderColor(this.contentWidth3, false);
    this.contentHeight2 = settings.style.getBackgroundColor(this.contentHeight2, true);
    this.paddingTop = settings.style.getButtonColor(this.paddingTop, true);
    // Corner radius defaults to 4dp and is stored in scrollX; the border width is kept in
    // baseFontSize.
    this.scrollX = settings.style.getBorderRadius(AppUtil.dpToPx(4));
    this.baseFontSize = settings.style.getBorderWidth(this.baseFontSize);
    // iconSize receives a font size here, and onLayout later uses it to build contentStyle.
    this.iconSize = settings.style.getFontSizeValue(AppUtil.scaleSize(1.0, isScaled()), isScaled());
    this.opacity = settings.style.getButtonAlign(this.opacity);
    this.contentWidth = settings.style.getLabelColor(this.contentWidth, false);
    this.sourcePath = settings.style.getBackgroundImage("");
    this.textImage = new ImageHolder();
    AppUtil.parseImageSource(this.sourcePath, this.textImage, this, null);
    this.iconSource = settings.style.getIconImage();
    AppUtil.parseImageSource(this.iconSource, this.iconImage, this,
        ImageKind.SYSTEM_FILE_ICON);
    this.overlaySource = settings.style.getOverlayImage();
    this.overlayImage = new ImageHolder();
    AppUtil.parseImageSource(this.overlaySource, this.overlayImage, this,
        ImageKind.SYSTEM_COMMON_OVERLAY);
    this.overlayClickSource = settings.style.getOverlayClickImage();
    this.overlayClickImage = new ImageHolder();
    AppUtil.parseImageSource(this.overlayClickSource, this.overlayClickImage,
        this, ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
  }

  private void refreshImages()
  {
    
    // Re-reads each colour from the view's own stylesheet, passing the value set by applyTheme as
    // the fallback, so unset properties keep the earlier result.
    this.tempX = this.styleSheet.getTextColor(this.tempX);
    this.contentWidth3 = styleSheet.getBorderColor(this.contentWidth3, false);
    this.contentHeight2 = styleSheet.getBackgroundColor(this.contentHeight2, true);
    this.paddingTop = styleSheet.getButtonColor(this.paddingTop, true);
    this.contentWidth = styleSheet.getLabelColor(this.contentWidth, false);
    this.scrollX = styleSheet.getBorderRadius(this.scrollX);
    this.baseFontSize = styleSheet.getBorderWidth(this.baseFontSize);
    this.opacity = styleSheet.getButtonAlign(this.opacity);
    
    ImageLoader2 loader = GaeaManager.viewManager;
    this.sourcePath = styleSheet.getBackgroundImage("");
    if (this.textImage == null)
    {
      this.textImage = new ImageHolder();
    }
    AppUtil.parseImageSource(this.sourcePath, this.textImage, this, null);
    // The background image is loaded only from a non-empty path; unlike the other three images, it
    // has no system-image branch.
    if (this.textImage.path != null
        && this.textImage.path.length() > 0)
    {
      this.textImage.drawable = loader
          .loadImage(this.textImage.path, HtmlPage2.getCurrentContext());
    }
    
    this.iconSource = styleSheet.getIconImage();
    if (this.iconImage == null)
    {
      this.iconImage = new ImageHolder();
    }
    AppUtil.parseImageSource(this.iconSource, this.iconImage, this,
        ImageKind.SYSTEM_FILE_ICON);
    // A system source loads a built-in image by kind; otherwise a path is loaded unless the holder
    // is marked as having no image.
    if (this.iconImage.isSystem)
    {
      this.iconImage.drawable = loader.loadSystemImage(this.iconImage.systemKind,
          HtmlPage2.getCurrentContext());
    }
    else if(!this.iconImage.noImage)
    {
      this.iconImage.drawable = loader.loadImage(this.iconImage.path,
          HtmlPage2.getCurrentContext());
    }
    
    this.overlaySource = styleSheet.getOverlayImage();
    if (this.overlayImage == null)
    {
      this.overlayImage = new ImageHolder();
    }
    AppUtil.parseImageSource(this.overlaySource, this.overlayImage, this,
        ImageKind.SYSTEM_COMMON_OVERLAY);
    if (this.overlayImage.isSystem)
    {
      this.overlayImage.drawable = loader.loadSystemImage(
          this.overlayImage.systemKind, HtmlPage2.getCurrentContext());
    }
    else if(!this.overlayImage.noImage)
    {
      this.overlayImage.drawable = loader.loadImage(
          this.overlayImage.path, HtmlPage2.getCurrentContext());
    }
    
    this.overlayClickSource = styleSheet.getOverlayClickImage();
    if (this.overlayClickImage == null)
    {
      this.overlayClickImage = new ImageHolder();
    }
    AppUtil.parseImageSource(this.overlayClickSource,
        this.overlayClickImage, this,
        ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
    if (this.overlayClickImage.isSystem)
    {
      this.overlayClickImage.drawable = loader.loadSystemImage(
          this.overlayClickImage.systemKind, HtmlPage2.getCurrentContext());
    }
    else if(!this.overlayClickImage.noImage)
    {
      this.overlayClickImage.drawable = loader.loadImage(
          this.overlayClickImage.path, HtmlPage2.getCurrentContext());
    }
    
  }

  private void drawLayout(Painter g, Rect2 rect)
  {
    // Normal state uses the background and border colours; disabled or locked (and not hidden)
    // uses the disabled colour for both.
    int bgColor = this.contentHeight2;
    int textColor = this.contentWidth3;
    if (!this.hidden && (this.disabled || this.locked))
    {
      bgColor = this.lineHeight;
      textColor = bgColor;
    }
    
    g.drawFrame(rect, bgColor, textColor, this.scrollX,
        this.baseFontSize, this.showBorder, -1.0);
    
    // Passes the negated border inset minus one to inset. This changes the caller's rect, which
    // onDraw passes as menuPos, before layoutRects reads it.
    rect.inset(-AppUtil.getBorderInset(this.baseFontSize) - 1);
    layoutRects(rect);
    
    // The button fill rounds only the corners on the side where the button sits: left corners when
    // it is on the left, right corners when it is on the right.
    if (this.opacity != 100)
    {
      this.fillMode = Painter.CORNERS_LEFT;
    }
    else
    {
      this.fillMode = Painter.CORNERS_RIGHT;
    }
    
    if(!this.hidden && (this.disabled || this.locked))
    {
      g.fillRect(iconRect, scrollX, 0, bgColor, fillMode,
          android.graphics.Paint.Style.FILL);
    }
    else
    {
      g.fillRect(iconRect, scrollX, 0, this.paddingTop,
          fillMode, android.graphics.Paint.Style.FILL);
    }
    
    // needsRepaint selects the pressed overlay; otherwise the normal overlay is drawn, and either
    // one is skipped when it has no drawable.
    if (needsRepaint())
    { // 按下重画
      if (overlayClickImage.drawable != null)
      {
        g.drawImage(overlayClickImage.drawable, g.getCanvas(), iconRect, this);
      }
    }
    else
    {
      if (overlayImage.drawable != null)
      {
        g.drawImage(overlayImage.drawable, g.getCanvas(), iconRect, this);
      }
    }

    ImageKind fileKind = ImageKind.SYSTEM_FILE_ICON;
    ImageLoader2 loader = GaeaManager.viewManager;
    // 解析文件对应的资源信息;
    if (displayPath != null && displayPath.length() > 0 && (chosenPath == null || chosenPath.length() <= 0))
    {
      String ext = AppUtil.getFileExtension(displayPath);
      fileKind = resolveFileIcon(ext);
      this.iconImage.drawable = loader.loadSystemImage(fileKind,
          HtmlPage2.getCurrentContext());
    }
    else if (this.iconImage.isSystem )
    {
      this.iconImage.drawable = loader.loadSystemImage(this.iconImage.systemKind,
          HtmlPage2.getCurrentContext());
    }
    else if(!this.iconImage.noImage )
    {
      this.iconImage.drawable = loader.loadImage(this.iconImage.path,
          HtmlPage2.getCurrentContext());
    }
    
    if (this.iconImage.drawable != null)
    {
      Rect2 srcRect = new Rect2(this.iconRect);
      // The icon is drawn at the fixed 24dp by 24dp iconBox size, centred in the button area, not
      // stretched to fill it.
      Rect2 destRect = AppUtil.centerRect(this.iconRect, this.iconBox.width,
          this.iconBox.height);
      g.drawImage(this.iconImage.drawable, g.getCanvas(), destRect, this);
    }
    
    // 绘提示文字或文字
    if (this.opacity != 100)
    {
      this.fillMode = Painter.CORNERS_RIGHT;
      this.textRect.x = this.iconRect.x + this.iconRect.width;
      this.textRect.width = this.textRect.width - this.baseFontSize;
    }
    else
    {
      this.fillMode = Painter.CORNERS_LEFT;
    }
    
    g.fillRect(this.textRect, this.scrollX, 0, bgColor, fillMode,
        android.graphics.Paint.Style.FILL);
    if (this.textImage.drawable != null)
    {
      g.drawImage(this.textImage.drawable, g.getCanvas(), this.textRect, this);
    }

  }

  private void layoutRects(Rect2 layoutRect)
  {
    // Both rectangles start as copies of the inset box and are then shifted horizontally.
    this.iconRect.set(layoutRect);
    this.clearRect.set(layoutRect);
    if (opacity == 100)
    {
      // Example with the button on the right, a box at x=0, width 300 and padding4 40: the icon x
      // becomes 260, and with marginSmall 4 and marginLarge 20 the clear button x becomes 236.
      this.iconRect.x += layoutRect.width - padding4;
      this.clearRect.x += layoutRect.width - marginSmall
          - marginLarge - padding4;
    }
    else
    {
      this.clearRect.x += layoutRect.width - marginSmall
          - marginLarge;
    }
    // The clear button is a marginLarge square centred vertically; for height 60 and marginLarge
    // 20, y = box.y + 20.
    if (this.showClear)
    {
      this.clearRect.width = marginLarge;
      this.clearRect.height = marginLarge;
      this.clearRect.y = layoutRect.y
          + (layoutRect.height - marginLarge) / 2;
    }
    else
    {
      this.clearRect.width = 0;
      this.clearRect.height = 0;
    }
    
    this.iconRect.width = padding4;
    this.textRect.set(this.menuPos);
    // When the button is on the left and a clear button is shown, x is set to an absolute
    // marginLarge + marginSmall, not an offset from the box.
    if (opacity == 0 && showClear)
    {
      this.textRect.x = marginLarge + marginSmall;
    }

    // Example: width 300, button 40, clear 20, marginSmall 4 gives 300 - 40 - 20 - 4 = 236 pixels
    // of text width.
    this.textRect.width = this.menuPos.width - this.iconRect.width
        - this.clearRect.width;
    if (this.showClear)
    {
      this.textRect.width -= marginSmall;
    }
  }

  /**
   * 解析文件后缀名对应的系统资源标识。
   * 
   * @param ext
   *            后缀名
   * @return 系统资源标识
   */
  private ImageKind resolveFileIcon(String ext)
  {
    // Maps a known extension to its icon kind; empty or unlisted extensions get
    // SYSTEM_FILE_UNKOWN.
    ImageKind fileIcon = ImageKind.SYSTEM_FILE_ICON;
    // ext must not be null, since it is dereferenced here. Lowercasing lets "JPG" match as "jpg"
    // and return SYSTEM_FILE_PIC.
    ext = ext.toLowerCase();
    if(ext.length() <= 0)
    {
      return ImageKind.SYSTEM_FILE_UNKOWN;
    }
    else if (ext.equalsIgnoreCase("doc")
        || ext.equalsIgnoreCase("docx"))
    {
      fileIcon = ImageKind.SYSTEM_FILE_DOC;
    }
    else if (ext.equalsIgnoreCase("pdf"))
    {
      fileIcon = ImageKind.SYSTEM_FILE_PDF;
    }
    else if (ext.equalsIgnoreCase("ppt")
        || ext.equalsIgnoreCase("pptx"))
    {
      fileIcon = ImageKind.SYSTEM_FILE_PPT;
    }
    else if (ext.equalsIgnoreCase("rar")
        || ext.equalsIgnoreCase("zip"))
    {
      fileIcon = ImageKind.SYSTEM_FILE_ZIP;
    }
    else if (ext.equalsIgnoreCase("txt"))
    {
      fileIcon = ImageKind.SYSTEM_FILE_REGULAR;
    }
    else if (ext.equalsIgnoreCase("mp4")
        || ext.equalsIgnoreCase("wmv")
        || ext.equalsIgnoreCase("rm")
        || ext.equalsIgnoreCase("rmvb")
        || ext.equalsIgnoreCase("avi")
        || ext.equalsIgnoreCase("mov"))
    {
      fileIcon = ImageKind.SYSTEM_FILE_PLAY;
    }
    else if (ext.equalsIgnoreCase("png")
        || ext.equalsIgnoreCase("jpg")
        || ext.equalsIgnoreCase("bmp")
        || ext.equalsIgnoreCase("gif")
        || ext.equalsIgnoreCase("jpeg"))
    {
      fileIcon = ImageKind.SYSTEM_FILE_PIC;
    }
    else if (ext.equalsIgnoreCase("xls")
        || ext.equalsIgnoreCase("xlsx"))
    {
      fileIcon = ImageKind.SYSTEM_FILE_EXCEL;
    }
    else if (ext.equalsIgnoreCase("mp3")
        || ext.equalsIgnoreCase("wma"))
    {
      fileIcon = ImageKind.SYSTEM_FILE_MUSIC;
    } else {
      fileIcon = ImageKind.SYSTEM_FILE_UNKOWN;
    }
    return fileIcon;
  }

  private void readAttributes3()
  {
    // Copies the node's numeric attributes into fields. Both paths are reset, so the control
    // starts with no file selected.
    AttrMap backupAttrs = getAttributes();
    
    this.clearable = backupAttrs.getBoolean(776,false);
    this.validationRules = backupAttrs.getString(667,"");
    this.filePath = backupAttrs.getString(668, "");
    this.disabled = backupAttrs.getBoolean(222, false);
    this.callbackName =backupAttrs.getString(740, "");
    this.tooltip = "";
    this.caption = backupAttrs.getString(228, "");
    this.name3 = backupAttrs.getString(204, "");
    this.showBorder = backupAttrs.getBoolean(194, false);
    this.displayPath = "";
    rawPath = "";
    this.label = backupAttrs.getString(198, "");
    
    this.contentWidth = backupAttrs.getIntOrDefault(197, StringResources.COLOR_LABEL,
            true);
    // A label colour of zero is treated as unset and replaced with the default COLOR_LABEL.
    if(this.contentWidth == 0){
      this.contentWidth = StringResources.COLOR_LABEL;
    }
    
    this.placeholder = backupAttrs.getString(200, "");
    this.locked = backupAttrs.getBoolean(215, false);
    this.folderPath = backupAttrs.getString(634, "");
    this.fileKey = backupAttrs.getString(664, "");
    this.hidden =  backupAttrs.getBoolean(767, false);
    // An empty attribute 634 makes setFolder fall back to "/".
    setFolder(folderPath);
  }

  @Override
  public String getHint()
  {
    return getFilePath();
  }

  @Override
  public int getDefaultStyle(int dimension, Context context)
  {
    // Dimension 0 returns the width and 1 the height computed in onLayout; other dimensions return
    // 0.
    switch (dimension)
    {
    case 0:
      return this.rowIndex;
    case 1:
      return this.spacing;
    default:
      return 0;
    }
  }

  @Override
  public void onLayout(int maxWidth, int availableHeight,
      int preferredWidth, int preferredHeight, Context context)
  {

    // Font size is re-read from the stylesheet, with the value from applyTheme as the fallback.
    iconSize = styleSheet.getFontSizeValue(iconSize, isScaled());
    this.contentStyle = new TextStyle(this.styleSheet.getFontStyle()
        | this.styleSheet.getFontFlag(8), iconSize);
    this.rowIndex = AppUtil.getDefaultWidth();
    // Example: a text height of 30 with paddings of 12 and 12 gives 54, which is then raised to at
    // least 40dp.
    this.spacing = AppUtil.getTextHeight(this.contentStyle)
        + this.padding.left + this.padding.right;
    this.spacing = Math.max(this.spacing, AppUtil.dpToPx(40));
  }

  @Override
  public void onDraw(Painter g, Rect2 rect, Context context,
      Callback callback)
  {
    // Images load on the first draw only. This also creates any holder that applyTheme left null,
    // which drawLayout needs before it touches the overlay drawables.
    if (!this.loaded)
    {
      refreshImages();
      this.loaded = true;
      this.updateChecked();
    }
    // Only the last path segment is shown: "/sdcard/a/b.pdf" gives "b.pdf", and a path with no
    // slash gives lastIndexOf -1 + 1 = 0, so the whole string is kept.
    if (rawPath != null && rawPath.length() > 0)
    {
      displayPath = rawPath;
      displayPath = rawPath.substring(rawPath.lastIndexOf('/') + 1);
    }
    if (clearable && displayPath != null && displayPath.length() > 0)
    {// 可删除
      showClear = true;
    }
    else
    {
      showClear = false;
    }

    menuPos.set(rect);
    drawLayout(g, menuPos);
    // The text area is shifted right by padding.bottom and narrowed by padding.bottom +
    // padding.top.
    textRect.x += padding.bottom;
    textRect.width -= padding.bottom + padding.top;

    // 绘提示文字或文字
    int textColor = this.tempX;
    // The file name uses the text colour and the label uses the label colour; both switch to
    // COLOR_DISABLED_TEXT when disabled or locked and not hidden.
    if (!this.hidden && (this.disabled || this.locked))
    {
      textColor = StringResources.COLOR_DISABLED_TEXT;
    }
    
    if (displayPath != null && displayPath.length() > 0)
    {
      g.drawText(displayPath, textColor, textRect, 0, 50, contentStyle, -1);
    }
    else if (label != null && label.length() > 0)
    {
      if(!this.hidden && (this.disabled || this.locked))
      {
        g.drawText(label, StringResources.COLOR_DISABLED_TEXT, textRect, 0, 50, contentStyle, -1);
      }
      else
      {
        g.drawText(label, contentWidth, textRect, 0, 50, contentStyle, -1);
      }
    }

    // The clear icon is looked up by resource name on each draw, with a separate drawable for the
    // pressed state.
    if (showClear)
    {// 绘制清除按钮
      if (clearPressed)
      {
        g.drawImage(context.getResources().getDrawable(AppUtil.getResourceId(context, "R.drawable.exmobi_clear_click")),g.getCanvas(),clearRect,this);
      }
      else
      {
        g.drawImage(context.getResources().getDrawable(AppUtil.getResourceId(context, "R.drawable.exmobi_clear")),g.getCanvas(),clearRect,this);
      }
    }
  }

  @Override
  public void initWithParent(HtmlView2 parent, Context context)
  {
    super.initWithParent(parent, context);
  }

  /**
   * Sets the shown name, the raw path and attribute 201 to the same value; onDraw later trims the
   * name to its last segment.
   */
  public void setFilePath(String filePath2)
  {
    this.displayPath = filePath2;
    rawPath = filePath2;
    getAttributes().put(Integer.valueOf(201), this.displayPath);
  }

  @Override
  public boolean canHandleEvent(ChannelSender sender)
  {
    AttrMap attrs = getAttributes();
    // Attribute 222 is the flag that setDisabled writes; when it is set the method returns true at
    // once and sends nothing.
    if (attrs.getBoolean(222, false))
    {
      return true;
    }
    String filePath = attrs.getString(200,
        "");
    String fileName = attrs.getString(201,
        "");
    // When validation passes, openFile runs. An enabled control also posts a ClickMessage when not
    // visible and takes focus, and the result is false.
    if (validateInput())
    {
      openFile();
      if (!this.disabled && !this.locked)
      {
        if (!visible)
        {
          HtmlPage2 page = getPage();
          ClickMessage msg = new ClickMessage();
          msg.type = 0;
          msg.view = this;
          msg.page = page;
          MessageDispatcher.getInstance().sendMessage(0,
              msg, GaeaManager.getAppContext());
        }
        requestFocus(true);
      }
      return false;
    } else
    {
      // Paths starting with "res:", "sys:" or "file:" go through normalizeUrl before they are
      // sent; other values are sent unchanged.
      String fullName = fileName;
      if (fileName != null
          && (fileName.startsWith("res:")
              || fileName.startsWith("sys:")
              || fileName.startsWith("file:") || fileName
              .startsWith("file:SD")))
      {
        fullName = normalizeUrl(fileName);
      }
      StringBuffer jsonText = new StringBuffer();
      // The value is sent as "tempfilepath:" plus the path, the same prefix that getFilePath
      // strips, and only to a non-empty target from attribute 200.
      jsonText.append("tempfilepath:").append(fullName);
      if (filePath.length() > 0)
      {
        sender.send(filePath, jsonText.toString());
      }
    }
    return true;
  }

  @Override
  public boolean onEvent(TouchDownEvent e)
  {
    // Touch coordinates are shifted by the menuPos origin so they match the rectangles from the
    // last onDraw.
    if (this.disabled || this.locked)
      return false;
    int x = this.menuPos.x + e.x;
    int y = this.menuPos.y + e.y;
    this.pendingUpdate = true;
    e.pressTask.downView = this;
    if (clearRect.contains(x, y))
    { // 删除按钮
      this.clearPressed = true;
      this.pendingUpdate = true;
      this.requestRedraw();
    } else
    
      if (iconRect.contains(x, y))
      { // 选择按钮
        this.onPressDown();
      }
    return true;
  }

  @Override
  public boolean onEvent(TouchUpEvent e)
  {
    // Releases inside a scroll parent, outside the box, or on a disabled or locked control are
    // consumed without any action.
    if (this.hasScrollParent() || isOutsideMenu(e.x, e.y))
      return true;
    if (this.disabled || this.locked)
      return true;
    e.pressTask.upView = this;
    int x = this.menuPos.x + e.x;
    int y = this.menuPos.y + e.y;
    // The clear hit uses a margin of 2 × marginSmall and the full box height, so a release near
    // the small icon still counts; clearing passes "" to setChosenFile.
    if(this.showClear && this.clearRect.containsWithMargin(x, y, marginSmall * 2, menuPos.height))
    { // 删除按钮
      this.setChosenFile("");
      this.selectionPending = false;
    }
    else
    {
      this.selectionPending = true;
    }
    return true;
  }

  public void setChosenFile(String filePath)
  {
    // Stores the normalized path for display, but writes the path as given into attribute 201.
    // displayPath is emptied so onDraw derives it again from rawPath.
    this.rawPath = normalizeUrl(filePath);
    this.displayPath = "";
    AttrMap attr = getAttributes();
    attr.put(Integer.valueOf(201), filePath);
    String styleClass = attr.getString(203, "");
    String type = AppUtil.getFileExtension(this.rawPath);
    // Asks the style manager for an extension-specific icon, using the page id and the style
    // classes from attribute 203; a non-empty result replaces iconImage.
    chosenPath = StyleManager.getInstance().getFileIcon(type, 707, this.getPageId(), styleClass, this);
    if (chosenPath != null && chosenPath.length() > 0)
    {
      ImageLoader2 loader = GaeaManager.viewManager;
      AppUtil.parseImageSource(this.chosenPath, this.iconImage, this,
          null);
      if (this.iconImage.path != null
          && this.iconImage.path.length() > 0)
      {
        this.iconImage.drawable = loader.loadImage(this.iconImage.path,
            HtmlPage2.getCurrentContext());
      }
    }
    // Redraws only while visible; otherwise the change shows on the next draw.
    if (visible)
    {
      this.requestRedraw();
    }
  }

  public void setFolder(String folder)
  {
    // Example: "file:/sdcard/docs" resolves and then loses its 5-character "file:" prefix, so the
    // browser receives a plain path. An empty or null folder sets both fields to "/".
    if (folder != null && folder.length() > 0)
    {
      this.currentDir = folder;
      this.folderPath = resolveUrl(this.currentDir, "");
      if (folderPath.startsWith("file:"))
      {
        this.folderPath = this.folderPath.substring(5);
      }
    }
    else
    {
      this.folderPath = "/";
      this.currentDir = folderPath;
    }
  }

  @Override
  public void setDisabled(boolean disable)
  {
    // Attribute 222 holds the string "true" while disabled and is removed otherwise, which keeps
    // canHandleEvent's check in step with this field.
    disabled = disable;
    if (disabled)
    {
      getAttributes().put(
          Integer.valueOf(222), String.valueOf(disabled));
    }
    else
    {
      getAttributes().remove(222);
    }
    if (visible)
    {
      this.requestRedraw();
    }
  }

  @Override
  public void release()
  {
    // Frees the image holders and drops the rectangles; after this the view must not be drawn or
    // hit-tested, because those members are null.
    this.menuPos = null;
    this.iconRect = null;
    if (this.overlayClickImage != null)
    {
      this.overlayClickImage.recycle();
      this.overlayClickImage = null;
    }
    if (this.textImage != null)
    {
      this.textImage.recycle();
      this.textImage = null;
    }
    if (this.overlayImage != null)
    {
      this.overlayImage.recycle();
      this.overlayImage = null;
    }
    if (this.iconImage != null)
    {
      this.iconImage.recycle();
      this.iconImage = null;
    }
    this.iconRect = null;
    this.textRect = null;
  }

  @Override
  public void onRename(String name)
  {
    // A rename is applied as a new file selection.
    updateFile(name);
  }

  public void updateFile(String path)
  {
    // Unlike setChosenFile, the path is stored without normalizing, and displayPath is left
    // unchanged.
    this.rawPath = path;
    AttrMap attrs = getAttributes();
    String styleClass = attrs.getString(203, "");
    String extName = AppUtil.getFileExtension(rawPath);
    chosenPath = StyleManager.getInstance().getFileIcon(extName, 707, this.getPageId(), styleClass, this);
    if (chosenPath != null && chosenPath.length() > 0)
    {
      ImageLoader2 loader = GaeaManager.viewManager;
      AppUtil.parseImageSource(this.chosenPath, this.iconImage, this, null);
      if (this.iconImage.path != null
          && this.iconImage.path.length() > 0)
      {
        this.iconImage.drawable = loader.loadImage(this.iconImage.path, HtmlPage2.getCurrentContext());
      }
    }
    attrs.put(Integer.valueOf(201), path);
    
    // A non-empty callback name from attribute 740 is called in the page's script engine with the
    // new path.
    if(callbackName != null && callbackName.length() > 0)
    {
      getPage().jsEngine.callJSFunction(callbackName, new Object[]{ path });
    }
   
    // Dispatches a BackPressEvent carrying this page after every update.
    BackPressEvent eventBean = new BackPressEvent();
    eventBean.page = getPage();
    GaeaManager.getInstance().dispatchEvent(eventBean);
  }

  @Override
  public boolean isDisabled()
  {
    return disabled;
  }

  public void startUpload()
  {
    // Builds the browser page's HTML from the resolved folder, this page's id and the file key
    // from attribute 664. It is sent as an OpenPageRequest with this view as the source, so the
    // result can be routed back here.
    String content = FileBrowserHtmlBuilder.buildFileBrowserHtml(folderPath,
          getPageId(), fileKey, false);
    OpenPageRequest requestBean = new OpenPageRequest();
    requestBean.content = content;
    requestBean.openMode = 1;
    requestBean.pageType = 15;
    requestBean.pageId = getPageId();
    requestBean.sourceView = this;
    MessageDispatcher.getInstance().sendMessage(0,
        requestBean, GaeaManager.getAppContext());
  }

  @Override
  public boolean isScrollable()
  {
    // Besides reporting false, this call ends the press: it clears both press flags, calls
    // onPressUp, and opens the file browser if a touch-up left a selection pending.
    pendingUpdate = false;
    clearPressed = false;
    onPressUp();
    if (selectionPending)
    {
      startUpload();
    }
    return false;
  }

  @Override
  public void onUnload()
  {
    super.onUnload();
  }

  public String getFilePath()
  {
    // Values stored as "tempfilepath:/x/y.txt" come back as "/x/y.txt"; values without that prefix
    // are returned unchanged.
    String filePath2 = getAttributes().getString(201, "");
    if (filePath2.length() > 0 && filePath2.startsWith("tempfilepath:"))
    {
      int index = ("tempfilepath:").length();
      filePath2 = filePath2.substring(index);
    }
    return filePath2;
  }

  public String getCurrentDir()
  {
    // Returns the folder as given to setFolder, or "/" when none was set.
    return this.currentDir;
  }
  
  
}
