/*
 * Shows a document image inside an HTML page with a transparent handwriting layer on top, a
 * six-button toolbar, and pop-up panels for pen size and pen colour. The finished signature goes
 * out either as a PNG file request or as a submit request. The constructor reads the node's style
 * and picks the starting pen colour. drawSignView lays out the toolbar once, then paints the
 * background, content, toolbar and signature layer. When viewState is NORMAL, touch events go to
 * the base view. Otherwise onTouchDown presses buttons or starts a stroke, onTouchMoveEvent
 * extends it through sendPenEvent, and onTouchUpEvent ends it in handleTouchAt. The stroke
 * buffers, the mode flags and signBitmap/signCanvas are shared by all of these, and strokes reach
 * the layer only after ensureSignBitmap or setSignBitmap has created it.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.AppLaunchRequest;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.message.SignPageRequest;
import com.welmerex.gaea.client.core.message.SignSubmitRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.html.activity.NewDocActivity;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.style.StyleParser;
import com.welmerex.gaea.client.html.view.browser.BrowserHelper;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapUtils;
import com.welmerex.gaea.client.util.NumberUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Toolbar button indexes are used the same way in buildEditButtons, handleButtonAction and
 * onTouchDown: 0 edit, 1 pen size, 2 pen colour, 3 delete, 4 submit and 5 cancel, going by the
 * icons each one loads.
 */
public class SignatureView extends HtmlBaseView {
   
    /**
     * ARGB layer the same size as displayRect that holds the strokes; drawSignView paints it last,
     * over the content and the buttons.
     */
    public Bitmap signBitmap;
    public Canvas signCanvas;
    /**
     * Set by saveSignatureToFile or saveSignatureFile; its file length becomes part of the request
     * key sent with the signature.
     */
    public String signaturePath = "";
    public Painter painter;
    /**
     * When true, a point or stamp outside penHitArea stops drawing at that point instead of being
     * painted.
     */
    boolean isSmoothingOff;
    /**
     * Multiplier in computeStrokeWidth; stroke width grows in proportion to it.
     */
    float strokeScale;
    private Drawable penSizeUseIcon;
    /**
     * Time in milliseconds of the last buffered stroke point; it is the divisor when computing the
     * speed of the next point.
     */
    long lastTouchTime;
    private Drawable penSizeWriteIcon;
    /**
     * Read in onTouchDown when the button at clearButtonRect is pressed, to derive penSize and the
     * smoother padding as a fraction of the track width.
     */
    int moveDistance;
    /**
     * Indexes both colorSwatches and penColorResIds, whose entries are listed in the same colour
     * order, so one index picks a swatch and its pen bitmap.
     */
    private int selectedColorIndex;
    /**
     * These three points are the corners of the pointer triangle under the pen-size panel, set in
     * layoutPenSizePanel.
     */
    private Point3 editButtonPoint ;
    private Point3 cancelButtonPoint ;
    private Point3 submitButtonPoint ;
    Paint strokePaint;
    /**
     * Set true once a signature has been saved; while true, the delete button leaves signCanvas
     * uncleared. Pressing the edit button or drawing a stroke resets it.
     */
    private boolean isSigned;
    private float lastX;
    private float lastY;
    private int penColor;
    /**
     * From the "pen-color-fix" style; when true, the colour button does not open the colour panel.
     */
    private boolean penColorFixed;
    /**
     * True while the external signing activity is open; drawSignView draws dashed guide lines
     * around the display area until finishRedraw clears it.
     */
    boolean isRedrawing;
    /**
     * Bitmap stamped repeatedly along bitmap strokes; it is decoded only in loadPenBitmap, and
     * drawStrokeSegments draws nothing while it is null.
     */
    Bitmap penBitmap;
    /**
     * Corners of the most recent stamp, kept in fields and copied into dirtyRect for each stamp.
     */
    int dirtyLeft;
    int dirtyTop;
    int dirtyRight;
    int dirtyBottom;
    Rect dirtyRect;
    Rect2 penHitArea;
    /**
     * Chooses the stroke style: true buffers points and stamps penBitmap between them, false draws
     * circles with drawStrokeTo.
     */
    boolean isPenDrawing;
    /**
     * Points of the current bitmap stroke in display-relative coordinates; the buffer is cleared
     * at touch down and again when the stroke ends.
     */
    ArrayList<PointF> touchPoints;
    /**
     * Kept parallel to touchPoints, but each entry is the speed from the previous point (distance
     * per millisecond), with 0 for the first point of a stroke.
     */
    ArrayList<Float> touchPressures;
    /**
     * Scratch lists filled and emptied on each drawLastSegment call to hold the three points being
     * smoothed.
     */
    ArrayList<PointF> smoothPoints;
    ArrayList<Float> smoothPressures;
    ImageSizes strokeSmoother;
    /**
     * Pen bitmap resource ids, in the same colour order as colorSwatches.
     */
    Integer[] penColorResIds;
    /**
     * True while touches on the image draw strokes rather than scroll or pass to the base view.
     */
    private boolean isPenMode;
    private Rect2 panelRect;
    private Rect2 clearButtonRect;
    private Rect2 penSizeTrackRect;
    private Rect2 penSizeIconRect;
    private Rect2 penSizeButtonRect;
    private Rect2 penSizeThumbRect;
    private ArrayList buttons;
    private Rect2 colorPanelRect;
    private Point3 lastTouchPoint;
    /**
     * Mirrors the toolbar index of the active action, or -1 when none is active.
     */
    private int currentMode;
    /**
     * Circle radius used by drawStrokeTo, and the starting thumb position in layoutPenSizePanel;
     * it is recomputed from moveDistance in onTouchDown.
     */
    private int penSize;
    private boolean isPenSizeMode;
    private boolean isPenColorMode;
    /**
     * -1 means the thumb has not been placed by hand, so layoutPenSizePanel derives its x from
     * penSize.
     */
    private int thumbX;
    private boolean isThumbDragging;
    /**
     * Upper end of the pen size scale; penSize / maxPenSize gives the thumb's fraction of the
     * track.
     */
    private int maxPenSize;
    private Drawable colorPanelIcon;
    private ArrayList colorSwatches;
    /**
     * The colour actually used for strokes and passed to the signing activity; penColor only seeds
     * it.
     */
    private int currentPenColor;
  
    public SignatureView(HtmlNode node) {
        super(node, ViewState.NORMAL);
        this.editButtonPoint = new Point3();
        this.cancelButtonPoint = new Point3();
        this.submitButtonPoint = new Point3();
        this.selectedColorIndex = -1;
        this.isSigned = false;
        this.penColor = Color.parseColor("#FE0000");
        this.penColorFixed = false;
        this.isRedrawing = false;
        this.penBitmap = null;
        this.dirtyLeft = 0;
        this.dirtyTop = 0;
        this.dirtyRight = 0;
        this.dirtyBottom = 0;
        this.dirtyRect = new Rect();
        this.penHitArea = new Rect2();
        this.isPenDrawing = true;
        this.touchPoints = new ArrayList<PointF>();
        this.touchPressures = new ArrayList<Float>();
        this.smoothPoints = new ArrayList<PointF>();
        this.smoothPressures = new ArrayList<Float>();
        this.strokeSmoother = new ImageSizes();
        this.signaturePath = "";
        this.strokePaint = new Paint();
        this.viewState = ViewState.NORMAL;
        
        // Ten pen bitmaps in the order red, pink, orange, yellow, green, cyan, azure, purple,
        // gray, black. This matches the swatches built below, so selectedColorIndex can index both
        // arrays.
        this.penColorResIds = new Integer[] {
                Integer.valueOf(AppUtil.getResourceId(GaeaManager.getAppContext(),
                        "R.drawable.exmobi_pen_red")),
                Integer.valueOf(AppUtil.getResourceId(GaeaManager.getAppContext(),
                        "R.drawable.exmobi_pen_pink")),
                Integer.valueOf(AppUtil.getResourceId(GaeaManager.getAppContext(),
                        "R.drawable.exmobi_pen_orange")),
                Integer.valueOf(AppUtil.getResourceId(GaeaManager.getAppContext(),
                        "R.drawable.exmobi_pen_yellow")),
                Integer.valueOf(AppUtil.getResourceId(GaeaManager.getAppContext(),
                        "R.drawable.exmobi_pen_green")),
                Integer.valueOf(AppUtil.getResourceId(GaeaManager.getAppContext(),
                        "R.drawable.exmobi_pen_cyan")),
                Integer.valueOf(AppUtil.getResourceId(GaeaManager.getAppContext(),
                        "R.drawable.exmobi_pen_azure")),
                Integer.valueOf(AppUtil.getResourceId(GaeaManager.getAppContext(),
                        "R.drawable.exmobi_pen_purple")),
                Integer.valueOf(AppUtil.getResourceId(GaeaManager.getAppContext(),
                        "R.drawable.exmobi_pen_gray")), Integer.valueOf(AppUtil.getResourceId(
                        GaeaManager.getAppContext(), "R.drawable.exmobi_pen_black")) };
        
        this.isPenMode = false;
        this.interactive = true;
        this.panelRect = new Rect2();
        this.clearButtonRect = new Rect2();
        this.penSizeTrackRect = new Rect2();
        this.penSizeIconRect = new Rect2();
        this.penSizeButtonRect = new Rect2();
        this.penSizeThumbRect = new Rect2();
        this.buttons = new ArrayList();
        this.colorPanelRect = new Rect2();
        this.lastTouchPoint = new Point3(0, 0);
        this.currentMode = -1;
        this.penSize = 2;
        this.fullRectMode = false;
        this.isPenSizeMode = false;
        this.isPenColorMode = false;
        this.thumbX = 0;
        this.isThumbDragging = false;
        // Overrides the 0 set just above; -1 makes the first pen-size layout place the thumb from
        // penSize.
        this.thumbX = -1;
        this.maxPenSize = 15;
        this.previewOnly = false;
        this.colorPanelIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_HANDSIGN_SELECTED_PENCOLOR,HtmlPage2.getContext());
        AttrMap attrs = getAttributes();
        // A value of "signpreview" makes the view preview-only: no signature bitmap is created,
        // the signing activity is not opened, and the cancel button does nothing.
        String type = attrs.getString(204, "");
        if (type.equalsIgnoreCase("signpreview"))
            this.previewOnly = true;
        // The inline style text is parsed into a map only when it is non-empty, so an absent style
        // leaves the defaults in place.
        String styleText = attrs.getString(238, "");
        HashMap styles = new HashMap();
        if (styleText != null){
            if (styleText.length() > 0)
                StyleParser.parse(styleText, styles, getContext());
        }
        // A missing or unparsable "pen-color" entry keeps the default red, going by the fallback
        // argument passed here.
        this.penColor = NumberUtil.parseColor((String) styles.get("pen-color"), this.penColor,
                false);
        // Only the exact lowercase string "true" fixes the colour; any other value leaves the
        // colour panel usable.
        String penColorFix = (String) styles.get("pen-color-fix");
        if ((penColorFix != null) && (penColorFix.equals("true")))
            this.penColorFixed = true;
        // Ten swatches whose colours line up one-to-one with penColorResIds. layoutColorPanel fits
        // five per row, giving two rows.
        this.colorSwatches = new ArrayList();
        ColorSwatch redSwatch = new ColorSwatch(this);
        redSwatch.color = Color.parseColor("#FE0000");
        this.colorSwatches.add(redSwatch);
        ColorSwatch pinkSwatch = new ColorSwatch(this);
        pinkSwatch.color = Color.parseColor("#FF1177");
        this.colorSwatches.add(pinkSwatch);
        ColorSwatch orangeSwatch = new ColorSwatch(this);
        orangeSwatch.color = Color.parseColor("#FF9700");
        this.colorSwatches.add(orangeSwatch);
        ColorSwatch yellowSwatch = new ColorSwatch(this);
        yellowSwatch.color = Color.parseColor("#FFFF01");
        this.colorSwatches.add(yellowSwatch);
        ColorSwatch greenSwatch = new ColorSwatch(this);
        greenSwatch.color = Color.parseColor("#23DD22");
        this.colorSwatches.add(greenSwatch);
        ColorSwatch cyanSwatch = new ColorSwatch(this);
        cyanSwatch.color = Color.parseColor("#10DDCC");
        this.colorSwatches.add(cyanSwatch);
        ColorSwatch azureSwatch = new ColorSwatch(this);
        azureSwatch.color = Color.parseColor("#65A9FE");
        this.colorSwatches.add(azureSwatch);
        ColorSwatch purpleSwatch = new ColorSwatch(this);
        purpleSwatch.color = Color.parseColor("#6766CC");
        this.colorSwatches.add(purpleSwatch);
        ColorSwatch graySwatch = new ColorSwatch(this);
        graySwatch.color = Color.parseColor("#888888");
        this.colorSwatches.add(graySwatch);
        ColorSwatch blackSwatch = new ColorSwatch(this);
        blackSwatch.color = Color.parseColor("#000000");
        this.colorSwatches.add(blackSwatch);
        // The first swatch whose colour equals penColor becomes the selection. With pen-color
        // #FF9700, index 2 (orange) is chosen and currentPenColor becomes that colour.
        for (int i = 0; i < this.colorSwatches.size(); i++)
            if (((ColorSwatch) this.colorSwatches.get(i)).color == this.penColor) {
                this.currentPenColor = this.penColor;
                this.selectedColorIndex = i;
                break;
            }
        // When no swatch matches, for example pen-color #123456, the selection falls back to red
        // at index 0. penColor keeps the styled value, but currentPenColor is red.
        if (this.selectedColorIndex == -1) {
            this.currentPenColor = Color.parseColor("#FE0000");
            this.selectedColorIndex = 0;
        }
        // Registers this view under viewId, the same id handed to the signing activity as
        // "viewid".
        registerIndexed(this.viewId, this);
    }

    private void loadPenIcons() {
        // Both pen-size icons are loaded once, from drawSignView's first layout.
        this.penSizeUseIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_PENSIZE_USE, HtmlPage2.getContext());
        this.penSizeWriteIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_PENSIZE_WRITE, HtmlPage2.getContext());
    }

    /**
     * Rebuilds the toolbar inside screenRect as six 40dp squares, centred vertically and separated
     * by equal gaps.
     */
    private void buildEditButtons() {
        if (this.buttons != null)
            this.buttons.clear();
        int buttonSize = AppUtil.dp(40);
        // Seven gaps surround six buttons. With a 400px bar and 1px per dp, the gap is (400 - 240)
        // / 7 = 22, giving x values 22, 84, 146, 208, 270 and 332. A bar narrower than six buttons
        // gets a gap of 0, so the buttons touch.
        int gap = (this.screenRect.width - buttonSize * 6) / 7;
        if (gap <= 0)
            gap = 0;
        int barTop = this.screenRect.y;
        int buttonY = barTop + (this.screenRect.height - buttonSize) / 2;
        // x starts at the gap alone, not screenRect.x, while y is offset by screenRect.y.
        int buttonX = gap;
        for (int i = 0; i < 6; i++) {
            SignButton button = new SignButton();
            button.bounds.x = buttonX;
            button.bounds.y = buttonY;
            button.bounds.width = buttonSize;
            button.bounds.height = buttonSize;
            buttonX += buttonSize + gap;
            switch (i) {
                case 5:
                    button.icon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_CANCEL,HtmlPage2.getContext());
                    button.selectedIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_CANCEL_SELECTED,HtmlPage2.getContext());
                    break;
                case 4:
                    button.icon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_SUBMIT,HtmlPage2.getContext());
                    button.selectedIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_SUBMIT_SELECTED,HtmlPage2.getContext());
                    break;
                case 3:
                    button.icon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_DELETE,HtmlPage2.getContext());
                    button.selectedIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_DELETE_SELECTED,HtmlPage2.getContext());
                    break;
                case 2:
                    button.icon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_PENCOLOR,HtmlPage2.getContext());
                    button.selectedIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_PENCOLOR_SELECTED,HtmlPage2.getContext());
                    break;
                case 1:
                    button.icon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_PENSIZE,HtmlPage2.getContext());
                    button.selectedIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_PENSIZE_SELECTED,HtmlPage2.getContext());
                    // The pen-size button's bounds are kept so layoutPenSizePanel can align the
                    // panel and point its triangle at this button.
                    this.penSizeButtonRect.set(button.bounds);
                    break;
                case 0:
                    button.icon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_EDIT,HtmlPage2.getContext());
                    button.selectedIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_EDIT_SELECTED,HtmlPage2.getContext());
            }
            this.buttons.add(button);
        }
    }

    /**
     * Opens the pen-size mode and lays out the panel, slider track, thumb, icon, clear button and
     * pointer triangle in absolute coordinates (bounds offsets included).
     */
    private void layoutPenSizePanel() {
        this.isPenSizeMode = true;
        this.isPenColorMode = false;
        // The panel is 222dp + 60dp + 16dp = 298dp wide and 56dp tall.
        int panelWidth = AppUtil.dp(222) + 3 * AppUtil.dp(20) + AppUtil.dp(16);
        int panelHeight = 2 * AppUtil.dp(20) + AppUtil.dp(16);
        int pointerHeight = AppUtil.dp(7);
        this.panelRect.width = panelWidth;
        this.panelRect.height = panelHeight;
        // The panel is centred in the view, but pulled left so it never starts to the right of the
        // pen-size button.
        this.panelRect.x = (this.bounds.x + (this.bounds.width - panelWidth) / 2);
        if (this.panelRect.x > this.penSizeButtonRect.x) {
            this.panelRect.x = this.penSizeButtonRect.x;
        }
        // Puts the panel just above the button bar, with a gap of pointerHeight (7dp) for the
        // pointer triangle.
        this.panelRect.y = (-pointerHeight + (this.bounds.y + this.screenRect.y - this.panelRect.height));
        this.clearButtonRect.width = AppUtil.dp(60);
        this.clearButtonRect.height = AppUtil.dp(30);
        this.clearButtonRect.y = (this.panelRect.y + (panelHeight - this.clearButtonRect.height) / 2);
        this.penSizeIconRect.width = AppUtil.dp(30);
        this.penSizeIconRect.height = AppUtil.dp(30);
        this.penSizeIconRect.y = (this.panelRect.y + (panelHeight - this.penSizeIconRect.height) / 2);
        this.penSizeTrackRect.x = (this.panelRect.x + AppUtil.dp(20));
        this.penSizeTrackRect.height = AppUtil.dp(8);
        this.penSizeTrackRect.y = (this.panelRect.y + (panelHeight - this.penSizeTrackRect.height) / 2);
        // Track width is 222 - 60 - 16 = 146dp, which leaves room for the clear button at the
        // panel's right.
        this.penSizeTrackRect.width = (AppUtil.dp(222) - this.clearButtonRect.width - AppUtil.dp(16));
        this.penSizeThumbRect.width = AppUtil.dp(16);
        this.penSizeThumbRect.height = this.penSizeThumbRect.width;
        this.penSizeThumbRect.y = (this.penSizeTrackRect.y + this.penSizeTrackRect.height / 2 - this.penSizeThumbRect.height
                / 2);
        // Thumb x is penSize / maxPenSize of the track width, measured from panelRect.x, minus
        // half the thumb. With penSize 2 and maxPenSize 15, 2 / 15 × 146dp is about 19.5dp from
        // the panel's left, so the thumb's left edge lands near 11.5dp.
        if (this.thumbX == -1)
            this.penSizeThumbRect.x = ((int) ((double) this.penSize / this.maxPenSize
                    * this.penSizeTrackRect.width + this.panelRect.x) - this.penSizeThumbRect.width / 2);
        else
            this.penSizeThumbRect.x = this.thumbX;
        // Clamps the thumb on the right so at least half of it stays over the track's end.
        if (this.penSizeThumbRect.x > this.penSizeTrackRect.x + this.penSizeTrackRect.width
                - this.penSizeThumbRect.width / 2)
            this.penSizeThumbRect.x = (this.penSizeTrackRect.x + this.penSizeTrackRect.width - this.penSizeThumbRect.width
                    / 2);
        this.colorPanelRect.x = (this.panelRect.x + this.panelRect.width - AppUtil.dp(34));
        this.colorPanelRect.y = (this.panelRect.y + panelHeight / 2);
        // The three points form the pointer triangle under the panel. Two corners sit on the
        // panel's bottom edge, spaced pointerHeight/2 + 3dp either side of the pen size button's
        // centre. The third corner is pointerHeight below, pointing at the button.
        this.editButtonPoint.x = (this.penSizeButtonRect.x + this.penSizeButtonRect.width / 2
                - pointerHeight / 2 - AppUtil.dp(3));
        this.editButtonPoint.y = this.panelRect.getBottom();
        this.cancelButtonPoint.x = (this.penSizeButtonRect.x + this.penSizeButtonRect.width / 2
                + pointerHeight / 2 + AppUtil.dp(3));
        this.cancelButtonPoint.y = this.panelRect.getBottom();
        this.submitButtonPoint.x = (this.penSizeButtonRect.x + this.penSizeButtonRect.width / 2);
        this.submitButtonPoint.y = (this.panelRect.getBottom() + pointerHeight);
        // The clear button's right edge sits 16dp inside the panel's right edge.
        this.clearButtonRect.x = (this.panelRect.getRight() - AppUtil.dp(16) - this.clearButtonRect.width);
    }

    /**
     * Opens the colour mode and lays out the panel plus every swatch's bounds in absolute
     * coordinates. handleTouchAt hit-tests these bounds.
     */
    private void layoutColorPanel() {
        int i = 0;
        this.isPenColorMode = true;
        this.isPenSizeMode = false;
        Size swatchSize = new Size();
        swatchSize.width = AppUtil.dp(32);
        swatchSize.height = swatchSize.width;
        int rowGap = AppUtil.dp(26);
        int columnGap = AppUtil.dp(26);
        // Default width is 5 × 32dp + 6 × 26dp = 316dp. If that is wider than the view, the column
        // gap shrinks so five swatches and six gaps fill the view exactly.
        int panelWidth = 5 * swatchSize.width + columnGap * 6;
        if (panelWidth > this.bounds.width) {
            columnGap = (this.bounds.width - 5 * swatchSize.width) / 6;
            panelWidth = this.bounds.width;
        }
        // Ceiling of size / 5: 1 + 9 / 5 = 2 rows for ten swatches, 1 row for five, 2 for six.
        int rowCount = 1 + (-1 + this.colorSwatches.size()) / 5;
        // Row gaps go above, between and below the rows, plus 7dp. For two rows that is 26 × 3 +
        // 32 × 2 + 7 = 149dp.
        int panelHeight = rowGap * (rowCount + 1) + rowCount * swatchSize.height + AppUtil.dp(7);
        this.panelRect.width = panelWidth;
        this.panelRect.height = panelHeight;
        this.panelRect.x = (this.bounds.x + (this.bounds.width - panelWidth) / 2);
        // The panel's bottom edge sits at bounds.y + screenRect.y, the top of the toolbar.
        this.panelRect.y = (this.bounds.y + this.screenRect.y - this.panelRect.height);
        int swatchX = columnGap + this.panelRect.x;
        int swatchY = this.panelRect.y + rowGap;
        while (true) {
            if (i >= this.colorSwatches.size())
                return;
            ColorSwatch swatch = (ColorSwatch) this.colorSwatches.get(i);
            swatch.bounds.x = swatchX;
            swatch.bounds.y = swatchY;
            swatch.bounds.width = swatchSize.width;
            swatch.bounds.height = swatchSize.height;
            swatchX += swatchSize.width + columnGap;
            // Wraps after a swatch when the next one's right edge would reach the panel edge. With
            // a 316dp panel, x runs 26, 84, 142, 200, 258, then 316 + 32 ≥ 316 starts a new row.
            if (swatchX + swatchSize.width >= this.panelRect.x + this.panelRect.width) {
                swatchX = columnGap + this.panelRect.x;
                swatchY += rowGap + swatchSize.height;
            }
            i++;
        }
    }

    private void loadPenBitmap() {
        // Decodes the pen image for the selected colour; selectedColorIndex must be within 0..9
        // here.
        this.penBitmap = BitmapFactory.decodeResource(GaeaManager.getAppContext().getResources(), this.penColorResIds[this.selectedColorIndex].intValue());
    }

    /**
     * State 4 is set in onTouchDown on the button under the finger, and handleTouchAt fires a
     * button only while it holds 4. Resetting all buttons after each touch-up means a tap must
     * start and end on the same button to fire.
     */
    private void resetButtonStates() {
        for (int i = 0; i < this.buttons.size(); i++)
            ((SignButton) this.buttons.get(i)).state = 6;
    }

    /**
     * Marks the view signed, writes the signature layer to a temporary PNG at the image's full
     * size, then sends a page request that carries the file.
     */
    private void saveSignatureToFile() {
        this.isSigned = true;
        this.signaturePath = AppUtil.resolvePath("sys:data/tmp/" + "signature.png");
        // With no signature bitmap, nothing is written, yet the request is still sent for the
        // path.
        if (this.signBitmap != null)
            try {
                // A failed write (false, or an exception, which is logged) sends no request.
                if (!BitmapUtils.saveBitmap(this.signBitmap, this.signaturePath, this.imageSize.width, this.imageSize.height, 100)) {
                    return;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                return;
            }
        // The page URL is sent empty, unlike saveSignatureFile, which copies it from the owner
        // page.
        SignPageRequest request = new SignPageRequest();
        request.sessionId = this.senderId;
        request.pageIndex = ("" + currentPage);
        request.pageKey = getPageKey();
        request.pageUrl = "";
        request.fileName = "signature.png";
        request.isSignature = true;
        AppLaunchRequest launchRequest = new AppLaunchRequest();
        File file = new File(this.signaturePath);
        StringBuffer key = new StringBuffer();
        // The file entry uses two keys. "@signature.filename" maps to the name, and
        // "@signature.data=" followed by the file's byte length maps to the path. A file that does
        // not exist gives a length of 0.
        key.append("@signature").append(".filename");
        launchRequest.params.add(key.toString(), "signature.png");
        key.delete(0, key.length());
        key.append("@signature").append(".data=").append(file.length());
        launchRequest.params.add(key.toString(), this.signaturePath);
        request.appRequest = launchRequest;
        MessageDispatcher.getInstance().dispatch(1, request, GaeaManager.getAppContext());
    }

    private void clearPenSizeMode() {
        this.isPenSizeMode = false;
    }

    private void clearPenColorMode() {
        this.isPenColorMode = false;
    }

    /**
     * Maps point speed to width, so faster strokes come out thinner. Speed is capped at 5, then
     * width = (5 - speed) × strokeScale / 10. With speed 1 and strokeScale 10 that gives 4. Speed
     * 5 or more gives 0, which is then raised to the smoother's padding, so width never drops
     * below it.
     */
    private float computeStrokeWidth(float pressure, float progress) {
        float slowness = 5.0f - (pressure > 5.0f ? 5.0f : pressure);
        float width = slowness * this.strokeScale / 10.0f;
        if (width < this.strokeSmoother.getPadding())
            width = this.strokeSmoother.getPadding();
        return width;
    }

    /**
     * Straight-line distance divided by elapsed milliseconds: (0,0) to (3,4) over 10ms gives 0.5.
     * An elapsed time of 0 gives infinity, which computeStrokeWidth caps at 5.
     */
    private float computeStrokeSpeed(PointF from, PointF to, long dt) {
        return (float) (Math.sqrt(Math.pow(to.x - from.x, 2.0D) + Math.pow(to.y - from.y, 2.0D)) / dt);
    }
  
    /**
     * Smooths and draws the newest part of a bitmap stroke from the last three buffered points;
     * with fewer than three it draws nothing. Callers pass 0 from onTouchDown, 2 from sendPenEvent
     * and 1 from handleTouchAt.
     */
    private void drawLastSegment(int action, Canvas c) {
        int count = this.touchPoints.size();
        if (count >= 3) {
            PointF firstPoint = (PointF) this.touchPoints.get(count - 3);
            PointF middlePoint = (PointF) this.touchPoints.get(count - 2);
            PointF lastPoint = (PointF) this.touchPoints.get(count - 1);
            Float firstPressure = (Float) this.touchPressures.get(count - 3);
            Float middlePressure = (Float) this.touchPressures.get(count - 2);
            Float lastPressure = (Float) this.touchPressures.get(count - 1);
            // The first point joins the smoothing list only on an empty list, which it is on every
            // call because the list is cleared below.
            if (this.smoothPoints.size() == 0) {
                this.smoothPoints.add(firstPoint);
                this.smoothPressures.add(firstPressure);
            }
            this.smoothPoints.add(middlePoint);
            // A middle speed larger than the sum of its neighbours is treated as a spike and
            // replaced by their average. First 1, middle 5, last 2: since 5 > 3, middle becomes
            // 1.5.
            if (middlePressure.floatValue() > firstPressure.floatValue() + lastPressure.floatValue())
                middlePressure = Float.valueOf((lastPressure.floatValue() + firstPressure.floatValue()) / 2.0F);
            this.smoothPressures.add(middlePressure);
            this.smoothPoints.add(lastPoint);
            this.smoothPressures.add(lastPressure);
            // drawStrokeSegments stamps only between the first two entries, so this call covers
            // the segment from the third-last point to the second-last point.
            drawStrokeSegments(this.smoothPoints, this.smoothPressures, c);
            this.smoothPoints.clear();
            this.smoothPressures.clear();
            // Action 1 ends the stroke by emptying the buffers, so the next touch down starts
            // fresh. Any other action also stamps the segment between the first two buffered
            // points.
            if (action == 1) {
                this.touchPoints.clear();
                this.touchPressures.clear();
            } else {
                drawStrokeSegments(this.touchPoints, this.touchPressures, c);
            }
        }
    }

    /**
     * Draws a dashed frame on the left, right, top and bottom edges of displayRect; the right line
     * is inset 2px so it stays inside the area.
     */
    private void drawGuideLines(Canvas canvas) {
        int height = this.displayRect.height;
        int left = this.displayRect.x;
        int right = -2 + this.displayRect.getRight();
        int top = this.displayRect.y;
        int bottom = this.displayRect.getBottom();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(-12303292);
        // Dashes and gaps of 5px each, with the pattern starting 1px in.
        DashPathEffect dashEffect = new DashPathEffect(new float[] { 5.0F, 5.0F, 5.0F, 5.0F }, 1.0F);
        Path path = new Path();
        paint.setPathEffect(dashEffect);
        path.moveTo(left, top);
        path.lineTo(left, height + top);
        path.moveTo(right, top);
        path.lineTo(right, height + top);
        path.moveTo(left, top);
        path.lineTo(right, top);
        path.moveTo(left, bottom);
        path.lineTo(right, bottom);
        canvas.drawPath(path, paint);
    }

    // Stamps the pen bitmap along the first segment of the given points.
    private void drawStrokeSegments(ArrayList<PointF> points, ArrayList<Float> pressures, Canvas canvas) {
        Rect srcRect = new Rect();
        if ((this.signBitmap == null) || (this.penBitmap == null))
            return;
        srcRect.set(0, 0, this.penBitmap.getWidth(), this.penBitmap.getHeight());
        // On an empty list the clears change nothing, and get(0) below is reached with no element.
        if (points.size() == 0) {
            points.clear();
            pressures.clear();
        }
        int i = 0;
        PointF start = (PointF) points.get(i);
        // Width at the segment start comes from the first point's speed; the second argument does
        // not change the result.
        float startWidth = computeStrokeWidth(((Float) pressures.get(i)).floatValue(), i / points.size());
        int stampCount;
        float stepX;
        float stepY;
        float widthStep;
        if (i < -1 + points.size()) {
            PointF end = (PointF) points.get(i + 1);
            widthStep = computeStrokeWidth(((Float) pressures.get(i + 1)).floatValue(), (i + 1)
                    / points.size());
            // One stamp per 2px of segment length, truncated. A segment from (0,0) to (10,0) gives
            // 5 stamps, 2px apart.
            stampCount = (int) Math.sqrt(Math.pow(end.x - start.x, 2.0D)
                    + Math.pow(end.y - start.y, 2.0D)) / 2;
            stepX = (end.x - start.x) / stampCount;
            stepY = (end.y - start.y) / stampCount;
            // widthStep becomes the width change per stamp, so stamp size moves evenly from the
            // start width toward the end width.
            widthStep = (widthStep - startWidth) / stampCount;
        } else {
            stepX = 0.0F;
            stepY = 0.0F;
            widthStep = 0.0F;
            stampCount = 0;
        }
        for (int k = 0; k < stampCount; k++) {
            // Stamp k is a square centred on start + step × k, with sides startWidth + widthStep ×
            // k. With startWidth 4, stepX 2 and widthStep 0, stamp 0 spans x -2..2 and stamp 1
            // spans 0..4.
            this.dirtyLeft = ((int) (start.x - startWidth / 2.0F + (stepX - widthStep / 2.0F) * k));
            this.dirtyTop = ((int) (start.y - startWidth / 2.0F + (stepY - widthStep / 2.0F) * k));
            this.dirtyRight = ((int) (start.x + startWidth / 2.0F + (stepX + widthStep / 2.0F) * k));
            this.dirtyBottom = ((int) (start.y + startWidth / 2.0F + (stepY + widthStep / 2.0F) * k));
            this.dirtyRect.set(this.dirtyLeft, this.dirtyTop, this.dirtyRight, this.dirtyBottom);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // With isSmoothingOff set, the first stamp whose top-left is outside penHitArea ends
            // the segment; later stamps are not tried.
            if ((!this.penHitArea.contains(this.dirtyRect.left, this.dirtyRect.top)) && (this.isSmoothingOff))
                return;
            canvas.drawBitmap(this.penBitmap, srcRect, this.dirtyRect, paint);
        }
    }

private void handleButtonAction(int index) {
    switch (index) {
        case 0:
            // The edit button toggles pen mode. Turning it off while edit was active clears
            // currentMode; any other case makes edit active. It also closes both panels, marks the
            // view unsigned and makes sure the signature bitmap exists.
            this.isPenMode = !this.isPenMode;
            if ((!this.isPenMode) && (this.currentMode == 0)) {
                this.currentMode = -1;
            }
            else {
                this.currentMode = index;
            }
            this.isSigned = false;
            this.isPenColorMode = false;
            this.isPenSizeMode = false;
            ensureSignBitmap();
            break;
        case 1:
            // The pen-size button toggles its panel, laying it out afresh each time it opens.
            if (this.isPenSizeMode) {
                this.currentMode = -1;
                clearPenSizeMode();
            }
            else {
                layoutPenSizePanel();
                this.currentMode = index;
            }
            break;
        case 2:
            // The colour button closes an open panel, but opens one only when the colour is not
            // fixed.
            if (this.isPenColorMode) {
                this.currentMode = -1;
                clearPenColorMode();
            }
            else if (!this.penColorFixed) {
                this.currentMode = index;
                layoutColorPanel();
            }
            break;
        case 3:
            // Delete clears the layer only when it has not been signed yet, then returns to pen
            // mode with edit (0) active.
            if ((this.signCanvas != null) && (!this.isSigned)) {
                this.signCanvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
            }
            this.fullRectMode = true;
            this.currentMode = 0;
            this.isPenMode = true;
            break;
        case 4:
            this.isPenColorMode = false;
            this.isPenSizeMode = false;
            // currentMode is briefly 4 while saving, then reset to -1 together with all modes and
            // the NORMAL state.
            this.currentMode = index;
            saveSignatureToFile();
            this.isPenMode = false;
            this.currentMode = -1;
            this.viewState = ViewState.NORMAL;
            this.isPenColorMode = false;
            this.isPenSizeMode = false;
            this.isPenMode = false;
            break;
        case 5:
            // In preview-only mode cancel does nothing. Otherwise it wipes the layer and leaves
            // every mode.
            if (!this.previewOnly) {
                if (this.signCanvas != null) {
                    this.signCanvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
                }
                this.isPenMode = false;
                this.fullRectMode = false;
                this.currentMode = -1;
                this.viewState = ViewState.NORMAL;
                this.isPenColorMode = false;
                this.isPenSizeMode = false;
            }
            break;
    }
}

    /**
     * Handles a touch-up: a colour pick first, then toolbar buttons, then closing an open panel or
     * finishing a bitmap stroke, then a redraw.
     */
    private void handleTouchAt(int x, int y) {
        if (this.isPenColorMode) {
            for (int i = 0; i < this.colorSwatches.size(); i++) {
                ColorSwatch swatch = (ColorSwatch) this.colorSwatches.get(i);
                // Swatch bounds are absolute, so the view-relative touch is offset by bounds here;
                // toolbar bounds below are compared with the raw x and y.
                if (swatch.bounds.contains(this.bounds.x + x, this.bounds.y + y)) {
                    this.selectedColorIndex = i;
                    this.currentPenColor = swatch.color;
                    // Choosing a swatch also loads its pen bitmap, and returns before any button
                    // or stroke handling.
                    loadPenBitmap();
                    refresh();
                    return;
                }
            }
        }
        boolean buttonHit = false;
        for (int j = 0; j < this.buttons.size(); j++) {
            SignButton button = (SignButton) this.buttons.get(j);
            // Only a button pressed at touch down (state 4) fires. The loop goes on over the
            // remaining buttons after a hit.
            if ((button.bounds.contains(x, y)) && (button.state == 4)) {
                handleButtonAction(j);
                buttonHit = true;
            }
        }
        // A tap outside the buttons closes the colour panel, and closes the size panel only when
        // the tap is outside it; either way the view goes back to drawing with edit active.
        if ((!buttonHit) && ((this.isPenColorMode) || (this.isPenSizeMode))) {
            this.isPenColorMode = false;
            if ((!this.panelRect.contains(this.bounds.x + x, this.bounds.y + y)) && (this.isPenSizeMode)) {
                this.isPenSizeMode = false;
            }
            this.currentMode = 0;
            this.isPenMode = true;
        }
        else if ((this.isPenDrawing) && (this.touchPoints.size() > 0)) {
            // The final point is buffered with its speed before action 1 draws the last segment
            // and empties the buffers.
            PointF point = new PointF(x - this.displayRect.x, y - this.displayRect.y);
            float speed = computeStrokeSpeed((PointF) this.touchPoints.get(this.touchPoints.size() - 1), point, System.currentTimeMillis() - this.lastTouchTime);
            this.touchPoints.add(point);
            this.touchPressures.add(Float.valueOf(speed));
            this.lastTouchTime = System.currentTimeMillis();
            if ((!this.penHitArea.contains(x - this.displayRect.x, y - this.displayRect.y)) && (this.isSmoothingOff)) {
                return;
            }
            drawLastSegment(1, this.signCanvas);
        }
        resetButtonStates();
        // Pen mode invalidates the view, otherwise refresh is used.
        if (this.isPenMode) {
            invalidateView(true);
        }
        else {
            refresh();
        }
    }

    /**
     * Routes a move: outside pen mode, or with no touch pending, it becomes a plain move for the
     * base view. Otherwise the point is buffered and the newest segment drawn while keeping the
     * buffer.
     */
    private void sendPenEvent(int x, int y) {
        if ((!this.isPenMode) || (!this.touchPending)) {
            TouchMoveEvent moveEvent = new TouchMoveEvent();
            moveEvent.x = x;
            moveEvent.y = y;
            super.onTouchMoveEvent(moveEvent);
        } else if ((this.isPenDrawing) && (this.touchPoints.size() > 0)) {
            // Only bitmap strokes are extended here; circle strokes draw only at touch down.
            PointF point = new PointF(x - this.displayRect.x, y - this.displayRect.y);
            float speed = computeStrokeSpeed((PointF) this.touchPoints.get(this.touchPoints.size() - 1), point, System.currentTimeMillis() - this.lastTouchTime);
            this.touchPoints.add(point);
            this.touchPressures.add(Float.valueOf(speed));
            this.lastTouchTime = System.currentTimeMillis();
            drawLastSegment(2, this.signCanvas);
            invalidateView(true);
        }
    }

    /**
     * Sends currentPage as the type with data "1" through submitSignatureData.
     */
    public void reloadPage() {
        submitSignatureData(this.currentPage, "1");
    }

    /**
     * Creates the signature layer once, sized to displayRect, along with its canvas and painter;
     * later calls keep the existing layer.
     */
    public void ensureSignBitmap() {
        try {
            if ((!this.previewOnly) && (this.signBitmap == null)) {
                this.signBitmap = Bitmap.createBitmap(this.displayRect.width, this.displayRect.height,
                        Bitmap.Config.ARGB_8888);
                this.signCanvas = new Canvas(this.signBitmap);
                this.painter = new Painter(GaeaManager.getAppContext(), this.displayRect.width,
                        this.displayRect.height, this.signCanvas);
            }
        } catch (OutOfMemoryError e) {
            // After an out-of-memory error it tries once more without the preview and null checks.
            // If that also fails, it requests garbage collection and leaves the fields as they
            // were.
            try {
                this.signBitmap = Bitmap.createBitmap(this.displayRect.width, this.displayRect.height,
                        Bitmap.Config.ARGB_8888);
                this.signCanvas = new Canvas(this.signBitmap);
                this.painter = new Painter(GaeaManager.getAppContext(), this.displayRect.width,
                        this.displayRect.height, this.signCanvas);
            } catch (OutOfMemoryError retryError) {
                System.gc();
            }
        }
    }

    /**
     * Called once the layer is no longer being redrawn, to remove the guide lines and repaint.
     */
    public void finishRedraw() {
        this.isRedrawing = false;
        refresh();
    }

    @Override
    public void openSignatureActivity() {
        // Disabling draw items stops drawButtons from painting the toolbar.
        this.drawItemsEnabled = false;
        resetLayout();
        // Opens the signing activity only for an editable view in the NORMAL state, passing the
        // image path, full and shown sizes, position, colour settings and page numbers as extras.
        if ((!this.previewOnly) && (this.viewState == ViewState.NORMAL)) {
            this.isRedrawing = true;
            refresh();
            Intent intent = new Intent(getOwnerPage().getActivity(), NewDocActivity.class);
            String imagePath = resolveFilePath(this.sourcePath);
            Bundle extras = new Bundle();
            extras.putString("imgpath", imagePath);
            extras.putInt("imagewidth", this.imageSize.width);
            extras.putInt("imageheight", this.imageSize.height);
            extras.putInt("imgshowwidth", this.displayRect.width);
            extras.putInt("imgshowheight", this.displayRect.height);
            extras.putInt("imgshowx", this.displayRect.x);
            extras.putInt("imgshowy", this.displayRect.y);
            extras.putInt("viewid", this.viewId);
            extras.putInt("pencolor", this.currentPenColor);
            extras.putInt("selectcolorindex", this.selectedColorIndex);
            extras.putBoolean("pen-color-fix", this.penColorFixed);
            extras.putInt("currentpage", this.currentPage);
            extras.putInt("totalpage", this.totalPages);
            intent.putExtras(extras);
            getOwnerPage().getActivity().startActivity(intent);
        }
    }
  
    @Override
    public void releaseBitmap() {
        // Drops the reference without recycling; onDestroyView is the method that recycles.
        this.signBitmap = null;
    }

    /**
     * Draws a circle-stroke line from the last point to (x,y), one circle of radius penSize per
     * pixel along the longer axis, then stores (x,y) as the new last point.
     */
    public void drawStrokeTo(float x, float y, Canvas canvas) {
        this.isSigned = false;
        this.fullRectMode = true;
        this.strokePaint.setColor(this.currentPenColor);
        float dx = x - this.lastX;
        float dy = y - this.lastY;
        // No movement gives one dot, which is how onTouchDown starts a circle stroke, since it
        // sets lastX and lastY to the same point first.
        if ((dx == 0.0F) && (dy == 0.0F))
            canvas.drawCircle(x, y, this.penSize, this.strokePaint);
        else
            if ((dx != 0.0F) && (dy / dx >= -1.0F) && (dy / dx <= 1.0F)) {
                float slope = dy / dx;
                for (float step = 0.0F; step < dx; step += 1.0F)
                    canvas.drawCircle(this.lastX + step, this.lastY + step * slope, this.penSize, this.strokePaint);
                for (float step = dx; step < 0.0F; step += 1.0F)
                    canvas.drawCircle(this.lastX + step, this.lastY + step * slope, this.penSize, this.strokePaint);
            }
            else
                if ((dy != 0.0F) && (dx / dy >= -1.0F) && (dx / dy <= 1.0F)) {
                    float slope = dx / dy;
                    for (float step = 0.0F; step < dy; step += 1.0F)
                        canvas.drawCircle(this.lastX + step * slope, this.lastY + step, this.penSize, this.strokePaint);
                    for (float step = dy; step < 0.0F; step += 1.0F)
                        canvas.drawCircle(this.lastX + step * slope, this.lastY + step, this.penSize, this.strokePaint);
                }
        this.lastX = x;
        this.lastY = y;
    }

    /**
     * Sends the submit request asynchronously and uncached, tagged with this view's sender and
     * action ids and the owner page's app, URL and link target. Nothing is sent without a sender
     * id.
     */
    @Override
    public void submitSignatureData(int type, String data) {
        if ((this.senderId == null) || (this.senderId.length() <= 0))
            return;
        HtmlPage2 ownerPage = getOwnerPage();
        SignSubmitRequest request = new SignSubmitRequest();
        request.sessionId = this.senderId;
        request.actionId = this.actionId;
        request.appId = ownerPage.appId;
        request.pageUrl = ownerPage.pageUrl;
        request.params = getEventParam(type);
        request.data = data;
        request.isAsync = true;
        request.isCached = false;
        // The link target is copied only when the page has a non-empty one.
        if ((ownerPage.linkTarget != null) && (ownerPage.linkTarget.length() > 0))
            request.linkTarget = ownerPage.linkTarget;
        MessageDispatcher.getInstance().dispatch(1, request, GaeaManager.getAppContext());
        // After dispatch, this view is recorded as the browser's active view.
        BrowserHelper.getInstance().activeView = this;
    }

    /**
     * Adopts a bitmap returned from outside as the signature layer, scaled to displayRect, and
     * ends the redraw state.
     */
    public void setSignBitmap(Bitmap bitmap) {
        try {
            this.isRedrawing = false;
            this.signBitmap = Bitmap.createScaledBitmap(bitmap, this.displayRect.width,
                    this.displayRect.height, true);
            // A scaled result may be immutable, and a Canvas cannot draw on an immutable bitmap,
            // so it is copied to a mutable ARGB_8888 one.
            if (!this.signBitmap.isMutable())
                this.signBitmap = this.signBitmap.copy(Bitmap.Config.ARGB_8888, true);
            this.signCanvas = new Canvas(this.signBitmap);
            this.painter = new Painter(GaeaManager.getAppContext(), this.displayRect.width,
                    this.displayRect.height, this.signCanvas);
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  /**
   * Paints the view only in the NORMAL state; the first call also runs the one-time layout and
   * toolbar setup.
   */
  @Override
  public void drawSignView(Painter painter1, Rect2 bounds, Context context,
            Callback callback) {
        this.bounds.set(bounds);
        if (this.viewState == ViewState.NORMAL){
         
            prepareLayout();
            // The loaded flag keeps layout, toolbar building and icon loading to the first draw.
            if (!this.loaded) {
                initLayout(painter1, bounds, context);
                this.boundsHelper.set(bounds);
                buildEditButtons();
                resetLayout();
                loadPenIcons();
                this.loaded = true;
            }
         
            // contentLoading is set before loading, so content is requested once per view even
            // though drawing repeats.
            if ((!this.contentLoading) && (this.sourcePath != null) && (this.sourcePath.length() > 0)) {
                this.contentLoading = true;
                loadContent(bounds, context);
            }
        
            painter1.getCanvas().drawColor(ColorDefaults.BACKGROUND);
            if ((this.sourcePath != null) && (this.sourcePath.length() > 0)) {
                    // In full-rect mode the area takes the image's full size from displayRect's
                    // origin instead of displayRect's size.
                    if (this.fullRectMode) {
                        drawArea(painter1, new Rect2(this.displayRect.x, this.displayRect.y,
                                this.imageSize.width, this.imageSize.height));
                    }else{
                        drawArea(painter1, this.displayRect);
                    }
                    if (this.isRedrawing) {
                        drawGuideLines(painter1.getCanvas());
                    }
                    drawOverlay(painter1);
                    drawContent(painter1);
            } else {
                TextStyle messageStyle = StringResources.styleFactory.getStyle(8,
                        AppUtil.scaleValue(1.0D, isScaled()));
                painter1.drawText(
                        StringResources.getString("exmobi_EXMOBI_RES_MSG_NOWDOALP", GaeaManager.getAppContext()),
                        this.messageColor, this.messageRect, 50, 50, messageStyle, -1);
            }
            drawButtons(painter1);
            // The signature layer goes last so strokes appear above the content and the toolbar.
            if (this.signBitmap != null)
                painter1.drawBitmap(this.signBitmap, this.displayRect);
        }
    }

    @Override
    public boolean onTouchDown(TouchDownEvent event) {
       
        boolean result = true;
        // In the NORMAL state the base view handles the touch; otherwise the touch is recorded and
        // the toolbar, panel or pen handles it.
        if (this.viewState == ViewState.NORMAL){
            result = super.onTouchDown(event);
        } else{
            this.touchPending = true;
            this.touchHandled = false;
            this.touchDownPoint.x = event.x;
            this.touchDownPoint.y = event.y;
            this.touchPoint.x = event.x;
            this.touchPoint.y = event.y;
            // Picks direction 2 when the scroll area starts at or left of 0 and scrollX is past
            // maxScrollX. Otherwise it picks 1 when the area's right edge is within the image
            // width. With neither, the direction is left unchanged.
            if ((this.scrollArea.x <= 0) && (this.scrollX > this.maxScrollX)) {
                this.scrollDirection = 2;
                this.scrollStart.x = event.x;
                this.scrollStart.y = event.y;
            } else if (this.scrollArea.x + this.scrollArea.width <= this.imageSize.width) {
                this.scrollDirection = 1;
                this.scrollStart.x = event.x;
                this.scrollStart.y = event.y;
            }
           
            for (int i = 0; i < this.buttons.size(); i++) {
                SignButton button = (SignButton) this.buttons.get(i);
                if (button.bounds.contains(event.x, event.y)) {
                    // Marks the touched button pressed so the matching touch-up can fire it.
                    // Delete also clears the layer at once, unless already signed, and leaves pen
                    // mode.
                    button.state = 4;
                    switch (i) {
                        case 3:
                            if ((this.signCanvas != null) && (!this.isSigned)) {
                                this.signCanvas.drawColor(Color.TRANSPARENT,
                                        android.graphics.PorterDuff.Mode.CLEAR);
                            }
                            this.fullRectMode = false;
                            this.currentMode = i;
                            this.isPenMode = false;
                            refresh();
                            break;
                    }
                }
            }
           
            if (this.isPenSizeMode) {
                // The thumb is hit-tested in absolute coordinates; a hit starts a drag from this
                // point.
                if (this.penSizeThumbRect.contains(this.bounds.x + event.x, this.bounds.y
                        + event.y)) {
                    this.isThumbDragging = true;
                    this.lastTouchPoint.x = event.x;
                    this.lastTouchPoint.y = event.y;
                } else if (this.clearButtonRect.contains(this.bounds.x + event.x, this.bounds.y
                        + event.y)) {
                    this.isPenDrawing = (!this.isPenDrawing);
                    if (this.moveDistance > 0) {
                        // penSize = moveDistance / trackWidth × maxPenSize, truncated, plus 1.
                        // With moveDistance 73 and a 146px track, 0.5 × 15 = 7.5 truncates to 7,
                        // giving 8.
                        this.penSize = ((int) ((double) this.moveDistance / this.penSizeTrackRect.width * this.maxPenSize) + 1);
                        if (this.isPenDrawing) {
                            // In bitmap mode the smoother padding, which is the minimum stroke
                            // width, becomes 1 + fraction × ImageSizes.maxSize (truncated) plus
                            // ImageSizes.defaultMinSize.
                            int scaledSize = 1 + (int) ((double) this.moveDistance / this.penSizeTrackRect.width * ImageSizes.maxSize);
                            int strokePadding = (int) ((double) scaledSize + ImageSizes.defaultMinSize);
                            this.strokeSmoother.setPadding(strokePadding);
                        }
                    }
                }
            } else if (this.isPenColorMode) {
                if (this.panelRect.contains(event.x + this.bounds.x, event.y
                        + this.bounds.y))
                    ;
            } else if (this.isPenMode) {
                // A touch on a pressed button does not start a stroke.
                for (int i = 0; i < this.buttons.size(); i++) {
                    SignButton button = (SignButton) this.buttons.get(i);
                    if ((button.bounds.contains(event.x, event.y))
                            && (button.state == 4))
                        return result;
                }
                // Stroke coordinates are made relative to displayRect, the origin of the signature
                // bitmap.
                this.lastX = (event.x - this.displayRect.x);
                this.lastY = (event.y - this.displayRect.y);
                if (!this.isPenDrawing) {
                    if (this.signCanvas != null)
                        drawStrokeTo(this.lastX, this.lastY, this.signCanvas);
                } else {
                    // A bitmap stroke starts with empty buffers and one point at speed 0.
                    // drawLastSegment draws nothing yet, since it needs three points.
                    this.touchPending = true;
                    this.lastTouchPoint.x = (event.x - this.displayRect.x);
                    this.lastTouchPoint.y = (event.y - this.displayRect.y);
                    this.touchPoints.clear();
                    this.touchPressures.clear();
                    this.smoothPoints.clear();
                    this.smoothPressures.clear();
                    this.touchPoints
                            .add(new PointF(event.x - this.displayRect.x, event.y
                                    - this.displayRect.y));
                    this.touchPressures.add(Float.valueOf(0.0F));
                    this.lastTouchTime = System.currentTimeMillis();
                    if ((!this.penHitArea.contains(this.lastTouchPoint.x, this.lastTouchPoint.y))
                            && (this.isSmoothingOff))
                        return result;
                    drawLastSegment(0, this.signCanvas);
                }
                invalidateView(true);
                return result;
            }
        }
        return result;
    }
   

    @Override
    public boolean onTouchMoveEvent(TouchMoveEvent event) {
        boolean result = true;
        if (this.viewState == ViewState.NORMAL){
            result = super.onTouchMoveEvent(event);
        }else {
            // Outside the NORMAL state every move goes to sendPenEvent, which draws or forwards
            // it.
            sendPenEvent(event.x, event.y);
        }
        return result;
    }
   

    @Override
    public boolean onTouchUpEvent(TouchUpEvent event) {
        boolean result = true;
        // A release outside the view is ignored, so no button fires and no stroke ends for it.
        if (!isOutsideView(event.x, event.y)) {
            if (this.viewState == ViewState.NORMAL){
                result = super.onTouchUpEvent(event);
            }else{
                handleTouchAt(event.x, event.y);
                // Clearing touchPending makes later moves go to the base view until the next touch
                // down.
                this.touchPending = false;
                this.touchHandled = false;
                this.scrollDirection = -1;
            }
        }
        return result;
    }

    @Override
    public void drawButtons(Painter painter) {
        if (this.drawItemsEnabled) {
            drawArea(painter, this.clipRect, this.screenRect);
            for (int i = 0; i < this.drawItems.size(); i++) {
                SignButton btn = (SignButton) this.drawItems.get(i);
                if (btn.icon != null) {
                    drawIcon(painter, btn.icon, btn.bounds);
                }
                if ((btn.showPageNumber) && (this.currentPage != -1) && (this.totalPages != -1)) {
                    StringBuffer strBuffer = new StringBuffer();
                    strBuffer.append(this.currentPage);
                    strBuffer.append('/');
                    strBuffer.append(this.totalPages);
                    TextStyle style = StringResources.styleFactory.getStyle(8,
                            AppUtil.scaleValue(1.0D, isScaled()));
                    painter.drawText(strBuffer.toString(), ColorDefaults.TEXT, btn.bounds, 50,
                            50, style, -1);
                }
            }
        }
    }

    /**
     * Sends the same page request as saveSignatureToFile for a file that already exists at path,
     * without writing it, and with the owner page's URL.
     */
    public void saveSignatureFile(String path) {
        this.isSigned = true;
        this.signaturePath = path;
        SignPageRequest request = new SignPageRequest();
        request.sessionId = this.senderId;
        request.pageIndex = ("" + this.currentPage);
        request.pageKey = getPageKey();
        request.pageUrl =
                this.getOwnerPage().pageUrl;
        request.fileName = "signature.png";
        request.isSignature = true;
        AppLaunchRequest launchRequest = new AppLaunchRequest();
        File file = new File(this.signaturePath);
        StringBuffer key = new StringBuffer();
        key.append("@signature");
        key.append(".filename");
        launchRequest.params.add(key.toString(), "signature.png");
        key.delete(0, key.length());
        key.append("@signature");
        key.append(".data=");
        // The data key embeds the file's byte length, 0 when no file exists at the path.
        key.append(file.length());
        launchRequest.params.add(key.toString(), this.signaturePath);
        request.appRequest = launchRequest;
        MessageDispatcher.getInstance().dispatch(1, request, GaeaManager.getAppContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if ((this.signBitmap != null) && (!this.signBitmap.isRecycled())) {
            this.signBitmap.recycle();
            this.signBitmap = null;
        }
        this.signCanvas = null;
        this.painter = null;
        this.panelRect = null;
        this.penSizeTrackRect = null;
        this.penSizeButtonRect = null;
        this.lastTouchPoint = null;
        this.colorPanelRect = null;
        this.colorPanelIcon = null;
        this.penSizeThumbRect = null;
        if ((this.buttons != null) && (this.buttons.size() > 0)) {
            for (SignButton button : (ArrayList<SignButton>) this.buttons) {
                if (button != null)
                    button.release();
            }
            this.buttons.clear();
            this.buttons = null;
        }
        if ((this.colorSwatches != null) && (this.colorSwatches.size() > 0))
            this.colorSwatches.clear();
        this.colorSwatches = null;
    }
}
