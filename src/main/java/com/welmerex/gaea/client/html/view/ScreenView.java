/*
 * Hosts a GaeaCanvas and, when the canvas mode is 2, two hidden native EditText editors (one
 * single-line, one multi-line) that are moved over a form field's bounds when editing starts.
 * showInput either configures one editor from an InputInfo or, for two field types, hands the
 * field to a WebView loaded on the main handler; hideInput sends the typed text back to the field
 * and hides the editor again. onSizeChanged reads window size changes as first sizing, orientation
 * change or soft keyboard show/hide, and resizes AppConfig2's screen, the canvases and page
 * blocks. While the keyboard is up, block heights shrink by scrollOffset and activePage is
 * remembered; restoreLayout puts the heights back from baseHeight and the blocks' original
 * heights. The editing path reads page.keyboardShown, so setPage must be called before showInput.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import com.amap.api.maps2d.MapView;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.FormField;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.InputInfo;
import com.welmerex.gaea.client.core.event.KeyDownEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.TextEvent;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.util.Iterator;

public class ScreenView extends AbsoluteLayout {
    /**
     * Pixels that content heights were reduced by while the soft keyboard is shown; restoreLayout
     * sets it to -1, and onSizeChanged only takes a new full shrink as the offset when it is not
     * -1 and the keyboard is already flagged.
     */
    public int scrollOffset;
    /**
     * Page whose block heights were last shrunk or grown for the keyboard; restoreLayout uses it
     * to put those heights back.
     */
    public HtmlPage2 activePage;
    /**
     * Android input type flags, copied from InputInfo in showInput and passed to setInputType of
     * the editor being shown.
     */
    private int inputType;
    /**
     * Descriptor of the field being edited (text, style, colour, maxLength, lines, IME action);
     * null until showInput and again after release, and showEditor dereferences it.
     */
    private InputInfo inputInfo;
    /**
     * Page shown in this view, set through setPage; many branches fall back to AppConfig2 or the
     * current page when it is null.
     */
    HtmlPage2 page;
    private static final String TAG = "ScreenView";
    private GaeaCanvas canvas;
    /**
     * Copied from the canvas at construction: mode 2 creates the native editors, mode 1 takes the
     * short resize path in onSizeChanged.
     */
    public int canvasMode;
    MapView amapView;
    public com.baidu.mapapi.map.MapView baiduMapView;
    /**
     * Field that receives the TextEvent and the commit call when editing ends; hideInput clears
     * it.
     */
    public FormField inputCallback;
    public EditText multiLineInput;
    public EditText singleLineInput;
    /**
     * Posts the deferred layout runnables; release sets it to null, so no path that posts to it
     * may run after release.
     */
    private Handler handler = new Handler();
    public boolean pendingFlag = false;
    boolean gmapHidden = false;
    /**
     * View height with no keyboard shown; -1 until onSizeChanged first measures it, then keyboard
     * show and hide are detected by comparing heights against it.
     */
    public int baseHeight = -1;
    /**
     * View type of the root child that keyboard handling resizes; -1 until assigned, and
     * restoreLayout also sends it as the key code of a KeyDownEvent.
     */
    public int actionCode = -1;
    public AbsoluteLayout.LayoutParams defaultLayoutParams = new AbsoluteLayout.LayoutParams(
            0, 0, 0, 0);
    /**
     * Set when the first keyboard shrink from baseHeight is handled and cleared on every
     * non-mode-1 size change.
     */
    public boolean scrolledForKeyboard = false;
    public boolean pendingRedraw = false;
    /**
     * One watcher shared by both editors; showEditor adds it to whichever editor it shows.
     */
    private TextWatcher textWatcher = new TextChangeWatcher(this);
    /**
     * Text of the field being edited; sent to the field in hideInput and reset to an empty string
     * afterwards.
     */
    public String currentText = "";
    /**
     * Bounds of the editor now shown; the keyboard offset for view type 15 is computed from its
     * bottom edge, and restoreLayout resets it.
     */
    public Rect2 inputRect = new Rect2();
    public boolean editing = false;
    /**
     * True while editing happens in the native EditTexts, false while a WebView handles the field;
     * refreshInput and removeWebView depend on it.
     */
    private boolean nativeMode = true;
    /**
     * Chooses the single-line editor over the multi-line one in showEditor; set from InputInfo in
     * showInput.
     */
    public boolean singleLine = false;
    private boolean passwordMode = false;
    private WebView webView;
    /**
     * Created lazily in showInput before loadWebView copies the field bounds into it.
     */
    private Rect2 webViewRect;
    /**
     * When true, restoreLayout sends its KeyDownEvent even on large-screen non-pad devices, then
     * clears it.
     */
    boolean needsRefresh;

    /**
     * The canvas is added first so the editors added after it are drawn on top; only canvas mode 2
     * gets editors.
     */
    public ScreenView(Context context, GaeaCanvas gaeaCanvas) {
        super(context);
        this.inputInfo = null;
        this.canvas = gaeaCanvas;
        this.canvasMode = gaeaCanvas.mode;
        this.addView(gaeaCanvas);
        if (this.canvasMode == 2) {
            this.initInputField();
            this.initTextArea();
        }

    }

    /**
     * Returns the height that the root block holds for its first child of view type 15, or 0 when
     * there is no root view or no such child; for example a type-15 child sized 96 high gives 96.
     */
    private int getPageOffset(HtmlPage2 htmlPage) {
        int offset = 0;
        if (htmlPage.getRootView() != null) {
            BlockView root = (BlockView) htmlPage.getRootView();
            int count = root.children.size();

            for (int i = 0; i < count; ++i) {
                if (((HtmlView2) root.children.get(i)).getViewType() == 15) {
                    offset = root.getChildSize(i).height;
                    break;
                }
            }
        }

        return offset;
    }

    /**
     * Same set-up as the public constructor, but also keeps an AMap view so postAmapLayout and
     * hideMapView can act on it.
     */
    private ScreenView(Context context, GaeaCanvas gaeaCanvas, MapView mapView) {
        super(context);
        this.inputInfo = null;
        this.canvas = gaeaCanvas;
        this.amapView = mapView;
        this.canvasMode = gaeaCanvas.mode;
        this.addView(gaeaCanvas);
        if (this.canvasMode == 2) {
            this.initInputField();
            this.initTextArea();
        }

    }

    /**
     * Factory for a screen that carries an AMap view.
     */
    public static View createWithAmap(Context context, GaeaCanvas gaeaCanvas, MapView mapView) {
        return new ScreenView(context, gaeaCanvas, mapView);
    }

    /**
     * Factory for a screen without a map view.
     */
    public static ScreenView create(Context context, GaeaCanvas gaeaCanvas) {
        ScreenView screenView = new ScreenView(context, gaeaCanvas);
        return screenView;
    }

    /**
     * Same set-up as the public constructor, but keeps a Baidu map view for postBaiduMapLayout and
     * hideMapView.
     */
    private ScreenView(Context context, GaeaCanvas gaeaCanvas, com.baidu.mapapi.map.MapView mapView) {
        super(context);
        this.inputInfo = null;
        this.canvas = gaeaCanvas;
        this.baiduMapView = mapView;
        this.canvasMode = gaeaCanvas.mode;
        this.addView(gaeaCanvas);
        if (this.canvasMode == 2) {
            this.initInputField();
            this.initTextArea();
        }

    }

    /**
     * Factory for a screen that carries a Baidu map view.
     */
    public static ScreenView createWithBaiduMap(Context context, GaeaCanvas gaeaCanvas,
            com.baidu.mapapi.map.MapView mapView) {
        ScreenView screenView = new ScreenView(context, gaeaCanvas, mapView);
        return screenView;
    }

    /**
     * Gives the page, AppConfig2 and both canvases the new height while keeping the page's current
     * width, relays out the target page's root view, then posts a LayoutRunnable. The target is
     * this.page or, when null, the current page of PageManager's current stack; one of them must
     * exist, since its width is read without a null check.
     */
    private void resizeCanvas(int height, int width) {
        HtmlPage2 target = this.page;
        PageManager manager = (PageManager) MessageDispatcher.getInstance()
                .getManager(0);
        if (manager != null && manager.currentStack() != null) {
            if (target == null) {
                target = manager.currentStack().getCurrentPage();
            }
        }

        int pageWidth = target.getPageWidth();
        GaeaManager.getInstance().adjustPageLayout(height, this.page);
        AppConfig2.getInstance().setScreenHeight(height);
        if (this.page != null) {
            this.page.setPageHeight(height);
        }
        GaeaManager.getInstance().selectCanvas(null, this.canvasMode).setSize(pageWidth, height);
        if (GaeaManager.getOverlayCanvas() != null) {
            GaeaManager.getOverlayCanvas().setSize(pageWidth, height);
        }

        // The global screen width is written unless the page is named "left" or "right", so those
        // two pages do not change the width other pages use.
        if (this.page == null || this.page.pageName == null
                || !this.page.pageName.equals("left") && !this.page.pageName.equals("right")) {
            AppConfig2.getInstance().setScreenWidth(pageWidth);
        }

        if (this.page != null) {
            this.page.setPageWidth(pageWidth);
        }

        GaeaManager.getInstance().selectCanvas(null, this.canvasMode).setCanvasWidth(pageWidth);
        if (GaeaManager.getOverlayCanvas() != null) {
            GaeaManager.getOverlayCanvas().setCanvasWidth(pageWidth);
        }

        if (target != null && target.getRootView() != null) {
            int layoutWidth = pageWidth;
            int layoutHeight = height;
            // A popup page is laid out within its own pageRect instead of the full screen size.
            if (target.isPopup) {
                layoutWidth = target.pageRect.width;
                layoutHeight = target.pageRect.height;
            }

            // performLayout runs before resize so the root view is laid out at the new size before
            // it is resized.
            target.getRootView().performLayout(layoutWidth, layoutHeight, -1, -1, GaeaManager.getAppContext());
            target.getRootView().resize(new Size(layoutWidth, layoutHeight), GaeaManager.getAppContext());
        }

        // Posted to run after this size change returns.
        this.handler.post(new LayoutRunnable(this));
    }

    /**
     * Sets a monospace typeface for some font style codes: 24 gives bold (style 1), 48 and 56 give
     * bold italic (3), 32 and 40 give italic (2); any other code leaves the typeface unchanged.
     * For example style 40 skips the first branch, passes the 48/56 test, and lands on italic.
     */
    private void applyFontStyle(int style, EditText text) {
        if (style == 24) {
            text.setTypeface(Typeface.MONOSPACE, 1);
        } else if (style != 56 && style != 48) {
            if (style == 32 || style == 40) {
                text.setTypeface(Typeface.MONOSPACE, 2);
            }
        } else {
            text.setTypeface(Typeface.MONOSPACE, 3);
        }

    }

    // relayoutOnly: only move the editor to the new rect, keeping its content and styling
    private void showEditor(FormField field, Rect2 rect, boolean relayoutOnly) {
        // When InputInfo carries text, the editor takes it; only a null InputInfo text keeps the
        // earlier currentText.
        if ((this.currentText == null || this.currentText.length() <= 0 || !this.currentText.equals(this.inputInfo.text))
                && this.inputInfo.text != null) {
            this.currentText = this.inputInfo.text;
        }

        // Stored before either branch so hideInput and refreshInput know which field is being
        // edited.
        this.inputCallback = field;
        if (this.singleLine) {
            if (this.getChildCount() > 0 && this.singleLineInput != null) {
            }

            // Kept for onSizeChanged, which measures the keyboard offset from the bottom of this
            // rect.
            this.inputRect.set(rect);
            // A relayout only moves the editor; text, filters, style and IME action are left as
            // they are.
            if (!relayoutOnly) {
                this.updateTextSize(true);
                // A length filter is set only when maxLength is positive, so 0 or a negative value
                // means no limit. An earlier filter is cleared then.
                if (this.inputInfo.maxLength > 0) {
                    this.singleLineInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.inputInfo.maxLength)});
                } else {
                    this.singleLineInput.setFilters(new InputFilter[0]);
                }

                this.applyFontStyle(((TextStyle) this.inputInfo.textStyle).fontStyle, this.singleLineInput);
                this.singleLineInput.setTextColor(this.inputInfo.textColor);
                this.singleLineInput.setPadding(1, 0, 0, 0);
                this.singleLineInput.setBackgroundDrawable(null);
                this.singleLineInput.setVisibility(View.VISIBLE);
                this.setFocusable(true);
                this.singleLineInput.setText(this.currentText);
                this.singleLineInput.setSingleLine();
                this.singleLineInput.setWidth(rect.width);
                // Gravity 19 is CENTER_VERTICAL with LEFT in Android's Gravity constants.
                this.singleLineInput.setGravity(19);
                // Maps the field's action name to an EditorInfo IME action; see getImeAction.
                this.singleLineInput.setImeOptions(this.getImeAction(this.inputInfo.imeAction));
            }

            // The cast holds because initInputField always creates an InputTextField for this
            // editor.
            InputTextField inputField = (InputTextField) this.singleLineInput;
            if (field != null) {
                inputField.setCallBack(field);
            }

            // The editor box is AppUtil.dipToPx(7) taller than the field and starts
            // AppUtil.dipToPx(1) higher; if those return 14 and 2, a field at y 100 with height 30
            // gives an editor at y 98 with height 44.
            int width = rect.width;
            int height = AppUtil.dipToPx(7) + rect.height;
            int x = rect.x;
            int y = rect.y - AppUtil.dipToPx(1);
            // Existing AbsoluteLayout params are updated in place and set again, so a relayout
            // after a size change moves and resizes the editor.
            LayoutParams params = (LayoutParams) this.singleLineInput.getLayoutParams();
            if (params == null) {
                new LayoutParams(width, height, x, y);
            } else {
                params.x = x;
                params.y = y;
                params.width = width;
                params.height = height;
                this.singleLineInput.setLayoutParams(params);
            }

            if (!relayoutOnly) {
                // Password masking is applied after the text is set; only the single-line editor
                // can be a password field.
                this.setPasswordType(this.passwordMode, this.singleLineInput, this.inputType);
                // The caret moves to the end only when the editor holds at least as many
                // characters as currentText, because a length filter can shorten the text and
                // setSelection past the end would throw.
                if (this.currentText != null && this.singleLineInput.getText().length() >= this.currentText.length()) {
                    this.singleLineInput.setSelection(this.currentText.length());
                }
            }

            // The editor takes focus before the soft keyboard is requested, since
            // InputMethodManager shows input for the focused view.
            this.singleLineInput.requestFocus();
            // The keyboard is requested only when the page records it as hidden; on large-screen
            // phones the flag is set right here, elsewhere onSizeChanged sets it when the height
            // shrinks. Flag 1 is SHOW_IMPLICIT.
            if (!this.page.keyboardShown) {
                if (AppConfig2.getInstance().largeScreen && AppConfig2.getInstance().getDeviceType().equals("phone")) {
                    this.page.keyboardShown = true;
                }

                ((InputMethodManager) GaeaManager.appContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                        this.singleLineInput, 1);
            }

            // Lets the watcher track text changes while the editor is shown.
            this.singleLineInput.addTextChangedListener(this.textWatcher);
        } else {
            if (this.getChildCount() > 0 && this.multiLineInput != null) {
            }

            this.inputRect.set(rect);
            if (!relayoutOnly) {
                // Multi-line path: same steps as the single-line one, without a length filter and
                // with a fixed number of lines.
                this.updateTextSize(false);
                this.applyFontStyle(((TextStyle) this.inputInfo.textStyle).fontStyle, this.multiLineInput);
                this.multiLineInput.setTextColor(this.inputInfo.textColor);
                this.multiLineInput.setPadding(1, 0, 0, 0);
                this.multiLineInput.setBackgroundDrawable(null);
                this.multiLineInput.setVisibility(View.VISIBLE);
                this.setFocusable(true);
                this.multiLineInput.setText(this.currentText);
                this.multiLineInput.setSingleLine(false);
                this.multiLineInput.setWidth(rect.width);
                // Gravity 51 is TOP with LEFT, so multi-line text starts at the top-left corner.
                this.multiLineInput.setGravity(51);
                this.multiLineInput.setLines(this.inputInfo.lines);
                this.multiLineInput.setImeOptions(this.getImeAction(this.inputInfo.imeAction));
            }

            // The cast holds because initTextArea always creates an InputTextArea for this editor.
            InputTextArea textArea = (InputTextArea) this.multiLineInput;
            if (field != null) {
                textArea.setCallBack(field);
            }

            int width = rect.width;
            int height = AppUtil.dipToPx(7) + rect.height;
            int x = rect.x;
            int y = rect.y - AppUtil.dipToPx(1);
            LayoutParams params = (LayoutParams) this.multiLineInput.getLayoutParams();
            if (params == null) {
                new LayoutParams(width, height, x, y);
            } else {
                params.x = x;
                params.y = y;
                params.width = width;
                params.height = height;
                this.multiLineInput.setLayoutParams(params);
            }

            if (!relayoutOnly) {
                // The multi-line editor is never masked, whatever InputInfo.password says.
                this.setPasswordType(false, this.multiLineInput, this.inputType);
                // Single-line mode and the line count are set again after setInputType, because
                // setInputType can switch single-line mode depending on its flags.
                this.multiLineInput.setSingleLine(false);
                this.multiLineInput.setLines(this.inputInfo.lines);
                if (this.currentText != null && this.multiLineInput.getText().length() >= this.currentText.length()) {
                    this.multiLineInput.setSelection(this.currentText.length());
                }
            }

            this.multiLineInput.requestFocus();
            if (!this.page.keyboardShown) {
                if (AppConfig2.getInstance().largeScreen && AppConfig2.getInstance().getDeviceType().equals("phone")) {
                    this.page.keyboardShown = true;
                }

                ((InputMethodManager) GaeaManager.appContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                        this.multiLineInput, 1);
            }

            this.multiLineInput.addTextChangedListener(this.textWatcher);
        }

    }

    /**
     * Tags the field's WebView with the current mode, copies the field bounds into webViewRect and
     * posts a WebViewLoader on the app's main handler; webViewRect must already exist, which
     * showInput ensures.
     */
    private void loadWebView(FormField field, InputInfo info) {
        WebView existing = (WebView) this.findViewById(90011);
        WebViewTag tag = new WebViewTag(this);
        tag.nativeMode = this.nativeMode;
        info.extra.webView.setTag(tag);
        this.webViewRect.set(info.bounds);
        Handler mainHandler = AppUtil.mainHandler;
        WebViewLoader loader = new WebViewLoader(this, info);
        mainHandler.post(loader);
    }

    /**
     * Replaces the text of the editor chosen by the given info's singleLine flag, not by this
     * view's singleLine field; both editors exist only in canvas mode 2.
     */
    private void setInputText(InputInfo info) {
        if (info.singleLine) {
            this.currentText = info.text;
            this.singleLineInput.setText(this.currentText);
        } else {
            this.currentText = info.text;
            this.multiLineInput.setText(this.currentText);
        }

    }

    /**
     * Unit 0 is COMPLEX_UNIT_PX, so the style's fontSize is taken as pixels; the guard only checks
     * that one of the editors exists.
     */
    private void updateTextSize(boolean singleLineField) {
        if (this.multiLineInput != null || this.singleLineInput != null) {
            if (singleLineField) {
                this.singleLineInput.setTextSize(0, ((TextStyle) this.inputInfo.textStyle).fontSize);
            } else {
                this.multiLineInput.setTextSize(0, ((TextStyle) this.inputInfo.textStyle).fontSize);
            }

        }
    }

    /**
     * Creates the single-line editor hidden (GONE) so it takes no space until showEditor shows it;
     * its editor-action listener gets this view.
     */
    private void initInputField() {
        this.singleLineInput = new InputTextField(GaeaManager.appContext);
        this.addView(this.singleLineInput);
        this.singleLineInput.setVisibility(View.GONE);
        this.singleLineInput.setOnEditorActionListener(new InputEditorActionListener(this));
    }

    /**
     * Creates the multi-line editor hidden, with its own editor-action listener.
     */
    private void initTextArea() {
        this.multiLineInput = new InputTextArea(GaeaManager.appContext);
        this.addView(this.multiLineInput);
        this.multiLineInput.setVisibility(View.GONE);
        this.multiLineInput.setOnEditorActionListener(new AreaEditorActionListener(this));
    }

    /**
     * Returns Android EditorInfo action codes: "go" 2, "search" 3, "send" 4, "next" 5, and 6
     * (DONE) for null, blank, "default" or any other name. Matching is case-sensitive, so "Search"
     * also gives 6.
     */
    int getImeAction(String action) {
        int imeAction = 6;
        if (action != null && action.trim().length() != 0 && !action.equals("default")) {
            if (action.equals("go")) {
                imeAction = 2;
            } else if (action.equals("search")) {
                imeAction = 3;
            } else if (action.equals("next")) {
                imeAction = 5;
            } else if (action.equals("send")) {
                imeAction = 4;
            }

            return imeAction;
        } else {
            return imeAction;
        }
    }

    public GaeaCanvas getCanvas() {
        return this.canvas;
    }

    /**
     * Only logs an error when there is no AMap view; otherwise the layout change is posted to the
     * UI handler.
     */
    public void postAmapLayout(AbsoluteLayout.LayoutParams params) {
        if (amapView == null) {
            Log.e(TAG, "setGmapView(): GmapView is not ready to use!");
        } else {
            AppUtil.getUiHandler().post(new AmapLayoutRunnable(this, params));
        }
    }

    /**
     * The Baidu field is checked for presence, but the runnable receives the map view passed in.
     */
    public void postBaiduMapLayout(AbsoluteLayout.LayoutParams params, com.baidu.mapapi.map.MapView mapView) {
        if (baiduMapView == null) {
            Log.e(TAG, "setGmapView(): GmapView is not ready to use!");
        } else {
            AppUtil.getUiHandler()
                    .post(new BaiduLayoutRunnable(this, mapView, params));
        }
    }

    /**
     * Field types 103 and 147 are handed to a WebView; all others use the native editors. The
     * editing state is stored before showEditor, which reads inputInfo, singleLine, passwordMode
     * and inputType.
     */
    public void showInput(FormField field, InputInfo info) {
        int fieldType = field.getFieldType();
        if (fieldType != 103 && fieldType != 147) {
            this.editing = true;
            this.nativeMode = true;
            this.singleLine = info.singleLine;
            this.passwordMode = info.password;
            this.inputType = info.inputType;
            this.inputInfo = info;
            this.showEditor(field, info.bounds, false);
        } else {
            if (this.webViewRect == null) {
                this.webViewRect = new Rect2();
            }

            this.nativeMode = false;
            this.webView = info.extra.webView;
            this.loadWebView(field, info);
        }

    }

    /**
     * In WebView mode only the orientation-changed flag is raised; in native mode the editor is
     * moved to the new rect, keeping its text and styling and the same field.
     */
    public void refreshInput(Rect2 rect) {
        if (!this.nativeMode) {
            GaeaManager.getInstance().setOrientationChanged(true);
        } else {
            this.showEditor(this.inputCallback, rect, true);
        }

    }

    /**
     * Only the editor text is updated; the rest of the stored InputInfo stays as it was.
     */
    public void setInputInfo(InputInfo info) {
        this.setInputText(info);
    }

    /**
     * Sets or reduces the root-block height kept for every root child of view type 3, not just the
     * first; for example a height of 600 with value 200 and subtract true becomes 400.
     */
    public void setNodeValue(HtmlPage2 htmlPage, int value, boolean subtract) {
        if (htmlPage.getRootView() != null) {
            BlockView root = (BlockView) htmlPage.getRootView();
            int count = root.children.size();

            for (int i = 0; i < count; ++i) {
                if (((HtmlView2) root.children.get(i)).getViewType() == 3) {
                    if (subtract) {
                        root.getChildSize(i).height -= value;
                    } else {
                        root.getChildSize(i).height = value;
                    }
                }
            }
        }

    }

    /**
     * Always goes back to native mode; remove true detaches the WebView, false only hides it so it
     * can be shown again.
     */
    public void removeWebView(boolean remove) {
        this.nativeMode = true;
        if (this.webView != null) {
            if (remove) {
                this.removeView(this.webView);
            } else {
                this.webView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Ends editing in whichever editor is visible, single-line checked first: the field first gets
     * a TextEvent with currentText, then the editor is hidden, then onTextCommit is called with
     * the same text. Field type 100 also has its dropdown closed. Exceptions are printed, and
     * currentText is reset to an empty string even when no editor was visible.
     */
    public void hideInput() {
        try {
            FormField callback;
            TextEvent event;
            if (this.singleLineInput != null && this.singleLineInput.getVisibility() != GONE) {
                callback = this.inputCallback;
                if (this.inputCallback != null) {
                    event = new TextEvent();
                    event.text = this.currentText;
                    this.inputCallback.handleEvent(event);
                }

                this.editing = false;
                this.singleLineInput.setVisibility(GONE);
                if (callback != null) {
                    FormField current = this.inputCallback;
                    String text = this.currentText;
                    int selectionStart = Selection.getSelectionStart(this.currentText);
                    current.onTextCommit(text, null, selectionStart);
                }

                if (this.inputCallback != null && this.inputCallback.getFieldType() == 100) {
                    ((AutoCompleteText) this.inputCallback).setDropdownVisible(false);
                }

                // Clearing the callback means a later refreshInput or hideInput has no field to
                // report to.
                this.inputCallback = null;
            } else if (this.multiLineInput != null && this.multiLineInput.getVisibility() != GONE) {
                callback = this.inputCallback;
                if (this.inputCallback != null) {
                    event = new TextEvent();
                    event.text = this.currentText;
                    this.inputCallback.handleEvent(event);
                }

                this.editing = false;
                this.multiLineInput.setVisibility(GONE);
                if (callback != null) {
                    FormField current = this.inputCallback;
                    String text = this.currentText;
                    int selectionStart = Selection.getSelectionStart(this.currentText);
                    current.onTextCommit(text, null, selectionStart);
                }

                if (this.inputCallback.getFieldType() == 100) {
                    ((AutoCompleteText) this.inputCallback).setDropdownVisible(false);
                }

                this.inputCallback = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.currentText = "";
    }

    /**
     * Like setNodeValue, but changes the viewport height of every root child of view type 3, 22 or
     * 23, each cast to BlockView.
     */
    public void setBlockValue(HtmlPage2 htmlPage, int value, boolean subtract) {
        if (htmlPage.getRootView() != null) {
            BlockView root = (BlockView) htmlPage.getRootView();
            int count = root.children.size();

            for (int i = 0; i < count; ++i) {
                HtmlView2 child = (HtmlView2) root.children.get(i);
                if (child.getViewType() == 3 || child.getViewType() == 23 || child.getViewType() == 22) {
                    if (subtract) {
                        ((BlockView) child).viewportSize.height -= value;
                    } else {
                        ((BlockView) child).viewportSize.height = value;
                    }

                }
            }
        }

    }

    /**
     * The Baidu view is checked before AMap, so only one map is handled per call. Hiding leaves
     * the view in place; closing asks GaeaManager to close the map page and drops the reference,
     * after which the post*Layout methods only log an error.
     */
    public void hideMapView(boolean close) {
        if (this.baiduMapView != null) {
            if (!close) {
                this.baiduMapView.setVisibility(GONE);
            }

            this.gmapHidden = true;
            if (close) {
                GaeaManager.getInstance().closeMapPage(this.page);
                this.baiduMapView = null;
            }
        } else if (this.amapView != null) {
            if (!close) {
                this.amapView.setVisibility(GONE);
            }

            this.gmapHidden = true;
            if (close) {
                GaeaManager.getInstance().closeMapPage(this.page);
                this.amapView = null;
            }
        }

    }

    /**
     * Detaches all child views, including the canvas and editors, and drops the page references;
     * the handler is nulled, so no posting method may be called afterwards.
     */
    public void release() {
        try {
            if (this.getChildCount() > 0) {
                this.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.editing = false;
        this.handler = null;
        this.inputInfo = null;
        this.activePage = null;
        this.page = null;
    }

    /** The height of the page's title bar (its root child of type 15), or 0 without a page. */
    public int getTitleHeight() {
        return this.page == null ? 0 : this.getPageOffset(this.page);
    }

    /** Resolves a path of the shown page (relative, "res:", "sys:"...) to its full local path. */
    public String getFullPath(String path) {
        HtmlPage2 target = this.page != null ? this.page : AppUtil.getCurrentPage();
        return AppUtil.resolvePath(target.appId, path, target.content, target.pushIdentifier, target.pageStack);
    }

    public boolean isEditing() {
        return this.editing;
    }

    public WebView getWebView() {
        return this.webView;
    }

    /**
     * Undoes a keyboard shrink: screen, page and canvases go back to baseHeight, then the block of
     * view type actionCode in activePage gets its original height back. The block height comes
     * from the first root child of that type; if it has none, the last type-3 child seen before it
     * is used.
     */
    public void restoreLayout() {
        BlockView lastBlock = null;
        int blockHeight = 0;
        // Counter and start time are reset before the relayout this method starts.
        HtmlView2.instanceCounter = 0;
        GaeaManager.startTime = System.currentTimeMillis();
        if (this.page != null) {
            this.page.keyboardShown = false;
            this.page.setPageHeight(this.baseHeight);
        }

        AppConfig2.getInstance().setScreenHeight(this.baseHeight);
        GaeaManager.getInstance().selectCanvas(null, this.canvasMode).setSize(
                AppConfig2.getInstance().screenWidth, this.baseHeight);
        if (GaeaManager.getOverlayCanvas() != null) {
            GaeaManager.getOverlayCanvas().setSize(AppConfig2.getInstance().screenWidth,
                    this.baseHeight);
        }

        GaeaManager.getInstance().setOrientationChanged(true);
        // The KeyDownEvent carrying actionCode is sent when a refresh was requested, the screen is
        // not large, or the device is a pad.
        if (this.needsRefresh || !AppConfig2.getInstance().largeScreen
                || AppConfig2.getInstance().getDeviceType().equals("pad")) {
            this.needsRefresh = false;
            this.inputRect.reset();
            KeyDownEvent keyEvent = new KeyDownEvent();
            keyEvent.keyCode = this.actionCode;
            MessageDispatcher.getInstance()
                    .sendEvent((short) 0, keyEvent, GaeaManager.appContext);
        }

        if (this.activePage != null && this.activePage.getRootView() != null) {
            BlockView root = (BlockView) this.activePage.getRootView();
            Iterator iterator = root.children.iterator();

            while (iterator.hasNext()) {
                HtmlView2 child = (HtmlView2) iterator.next();
                if (child.getViewType() == this.actionCode) {
                    blockHeight = ((BlockView) child).originalHeight;
                    break;
                }

                if (child.getViewType() == 3) {
                    lastBlock = (BlockView) child;
                }
            }

            // A block height of 0 or less means no usable match, so the last type-3 block's
            // original height is used instead.
            if (blockHeight <= 0 && lastBlock != null) {
                blockHeight = lastBlock.originalHeight;
            }

            // The root viewport takes the restored screen height from AppConfig2.
            root.viewportSize.height = AppConfig2.getInstance().getScreenHeight();
            BlockView paddedBlock;
            // For action 32, a form whose first child is a CheckableNode is searched instead of
            // the block itself, and the top plus bottom padding of the enclosing block is removed
            // once per checked node; for example 300 with paddings 10 and 10 and one checked node
            // gives 280.
            if (this.actionCode == 32 && lastBlock != null) {
                int count = lastBlock.children.size();
                if (count > 0) {
                    HtmlView2 first = lastBlock.getChild(0);
                    if (first instanceof FormView && ((FormView) first).getChildCount() > 0
                            && ((FormView) first).getChild(0) instanceof CheckableNode) {
                        lastBlock = (BlockView) lastBlock.getChild(0);
                        count = lastBlock.children.size();
                    }

                    paddedBlock = lastBlock;

                    for (int i = 0; i < count; ++i) {
                        if (lastBlock.getChild(i) instanceof CheckableNode
                                && ((CheckableNode) lastBlock.getChild(i)).isChecked()) {
                            if (lastBlock instanceof FormView) {
                                paddedBlock = (BlockView) (lastBlock.getParent());
                            }

                            int top = paddedBlock.padding.top;
                            blockHeight -= paddedBlock.padding.bottom + top;
                        }
                    }
                }
            }

            // For these types the height goes into the view and content sizes that AppUtil returns
            // for actionCode.
            if (this.actionCode == 32 || this.actionCode == 3 || this.actionCode == 22 || this.actionCode == 23) {
                AppUtil.getViewSize(this.activePage, this.actionCode).height = blockHeight;
                AppUtil.getContentSize(this.activePage, this.actionCode).height = blockHeight;
            }

            // Types 15 and 28 are restored through the root's child entries instead, with subtract
            // false so the height is set, not reduced.
            if (this.actionCode == 15 || this.actionCode == 28) {
                this.setBlockValue(this.activePage, blockHeight, false);
                this.setNodeValue(this.activePage, blockHeight, false);
            }
        }

        // Editing ends after heights are restored, so the field is committed against the restored
        // layout.
        this.hideInput();
        // -1 marks that no keyboard offset is applied now.
        this.scrollOffset = -1;
        if (this.page == null || this.page.visibleFlag) {
            this.handler.post(new RestoreLayoutRunnable(this));
        }

    }

    public boolean isNativeMode() {
        return this.nativeMode;
    }

    /**
     * Work is skipped only when the view got shorter at the same width while a set page is neither
     * visible nor flagged for orientation change. Canvas mode 1 just resizes; other modes tell
     * apart full-height growth, width changes, orientation changes and keyboard show/hide, and
     * resize or shift content to match.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if ((oldWidth == 0 || oldHeight == 0) && this.canvasMode != 1 || oldHeight <= height || width != oldWidth
                || this.page == null || this.page.orientationChanged || this.page.visibleFlag) {
            // Mode 1 resizes the canvas directly and posts a ResizeRunnable unless the page has
            // the keyboard up; large-screen non-pad devices always post.
            if (this.canvasMode == 1) {
                if (this.page != null && this.canvas != null) {
                    this.canvas.setSize(width, height);
                    AppConfig2.getInstance().setScreenHeight(height);
                }

                if (this.page == null || !this.page.keyboardShown || AppConfig2.getInstance().largeScreen
                        && !AppConfig2.getInstance().getDeviceType().equals("pad")) {
                    this.handler.post(new ResizeRunnable(this));
                }
            } else {
                // An unchanged width is not an orientation change, so both orientation flags are
                // cleared.
                if (width == oldWidth) {
                    AppConfig2.getInstance().locationEnabled = false;
                    if (this.page != null) {
                        this.page.orientationChanged = false;
                    }
                }

                this.scrolledForKeyboard = false;
                // Once only, the view's global top offset (offset.y) is stored in
                // AppConfig2.apnLoaded; it stays while positive.
                if (AppConfig2.getInstance().apnLoaded <= 0.0F) {
                    Point offset = new Point();
                    Rect visibleRect = new Rect();
                    if (this.getGlobalVisibleRect(visibleRect, offset)) {
                        AppConfig2.getInstance().apnLoaded = (float) offset.y;
                    }
                }

                // The page's raw height and orientation flag take precedence over AppConfig2's
                // when a page is set.
                int rawHeight = AppConfig2.getInstance().getRawHeight();
                if (this.page != null) {
                    rawHeight = this.page.getRawHeight();
                }

                boolean orientationChanged = AppConfig2.getInstance().locationEnabled;
                if (this.page != null) {
                    orientationChanged = this.page.orientationChanged;
                }

                // Reaching the raw height with no orientation change means the view grew back to
                // full size, or is shrinking from it.
                if (!orientationChanged && (height >= rawHeight || oldHeight >= rawHeight)
                        && AppConfig2.getInstance().apnLoaded > 0.0F) {
                    // Computed once: screen height minus the stored top offset minus lbsMode, for
                    // example 1920 - 72 - 0 = 1848.
                    if (this.baseHeight == -1) {
                        this.baseHeight = AppConfig2.getInstance().screenHeight
                                - (int) AppConfig2.getInstance().apnLoaded
                                - AppConfig2.lbsMode;
                    }

                    // Resizes when the view grew to at least the raw height, or shrank while the
                    // page has no keyboard up.
                    if (height >= rawHeight && height > oldHeight
                            || height < oldHeight && this.page != null && !this.page.keyboardShown) {
                        this.resizeCanvas(height, width);
                    }
                } else {
                    int pageWidth = AppConfig2.getInstance().getScreenWidth();
                    if (this.page != null) {
                        pageWidth = this.page.getPageWidth();
                    }

                    // A width grown beyond the page width, or any change from a nonzero earlier
                    // width, is treated as a new screen size.
                    if (!orientationChanged && (width > oldWidth && width > pageWidth || width != oldWidth && oldWidth != 0)) {
                        this.resizeCanvas(height, width);
                    } else {
                        // The very first sizing (old size 0 by 0) defines baseHeight when nothing
                        // set it before.
                        if (this.baseHeight == -1 && oldHeight == 0 && oldWidth == 0) {
                            this.baseHeight = height;
                        }

                        // Orientation change: page, screen and canvases take the new width and
                        // height, and the flags are cleared; page.orientationChanged stays set
                        // while media plays. Without media the keyboard is hidden (flag 2,
                        // HIDE_NOT_ALWAYS) and a KeyboardHideRunnable is posted.
                        if (orientationChanged) {
                            GaeaManager.getInstance().adjustPageLayout(height, this.page);
                            if (this.page != null) {
                                this.page.setRawHeight(
                                        AppConfig2.getInstance().getRawHeight());
                                this.page.setPageWidth(width);
                            }

                            AppConfig2.getInstance().setScreenHeight(height);
                            if (this.page != null) {
                                this.page.setPageHeight(height);
                            }

                            if (this.getCanvas() != null) {
                                this.getCanvas().setSize(width, height);
                            }

                            if (GaeaManager.getOverlayCanvas() != null) {
                                GaeaManager.getOverlayCanvas().setSize(width, height);
                            }

                            if (this.page != null && !GaeaManager.hasPlayingMedia()) {
                                this.page.orientationChanged = false;
                            }

                            AppConfig2.getInstance().locationEnabled = false;
                            if (this.page != null) {
                                boolean keyboardShown = this.page.keyboardShown;
                            }

                            boolean playingMedia = GaeaManager.hasPlayingMedia();
                            if (this.page != null && playingMedia) {
                                AppUtil.adjustForMedia(this.page, playingMedia);
                            } else {
                                if (this.page != null) {
                                    ((InputMethodManager) GaeaManager.appContext
                                            .getSystemService(Context.INPUT_METHOD_SERVICE))
                                            .hideSoftInputFromWindow(this.getWindowToken(), 2);
                                }

                                this.handler.post(new KeyboardHideRunnable(this));
                            }

                            if (this.page != null) {
                                this.page.keyboardShown = false;
                            }
                        } else if ((oldHeight == this.baseHeight || height == this.baseHeight
                                || this.page == null || this.page.keyboardShown) && (oldWidth != width
                                || Math.abs(height - oldHeight) > 5)) {
                            // Action 14 does not resize content: a shrink marks the keyboard shown
                            // and hides the focus screen, a return to baseHeight marks it hidden
                            // and ends editing; large screens skip this.
                            if (14 == this.actionCode) {
                                orientationChanged = AppConfig2.getInstance().locationEnabled;
                                if (this.page != null) {
                                    orientationChanged = this.page.orientationChanged;
                                }

                                if (oldHeight != 0 && !orientationChanged && !AppConfig2.getInstance().largeScreen) {
                                    if (height < oldHeight) {
                                        if (GaeaManager.getInstance().focusScreen != null) {
                                            GaeaManager.getInstance().focusScreen
                                                    .setVisibility(GONE);
                                        }

                                        if (this.page != null) {
                                            this.page.keyboardShown = true;
                                            this.activePage = this.page;
                                        }
                                    } else if (height == this.baseHeight) {
                                        GaeaManager.startTime = System.currentTimeMillis();
                                        if (this.page != null) {
                                            this.page.keyboardShown = false;
                                        }

                                        this.hideInput();
                                    }

                                    this.handler.post(new KeyboardShowRunnable(this));
                                }
                            } else {
                                // Other action codes first give the screen, page and canvas the
                                // new height, using the selected canvas when this view has none.
                                AppConfig2.getInstance().setScreenHeight(height);
                                if (this.page != null) {
                                    this.page.setPageHeight(height);
                                }

                                if (this.getCanvas() != null) {
                                    this.getCanvas().setSize(width, height);
                                } else {
                                    GaeaManager.getInstance().selectCanvas(null,
                                            this.canvasMode).setSize(width, height);
                                }

                                if (oldHeight != 0 && !orientationChanged) {
                                    if (height < oldHeight) {
                                        // the soft keyboard took space: shift the focused content up
                                        HtmlPage2 target = AppUtil.getCurrentPage();
                                        if (this.page != null) {
                                            target = this.page;
                                        }

                                        // With the keyboard already up and an offset applied, the
                                        // offset becomes the whole shrink, for example 1848 - 1100
                                        // = 748.
                                        if (this.page != null && this.page.keyboardShown
                                                && this.scrollOffset != -1) {
                                            this.scrollOffset = oldHeight - height;
                                        } else if (oldHeight == this.baseHeight) {
                                            this.scrolledForKeyboard = true;
                                            if ((this.singleLineInput != null
                                                    && this.singleLineInput
                                                    .getVisibility() == View.VISIBLE || this.multiLineInput != null
                                                    && this.multiLineInput
                                                    .getVisibility() == View.VISIBLE)
                                                    && this.page != null) {
                                                this.page.getActivePage().keyboardShown = true;
                                            }

                                            if (GaeaManager.getInstance().focusScreen != null) {
                                                GaeaManager.getInstance().focusScreen
                                                        .setVisibility(GONE);
                                            }

                                            // For view type 15 while editing, the shrink is
                                            // reduced by the space between the type-15 view's
                                            // bottom and the editor's bottom, plus a margin; with
                                            // shrink 748, bottoms 1700 and 1500 and a margin of
                                            // 20, the offset is 748 - 200 + 20 = 568.
                                            if (this.actionCode == 15 && oldHeight > 0 && oldHeight > height
                                                    && this.editing && target != null) {
                                                Rect2 controlRect = new Rect2();
                                                target.getViewRect(15, controlRect);
                                                this.scrollOffset = oldHeight - height - (controlRect.getBottom() - this.inputRect
                                                        .getBottom()) + AppUtil.scaleSize(10);
                                            } else {
                                                // Otherwise the title height is kept on screen: a
                                                // shrink of 748 with a 96-pixel title gives 652.
                                                this.scrollOffset = oldHeight - height
                                                        - this.getPageOffset(target);
                                            }

                                            // A popup does not need the space below its bottom
                                            // edge; with oldHeight 1848 and popup bottom 1600, 248
                                            // more is taken off.
                                            if (target.isPopup) {
                                                this.scrollOffset -= oldHeight - target.pageRect.getBottom();
                                            }
                                        }

                                        if (target.getRootView() != null) {
                                            BlockView root = (BlockView) target.getRootView();
                                            // Types 15 and 28 shrink through the root's child
                                            // entries; any other action code shrinks the view and
                                            // content sizes AppUtil returns.
                                            if (this.actionCode != 15 && this.actionCode != 28) {
                                                AppUtil.getViewSize(target, this.actionCode).height -= this.scrollOffset;
                                                AppUtil.getContentSize(target, this.actionCode).height -= this.scrollOffset;
                                            } else {
                                                this.setBlockValue(target, this.scrollOffset, true);
                                                this.setNodeValue(target, this.scrollOffset, true);
                                            }

                                            root.viewportSize.height = height;
                                            if (this.actionCode == 32) {
                                            }

                                            // Remembered so restoreLayout and the growth branch
                                            // below undo the change on this page.
                                            this.activePage = target;
                                        }
                                    } else if (height == this.baseHeight) {
                                        ((InputMethodManager) GaeaManager.appContext
                                                .getSystemService(Context.INPUT_METHOD_SERVICE))
                                                .hideSoftInputFromWindow(
                                                        this.getWindowToken(), 2);
                                        this.restoreLayout();
                                        return;
                                    } else if (this.activePage != null && this.activePage.getRootView() != null) {
                                        this.scrollOffset = height - oldHeight;
                                        BlockView root = (BlockView) this.activePage.getRootView();
                                        Iterator iterator = root.children.iterator();

                                        while (iterator.hasNext()) {
                                            HtmlView2 child = (HtmlView2) iterator.next();
                                            if (child.getViewType() == this.actionCode && child instanceof PullRefreshContainer) {
                                                ((PullRefreshContainer) child).viewportSize.height += this.scrollOffset;
                                                break;
                                            }
                                        }

                                        root.viewportSize.height = height;
                                        AppUtil.getContentSize(this.activePage, this.actionCode).height += this.scrollOffset;
                                    }
                                }

                                // Old height, new height and offset are copied into the runnable,
                                // so later changes to scrollOffset do not affect the posted scroll
                                // step.
                                int previousHeight = oldHeight;
                                int newHeight = height;
                                int offset = this.scrollOffset;
                                this.handler.post(new ScrollAdjustRunnable(this, previousHeight, newHeight, offset));
                            }
                        }
                    }
                }
            }
        }
    }

    public void setGmapViewHide(boolean hide) {
        this.gmapHidden = hide;
    }

    /**
     * Must be called before showInput, which reads this page's keyboard flag without a null check.
     */
    public void setPage(HtmlPage2 htmlPage) {
        this.page = htmlPage;
    }

    /**
     * A password field gets the masking transformation before its input type is set; otherwise
     * only the input type changes.
     */
    public void setPasswordType(boolean password, EditText text, int inputType) {
        if (password) {
            text.setTransformationMethod(PasswordTransformationMethod.getInstance());
            text.setInputType(inputType);
        } else {
            text.setInputType(inputType);
        }

    }
}
