/*
 * Draws and runs a tappable button in the HTML view tree. The constructor sets defaults, applies
 * any StyleManager rule found for the element and reads the node attributes. The first onDraw then
 * re-reads the style sheet and loads the overlay images. onLayout measures the label into the
 * sizes that getDefaultStyle reports. A touch down sets pendingUpdate. A touch up reports whether
 * there is anything to act on. isScrollable consumes the flag and opens a mapped URL or the href,
 * or submits or resets the nearest enclosing FormView or FormGroup.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

public class ButtonElement extends HtmlView2 {

    /**
     * Returns rowIndex for ele 0 and spacing otherwise. onLayout recomputes both, and until it
     * runs spacing still holds the dp(48) set in the constructor.
     */
    @Override
    public int getDefaultStyle(int ele, Context aCtx) {
        return ele == 0 ? rowIndex : spacing;
    }

    public ButtonElement(HtmlNode elm) {
        super(elm);
        flags |= 1;
        checked2 = false;
        href = "";
        iconPath = "";
        highlightColor = Color.rgb(255, 136, 0);
        pressedColor = Color.rgb(255, 136, 0);
        this.scrollX = AppUtil.dp(4);
        this.fixedSize = new Size(-1, -1);
        this.baseFontSize = AppUtil.dp(1);
        // padding must exist before initDefaults runs, because a matching style rule overwrites
        // its four sides in place.
        this.padding = new Padding(12, 16, 12, 16);
        this.spacing = AppUtil.dp(48);
        // initDefaults reads attribute 203 through getAttributes() and calls getPage(), so a page
        // must already be reachable while the constructor runs; readAttributes2 then fills type,
        // href and the disabled flags used by the event handlers.
        initDefaults();
        readAttributes2();
    }

    @Override
    public void initWithParent(HtmlView2 view, Context rc) {
        // The parent-class setup runs first, so loadPadding is called only once the parent is set.
        super.initWithParent(view, rc);
        loadPadding();
    }

    /**
     * Sets the built-in colours and a 50 by 50 corner, then, when a rule exists for this element
     * type, page appId and attribute 203, overrides padding, overlay images, font size, colours,
     * corners and border width from that rule. Each getter is handed the current field. Without a
     * rule the overlay holders stay null until refreshState creates them.
     */
    private void initDefaults() {
        this.cornerX = 50;
        this.cornerY = 50;
        this.backgroundColor = StringResources.defaultColor;
        this.borderColor = StringResources.defaultColor;
        this.styleValue = StringResources.defaultTextColor;
        this.disabledColor = StringResources.defaultDisabledColor;
        this.focusColor = StringResources.defaultFocusColor;
        this.renderMode = StringResources.defaultRenderMode;

        this.widthSpec = AppUtil.scale(1.0d, isScaled());
        HtmlPage2 page = getPage();
        int elementType = StyleManager.getInstance().getElementType(this);
        String id = getAttributes().getString(203, "");
        ViewStyle view = StyleManager.getInstance().findStyleRule(elementType, page.appId, id);
        if (view != null) {
            this.padding.left = view.config.getPaddingLeft(this.padding.left);
            this.padding.top = view.config.getPaddingTop(this.padding.top);
            this.padding.right = view.config.getPaddingRight(this.padding.right);
            this.padding.bottom = view.config.getPaddingBottom(this.padding.bottom);
            this.normalImageUrl = view.config.getOverlayPath();
            this.normalImage = new ImageHolder();
            AppUtil.loadImageHolder(this.normalImageUrl, this.normalImage, this, ImageKind.SYSTEM_COMMON_OVERLAY);
            this.clickImageUrl = view.config.getOverlayClickPath();
            this.clickImage = new ImageHolder();
            AppUtil.loadImageHolder(this.clickImageUrl, this.clickImage, this, ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
            // The value is narrowed through short, so a result outside the short range wraps.
            this.widthSpec = (short) view.config.getFontSizeValue(this.widthSpec, isScaled());
            // scrollX is read with dp(4) as the argument, not with the padding.left just taken
            // from the same rule.
            this.scrollX = view.config.getPaddingLeft(AppUtil.dp(4));
            this.iconPath = normalizeUrl(view.config.getIconPath(""));
            this.styleValue = view.config.getColor(this.styleValue, true);
            this.renderMode = view.config.getBorderColor(this.renderMode, false);
            this.borderColor = view.config.getBorderColor(this.borderColor, false);
            this.paddingValue = view.config.getPaddingValue(this.paddingValue);
            this.cornerX = view.config.getCornerX(this.cornerX);
            this.cornerY = view.config.getCornerY(this.cornerY);
            this.baseFontSize = view.config.getBorderWidth(this.baseFontSize);
            this.pressedColor = view.config.getPressedColor(StringResources.defaultPressedColor, true);
        }
    }

    /**
     * Runs once, on the first onDraw, and re-reads the values from the node's own styleSheet.
     * Several results come from other fields: highlightColor is read with pressedColor passed in,
     * backgroundColor with borderColor, and scaledPadding with paddingValue. It creates the
     * overlay holders if no rule made them, so drawOverlay can dereference both.
     */
    private void refreshState() {
        this.scrollX = this.styleSheet.getPaddingLeft(this.scrollX);
        this.widthSpec = this.styleSheet.getFontSizeValue(this.widthSpec, this.isScaled());
        this.iconPath = normalizeUrl(this.styleSheet.getIconPath(""));
        this.styleValue = this.styleSheet.getColor(this.styleValue, true);
        this.highlightColor = this.styleSheet.getPressedColor(this.pressedColor, true);
        this.backgroundColor = this.styleSheet.getButtonColor(this.borderColor, false);
        this.scaledPadding = this.styleSheet.getPaddingValue(this.paddingValue);
        this.cornerX = this.styleSheet.getCornerX(this.cornerX);
        this.cornerY = this.styleSheet.getCornerY(this.cornerY);
        this.renderMode = styleSheet.getBorderColor(renderMode, false);
        this.baseFontSize = this.styleSheet.getBorderWidth(this.baseFontSize);
        this.normalImageUrl = this.styleSheet.getOverlayPath();
        if (this.normalImage == null) {
            this.normalImage = new ImageHolder();
        }
        AppUtil.loadImageHolder(this.normalImageUrl, this.normalImage, this, ImageKind.SYSTEM_COMMON_OVERLAY);
        this.clickImageUrl = this.styleSheet.getOverlayClickPath();
        if (this.clickImage == null) {
            this.clickImage = new ImageHolder();
        }
        AppUtil.loadImageHolder(this.clickImageUrl, this.clickImage, this, ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
        ImageLoader2 imageLoader = GaeaManager.viewManager;
        // A local holder is always reloaded from localPath; a remote one is fetched by url only
        // while its loaded flag is still false.
        if (this.normalImage.isLocal) {
            this.normalImage.image = imageLoader.loadImage(this.normalImage.localPath, HtmlPage2.getImageContext());
        } else if (!this.normalImage.loaded) {
            this.normalImage.image = imageLoader.loadImage(this.normalImage.url, HtmlPage2.getImageContext());
        }
        if (this.clickImage.isLocal) {
            this.clickImage.image = imageLoader.loadImage(this.clickImage.localPath, HtmlPage2.getImageContext());
        } else if (!this.clickImage.loaded) {
            this.clickImage.image = imageLoader.loadImage(this.clickImage.url, HtmlPage2.getImageContext());
        }
    }

    @Override
    public void onLayout(int offsetX, int maxWidth, int maxHeight, int minHeight, Context rc) {
        this.widthSpec = (short) this.styleSheet.getFontSizeValue(this.widthSpec, this.isScaled());
        this.measureSpec = new TextStyle(this.mode | this.styleSheet.getFontStyle(0) | this.styleSheet.getFontFlags(), this.widthSpec);
        rowIndex = GaeaManager.getDrawer().measureText(this.measureSpec, this.value);
        rowIndex += padding.bottom + padding.top;
        spacing = AppUtil.textHeight(this.measureSpec) + padding.left + padding.right;
    }

    @Override
    public void onDraw(Painter painter, Rect2 bound, Context rc, Callback paintHandler) {
        // menuPos keeps the last drawn bound; the touch-up handler copies its width and height
        // into menuRect.
        this.menuPos.set(bound);
        if (!this.loaded) {
            refreshState();
            this.loaded = true;
        }
        // 1.画背景
        this.drawOverlay(painter, this.menuPos);
        // backgroundColor is recomputed on every draw, and a visible button with either disabled
        // flag set uses focusColor instead.
        this.backgroundColor = this.styleSheet.getButtonColor(this.borderColor, false);
        if (!this.hidden && (disabled || disabled2)) {
            this.backgroundColor = this.focusColor;
        }
        Rect2 textBound = new Rect2(this.menuPos);
        // 文字区域按内边距和边框宽度收缩
        textBound.x += padding.bottom - this.baseFontSize;
        textBound.y += padding.left - this.baseFontSize;
        // The parenthesised sum is subtracted as a whole. With bottom and top padding of 12 and a
        // border width of 1, the width shrinks by 22 and x moves right by 11.
        textBound.width -= padding.bottom + padding.top - this.baseFontSize * 2;
        textBound.height -= padding.left + padding.right - this.baseFontSize * 2;

        // The second argument is scaledPadding while needsRepaint() is true and backgroundColor
        // otherwise.
        painter.drawText(value, (needsRepaint() ? scaledPadding : backgroundColor),
                textBound, this.cornerX, this.cornerY, this.measureSpec, -1);
    }

    // 画背景框、背景图和图标
    private void drawOverlay(Painter painter, Rect2 bound) {
        ImageLoader2 imageLoader = GaeaManager.viewManager;
        int color = this.styleValue;
        int mode = this.renderMode;
        if (!this.hidden && (disabled || disabled2)) {
            color = this.disabledColor;
            mode = StringResources.defaultRenderMode;
        }
        painter.drawBox(bound, needsRepaint() && lastIndex == cachedIndex ? this.highlightColor : color,
                mode, this.scrollX, this.baseFontSize, false, -1.0);
        Rect2 imageBound = new Rect2(bound);
        imageBound.inflate(-AppUtil.strokeInset(this.baseFontSize));
        if (dirty) {
            if (needsRepaint() && lastIndex == cachedIndex && this.clickImage.image != null) {
                painter.drawImage(this.clickImage.image, painter.getPaint(), imageBound, this);
            } else if (this.normalImage.image != null) {
                painter.drawImage(this.normalImage.image, painter.getPaint(), imageBound, this);
            }
        } else if (needsRepaint() && this.clickImage.image != null) {
            painter.drawImage(this.clickImage.image, painter.getPaint(), imageBound, this);
        } else if (this.normalImage.image != null) {
            painter.drawImage(this.normalImage.image, painter.getPaint(), imageBound, this);
        }
        if (this.iconPath != null && this.iconPath.length() > 0) {
            this.icon = imageLoader.loadImage(this.iconPath, HtmlPage2.getImageContext());
        }
        if (this.icon != null) {
            painter.drawImage(this.icon, painter.getPaint(), imageBound, this);
        }
    }

    /**
     * Returns the trimmed attribute 204 read at construction.
     */
    public String getType2() {
        return type;

    }

    /**
     * When dirty, only the field changes: attribute 201 is not updated and no redraw is requested.
     * Otherwise the attribute is synced. An equal-length label such as "OK" to "Go" only redraws,
     * while "OK" to "Cancel" also requests layout. Neither the old nor the new value may be null,
     * since both lengths are read.
     */
    public void setValue(String aValue) {
        if (dirty) {
            this.value = aValue;
            return;
        }
        boolean notEquals = aValue.length() != this.value.length();
        this.value = aValue;
        getAttributes().put(Integer.valueOf(201), this.value);
        if (!notEquals) {
            requestRedraw();
            return;
        }
        RedrawRequest req = new RedrawRequest();
        req.needLayout = true;
        req.needRepaint = true;
        refreshView(req);

    }

    @Override
    public boolean canHandleEvent(ChannelSender event) {
        return true;
    }

    @Override
    public boolean onEvent(TapEvent aEvent) {
        this.pendingUpdate = false;
        requestFocus(true);
        requestRedraw();
        return onPressUp();
    }

    // 消耗掉DOWN事件
    @Override
    public boolean onEvent(TouchDownEvent aEvent) {
        if (!disabled) {
            aEvent.pressTask.downView = this;
            this.pendingUpdate = true;
            requestFocus(true);
            onPressDown();
        }
        return true;
    }

    // 直接处理UP事件
    @Override
    public boolean onEvent(TouchUpEvent aEvent) {
        if (!this.pendingUpdate || isOutsideMenu(aEvent.x, aEvent.y)) {
            return false;
        }
        if (hasScrollParent()) { // 本父本身就是个可滚动件,则放弃处置
            return false;
        }
        aEvent.pressTask.upView = this;
        String className = null;
        if (dirty && this.extraMap != null) {
            // The key is cachedSize as a string, so 3 looks up "3", and an empty entry counts as
            // none.
            className = (String) this.extraMap.get(cachedSize + "");
            if (className != null && className.length() > 0) {

            } else {
                className = null;
            }
        }
        if (className == null &&
                (this.href != null && this.href.length() > 0)) {
            // Only for a plain href press, menuRect takes the touch offset and the size of the
            // last drawn bound.
            this.menuRect.x = aEvent.offsetX;
            this.menuRect.y = aEvent.offsetY;
            this.menuRect.width = this.menuPos.width;
            this.menuRect.height = this.menuPos.height;
        }
        requestRedraw();
        if ((className != null && className.length() > 0) ||
                (this.href != null && this.href.length() > 0)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public boolean onKeyPressed(int aKey, Context rc) {
        handleClick();
        return true;
    }

    private void readAttributes2() {
        readAttributes();
        // tooltip keeps the label first read from the attributes, and onShow restores it.
        this.tooltip = this.value;
        this.type = this.attributes.getString(204, "").trim();
        this.name2 = this.attributes.getString(227, "");
        this.id = this.attributes.getString(228, "");
        this.name = this.attributes.getString(200, "");
        this.hidden = this.attributes.getBoolean(767, false);
        this.disabled = this.attributes.getBoolean(222, false);
        this.disabled2 = this.attributes.getBoolean(215, false);
        this.href = this.attributes.getString(219, "");
        // checked2 becomes true only for the text "true" in any letter case; any other value
        // leaves the false set in the constructor.
        if (this.attributes.getString(252, "").equalsIgnoreCase("true")) {
            this.checked2 = true;
        }
        this.tabIndex = AppUtil.parseShort(this.attributes.getString(234, ""));
        registerSoftKeys();
    }

    /**
     * Does nothing when either disabled flag is set. A non-empty href is opened unless
     * handleDebouncedPopMenu consumes it, and that early return also skips the form step.
     * Otherwise a submit or reset type additionally runs submitOrReset, and type must be exactly
     * lowercase "submit" or "reset".
     */
    private void handleClick() {
        if (disabled || disabled2) {
            return;
        }
        if (this.href != null && this.href.length() > 0) {
            String url = normalizeUrl(this.href);

            if (handleDebouncedPopMenu(url)) {
                return;
            }

            HtmlPage2 page = getPage();
            AttrItem link = createLinkWithDefaults(url, "", "", AppUtil.parseShort(getAttributes().getString(234, "")));
            link.mimeType = charset;
            page.openLink(link, this, false, page.context);
        }
        if (type.equals("submit") || type.equals("reset")) {
            submitOrReset();
        }
    }

    /**
     * Walks up the parents and stops at the first node of type 13, which is cast to FormView, or
     * of type 6, which is cast to FormGroup. A FormView reset calls removeChildren, while a
     * FormGroup calls reset. Returns true for an enabled submit or reset button even when no such
     * ancestor is found.
     */
    private boolean submitOrReset() {
        if (disabled || disabled2
                || (!type.equals("submit") && !type.equals("reset"))) {
            return false;
        }
        // 从父类获得FORM表单
        HtmlView2 node = this.parent;
        while (node != null) {
            if (node.getType() == 13) {
                FormView form = (FormView) node;
                if (type.equalsIgnoreCase("submit")) {
                    form.submit();
                } else if (type.equalsIgnoreCase("reset")) {
                    form.removeChildren();
                }
                break;
            } else if (node.getType() == 6) {
                FormGroup g = (FormGroup) node;
                if (type.equalsIgnoreCase("submit")) {
                    g.submit();
                } else if (type.equalsIgnoreCase("reset")) {
                    g.reset();
                }
                break;
            }
            node = node.getParent();
        }
        return true;
    }

    @Override
    public boolean isDisabled() {
        return this.disabled;
    }

    @Override
    public String getIdentifier() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void onUnload() {
    }

    @Override
    public void onShow() {
        // 重置按钮显示内容
        this.value = this.tooltip;
        AttrMap attrMap = this.getAttributes();
        this.pendingUpdate = false;
        focused = false;
        attrMap.put(Integer.valueOf(201), this.value);
    }

    @Override
    public boolean isBusy() {
        return this.disabled2;
    }

    @Override
    public boolean isScrollable() {
        if (this.pendingUpdate) {
            this.pendingUpdate = false;
            releasePress();
            this.requestRedraw();
            String extra = null;
            if (this.dirty && extraMap != null) {
                extra = (String) this.extraMap.get(this.cachedSize + "");
                if (extra != null && extra.length() > 0) {

                } else {
                    extra = null;
                }
            }
            if (extra != null) {
                HtmlPage2 page = getPage();
                String url = normalizeUrl(extra);
                if (url != null) {
                    AttrItem attr = createLinkWithDefaults(url, "", "", tabIndex);
                    attr.mimeType = charset;
                    page.openLink(attr, this, false, page.context);
                }
            } else if (this.href == null || this.href.length() <= 0) {
                return submitOrReset();
            } else {
                handleClick();
            }
            return true;
        }
        return false;
    }

    @Override
    public String getPlaceholder() {
        return type;
    }

    @Override
    public void release() {
        if (this.normalImage != null) {
            this.normalImage.recycle();
        }
        if (this.clickImage != null) {
            this.clickImage.recycle();
        }
        this.normalImage = null;
        this.clickImage = null;
        this.icon = null;
    }

    public String getValue() {
        return this.value;
    }

    public void performClick() {
        handleClick();
    }

    public void setHref(String aHref) {
        // Attribute 219 is updated too, so the attribute map and the field keep the same href.
        this.href = aHref;
        getAttributes().put(Integer.valueOf(219), this.href);
    }

    public String getHref() {
        return this.href;
    }

    /**
     * Second disabled flag, from attribute 215. It blocks clicks and greys the button like
     * disabled, but touch down only checks disabled.
     */
    private boolean disabled2;
    private String type;
    private String name2;
    private boolean checked2;
    public short tabIndex;
    private int backgroundColor;
    private String iconPath;
    /** The size the button asks for; -1 leaves a side to its content. */
    private Size fixedSize;
    private Drawable icon;
    /**
     * Box colour for a pressed button whose lastIndex matches cachedIndex.
     */
    private int highlightColor;
    private int pressedColor;
    private int disabledColor;
    private int focusColor;
    /**
     * Value passed to drawText while needsRepaint() is true.
     */
    private int scaledPadding;
    private int paddingValue;
    private int cornerX;
    private int cornerY;
    private String normalImageUrl;
    private String clickImageUrl;
    private String href;
    /**
     * Null until a style rule or refreshState creates it, and null again after release.
     */
    private ImageHolder normalImage;
    private ImageHolder clickImage;
    private int borderColor;
    private TextStyle measureSpec;

    private short mode;
    /**
     * Passed as the second TextStyle argument and narrowed through short in initDefaults and
     * onLayout.
     */
    private int widthSpec;

}
