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

public class SignatureView extends HtmlBaseView {
   
    public Bitmap signBitmap;
    public Canvas signCanvas;
    public String signaturePath = "";
    public Painter painter;
    boolean isSmoothingOff;
    float strokeScale;
    private Drawable penSizeUseIcon;
    long lastTouchTime;
    private Drawable penSizeWriteIcon;
    int moveDistance;
    private int selectedColorIndex;
    private Point3 editButtonPoint ;
    private Point3 cancelButtonPoint ;
    private Point3 submitButtonPoint ;
    Paint strokePaint;
    private boolean isSigned;
    private float lastX;
    private float lastY;
    private int penColor;
    private boolean penColorFixed;
    boolean isRedrawing;
    Bitmap penBitmap;
    int dirtyLeft;
    int dirtyTop;
    int dirtyRight;
    int dirtyBottom;
    Rect dirtyRect;
    Rect2 penHitArea;
    boolean isPenDrawing;
    ArrayList<PointF> touchPoints;
    ArrayList<Float> touchPressures;
    ArrayList<PointF> smoothPoints;
    ArrayList<Float> smoothPressures;
    ImageSizes strokeSmoother;
    Integer[] penColorResIds;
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
    private int currentMode;
    private int penSize;
    private boolean isPenSizeMode;
    private boolean isPenColorMode;
    private int thumbX;
    private boolean isThumbDragging;
    private int maxPenSize;
    private Drawable colorPanelIcon;
    private ArrayList colorSwatches;
    private int currentPenColor;
  
    public SignatureView(HtmlNode paramHtmlNode) {
        super(paramHtmlNode, ViewState.NORMAL);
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
        this.thumbX = -1;
        this.maxPenSize = 15;
        this.previewOnly = false;
        this.colorPanelIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_HANDSIGN_SELECTED_PENCOLOR,HtmlPage2.getContext());
        AttrMap localAttrMap = getAttributes();
        // An attribute value of "signpreview" makes the view preview-only: no drawing bitmap and
        // no editor.
        String str1 = localAttrMap.getString(204, "");
        if (str1.equalsIgnoreCase("signpreview"))
            this.previewOnly = true;
        String str2 = localAttrMap.getString(238, "");
        HashMap localHashMap = new HashMap();
        if (str2 != null){
            if (str2.length() > 0)
                StyleParser.parse(str2, localHashMap, getContext());
        }
        // A "pen-color" style overrides the default red. An absent or unparsable value keeps the
        // current colour.
        this.penColor = NumberUtil.parseColor((String) localHashMap.get("pen-color"), this.penColor,
                false);
        String str3 = (String) localHashMap.get("pen-color-fix");
        if ((str3 != null) && (str3.equals("true")))
            this.penColorFixed = true;
        this.colorSwatches = new ArrayList();
        ColorSwatch localColorSwatch1 = new ColorSwatch(this);
        localColorSwatch1.color = Color.parseColor("#FE0000");
        this.colorSwatches.add(localColorSwatch1);
        ColorSwatch localColorSwatch2 = new ColorSwatch(this);
        localColorSwatch2.color = Color.parseColor("#FF1177");
        this.colorSwatches.add(localColorSwatch2);
        ColorSwatch localColorSwatch3 = new ColorSwatch(this);
        localColorSwatch3.color = Color.parseColor("#FF9700");
        this.colorSwatches.add(localColorSwatch3);
        ColorSwatch localColorSwatch4 = new ColorSwatch(this);
        localColorSwatch4.color = Color.parseColor("#FFFF01");
        this.colorSwatches.add(localColorSwatch4);
        ColorSwatch localColorSwatch5 = new ColorSwatch(this);
        localColorSwatch5.color = Color.parseColor("#23DD22");
        this.colorSwatches.add(localColorSwatch5);
        ColorSwatch localColorSwatch6 = new ColorSwatch(this);
        localColorSwatch6.color = Color.parseColor("#10DDCC");
        this.colorSwatches.add(localColorSwatch6);
        ColorSwatch localColorSwatch7 = new ColorSwatch(this);
        localColorSwatch7.color = Color.parseColor("#65A9FE");
        this.colorSwatches.add(localColorSwatch7);
        ColorSwatch localColorSwatch8 = new ColorSwatch(this);
        localColorSwatch8.color = Color.parseColor("#6766CC");
        this.colorSwatches.add(localColorSwatch8);
        ColorSwatch localColorSwatch9 = new ColorSwatch(this);
        localColorSwatch9.color = Color.parseColor("#888888");
        this.colorSwatches.add(localColorSwatch9);
        ColorSwatch localColorSwatch10 = new ColorSwatch(this);
        localColorSwatch10.color = Color.parseColor("#000000");
        this.colorSwatches.add(localColorSwatch10);
        // Selects the swatch matching the configured colour. With no match, red at index 0 is
        // used, so the pen drawn by default may differ from penColor.
        for (int i = 0; i < this.colorSwatches.size(); i++)
            if (((ColorSwatch) this.colorSwatches.get(i)).color == this.penColor) {
                this.currentPenColor = this.penColor;
                this.selectedColorIndex = i;
                break;
            }
        if (this.selectedColorIndex == -1) {
            this.currentPenColor = Color.parseColor("#FE0000");
            this.selectedColorIndex = 0;
        }
        registerIndexed(this.viewId, this);
    }

    private void loadPenIcons() {
        this.penSizeUseIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_PENSIZE_USE, HtmlPage2.getContext());
        this.penSizeWriteIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_PENSIZE_WRITE, HtmlPage2.getContext());
    }

    private void buildEditButtons() {
        if (this.buttons != null)
            this.buttons.clear();
        int i = AppUtil.dp(40);
        // Six square buttons share the bar with seven equal gaps, one before each button and one
        // after the last. For example, a 360 px wide bar with 40 px buttons gives (360 - 240) / 7
        // = 17 px per gap. A bar narrower than the buttons gives a gap of zero rather than a
        // negative one.
        int j = (this.screenRect.width - i * 6) / 7;
        if (j <= 0)
            j = 0;
        int k = this.screenRect.y;
        // Centres the buttons vertically inside screenRect.
        int l = k + (this.screenRect.height - i) / 2;
        int i1 = j;
        for (int i2 = 0; i2 < 6; i2++) {
            SignButton localSignButton = new SignButton();
            localSignButton.bounds.x = i1;
            localSignButton.bounds.y = l;
            localSignButton.bounds.width = i;
            localSignButton.bounds.height = i;
            i1 += i + j;
            switch (i2) {
                case 5:
                    localSignButton.icon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_CANCEL,HtmlPage2.getContext());
                    localSignButton.selectedIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_CANCEL_SELECTED,HtmlPage2.getContext());
                    break;
                case 4:
                    localSignButton.icon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_SUBMIT,HtmlPage2.getContext());
                    localSignButton.selectedIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_SUBMIT_SELECTED,HtmlPage2.getContext());
                    break;
                case 3:
                    localSignButton.icon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_DELETE,HtmlPage2.getContext());
                    localSignButton.selectedIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_DELETE_SELECTED,HtmlPage2.getContext());
                    break;
                case 2:
                    localSignButton.icon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_PENCOLOR,HtmlPage2.getContext());
                    localSignButton.selectedIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_PENCOLOR_SELECTED,HtmlPage2.getContext());
                    break;
                case 1:
                    localSignButton.icon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_PENSIZE,HtmlPage2.getContext());
                    localSignButton.selectedIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_PENSIZE_SELECTED,HtmlPage2.getContext());
                    // The pen size panel and its pointer are placed from this button's bounds, so
                    // this copy must exist before layoutPenSizePanel runs.
                    this.penSizeButtonRect.set(localSignButton.bounds);
                    break;
                case 0:
                    localSignButton.icon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_EDIT,HtmlPage2.getContext());
                    localSignButton.selectedIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_EDIT_SELECTED,HtmlPage2.getContext());
            }
            this.buttons.add(localSignButton);
        }
    }

    private void layoutPenSizePanel() {
        this.isPenSizeMode = true;
        this.isPenColorMode = false;
        // The panel is 222dp of content plus three 20dp paddings and a 16dp margin. At density 1
        // that is 222 + 60 + 16 = 298 px wide.
        int i = AppUtil.dp(222) + 3 * AppUtil.dp(20) + AppUtil.dp(16);
        int j = 2 * AppUtil.dp(20) + AppUtil.dp(16);
        int k = AppUtil.dp(7);
        this.panelRect.width = i;
        this.panelRect.height = j;
        this.panelRect.x = (this.bounds.x + (this.bounds.width - i) / 2);
        // Keeps the panel's left edge no further right than the pen size button, so the pointer
        // below the panel stays under it.
        if (this.panelRect.x > this.penSizeButtonRect.x) {
            this.panelRect.x = this.penSizeButtonRect.x;
        }
        // Puts the panel just above the button bar, with a gap of k (7dp) for the pointer
        // triangle.
        this.panelRect.y = (-k + (this.bounds.y + this.screenRect.y - this.panelRect.height));
        this.clearButtonRect.width = AppUtil.dp(60);
        this.clearButtonRect.height = AppUtil.dp(30);
        this.clearButtonRect.y = (this.panelRect.y + (j - this.clearButtonRect.height) / 2);
        this.penSizeIconRect.width = AppUtil.dp(30);
        this.penSizeIconRect.height = AppUtil.dp(30);
        this.penSizeIconRect.y = (this.panelRect.y + (j - this.penSizeIconRect.height) / 2);
        this.penSizeTrackRect.x = (this.panelRect.x + AppUtil.dp(20));
        this.penSizeTrackRect.height = AppUtil.dp(8);
        this.penSizeTrackRect.y = (this.panelRect.y + (j - this.penSizeTrackRect.height) / 2);
        // The track takes the 222dp content width minus the clear button and a 16dp margin. At
        // density 1 that is 222 - 60 - 16 = 146 px.
        this.penSizeTrackRect.width = (AppUtil.dp(222) - this.clearButtonRect.width - AppUtil.dp(16));
        this.penSizeThumbRect.width = AppUtil.dp(16);
        this.penSizeThumbRect.height = this.penSizeThumbRect.width;
        this.penSizeThumbRect.y = (this.penSizeTrackRect.y + this.penSizeTrackRect.height / 2 - this.penSizeThumbRect.height
                / 2);
        // thumbX of -1 means the thumb has never been placed, so its position comes from the
        // current pen size. For example, with penSize 2, maxPenSize 15 and a 146 px track, the
        // offset is about 19 px from panelRect.x, less half the thumb width.
        if (this.thumbX == -1)
            this.penSizeThumbRect.x = ((int) ((double) this.penSize / this.maxPenSize
                    * this.penSizeTrackRect.width + this.panelRect.x) - this.penSizeThumbRect.width / 2);
        else
            this.penSizeThumbRect.x = this.thumbX;
        // Clamps the thumb so its centre never passes the right end of the track.
        if (this.penSizeThumbRect.x > this.penSizeTrackRect.x + this.penSizeTrackRect.width
                - this.penSizeThumbRect.width / 2)
            this.penSizeThumbRect.x = (this.penSizeTrackRect.x + this.penSizeTrackRect.width - this.penSizeThumbRect.width
                    / 2);
        this.colorPanelRect.x = (this.panelRect.x + this.panelRect.width - AppUtil.dp(34));
        this.colorPanelRect.y = (this.panelRect.y + j / 2);
        // The three points form the pointer triangle under the panel. Two corners sit on the
        // panel's bottom edge, spaced k/2 + 3dp either side of the pen size button's centre. The
        // third corner is k below, pointing at the button.
        this.editButtonPoint.x = (this.penSizeButtonRect.x + this.penSizeButtonRect.width / 2
                - k / 2 - AppUtil.dp(3));
        this.editButtonPoint.y = this.panelRect.getBottom();
        this.cancelButtonPoint.x = (this.penSizeButtonRect.x + this.penSizeButtonRect.width / 2
                + k / 2 + AppUtil.dp(3));
        this.cancelButtonPoint.y = this.panelRect.getBottom();
        this.submitButtonPoint.x = (this.penSizeButtonRect.x + this.penSizeButtonRect.width / 2);
        this.submitButtonPoint.y = (this.panelRect.getBottom() + k);
        // Right-aligned inside the panel with a 16dp inset, once the panel's final x is known.
        this.clearButtonRect.x = (this.panelRect.getRight() - AppUtil.dp(16) - this.clearButtonRect.width);
    }

    private void layoutColorPanel() {
        int i = 0;
        this.isPenColorMode = true;
        this.isPenSizeMode = false;
        Size localSize = new Size();
        localSize.width = AppUtil.dp(32);
        localSize.height = localSize.width;
        int j = AppUtil.dp(26);
        int k = AppUtil.dp(26);
        // Five swatches per row with six gaps. At 32dp swatches and 26dp gaps that is 160 + 156 =
        // 316dp. If the view is narrower, the gaps shrink to fit and the panel takes the full view
        // width.
        int l = 5 * localSize.width + k * 6;
        if (l > this.bounds.width) {
            k = (this.bounds.width - 5 * localSize.width) / 6;
            l = this.bounds.width;
        }
        // Row count is the swatch count divided by five, rounded up. The ten swatches give 1 + 9 /
        // 5 = 2 rows.
        int i1 = 1 + (-1 + this.colorSwatches.size()) / 5;
        // Height is one gap above each row plus one below the last, plus the row heights, plus
        // 7dp. With two rows at density 1: 26 * 3 + 2 * 32 + 7 = 149 px.
        int i2 = j * (i1 + 1) + i1 * localSize.height + AppUtil.dp(7);
        this.panelRect.width = l;
        this.panelRect.height = i2;
        this.panelRect.x = (this.bounds.x + (this.bounds.width - l) / 2);
        // The panel sits directly on top of the button bar, with no pointer gap unlike the pen
        // size panel.
        this.panelRect.y = (this.bounds.y + this.screenRect.y - this.panelRect.height);
        int i3 = k + this.panelRect.x;
        int i4 = this.panelRect.y + j;
        while (true) {
            if (i >= this.colorSwatches.size())
                return;
            ColorSwatch localColorSwatch = (ColorSwatch) this.colorSwatches.get(i);
            localColorSwatch.bounds.x = i3;
            localColorSwatch.bounds.y = i4;
            localColorSwatch.bounds.width = localSize.width;
            localColorSwatch.bounds.height = localSize.height;
            i3 += localSize.width + k;
            // Wraps to the next row when another swatch would reach the panel's right edge.
            if (i3 + localSize.width >= this.panelRect.x + this.panelRect.width) {
                i3 = k + this.panelRect.x;
                i4 += j + localSize.height;
            }
            i++;
        }
    }

    private void loadPenBitmap() {
        // selectedColorIndex indexes penColorResIds, so the two arrays must keep the same colour
        // order as colorSwatches.
        this.penBitmap = BitmapFactory.decodeResource(GaeaManager.getAppContext().getResources(), this.penColorResIds[this.selectedColorIndex].intValue());
    }

    private void resetButtonStates() {
        for (int i = 0; i < this.buttons.size(); i++)
            ((SignButton) this.buttons.get(i)).state = 6;
    }

    private void saveSignatureToFile() {
        // Marks the view as signed first, which stops the delete button from wiping signCanvas
        // afterwards.
        this.isSigned = true;
        this.signaturePath = AppUtil.resolvePath("sys:data/tmp/" + "signature.png");
        if (this.signBitmap != null)
            try {
                // A failed write (false, or an exception, which is logged) sends no request.
                if (!BitmapUtils.saveBitmap(this.signBitmap, this.signaturePath, this.imageSize.width, this.imageSize.height, 100)) {
                    return;
                }
            }
            catch (Exception localException) {
                localException.printStackTrace();
                return;
            }
        SignPageRequest localSignPageRequest = new SignPageRequest();
        localSignPageRequest.sessionId = this.senderId;
        // The page index is sent as a string.
        localSignPageRequest.pageIndex = ("" + currentPage);
        localSignPageRequest.pageKey = getPageKey();
        localSignPageRequest.pageUrl = "";
        localSignPageRequest.fileName = "signature.png";
        localSignPageRequest.isSignature = true;
        AppLaunchRequest localAppLaunchRequest = new AppLaunchRequest();
        File localFile = new File(this.signaturePath);
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer.append("@signature").append(".filename");
        localAppLaunchRequest.params.add(localStringBuffer.toString(), "signature.png");
        localStringBuffer.delete(0, localStringBuffer.length());
        // The parameter key carries the file's byte length after "=". The value is the local path.
        // File.length() is 0 if the file does not exist.
        localStringBuffer.append("@signature").append(".data=").append(localFile.length());
        localAppLaunchRequest.params.add(localStringBuffer.toString(), this.signaturePath);
        localSignPageRequest.appRequest = localAppLaunchRequest;
        MessageDispatcher.getInstance().dispatch(1, localSignPageRequest, GaeaManager.getAppContext());
    }

    private void clearPenSizeMode() {
        this.isPenSizeMode = false;
    }

    private void clearPenColorMode() {
        this.isPenColorMode = false;
    }

    private float computeStrokeWidth(float pressure, float progress) {
        // The "pressure" passed in is the stroke speed from computeStrokeSpeed, so faster strokes
        // give thinner lines. Speeds of 5 or more give 0 before the floor. For example, speed 1
        // with strokeScale 10 gives (5 - 1) * 10 / 10 = 4. The result is never below
        // strokeSmoother's padding. progress is not used.
        float f1 = 5.0f - (pressure > 5.0f ? 5.0f : pressure);
        float f2 = f1 * this.strokeScale / 10.0f;
        if (f2 < this.strokeSmoother.getPadding())
            f2 = this.strokeSmoother.getPadding();
        return f2;
    }

    private float computeStrokeSpeed(PointF from, PointF to, long dt) {
        // Speed is the straight-line distance in pixels divided by dt in milliseconds since the
        // previous point.
        return (float) (Math.sqrt(Math.pow(to.x - from.x, 2.0D) + Math.pow(to.y - from.y, 2.0D)) / dt);
    }
  
    private void drawLastSegment(int action, Canvas c) {
        int i = this.touchPoints.size();
        // Needs at least three buffered points: the last three form one smoothed segment.
        if (i >= 3) {
            PointF localPointF1 = (PointF) this.touchPoints.get(i - 3);
            PointF localPointF2 = (PointF) this.touchPoints.get(i - 2);
            PointF localPointF3 = (PointF) this.touchPoints.get(i - 1);
            Float localFloat1 = (Float) this.touchPressures.get(i - 3);
            Float localFloat2 = (Float) this.touchPressures.get(i - 2);
            Float localFloat3 = (Float) this.touchPressures.get(i - 1);
            // Only the first segment of a smoothing run seeds the start point. Later runs start
            // from the middle point.
            if (this.smoothPoints.size() == 0) {
                this.smoothPoints.add(localPointF1);
                this.smoothPressures.add(localFloat1);
            }
            this.smoothPoints.add(localPointF2);
            // Caps a spike in the middle value at the average of its neighbours when it exceeds
            // their sum. For example, 1, 9, 1 becomes 1, 1, 1.
            if (localFloat2.floatValue() > localFloat1.floatValue() + localFloat3.floatValue())
                localFloat2 = Float.valueOf((localFloat3.floatValue() + localFloat1.floatValue()) / 2.0F);
            this.smoothPressures.add(localFloat2);
            this.smoothPoints.add(localPointF3);
            this.smoothPressures.add(localFloat3);
            drawStrokeSegments(this.smoothPoints, this.smoothPressures, c);
            this.smoothPoints.clear();
            this.smoothPressures.clear();
            // Action 1 ends the stroke and drops the buffer. Other actions also stamp from the raw
            // buffer.
            if (action == 1) {
                this.touchPoints.clear();
                this.touchPressures.clear();
            } else {
                drawStrokeSegments(this.touchPoints, this.touchPressures, c);
            }
        }
    }

    private void drawGuideLines(Canvas canvas) {
        int i = this.displayRect.height;
        int j = this.displayRect.x;
        // The right guide is drawn 2 px inside the right edge so the stroke is not clipped.
        int k = -2 + this.displayRect.getRight();
        int l = this.displayRect.y;
        int i1 = this.displayRect.getBottom();
        Paint localPaint = new Paint();
        localPaint.setStyle(Paint.Style.STROKE);
        // -12303292 is 0xFF444444, dark grey.
        localPaint.setColor(-12303292);
        // Dashes are 5 px on, 5 px off, with a phase of 1.
        DashPathEffect localPathEffect = new DashPathEffect(new float[] { 5.0F, 5.0F, 5.0F, 5.0F }, 1.0F);
        Path localPath = new Path();
        localPaint.setPathEffect(localPathEffect);
        localPath.moveTo(j, l);
        localPath.lineTo(j, i + l);
        localPath.moveTo(k, l);
        localPath.lineTo(k, i + l);
        localPath.moveTo(j, l);
        localPath.lineTo(k, l);
        localPath.moveTo(j, i1);
        localPath.lineTo(k, i1);
        canvas.drawPath(localPath, localPaint);
    }

    // Stamps the pen bitmap along the first segment of the given points.
    private void drawStrokeSegments(ArrayList<PointF> points, ArrayList<Float> pressures, Canvas canvas) {
        Rect localRect = new Rect();
        if ((this.signBitmap == null) || (this.penBitmap == null))
            return;
        localRect.set(0, 0, this.penBitmap.getWidth(), this.penBitmap.getHeight());
        if (points.size() == 0) {
            points.clear();
            pressures.clear();
        }
        int i = 0;
        PointF localPointF = (PointF) points.get(i);
        float f1 = computeStrokeWidth(((Float) pressures.get(i)).floatValue(), i / points.size());
        int j;
        float f2;
        float f3;
        float f5;
        if (i < -1 + points.size()) {
            PointF localPointF2 = (PointF) points.get(i + 1);
            f5 = computeStrokeWidth(((Float) pressures.get(i + 1)).floatValue(), (i + 1)
                    / points.size());
            // One stamp every 2 px of segment length. For example, points 20 px apart give 10
            // stamps.
            j = (int) Math.sqrt(Math.pow(localPointF2.x - localPointF.x, 2.0D)
                    + Math.pow(localPointF2.y - localPointF.y, 2.0D)) / 2;
            // Per-stamp step in x, y and width. The width changes linearly from the first point's
            // width to the second's.
            f2 = (localPointF2.x - localPointF.x) / j;
            f3 = (localPointF2.y - localPointF.y) / j;
            f5 = (f5 - f1) / j;
        } else {
            f2 = 0.0F;
            f3 = 0.0F;
            f5 = 0.0F;
            j = 0;
        }
        for (int k = 0; k < j; k++) {
            // Each stamp is a square centred on the interpolated point. The square's side grows by
            // the width step on each iteration.
            this.dirtyLeft = ((int) (localPointF.x - f1 / 2.0F + (f2 - f5 / 2.0F) * k));
            this.dirtyTop = ((int) (localPointF.y - f1 / 2.0F + (f3 - f5 / 2.0F) * k));
            this.dirtyRight = ((int) (localPointF.x + f1 / 2.0F + (f2 + f5 / 2.0F) * k));
            this.dirtyBottom = ((int) (localPointF.y + f1 / 2.0F + (f3 + f5 / 2.0F) * k));
            this.dirtyRect.set(this.dirtyLeft, this.dirtyTop, this.dirtyRight, this.dirtyBottom);
            Paint localPaint = new Paint();
            localPaint.setAntiAlias(true);
            // With smoothing off, stamping stops at the first square whose top-left corner leaves
            // penHitArea.
            if ((!this.penHitArea.contains(this.dirtyRect.left, this.dirtyRect.top)) && (this.isSmoothingOff))
                return;
            canvas.drawBitmap(this.penBitmap, localRect, this.dirtyRect, localPaint);
        }
    }

private void handleButtonAction(int index) {
    switch (index) {
        case 0:
            // The edit button toggles pen mode. Turning it off while editing returns to no mode
            // (-1). It also closes both panels and makes sure a drawing bitmap exists.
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
            // Delete clears the drawing only while it is unsaved. Once submitted, the strokes
            // stay. Afterwards, drawing is re-entered.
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
            this.currentMode = index;
            // Mode flags are reset both before and after saving, so the view leaves editing
            // whatever saveSignatureToFile triggers.
            saveSignatureToFile();
            this.isPenMode = false;
            this.currentMode = -1;
            this.viewState = ViewState.NORMAL;
            this.isPenColorMode = false;
            this.isPenSizeMode = false;
            this.isPenMode = false;
            break;
        case 5:
            // Cancel does nothing in preview-only views.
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

    private void handleTouchAt(int x, int y) {
        // In colour mode, a hit on a swatch wins over everything else. It swaps the pen bitmap and
        // ends the touch handling.
        if (this.isPenColorMode) {
            for (int i = 0; i < this.colorSwatches.size(); i++) {
                ColorSwatch localColorSwatch = (ColorSwatch) this.colorSwatches.get(i);
                if (localColorSwatch.bounds.contains(this.bounds.x + x, this.bounds.y + y)) {
                    this.selectedColorIndex = i;
                    this.currentPenColor = localColorSwatch.color;
                    loadPenBitmap();
                    refresh();
                    return;
                }
            }
        }
        boolean bool = false;
        for (int j = 0; j < this.buttons.size(); j++) {
            SignButton localSignButton = (SignButton) this.buttons.get(j);
            // A button fires only if it was marked pressed (state 4) on touch down and the release
            // is also inside it.
            if ((localSignButton.bounds.contains(x, y)) && (localSignButton.state == 4)) {
                handleButtonAction(j);
                bool = true;
            }
        }
        // A touch that hits no button while a panel is open closes the colour panel. It closes the
        // size panel only if the touch is outside the panel. Either way it returns to drawing.
        if ((!bool) && ((this.isPenColorMode) || (this.isPenSizeMode))) {
            this.isPenColorMode = false;
            if ((!this.panelRect.contains(this.bounds.x + x, this.bounds.y + y)) && (this.isPenSizeMode)) {
                this.isPenSizeMode = false;
            }
            this.currentMode = 0;
            this.isPenMode = true;
        }
        else if ((this.isPenDrawing) && (this.touchPoints.size() > 0)) {
            // Stroke points are stored relative to the image area, not the view.
            PointF localPointF1 = new PointF(x - this.displayRect.x, y - this.displayRect.y);
            float f = computeStrokeSpeed((PointF) this.touchPoints.get(this.touchPoints.size() - 1), localPointF1, System.currentTimeMillis() - this.lastTouchTime);
            this.touchPoints.add(localPointF1);
            this.touchPressures.add(Float.valueOf(f));
            this.lastTouchTime = System.currentTimeMillis();
            if ((!this.penHitArea.contains(x - this.displayRect.x, y - this.displayRect.y)) && (this.isSmoothingOff)) {
                return;
            }
            drawLastSegment(1, this.signCanvas);
        }
        resetButtonStates();
        if (this.isPenMode) {
            invalidateView(true);
        }
        else {
            refresh();
        }
    }

    private void sendPenEvent(int paramInt1, int paramInt2) {
        // Moves are forwarded to the base view unless a pen stroke is in progress.
        if ((!this.isPenMode) || (!this.touchPending)) {
            TouchMoveEvent localTouchMoveEvent = new TouchMoveEvent();
            localTouchMoveEvent.x = paramInt1;
            localTouchMoveEvent.y = paramInt2;
            super.onTouchMoveEvent(localTouchMoveEvent);
        } else if ((this.isPenDrawing) && (this.touchPoints.size() > 0)) {
            PointF localPointF = new PointF(paramInt1 - this.displayRect.x, paramInt2 - this.displayRect.y);
            float f = computeStrokeSpeed((PointF) this.touchPoints.get(this.touchPoints.size() - 1), localPointF, System.currentTimeMillis() - this.lastTouchTime);
            this.touchPoints.add(localPointF);
            this.touchPressures.add(Float.valueOf(f));
            this.lastTouchTime = System.currentTimeMillis();
            drawLastSegment(2, this.signCanvas);
            invalidateView(true);
        }
    }

    public void reloadPage() {
        submitSignatureData(this.currentPage, "1");
    }

    public void ensureSignBitmap() {
        try {
            // Preview-only views never get a drawing bitmap. An existing bitmap is kept, so the
            // drawing survives repeated calls.
            if ((!this.previewOnly) && (this.signBitmap == null)) {
                this.signBitmap = Bitmap.createBitmap(this.displayRect.width, this.displayRect.height,
                        Bitmap.Config.ARGB_8888);
                this.signCanvas = new Canvas(this.signBitmap);
                this.painter = new Painter(GaeaManager.getAppContext(), this.displayRect.width,
                        this.displayRect.height, this.signCanvas);
            }
        } catch (OutOfMemoryError localOutOfMemoryError) {
            // One retry after an out-of-memory error. If that also fails, the bitmap stays null
            // and every drawing path checks for that.
            try {
                this.signBitmap = Bitmap.createBitmap(this.displayRect.width, this.displayRect.height,
                        Bitmap.Config.ARGB_8888);
                this.signCanvas = new Canvas(this.signBitmap);
                this.painter = new Painter(GaeaManager.getAppContext(), this.displayRect.width,
                        this.displayRect.height, this.signCanvas);
            } catch (OutOfMemoryError localOutOfMemoryError2) {
                System.gc();
            }
        }
    }

    public void finishRedraw() {
        this.isRedrawing = false;
        refresh();
    }

    @Override
    public void openSignatureActivity() {
        this.drawItemsEnabled = false;
        resetLayout();
        // The editor activity is only opened from the normal state. isRedrawing makes the view
        // draw the dashed guide lines until finishRedraw or setSignBitmap clears it.
        if ((!this.previewOnly) && (this.viewState == ViewState.NORMAL)) {
            this.isRedrawing = true;
            refresh();
            Intent localIntent = new Intent(getOwnerPage().getActivity(), NewDocActivity.class);
            String str = resolveFilePath(this.sourcePath);
            Bundle localBundle = new Bundle();
            localBundle.putString("imgpath", str);
            localBundle.putInt("imagewidth", this.imageSize.width);
            localBundle.putInt("imageheight", this.imageSize.height);
            localBundle.putInt("imgshowwidth", this.displayRect.width);
            localBundle.putInt("imgshowheight", this.displayRect.height);
            localBundle.putInt("imgshowx", this.displayRect.x);
            localBundle.putInt("imgshowy", this.displayRect.y);
            localBundle.putInt("viewid", this.viewId);
            localBundle.putInt("pencolor", this.currentPenColor);
            localBundle.putInt("selectcolorindex", this.selectedColorIndex);
            localBundle.putBoolean("pen-color-fix", this.penColorFixed);
            localBundle.putInt("currentpage", this.currentPage);
            localBundle.putInt("totalpage", this.totalPages);
            localIntent.putExtras(localBundle);
            getOwnerPage().getActivity().startActivity(localIntent);
        }
    }
  
    @Override
    public void releaseBitmap() {
        this.signBitmap = null;
    }

    public void drawStrokeTo(float x, float y, Canvas canvas) {
        this.isSigned = false;
        this.fullRectMode = true;
        this.strokePaint.setColor(this.currentPenColor);
        float f1 = x - this.lastX;
        float f2 = y - this.lastY;
        // A touch with no movement draws a single dot of radius penSize.
        if ((f1 == 0.0F) && (f2 == 0.0F))
            canvas.drawCircle(x, y, this.penSize, this.strokePaint);
        else
            if ((f1 != 0.0F) && (f2 / f1 >= -1.0F) && (f2 / f1 <= 1.0F)) {
                float f3 = f2 / f1;
                for (float f4 = 0.0F; f4 < f1; f4 += 1.0F)
                    canvas.drawCircle(this.lastX + f4, this.lastY + f4 * f3, this.penSize, this.strokePaint);
                for (float f5 = f1; f5 < 0.0F; f5 += 1.0F)
                    canvas.drawCircle(this.lastX + f5, this.lastY + f5 * f3, this.penSize, this.strokePaint);
            }
            else
                if ((f2 != 0.0F) && (f1 / f2 >= -1.0F) && (f1 / f2 <= 1.0F)) {
                    float f6 = f1 / f2;
                    for (float f7 = 0.0F; f7 < f2; f7 += 1.0F)
                        canvas.drawCircle(this.lastX + f7 * f6, this.lastY + f7, this.penSize, this.strokePaint);
                    for (float f8 = f2; f8 < 0.0F; f8 += 1.0F)
                        canvas.drawCircle(this.lastX + f8 * f6, this.lastY + f8, this.penSize, this.strokePaint);
                }
        // The end point becomes the start of the next call.
        this.lastX = x;
        this.lastY = y;
    }

    @Override
    public void submitSignatureData(int type, String data) {
        // Without a sender id, nothing is submitted.
        if ((this.senderId == null) || (this.senderId.length() <= 0))
            return;
        HtmlPage2 localHtmlPage2 = getOwnerPage();
        SignSubmitRequest localSignSubmitRequest = new SignSubmitRequest();
        localSignSubmitRequest.sessionId = this.senderId;
        localSignSubmitRequest.actionId = this.actionId;
        localSignSubmitRequest.appId = localHtmlPage2.appId;
        localSignSubmitRequest.pageUrl = localHtmlPage2.pageUrl;
        localSignSubmitRequest.params = getEventParam(type);
        localSignSubmitRequest.data = data;
        localSignSubmitRequest.isAsync = true;
        localSignSubmitRequest.isCached = false;
        if ((localHtmlPage2.linkTarget != null) && (localHtmlPage2.linkTarget.length() > 0))
            localSignSubmitRequest.linkTarget = localHtmlPage2.linkTarget;
        MessageDispatcher.getInstance().dispatch(1, localSignSubmitRequest, GaeaManager.getAppContext());
        // Marks this view as the one awaiting the response.
        BrowserHelper.getInstance().activeView = this;
    }

    public void setSignBitmap(Bitmap bitmap) {
        try {
            this.isRedrawing = false;
            // Scales the returned image to the on-screen area, so it can be drawn straight into
            // displayRect.
            this.signBitmap = Bitmap.createScaledBitmap(bitmap, this.displayRect.width,
                    this.displayRect.height, true);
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

  @Override
  public void drawSignView(Painter painter1, Rect2 bounds, Context context,
            Callback callback) {
        this.bounds.set(bounds);
        if (this.viewState == ViewState.NORMAL){
         
            prepareLayout();
            // Layout, buttons and icons are built once. The flag keeps later draws from rebuilding
            // them.
            if (!this.loaded) {
                initLayout(painter1, bounds, context);
                this.boundsHelper.set(bounds);
                buildEditButtons();
                resetLayout();
                loadPenIcons();
                this.loaded = true;
            }
         
            // Content loading starts only once per view while a source path is set.
            if ((!this.contentLoading) && (this.sourcePath != null) && (this.sourcePath.length() > 0)) {
                this.contentLoading = true;
                loadContent(bounds, context);
            }
        
            painter1.getCanvas().drawColor(ColorDefaults.BACKGROUND);
            if ((this.sourcePath != null) && (this.sourcePath.length() > 0)) {
                    // In full-rect mode, the area uses the image's own size at the display origin
                    // instead of the fitted display size.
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
                TextStyle localTextStyle = StringResources.styleFactory.getStyle(8,
                        AppUtil.scaleValue(1.0D, isScaled()));
                painter1.drawText(
                        StringResources.getString("exmobi_EXMOBI_RES_MSG_NOWDOALP", GaeaManager.getAppContext()),
                        this.messageColor, this.messageRect, 50, 50, localTextStyle, -1);
            }
            drawButtons(painter1);
            // The signature layer is drawn last, on top of the image and the buttons.
            if (this.signBitmap != null)
                painter1.drawBitmap(this.signBitmap, this.displayRect);
        }
    }

    @Override
    public boolean onTouchDown(TouchDownEvent event) {
       
        boolean result = true;
        if (this.viewState == ViewState.NORMAL){
            result = super.onTouchDown(event);
        } else{
            this.touchPending = true;
            this.touchHandled = false;
            this.touchDownPoint.x = event.x;
            this.touchDownPoint.y = event.y;
            this.touchPoint.x = event.x;
            this.touchPoint.y = event.y;
            // Chooses the scroll direction from where the visible area sits relative to the image
            // edges.
            if ((this.scrollArea.x <= 0) && (this.scrollX > this.maxScrollX)) {
                this.scrollDirection = 2;
                this.scrollStart.x = event.x;
                this.scrollStart.y = event.y;
            } else if (this.scrollArea.x + this.scrollArea.width <= this.imageSize.width) {
                this.scrollDirection = 1;
                this.scrollStart.x = event.x;
                this.scrollStart.y = event.y;
            }
           
            // A press on the delete button (index 3) clears unsaved strokes right away and leaves
            // pen mode.
            for (int i = 0; i < this.buttons.size(); i++) {
                SignButton localSignButton = (SignButton) this.buttons.get(i);
                if (localSignButton.bounds.contains(event.x, event.y)) {
                    localSignButton.state = 4;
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
                // Panel rectangles are in bounds-offset coordinates, so the touch is shifted by
                // bounds before hit testing.
                if (this.penSizeThumbRect.contains(this.bounds.x + event.x, this.bounds.y
                        + event.y)) {
                    this.isThumbDragging = true;
                    this.lastTouchPoint.x = event.x;
                    this.lastTouchPoint.y = event.y;
                } else if (this.clearButtonRect.contains(this.bounds.x + event.x, this.bounds.y
                        + event.y)) {
                    // The clear button in the size panel switches between the stamped-bitmap pen
                    // and the plain circle pen. It also applies the last thumb drag as the pen
                    // size.
                    this.isPenDrawing = (!this.isPenDrawing);
                    if (this.moveDistance > 0) {
                        // The pen size is a fraction of the track, plus 1, so it is at least 1.
                        // For example, moveDistance 73 on a 146 px track with maxPenSize 15 gives
                        // 7 + 1 = 8.
                        this.penSize = ((int) ((double) this.moveDistance / this.penSizeTrackRect.width * this.maxPenSize) + 1);
                        if (this.isPenDrawing) {
                            int j = 1 + (int) ((double) this.moveDistance / this.penSizeTrackRect.width * ImageSizes.maxSize);
                            int k = (int) ((double) j + ImageSizes.defaultMinSize);
                            this.strokeSmoother.setPadding(k);
                        }
                    }
                }
            } else if (this.isPenColorMode) {
                if (this.panelRect.contains(event.x + this.bounds.x, event.y
                        + this.bounds.y))
                    ;
            } else if (this.isPenMode) {
                // A press that starts on a pressed button is not treated as the start of a stroke.
                for (int i = 0; i < this.buttons.size(); i++) {
                    SignButton localSignButton1 = (SignButton) this.buttons.get(i);
                    if ((localSignButton1.bounds.contains(event.x, event.y))
                            && (localSignButton1.state == 4))
                        return result;
                }
                this.lastX = (event.x - this.displayRect.x);
                this.lastY = (event.y - this.displayRect.y);
                // The circle pen draws straight away. The stamped pen starts a new buffered stroke
                // with speed 0 at the first point.
                if (!this.isPenDrawing) {
                    if (this.signCanvas != null)
                        drawStrokeTo(this.lastX, this.lastY, this.signCanvas);
                } else {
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
            sendPenEvent(event.x, event.y);
        }
        return result;
    }
   

    @Override
    public boolean onTouchUpEvent(TouchUpEvent event) {
        boolean result = true;
        if (!isOutsideView(event.x, event.y)) {
            if (this.viewState == ViewState.NORMAL){
                result = super.onTouchUpEvent(event);
            }else{
                handleTouchAt(event.x, event.y);
                // Touch state is reset after handling, so the next gesture starts clean.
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
                // The page counter shows "current/total" and only once both are known (not -1).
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

    public void saveSignatureFile(String paramString) {
        // Same request as saveSignatureToFile, but for a file the caller already wrote. This one
        // sends the owner page's URL.
        this.isSigned = true;
        this.signaturePath = paramString;
        SignPageRequest localSignPageRequest = new SignPageRequest();
        localSignPageRequest.sessionId = this.senderId;
        localSignPageRequest.pageIndex = ("" + this.currentPage);
        localSignPageRequest.pageKey = getPageKey();
        localSignPageRequest.pageUrl =
                this.getOwnerPage().pageUrl;
        localSignPageRequest.fileName = "signature.png";
        localSignPageRequest.isSignature = true;
        AppLaunchRequest localAppLaunchRequest = new AppLaunchRequest();
        File localFile = new File(this.signaturePath);
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer.append("@signature");
        localStringBuffer.append(".filename");
        localAppLaunchRequest.params.add(localStringBuffer.toString(), "signature.png");
        localStringBuffer.delete(0, localStringBuffer.length());
        localStringBuffer.append("@signature");
        localStringBuffer.append(".data=");
        localStringBuffer.append(localFile.length());
        localAppLaunchRequest.params.add(localStringBuffer.toString(), this.signaturePath);
        localSignPageRequest.appRequest = localAppLaunchRequest;
        MessageDispatcher.getInstance().dispatch(1, localSignPageRequest, GaeaManager.getAppContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycles the drawing bitmap only if it is still live, so recycle is never called twice.
        if ((this.signBitmap != null) && (!this.signBitmap.isRecycled())) {
            this.signBitmap.recycle();
            this.signBitmap = null;
        }
        // Fields are nulled so the view holds no drawing surfaces after destruction.
        this.signCanvas = null;
        this.painter = null;
        this.panelRect = null;
        this.penSizeTrackRect = null;
        this.penSizeButtonRect = null;
        this.lastTouchPoint = null;
        this.colorPanelRect = null;
        this.colorPanelIcon = null;
        this.penSizeThumbRect = null;
        // Buttons release their own resources before the list is dropped.
        if ((this.buttons != null) && (this.buttons.size() > 0)) {
            for (SignButton localSignButton : (ArrayList<SignButton>) this.buttons) {
                if (localSignButton != null)
                    localSignButton.release();
            }
            this.buttons.clear();
            this.buttons = null;
        }
        if ((this.colorSwatches != null) && (this.colorSwatches.size() > 0))
            this.colorSwatches.clear();
        this.colorSwatches = null;
    }
}
