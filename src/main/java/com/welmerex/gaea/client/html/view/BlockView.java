package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point2;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.core.event.ClosePageRequest;
import com.welmerex.gaea.client.core.event.ScrollGestureEvent;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.AppOpenRequest;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.EdgeSwipeEvent;
import com.welmerex.gaea.client.core.event.ForwardEvent;
import com.welmerex.gaea.client.core.event.KeyboardHideEvent;
import com.welmerex.gaea.client.core.event.KeyboardShowEvent;
import com.welmerex.gaea.client.core.event.LongPressEvent;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.PressEvent;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.ScrollSyncEvent;
import com.welmerex.gaea.client.core.event.SwipeEvent;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.ElementFactory;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.HtmlParser;
import com.welmerex.gaea.client.html.node.TagTypes;
import com.welmerex.gaea.client.html.view.list.ListDataItem;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapUtils;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mozilla.javascript.Function;

public class BlockView extends HtmlView2 {
    /**
     * Fill mode for the normal background image, resolved once on the first draw from the style
     * sheet with topBorderWidth as fallback, and passed to drawDrawable in drawBackgroundImage.
     */
    public int resolvedTopBorder;
    /**
     * Fill mode for the pressed image, resolved on the first draw from the style sheet with
     * bottomBorderWidth as fallback.
     */
    public int resolvedBottomBorder;
    /**
     * Edge-swipe zones for a body: the left script runs only when the swipe point's x is below
     * leftScrollLimit, the right one only when it is beyond the screen width minus
     * rightScrollLimit. At 0 the left zone is empty.
     */
    public int leftScrollLimit;
    public int rightScrollLimit;
    public HashMap cachedAttrs;
    public HashMap cacheMap;
    public int pendingRow;
    /**
     * Corner radius from the style sheet (defaultCornerRadius when unset), used for the stroked
     * border, the pressed fill and the round clip of background images; types 29 and 31 round
     * their fills by dialogOffset instead.
     */
    public int cornerRadius;
    /**
     * Resolved on the first draw; 0 makes drawBackground skip the fill.
     */
    public int backgroundColor;
    public int strokeColor;
    /**
     * When positive, drawBorder strokes a single outline and the four side widths are ignored;
     * background and images are then drawn in a rect inset by minus AppUtil.borderInset of it.
     */
    public int strokeWidth;
    /**
     * Per-side border widths, drawn as filled strips only while strokeWidth is 0.
     */
    public int borderLeftWidth;
    public int borderRightWidth;
    public int borderTopWidth;
    public int borderBottomWidth;
    /**
     * Cleared on each touch-down and counted by isTouching.
     */
    protected boolean captured;
    /**
     * Drawable of a remote background image: taken from the cache in loadImageUrl or loaded from
     * the file written in onBytesReceived. While it is null, drawBackgroundImage shows the style's
     * default image in its place.
     */
    public Drawable bgDrawable;
    /**
     * Set as soon as loadImageUrl sees a remote url.
     */
    boolean isRemoteLoading;
    public int fontSize;
    /**
     * Corner radius for types 29 and 31 (getDialogRadius on the first draw, getDialogCornerRadius
     * in loadStyleFlags); an IconView with a positive value has its image rounded by it.
     */
    public int dialogOffset;
    /**
     * Values from the class style rule read in applyStyleFromConfig; they serve only as fallbacks
     * when the block's own style sheet leaves the matching property unset.
     */
    public int defaultCornerRadius;
    public int bgColorIndex;
    public int defaultBorderColor;
    /**
     * Per-side border widths from the style rule, the fallbacks for borderLeftWidth and its
     * siblings.
     */
    public int borderLeftSpec;
    public int borderRightSpec;
    public int borderTopSpec;
    public int borderBottomSpec;
    public int textColor;
    public int defaultPressedColor;
    /**
     * Background image from the style rule, the fallback passed to styleSheet.getBackgroundImage.
     */
    public String bgImageUrl;
    public boolean checked;
    public boolean dragging;
    public boolean touchHandled;
    public boolean enabled;
    /**
     * Parser of the last setInnerHtml2 call; once set, wrapInnerHtml takes the opening tag from
     * its source instead of from the node.
     */
    public HtmlParser innerHtmlParser;
    /**
     * Attribute 216, read in loadStyleStrings and again in loadStyleFlags; a non-empty value lets
     * a press, tap or release open a link through openLink.
     */
    public String actionUrl;
    public String targetUrl;
    /**
     * Set when a press lands on the block itself; the pressed colour and the pressed image are
     * drawn only while it is true.
     */
    public boolean bgVisible;
    public boolean scrolling = false;
    /**
     * Each zero-length array serves only as the monitor for one of the three parallel lists:
     * children, childPositions and childSizes.
     */
    private byte[] childLockBytes = new byte[0];
    private byte[] positionLockBytes = new byte[0];
    private byte[] sizeLockBytes = new byte[0];
    protected int defaultLineHeight = 48;
    protected boolean needsInit = false;
    /**
     * Vertical shift of a footer (type 15 or 28): drawing and hit tests add it to the footer's y.
     * A keyboard show makes it negative to lift the footer; a keyboard hide sets it back to 0.
     */
    public int footerOffset = 0;
    /**
     * Bounds the block was last drawn at, set near the end of onDraw.
     */
    public Rect2 clipRect = new Rect2();
    /**
     * Scratch rectangle for visibility tests: onDraw fills it with the visible part of the block,
     * then drawChildBlocks overwrites it per child, so onDraw reads it only before the children
     * are drawn.
     */
    public Rect2 measuredRect = new Rect2();
    /**
     * Canvas clip intersected with the block's rectangle; when it is non-empty, onDraw saves the
     * canvas and clips to it.
     */
    public Rect2 clipBounds = new Rect2();
    /**
     * The block's full rectangle at its last draw; canHandleTouch hands it out for blocks other
     * than the body.
     */
    public Rect2 scrollBounds = new Rect2();
    /**
     * Script names for edge swipes, run by onEvent(EdgeSwipeEvent) on a body.
     */
    protected String leftScrollScript = "";
    protected String rightScrollScript = "";
    public int hoverIndexUnused = -1;
    public int focusIndexUnused = -1;
    /**
     * When true, onEvent(ForwardEvent) hands a forwarded event to the body's active CheckableNode
     * instead of the body.
     */
    public boolean containsCheckable = false;
    protected final int defaultSize;
    public int zIndex2;
    /**
     * When false, loadImageUrl never takes an image from the cache and onBytesReceived records no
     * cache entry, though the file is still written.
     */
    public boolean useCache;
    /**
     * Resolved url of the background image; after a download it is replaced by the local path in
     * the image cache directory.
     */
    String imageUrl;
    /**
     * True when imageUrl starts with a remote or cache prefix; such images are drawn from
     * bgDrawable rather than fetched by the image loader at draw time.
     */
    boolean isUrlResource;
    ClickMode clickMode;
    public OverflowMode overflowMode;
    public ArrayList children;
    /**
     * Size of the laid-out content, padding included, as set at the end of layoutChildren.
     */
    public Size contentSize;
    /**
     * Visible size of the block; a positive width makes getMeasuredSize report it instead of the
     * content size and makes layoutChildren use its width as the content width.
     */
    public Size viewportSize;
    public Size minSize;
    public Size maxSize;
    /**
     * Turned off for headers and footers by the root's onMeasure.
     */
    public boolean scrollbarVisible;
    public boolean touchMoved;
    /**
     * True when the pressed image resolves to an existing local file; with pressedColor it decides
     * whether a press on the block shows feedback.
     */
    public boolean bgFileExists;
    /**
     * Scripts run by fireScrollScript for swipes of direction 21 and 22.
     */
    protected String rightToLeftScrollScript;
    protected String leftToRightScrollScript;
    /**
     * Opacity resolved on the first draw from the style sheet with opacity as fallback; passed as
     * the alpha to the fills.
     */
    public float scale;
    public float opacity;
    /**
     * Colour drawn over the block while it is pressed; 0 means no pressed colour.
     */
    public int pressedColor;
    /**
     * Local path of the pressed image, normalized against attribute 287.
     */
    public String imagePath;
    public String imageNameUnused;
    /**
     * Keyboard height last applied by onEvent(KeyboardShowEvent); non-zero means content is
     * already shifted, so the next show adds only the difference and keeps savedScrollOffset.
     */
    public int lastScrollDelta;
    /**
     * Vertical scroll of the content, added to each child's y; layoutChildren keeps it between
     * viewport height minus content height and 0, so in range it is 0 or negative.
     */
    public int scrollOffsetY;
    /**
     * Extra horizontal offset added to child rectangles only by the tap hit test.
     */
    public int contentPaddingX;
    /**
     * Scroll offset to return to, saved before a keyboard show or scroll sync moves the content
     * and restored by the keyboard hide and restoreScroll.
     */
    public int savedScrollOffset;
    /**
     * Where the current touch went down and where it was last seen, in block coordinates; both
     * reset on each touch-down.
     */
    public Point3 pressPoint;
    public Point3 lastPoint;
    /**
     * One list per laid-out row, holding the row's children for which belongsToRow is true;
     * cleared before each layout.
     */
    public ArrayList rowGroups;
    /**
     * Cached position and size of each child, kept index for index with children; positions are
     * relative to the content origin.
     */
    public ArrayList childPositions;
    public ArrayList childSizes;
    /**
     * Read from the style rule, then overridden on the first draw by the block's own style sheet.
     */
    public boolean overflowHidden;
    /**
     * Fallback fill modes (default 1) for the normal and pressed background images.
     */
    public int topBorderWidth;
    public int bottomBorderWidth;

    public BlockView(HtmlNode node) {
        super(node);
        defaultSize = 30;
        zIndex2 = -1;
        useCache = false;
        imageUrl = "";
        isUrlResource = true;
        clickMode = ClickMode.NOCLICK;
        padding = new Padding();
        overflowMode = OverflowMode.OVERFLOW_VISIABLE;
        children = new ArrayList<>();
        contentSize = new Size(0, 0);
        viewportSize = new Size(0, 0);
        minSize = new Size(0, 0);
        maxSize = new Size(0, 0);
        scrollbarVisible = true;
        loaded = false;
        touchMoved = false;
        bgFileExists = false;
        rightToLeftScrollScript = "";
        leftToRightScrollScript = "";
        scale = 1.0F;
        opacity = 1.0F;
        pressedColor = 0;
        imagePath = "";
        imageNameUnused = "";
        lastScrollDelta = 0;
        scrollOffsetY = 0;
        contentPaddingX = 0;
        savedScrollOffset = 0;
        pressPoint = new Point3();
        lastPoint = new Point3();
        padding = new Padding();
        rowGroups = new ArrayList<>();
        childPositions = new ArrayList<>();
        childSizes = new ArrayList<>();
        overflowHidden = false;
        topBorderWidth = 1;
        bottomBorderWidth = 1;
        // Order matters: the rule defaults are read first and write into the padding object
        // created above; loadStyleStrings then reads the action and target attributes from the
        // node.
        applyStyleFromConfig();
        loadStyleStrings();
    }

    private void loadStyleStrings() {
        AttrMap attrs = getAttributes();
        int typeCode = getType();
        // Types 4, 33, 29, 31, 10 and 9 read the link target and action; the root (type 1) instead
        // copies its background sound settings to the page; other types read nothing.
        if (typeCode != 4 && typeCode != 33 && typeCode != 29 && typeCode != 31 && typeCode != 10 && typeCode != 9) {
            if (typeCode == 1) {
                // Attributes 751, 764 and 786 are stored on the page as they are, with empty or
                // false defaults.
                getPage().bgSound = attrs.getString(751, "");
                getPage().bgSoundLoop = attrs.getString(764, "");
                getPage().bgSoundAutoPlay = attrs.getBoolean(786, false);
            }
        } else {
            targetUrl = getAttributes().getString(234, "");
            actionUrl = attrs.getString(216, "");
            if (actionUrl != null && actionUrl.length() > 0) {
                // Bit 1 of eventFlags is set only when an action url is present; it is never
                // cleared here.
                eventFlags |= 1;
            }
        }
    }

    private void loadImageUrl() {
        // The url is resolved from the style sheet's background image, with bgImageUrl as
        // fallback, then classified by its prefix.
        imageUrl = resolveUrl(styleSheet.getBackgroundImage(bgImageUrl));
        isUrlResource = imageUrl.startsWith("http")
                || imageUrl.startsWith("ftp://")
                || imageUrl.startsWith("sftp://")
                || imageUrl.startsWith("cache@")
                || imageUrl.startsWith("directurl:");
        // Only remote or cache urls are fetched here; a local path is read by the image loader in
        // drawBackgroundImage at draw time.
        if (isUrlResource) {
            isRemoteLoading = true;
            // A cached copy is used only when useCache is set: the url becomes the cache path and
            // the drawable is loaded once, synchronously.
            if (FileUtil.isFileCached(imageUrl, ActionEvent.imageCacheDir) && useCache) {
                String name = AppUtil.encodeFileName(FileUtil.getFileName(imageUrl));
                imageUrl = ActionEvent.imageCacheDir + name;
                if (bgDrawable == null) {
                    bgDrawable = ImageLoader2.getInstance().getDrawable(imageUrl, HtmlPage2.getActivity());
                }
            } else if (imageUrl.startsWith("directurl:")) {
                // For a directurl: url the 10-character prefix is cut off and the rest requested
                // through the connection manager, with this view as the receiver.
                ViewManager.getInstance().addPendingView(this);
                String url = imageUrl.substring(10);
                ConnectManager2.instance.sendUrlRequest(url, this, "", getPage(), 107);
            } else {
                // Otherwise a background binary request carries the url, app id, charset and, when
                // set, the page's push identifier and channel id; no progress is shown, it cannot
                // be cancelled and it is not retried. The bytes arrive in onBytesReceived.
                HtmlPage2 page = getPage();
                // download directly
                AppOpenRequest req = new AppOpenRequest(page.appId, 6);
                req.showProgress = false;
                req.background = true;
                req.cancelable = false;
                req.page = page;
                req.hostId = req.page.hostId;
                req.listener = this;
                req.binaryResponse = true;
                req.retryCount = 0;
                req.params.put("url", imageUrl);
                req.params.put("appid", req.page.appId);
                if (req.page != null && req.page.pushIdentifier.length() > 0) {
                    req.params.put("pushidentifier", req.page.pushIdentifier);
                }
                if (req.page != null && req.page.channelId.length() > 0) {
                    req.params.put("channelid", req.page.channelId);
                }
                if (page.charset.length() > 0) {
                    req.params.put("charset", page.charset);
                }
                // The view is registered as pending before the request is posted to the main
                // handler.
                ViewManager.getInstance().addPendingView(this);
                AppUtil.handler.post(new ImageRequestRunnable(this, req));
            }
        }
    }

    /**
     * Maps the node's tag type to the closing tag that wrapInnerHtml appends; any unlisted type
     * closes as </div>.
     */
    private String getClosingTag() {
        String sb;
        switch (node.getTagType()) {
            case 3:
                sb = "</body>";
                break;
            case 4:
                sb = "</div>";
                break;
            case 14:
                sb = "</header>";
                break;
            case 15:
                sb = "</footer>";
                break;
            case 22:
                sb = "</leftcontainer>";
                break;
            case 23:
                sb = "</rightcontainer>";
                break;
            case 25:
                sb = "</slidingcontainer>";
                break;
            case 29:
                sb = "</fix>";
                break;
            case 31:
                sb = "</dialog>";
                break;
            case 32:
                sb = "</page>";
                break;
            case 33:
                sb = "</ediv>";
                break;
            default:
                sb = "</div>";
                break;
        }
        return sb;
    }

    /**
     * Draws each child in its cached rectangle offset by baseX and baseY, or hides it when that
     * rectangle falls outside visibleRect. childRect is overwritten for every child and ends up
     * holding the last one's rectangle.
     */
    private void drawChildBlocks(int count, Rect2 childRect, int baseX, int baseY, Painter p, Rect2 rect,
            Context context, Callback event, int typeCode, Rect2 visibleRect) {
        for (int i = 0; i < count; i++) {
            Size size;
            // Layout may not have produced an entry for every child yet; a missing size or
            // position counts as zero and is not stored.
            if (getChildSizeCount() > i) {
                size = getChildSize(i);
            } else {
                size = new Size();
            }
            Point2 pos;
            if (getPositionCount() > i) {
                pos = getPosition(i);
            } else {
                pos = new Point2();
            }
            HtmlView2 child = getChild(i);
            if (child != null) {
                // Footers are drawn shifted by their footerOffset, the same shift the touch
                // handlers use.
                if (child.getType() == 15) {
                    BlockView footer = (BlockView) child;
                    childRect.x = pos.x + baseX;
                    int top = pos.y + baseY;
                    childRect.y = footer.footerOffset + top;
                    childRect.width = size.width;
                    childRect.height = size.height;
                } else {
                    childRect.x = pos.x + baseX;
                    childRect.y = pos.y + baseY;
                    childRect.width = size.width;
                    childRect.height = size.height;
                }
                // measuredRect receives the visible part of the child; an empty result means the
                // child is off screen.
                Rect2.intersect(childRect, visibleRect, measuredRect);
                // On the root, children of types 28 and 30 are skipped here: drawChildren and the
                // type-30 loop in onDraw draw them after the rest.
                if (typeCode != 1 || child.getType() != 28 && child.getType() != 30) {
                    if (measuredRect.width > 0 && measuredRect.height > 0) {
                        // A child inside the visible area but marked invisible is only told it is
                        // hidden.
                        if (child.isVisible()) {
                            child.onDraw(p, childRect, context, event);
                        } else {
                            child.onHidden();
                        }
                    } else {
                        // Off-screen children are marked invisible and not on screen; media views
                        // pause and auto-play views stop, so nothing keeps playing out of sight.
                        child.setVisible(false);
                        child.onScreen = false;
                        child.onHidden();
                        if (child instanceof MediaView) {
                            ((MediaView) child).pause();
                        } else if (child instanceof AutoPlayView) {
                            AutoPlayView autoPlayView = (AutoPlayView) child;
                            autoPlayView.stopAutoPlay();
                            autoPlayView.playing = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears under the size lock; an exception is printed, not rethrown. clearChildren below works
     * the same way on the child list.
     */
    public void clearChildSizes() {
        if (childSizes != null) {
            try {
                synchronized (sizeLockBytes) {
                    childSizes.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearChildren() {
        if (children != null) {
            try {
                synchronized (childLockBytes) {
                    children.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the style rule matching the block's type, app and class (attribute 203) into the
     * default fields; the block's own style sheet overrides them later in loadStyleFlags and on
     * the first draw. Types outside the list read nothing.
     */
    public void applyStyleFromConfig() {
        int typeCode = getType();
        switch (typeCode) {
            case 1:
            case 3:
            case 4:
            case 9:
            case 10:
            case 14:
            case 15:
            case 18:
            case 22:
            case 23:
            case 29:
            case 31:
            case 33:
                {
                    HtmlPage2 page = getPage();
                    AttrMap attrs = getAttributes();
                    String className = attrs.getString(203, "");
                    ViewStyle viewStyle = StyleManager.getInstance().findStyleRule(typeCode, page.appId, className);
                    // A root inside a frame whose page has a body image looks up the rule keyed
                    // 709 instead of its type.
                    if (typeCode == 1 && page.inFrame && page.hasBodyImage) {
                        viewStyle = StyleManager.getInstance().findStyleRule(709, page.appId, className);
                    }
                    // Without a matching rule every default keeps its field value: 0, the
                    // constructor values, or the fresh padding.
                    if (viewStyle != null) {
                        // Passing -1 as default leaves a side the rule does not set at -1.
                        padding.top = viewStyle.style.getPaddingTop(-1);
                        padding.right = viewStyle.style.getPaddingRight(-1);
                        padding.bottom = viewStyle.style.getPaddingBottom(-1);
                        padding.left = viewStyle.style.getPaddingLeft(-1);
                        defaultBorderWidth = viewStyle.style.getBorderWidth(0);
                        // Border and outline colours fall back to gray (170, 170, 170) when the
                        // rule sets none.
                        defaultBorderColor = viewStyle.style.getBorderColor(Color.rgb(170, 170, 170), false);
                        defaultCornerRadius = viewStyle.style.getBorderRadius(0);
                        bgColorIndex = viewStyle.style.getBackgroundColor(0, true);
                        textColor = viewStyle.style.getOutlineColor(Color.rgb(170, 170, 170), false);
                        topBorderWidth = viewStyle.style.getBackgroundFillMode(1);
                        bottomBorderWidth = viewStyle.style.getPressedFillMode(1);
                        opacity = viewStyle.style.getOpacity(1.0F);
                        defaultPressedColor = viewStyle.style.getPressedColor(0, false);
                        borderLeftSpec = viewStyle.style.getBorderLeftWidth(0);
                        borderRightSpec = viewStyle.style.getBorderRightWidth(0);
                        borderTopSpec = viewStyle.style.getBorderTopWidth(0);
                        borderBottomSpec = viewStyle.style.getBorderBottomWidth(0);
                        bgImageUrl = viewStyle.style.getBackgroundImage("");
                        // text-valign is copied from the rule only when the block's own style
                        // sheet has none, so the element's own value wins.
                        String valign = viewStyle.style.getProperty("text-valign");
                        String ownValign = styleSheet.getProperty("text-valign");
                        if (ownValign == null || ownValign.length() == 0) {
                            styleSheet.setProperty("text-valign", valign);
                        }
                        overflowHidden = viewStyle.style.getOverflowHidden(false);
                        // A pressed image is resolved against attribute 287; bgFileExists is true
                        // only when the resulting path is an existing file.
                        String pressedImage = viewStyle.style.getPressedImage();
                        if (pressedImage != null && pressedImage.length() > 0) {
                            imagePath = normalizeUrl(pressedImage, attrs.getString(287, ""));
                            bgFileExists = new File(imagePath).exists();
                        }
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Built from the node on the first call and cached; setInnerHtml2 replaces the cache with the
     * new content.
     */
    public String getHtmlText() {
        if (htmlText == null) {
            htmlText = AppUtil.nodeToHtml(node);
        }
        return htmlText;
    }

    public Size getMinSize() {
        return minSize;
    }

    public Size getMaxSize() {
        return maxSize;
    }

    @Override
    public int getMeasuredSize(int axis, Context context) {
        // Axis 0 is width, any other axis height. The viewport wins whenever its width is
        // positive: with viewport 320x480 and content 320x900, axis 1 gives 480; with viewport 0x0
        // it gives 900.
        return viewportSize.width > 0 ? axis == 0 ? viewportSize.width : viewportSize.height
                : axis == 0 ? contentSize.width : contentSize.height;
    }

    /** The same size as {@link #getMeasuredSize}, for callers that ask a view for its size under this name. */
    @Override
    public int getDefaultStyle(int axis, Context context) {
        return getMeasuredSize(axis, context);
    }

    /**
     * Hands a touch to a pull-refresh child first, in the child's own coordinates as the hit tests
     * below place it (a body under a title bar starts below the bar), a press only when it lands on
     * the child; the event is given back unshifted.
     */
    private boolean dispatchToRefreshChild(HtmlView2 child, int index, TouchDownEvent event) {
        Point2 origin = refreshChildOrigin(index);
        // a press above or below the container (on a header or footer) goes to the view it lands on
        Size size = getChildSizeCount() > index ? getChildSize(index) : new Size();
        if (event.y < origin.y || event.y >= origin.y + size.height) {
            return false;
        }
        // The shift is undone after the call so the caller's later hit tests still see the block's
        // coordinates.
        event.x -= origin.x;
        event.y -= origin.y;
        boolean handled = child.onEvent(event);
        event.x += origin.x;
        event.y += origin.y;
        return handled;
    }

    /**
     * Moves and releases are passed without a bounds check, so the container sees them even
     * outside its rectangle and decides itself whether to take them.
     */
    private boolean dispatchToRefreshChild(HtmlView2 child, int index, TouchMoveEvent event) {
        Point2 origin = refreshChildOrigin(index);
        event.x -= origin.x;
        event.y -= origin.y;
        boolean handled = child.onEvent(event);
        event.x += origin.x;
        event.y += origin.y;
        return handled;
    }

    private boolean dispatchToRefreshChild(HtmlView2 child, int index, TouchUpEvent event) {
        Point2 origin = refreshChildOrigin(index);
        event.x -= origin.x;
        event.y -= origin.y;
        boolean handled = child.onEvent(event);
        event.x += origin.x;
        event.y += origin.y;
        return handled;
    }

    /**
     * Child origin in this block's coordinates: cached position plus left padding across and the
     * scroll offset down. Example: position (0, 44) with scrollOffsetY -100 gives (padding.left,
     * -56).
     */
    private Point2 refreshChildOrigin(int index) {
        Point2 pos = getPositionCount() > index ? getPosition(index) : new Point2();
        return new Point2(pos.x + padding.left, pos.y + scrollOffsetY);
    }

    public Point2 getPositionOf(HtmlView2 view) {
        // Matches by identity over the position count; a view that is not a child, or lies beyond
        // the cached positions, gets a fresh (0, 0).
        int size = childPositions.size();
        Point2 pos;
        for (int i = 0; i < size; i++) {
            if (getChild(i) == view) {
                pos = getPosition(i);
                return pos;
            }
        }
        pos = new Point2();
        return pos;
    }

    public String wrapInnerHtml(String content) {
        String html;
        if (innerHtmlParser != null) {
            html = innerHtmlParser.getSource();
        } else {
            html = node.toHtml();
        }
        // The opening tag is everything up to the first '>', and a self-closing tag loses its '/'.
        // Example: source <div class="a"/> and content <p>x</p> give <div
        // class="a"><p>x</p></div>. A source without '>' gives no opening tag, only content and
        // closing tag.
        String openTag = html.substring(0, html.indexOf(">") + 1);
        String wrapped = (openTag.endsWith("/>") ? openTag.substring(0, openTag.length() - 2) + ">" : openTag)
                + content;
        return wrapped + getClosingTag();
    }

    @Override
    public void onLayout(int width, int height, int styleWidth, int styleHeight, Context context) {
        contentSize.width = width;
        // Children are laid out inside the padding; padding wider than the block leaves 0, not a
        // negative width.
        int innerWidth = Math.max(width - padding.left - padding.right, 0);
        // Row groups and the viewport are reset first so layoutChildren measures the content width
        // from its rows, not from a stale viewport.
        rowGroups.clear();
        viewportSize.reset();
        layoutChildren(innerWidth, context);
        // Only a positive height lets stretchToHeight push the content down by its vertical
        // alignment.
        if (height > 0) {
            stretchToHeight(Math.max(height - padding.top - padding.bottom, 0));
        }
        measuredWidth = contentSize.width;
        measuredHeight = contentSize.height;
        // Once a body (type 3) with children is laid out, its content size becomes the page content
        // size.
        if (getChildCount() != 0 && getType() == 3) {
            HtmlPage2 page = getPage();
            page.contentSize.width = contentSize.width;
            page.contentSize.height = contentSize.height;
        }
    }

    /**
     * Places children first..last as one row of rowWidth: horizontally in left, center and right
     * groups, vertically by their alignment within rowHeight, then writes the positions back to
     * the cache and records the row's children in rowGroups.
     */
    public void alignRow(int first, int last, int align, int rowWidth, List positions, ArrayList sizes,
            int rowHeight) {
        // first -1, or last before first, is an empty row and changes nothing; layoutChildren
        // passes i - 1 when the very first child already starts a new row.
        if (first != -1 && last >= first) {
            boolean flexLayout = isFlexLayout();
            ArrayList leftItems = new ArrayList<>();
            ArrayList centerItems = new ArrayList<>();
            ArrayList rightItems = new ArrayList<>();
            // Alignments are percentages: 0 left or top, 50 center, any other value counts as
            // right horizontally. Flex layout reads justify-content and align-items, otherwise the
            // block's own align; rows default to left and vertical center.
            int defaultHAlign;
            int defaultVAlign;
            if (flexLayout) {
                defaultHAlign = getFlexAlign(0, 0);
                defaultVAlign = getFlexAlign(1, 50);
            } else {
                defaultHAlign = getAlign(0, 0);
                defaultVAlign = getAlign(1, 50);
            }
            int maxAlign = 0;
            int leftWidth = 0;
            int centerWidth = 0;
            int rightWidth = 0;
            for (int i = first; i <= last; i++) {
                HtmlView2 child = (HtmlView2) children.get(i);
                int hAlign = child.getAlign(0, -1);
                // Outside flex layout, children of types 4 and 33 ignore their own horizontal
                // alignment and take the block's.
                if (!flexLayout && (child.getType() == 4 || child.getType() == 33)) {
                    hAlign = -1;
                }
                if (hAlign == -1) {
                    hAlign = defaultHAlign;
                }
                // an item never aligns further left than the item before it
                if (hAlign > maxAlign) {
                    maxAlign = hAlign;
                } else {
                    hAlign = maxAlign;
                }
                // Each group's width is the sum of its children's outerWidth, margins included.
                if (hAlign == 0) {
                    leftItems.add(child);
                    leftWidth = child.outerWidth + leftWidth;
                } else if (hAlign == 50) {
                    centerItems.add(child);
                    centerWidth = child.outerWidth + centerWidth;
                } else {
                    rightItems.add(child);
                    rightWidth = child.outerWidth + rightWidth;
                }
            }
            // Example: rowWidth 300 and groups 50, 100 and 80 wide: the right group starts at 220,
            // the center at (300 - 100) / 2 = 100, ending at 200 before 220 and after the left
            // group's 50, so it stays. With a 200-wide center, centerX goes from 50 to 20 to end
            // at the right group, then centerStart returns to 50 behind the left group.
            int rightX = rowWidth - rightWidth;
            int centerX = (rowWidth - centerWidth) / 2;
            if (centerX + centerWidth > rightX) {
                centerX = rightX - centerWidth;
            }
            int centerStart = 0 + leftWidth > centerX ? 0 + leftWidth : centerX;
            int leftX = 0;
            for (int i = 0; i < leftItems.size(); i++) {
                HtmlView2 child = (HtmlView2) leftItems.get(i);
                // posX is the group's running x plus the child's left margin; the running x
                // advances by outerWidth.
                child.posX = leftX;
                child.posX += child.leftMargin;
                leftX += child.outerWidth;
                int vAlign = child.getAlign(1, -1);
                if (vAlign == -1) {
                    vAlign = defaultVAlign;
                }
                int posY = child.posY;
                // posY already holds the row top plus top margin; the child moves down by its
                // share of the free height. Example: rowHeight 40, outerHeight 20, alignment 50:
                // down 10. The shift adds to posY, so each row must be aligned only once.
                child.posY = vAlign * (rowHeight - child.outerHeight) / 100 + posY;
            }
            for (int i = 0; i < centerItems.size(); i++) {
                HtmlView2 child = (HtmlView2) centerItems.get(i);
                child.posX = centerStart;
                child.posX += child.leftMargin;
                centerStart += child.outerWidth;
                int vAlign = child.getAlign(1, -1);
                if (vAlign == -1) {
                    vAlign = defaultVAlign;
                }
                int posY = child.posY;
                child.posY = vAlign * (rowHeight - child.outerHeight) / 100 + posY;
            }
            for (int i = 0; i < rightItems.size(); i++) {
                HtmlView2 child = (HtmlView2) rightItems.get(i);
                child.posX = rightX;
                child.posX += child.leftMargin;
                rightX += child.outerWidth;
                int vAlign = child.getAlign(1, -1);
                if (vAlign == -1) {
                    vAlign = defaultVAlign;
                }
                int posY = child.posY;
                child.posY = vAlign * (rowHeight - child.outerHeight) / 100 + posY;
            }
            // The aligned positions replace the cached ones, so drawing and hit tests see the
            // aligned layout.
            ArrayList group = new ArrayList<>();
            for (; first <= last; first++) {
                HtmlView2 child = (HtmlView2) children.get(first);
                setChildPosition(first, new Point2(child.posX, child.posY));
                if (child.belongsToRow()) {
                    group.add(child);
                }
            }
            if (group.size() > 0) {
                rowGroups.add(group);
            }
        }
    }

    /**
     * Root pass for page layers: draws the page background (a running transition, else the
     * background view) and then the type-28 children of the page's root view, choosing per pass by
     * event.step and the page's layered, transparent, capturing and animating state.
     */
    public void drawChildren(int typeCode, Painter p, Rect2 rect, Context context, Callback event) {
        HtmlPage2 page = getPage();
        if (event.step == 1 || !page.transparent || page.capturing || !page.layered || event.offscreen
                || page.animating) {
            // Combined with the outer test, the canvas is cleared to transparent only on step 1 of
            // a transparent, layered page that is not capturing, animating or drawing offscreen,
            // and before the background.
            if (!page.capturing && page.transparent && page.layered && !event.offscreen && !page.animating) {
                p.canvas.drawColor(0);
            }
            if (page.transition != null && page.transition.running) {
                page.transition.draw(p, event);
            } else if (page.backgroundView != null) {
                page.backgroundView.onDraw(p, rect, context, event);
            }
        }
        // Layered pages draw type-28 layers on step 1, other pages on every step except 1.
        if (event.step == 1 && page.layered || event.step != 1 && !page.layered) {
            for (HtmlView2 child : (List<HtmlView2>) page.getRootView().getChildren()) {
                if (child.getType() == 28 && child.isVisible() && child.isDisplayed()) {
                    // A layer that is visible and displayed but has its flag cleared gets the flag
                    // set again before drawing.
                    if (!child.visible) {
                        child.setVisible(true);
                    }
                    child.onDraw(p, rect, context, event);
                }
            }
        }
    }

    /**
     * Inserts at i under the position lock; an index outside 0..size is printed and the list stays
     * unchanged.
     */
    public void addChildPosition(int i, Point2 value) {
        try {
            synchronized (positionLockBytes) {
                childPositions.add(i, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts at i under the size lock; a bad index is printed and the list stays unchanged.
     */
    public void addChildSize(int i, Size value) {
        try {
            synchronized (sizeLockBytes) {
                childSizes.add(i, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative index appends; a positive one out of range is printed and the child is not added.
     */
    public void addChild(int i, HtmlView2 value) {
        try {
            synchronized (childLockBytes) {
                if (i >= 0) {
                    children.add(i, value);
                } else {
                    children.add(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawBorder(Painter p, Rect2 myrt, Context context) {
        Rect2 fillRect = new Rect2(myrt);
        // a border-width draws a stroked outline; otherwise single sides may be filled
        if (strokeWidth > 0) {
            // The outline is drawn in a rect inset by minus AppUtil.borderInset(strokeWidth), with
            // the block's corner radius.
            fillRect.inset(-AppUtil.borderInset(strokeWidth));
            p.drawRoundRect(fillRect, strokeColor, cornerRadius, strokeWidth, Paint.Style.STROKE);
        } else {
            boolean hasBorderWidth = false;
            if (borderLeftWidth > 0 || borderRightWidth > 0
                    || borderBottomWidth > 0 || borderTopWidth > 0) {
                hasBorderWidth = true;
            }
            if (hasBorderWidth) {
                // Sides are filled strips with square corners, each cut from the same rect.
                // Example: width 100 and borderRightWidth 2 give a strip from x + 98, 2 wide; a
                // border of 5 on a rect 2 wide starts at x + 3 because of Math.abs.
                Rect2 partRect = new Rect2();
                if (borderLeftWidth > 0) {
                    partRect.set(fillRect);
                    partRect.width = borderLeftWidth;
                    p.drawRoundRect(partRect, strokeColor, 0, -1.0, Paint.Style.FILL);
                }
                if (borderRightWidth > 0) {
                    partRect.set(fillRect);
                    partRect.x += Math.abs(partRect.width - borderRightWidth);
                    partRect.width = borderRightWidth;
                    p.drawRoundRect(partRect, strokeColor, 0, -1.0, Paint.Style.FILL);
                }
                if (borderTopWidth > 0) {
                    partRect.set(fillRect);
                    partRect.height = borderTopWidth;
                    p.drawRoundRect(partRect, strokeColor, 0, -1.0, Paint.Style.FILL);
                }
                if (borderBottomWidth > 0) {
                    partRect.set(fillRect);
                    partRect.y += Math.abs(partRect.height - borderBottomWidth);
                    partRect.height = borderBottomWidth;
                    p.drawRoundRect(partRect, strokeColor, 0, -1.0, Paint.Style.FILL);
                }
            }
        }
    }

    public void drawBackground(Painter p, Rect2 myrt, Context context, int typeCode) {
        // Nothing is filled when the colour is 0; types 29 and 31 round by dialogOffset, others by
        // cornerRadius, and scale is the alpha.
        if (backgroundColor != 0) {
            Rect2 bgr = new Rect2(myrt);
            if (strokeWidth > 0) {
                bgr.inset(-AppUtil.borderInset(strokeWidth));
            }
            int radius = typeCode == 29 || typeCode == 31 ? dialogOffset : cornerRadius;
            p.drawRoundRectAlpha(bgr, backgroundColor, radius, 0, scale, Paint.Style.FILL);
        }
    }

    @Override
    public void onDraw(Painter p, Rect2 myrt, Context context, Callback event) {
        // originalClip keeps the save count of the canvas save below and clipped records whether
        // that save happened, so the restore at the end matches it.
        int originalClip = 0;
        int clipped = 0;
        int typeCode = getType();
        int childCount = getChildCount();
        HtmlPage2 page = getPage();
        Rect2 rect = new Rect2();
        Rect2 clip = p.getClipRect();
        // On step 1 the root draws nothing of its own and no children; only drawChildren below
        // runs.
        if (event.step == 1 && typeCode == 1) {
            clipped = 0;
            originalClip = 0;
        } else {
            // menuPos and scrollBounds record the full rectangle, whatever part of it is visible.
            menuPos.set(myrt);
            scrollBounds.set(myrt);
            // Content origin: rows already start at padding.top in layoutChildren, so only the
            // left padding and the scroll offset are added here.
            int leftX = myrt.x + padding.left;
            int topY = myrt.y + scrollOffsetY;
            Rect2 mrt = new Rect2(myrt);
            // clipBounds is the visible part; only when it is non-empty is the canvas saved and
            // clipped, and mrt narrowed to it.
            Rect2.intersect(clip, mrt, clipBounds);
            if (clipBounds.width > 0 && clipBounds.height > 0) {
                clipped = 1;
                originalClip = p.getCanvas().save();
                p.clipTo(clipBounds, getPage());
                mrt.set(clipBounds);
            }
            rect.set(mrt);
            // Style values that need the attached style sheet are resolved once, on the first
            // draw; beforeFirstDraw runs just before them.
            if (!loaded) {
                beforeFirstDraw();
                loaded = true;
                overflowHidden = styleSheet.getOverflowHidden(overflowHidden);
                resolvedTopBorder = styleSheet.getBackgroundFillMode(topBorderWidth);
                resolvedBottomBorder = styleSheet.getPressedFillMode(bottomBorderWidth);
                // Types 15, 14, 22, 23 and 3 read the background colour with a true flag and the
                // opacity; the root passes the page's inFrame; all others pass false and also read
                // opacity, dialog radius and pressed colour.
                if (typeCode != 15 && typeCode != 14 && typeCode != 22 && typeCode != 23 && typeCode != 3) {
                    if (typeCode == 1) {
                        backgroundColor = styleSheet.getBackgroundColor(bgColorIndex, getPage().inFrame);
                    } else {
                        backgroundColor = styleSheet.getBackgroundColor(bgColorIndex, false);
                        scale = styleSheet.getOpacity(opacity);
                        if (typeCode == 29 || typeCode == 31) {
                            dialogOffset = styleSheet.getDialogRadius();
                        }
                        pressedColor = styleSheet.getPressedColor(defaultPressedColor, false);
                    }
                } else {
                    backgroundColor = styleSheet.getBackgroundColor(bgColorIndex, true);
                    scale = styleSheet.getOpacity(opacity);
                }
                // Runs once with the rest of this block: for a local url isRemoteLoading stays
                // false, but loaded keeps it from running again.
                if (!isRemoteLoading) {
                    loadImageUrl();
                }
            }
            // rect is reset to the full block and measuredRect becomes its visible part; an empty
            // result skips the fills.
            rect.set(myrt);
            Rect2.intersect(rect, mrt, measuredRect);
            if (measuredRect.width > 0 && measuredRect.height > 0) {
                // Types other than 4, 33, 29, 31, 10 and 9 fill a plain rect unless the page has a
                // body image, and skip it while a press is pending with a pressed image, so that
                // image shows; those six draw a rounded background through drawBackground.
                if (typeCode != 4 && typeCode != 33 && typeCode != 29 && typeCode != 31 && typeCode != 10
                        && typeCode != 9) {
                    if (!pendingUpdate || !bgFileExists) {
                        if (typeCode != 29 && typeCode != 31) {
                            if (!page.hasBodyImage) {
                                p.drawRectAlpha(rect, backgroundColor, 0, scale, Paint.Style.FILL);
                            }
                        } else if (backgroundColor != 0) {
                            p.drawRoundRectAlpha(rect, backgroundColor, dialogOffset, 0, scale, Paint.Style.FILL);
                        }
                    }
                } else {
                    drawBackground(p, rect, context, typeCode);
                }
            }
            // The pressed colour goes over the background: for a dirty block only with types 4 and
            // 33 and lastIndex equal to cachedIndex; otherwise when a redraw is due, the block is
            // pressed (bgVisible) and a pressed colour is set.
            if (dirty) {
                if (lastIndex == cachedIndex && measuredRect.width > 0 && measuredRect.height > 0 && bgVisible
                        && pressedColor != 0 && (typeCode == 4 || typeCode == 33)) {
                    p.drawRoundRectAlpha(rect, pressedColor, dialogOffset, 0, scale, Paint.Style.FILL);
                }
            } else if (measuredRect.width > 0 && measuredRect.height > 0 && needsRedraw() && bgVisible
                    && pressedColor != 0
                    && (typeCode == 4 || typeCode == 33 || typeCode == 10 || typeCode == 9 || typeCode == 29
                            || typeCode == 31)) {
                int cornerTemp = cornerRadius;
                cornerTemp = typeCode == 29 || typeCode == 31 ? dialogOffset : cornerTemp;
                p.drawRoundRectAlpha(rect, pressedColor, cornerTemp, 0, scale, Paint.Style.FILL);
            }
            // Images are drawn after the fills and before the border, so the border stays on top.
            drawBackgroundImage(myrt, p);
            if (typeCode == 4 || typeCode == 33 || typeCode == 29 || typeCode == 31 || typeCode == 10
                    || typeCode == 9) {
                drawBorder(p, rect, context);
            }
            // A framed root with a body image fills with the page's body image, mode and colour.
            if (typeCode == 1 && page != null && page.inFrame && page.hasBodyImage) {
                p.drawImageFill(rect, page.bodyBgImage, page.bodyBgMode, page.bodyBgColor, 0, false, -1.0);
            }
            if (!event.noClip) {
                Rect2 onlyRect = p.getClipRect();
                // keep children out of the bottom padding
                if ((typeCode == 4 || typeCode == 33 || typeCode == 14 || typeCode == 15 || typeCode == 10
                        || typeCode == 9 || typeCode == 29 || typeCode == 31 || typeCode == 62)
                        && padding.bottom > 0) {
                    // Example: a 200-high block with padding.bottom 10 clips its children to its
                    // top 190.
                    Rect2 rectTemp = new Rect2(myrt);
                    rectTemp.height -= padding.bottom;
                    Rect2 rectX = Rect2.getIntersection(onlyRect, rectTemp);
                    if (rectX.width > 0 && rectX.height > 0) {
                        p.clipTo(rectX, getPage());
                    }
                }
            }
            // Children are drawn from the content origin and tested against mrt, the visible part.
            drawChildBlocks(childCount, rect, leftX, topY, p, myrt, context, event, typeCode, mrt);
        }
        if (typeCode == 1) {
            drawChildren(typeCode, p, myrt, context, event);
        }
        // Runs for the root on any step other than 1: type-30 children are drawn after all others
        // so they stay on top.
        if ((event.step != 1 || typeCode != 1) && typeCode == 1) {
            for (int i = 0; i < childCount; i++) {
                HtmlView2 child = (HtmlView2) children.get(i);
                if (child.getType() == 30 && child.isVisible() && child.isDisplayed()) {
                    if (!child.visible) {
                        child.setVisible(true);
                    }
                    child.onDraw(p, rect, context, event);
                }
            }
        }
        if (event.step != 1 || typeCode != 1) {
            // A scrollbar is drawn for a non-root block with a viewport width set and content
            // taller than the viewport. Example: viewport 400, content 1600: the bar is 400 * 400
            // / 1600 = 100 high (at least 10); scrollOffsetY -600 gives -150, so it sits 150 below
            // the top, 3 dp wide and 2 px in from the right.
            if (typeCode != 1 && scrollbarVisible && viewportSize.width != 0
                    && viewportSize.height < contentSize.height) {
                int height = viewportSize.height * viewportSize.height / contentSize.height;
                int barHeight = height < 10 ? 10 : height;
                int scrollBarWidth = AppUtil.dip2px(3);
                int scrollY = scrollOffsetY * viewportSize.height / contentSize.height;
                rect.x = myrt.getRight() - 2 - scrollBarWidth;
                rect.y = myrt.y - scrollY;
                rect.width = scrollBarWidth;
                rect.height = barHeight;
                p.drawRoundRect(rect, ColorDefaults.scrollBarColor, AppUtil.dip2px(4), 0, Paint.Style.FILL);
            }
            // The clip from entry is restored and the block's bounds recorded in clipRect.
            p.restoreClip(clip, getPage());
            clipRect.setBounds(myrt.x, myrt.y, myrt.width, myrt.height);
        }
        // Undoes the save taken when clipBounds was non-empty.
        if (clipped != 0) {
            p.getCanvas().restoreToCount(originalClip);
        }
    }

    public void addPosition(Point2 value) {
        try {
            synchronized (positionLockBytes) {
                childPositions.add(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the pressed image while the block is pressed, else the normal background image, in the
     * block's rect (adjusted for a stroked border), clipping to a rounded rect when cornerRadius
     * is positive.
     */
    public void drawBackgroundImage(Rect2 out, Painter p) {
        Rect2 myrt = new Rect2(out);
        if (strokeWidth > 0) {
            myrt.inset(-AppUtil.borderInset(strokeWidth));
        }
        ImageLoader2 il = GaeaManager.viewManager;
        String bgImgPath = styleSheet.getBackgroundImage(bgImageUrl);
        AttrMap attrs = getAttributes();
        // When the block's own style names no background image, the class style rule's one is
        // used.
        if (bgImgPath == null || bgImgPath.length() <= 0) {
            HtmlPage2 page = getPage();
            String sty = attrs.getString(203, "");
            ViewStyle vs = StyleManager.getInstance().findStyleRule(getType(), page.appId, sty);
            if (vs != null) {
                bgImgPath = vs.style.getBackgroundImage(bgImageUrl);
            }
        }
        String proportion = attrs.getString(287, "");
        String iconPath = normalizeUrl(bgImgPath, proportion);
        // Nothing is drawn unless a background image path or a pressed image path is set.
        if (iconPath != null && iconPath.length() > 0 || imagePath != null && imagePath.length() > 0) {
            // The pressed image needs a redraw due, bgVisible and imagePath; for types 4 and 33 in
            // the dirty state it is drawn only where lastIndex equals cachedIndex. It uses
            // resolvedBottomBorder as fill mode.
            if (needsRedraw() && bgVisible && imagePath != null && imagePath.length() > 0) {
                if (getType() != 4 && getType() != 33 || !dirty || lastIndex == cachedIndex) {
                    Drawable bd = il.getDrawable(imagePath, HtmlPage2.getActivity());
                    if (cornerRadius > 0) {
                        if (bd != null) {
                            RectF rdcRect = new RectF(myrt.x, myrt.y, myrt.getRight(), myrt.getBottom());
                            Path clipPath = new Path();
                            clipPath.addRoundRect(rdcRect, cornerRadius, cornerRadius, Path.Direction.CW);
                            try {
                                // The rounded clip is not undone here; it stays on the canvas
                                // until the caller restores it, as onDraw does with restoreToCount
                                // when it saved.
                                p.canvas.clipPath(clipPath);
                            } catch (UnsupportedOperationException e) {
                                // path clipping is not available on every canvas; draw unclipped
                            }
                            p.drawDrawable(bd, p.canvas, myrt, resolvedBottomBorder, this);
                        }
                    } else if (bd != null) {
                        p.drawDrawable(bd, p.getCanvas(), myrt, resolvedBottomBorder, this);
                    }
                }
            } else if (iconPath != null && iconPath.length() > 0) {
                Drawable bd1;
                // Remote images draw the downloaded bgDrawable; until it exists, the style's
                // default image, resolved against attribute 287, is drawn instead. Local paths go
                // through the image loader.
                if (isUrlResource) {
                    if (bgDrawable != null) {
                        bd1 = bgDrawable;
                    } else {
                        bd1 = il.getDrawable(normalizeUrl(styleSheet.getDefaultImage(""), proportion),
                                HtmlPage2.getActivity());
                    }
                } else {
                    bd1 = il.getDrawable(iconPath, HtmlPage2.getActivity());
                }
                if (cornerRadius > 0) {
                    if (bd1 != null) {
                        RectF rdcRect = new RectF(myrt.x, myrt.y, myrt.getRight(), myrt.getBottom());
                        Path clipPath = new Path();
                        clipPath.addRoundRect(rdcRect, cornerRadius, cornerRadius, Path.Direction.CW);
                        try {
                            p.canvas.clipPath(clipPath);
                        } catch (UnsupportedOperationException e) {
                            // path clipping is not available on every canvas; draw unclipped
                        }
                        p.drawDrawable(bd1, p.canvas, myrt, resolvedTopBorder, this);
                    }
                } else if (bd1 != null) {
                    // An IconView with a positive dialogOffset draws a rounded-corner bitmap copy;
                    // since cachedDrawable is cleared right after drawing, the copy is built again
                    // on each draw.
                    if (this instanceof IconView && dialogOffset > 0) {
                        IconView iconView = (IconView) this;
                        if (iconView.cachedDrawable == null) {
                            Bitmap aBitmap = BitmapUtils.toRoundCorner(BitmapUtils.toBitmap(bd1), dialogOffset);
                            iconView.cachedDrawable = new BitmapDrawable(aBitmap);
                        }
                        p.drawDrawable(iconView.cachedDrawable, p.canvas, myrt, resolvedTopBorder, this);
                        iconView.cachedDrawable = null;
                    } else {
                        p.drawDrawable(bd1, p.canvas, myrt, resolvedTopBorder, this);
                    }
                }
            }
        }
    }

    /**
     * Replaces the object; layoutChildren and onLayout write into whichever object is current.
     */
    public void setContentSize(Size value) {
        this.contentSize = value;
    }

    @Override
    public void onMeasure(Size parentSize, Context context) {
        // Only the root does work: it splits the parent size between title bar, header, footer,
        // side containers and body, stores their sizes and positions in the cache, and measures
        // each.
        if (getType() == 1) {
            viewportSize.set(parentSize);
            Size pageSize = new Size(parentSize.width, parentSize.height);
            int remainingHeight = pageSize.height;
            int toolbarHeight = 0;
            int totalHeight = parentSize.height;
            int headerHeight = 0;
            int childCount = getChildCount();
            // Any showing type-35 child, a TitleBarView, reserves the configured toolbar height.
            for (int i = 0; i < childCount; i++) {
                HtmlView2 child = getChild(i);
                toolbarHeight = child.getType() == 35 && ((TitleBarView) child).isShowing()
                        ? AppConfig2.getInstance().toolbarHeight : toolbarHeight;
            }
            int availableHeight = totalHeight - 0 - toolbarHeight;
            for (int i = 0; i < childCount; i++) {
                int childH2;
                int childW;
                if (getChildSizeCount() > i) {
                    childW = getChildSize(i).width;
                    childH2 = getChildSize(i).height;
                } else {
                    childH2 = 0;
                    childW = 0;
                }
                HtmlView2 child = getChild(i);
                // Header (type 14): an explicit style height includes the top and bottom margins,
                // which are taken off; otherwise the cached height is kept. Example: height 60
                // with margins 4 and 4 gives 52. The height is capped by availableHeight less the
                // margins.
                if (child.getType() == 14) {
                    BlockView header = (BlockView) child;
                    int w = parentSize.width;
                    if (header.isDisplayed()) {
                        headerHeight = header.styleSheet.getHeight(0, -1);
                        int topMargin = child.styleSheet.getMarginTop(parentSize.width, 0, child.getType());
                        int rightMargin = child.styleSheet.getMarginRight(parentSize.width, 0, child.getType());
                        int bottomMargin = child.styleSheet.getMarginBottom(parentSize.width, 0, child.getType());
                        int leftMargin = child.styleSheet.getMarginLeft(parentSize.width, 0, child.getType());
                        if (headerHeight > 0) {
                            if (topMargin > 0) {
                                headerHeight -= topMargin;
                            }
                            if (bottomMargin > 0) {
                                headerHeight -= bottomMargin;
                            }
                        } else {
                            headerHeight = childH2;
                        }
                        if (leftMargin > 0) {
                            w -= leftMargin;
                        }
                        if (rightMargin > 0) {
                            w -= rightMargin;
                        }
                        if (headerHeight > availableHeight) {
                            if (topMargin > 0) {
                                headerHeight = availableHeight - topMargin;
                            } else {
                                headerHeight = availableHeight;
                            }
                            if (bottomMargin > 0) {
                                headerHeight -= bottomMargin;
                            }
                        }
                    } else {
                        headerHeight = 0;
                    }
                    // The header is measured with its cached width, its viewport set to the full
                    // width and its scrollbar hidden; remainingHeight drops by its outerHeight
                    // from the last layout.
                    header.onMeasure(new Size(childW, headerHeight), context);
                    header.setScrollSize(new Size(parentSize.width, headerHeight));
                    header.scrollbarVisible = false;
                    remainingHeight -= header.outerHeight;
                    setChildSize(i, new Size(w, headerHeight));
                    // The position is written back as it is; when missing, getPosition yields (0,
                    // 0) and setChildPosition appends it.
                    int px = getPosition(i).x;
                    int py = getPosition(i).y;
                    setChildPosition(i, new Point2(px, py));
                } else if (child.getType() != 15 && child.getType() != 28) {
                    // A hidden title bar is measured at zero; a showing one takes the toolbar
                    // height off remainingHeight.
                    if (child.getType() == 35) {
                        TitleBarView row = (TitleBarView) child;
                        if (!row.isShowing()) {
                            row.onMeasure(new Size(0, 0), context);
                        } else {
                            remainingHeight -= AppConfig2.getInstance().toolbarHeight;
                            setChildSize(i, new Size(childW, AppConfig2.getInstance().toolbarHeight));
                        }
                    }
                } else {
                    // Types 15 and 28 are measured like the header, capped by the height left
                    // after it.
                    BlockView footer = (BlockView) child;
                    int w = parentSize.width;
                    int footerHeight;
                    if (footer.isDisplayed()) {
                        footerHeight = footer.styleSheet.getHeight(0, -1);
                        int topMargin = child.styleSheet.getMarginTop(parentSize.width, 0, child.getType());
                        int rightMargin = child.styleSheet.getMarginRight(parentSize.width, 0, child.getType());
                        int bottomMargin = child.styleSheet.getMarginBottom(parentSize.width, 0, child.getType());
                        int leftMargin = child.styleSheet.getMarginLeft(parentSize.width, 0, child.getType());
                        if (footerHeight > 0) {
                            if (topMargin > 0) {
                                footerHeight -= topMargin;
                            }
                            if (bottomMargin > 0) {
                                footerHeight -= bottomMargin;
                            }
                        } else {
                            footerHeight = childH2;
                        }
                        if (leftMargin > 0) {
                            w -= leftMargin;
                        }
                        if (rightMargin > 0) {
                            w -= rightMargin;
                        }
                        int spaceLeft = availableHeight - headerHeight;
                        if (footerHeight > spaceLeft) {
                            if (topMargin > 0) {
                                footerHeight = spaceLeft - topMargin;
                            } else {
                                footerHeight = spaceLeft;
                            }
                            if (bottomMargin > 0) {
                                footerHeight -= bottomMargin;
                            }
                        }
                    } else {
                        footerHeight = 0;
                    }
                    footer.onMeasure(new Size(childW, footerHeight), context);
                    footer.setScrollSize(new Size(parentSize.width, footerHeight));
                    footer.scrollbarVisible = false;
                    // A displayed footer takes at most what is left after the header. Example:
                    // availableHeight 800, header 60: a footer with outerHeight 50 takes 50, one
                    // with 900 takes 740.
                    remainingHeight = footer.isDisplayed()
                            ? remainingHeight - (availableHeight - headerHeight < footer.outerHeight
                                    ? availableHeight - headerHeight : footer.outerHeight)
                            : remainingHeight;
                    setChildSize(i, new Size(w, footerHeight));
                }
            }
            // Side widths: -1 when there is no such container, 0 when it floats (float mode 1) and
            // takes no room, else its style width or, when unset, its cached width.
            int leftWidth = -1;
            int rightWidth = -1;
            for (int i = 0; i < childCount; i++) {
                HtmlView2 child = getChild(i);
                int type = child.getType();
                if (type == 22) {
                    if (child.styleSheet.getFloatMode(0) == 1) {
                        leftWidth = 0;
                    } else {
                        int pw = getChildSize(i).width;
                        leftWidth = child.styleSheet.getWidth(pageSize.width, -1);
                        if (leftWidth <= 0) {
                            leftWidth = pw;
                        }
                    }
                } else if (type == 23) {
                    if (child.styleSheet.getFloatMode(0) == 1) {
                        rightWidth = 0;
                    } else {
                        int pw = getChildSize(i).width;
                        rightWidth = child.styleSheet.getWidth(pageSize.width, -1);
                        if (rightWidth <= 0) {
                            rightWidth = pw;
                        }
                    }
                }
            }
            // Example: page width 360 with a non-floating 80-wide left container and no right one:
            // center 280, body at x 80.
            int centerWidth = pageSize.width;
            if (rightWidth > 0) {
                centerWidth -= rightWidth;
            }
            if (leftWidth > 0) {
                centerWidth -= leftWidth;
            }
            int usedWidth = 0;
            // Body, left and right containers each get remainingHeight as height; x is 0 for the
            // left, leftWidth for the body, left plus center for the right.
            for (int i = 0; i < childCount; i++) {
                int type = getChild(i).getType();
                if (type == 3) {
                    setChildSize(i, new Size(centerWidth, remainingHeight));
                    int px = 0;
                    if (leftWidth > 0) {
                        px = leftWidth;
                    }
                    int py = getPosition(i).y;
                    setChildPosition(i, new Point2(px, py));
                    usedWidth += centerWidth;
                } else if (type == 22) {
                    setChildSize(i, new Size(leftWidth, remainingHeight));
                    int py = getPosition(i).y;
                    setChildPosition(i, new Point2(0, py));
                    usedWidth += leftWidth;
                } else if (type == 23) {
                    setChildSize(i, new Size(rightWidth, remainingHeight));
                    int px = 0;
                    if (leftWidth > 0) {
                        px = 0 + leftWidth;
                    }
                    if (centerWidth > 0) {
                        px += centerWidth;
                    }
                    int py = getPosition(i).y;
                    setChildPosition(i, new Point2(px, py));
                    usedWidth += rightWidth;
                }
            }
            // stack header, body and footer vertically; side containers start at the body's top
            int sideTop = -1;
            // Example: header 60, body 700 and footer 50 without margins: the header lands at y 0,
            // the body at 60, the footer at 760, and sideTop ends at 60.
            int nextY = 0;
            for (int i = 0; i < childCount; i++) {
                HtmlView2 child = getChild(i);
                int topMargin = child.styleSheet.getMarginTop(parentSize.width, 0, child.getType());
                int bottomMargin = child.styleSheet.getMarginBottom(parentSize.width, 0, child.getType());
                int type = child.getType();
                int height = getChildSize(i).height;
                int px = getPosition(i).x;
                if (type != 23 && type != 22) {
                    int py;
                    if (type == 3) {
                        py = nextY;
                    } else if (type != 14 && type != 15 || topMargin <= 0) {
                        py = nextY;
                        nextY = sideTop;
                    } else {
                        // A header or footer with a top margin is placed below it; its bottom
                        // margin lengthens the advance to the next child.
                        py = nextY + topMargin;
                        nextY = sideTop;
                    }
                    setChildPosition(i, new Point2(px, py));
                    if ((type == 14 || type == 15) && bottomMargin > 0) {
                        py += bottomMargin;
                    }
                    sideTop = nextY;
                    nextY = py + height;
                }
            }
            for (int i = 0; i < childCount; i++) {
                int type = getChild(i).getType();
                // Side containers keep their x and take sideTop only when another child set it.
                if ((type == 23 || type == 22) && sideTop != -1) {
                    int px = getPosition(i).x;
                    setChildPosition(i, new Point2(px, sideTop));
                }
            }
            // Last step for body and side containers: the margins move the position in and shrink
            // the size, which is then measured. Example: 280x700 with 8 on each side becomes
            // 264x684 at +8, +8.
            for (int i = 0; i < childCount; i++) {
                HtmlView2 child = (HtmlView2) children.get(i);
                int type = child.getType();
                if (type == 23 || type == 22 || type == 3) {
                    int topMargin = child.styleSheet.getMarginTop(parentSize.width, 0, child.getType());
                    int rightMargin = child.styleSheet.getMarginRight(parentSize.width, 0, child.getType());
                    int bottomMargin = child.styleSheet.getMarginBottom(parentSize.width, 0, child.getType());
                    int leftMargin = child.styleSheet.getMarginLeft(parentSize.width, 0, child.getType());
                    int px = getPosition(i).x;
                    int py = getPosition(i).y;
                    int cw = getChildSize(i).width;
                    int ch = getChildSize(i).height;
                    int nw = cw - (rightMargin + leftMargin);
                    int nh = ch - (topMargin + bottomMargin);
                    setChildPosition(i, new Point2(px + leftMargin, py + topMargin));
                    setChildSize(i, new Size(nw, nh));
                    child.onMeasure(new Size(nw, nh), context);
                }
            }
        }
    }

    /**
     * Walks the node tree below pv, computing each node's level and giving it pv's owner and this
     * block's page; since each level copies from its parent, every descendant ends up with the
     * owner of the node passed in.
     */
    public void setChildrenFromNode(HtmlNode pv) {
        if (pv != null && pv.getChildCount() > 0) {
            int childCount = pv.getChildCount();
            for (int i = 0; i < childCount; i++) {
                HtmlNode itemFit = pv.getChild(i);
                itemFit.level = itemFit.calcLevel();
                itemFit.owner = pv.owner;
                itemFit.getAttrMap().setPage(getPage());
                setChildrenFromNode(itemFit);
            }
        }
    }

    @Override
    public void initWithParent(HtmlView2 parent, Context context) {
        int index = 0;
        int type = getType();
        if (type == 1) {
            HtmlPage2 page = getPage();
            // The root copies background-image, background-color and background-fillmode from the
            // page's body style (key:value pairs split on ';') into its own style sheet before the
            // base class initializes. Keys are not trimmed, and a pair without ':' or with an
            // empty key is skipped. Example: background-color:#fff;color:red copies only the
            // colour.
            if (page.bodyStyle != null && page.bodyStyle.length() > 0) {
                ArrayList list = AppUtil.split(page.bodyStyle, ';');
                for (int j = 0; j < list.size(); j++) {
                    String pair = (String) list.get(j);
                    int pn = pair.indexOf(':');
                    if (pn > 0) {
                        String key = pair.substring(0, pn);
                        pn++;
                        String value = pair.substring(pn);
                        if (key.equalsIgnoreCase("background-image")
                                || key.equalsIgnoreCase("background-color")
                                || key.equalsIgnoreCase("background-fillmode")) {
                            styleSheet.setProperty(key, value);
                        }
                    }
                }
            }
        }
        super.initWithParent(parent, context);
        // Open and close animations on the root's style sheet are parsed into the page.
        if (type == 1) {
            HtmlPage2 page = getPage();
            HashMap klist = styleSheet.getPropertyMap();
            String open = (String) klist.get("openanimation");
            if (open != null && open.length() > 0) {
                page.openAnimation = AppUtil.parseOpenAnimation(open);
            }
            String close = (String) klist.get("closeanimation");
            if (close != null && close.length() > 0) {
                page.closeAnimation = AppUtil.parseCloseAnimation(close);
            }
        }
        // Resolves colours, borders, radius and link attributes from the now initialized style
        // sheet.
        loadStyleFlags();
        int childCount = node.getChildCount();
        if (childCount >= 0) {
            // Position and size lists start empty with room for each node child; layout fills
            // them.
            childPositions = new ArrayList<>(childCount);
            childSizes = new ArrayList<>(childCount);
            for (int i = 0; i < childCount; i++) {
                // Nodes for which the factory makes no view are skipped, so view indexes can
                // differ from node indexes.
                HtmlView2 itemFit = ElementFactory.createView(node.getChild(i));
                if (itemFit != null) {
                    // A block of type 3, 14, 15, 22, 23, 30, 32 or 28 gives its own type as depth
                    // to its children; other blocks pass their depth on when it is set, and the
                    // root gives each child its own type. layoutChildren skips the size limits for
                    // depth 14 and 15.
                    if (type != 3 && type != 14 && 15 != type && 22 != type && 23 != type && type != 30
                            && type != 30 && type != 32 && 28 != type) {
                        if (depth != -1) {
                            itemFit.setDepth(depth);
                        } else if (type == 1) {
                            itemFit.setDepth(itemFit.getType());
                        }
                    } else {
                        itemFit.setDepth(type);
                    }
                    // Each child is initialized before it is added, so it is not yet among
                    // children during its own initialization.
                    itemFit.initWithParent(this, context);
                    addChild(-1, itemFit);
                }
            }
        }
        // A body or type-32 block sets the page viewport to the screen size.
        if (type == 3 || type == 32) {
            HtmlPage2 page = getPage();
            page.viewportSize.width = AppConfig2.getInstance().getScreenWidth();
            page.viewportSize.height = AppConfig2.getInstance().getScreenHeight();
            if (node.children.size() > 0) {
                HtmlNode first = (HtmlNode) node.children.get(0);
                if (!isSpecialKey(first.getTagType())) {
                    int len = first.children.size();
                    if (len > 0) {
                        for (; index < len && !isSpecialKey(((HtmlNode) first.children.get(index)).getTagType());
                                index++) {}
                    }
                }
            }
        }
    }

    public void setInnerHtml2(String content, Context context) {
        int index = 0;
        // null and the literal text null in any case leave the block unchanged.
        if (content != null && !content.equalsIgnoreCase("null")) {
            // isSelectable releases the current children and their page references and reports
            // whether focus was on the block or among them; the flag restores focus at the end.
            boolean selectable = isSelectable();
            node.children.clear();
            clearChildViews();
            this.htmlText = content;
            // wrapInnerHtml reads only the opening tag, so clearing the node's children first does
            // not change the wrapper.
            String realContent = wrapInnerHtml(content);
            innerHtmlParser = new HtmlParser(getPage());
            // A parse failure is only logged; whatever root the parser holds is still used.
            if (!innerHtmlParser.parse(realContent)) {
                Log.e("BlockView", "setInnerHtml(): loadXHtml Error!");
            }
            HtmlNode space = innerHtmlParser.getRoot();
            if (space != null) {
                int len = space.getChildCount();
                for (int i = 0; i < len; i++) {
                    HtmlNode pv = space.getChild(i);
                    // The parsed nodes are re-parented under this block's node before views are
                    // made from them.
                    pv.parent = node;
                    node.children.add(pv);
                }
                HtmlNode pv = node;
                int childCount = pv.getChildCount();
                if (childCount >= 0) {
                    childPositions = new ArrayList<>(childCount);
                    childSizes = new ArrayList<>(childCount);
                    for (; index < childCount; index++) {
                        HtmlView2 itemFit = ElementFactory.createView(pv.getChild(index));
                        if (itemFit != null) {
                            // Unlike initWithParent, new children always inherit a set depth,
                            // whatever the block's type.
                            if (depth != -1) {
                                itemFit.setDepth(depth);
                            }
                            itemFit.initWithParent(this, context);
                            addChild(-1, itemFit);
                        }
                    }
                }
                // Content and, for the container types, viewport sizes are zeroed so the next
                // layout measures again; then a layout and repaint are requested and the page lays
                // out, recollects its views and relays out.
                setScrollOffsetY2();
                RedrawRequest redrawReq = new RedrawRequest();
                redrawReq.needLayout = true;
                redrawReq.needRepaint = true;
                addPageRedraw(redrawReq);
                if (selectable) {
                    requestFocus(true);
                }
                HtmlPage2 page = getPage();
                if (page != null) {
                    page.layoutPage();
                    page.collectAllViews();
                    page.relayout();
                }
            }
        }
    }

    @Override
    public void collectByName(String name, ArrayList store) {
        // Only the children are searched, each by its own implementation; the block itself is
        // never added.
        for (HtmlView2 child : (ArrayList<HtmlView2>) children) {
            child.collectByName(name, store);
        }
    }

    @Override
    public void setVisible(boolean value) {
        // Only the children are changed, recursively for nested blocks; the block's own flag is
        // left as it is, so when drawChildBlocks hides a block child, its children are hidden
        // instead.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChild(i).setVisible(value);
        }
    }

    @Override
    public void onBytesReceived(byte[] data, int time, int total, String url) {
        // Null or empty data is ignored. The bytes go to the image cache under the encoded file
        // name of imageUrl, and imageUrl becomes that local path before the write.
        if (data != null && data.length > 0) {
            String name = AppUtil.encodeFileName(FileUtil.getFileName(imageUrl));
            imageUrl = ActionEvent.imageCacheDir + name;
            File f1 = new File(ActionEvent.imageCacheDir);
            // A directory that cannot be created is only logged; the write below then fails and
            // returns.
            if (!f1.exists() && !f1.mkdirs()) {
                Log.e("BlockView", "Can not create file, filepath = " + ActionEvent.imageCacheDir);
            }
            // The cache entry is recorded only when useCache is set, though the file is written
            // either way.
            if (useCache) {
                ImageLoader2.getInstance().addCacheEntry(name, imageUrl);
            }
            File picFile = new File(imageUrl);
            try {
                FileOutputStream picStream = new FileOutputStream(picFile);
                picStream.write(data);
                picStream.close();
            } catch (Exception e) {
                Log.e("BlockView", "setImageBody(): write byte[] to file error, " + e.getMessage());
                return;
            }
            // The new drawable is picked up by drawBackgroundImage; the redraw is not requested
            // while the page has a layout pending.
            bgDrawable = FileUtil.loadDrawable(imageUrl, GaeaManager.getAppContext());
            if (!getPage().layoutPending) {
                requestRedraw();
            }
        }
    }

    @Override
    public boolean canHandleTouch(int totalY, Rect2 rect) {
        // totalY is compared with child types: the first child of that type has its scroll
        // rectangle copied into rect (the body's getScrollRect, any other block's scrollBounds)
        // and true is returned; false when none matches.
        boolean canHandle = false;
        if (children != null && !children.isEmpty()) {
            Rect2 myRect = new Rect2();
            for (int i = 0; i < getChildCount(); i++) {
                HtmlView2 child = getChild(i);
                int type = child.getType();
                // myRect gets the toolbar height once a showing title bar has been passed, and
                // replaces rect when the match leaves it 0 high. A type-35 match copies nothing,
                // so rect keeps what it held on entry unless its height is 0.
                if (type == 35 && ((TitleBarView) child).isShowing()) {
                    myRect.height = AppConfig2.getInstance().toolbarHeight;
                }
                if (type == totalY) {
                    if (type == 3) {
                        rect.set(((BodyView) child).getScrollRect());
                    } else if (type != 35) {
                        rect.set(((BlockView) child).scrollBounds);
                    }
                    if (rect.height == 0) {
                        rect.set(myRect);
                    }
                    return true;
                }
            }
            return canHandle;
        }
        return canHandle;
    }

    /**
     * True only when every child can handle the event; a block without children returns true.
     */
    @Override
    public boolean canHandleEvent(ChannelSender event) {
        boolean canHandle = false;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (!getChild(i).canHandleEvent(event)) {
                return canHandle;
            }
        }
        canHandle = true;
        return canHandle;
    }

    @Override
    public boolean onEvent(TapEvent localEvent) {
        int childCount = getChildCount();
        boolean handled;
        // A block without children handles the tap itself only for types 4 and 33, through their
        // onTapSelf; other types return false.
        if (childCount == 0) {
            handled = getType() == 4 ? ((DivView) this).onTapSelf(localEvent)
                    : getType() == 33 ? ((EDivView) this).onTapSelf(localEvent) : false;
        } else {
            touchMoved = false;
            int paddingLeft = padding.left;
            int paddingTop = scrollOffsetY;
            Rect2 rect = new Rect2();
            HtmlPage2 page = getPage();
            for (int i = 0; i < childCount; i++) {
                Size size = getChildSize(i);
                Point2 p = getPosition(i);
                // The tap hit test alone adds contentPaddingX to the child's x.
                rect.x = p.x + paddingLeft + contentPaddingX;
                rect.y = p.y + paddingTop;
                rect.width = size.width;
                rect.height = size.height;
                HtmlView2 child = getChild(i);
                // A CheckableNode child is tested only while it is active.
                if ((!(child instanceof CheckableNode) || ((CheckableNode) child).isActive())
                        && rect.contains(localEvent.x, localEvent.y)) {
                    // A hidden child under the tap ends the search with false; the block's own tap
                    // handling is not tried.
                    if (!child.isVisible()) {
                        return false;
                    }
                    TapEvent childEvent = new TapEvent();
                    childEvent.x = localEvent.x - rect.x;
                    childEvent.y = localEvent.y - rect.y;
                    // The child is recorded as the page's event target before it sees the tap,
                    // whether or not it takes it.
                    page.eventTarget = child;
                    if (child.onEvent(childEvent)) {
                        return true;
                    }
                }
            }
            // No child took the tap: types 4 and 33 fall back to their own onTapSelf.
            handled = getType() == 4 ? ((DivView) this).onTapSelf(localEvent)
                    : getType() == 33 ? ((EDivView) this).onTapSelf(localEvent) : false;
        }
        return handled;
    }

    @Override
    public boolean onEvent(ScrollSyncEvent evt) {
        // Only the root acts, and it always returns false. rect is filled with the scroll
        // rectangle of the child whose type is evt.targetType.
        if (getType() == 1) {
            int len = getChildCount();
            Rect2 rect = new Rect2();
            getPage().getRootView().canHandleTouch(evt.targetType, rect);
            for (int i = 0; i < len; i++) {
                HtmlView2 child = getChild(i);
                if (child.getType() == 3 && child instanceof ScrollBodyView) {
                    ScrollBodyView cnt = (ScrollBodyView) child;
                    // The current offset is saved first so restoreScroll and the keyboard hide can
                    // return to it.
                    cnt.savedScrollOffset = cnt.scrollOffsetY;
                    // Target 28 copies evt.offset; otherwise taller content scrolls to its end
                    // (viewport minus content height, e.g. 600 - 1000 = -400), and fitting content
                    // moves only when sh comes out under |offset| minus the rectangle's bottom and
                    // y, by their difference.
                    if (evt.targetType == 28) {
                        cnt.scrollOffsetY = evt.offset;
                    } else if (cnt.contentSize.height > cnt.viewportSize.height) {
                        cnt.scrollOffsetY = cnt.viewportSize.height - cnt.contentSize.height;
                    } else {
                        int sh = cnt.viewportSize.height - cnt.contentSize.height + evt.y - rect.y;
                        if (sh < Math.abs(evt.offset) - rect.getBottom() - rect.y) {
                            cnt.scrollOffsetY = sh - (Math.abs(evt.offset) - rect.getBottom() - rect.y);
                        }
                    }
                } else if (child.getType() == 22 || child.getType() == 23) {
                    BlockView bv = (BlockView) child;
                    bv.savedScrollOffset = bv.scrollOffsetY;
                    if (evt.targetType == 28) {
                        bv.scrollOffsetY = evt.offset;
                    } else if (bv.contentSize.height > bv.viewportSize.height) {
                        bv.scrollOffsetY = bv.viewportSize.height - bv.contentSize.height;
                    } else {
                        int sh = bv.viewportSize.height - bv.contentSize.height + evt.y - rect.y;
                        if (sh < Math.abs(evt.offset) - rect.getBottom() - rect.y) {
                            bv.scrollOffsetY = sh - (Math.abs(evt.offset) - rect.getBottom() - rect.y);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The block never takes a press itself; it passes it to the first child whose rectangle holds
     * both start and end and that takes it. A hidden child there swallows the press.
     */
    @Override
    public boolean onEvent(PressEvent event) {
        boolean handled = false;
        int childCount = getChildCount();
        if (childCount != 0) {
            int left = padding.left;
            int top = scrollOffsetY;
            Rect2 myRect = new Rect2();
            HtmlPage2 page = getPage();
            for (int i = 0; i < childCount; i++) {
                Size subSize = getChildSize(i);
                Point2 subPos = getPosition(i);
                myRect.x = subPos.x + left;
                myRect.y = subPos.y + top;
                myRect.width = subSize.width;
                myRect.height = subSize.height;
                HtmlView2 child = getChild(i);
                if (myRect.contains(event.start.x, event.start.y) && myRect.contains(event.end.x, event.end.y)) {
                    if (!child.isVisible()) {
                        return true;
                    }
                    PressEvent childEvent = new PressEvent();
                    childEvent.type = event.type;
                    childEvent.start.x = event.start.x - myRect.x;
                    childEvent.start.y = event.start.y - myRect.y;
                    childEvent.end.x = event.end.x - myRect.x;
                    childEvent.end.y = event.end.y - myRect.y;
                    page.eventTarget = child;
                    if (child.onEvent(childEvent)) {
                        return true;
                    }
                }
            }
        }
        return handled;
    }

    @Override
    public boolean onEvent(TouchDownEvent event) {
        int childCount = getChildCount();
        boolean handled;
        // Pull-refresh containers get the press first, before any press state is recorded here.
        for (int i = 0; i < childCount; i++) {
            HtmlView2 child = getChild(i);
            if ((child instanceof PullRefreshContainer || child instanceof PullRefreshContainer2)
                    && dispatchToRefreshChild(child, i, event)) {
                handled = true;
                return handled;
            }
        }
        HtmlPage2 page = getPage();
        int typeCode = getType();
        // A root that is neither focusable nor in a frame declines presses whose source is 1.
        if (typeCode == 1 && !page.focusable && !page.inFrame && event.source == 1) {
            handled = false;
        } else {
            pressPoint.x = event.x;
            pressPoint.y = event.y;
            lastPoint.x = event.x;
            lastPoint.y = event.y;
            touchMoved = false;
            // pendingUpdate marks a press in progress; the release acts only when it is set.
            pendingUpdate = true;
            needRedraw = false;
            touchHandled = false;
            captured = false;
            // Set before the children see the event, so a deeper block that gets here overwrites
            // it and the innermost one is kept.
            event.pressTask.downView = this;
            int left = padding.left;
            int top = scrollOffsetY;
            Rect2 rect = new Rect2();
            for (int i = 0; i < childCount; i++) {
                Size subSize;
                if (getChildSizeCount() > i) {
                    subSize = getChildSize(i);
                } else {
                    subSize = new Size(0, 0);
                }
                Point2 subPos;
                if (getPositionCount() > i) {
                    subPos = getPosition(i);
                } else {
                    subPos = new Point2();
                }
                HtmlView2 child = getChild(i);
                // Footers are hit-tested at their shifted y, matching drawChildBlocks.
                if (child.getType() == 15) {
                    BlockView footer = (BlockView) child;
                    rect.x = subPos.x + left;
                    int y = subPos.y + top;
                    rect.y = footer.footerOffset + y;
                    rect.width = subSize.width;
                    rect.height = subSize.height;
                } else {
                    rect.x = subPos.x + left;
                    rect.y = subPos.y + top;
                    rect.width = subSize.width;
                    rect.height = subSize.height;
                }
                if (rect.contains(event.x, event.y)) {
                    // A hidden child under the press swallows it.
                    if (!child.isVisible()) {
                        return true;
                    }
                    TouchDownEvent childEvent = new TouchDownEvent();
                    childEvent.x = event.x - rect.x;
                    childEvent.y = event.y - rect.y;
                    childEvent.pressTask = event.pressTask;
                    if (child.onEvent(childEvent)) {
                        return true;
                    }
                }
            }
            // No child took it: types 4, 33, 10 and 9 claim it as their own press when they have a
            // pressed image, pressed colour or action; headers and footers (14, 15) claim it
            // without feedback; other types decline.
            if (typeCode != 4 && typeCode != 33 && typeCode != 10 && typeCode != 9) {
                handled = typeCode == 14 || typeCode == 15;
            } else if (!bgFileExists && pressedColor == 0 && (actionUrl == null || actionUrl.length() <= 0)) {
                handled = false;
            } else {
                // The press starts, the block becomes the page's focus view and shows pressed
                // (bgVisible) until the release.
                requestOpen();
                page.focusView = this;
                requestFocus(true);
                bgVisible = true;
                pendingUpdate = true;
                requestRedraw();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Press routing for a list item: like the touch-down handler, but a block without children
     * declines, footers are not shifted, a child with a press pending gets the event even outside
     * its rectangle, and an action alone does not make the block pressable. A press of its own
     * marks clickedItem as clicked.
     */
    public boolean dispatchTouchBeginOnTarget(TouchDownEvent event, ListDataItem clickedItem) {
        int childCount = getChildCount();
        boolean handled;
        if (childCount == 0) {
            handled = false;
        } else {
            pressPoint.x = event.x;
            pressPoint.y = event.y;
            lastPoint.x = event.x;
            lastPoint.y = event.y;
            touchMoved = false;
            int left = padding.left;
            int top = scrollOffsetY;
            Rect2 rect = new Rect2();
            HtmlPage2 page = getPage();
            for (int i = 0; i < childCount; i++) {
                Size subSize;
                if (getChildSizeCount() > i) {
                    subSize = getChildSize(i);
                } else {
                    subSize = new Size(0, 0);
                }
                Point2 subPos;
                if (getPositionCount() > i) {
                    subPos = getPosition(i);
                } else {
                    subPos = new Point2();
                }
                rect.x = subPos.x + left;
                rect.y = subPos.y + top;
                rect.width = subSize.width;
                rect.height = subSize.height;
                HtmlView2 child = getChild(i);
                if (rect.contains(event.x, event.y) || child.pendingUpdate) {
                    if (!child.isVisible()) {
                        return true;
                    }
                    TouchDownEvent childEvent = new TouchDownEvent();
                    childEvent.x = event.x - rect.x;
                    childEvent.y = event.y - rect.y;
                    childEvent.pressTask = event.pressTask;
                    if (child.onEvent(childEvent)) {
                        return true;
                    }
                }
            }
            if (!bgFileExists && pressedColor == 0) {
                handled = false;
            } else {
                requestOpen2();
                page.focusView = this;
                requestFocus(true);
                clickedItem.clicked = true;
                requestRedraw();
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean onEvent(TouchMoveEvent event) {
        boolean handled = false;
        int childCount = getChildCount();
        HtmlPage2 page = getPage();
        if (childCount != 0) {
            for (int i = 0; i < childCount; i++) {
                HtmlView2 child = getChild(i);
                if ((child instanceof PullRefreshContainer || child instanceof PullRefreshContainer2)
                        && dispatchToRefreshChild(child, i, event)) {
                    return true;
                }
            }
            // Pull-refresh containers were already offered the move; a root neither focusable nor
            // in a frame then declines moves whose source is 1.
            if (getType() == 1 && !page.focusable && !page.inFrame && event.source == 1) {
                return handled;
            }
            int left = padding.left;
            int top = scrollOffsetY;
            Rect2 rect = new Rect2();
            for (int i = 0; i < childCount; i++) {
                Size subSize;
                if (getChildSizeCount() > i) {
                    subSize = getChildSize(i);
                } else {
                    // Missing entries are appended; since indexes are visited in order, each
                    // append lands exactly at index i, so after one move both lists cover every
                    // child.
                    subSize = new Size();
                    addSize(subSize);
                }
                Point2 subPos;
                if (getPositionCount() > i) {
                    subPos = getPosition(i);
                } else {
                    subPos = new Point2();
                    addPosition(subPos);
                }
                rect.x = subPos.x + left;
                rect.y = subPos.y + top;
                rect.width = subSize.width;
                rect.height = subSize.height;
                HtmlView2 child = getChild(i);
                // A child gets the move when it is displayed, active if checkable, and under the
                // point or still pressed, so a drag that leaves a pressed child keeps reaching it.
                if (child.isDisplayed() && (!(child instanceof CheckableNode) || ((CheckableNode) child).isActive())
                        && (rect.contains(event.x, event.y) || child.pendingUpdate)) {
                    TouchMoveEvent childEvent = new TouchMoveEvent();
                    childEvent.x = event.x - rect.x;
                    childEvent.y = event.y - rect.y;
                    if (child.onEvent(childEvent)) {
                        touchMoved = true;
                        return true;
                    }
                }
            }
            // Once a child took a move, touchMoved stays true until the next press, and later
            // moves are reported as taken.
            handled = touchMoved;
        }
        return handled;
    }

    @Override
    public boolean onEvent(TouchUpEvent event) {
        // Every release marks the block changed, whatever happens next.
        dirtyFlag = true;
        int childCount = getChildCount();
        HtmlPage2 page = getPage();
        boolean handled;
        for (int i = 0; i < childCount; i++) {
            HtmlView2 child = getChild(i);
            if ((child instanceof PullRefreshContainer || child instanceof PullRefreshContainer2)
                    && dispatchToRefreshChild(child, i, event)) {
                handled = true;
                return handled;
            }
        }
        if (getType() == 1 && !page.focusable && !page.inFrame && event.source == 1) {
            handled = false;
        } else if (!pendingUpdate) {
            // Without a press recorded by the touch-down, the block only redraws and declines.
            requestRedraw();
            handled = false;
        } else {
            event.pressTask.upView = this;
            int clickable;
            // pendingUpdate is true here, so clickable is 1 exactly for types 4, 33, 10 and 9.
            if (getType() != 4 && getType() != 33 && getType() != 10 && getType() != 9 || !pendingUpdate) {
                clickable = 0;
            } else {
                clickable = 1;
            }
            // The press ends before the children are visited.
            pendingUpdate = false;
            touchMoved = false;
            int left = padding.left;
            int top = scrollOffsetY;
            Rect2 rect = new Rect2();
            for (int i = 0; i < childCount; i++) {
                Size size = getChildSize(i);
                Point2 pos = getPosition(i);
                HtmlView2 child = getChild(i);
                if (child.getType() == 15) {
                    BlockView footer = (BlockView) child;
                    rect.x = pos.x + left;
                    int y = pos.y + top;
                    rect.y = footer.footerOffset + y;
                    rect.width = size.width;
                    rect.height = size.height;
                } else {
                    rect.x = pos.x + left;
                    rect.y = pos.y + top;
                    rect.width = size.width;
                    rect.height = size.height;
                }
                // Only displayed children count; a child gets the release when it lies under it or
                // has its own press pending.
                if (child.isDisplayed()) {
                    if (!rect.contains(event.x, event.y) && !child.pendingUpdate) {
                        if (child.pendingUpdate && (event.y >= AppConfig2.getInstance().getScreenHeight()
                                || event.y <= child.menuPos.y)) {
                            if (!(child instanceof BodyView) && !(child instanceof BlockView)
                                    && child.getParent() != null) {
                                child = child.getParent();
                            }
                            if (child instanceof BodyView) {
                                BodyView body = (BodyView) child;
                                if (event.y >= AppConfig2.getInstance().getScreenHeight()) {
                                    body.scrollOffsetY = 0;
                                } else if (body.scrollOffsetY < body.viewportSize.height - body.contentSize.height
                                        && body.viewportSize.height < body.contentSize.height) {
                                    body.scrollOffsetY = body.viewportSize.height - body.contentSize.height;
                                }
                                body.dragging = false;
                                body.scrolling = false;
                            } else if (child instanceof BlockView) {
                                BlockView block = (BlockView) child;
                                if (event.y >= AppConfig2.getInstance().getScreenHeight()) {
                                    block.scrollOffsetY = 0;
                                } else if (block.scrollOffsetY < block.viewportSize.height - block.contentSize.height
                                        && block.viewportSize.height < block.contentSize.height) {
                                    block.scrollOffsetY = block.viewportSize.height - block.contentSize.height;
                                }
                                block.dragging = false;
                                block.scrolling = false;
                            }
                            requestRedraw();
                        }
                    } else {
                        TouchUpEvent data = new TouchUpEvent();
                        data.x = event.x - rect.x;
                        data.y = event.y - rect.y;
                        // offsetX and offsetY are the distances from the child's local point to
                        // the screen's right and bottom edges. Example: screen width 360 and local
                        // x 100 give offsetX 260.
                        data.offsetX = AppConfig2.getInstance().getScreenWidth() - data.x;
                        data.offsetY = AppConfig2.getInstance().getScreenHeight() - data.y;
                        data.pressTask = event.pressTask;
                        if (child.onEvent(data)) {
                            return true;
                        }
                        // The first child under the release that does not take it makes a block of
                        // these types act as clicked: it shows the press, then opens its item link
                        // or its action.
                        if (getType() == 4 || getType() == 33 || getType() == 29 || getType() == 31
                                || getType() == 10 || getType() == 9) {
                            onPressDown();
                            requestRedraw();
                            if (clickable != 0 && (bgFileExists || pressedColor != 0) && actionUrl != null
                                    && actionUrl.length() <= 0) {
                                onPressDown();
                                requestRedraw();
                            }
                            // Inside a scrolling parent the release only shows the press and opens
                            // nothing.
                            if (hasScrollParent()) {
                                return true;
                            }
                            String link;
                            // A dirty block looks up a per-item link in extraMap under cachedSize;
                            // an empty or missing entry falls back to the action url.
                            if (!dirty || extraMap == null || (link = (String) extraMap.get("" + cachedSize)) == null
                                    || link.length() <= 0) {
                                link = null;
                            }
                            if (link != null) {
                                HtmlPage2 page2 = getPage();
                                String label = attributes.getString(287, "");
                                String filePath = normalizeUrl(link, label);
                                String description = attributes.getString(357, "");
                                if (filePath != null) {
                                    AttrItem attrItem = createLink(filePath, description, label,
                                            AppUtil.parseTarget(targetUrl));
                                    attrItem.basePath = basePath;
                                    page2.openLink(attrItem, this, false, page2.context);
                                }
                            } else {
                                // No link and no action: the release is declined.
                                if (actionUrl == null || actionUrl.length() <= 0) {
                                    return false;
                                }
                                // The popup opens at the event's offsets with the size of menuPos.
                                popupRect.x = event.offsetX;
                                popupRect.y = event.offsetY;
                                popupRect.width = menuPos.width;
                                popupRect.height = menuPos.height;
                                openLink();
                            }
                            return true;
                        }
                    }
                }
            }
            // No child took the release: non-clickable types other than 29 and 31 report whether
            // their type counts as clickable; the others open their link as above, the item link
            // being built straight from the link, targetUrl and app id.
            if (clickable == 0 && getType() != 29 && getType() != 31) {
                handled = TagTypes.isClickable(getType());
            } else {
                if (bgFileExists || pressedColor != 0) {
                    onPressDown();
                    requestRedraw();
                }
                if (hasScrollParent()) {
                    handled = true;
                } else {
                    String link;
                    if (!dirty || extraMap == null || (link = (String) extraMap.get("" + cachedSize)) == null
                            || link.length() <= 0) {
                        link = null;
                    }
                    if (link != null) {
                        HtmlPage2 page2 = getPage();
                        String filePath = normalizeUrl(link, "");
                        String label = attributes.getString(287, "");
                        String description = attributes.getString(357, "");
                        if (filePath != null) {
                            AttrItem itemFit = new AttrItem(filePath, targetUrl, page2.appId);
                            itemFit.description = description;
                            itemFit.label = label;
                            page2.openLink(itemFit, this, false, page2.context);
                        }
                    } else {
                        if (actionUrl == null || actionUrl.length() <= 0) {
                            return false;
                        }
                        popupRect.x = event.offsetX;
                        popupRect.y = event.offsetY;
                        popupRect.width = menuPos.width;
                        popupRect.height = menuPos.height;
                        openLink();
                    }
                    handled = true;
                }
            }
        }
        return handled;
    }

    @Override
    public boolean onEvent(SwipeEvent event) {
        int typeCode = getType();
        int childCount = getChildCount();
        boolean handled;
        if (childCount == 0) {
            // A block without children, or whose children all decline, fires its swipe scripts
            // only for types 3, 15 and 14.
            handled = typeCode != 3 && typeCode != 15 && typeCode != 14 ? false : fireScrollScript(event.direction);
        } else {
            Rect2 rect = new Rect2();
            for (int i = 0; i < childCount; i++) {
                HtmlView2 child = getChild(i);
                int childType = child.getType();
                Size size = getChildSize(i);
                Point2 pos = getPosition(i);
                rect.x = padding.left + pos.x;
                int top = scrollOffsetY;
                rect.y = pos.y + top;
                rect.width = size.width;
                rect.height = size.height;
                if (childType == 71 && event.direction != -1) {}
                // Direction -1 is hit-tested at a single point; other swipes need start and end in
                // the same child.
                if (event.direction == -1 && rect.contains(event.point.x, event.point.y)) {
                    // A hidden or undisplayed child under the swipe ends it with false, so no
                    // script fires.
                    if (!child.isVisible() || !child.isDisplayed()) {
                        return false;
                    }
                    SwipeEvent childEvent = new SwipeEvent();
                    childEvent.point.x = event.point.x - rect.x;
                    childEvent.point.y = event.point.y - rect.y;
                    childEvent.direction = event.direction;
                    if (child.onEvent(childEvent)) {
                        return true;
                    }
                } else if (rect.contains(event.start.x, event.start.y) && rect.contains(event.end.x, event.end.y)) {
                    if (!child.isVisible() || !child.isDisplayed()) {
                        return false;
                    }
                    SwipeEvent childEvent = new SwipeEvent();
                    childEvent.start.x = event.start.x - rect.x;
                    childEvent.start.y = event.start.y - rect.y;
                    childEvent.end.x = event.end.x - rect.x;
                    childEvent.end.y = event.end.y - rect.y;
                    childEvent.direction = event.direction;
                    if (child.onEvent(childEvent)) {
                        return true;
                    }
                }
            }
            handled = typeCode != 3 && typeCode != 15 && typeCode != 14 ? false : fireScrollScript(event.direction);
        }
        return handled;
    }

    @Override
    public boolean onEvent(LongPressEvent event) {
        int childCount = getChildCount();
        boolean handled;
        // The block never handles a long press itself; missing cache entries are appended as in
        // the move handler, and the first displayed child under the point that takes it ends the
        // search.
        if (childCount == 0) {
            handled = false;
        } else {
            int left = padding.left;
            int top = scrollOffsetY;
            Rect2 rect = new Rect2();
            for (int i = 0; i < childCount; i++) {
                Size size;
                if (getChildSizeCount() > i) {
                    size = getChildSize(i);
                } else {
                    size = new Size();
                    addSize(size);
                }
                Point2 pos;
                if (getPositionCount() > i) {
                    pos = getPosition(i);
                } else {
                    pos = new Point2();
                    addPosition(pos);
                }
                rect.x = pos.x + left;
                rect.y = pos.y + top;
                rect.width = size.width;
                rect.height = size.height;
                HtmlView2 child = getChild(i);
                if (child.isDisplayed() && rect.contains(event.x, event.y)) {
                    LongPressEvent childEvent = new LongPressEvent();
                    childEvent.x = event.x - rect.x;
                    childEvent.y = event.y - rect.y;
                    // extra is forwarded to the child unchanged.
                    childEvent.extra = event.extra;
                    if (child.onEvent(childEvent)) {
                        return true;
                    }
                }
            }
            handled = false;
        }
        return handled;
    }

    public boolean onEvent(ForwardEvent event) {
        // Goes to the first body (type 3) child. When that body holds checkable children, its
        // first active CheckableNode gets the event; if none is active, the search goes on with
        // later children.
        int childCount = getChildCount();
        boolean handled;
        if (childCount == 0) {
            handled = false;
        } else {
            for (int i = 0; i < childCount; i++) {
                HtmlView2 child = getChild(i);
                if (child.getType() == 3) {
                    BodyView body = (BodyView) child;
                    if (body.containsCheckable) {
                        for (HtmlView2 item : (List<HtmlView2>) body.getChildren()) {
                            if (item instanceof CheckableNode) {
                                CheckableNode checkable = (CheckableNode) item;
                                if (checkable.isActive()) {
                                    return checkable.onEvent(event);
                                }
                            }
                        }
                        continue;
                    }
                    return body.onEvent(event);
                }
            }
            handled = false;
        }
        return handled;
    }

    public boolean onEvent(EdgeSwipeEvent event) {
        boolean handled = true;
        // Blocks other than the body pass the swipe to their first body child, or return false.
        if (getType() != 3) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                HtmlView2 child = getChild(i);
                if (child.getType() == 3) {
                    return ((BlockView) child).onEvent(event);
                }
            }
            return false;
        }
        HtmlPage2 page = getPage();
        if (page == null) {
            handled = false;
        } else {
            JScript script = page.getScript();
            if (script == null) {
                handled = false;
            } else {
                // 22 and 21 are the codes fireScrollScript maps to its left-to-right and
                // right-to-left scripts. Example: screen width 360 and rightScrollLimit 30: the
                // right script runs only for x above 330.
                int direction = event.direction;
                if (direction == 22) {
                    if (leftScrollScript.length() > 0 && event.point.x < leftScrollLimit) {
                        script.callJSFunction(leftScrollScript);
                        return handled;
                    }
                } else if (direction == 21 && rightScrollScript.length() > 0
                        && event.point.x > AppConfig2.getInstance().getScreenWidth() - rightScrollLimit) {
                    script.callJSFunction(rightScrollScript);
                    return handled;
                }
                // No zone matched, or no script is set: the swipe is declined.
                handled = false;
            }
        }
        return handled;
    }

    @Override
    public boolean onEvent(KeyboardHideEvent event) {
        boolean handled = true;
        // The root passes the hide to the child whose type is targetType: a scroll body's result
        // is kept while the loop goes on; a PullRefreshContainer2, a footer or type 28 ends it;
        // target 32 goes to the body.
        if (getType() == 1) {
            int childCount = getChildCount();
            handled = false;
            for (int i = 0; i < childCount; i++) {
                HtmlView2 child = getChild(i);
                if (child.getType() == event.targetType && child instanceof ScrollBodyView) {
                    handled = child.onEvent(event);
                }
                if (child.getType() == event.targetType && child instanceof PullRefreshContainer2) {
                    return child.onEvent(event);
                }
                if (event.targetType == 32 && child.getType() == 3) {
                    return child.onEvent(event);
                }
                if ((child.getType() == 15 || child.getType() == 28) && child.getType() == event.targetType) {
                    return child.onEvent(event);
                }
            }
            return handled;
        }
        // The target undoes the keyboard show: footers drop their offset and the root restores its
        // body's and side containers' saved scroll; the page's keyboard offset returns to the
        // previous one, the scroll to savedScrollOffset, and lastScrollDelta to 0 so the next show
        // saves the offset again.
        if (getType() == event.targetType) {
            if (getType() == 15 || getType() == 28) {
                footerOffset = 0;
                if (getPage().getRootView() != null) {
                    getPage().getRootView().restoreScroll();
                }
            }
            HtmlPage2 page = getPage();
            page.keyboardOffset = page.previousKeyboardOffset;
            page.previousKeyboardOffset = 0;
            scrollOffsetY = savedScrollOffset;
            lastScrollDelta = 0;
        } else {
            // A non-root block that is not the target declines.
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean onEvent(KeyboardShowEvent event) {
        int moved = 0;
        // The root routes like the hide handler and returns whether the chosen child moved.
        if (getType() == 1) {
            int childCount = getChildCount();
            int result = 0;
            for (int i = 0; i < childCount; i++) {
                HtmlView2 child = getChild(i);
                if (child.getType() == event.targetType && child instanceof ScrollBodyView) {
                    result = child.onEvent(event) ? 1 : 0;
                }
                if (child.getType() == event.targetType && child instanceof PullRefreshContainer2) {
                    result = child.onEvent(event) ? 1 : 0;
                    break;
                }
                if (event.targetType == 32 && child.getType() == 3) {
                    result = child.onEvent(event) ? 1 : 0;
                    break;
                }
                if ((child.getType() == 15 || child.getType() == 28) && child.getType() == event.targetType) {
                    result = child.onEvent(event) ? 1 : 0;
                    break;
                }
            }
            return result != 0;
        }
        if (getType() == event.targetType) {
            // Only the first show with no shift in effect saves the scroll, so repeated shows
            // still return to the offset from before the keyboard.
            if (lastScrollDelta <= 0 && event.first) {
                savedScrollOffset = scrollOffsetY;
            }
            // spaceBelow is the room under the focused input; keyboardHeight is how much of the
            // screen the keyboard covers from the bottom.
            int inputBottom = event.y + event.height;
            int spaceBelow = AppConfig2.getInstance().getScreenHeight() - (event.y + event.height);
            int keyboardHeight = AppConfig2.getInstance().getScreenHeight() - event.keyboardY;
            Rect2 rect = new Rect2();
            HtmlPage2 page = getPage();
            // Header bottom and toolbar height come from the root's scroll rectangles for types 14
            // and 35.
            page.getRootView().canHandleTouch(14, rect);
            int headerBottom = rect.getBottom();
            page.getRootView().canHandleTouch(35, rect);
            int toolbarHeight = rect.height;
            // Example: screen 800 and an input at y 600, 40 high, leave 160 below; a keyboard top
            // at 500 covers 300, so the shift is 140 plus a scaled 5. With a shift already
            // applied, only the keyboard height minus lastScrollDelta plus the 5 is added.
            if (spaceBelow < keyboardHeight) {
                // the focused input is covered by the keyboard: move the content up
                int shift = keyboardHeight - spaceBelow + AppUtil.scaleValue(5);
                // An input taller than the screen less the toolbar is cut by its excess plus the
                // scaled 5.
                if (event.height + toolbarHeight > AppConfig2.getInstance().getScreenHeight()) {
                    event.height -= toolbarHeight + event.height - AppConfig2.getInstance().getScreenHeight()
                            + AppUtil.scaleValue(5);
                }
                if (lastScrollDelta > 0) {
                    shift = keyboardHeight - lastScrollDelta + AppUtil.scaleValue(5);
                }
                int newTop = event.y - shift;
                // Outside a frame the input is not lifted above the header's bottom: with
                // headerBottom 60, y 100 and shift 140, newTop is -40 and the offset shrinks by
                // 100 to 40. The bottom padding is added in every case.
                int offset = (!page.inFrame && newTop < headerBottom ? shift - (headerBottom - newTop) : shift)
                        + padding.bottom;
                // If the gap left under the moved input, less the title height, is under
                // keyboardMargin, the margin is added as well.
                if (AppConfig2.getInstance().screenHeight - (event.y + event.height - offset)
                        - getPage().getPageView().getTitleHeight() < keyboardMargin && !page.inFrame) {
                    offset += keyboardMargin;
                }
                // Scroll bodies scroll by offset while the moved input stays below their content
                // origin, else offset becomes 0; footers (15, 28) move by footerOffset instead.
                if (getType() != 15 && getType() != 28) {
                    ScrollBodyView body = (ScrollBodyView) this;
                    if (event.y - offset > body.getContentOrigin().y) {
                        scrollOffsetY -= offset;
                    } else {
                        offset = 0;
                    }
                } else {
                    footerOffset -= offset;
                }
                if (getType() != 15 && getType() != 28) {
                    ScrollBodyView body = (ScrollBodyView) this;
                    // event.y follows the move. When the input already sits at or above the
                    // content origin, the page's keyboard offset and its offset points move
                    // instead, capped at maxScrollOffset.
                    if (event.y - offset > body.getContentOrigin().y) {
                        event.y -= offset;
                    } else {
                        page.previousKeyboardOffset = page.keyboardOffset;
                        page.keyboardOffset = -offset;
                        if (AppUtil.getOffsetPoint(page, event.targetType).y + offset > page.maxScrollOffset) {
                            AppUtil.getOffsetPoint(page, event.targetType).y = page.maxScrollOffset;
                            AppUtil.getLastOffsetPoint(page, event.targetType).y = page.maxScrollOffset;
                        } else {
                            AppUtil.getOffsetPoint(page, event.targetType).y += offset;
                            AppUtil.getLastOffsetPoint(page, event.targetType).y += offset;
                        }
                        event.y -= offset;
                    }
                } else {
                    event.y -= offset;
                }
                moved = 1;
            } else if (keyboardMargin > 0 && event.first) {
                // Input not covered: on the first show, a gap to the viewport bottom under
                // keyboardMargin shifts the content or footer by the margin; an input in a scroll
                // body that would rise above the content origin is pinned to it.
                if (viewportSize.height - (event.y + event.height - 0) < keyboardMargin) {
                    if (getType() != 15 && getType() != 28) {
                        scrollOffsetY -= keyboardMargin;
                    } else {
                        footerOffset -= keyboardMargin;
                    }
                    if (getType() == 15 || getType() == 28) {
                        event.y -= keyboardMargin;
                    } else if (event.y - 0 > ((ScrollBodyView) this).getContentOrigin().y) {
                        event.y -= keyboardMargin;
                    } else {
                        event.y = ((ScrollBodyView) this).getContentOrigin().y;
                    }
                }
                moved = 1;
            }
            // A moved footer tells the root, so bodies and side containers line up with the
            // input's bottom.
            if ((getType() == 15 || getType() == 28) && getPage().getRootView() != null) {
                ScrollSyncEvent sync = new ScrollSyncEvent();
                sync.offset = footerOffset;
                sync.y = inputBottom;
                sync.targetType = getType();
                getPage().getRootView().onEvent(sync);
            }
            // Records the keyboard height as applied, for the next show and for the save test
            // above.
            lastScrollDelta = keyboardHeight;
            HtmlPage2 currentPage = getPage();
            if (currentPage.getPageView() != null) {
                currentPage.getPageView().refreshInput(new Rect2(event.x, event.y, event.width, event.height));
            }
            requestRedraw();
            if (currentPage != null && currentPage.layered) {
                // Layered pages finish the move on the main handler with KeyboardScrollRunnable.
                AppUtil.handler.post(new KeyboardScrollRunnable(this, currentPage));
            }
        }
        // True when the content or the input was moved, by the covered case or the margin case.
        return moved != 0;
    }

    public HtmlView2 findById(String id) {
        // Depth first in child order: a child's id is checked before its subtree, and containers
        // are searched as BlockViews. Returns null when nothing matches; a child with a null id
        // never matches.
        int size = children.size();
        HtmlView2 found;
        for (int i = 0; i < size; i++) {
            if (((HtmlView2) children.get(i)).id != null && ((HtmlView2) children.get(i)).id.equals(id)) {
                found = (HtmlView2) children.get(i);
                return found;
            }
            if (TagTypes.isContainer(((HtmlView2) children.get(i)).getType())) {
                found = ((BlockView) children.get(i)).findById(id);
                if (found != null) {
                    return found;
                }
            }
        }
        found = null;
        return found;
    }

    public void setScrollOffsetY(int scrollOffsetY) {
        this.scrollOffsetY = scrollOffsetY;
    }

    public void setChildPosition(int i, Point2 value) {
        // Replaces the entry at i; any index outside the list appends the value at the end instead
        // of at i. Example: with 2 entries, i 5 puts the value at index 2.
        try {
            synchronized (positionLockBytes) {
                childPositions.set(i, value);
            }
        } catch (IndexOutOfBoundsException e) {
            synchronized (sizeLockBytes) {
                childPositions.add(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setChildSize(int i, Size value) {
        // Same rule as setChildPosition: an index outside the list appends at the end.
        try {
            synchronized (sizeLockBytes) {
                childSizes.set(i, value);
            }
        } catch (IndexOutOfBoundsException e) {
            childSizes.add(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScrollSize(Size viewportSize) {
        // Replaces the viewport object; a positive width then governs getMeasuredSize and the
        // content width in layoutChildren.
        this.viewportSize = viewportSize;
    }

    public Size getContentSize() {
        return contentSize;
    }

    public String wrapWithTag(String content) {
        // Wraps content in this type's bare tag pair, without attributes: for a type named div, x
        // becomes <div>x</div>.
        return new StringBuffer().append("<").append(TagTypes.getTagName(getType())).append(">").append(content)
                .append("</").append(TagTypes.getTagName(getType())).append(">").toString();
    }

    public void stretchToHeight(int height) {
        // A body whose first child is a CheckableNode stretches each checkable child to the height
        // less padding, when that height is positive; no content offset is applied.
        if (this instanceof BodyView && children.size() > 0 && children.get(0) instanceof CheckableNode) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                HtmlView2 child = getChild(i);
                if (child != null && child instanceof CheckableNode && height > 0) {
                    int innerHeight = Math.max(height - padding.top - padding.bottom, 0);
                    ((CheckableNode) child).stretchToHeight(innerHeight);
                }
            }
        } else if (contentSize.height < height) {
            // Other blocks with content shorter than height push every child down by the vertical
            // alignment's share of the gap and take height as content height. Example: height 500,
            // content 300, alignment 50: each child moves 100 down. Top alignment (0) gives no
            // offset and keeps the content height.
            getAlign(1, 0);
            int typeCode = getType();
            int offset = (isFlexLayout() && TagTypes.isContainer(typeCode) ? getFlexAlign(1, 0) : getAlign(1, 0))
                    * (height - contentSize.height) / 100;
            if (offset > 0) {
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    Point2 pos = getPosition(i);
                    int px = pos.x;
                    int py = pos.y + offset;
                    setChildPosition(i, new Point2(px, py));
                    HtmlView2 child = getChild(i);
                    child.posX = px;
                    child.posY = py;
                }
                contentSize.height = height;
            }
        }
    }

    /**
     * Flows the children into rows of the given width and rebuilds the position and size caches,
     * appending one entry per child in order, then sets contentSize and clamps the scroll. The
     * root also lays out its side containers and body after the flow.
     */
    public void layoutChildren(int width, Context context) {
        int align = getAlign(0, 0);
        int childCount = getChildCount();
        if (childPositions != null && !dirty) {
            childPositions.clear();
        }
        if (childSizes != null && !dirty) {
            childSizes.clear();
        }
        // Fresh lists replace the old ones; entries are appended in child order, which keeps index
        // i for child i.
        childPositions = new ArrayList<>(childCount);
        childSizes = new ArrayList<>(childCount);
        int maxRowWidth = 0;
        // Rows start at the top padding; rowX is the width used in the current row, rowHeight its
        // tallest outer height, rowStart its first child index.
        int rowY = padding.top;
        int rowX = 0;
        int rowHeight = 0;
        int rowStart = 0;
        int lineSpacing = styleSheet.getLineSpacing(0);
        if (lineSpacing <= 0) {
            lineSpacing = 0;
        }
        // Base for percentage heights: the frame's layout height or the app's content height for
        // the root, the last measured height for other blocks, and -1 for blocks of depth 14 or
        // 15.
        int availableHeight = -1;
        Size limitMin = new Size();
        Size limitMax = new Size();
        HtmlPage2 page = getPage();
        int centerWidth;
        if (getType() == 1) {
            if (page.inFrame) {
                availableHeight = page.layoutRect.height;
                centerWidth = width;
            } else {
                availableHeight = AppUtil.getContentHeight();
                centerWidth = width;
            }
        } else if (depth != 14 && depth != 15) {
            getSizeLimits(limitMin, limitMax);
            availableHeight = limitMin.height;
            centerWidth = 0;
        } else {
            centerWidth = 0;
        }
        for (int i = 0; i < childCount; i++) {
            HtmlView2 child = getChild(i);
            // A null child stops the layout at once, leaving the caches short and contentSize and
            // the scroll as they were.
            if (child == null) {
                return;
            }
            int childType = child.getType();
            // On the root, children other than types 35, 3, 16, 14, 15, 22 and 23 get empty
            // entries; types 28 and 30 among them are still laid out at full width.
            if (getType() == 1 && childType != 35 && childType != 3 && childType != 16 && childType != 14
                    && childType != 15 && childType != 22 && childType != 23) {
                if (childType == 28 || childType == 30) {
                    child.layout(width, -1, -1, -1, context);
                }
                addPosition(new Point2(0, 0));
                addSize(new Size(0, 0));
            } else if (getType() == 1 && (childType == 3 || childType == 22 || childType == 23)) {
                // The root's body and side containers get placeholders here and are laid out after
                // the flow.
                addPosition(new Point2(0, 0));
                addSize(new Size(0, 0));
            } else if (childType == 2 && !page.inFrame || childType == 87 || childType == 88 || childType == 5) {
                // Types 87, 88 and 5, and type 2 outside a frame, take no room.
                addPosition(new Point2(0, 0));
                addSize(new Size(0, 0));
            } else {
                int marginLeft = 0;
                int marginBottom;
                int marginTop;
                int marginRight;
                // A body child is laid out without margins.
                if (childType != 3) {
                    marginTop = child.styleSheet.getMarginTop(width, 0, childType);
                    marginRight = child.styleSheet.getMarginRight(width, 0, childType);
                    marginBottom = child.styleSheet.getMarginBottom(width, 0, childType);
                    marginLeft = child.styleSheet.getMarginLeft(width, 0, childType);
                } else {
                    marginBottom = 0;
                    marginTop = 0;
                    marginRight = 0;
                }
                if (!child.isDisplayed()) {
                    child.outerWidth = 0;
                    addPosition(new Point2(0, 0));
                    addSize(new Size(0, 0));
                } else {
                    int styleWidth = child.styleSheet.getWidth(width, -1);
                    int styleHeight = child.styleSheet.getHeight(availableHeight, -1);
                    int maxWidth = -1;
                    int minWidth = -1;
                    if (child.getType() == 33) {
                        minWidth = child.styleSheet.getMinWidth(width, -1);
                        maxWidth = child.styleSheet.getMaxWidth(width, -1);
                        if (styleWidth >= 0 && maxWidth > 0 && styleWidth > maxWidth) {
                            styleWidth = maxWidth;
                        }
                    }
                    int childHeight = 0;
                    int limitWidth;
                    int childWidth;
                    if (maxWidth >= 0 && width > maxWidth) {
                        childWidth = maxWidth;
                        limitWidth = maxWidth;
                    } else {
                        childWidth = width;
                        limitWidth = width;
                    }
                    if (styleWidth > limitWidth) {
                        styleWidth = limitWidth;
                    }
                    // An explicit width or height includes the margins. Example: width 200 with
                    // margins 10 and 10 leaves 180; margins wider than the style width give 0 and
                    // count as unset.
                    if (styleWidth >= 0) {
                        childWidth = styleWidth - marginLeft - marginRight;
                        if (childWidth < 0) {
                            childWidth = 0;
                            styleWidth = -1;
                        } else {
                            styleWidth = childWidth;
                        }
                    }
                    if (styleHeight >= 0) {
                        childHeight = styleHeight - marginTop - marginBottom;
                        if (childHeight < 0) {
                            childHeight = 0;
                            styleHeight = -1;
                        } else {
                            styleHeight = childHeight;
                        }
                    }
                    // childHeight is never -1 at this point, so only a zero width skips the child
                    // with empty entries.
                    if (childWidth > 0 && childHeight != -1) {
                        // Type 84 takes no width and no margins; further down it always starts a
                        // new row and adds its height to rowY, acting as a line break.
                        if (childType == 84) {
                            childWidth = 0;
                            marginLeft = 0;
                            marginRight = 0;
                            styleWidth = 0;
                        }
                        // A type-22 child is sized to the difference between screen width and
                        // height, and to 0 in a frame.
                        if (childType == 22) {
                            childWidth = Math.abs(AppConfig2.getInstance().getScreenWidth()
                                    - AppConfig2.getInstance().getScreenHeight());
                            if (page.inFrame) {
                                childWidth = 0;
                            }
                        }
                        // The outer width is capped at the available width by narrowing the child.
                        int outer = marginLeft + marginRight + childWidth;
                        if (outer > limitWidth) {
                            childWidth = limitWidth - marginLeft - marginRight;
                            outer = limitWidth;
                        }
                        if (child.getType() == 33) {
                            child.specWidth = styleWidth;
                            child.specMinWidth = minWidth;
                            child.specMaxWidth = maxWidth;
                        }
                        // A child of fixed width closes the current row when it does not fit in
                        // what is left of it, then is laid out at that width. During a partial
                        // page layout only children that need measuring are laid out again.
                        if (styleWidth > 0) {
                            int spaceLeft = width - rowX;
                            if (spaceLeft <= 0 || outer > spaceLeft) {
                                alignRow(rowStart, i - 1, align, width, childPositions, childSizes, rowHeight);
                                rowY = rowY + rowHeight + lineSpacing;
                                rowHeight = 0;
                                rowStart = i;
                                rowX = 0;
                            }
                            if (!page.partialLayout || child.needsMeasure) {
                                child.layout(childWidth, childHeight, styleWidth, styleHeight, context);
                            }
                        } else {
                            // Auto-width containers other than type 33 always start a new row when
                            // the current one has content; type 33 only when the row is full.
                            if (TagTypes.isContainer(childType)) {
                                if (child.getType() == 33) {
                                    if (rowX >= width) {
                                        alignRow(rowStart, i - 1, align, width, childPositions, childSizes, rowHeight);
                                        rowY = rowY + rowHeight + lineSpacing;
                                        rowHeight = 0;
                                        rowX = 0;
                                        rowStart = i;
                                    }
                                } else if (rowX != 0) {
                                    alignRow(rowStart, i - 1, align, width, childPositions, childSizes, rowHeight);
                                    rowY = rowY + rowHeight + lineSpacing;
                                    rowHeight = 0;
                                    rowX = 0;
                                    rowStart = i;
                                }
                            }
                            int besideSide;
                            int measureWidth;
                            // A body next to a non-floating side container is laid out at the
                            // smaller screen dimension.
                            if (childType == 3) {
                                HtmlView2 prev;
                                int remainingWidth;
                                if (i - 1 >= 0 && (prev = getChild(i - 1)).getType() == 22
                                        && prev.styleSheet.getFloatMode(0) != 1) {
                                    besideSide = 1;
                                    remainingWidth = width - prev.styleSheet.getWidth(width, -1);
                                } else {
                                    besideSide = 0;
                                    remainingWidth = width;
                                }
                                if (i + 1 < getChildCount()) {
                                    HtmlView2 next = getChild(i + 1);
                                    if (next.getType() == 23 && next.styleSheet.getFloatMode(0) != 1) {
                                        besideSide = 1;
                                        int unusedWidth = remainingWidth - next.styleSheet.getWidth(width, -1);
                                    }
                                }
                                measureWidth = Math.min(AppConfig2.getInstance().getScreenWidth(),
                                        AppConfig2.getInstance().getScreenHeight());
                            } else {
                                besideSide = 0;
                                measureWidth = width;
                            }
                            if (besideSide != 0) {
                                if (!page.partialLayout || child.needsMeasure) {
                                    child.layout(measureWidth, childHeight, styleWidth, styleHeight, context);
                                }
                            } else if (!page.partialLayout || child.needsMeasure || child.dirty) {
                                child.layout(childWidth, childHeight, styleWidth, styleHeight, context);
                            }
                        }
                        // An auto width is taken from the child's measured size, then raised to
                        // the minimum width if one is set.
                        if (styleWidth == -1) {
                            childWidth = child.getMeasuredSize(0, context);
                        }
                        if (minWidth >= 0 && childWidth < minWidth) {
                            childWidth = minWidth;
                        }
                        if (childType == 84) {
                            childWidth = 0;
                            marginLeft = 0;
                            marginRight = 0;
                        }
                        int outerWidth = marginLeft + marginRight + childWidth;
                        // From here limitWidth is the child's advance: its outer width when it
                        // fits, else the available width.
                        if (outerWidth > limitWidth) {
                            childWidth = limitWidth - marginLeft - marginRight;
                        } else {
                            limitWidth = outerWidth;
                        }
                        int remainingSpace = width - rowX;
                        // The row breaks when the child does not fit in the space left, or for
                        // type 84. Example: width 300, rowX 250 and an advance of 80: the row is
                        // aligned and the child starts the next row at x 0.
                        if (remainingSpace <= 0 || limitWidth > remainingSpace || childType == 84) {
                            alignRow(rowStart, i - 1, align, width, childPositions, childSizes, rowHeight);
                            rowY = rowY + rowHeight + lineSpacing;
                            rowHeight = 0;
                            rowX = 0;
                            rowStart = i;
                        }
                        // The position is the row's x and y plus the child's left and top margins;
                        // alignRow later replaces the x.
                        addPosition(new Point2(rowX + marginLeft, rowY + marginTop));
                        rowX += limitWidth;
                        maxRowWidth = Math.max(maxRowWidth, rowX);
                        // An auto height, or a type whose height always follows its content, is
                        // read back from the child.
                        if (styleHeight == -1 || TagTypes.hasAutoHeight(childType)) {
                            childHeight = child.getMeasuredSize(1, context);
                        }
                        if (childType == 84) {
                            rowY += childHeight;
                            childHeight = 0;
                        }
                        // Row height covers margins: a 30-high child with margins 5 and 5 needs
                        // 40.
                        rowHeight = Math.max(rowHeight, childHeight + marginTop + marginBottom);
                        addSize(new Size(childWidth, childHeight));
                        // The cached position and size are copied into the child's own fields,
                        // which alignRow and stretchToHeight update.
                        if (getPositionCount() > i) {
                            child.posX = getPosition(i).x;
                            child.posY = getPosition(i).y;
                        } else {
                            child.posX = 0;
                            child.posY = 0;
                        }
                        if (getChildSizeCount() > i) {
                            child.measuredWidth = getChildSize(i).width;
                            child.measuredHeight = getChildSize(i).height;
                        } else {
                            child.measuredWidth = 0;
                            child.measuredHeight = 0;
                        }
                        child.outerHeight = child.measuredHeight + marginTop + marginBottom;
                        child.outerWidth = child.measuredWidth + marginLeft + marginRight;
                        child.leftMargin = marginLeft;
                        // On the root, title bar, header and footer heights come off
                        // availableHeight, leaving the height for body and side containers.
                        // Example: 800 less a 60 header and a 50 footer leaves 690.
                        if (getType() == 1 && (childType == 35 || childType == 14 || childType == 15)) {
                            availableHeight -= child.outerHeight;
                        }
                        // a block without an explicit width ends the current row
                        if (child.styleSheet.getWidth(width, -1) <= 0 && TagTypes.isContainer(childType)
                                && childType != 33) {
                            // Example: a div without a width ends its row at once, so the next
                            // child starts at rowY + rowHeight + lineSpacing.
                            alignRow(rowStart, i, align, width, childPositions, childSizes, rowHeight);
                            rowStart = i + 1;
                            rowY = rowY + rowHeight + lineSpacing;
                            rowX = 0;
                            rowHeight = 0;
                        }
                    } else {
                        addPosition(new Point2(0, 0));
                        addSize(new Size(0, 0));
                    }
                }
            }
        }
        // Root side containers: the max size is the layout width and available height less
        // margins, the min size that less padding. centerWidth drops by each side's width.
        // Example: width 360 and a left container measured 80 leave 280 for the body.
        if (getType() == 1) {
            for (int i = 0; i < childCount; i++) {
                HtmlView2 child = (HtmlView2) children.get(i);
                int childType = child.getType();
                if (childType == 22 || childType == 23) {
                    if (!child.isDisplayed()) {
                        addPosition(new Point2(0, 0));
                        addSize(new Size(0, 0));
                    } else {
                        BlockView side = (BlockView) child;
                        int sideWidth = child.styleSheet.getWidth(width, -1);
                        int layoutWidth;
                        // When no width is set, the side container is laid out at the full width
                        // and its measured width is taken afterwards.
                        if (sideWidth >= 0) {
                            layoutWidth = sideWidth;
                        } else {
                            layoutWidth = width;
                        }
                        int marginTop = child.styleSheet.getMarginTop(width, 0, child.getType());
                        int marginRight = child.styleSheet.getMarginRight(width, 0, child.getType());
                        int marginBottom = child.styleSheet.getMarginBottom(width, 0, child.getType());
                        int marginLeft = child.styleSheet.getMarginLeft(width, 0, child.getType());
                        Size limit = new Size(layoutWidth, availableHeight);
                        limit.width -= marginLeft + marginRight;
                        limit.height -= marginTop + marginBottom;
                        side.setMaxSize(limit);
                        limit.height -= side.padding.top + side.padding.bottom;
                        limit.width -= side.padding.left + side.padding.right;
                        side.setMinSize(limit);
                        if (!page.partialLayout || child.needsMeasure) {
                            child.needsMeasure = false;
                            child.layout(layoutWidth - marginLeft - marginRight,
                                    availableHeight - marginTop - marginBottom, -1, -1, context);
                        }
                        if (sideWidth < 0) {
                            sideWidth = child.getMeasuredSize(0, context);
                        }
                        // The placeholder size from the flow is replaced; the height is the
                        // available height.
                        setChildSize(i, new Size(sideWidth, availableHeight));
                        centerWidth -= sideWidth;
                    }
                }
            }
        }
        // Root body: laid out in the center width with margins removed; page.contentSize.height is
        // set to the available height just before, and the placeholder size is replaced.
        if (getType() == 1) {
            for (int i = 0; i < children.size(); i++) {
                HtmlView2 child = (HtmlView2) children.get(i);
                if (child != null && child.getType() == 3) {
                    if (!child.isDisplayed()) {
                        addPosition(new Point2(0, 0));
                        addSize(new Size(0, 0));
                    } else {
                        int marginTop = child.styleSheet.getMarginTop(width, 0, child.getType());
                        int marginRight = child.styleSheet.getMarginRight(width, 0, child.getType());
                        int marginBottom = child.styleSheet.getMarginBottom(width, 0, child.getType());
                        int marginLeft = child.styleSheet.getMarginLeft(width, 0, child.getType());
                        BodyView body = (BodyView) child;
                        Size limit = new Size(centerWidth - marginLeft - marginRight,
                                availableHeight - marginTop - marginBottom);
                        body.setMaxSize(limit);
                        limit.height -= body.padding.top + body.padding.bottom;
                        limit.width -= body.padding.left + body.padding.right;
                        body.setMinSize(limit);
                        if (!page.partialLayout || child.needsMeasure) {
                            page.contentSize.height = availableHeight;
                            child.needsMeasure = false;
                            child.layout(centerWidth - marginLeft - marginRight,
                                    availableHeight - marginTop - marginBottom, -1, -1, context);
                        }
                        setChildSize(i, new Size(centerWidth, availableHeight));
                    }
                }
            }
        }
        // Content width is the viewport's when set, else the widest row plus padding. Content
        // height counts rowY, which already holds the top padding, plus the last row and the
        // bottom padding. Example: padding 8 and 8, rows 40 and 30 with spacing 4: 8 + 40 + 4 + 30
        // + 8 = 90.
        if (viewportSize.width > 0) {
            contentSize.width = viewportSize.width;
        } else {
            contentSize.width = padding.left + maxRowWidth + padding.right;
        }
        contentSize.height = padding.bottom + rowY + rowHeight;
        // Only a last row with content is still unaligned; rows closed during the flow were
        // aligned then.
        if (rowX > 0) {
            // A type-33 block aligns its last row within its spec width (its spec max width when
            // smaller), raised to its spec min width, padding removed.
            if (getType() == 33) {
                if (specWidth >= 0) {
                    if (specMaxWidth >= 0 && specWidth > specMaxWidth) {
                        maxRowWidth = specMaxWidth - padding.left - padding.right;
                    } else {
                        maxRowWidth = specWidth - padding.left - padding.right;
                    }
                }
                int rowWidth;
                if (specMinWidth >= 0) {
                    rowWidth = specMinWidth - padding.left - padding.right;
                    if (maxRowWidth >= rowWidth) {
                        rowWidth = maxRowWidth;
                    }
                } else {
                    rowWidth = maxRowWidth;
                }
                alignRow(rowStart, childCount - 1, align, rowWidth, childPositions, childSizes, rowHeight);
            } else {
                alignRow(rowStart, childCount - 1, align, width, childPositions, childSizes, rowHeight);
            }
        }
        // The offset is kept between viewport height minus content height and 0 when the content
        // is at least as tall as the viewport. Example: viewport 400 and content 1000: -700
        // becomes -600 and 20 becomes 0.
        if (scrollOffsetY != 0 && viewportSize.width >= 0 && viewportSize.height <= contentSize.height) {
            if (scrollOffsetY < viewportSize.height - contentSize.height) {
                scrollOffsetY = viewportSize.height - contentSize.height;
            } else if (scrollOffsetY > 0) {
                scrollOffsetY = 0;
            }
        }
    }

    public void addSize(Size value) {
        try {
            synchronized (sizeLockBytes) {
                childSizes.add(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMinSize(Size minSize) {
        this.minSize = minSize;
    }

    public boolean fireScrollScript(int direction) {
        // Direction 22 runs leftToRightScrollScript when set, then the page function onl2rscroll
        // when registered; 21 does the same with the right-to-left pair. The result is true when
        // the page function exists, else whether the attribute script ran; any other direction, or
        // no page or script engine, gives false.
        boolean result = true;
        boolean handled = false;
        if (direction != -1) {
            HtmlPage2 page = getPage();
            if (page != null) {
                JScript script = page.getScript();
                if (script != null) {
                    if (direction == 22) {
                        boolean called;
                        if (leftToRightScrollScript.length() > 0) {
                            script.callJSFunction(leftToRightScrollScript);
                            called = true;
                        } else {
                            called = false;
                        }
                        Function function = (Function) page.jsFunctions.get("onl2rscroll");
                        if (function != null) {
                            script.callJSFunction(function, new Object[0]);
                        } else {
                            result = called;
                        }
                        handled = result;
                    } else if (direction == 21) {
                        boolean called;
                        if (rightToLeftScrollScript.length() > 0) {
                            script.callJSFunction(rightToLeftScrollScript);
                            called = true;
                        } else {
                            called = false;
                        }
                        Function function = (Function) page.jsFunctions.get("onr2lscroll");
                        if (function != null) {
                            script.callJSFunction(function, new Object[0]);
                        } else {
                            result = called;
                        }
                        handled = result;
                    }
                }
            }
        }
        return handled;
    }

    @Override
    public void destroy() {
        // Children are destroyed before the lists and caches are cleared; the size, point and
        // rectangle fields are then set to null, so the block must not be laid out, drawn or
        // touched afterwards.
        if (children != null && !children.isEmpty()) {
            for (int i = 0; i < getChildCount(); i++) {
                getChild(i).destroy();
            }
            clearChildren();
        }
        if (childPositions != null) {
            clearPositions();
        }
        if (childSizes != null) {
            clearChildSizes();
        }
        if (cachedAttrs != null) {
            cachedAttrs.clear();
        }
        if (cacheMap != null) {
            cacheMap.clear();
        }
        maxSize = null;
        minSize = null;
        scrollBounds = null;
        clipBounds = null;
        measuredRect = null;
        lastPoint = null;
        pressPoint = null;
        clipRect = null;
    }

    public void removePosition(int i) {
        if (childPositions != null) {
            try {
                synchronized (positionLockBytes) {
                    childPositions.remove(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setMaxSize(Size maxSize) {
        this.maxSize = maxSize;
    }

    public int getScrollOffsetY() {
        return scrollOffsetY;
    }

    public void removeChildSize(int i) {
        if (childSizes != null) {
            try {
                synchronized (sizeLockBytes) {
                    childSizes.remove(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Size getViewportSize() {
        return viewportSize;
    }

    public void removeChild(int i) {
        // Removes only the view; the caller must remove the same index from positions and sizes to
        // keep the three lists aligned. A bad index is printed and ignored.
        if (children != null) {
            try {
                synchronized (childLockBytes) {
                    children.remove(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public HtmlView2 getChild(int i) {
        try {
            synchronized (childLockBytes) {
                // Out-of-range or negative indexes give null instead of throwing.
                if (children != null && i >= 0 && i < children.size()) {
                    return (HtmlView2) children.get(i);
                }
            }
        } catch (Exception e) {
            Log.e("BlockView", "getChildView(): " + e.getMessage());
        }
        return null;
    }

    public Point2 getPosition(int i) {
        Point2 pos;
        try {
            synchronized (positionLockBytes) {
                // An index without an entry prints the exception and returns a fresh (0, 0) that
                // is not stored.
                pos = (Point2) childPositions.get(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            pos = new Point2();
        }
        return pos;
    }

    public Size getChildSize(int i) {
        Size size;
        try {
            synchronized (sizeLockBytes) {
                // An index without an entry prints the exception and returns a fresh empty size
                // that is not stored.
                size = (Size) childSizes.get(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            size = new Size();
        }
        return size;
    }

    @Override
    public List getChildren() {
        // Returns the live list; changes made through it bypass the child lock.
        return children;
    }

    @Override
    public void onHidden() {
        // Each child gets one action: media views pause, auto-play views stop, the three native
        // view kinds detach, and any other child, nested blocks included, is told it is hidden.
        // The block itself keeps its state.
        if (children != null && !children.isEmpty()) {
            for (int i = 0; i < getChildCount(); i++) {
                HtmlView2 child = getChild(i);
                if (child != null) {
                    if (child instanceof MediaView) {
                        ((MediaView) child).pause();
                    } else if (child instanceof AutoPlayView) {
                        AutoPlayView autoPlayView = (AutoPlayView) child;
                        autoPlayView.stopAutoPlay();
                        autoPlayView.playing = false;
                    } else if (child instanceof HtmlView) {
                        ((HtmlView) child).detachNativeView();
                    } else if (child instanceof ExmobiWebView) {
                        ((ExmobiWebView) child).detachNativeView();
                    } else if (child instanceof EmbeddedView) {
                        ((EmbeddedView) child).detachNativeView();
                    } else {
                        child.onHidden();
                    }
                }
            }
        }
    }

    public void setScrollOffsetY2() {
        // Zeroes the content size and, for types 14, 15, 22, 23 and 3, the viewport, so the next
        // layout measures afresh; the caches are cleared only when the block is dirty, the row
        // groups always.
        contentSize.width = 0;
        contentSize.height = 0;
        int typeCode = getType();
        if (typeCode == 14 || typeCode == 15 || typeCode == 22 || typeCode == 23 || typeCode == 3) {
            viewportSize.width = 0;
            viewportSize.height = 0;
        }
        if (dirty) {
            clearPositions();
            clearChildSizes();
        }
        rowGroups.clear();
    }

    @Override
    public void onPause() {
        if (children != null && !children.isEmpty()) {
            for (int i = 0; i < getChildCount(); i++) {
                getChild(i).onPause();
            }
        }
    }

    @Override
    public void onResume() {
        if (children != null && !children.isEmpty()) {
            for (int i = 0; i < getChildCount(); i++) {
                getChild(i).onResume();
            }
        }
    }

    public void openLink() {
        // Needs a non-null actionUrl. The link is rebuilt from attribute 216 resolved against the
        // page, with description 357, label 287 and target 234. A directurl: link has its
        // remainder resolved against basePath and the page and the prefix put back. Only a
        // non-empty url is opened.
        if (actionUrl.length() > 0) {
            HtmlPage2 page = getPage();
            AttrMap attrs = getAttributes();
            String description = attrs.getString(357, "");
            String label = attrs.getString(287, "");
            String target = attrs.getString(234, "");
            String action = resolveUrl(attrs.getString(216, ""));
            AttrItem attrItem = createLink(action.length() > 0 && action.startsWith("directurl:")
                    ? "directurl:" + AppUtil.resolveDirectUrl(action.substring(10), basePath, page) : action,
                    description, label, AppUtil.parseTarget(target));
            attrItem.basePath = basePath;
            if (attrItem != null && attrItem.url != null && attrItem.url.length() > 0) {
                page.openLink(attrItem, this, false, page.context);
            }
        }
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    @Override
    public void reloadStyle() {
        // Children reload before the block resolves its own style flags.
        if (children != null && !children.isEmpty()) {
            for (int i = 0; i < getChildCount(); i++) {
                getChild(i).reloadStyle();
            }
        }
        loadStyleFlags();
    }

    @Override
    public boolean restoreScroll() {
        // Only the root acts: its scroll body and side containers return to savedScrollOffset and
        // clear lastScrollDelta. It always returns false.
        if (getType() == 1) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                HtmlView2 child = getChild(i);
                if (child.getType() == 3 && child instanceof ScrollBodyView) {
                    ScrollBodyView body = (ScrollBodyView) child;
                    body.scrollOffsetY = body.savedScrollOffset;
                    body.lastScrollDelta = 0;
                } else if (child.getType() == 22 || child.getType() == 23) {
                    BlockView bv = (BlockView) child;
                    bv.scrollOffsetY = bv.savedScrollOffset;
                    bv.lastScrollDelta = 0;
                }
            }
        }
        return false;
    }

    public void loadStyleFlags() {
        int typeCode = getType();
        // Resolves the block's own style over the rule defaults for the listed types: padding
        // first, then pressed colour, radius, border colour and widths, link attributes and the
        // pressed image. Other types keep their fields.
        if (typeCode == 4 || typeCode == 33 || typeCode == 10 || typeCode == 9 || typeCode == 29 || typeCode == 31
                || typeCode == 3 || typeCode == 14 || typeCode == 15 || typeCode == 22 || typeCode == 23
                || typeCode == 1 || typeCode == 18) {
            loadBaseStyle();
            pressedColor = styleSheet.getPressedColor(defaultPressedColor, false);
            cornerRadius = styleSheet.getBorderRadius(defaultCornerRadius);
            if (typeCode == 29 || typeCode == 31) {
                dialogOffset = styleSheet.getDialogCornerRadius(0);
            }
            strokeColor = styleSheet.getBorderColor(defaultBorderColor, false);
            strokeWidth = styleSheet.getBorderWidth(defaultBorderWidth);
            borderLeftWidth = styleSheet.getBorderLeftWidth(borderLeftSpec);
            borderRightWidth = styleSheet.getBorderRightWidth(borderRightSpec);
            borderTopWidth = styleSheet.getBorderTopWidth(borderTopSpec);
            borderBottomWidth = styleSheet.getBorderBottomWidth(borderBottomSpec);
            AttrMap attrs = getAttributes();
            targetUrl = getAttributes().getString(234, "");
            actionUrl = attrs.getString(216, "");
            String pressedImage = styleSheet.getPressedImage();
            if (pressedImage != null && pressedImage.length() > 0) {
                imagePath = normalizeUrl(pressedImage, attrs.getString(287, ""));
                bgFileExists = new File(imagePath).exists();
            }
        }
    }

    @Override
    public boolean isSelectable() {
        // Releases every child: clears the page's hover, active and event-target references to it,
        // calls releaseResources and, recursively, isSelectable. Then positions, children and row
        // groups are cleared; sizes are kept. Returns true when the block is the focus view, else
        // whether the focus view was a direct child or a child returned true.
        boolean containsFocus = true;
        boolean released = false;
        HtmlPage2 page = getPage();
        HtmlView2 focused = page.focusView;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            HtmlView2 child = getChild(i);
            if (page.hoverView == child) {
                page.hoverView = null;
            }
            if (page.activeView == child) {
                page.activeView = null;
            }
            child.releaseResources();
            boolean childReleased = child.isSelectable();
            if (child == page.eventTarget) {
                page.eventTarget = null;
            }
            if (child == focused || childReleased) {
                released = true;
            }
        }
        clearPositions();
        clearChildren();
        rowGroups.clear();
        return focused != this ? released : containsFocus;
    }

    /**
     * Hook run once on the first draw, before the style values are resolved; empty here.
     */
    public void beforeFirstDraw() {}

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    public boolean isTouching() {
        return needRedraw || scrolling || touchMoved || captured;
    }

    public int getChildSizeCount() {
        return childSizes == null ? 0 : childSizes.size();
    }

    public boolean isChecked() {
        return checked;
    }

    public int getPositionCount() {
        return childPositions == null ? 0 : childPositions.size();
    }

    public boolean isEditable() {
        return false;
    }

    public void clearPositions() {
        if (childPositions != null) {
            try {
                synchronized (positionLockBytes) {
                    childPositions.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ---- State and members the block's code and the page engine use.

    /** Base path that the block's "directurl:" links are resolved against. */
    public String basePath;
    /** Border width of the block's style rule, before its own style sheet applies. */
    public int defaultBorderWidth;
    /** The block changed since the page last saved its state. */
    public boolean dirtyFlag;
    /** Bit 1: the block is the root and reads the page's background settings. */
    public int eventFlags;
    /** The block's children are stacked sub-pages (CheckableNode), one shown at a time. */
    public boolean hasSubItems;
    /** The block's content as html, made from its node when first asked. */
    public String htmlText;
    /** Room kept between a focused field and the soft keyboard. */
    public int keyboardMargin;
    /** The block must be redrawn, or laid out again, on the next pass. */
    public boolean needRedraw;
    public boolean needsLayout2;
    /** The block's height before the soft keyboard shrank the page. */
    public int originalHeight;
    /** Where the block's popup menu opens. */
    public Rect2 popupRect = new Rect2();

    /** Appends a child's position to the position cache. */
    public void addChildPosition(Point2 position) {
        addChildPosition(childPositions.size(), position);
    }

    /** Makes a child of the block: joins it, then appends it. */
    public void addChild(HtmlView2 child, Context context) {
        // No position or size is added; the next layoutChildren creates the child's entries.
        child.initWithParent(this, context);
        addChild(-1, child);
    }

    /** Lays the children out within the given size, as {@link #layoutChildren(int, Context)}. */
    public void layoutChildren(int mode, int depth, int maxWidth, int maxHeight, Context context) {
        layoutChildren(maxWidth, context);
    }

    /** Lays the children out again at the given width, as {@link #layoutChildren(int, Context)}. */
    public void relayoutChildren(int width, Context context) {
        layoutChildren(width, context);
    }

    /** Redraws the block, laying the page out first when the request asks for it. */
    public void addPageRedraw(RedrawRequest request) {
        refreshView(request);
    }

    /** Whether the block's style lays its children out as a flex box. */
    public boolean isFlexLayout() {
        // Reads the raw display attribute case-insensitively; a null sheet or attribute map counts
        // as not flex.
        return styleSheet != null && styleSheet.attributes != null
                && "flex".equalsIgnoreCase((String) styleSheet.attributes.get("display"));
    }

    /**
     * The flex alignment of the block's children as a percentage (0 start, 50 center, 100 end):
     * justify-content for idx 0, align-items for idx 1; defaultValue when not set.
     */
    public int getFlexAlign(int idx, int defaultValue) {
        if (styleSheet == null || styleSheet.attributes == null) {
            return defaultValue;
        }
        // Example: " Flex-End " is trimmed and lower-cased and gives 100; space-between is not
        // recognised and gives the default.
        String value = (String) styleSheet.attributes.get(idx == 0 ? "justify-content" : "align-items");
        if (value == null) {
            return defaultValue;
        }
        value = value.trim().toLowerCase();
        if (value.equals("flex-start") || value.equals("start") || value.equals("left") || value.equals("top")) {
            return 0;
        } else if (value.equals("center")) {
            return 50;
        } else if (value.equals("flex-end") || value.equals("end") || value.equals("right") || value.equals("bottom")) {
            return 100;
        }
        return defaultValue;
    }

    /** The smallest and largest size the block gives its children: its style limits and viewport. */
    public void getSizeLimits(Size min, Size max) {
        // min.height is the last measured height, which layoutChildren uses as the base for
        // percentage heights; a spec max width of 0 or less falls back to the measured width.
        min.width = specMinWidth;
        min.height = measuredHeight;
        max.width = specMaxWidth > 0 ? specMaxWidth : measuredWidth;
        max.height = viewportSize.height > 0 ? viewportSize.height : measuredHeight;
    }

    /** Where a child was placed in the block. */
    public Point2 getChildPosition(HtmlView2 child) {
        return getPositionOf(child);
    }

    /** The block's viewport. */
    public Size getScrollSize() {
        return viewportSize;
    }

    /** Scrolls the block back to its top. */
    public void resetScroll() {
        scrollOffsetY = 0;
        requestRedraw();
    }

    public boolean isClickable() {
        return TagTypes.isClickable(getType());
    }

    /** The block is being scrolled up or down: it scrolls and its content is taller than it. */
    public boolean isScrollingVertically() {
        return scrolling && contentSize.height > viewportSize.height;
    }

    /** The block is being scrolled sideways: it scrolls and its content is wider than it. */
    public boolean isScrollingHorizontally() {
        return scrolling && contentSize.width > viewportSize.width;
    }

    /** A touch, fling or scroll of the block is under way. */
    public boolean isInteracting() {
        return scrolling || dragging || needRedraw;
    }

    /** Whether the block must be redrawn, as {@link #needsRepaint}. */
    public boolean needsRedraw() {
        return needsRepaint();
    }

    /** The block's own padding and margins from its style. */
    public void loadBaseStyle() {
        loadPadding();
    }

    /** A press on a block with an action: it shows pressed until the release opens the action. */
    public void requestOpen() {
        startPress();
        requestRedraw();
    }

    /** A press on a block with a pressed look but no action: it shows pressed. */
    public void requestOpen2() {
        startPress();
        requestRedraw();
    }

    /** Passes a page's close request down to the first child block that takes it. */
    public boolean dispatchFocus(ClosePageRequest request) {
        // Only BlockView children are visited, and a plain block declines, so true comes only from
        // a subclass that overrides this.
        for (int i = 0; i < getChildCount(); i++) {
            HtmlView2 child = getChild(i);
            if (child instanceof BlockView && ((BlockView) child).dispatchFocus(request)) {
                return true;
            }
        }
        return false;
    }

    /** Passes a scroll gesture down to the first child block that takes it. */
    public boolean onScrollGesture(ScrollGestureEvent gesture) {
        // Same search as dispatchFocus: true comes only from a subclass that overrides this.
        for (int i = 0; i < getChildCount(); i++) {
            HtmlView2 child = getChild(i);
            if (child instanceof BlockView && ((BlockView) child).onScrollGesture(gesture)) {
                return true;
            }
        }
        return false;
    }

    /** Replaces the block's content with html, as {@link #setInnerHtml2}. */
    public void showHtml(String html, Context context) {
        setInnerHtml2(html, context);
    }

    /** Replaces the block's content with html, as {@link #setInnerHtml2}. */
    public void loadHtml(String html, Context context) {
        setInnerHtml2(html, context);
    }

    /** Drops the block's child views with their positions and sizes. */
    public void clearChildViews() {
        // Clears the lists without their locks and without destroying the views; setInnerHtml2
        // releases the views first through isSelectable.
        children.clear();
        childPositions.clear();
        childSizes.clear();
    }

    /** Appends a child's position, as {@link #addChildPosition(Point2)}. */
    public void addChildPositionEntry(Point2 position) {
        addChildPosition(position);
    }

    /** Appends a child's size to the size cache. */
    public void addChildSizeEntry(Size size) {
        addChildSize(childSizes.size(), size);
    }

    /** Places a row of children, as {@link #alignRow}. */
    public void layoutLineGroups(int first, int last, int align, int rowWidth, ArrayList positions,
            ArrayList sizes, int rowHeight) {
        alignRow(first, last, align, rowWidth, positions, sizes, rowHeight);
    }

    /** The block's content height changed by count rows; a plain block lays itself out again. */
    public void adjustContentHeight(int count) {
        requestLayout();
    }

    /** A tap on a block without children: it opens the block's action link, if it has one. */
    public boolean onTapSelf(TapEvent event) {
        // Without an action the tap is declined; otherwise openLink runs and the tap counts as
        // taken.
        if (actionUrl == null || actionUrl.length() == 0) {
            return false;
        }
        openLink();
        return true;
    }
}
