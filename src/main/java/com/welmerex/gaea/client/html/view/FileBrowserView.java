/*
 * Draws a path breadcrumb for a file browser. It has a header row with the current path, a select
 * area and an up button. When extended, it also shows a dropdown list of each ancestor directory
 * of that path. Node attributes set the starting path and whether the view browses folders or
 * saves a file. A CSS rule found in loadResources and the style sheet read on first draw supply
 * colours, padding and icons. Touch-down records which area was pressed, touch-move scrolls the
 * list, and touch-up sorts the gesture into clickMode. isScrollable then acts on that mode,
 * toggling the list or calling commitPath, which either reloads the browser HTML or opens a
 * save-file page.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.app.DownloadManager;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.database.Database;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.util.ArrayList;
import java.util.Iterator;

public class FileBrowserView extends HtmlView2 {

    public TextStyle textStyle;
    /**
     * PathEntry items, one per ancestor directory of currentPath, ordered from the root down.
     * loadPathEntries rebuilds them and layoutEntries positions them on each draw.
     */
    public ArrayList pathEntries;
    
    public String currentPath;
    /**
     * Set to 4 when the attribute read in initFromAttributes equals savefile (ignoring case),
     * otherwise 3. commitPath branches on the value 4.
     */
    public int mode;
    /**
     * Both points hold view-local touch coordinates. lastPoint advances only when a drag step
     * reaches dragThreshold.
     */
    public Point3 downPoint;
    public Point3 lastPoint;
    /**
     * Recomputed in onDraw only for layoutMode 0 and 100, and kept from earlier otherwise.
     * Hit-tested against event coordinates shifted by menuPos.
     */
    public Rect2 upBtnRect;
    /**
     * A copy of the header's dstRect, assigned on each draw and null before the first one.
     */
    public Rect2 selectRect;
    /**
     * The list area below the header in view-local coordinates (x 0, y itemHeight). It is tested
     * against raw event coordinates, without the menuPos shift.
     */
    public Rect2 extendRect;
    public int rowHeight; 
    /**
     * Header row height computed in onLayout. It is also the y offset where the list starts.
     */
    public int itemHeight;
    public int headerHeight;
    public int itemPadding;
    public int textColor;
    public int textSize;
    public int padding3;
    public int cornerRadius;
    public int borderWidth;
    public int borderColor;
    public int selectColor;
    public int upBtnStyle;
    public int upBtnBorderColor;
    public int upBtnFillColor;
    /**
     * True while the dropdown list is open. onLayout then adds one rowHeight per entry to the
     * view's height.
     */
    public boolean extended;
    /**
     * Both flags are set on touch-down and cleared in isScrollable. They choose between the
     * overlay and overlay-click images when drawing.
     */
    public boolean pressedOnSelect;
    public boolean pressedOnUp;
    /**
     * 0 puts the up button at the left of the header, then the select icon, then the text. 100
     * puts the select icon at the right of the header block and the up button at the far right.
     * Any other value draws only the text.
     */
    public int layoutMode;
    public int layoutModeDefault; 
    public int gap;
    public ImageHolder selectIcon;
    public ImageHolder upArrowIcon;
    public int dragThreshold;
    public Size iconSize;
    public ImageHolder overlayClickIcon;
    public ImageHolder fileIcon;
    /**
     * Accumulated vertical drag distance added to the list's top before layoutEntries clamps it.
     * It is reset to 0 when the list is closed through the select area.
     */
    public int scrollOffset;
    public int contentPadding;
  
    
    public int textColorDefault;
    public int textSizeDefault;
    public Drawable backgroundDrawable; 
    public Drawable foregroundDrawable;
    public int borderWidthDefault;
    public int bgColor;
    public ImageHolder overlayIcon;
    public int defaultFontSize;
  
  
    public FileBrowserView(HtmlNode node) {
        super(node);
        flags |= 1;
        padding3 = AppUtil.dipToPx(8);
        extended = false;
        pressedOnSelect = false;
        pressedOnUp = false;
        // Must exist before initFromAttributes runs, because loadPathEntries clears and refills
        // this list.
        pathEntries = new ArrayList();
        downPoint = new Point3();
        lastPoint = new Point3();
        upBtnRect = new Rect2();
        rowHeight = AppUtil.dipToPx(48);
        headerHeight = AppUtil.dipToPx(40);
        itemPadding = AppUtil.dipToPx(16);
        gap = AppUtil.dipToPx(8);
        dragThreshold = AppUtil.dipToPx(3);
        iconSize = new Size(AppUtil.dipToPx(24), AppUtil.dipToPx(24));
        scrollOffset = 0;
        // the same index is used to look this view up again in commitPath
        registerIndexed(
                19999, 
                this); 

        // Attributes are read first so the path and mode are known. loadResources then fills CSS
        // defaults that initWithParent and applyStyles use as fallbacks.
        initFromAttributes();
        loadResources();
    }

    
    private void initFromAttributes() {
        readAttributes();
        // An empty path yields no entries, since loadPathEntries stops at once when no slash is
        // found.
        currentPath = this.attributes.getAttribute(
                267, "");
        loadPathEntries();
        String type = this.attributes.getAttribute(
                660, "");
        if (type.equalsIgnoreCase("savefile")){
            this.mode = 4;
        } else {
            this.mode = 3;
        }
        // Passed to the HTML builder in commitPath when a new directory is shown.
        this.defaultFileName = this.attributes.getAttribute(
                664, "");
        
    }
    
    
    /**
     * Called once from onDraw, while loaded is false. Reads sizes and colours from the style
     * sheet, using the CSS values from loadResources as fallbacks. Then, for each of the five
     * icons, it resolves an image through AppUtil.loadImage. A drawable is loaded at once unless
     * the holder is deferred; useDefault switches loading to the holder's default path.
     */
    private void applyStyles() {
        
        borderWidth = styleSheet.getBorderWidth(this.borderWidthDefault, true);
        textSize = styleSheet.getColor(this.textSizeDefault, 
                false);
        textColor = styleSheet.getTextColor(this.textColorDefault);
        // scrollX holds the CSS gap set in loadResources, so contentPadding falls back to that
        // value.
        contentPadding = styleSheet.getGap(scrollX);
        // bgColor starts as the CSS background from loadResources and is replaced only if the
        // style sheet gives a fill colour.
        bgColor = styleSheet.getFillColor(bgColor, true);
        
       
        textStyle = StringResources.fontFactory.getTextStyle(
                styleSheet.getFontStyle()
                | styleSheet.getFontWeight(0), 
                styleSheet.getFontSizeValue(this.defaultFontSize, 
                        this.isScaled()));

        
        // All five icons below load their drawables synchronously through this loader, with the
        // page's context.
        ImageLoader2 imageLoader = GaeaManager.viewManager;

        String overlay = styleSheet.getOverlayImage();
        if (overlayIcon == null) {
            overlayIcon = new ImageHolder();
        }
        AppUtil.loadImage(overlay, overlayIcon,
                this, ImageKind.SYSTEM_COMMON_OVERLAY);
        if (overlayIcon.useDefault) {
            overlayIcon.drawable = imageLoader.loadDrawable(
                    overlayIcon.defaultPath, 
                    HtmlPage2.getContext());
        } else if (!overlayIcon.deferred) {
            overlayIcon.drawable = imageLoader
                    .loadDrawable(
                            overlayIcon.path, 
                            HtmlPage2.getContext());
        }
        
        String overlayClick = styleSheet.getOverlayClickImage();
        if (overlayClickIcon == null) {
            overlayClickIcon = new ImageHolder();
        }
        AppUtil.loadImage(overlayClick,
                overlayClickIcon, this, 
                ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
        if (overlayClickIcon.useDefault) {
            overlayClickIcon.drawable = imageLoader.loadDrawable(
                    overlayClickIcon.defaultPath, 
                    HtmlPage2.getContext());
        } else if (!overlayClickIcon.deferred) {
            overlayClickIcon.drawable = imageLoader.loadDrawable(overlayClickIcon.path, 
                    HtmlPage2.getContext());
        }
        
            
        String select = styleSheet.getSelectImage();
        if (selectIcon == null) {
            selectIcon = new ImageHolder();
        }
        AppUtil.loadImage(select, selectIcon,
                this, ImageKind.SYSTEM_SELECT_ICON);
        if (selectIcon.useDefault) {
            selectIcon.drawable = imageLoader.loadDrawable(
                    selectIcon.defaultPath, 
                    HtmlPage2.getContext());
        } else if (!selectIcon.deferred) {
            selectIcon.drawable = imageLoader.loadDrawable(selectIcon.path, 
                    HtmlPage2.getContext());
        }
                
        String up = styleSheet.getUpImage();
        if (upArrowIcon == null) {
            upArrowIcon = new ImageHolder();
        }
        AppUtil.loadImage(up, upArrowIcon,
                this, ImageKind.SYSTEM_IMAGE_FILEBROWER_UP_ICON);
        if (upArrowIcon.useDefault) {
            upArrowIcon.drawable = imageLoader.loadDrawable(
                    upArrowIcon.defaultPath, 
                    HtmlPage2.getContext());
        } else if (!upArrowIcon.deferred) {
            upArrowIcon.drawable = imageLoader.loadDrawable(
                    upArrowIcon.path, HtmlPage2.getContext());
        }
        
        
        if (fileIcon == null) {
            fileIcon = new ImageHolder();
        }
        AppUtil.loadImage(
                "", fileIcon,
                this, ImageKind.SYSTEM_FILE_ICON);
        if (fileIcon.useDefault) {
            fileIcon.drawable = imageLoader.loadDrawable(fileIcon.defaultPath, 
                    HtmlPage2.getContext());
        } else if (!fileIcon.deferred) {
            fileIcon.drawable = imageLoader.loadDrawable(fileIcon.path, 
                    HtmlPage2.getContext());
        }

        
    }
    
    
    /**
     * Hint 0 returns the width set in onLayout (the screen width). Hint 1 returns the height. Any
     * other hint returns 0.
     */
    @Override
    public int getDefaultStyle(int hint, Context context) {
        switch (hint) {
        case 0:
            return this.rowIndex;
        case 1:
            return spacing;
        }
        return 0;
    }

    /**
     * Always takes the full screen width, whatever width is passed in. The height is one header
     * row, plus the dropdown rows when extended.
     */
    @Override
    public void onLayout(int width, int height, int viewHeight, int style, Context context) {

        rowIndex = AppUtil.getScreenWidth();
        // Example at density 1: text height 20, padding 4 and 4, and padding3 8 give 20+8+16 = 44.
        // The floor of 40+16 = 56 then wins.
        itemHeight = this.textStyle.height
                + this.padding.top
                + this.padding.bottom
                + (padding3 * 2);
        itemHeight = Math.max(
                AppUtil.dipToPx(40)
                + (padding3 * 2), itemHeight);
        // With the list open and 3 entries, the height is 56 + 3*48 = 200 at density 1.
        if (this.extended) {
            spacing = itemHeight;
            spacing += this.pathEntries.size() * rowHeight;
        } else {
            spacing = itemHeight;
        }
    }

    @Override
    public void onDraw(Painter g, 
            Rect2 redrawRect, 
            Context context, Callback callback) {
        
        Rect2 headerBlockRect = new Rect2(redrawRect);
        // Leaves room for the left, middle and right margins and one rowHeight-wide slot for the
        // up button in layoutMode 100.
        headerBlockRect.width = redrawRect.width - this.padding3 * 3 - rowHeight;
        headerBlockRect.x = padding3;
        headerBlockRect.y = redrawRect.y + padding3;
        headerBlockRect.height = itemHeight - padding3 * 2;

        
        
        
        // Touch handlers and layoutEntries use this copy of the drawn area as their origin. Until
        // the first draw it is null, and touch-down is ignored.
        this.menuPos = new Rect2(redrawRect);
        
        String currentValue = this.currentPath;
        // Styles are applied lazily here, so the style sheet and page are in place by then.
        if (!loaded){
            applyStyles();
            loaded = true;
        }
        if (bgColor != 0) {
            g.drawRect(menuPos, bgColor, 0, 0, Paint.Style.FILL);
        }
        Rect2 currentTextRect = new Rect2();
        Rect2 iconRect = new Rect2();
        Rect2 upDownRect = new Rect2();
        Rect2 tempOverlayRect = new Rect2();
        Rect2 dstRect = new Rect2(headerBlockRect);
        // A negative inset grows the block outward by the border inset, so the border surrounds
        // the header block.
        dstRect.inset(-AppUtil.getBorderInset(baseFontSize));
        if (layoutMode == 0) {
            upBtnRect.width = headerHeight;
            upBtnRect.height = dstRect.height;
            upBtnRect.y = redrawRect.y + padding3;
            upBtnRect.x = dstRect.x + padding.left;
            iconRect.width = rowHeight;
            iconRect.height = rowHeight;
            iconRect.x = upBtnRect.right() + padding3;
            iconRect.y = dstRect.y
                    + Math.max(
                            (headerBlockRect.height - iconRect.height) / 2, 0);
            currentTextRect.x = upBtnRect.right() + padding3
                    + iconRect.width + padding.left;
            // The text runs from just past the icon to the block's right edge, minus right
            // padding. It is clamped to 0 when the icon and button take all the space.
            currentTextRect.width = dstRect.x + dstRect.width - padding.right - currentTextRect.x;
            if (currentTextRect.width <= 0) {
                currentTextRect.width = 0;
            }
            currentTextRect.height = dstRect.height - padding.bottom - padding.top;
            currentTextRect.y = dstRect.y + padding.top;
            upDownRect.x = upBtnRect.right() + padding3;
            upDownRect.width = iconRect.width;
            upDownRect.height = headerBlockRect.height;
            upDownRect.y = dstRect.y;
            tempOverlayRect = new Rect2(dstRect);
            tempOverlayRect.x = upBtnRect.right() + padding3;
            tempOverlayRect.width = dstRect.width;
        } else if (layoutMode == 100) {
            iconRect.width = headerHeight;
            iconRect.height = dstRect.height;
            iconRect.x = dstRect.x
                    + headerBlockRect.width - iconRect.width;
            iconRect.y = dstRect.y
                    + Math.max(
                            (dstRect.height - iconRect.height) / 2, 0);
            currentTextRect.x = dstRect.x + padding.left;
            // The text stops at the icon's left edge, minus both horizontal paddings.
            currentTextRect.width = iconRect.x - dstRect.x - padding.right
                    - padding.left;
            if (currentTextRect.width <= 0) {
                currentTextRect.width = 0;
            }
            currentTextRect.height = dstRect.height - padding.bottom - padding.top;
            currentTextRect.y = dstRect.y + padding.top;
            upDownRect.x = iconRect.x;
            upDownRect.width = dstRect.x + dstRect.width - upDownRect.x;
            upDownRect.height = dstRect.height;
            upDownRect.y = dstRect.y;
            tempOverlayRect = new Rect2(dstRect);
            upBtnRect.width = rowHeight;
            upBtnRect.height = dstRect.height;
            upBtnRect.y = redrawRect.y + padding3;
            // Anchored to the right edge of the whole drawn area, not the header block, so it sits
            // in the slot left free at 271.
            upBtnRect.x = redrawRect.x + redrawRect.width - padding3 - upBtnRect.width;
        } else {
            currentTextRect.width = dstRect.width - padding.left
                    - padding.right;
            currentTextRect.height = dstRect.height - padding.top
                    - padding.bottom;
            if (currentTextRect.width <= 0) {
                currentTextRect.width = 0;
            }
            if (currentTextRect.height <= 0) {
                currentTextRect.height = 0;
            }
            currentTextRect.x = dstRect.x + padding.left;
            currentTextRect.y = dstRect.y + padding.top;
            tempOverlayRect = new Rect2(dstRect);
        }

        int backClr = ColorDefaults.inputBackground;
        // Busy or disabled views share one background colour from StringResources.
        if (busy || disabled) {
            backClr = StringResources.disabledBackground;
        }
        // 绘制背景和边框
        g.drawRect(tempOverlayRect, 
                borderColor, 
                cornerRadius, 
                baseFontSize, Paint.Style.STROKE);
        g.drawRect(tempOverlayRect, 
                backClr, 
                cornerRadius,
                baseFontSize, Paint.Style.FILL);
        boolean drawable = false;
        int checkPoint = 0;
        
        // The clip is limited to upDownRect, so filling the whole overlay rect with selectColor
        // only tints the select slot.
        if (upDownRect.width > 0
                && upDownRect.height > 0) {
            Rect2 oldClip = g.getClip();
            Rect2 tempClip = Rect2.intersect(upDownRect, oldClip);
            // This saved canvas state is restored at the end of onDraw, after the list is drawn,
            // and only when this branch ran.
            checkPoint = g.getCanvas().save();
            g.setClip(tempClip, getPage());
            g.drawRect(tempOverlayRect, 
                    selectColor, 
                    cornerRadius, 
                    baseFontSize, Paint.Style.FILL);
            drawable = true;
            if (pressedOnSelect) {
                if (null != overlayClickIcon) {
                    if (overlayClickIcon.drawable != null) {
                        g.drawImage(overlayClickIcon.drawable, g.getCanvas(), 
                                upDownRect, this);
                    }
                }
            } else {
                if (null != overlayIcon) {
                    if (null != overlayIcon.drawable) {
                        g.drawImage(overlayIcon.drawable, g.getCanvas(), 
                                upDownRect, this);
                    }
                }
            }

            Rect2 szRect = new Rect2(iconRect);
            // The select icon is drawn at iconSize, centred in iconRect. This is 24dp square
            // unless changed.
            Rect2 imageRect = AppUtil.centerRect(iconRect, 
                    iconSize.width, iconSize.height);
            if (null != selectIcon) {
                if (selectIcon.drawable != null) {
                    g.drawImage(selectIcon.drawable, g.getCanvas(), 
                            imageRect, this);
                }
            }
            g.restoreClip(oldClip, getPage());
        }
        // 绘制文本
        g.drawText(currentValue, textSize,
                currentTextRect, 
                0, 50, textStyle, -1);

        // 绘制向上按钮
        g.drawRect(upBtnRect, 
                upBtnBorderColor, 
                upBtnStyle, 
                baseFontSize, Paint.Style.STROKE);
        g.drawRect(upBtnRect, 
                upBtnFillColor, 
                upBtnStyle, 
                baseFontSize, Paint.Style.FILL);
        
        if (pressedOnUp){
            if (null != overlayClickIcon) {
                if (overlayClickIcon.drawable != null) {
                    g.drawImage(overlayClickIcon.drawable, g.getCanvas(), 
                            upBtnRect, this);
                }
            }
        } else {
            if (null != overlayIcon) {
                g.drawImage(overlayIcon.drawable, g.getCanvas(), 
                        upBtnRect, this);
            }
         }

        Rect2 szRect = new Rect2(upBtnRect);
        Rect2 imageRect = AppUtil.centerRect(upBtnRect, 
                iconSize.width, iconSize.height);
        if (null != upArrowIcon) {
            if (upArrowIcon.drawable != null) {
                // The up arrow is drawn straight onto the canvas after its bounds are set to the
                // centred icon rect.
                upArrowIcon.drawable.setBounds(
                        imageRect.x, 
                        imageRect.y, 
                        imageRect.right(), 
                        imageRect.bottom());
                upArrowIcon.drawable.draw(g.getCanvas());
            }
        }

        // The whole header block counts as the select area. Touch handling tests it before
        // upBtnRect, so where the two overlap the select area takes the press.
        selectRect = new Rect2(dstRect);

        // Passes the header bottom shifted by the drag offset. layoutEntries clamps this to a
        // valid scroll range.
        layoutEntries(redrawRect.x, redrawRect.y + itemHeight + scrollOffset);
        
        int heightLine = AppUtil.dipToPx(1);
        Rect2 oldClip = g.getClip();
        extendRect = 
                new Rect2(0, itemHeight, 
                        redrawRect.width, redrawRect.height - itemHeight);
        Rect2 tempClip = new Rect2(extendRect);
        // The clip starts below the header in the drawn area's coordinates, so scrolled rows never
        // paint over the header.
        tempClip.y = (redrawRect.y + itemHeight);
        g.setClip(tempClip, getPage());
        for (int i = 0; i < pathEntries.size(); i++) {
            PathEntry pathEntry = (PathEntry) pathEntries.get(i);
            if (null != this.fileIcon) {
                if (this.fileIcon.drawable != null) {
                    g.drawImage(fileIcon.drawable, g.getCanvas(), 
                            pathEntry.iconRect, this);
                }
            }

            g.drawText(pathEntry.name, textSize,
                    pathEntry.textRect, 
                    0, 50, textStyle, -1);
            // Every row but the last gets a 1dp divider along its bottom edge.
            if (i != pathEntries.size() - 1) {
                Rect2 border = new Rect2(pathEntry.bounds);
                border.height = heightLine;
                border.y = pathEntry.bounds.y + pathEntry.bounds.height
                        - heightLine;
                g.drawRect(border, 
                        0xFFC7C7C7, 
                        0, 0, Paint.Style.FILL);
            }
            
        }
        g.restoreClip(oldClip, getPage());
        if (drawable) {
            g.getCanvas().restoreToCount(checkPoint);
        }
            
        
    }
    
    
    
    @Override
    public void initWithParent(HtmlView2 hb,
            Context context) {

        // Runs after the constructor, so the CSS defaults from loadResources are ready as
        // fallbacks here.
        super.initWithParent(hb, context);
        this.textStyle = new TextStyle(
                this.styleSheet.getFontStyle()
                | styleSheet.getFontWeight(0),
                styleSheet.getFontSizeValue(this.defaultFontSize, isScaled()));
        // Without a matching CSS rule, layoutModeDefault stays 0.
        this.layoutMode = this.styleSheet.getButtonAlign(this.layoutModeDefault);

    }
    
    /**
     * Rebuilds the entries for the new path and asks for layout as well as repaint, because an
     * open list's height depends on the entry count.
     */
    public void setPath(String path) {
        this.currentPath = path;
        loadPathEntries();
        
        RedrawRequest redrawRequest = new RedrawRequest();
        redrawRequest.needLayout = true;
        redrawRequest.needRepaint = true;
        refreshView(redrawRequest);
    }
    
    /**
     * Always consumes the event. It resets the gesture state and records which area was pressed,
     * checking the select area, then the up button, then the open list. Only a press in the list
     * allows touch-move to scroll it.
     */
    @Override
    public boolean onEvent(TouchDownEvent event) {
        if (!(busy || disabled)) {
            if (menuPos == null) {
                return true;
            }
            event.pressTask.downView = this;
            // Shifted by menuPos to match selectRect and upBtnRect. The list test below uses the
            // unshifted coordinates to match extendRect.
            int x = event.x + menuPos.x;
            int y = event.y + menuPos.y;
            pendingUpdate = false;
            pressedOnUp = false;
            pressedOnSelect = false;
            needsRedraw = false;
            downPoint.x = event.x;
            downPoint.y = event.y;
            lastPoint.x = event.x;
            lastPoint.y = event.y;
            if (selectRect.contains(x, y)) {
                refreshDisplay();
                pressedOnSelect = true;
            } else if (upBtnRect.contains(x, y)) {
                refreshDisplay();
                pressedOnUp = true;
            } else if (extended && extendRect.contains(event.x, event.y)) {
                refreshDisplay();
                pendingUpdate = true;
            }
            requestRedraw();
        }
        return true;
    }

    /**
     * Scrolls only when the press began in the open list and the finger is still inside it. Steps
     * below dragThreshold are not applied, but they still count toward the next step.
     */
    @Override
    public boolean onEvent(TouchMoveEvent event) {
        if (pendingUpdate) {
            if (extendRect.contains(event.x, event.y)) {
                int offsetY = event.y - lastPoint.y;
                if (offsetY >= dragThreshold  || offsetY <= -dragThreshold    ) {
                    lastPoint.x = event.x;
                    lastPoint.y = event.y;
                    // Marks the gesture as a drag, so touch-up classifies it as PENMOVE and no
                    // click follows.
                    needsRedraw = true;
                    requestRedraw();
                    // The offset grows only when lastPoint advances, so each part of the drag is
                    // added once. For example, with lastPoint.y at 100, moves to 102 and then 104
                    // add 4 in total.
                    scrollOffset = offsetY + scrollOffset;
                }
            }
        }
        return true;
    }
    
    /**
     * Sorts the release into clickMode without acting on it; isScrollable performs the action. A
     * drag, or a release that isOutsideMenu reports as outside, becomes PENMOVE. Otherwise the
     * shifted point is tested against the select area, then the up button, then the open list.
     */
    @Override
    public boolean onEvent(TouchUpEvent event) {
        event.pressTask.upView = this;
        if (needsRedraw || isOutsideMenu(event.x, event.y)) {
            clickMode = FileBrowserClickMode.PENMOVE;
        } else {
            if (busy || disabled || menuPos == null) {
                clickMode = FileBrowserClickMode.NOCLICK;
            } else{
                // Kept in page coordinates, so isScrollable can test them against PathEntry bounds
                // laid out from menuPos.
                pressX = event.x + menuPos.x;
                pressY = event.y + menuPos.y;
                if (selectRect.contains(pressX, pressY)) {
                  if (extended) {
                      clickMode = FileBrowserClickMode.SELECTRCEXTEND;
                  }else{
                      clickMode = FileBrowserClickMode.SELECTRC;
                  }
                } else if (upBtnRect.contains(pressX, pressY)){
                    clickMode = FileBrowserClickMode.UPBTNRC;
                }else if(extended){
                    clickMode = FileBrowserClickMode.EXTEND;
                    
                } else {
                    clickMode = FileBrowserClickMode.NOCLICK;
                }
            }
        }
        return true;
    }
    
    
    
    /**
     * Places each entry as a screen-wide row of rowHeight, stacked from a clamped top. The top
     * never goes below the header bottom. If all rows fit between the header and the screen
     * bottom, it is pinned there. Otherwise it can rise by at most the overflow. Example: header
     * bottom 100 and screen height 800 leave 700. Then 20 rows of 48 total 960, so the top stays
     * between -160 and 100.
     */
    public void layoutEntries(int x, int y) {
        if (y > this.menuPos.y + itemHeight) {
            y = this.menuPos.y + itemHeight;
        }
        int height = AppUtil.getScreenHeight()
                - (this.menuPos.y + itemHeight);
        if (pathEntries.size() * rowHeight <= height) {
            y = this.menuPos.y + itemHeight;
        } else {
            int tempOffsetY = pathEntries.size() * rowHeight- height;
            int itemY = this.menuPos.y + itemHeight - tempOffsetY;
            if (y < itemY)
                y = itemY;
        }
        int width = AppUtil.getScreenWidth();
        for (int i = 0; i < pathEntries.size(); i++) {
            Rect2 pos = new Rect2();
            pos.width = width;
            pos.y = y + rowHeight * i;
            pos.height = rowHeight;
            pos.x = x;
            PathEntry pathEntry = (PathEntry)pathEntries.get(i);
            pathEntry.layout(pos, i, this);
        }
    }
    
    /**
     * Looks up a CSS rule using the css attribute value and the page's app id. With no rule,
     * nothing here is set, and colours, padding and icons keep their defaults until applyStyles.
     */
    public void loadResources(){
        
        HtmlPage2 parent = getPage();
        
        String css = getAttributes().getAttribute(203, ""); 
        ViewStyle vs = StyleManager.getInstance().findStyleRule(
                                116, 
                                parent.appId, 
                                css);
        if (vs != null) {
            //load from css
             String select = vs.style.getSelectImage();
             selectIcon = new ImageHolder();
             AppUtil.loadImage(select, selectIcon, 
                    this, ImageKind.SYSTEM_SELECT_ICON);

             String up = vs.style.getUpImage();
             upArrowIcon = new ImageHolder();
             AppUtil.loadImage(up, upArrowIcon, 
                    this, ImageKind.SYSTEM_IMAGE_FILEBROWER_UP_ICON);

             int defaultBorderRadius = AppUtil.dipToPx(4);
             cornerRadius = vs.style.getBorderRadius(defaultBorderRadius);
             borderColor = vs.style.getBorderColor(0, true);
             selectColor = vs.style.getSelectColor(0, true);
             upBtnStyle = vs.style.getButtonRadius(defaultBorderRadius);
             upBtnBorderColor = vs.style.getButtonBorderColor(0, true);
             upBtnFillColor = vs.style.getButtonColor(0, true);
             bgColor = vs.style.getBackgroundColor(0, true);
             textSizeDefault = vs.style.getColor(StringResources.defaultForeground, 
                     false);
             textColorDefault = vs.style.getTextColor(StringResources.defaultTextColor);

             scrollX = vs.style.getGap(AppUtil.dipToPx(4));

             layoutModeDefault = vs.style.getButtonAlign(100);
             if (null == padding) {
                padding = new Padding();
            }
             // A value of -1 is the fallback for each side when the rule gives no padding.
             padding.top = vs.style.getPaddingTop(-1);
             padding.right = vs.style.getPaddingRight(-1);
             padding.bottom = vs.style.getPaddingBottom(-1);
             padding.left = vs.style.getPaddingLeft(-1);

            // Scaled pages take the CSS font size with a fallback of 16. Otherwise a fixed 20 is
            // used.
            if (isScaled()) {
                defaultFontSize = vs.style.getFontSizeValue(16, isScaled());
            } else {
                defaultFontSize = 20;
            }
             
             String ol = vs.style.getOverlayImage();
             overlayIcon = new ImageHolder();
             AppUtil.loadImage(ol, overlayIcon, 
                     this, ImageKind.SYSTEM_COMMON_OVERLAY);

             String olc = vs.style.getOverlayClickImage();
             overlayClickIcon = new ImageHolder();
             AppUtil.loadImage(olc, overlayClickIcon, 
                     this, ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
             
             // A file icon holder is created only when StyleManager returns a path. If not,
             // applyStyles creates one later.
             String path = StyleManager.getInstance().getFileIcon("dir", 
                                     116, 
                                     this.getPageId(), 
                                     css, this);
             if (null != path){
                 fileIcon = new ImageHolder();
                 AppUtil.loadImage(path, fileIcon, 
                     this, ImageKind.SYSTEM_FILE_ICON);
             }
        }
    }
    
    /**
     * In browse mode, regenerates the browser HTML for the new path into the first bar child
     * container. It then updates the view registered under 19999. In save mode, it builds
     * save-file HTML from the download directory and the chosen path, and sends it as an open-page
     * request.
     */
    public void commitPath(String path){
        if (mode != 4) {
            String url = FileBrowserHtmlBuilder.buildFileBrowserHtml(path,this.getPageId(),defaultFileName,true);
            PullRefreshContainer parent = findFirstBarChild();
            if (null != parent) {
                parent.setInnerHtml2(url,
                        GaeaManager.getAppContext()); 
            }
            // The cast assumes the registered object is a FileBrowserView; the same key is
            // registered in the constructor.
            FileBrowserView open = (FileBrowserView) this.getIndexed(19999);
            open.setPath(path);
            
        } else {
            DownloadManager dm = DownloadManager.getInstance((Database) null);
            String curDir = dm.settings.getDownloadPath();
            String url = FileBrowserHtmlBuilder.buildSaveFileHtml(curDir, path);
            OpenPageRequest pr = new OpenPageRequest();
            pr.content = url;
            pr.reload = false;
            pr.pageType = 15;
            pr.openMode = 0;
            MessageDispatcher.getInstance().sendMessage(
                    0,
                    pr,GaeaManager.getAppContext());
            
        }
    }

    @Override
    public void release() {
        downPoint = null;
        lastPoint = null;
        extendRect = null;
        backgroundDrawable = null;
        foregroundDrawable = null;
        
        // Each image holder is released before its reference is dropped, then each path entry,
        // then the base view.
        if (overlayIcon != null) {
            overlayIcon.release();
            overlayIcon = null;
        }
        if (selectIcon != null) {
            selectIcon.release();
            selectIcon = null;
        }
        if (upArrowIcon != null) {
            upArrowIcon.release();
            upArrowIcon = null;
        }
        if (overlayClickIcon != null) {
            overlayClickIcon.release();
            overlayClickIcon = null;
        }
        if (fileIcon != null) {
            fileIcon.release();
            fileIcon = null;
        }
        if (pathEntries != null) {
            if (pathEntries.size() > 0) {
                for (Iterator iter = pathEntries.iterator(); iter.hasNext();) {
                    PathEntry element = (PathEntry) iter.next();
                    element.release();
                }
                pathEntries.clear();
                pathEntries = null;
            }
        }
        super.release();
    }

    
    /**
     * Walks currentPath backwards, cutting one segment per slash, so currentPath itself is never
     * an entry. Example: /sdcard/Download/a.txt yields /sdcard/Download, then /sdcard, then / when
     * the only slash left is the leading one. Reversing gives /, /sdcard, /sdcard/Download. A path
     * of just / or one with no slash yields no entries.
     */
    public void loadPathEntries(){
        pathEntries.clear();
        ArrayList tempPathEntries = new ArrayList();
        String tempUrl = this.currentPath;
        while(true){
            int index = tempUrl.lastIndexOf('/');
            if (index < 0) {
                break;
            }
            if (index == 0) {
                if (tempUrl.length() > 1) {
                    PathEntry pathEntry = new PathEntry();
                    pathEntry.path = new String("/");
                    pathEntry.name = new String("/");
                    tempPathEntries.add(pathEntry);
                }
                break;
            }else{
                tempUrl = tempUrl.substring(0, index);
                PathEntry pathEntry = new PathEntry();
                pathEntry.path = tempUrl;
                pathEntry.name = AppUtil.getFileName(tempUrl);
                // An empty file name is shown as /.
                if (pathEntry.name.length() <= 0) {
                    pathEntry.name = new String("/");
                }
                tempPathEntries.add(pathEntry);
            }
           
        }
        for (int i = tempPathEntries.size() - 1; i >= 0; i--) {
          PathEntry pathEntry = (PathEntry)tempPathEntries.get(i);
          pathEntries.add(pathEntry);
        }
    }

    private String defaultFileName;
    int pressX = 0;
    int pressY = 0;
    /**
     * Written by touch-up and read by isScrollable. It is not reset after being handled.
     */
    FileBrowserClickMode clickMode = FileBrowserClickMode.NOCLICK;
    
    /**
     * Acts as the click handler for the last gesture. It clears the press and drag flags, then
     * acts on clickMode. It returns true only for NOCLICK, so only those releases are passed on.
     */
    @Override
    public boolean isScrollable(){
        boolean forward = false;
        pendingUpdate = false;
        pressedOnUp = false;
        pressedOnSelect = false;
        RedrawRequest redrawRequest;
        if (clickMode == FileBrowserClickMode.PENMOVE) {
            needsRedraw = false;
        } else if (clickMode == FileBrowserClickMode.NOCLICK){
            forward = true;
        } else if (clickMode == FileBrowserClickMode.SELECTRCEXTEND){
            // Closing the list changes the view height, so layout is requested, and the drag
            // offset starts fresh for the next opening.
            extended = false;
            
            redrawRequest = new RedrawRequest();
            redrawRequest.needLayout = true;
            redrawRequest.needRepaint = true;
            refreshView(redrawRequest);
            
            scrollOffset = 0;
        } else if (clickMode == FileBrowserClickMode.SELECTRC){
            // Entries are rebuilt before opening. A path with no ancestors leaves the list closed.
            loadPathEntries();
            if (pathEntries.size() > 0) {
                extended = true;
                
                redrawRequest = new RedrawRequest();
                redrawRequest.needLayout = true;
                redrawRequest.needRepaint = true;
                refreshView(redrawRequest);
            }
        } else if (clickMode == FileBrowserClickMode.EXTEND){
            for (int i = 0; i < pathEntries.size(); i++) {
                PathEntry pathEntry = (PathEntry) pathEntries.get(i);
                // The first entry whose bounds contain the press point is committed. A press that
                // hits none does nothing.
                if (pathEntry.bounds.contains(pressX, pressY)) {
                    commitPath(pathEntry.path);
                    return forward;
                }
            }
        } else if (clickMode == FileBrowserClickMode.UPBTNRC){
            // An empty parent path falls back to the root, so the up button at the top stays at /.
            String url = AppUtil.getParentPath(currentPath);
            if (url.length() <= 0) {
                url = new String("/");
            }
            commitPath(url);
        }
        
        return forward;
    }
    
    @Override
    public void onUnload() {
        super.onUnload();
    }

}
