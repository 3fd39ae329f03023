/*
 * Renders one list row that can hold a title, value, right-side label, left and right icons and an
 * optional check box, and turns touches on each region into link openings or check toggles.
 * initWithParent and loadStyles read attributes and style defaults; onLayout measures a nominal
 * 48dp-high row to set spacing, while onDraw re-resolves colors and reruns layoutContent on the
 * real viewport whenever loaded is false. Remote icons are requested on the first draw and written
 * to the cache directory by onBytesReceived. The pen-down and pen-up handlers record what was hit
 * in pendingClick and clickState, and isScrollable acts on that record.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.PenCancelEvent;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.RequestEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Every layout rectangle below is kept relative to the row's own top-left corner; onDraw shifts
 * copies of them by the viewport origin before painting, and touch tests compare event coordinates
 * against them directly.
 */
public class LineItemView extends HtmlView2 {
    /**
     * Parsed with AppUtil.parseShort from an attribute in initWithParent and handed to createLink
     * when the row's main link opens.
     */
    public short actionLinkType;
    public short iconLinkType;
    public short rIconLinkType;
    /**
     * Filled from the loaded style in loadStyles; onDraw passes it to styleSheet.getBgImage as the
     * value to fall back on.
     */
    public String bgImagePathDefault;
    public String selectedBgImagePath;
    public String selectedBgImagePathDefault;
    /**
     * Drawn in onDraw only when pressedBgImagePath yields no drawable.
     */
    public String pressedBgImagePathDefault;
    /**
     * Re-resolved on each unloaded draw, forced to zero for type 3 rows, and overwritten with the
     * disabled color while the row is disabled or busy; zero skips the plain background fill.
     */
    public int bgColor;
    public int defaultBgColor;
    public int pressedBgColor;
    public int pressedBgColorDefault;
    /**
     * When needsRepaint() is true and this is non-zero, it is painted over the whole row with
     * fillAlpha.
     */
    public int fillColor;
    public int defaultFillColor;
    /**
     * Color of the vertical strip drawn at the left edge when stripWidth is positive.
     */
    public int dividerColor;
    public int dividerColorDefault;
    /**
     * Width of the left divider strip; layoutContent also moves the check box, the left icon and
     * the text column right by this amount.
     */
    int stripWidth;
    int stripWidthDefault;
    /**
     * Thickness of the bottom line on rows other than type 9, and the border width handed to the
     * rounded-rect painters on type 9 rows; onLayout also adds it to the 48dp minimum row height.
     */
    int stripHeight;
    int stripHeightDefault;
    /**
     * Extra height that onLayout adds to the row when the label font is taller than the title or
     * value font it is aligned with; recomputed at the end of every layoutContent call.
     */
    private int layoutOffset;
    public int titleFontColor;
    public int valueFontColor;
    public int titleFontColorDefault;
    public int valueFontColorDefault;
    public TextStyle valueStyle;
    public TextStyle labelStyle;
    /**
     * Toggled by a pen-down on the check box and set by onRename; getHint and canHandleEvent
     * report it only when checkMode is not 6.
     */
    public boolean checked;
    public int textColor;
    public int textColorDefault;
    public TextStyle hintStyle;
    /**
     * Alpha passed to the fill and bordered-rect painters; resolved from fillAlphaDefault, which
     * loadStyles defaults to 1.0.
     */
    public float fillAlpha;
    public float fillAlphaDefault;
    public String secondaryBgUrl; // detailMode 下的左图标路径
    public String pressedRIconUrl; // detailMode 下的右图标路径
    public String pressedLabel; // detailMode 下的右图标文字
    public int lineColor;
    public int lineColorDefault;
    /**
     * In layoutContent, 0 places the label level with the title's first line, 50 centers it in the
     * padded row, and any other value uses the bottom rule; 100 (with a taller label font) also
     * produces layoutOffset.
     */
    int labelAlign;
    int labelAlignDefault;
    /**
     * 0 puts the left icon at padding.top, 50 centers it in the padded height, and any other value
     * aligns it to the bottom above the strip, never higher than padding.top.
     */
    int iconAlign;
    int iconAlignDefault;
    int rIconAlign;
    int rIconAlignDefault;
    public int titleColor;
    public int titleColorDefault;
    public int valueColor;
    public int valueColorDefault;
    public int labelColor;
    public int labelColorDefault;
    /**
     * Font descriptors chosen in loadStyles and resolved through the style sheet in onLayout into
     * titleStyle, valueStyle and labelStyle.
     */
    int titleFontSpec;
    int valueFontSpec;
    int labelFontSpec;
    /**
     * Resolved in onLayout; a value of zero or less means the side is unspecified, and
     * layoutContent caps the width specs at half the viewport width.
     */
    int iconWidthSpec;
    int iconWidthDefault; // use to calculate iconRect
    int iconHeightSpec;
    int iconHeightDefault;
    int rIconWidthSpec;
    int rIconWidthDefault;
    int rIconHeightSpec;
    int rIconHeightDefault;
    public TextStyle titleStyle;
    private int checkFillColor; // 选择框填充色
    private int checkSize;
    private String normalCheckImage; // 常态（未选中）图标路径
    private String selectedCheckImage; // 选中图标路径
    private String disabledCheckImage;
    private String selectedDisabledCheckImage;
    private int checkStrokeColor;
    private int checkStrokeWidth;
    /**
     * Types 0, 5 and 9 show only a title line; only types 1 and 3 keep a 4dp gap between title and
     * value; type 3 drops the background color; type 9 adds rounded borders, detail-mode images
     * and per-side border lines.
     */
    public int itemType;
    public String labelText;
    /**
     * Shown in place of labelText on type 9 rows in detail mode; its width also counts when
     * layoutContent sizes the label column, whatever the mode.
     */
    public String extraLabelText;
    /**
     * A non-empty value makes the left icon its own touch target that opens this link through
     * openIconLink.
     */
    public String iconClickUrl;
    public String rIconClickUrl;
    public Size cachedSize;
    public Size measuredSize;
    /**
     * Loaded whenever iconUrl gives no drawable, which includes every remote icon that has not
     * finished downloading.
     */
    public String iconFallbackUrl;
    public boolean scaleRIcons;
    public String rIconFallbackUrl;
    /**
     * Set only when an attribute equals "true" ignoring case; then icon URLs already inside the
     * cache directory are rewritten to their hashed cache name, and downloaded icons are also
     * registered with the image loader's cache.
     */
    public boolean cacheImages = false;
    /**
     * Written by the pen-up handler and read by isScrollable to decide which link, if any, to
     * open.
     */
    LineItemClickState clickState = LineItemClickState.NOCLICK;
    /** A press landed on the item's body (not an icon) and not yet let go or cancelled. */
    boolean pendingClick;
    /**
     * Touch handlers test event points against these as they are, so a rectangle left at zero size
     * by layoutContent makes that region unreachable for hit testing in practice.
     */
    public Rect2 iconRect;
    public Rect2 rIconRect;
    public Rect2 titleRect;
    public Rect2 valueRect;
    public Rect2 labelRect;
    /**
     * Sized in onLayout or setCheckable (32dp square, or zero when checkMode is 6) before
     * layoutContent positions it.
     */
    public Rect2 checkRect;
    public String titleText;
    public String valueText;
    public String linkUrl;
    public String footerText;
    public String iconUrl;
    public String rIconUrl;
    /**
     * Read from attributes only when iconUrl is non-empty; the pen-down handler enters the pressed
     * state only if this URL loads a drawable.
     */
    public String iconPressedUrl;
    public String rIconPressedUrl;
    public String bgImagePath;
    public String pressedBgImagePath;
    /**
     * Text drawn over the right icon in hintStyle, inset by 4dp.
     */
    public String labelOverride;
    /**
     * False for URLs carrying a remote prefix such as http, ftp, sftp, cache@ or directurl:; such
     * icons are requested on the next unloaded draw and the flag becomes true once the bytes are
     * stored on disk.
     */
    public boolean iconLocal;
    public boolean rIconLocal;
    /**
     * Reset in onLayout to 4dp for types 1 and 3 and to 0 otherwise, so the constructor value only
     * lasts until the first layout.
     */
    public int lineGap;
    /**
     * Space kept between the check box, the icons and the text column, and subtracted from the
     * column width for each of them.
     */
    public int iconGap;
    public int cornerRadius;
    /**
     * Radius from the style sheet; only type 9 rows copy it (resolved once more) into
     * cornerRadius, so other rows keep drawing with a radius of 0.
     */
    public int cornerRadiusRaw;
    public int cornerRadiusDefault;
    /**
     * While true, onDraw draws only iconPressedUrl for the left icon; isScrollable clears it after
     * the release has been handled.
     */
    public boolean iconPressed;
    public boolean rIconPressed;
    /**
     * Prevents repeated downloads: onDraw requests each remote icon once and sets the flag;
     * setIconUrl clears the left one so a new URL is fetched again.
     */
    public boolean rIconRequested;
    public boolean iconRequested;
    /**
     * Set when a download returns an empty body; the draw then clears the icon area instead of
     * drawing a placeholder.
     */
    public boolean iconFailed;
    public boolean rIconFailed;
    public int checkMode; // 6: 选框不存在, 7: 左侧, 8: 右侧
    private int selectMode; // 7: 多选, 8: 单选
    /**
     * Filled by loadStyles through AppUtil.bindImageHolder; onDraw draws a holder's image only
     * when its drawable is non-null.
     */
    private ImageHolder normalCheckHolder;
    private ImageHolder selectedCheckHolder;
    private ImageHolder disabledCheckHolder;
    private ImageHolder selectedDisabledCheckHolder;
    /**
     * Replaces the title text on type 9 rows in detail mode, and sizes the title box in
     * layoutContent when a type 9 row has no title.
     */
    public String secondaryText;
    /**
     * Switches type 9 rows to their alternate background color, background image, icons, title and
     * label.
     */
    public boolean detailMode;
    /**
     * Per-side line widths, drawn in lineColor only on type 9 rows and only when positive.
     */
    public int leftBorderWidth;
    public int leftBorderWidthDefault;
    public int rightBorderWidth;
    public int rightBorderWidthDefault;
    public int topBorderWidth;
    public int topBorderWidthDefault;
    public int bottomBorderWidth;
    public int bottomBorderWidthDefault;
    /**
     * When true, icons are sized as squares in computeIconRect and loaded with loadScaledDrawable
     * at the icon box size.
     */
    public boolean scaleIcons;

    /**
     * Starts with empty strings, local icons, no check box (mode 6) and selectMode 8 so layout and
     * drawing can run before initWithParent fills the real values; readStates then loads padding
     * and the disabled, busy and hidden flags.
     */
    public LineItemView(HtmlNode node) {
        super(node);
        flags |= 1;
        iconRect = new Rect2();
        rIconRect = new Rect2();
        titleRect = new Rect2();
        valueRect = new Rect2();
        labelRect = new Rect2();
        checkRect = new Rect2();
        titleText = "";
        valueText = "";
        linkUrl = "";
        footerText = "";
        iconUrl = "";
        rIconUrl = "";
        iconPressedUrl = "";
        rIconPressedUrl = "";
        bgImagePath = "";
        pressedBgImagePath = "";
        labelOverride = "";
        iconLocal = true;
        rIconLocal = true;
        padding = new Padding();
        lineGap = AppUtil.dp(4);
        iconGap = AppUtil.dp(8);
        cornerRadius = 0;
        cornerRadiusRaw = 0;
        cornerRadiusDefault = 0;
        iconPressed = false;
        rIconPressed = false;
        rIconRequested = false;
        iconRequested = false;
        iconFailed = false;
        rIconFailed = false;
        checkMode = 6;
        selectMode = 8;
        normalCheckHolder = new ImageHolder();
        selectedCheckHolder = new ImageHolder();
        disabledCheckHolder = new ImageHolder();
        selectedDisabledCheckHolder = new ImageHolder();
        secondaryText = "";
        detailMode = false;
        leftBorderWidth = 0;
        leftBorderWidthDefault = 0;
        rightBorderWidth = 0;
        rightBorderWidthDefault = 0;
        topBorderWidth = 0;
        topBorderWidthDefault = 0;
        bottomBorderWidth = 0;
        bottomBorderWidthDefault = 0;
        scaleIcons = false;
        readStates();
    }

    /**
     * Splits a comma list into the normal, selected, disabled and selected-disabled check-box
     * images in that order; five or more parts set none of them. A value with no comma, or whose
     * first comma is at index 0, becomes only the normal image. Example: "a.png,b.png" sets normal
     * to a.png and selected to b.png and leaves the other two as they were.
     */
    private void parseImagePaths(String paths) {
        if (paths != null && paths.length() > 0) {
            if (paths.indexOf(",") > 0) {
                String[] chunks = paths.split(",");
                switch (chunks.length) {
                    case 1:
                        this.normalCheckImage = chunks[0];
                        break;
                    case 2:
                        this.normalCheckImage = chunks[0];
                        this.selectedCheckImage = chunks[1];
                        break;
                    case 3:
                        this.normalCheckImage = chunks[0];
                        this.selectedCheckImage = chunks[1];
                        this.disabledCheckImage = chunks[2];
                        break;
                    case 4:
                        this.normalCheckImage = chunks[0];
                        this.selectedCheckImage = chunks[1];
                        this.disabledCheckImage = chunks[2];
                        this.selectedDisabledCheckImage = chunks[3];
                        break;
                    default:
                        break;
                }
            } else {
                this.normalCheckImage = paths;
            }
        }
    }

    /**
     * Places the check box, icons, label, title and value inside vpRect, working from the outer
     * edges inward: each placed element narrows clientRect, the column left for title and value.
     * All results land row-relative in the rectangle fields; onLayout calls it with a 48dp height
     * and onDraw with the real viewport moved to the origin.
     */
    private void layoutContent(Painter g, Rect2 vpRect) {
        // The clamp changes the spec fields themselves, and they stay clamped until onLayout
        // resolves them again.
        if (iconWidthSpec > vpRect.width / 2) {
            iconWidthSpec = vpRect.width / 2;
        }
        if (rIconWidthSpec > vpRect.width / 2) {
            rIconWidthSpec = vpRect.width / 2;
        }

        Rect2 clientRect = new Rect2(vpRect);
        // Example: a 360-wide row with 16 padding on each side and a 4-wide strip leaves 324 for
        // the column before the check box and icons take their share.
        clientRect.width = clientRect.width - padding.left - padding.right
                - stripWidth;
        // Only the check box position is set here; its size must already come from onLayout or
        // setCheckable.
        if (checkMode != 6) {
            clientRect.width -= checkRect.width + iconGap;
            if (checkMode == 7) {
                // checkBox align to the left of page
                checkRect.x = padding.left + stripWidth;
            } else if (checkMode == 8) {
                // checkBox align to the right of page
                checkRect.x = vpRect.width - checkRect.width - padding.right;
            }
            // Centers the box in the padded height without going above padding.top: a 48-high row
            // with 8 padding and a 32 box gives max((48-32-16)/2, 0) + 8 = 8.
            checkRect.y = Math.max(
                    (vpRect.height - checkRect.height
                            - padding.bottom - padding.top) / 2,
                    0)
                    + padding.top;
        }

        // left icon
        ImageLoader2 loader = ImageLoader2.getInstance();
        Drawable drawable;
        // A remote icon is not looked up by its own URL here, so the fallback image, if any,
        // stands in for its size until the download completes.
        if (iconLocal) {
            drawable = loader.loadDrawable(iconUrl, HtmlPage2.getCurrent());
        } else {
            drawable = null;
        }
        if (drawable == null) {
            drawable = loader.loadDrawable(iconFallbackUrl,
                    HtmlPage2.getCurrent());
        }
        // Space for the left icon is reserved whenever iconUrl is non-empty, even without a
        // drawable, using a 30dp square as the source size in that case.
        if (iconUrl != null && iconUrl.length() > 0) {
            int w = AppUtil.dp(30);
            int h = AppUtil.dp(30);
            if (drawable != null) {
                w = drawable.getIntrinsicWidth();
                h = drawable.getIntrinsicHeight();
            }
            computeIconRect(vpRect, w, h);

            // With the box on the left, the icon sits right of it, separated by iconGap.
            if (checkMode == 7) {
                iconRect.x = checkRect.x + checkRect.width + iconGap;
            } else {
                iconRect.x = padding.left + stripWidth;
            }

            if (iconAlign == 0) // top aligned
            {
                iconRect.y = padding.top;
            } else if (iconAlign == 50) // vcenter
            {
                iconRect.y = Math.max(
                        (vpRect.height - iconRect.height
                                - padding.bottom - padding.top) / 2,
                        0)
                        + padding.top;
            } else // bottom aligned
            {
                // Bottom alignment also stays above the bottom strip, and a tall icon is pulled
                // down to padding.top rather than placed above it.
                iconRect.y = vpRect.height - iconRect.height - padding.bottom
                        - stripHeight;
                if (iconRect.y < padding.top)
                    iconRect.y = padding.top;
            }
            clientRect.width -= iconRect.width;
            clientRect.width -= iconGap;
        }

        // right icon
        Drawable rdrawable;
        if (rIconLocal) {
            rdrawable = loader.loadDrawable(rIconUrl, HtmlPage2.getCurrent());
        } else {
            rdrawable = null;
        }
        if (rdrawable == null) {
            rdrawable = loader.loadDrawable(rIconFallbackUrl,
                    HtmlPage2.getCurrent());
        }
        // The right icon takes space only when a drawable was found or the URL is remote, so a
        // local URL that fails to load and has no fallback reserves nothing.
        if (rdrawable != null || !rIconLocal) {
            int w = AppUtil.dp(30);
            int h = AppUtil.dp(30);
            if (rdrawable != null) {
                w = rdrawable.getIntrinsicWidth();
                h = rdrawable.getIntrinsicHeight();
            }
            computeRIconRect(vpRect, w, h);

            // With the box on the right, the icon sits to its left with iconGap between them.
            if (checkMode == 8) {
                rIconRect.x = checkRect.x - iconGap - rIconRect.width;
            } else {
                rIconRect.x = vpRect.width - rIconRect.width - padding.right;
            }

            if (rIconAlign == 0) // top aligned
            {
                rIconRect.y = padding.top;
            } else if (rIconAlign == 50) // vcenter
            {
                rIconRect.y = Math.max(
                        (vpRect.height - rIconRect.height
                                - padding.bottom - padding.top) / 2,
                        0)
                        + padding.top;
            } else // bottom aligned
            {
                rIconRect.y = vpRect.height - rIconRect.height - padding.bottom
                        - stripHeight;
                if (rIconRect.y < padding.top)
                    rIconRect.y = padding.top;
            }
            clientRect.width -= rIconRect.width;
            clientRect.width -= iconGap;
        }

        // The text column starts after the left icon, else after a left check box, else at the
        // padded left edge past the strip.
        if (iconUrl != null && iconUrl.length() > 0) {
            clientRect.x = iconRect.x + iconRect.width + iconGap;
        } else if (checkMode == 7) {
            clientRect.x = checkRect.x + checkRect.width + iconGap;
        } else {
            clientRect.x = padding.left + stripWidth;
        }

        // The label column takes the wider of labelText and extraLabelText, capped at the column
        // width, at the column's right end, and 8dp more is kept between it and the title.
        // Example: widths 60 and 80 give 80, so labelRect.x = clientRect.x + clientRect.width - 80
        // and the column shrinks by 88.
        if (labelText.length() > 0 || this.extraLabelText.length() > 0) {
            int sw = g.textWidth(labelStyle, labelText);
            int ew;
            if (this.extraLabelText.length() <= 0
                    || (ew = g.textWidth(labelStyle, this.extraLabelText)) <= sw) {
                ew = sw;
            }
            if (ew >= clientRect.width) {
                ew = clientRect.width;
            }
            labelRect.x = clientRect.x + clientRect.width - ew;
            clientRect.width -= AppUtil.dp(8) + ew;
            labelRect.width = ew;
            labelRect.height = AppUtil.textHeight(labelStyle);
        }

        // Until here clientRect still has the viewport's full height and y; from now on it is the
        // padded area.
        clientRect.height = clientRect.height - padding.top - padding.bottom;
        clientRect.y += padding.top;

        // Without any title text the box becomes zero-sized, so totalHeight below counts only the
        // value and the gap.
        this.titleRect.set(clientRect);
        if (titleText != null && titleText.length() > 0) {
            this.titleRect.height = g.measureTextHeight(titleStyle, titleText,
                    clientRect.width, 0, null);
        } else if (itemType == 9
                && secondaryText != null
                && secondaryText.length() > 0) {
            this.titleRect.height = g.measureTextHeight(titleStyle, secondaryText,
                    clientRect.width, 0, null);
        } else {
            this.titleRect.height = 0;
            this.titleRect.width = 0;
        }

        valueRect.set(clientRect);
        // With selectMode 8 the value box is one line high; otherwise it gets the wrapped height
        // of valueText across the column width.
        if (selectMode == 8) {
            valueRect.height = AppUtil.textHeight(valueStyle);
        } else {
            valueRect.height = g.measureTextHeight(valueStyle, valueText,
                    clientRect.width, 0, null);
        }

        // align the title and value in the visual center
        int totalHeight = this.titleRect.height + valueRect.height
                + this.lineGap;
        titleRect.y = Math.max((clientRect.height - totalHeight) / 2, 0)
                + clientRect.y;
        valueRect.y = this.titleRect.y + this.titleRect.height + this.lineGap;

        // just use title
        if (itemType == 0 || itemType == 5 || itemType == 9) {
            valueRect = new Rect2(0, 0, 0, 0);
            this.titleRect.y = vpRect.y + padding.top;
            if (titleText != null && titleText.length() > 0) {
                this.titleRect.y += Math.max(
                        (vpRect.height - padding.top - padding.bottom
                                - this.titleRect.height) / 2,
                        0);
            } else if (itemType == 9
                    && secondaryText != null
                    && secondaryText.length() > 0) {
                this.titleRect.y += Math.max(
                        (vpRect.height - padding.top - padding.bottom
                                - this.titleRect.height) / 2,
                        0);
            }
        }

        // align the label as title
        if (labelText != null && labelText.length() > 0
                || this.extraLabelText.length() > 0) {
            // With no value line, the label follows the title, and its placement depends on
            // whether the title wrapped onto more than one line.
            if (valueRect.height <= 0) {
                boolean titleToBottom;
                // A title box taller than one line of titleStyle means the text wrapped.
                if (this.titleRect.height > AppUtil.textHeight(titleStyle)) {
                    titleToBottom = true;
                } else {
                    titleToBottom = false;
                }

                if (titleText != null && titleText.length() > 0) {
                    if (labelAlign == 0) // top aligned
                    {
                        // Centers the label on the title's first line: a title line of 24 and a
                        // label line of 16 give titleRect.y + 12 - 8 = titleRect.y + 4.
                        labelRect.y = this.titleRect.y
                                + AppUtil.textHeight(titleStyle) / 2
                                - AppUtil.textHeight(labelStyle) / 2;
                    } else if (labelAlign == 50) // vcenter
                    {
                        if (titleToBottom) {
                            labelRect.y = Math.max(
                                    (vpRect.height - labelRect.height - padding.bottom
                                            - padding.top) / 2,
                                    0)
                                    + padding.top;
                        } else {
                            labelRect.y = this.titleRect.y
                                    + AppUtil.textHeight(titleStyle) / 2
                                    - AppUtil.textHeight(labelStyle) / 2;
                        }
                    } else if (titleToBottom) // bottom aligned
                    {
                        labelRect.y = this.titleRect.y + this.titleRect.height
                                - AppUtil.textHeight(titleStyle) / 2
                                - AppUtil.textHeight(labelStyle) / 2;
                    } else {
                        labelRect.y = this.titleRect.y
                                + AppUtil.textHeight(titleStyle) / 2
                                - AppUtil.textHeight(labelStyle) / 2;
                    }
                } else {
                    // Without a title the label is centered in the padded row whatever labelAlign
                    // says.
                    labelRect.y = Math.max((vpRect.height - labelRect.height
                            - padding.bottom - padding.top) / 2, 0)
                            + padding.top;
                }
            } else if (labelAlign == 0) // top aligned
            {
                labelRect.y = this.titleRect.y
                        + AppUtil.textHeight(titleStyle) / 2
                        - AppUtil.textHeight(labelStyle) / 2;
            } else if (labelAlign == 50) // vcenter
            {
                labelRect.y = Math.max(
                        (vpRect.height - labelRect.height - padding.bottom
                                - padding.top) / 2,
                        0)
                        + padding.top;
            } else if (selectMode == 7) // bottom aligned
            {
                labelRect.y = valueRect.y + valueRect.height
                        - AppUtil.textHeight(valueStyle) / 2
                        - AppUtil.textHeight(labelStyle) / 2;
            } else {
                labelRect.y = valueRect.y
                        + AppUtil.textHeight(valueStyle) / 2
                        - AppUtil.textHeight(labelStyle) / 2;
            }
        }
        // Example: labelAlign 100 with a value line of 20 and a label line of 28 gives (28 - 20) /
        // 2 = 4, which onLayout adds to the row height.
        this.layoutOffset = 0;
        if (labelText != null && labelText.length() > 0
                || this.extraLabelText.length() > 0) {
            if (labelAlign == 100
                    && AppUtil.textHeight(valueStyle) < AppUtil
                            .textHeight(labelStyle)) {
                this.layoutOffset = (AppUtil.textHeight(labelStyle)
                        - AppUtil.textHeight(valueStyle)) / 2;
            } else if (labelAlign == 0
                    && AppUtil.textHeight(titleStyle) < AppUtil
                            .textHeight(labelStyle)) {
                this.layoutOffset = (AppUtil.textHeight(labelStyle)
                        - AppUtil.textHeight(titleStyle)) / 2;
            }
        }
    }

    /*
     * 得到左图标大小
     */
    private void computeIconRect(Rect2 vpRect, int w, int h) {
        // The size comes from the width and height specs, with w and h (the drawable's intrinsic
        // size, or 30dp) used when a spec is missing; computed widths above half the viewport are
        // cut to half.
        if (scaleIcons) {
            // Scaled icons stay square: a single spec sets both sides, and the width-only case
            // needs no cap because layoutContent already clamped iconWidthSpec.
            if (iconWidthSpec > 0 && iconHeightSpec <= 0) {
                iconRect.width = iconWidthSpec;
                iconRect.height = iconWidthSpec;
            } else if (iconHeightSpec > 0 && iconWidthSpec <= 0) {
                iconRect.height = iconHeightSpec;
                iconRect.width = iconHeightSpec;
                if (iconRect.width > vpRect.width / 2) {
                    iconRect.width = vpRect.width / 2;
                    iconRect.height = iconRect.width;
                }
            } else if (iconHeightSpec > 0 && iconWidthSpec > 0) {
                iconRect.width = iconWidthSpec;
                iconRect.height = iconHeightSpec;
            } else {
                // With no spec, the shorter intrinsic side sets the square, e.g. a 64x48 image
                // gives 48x48.
                int side = Math.min(w, h);
                iconRect.width = side;
                iconRect.height = side;
                if (iconRect.width > vpRect.width / 2) {
                    iconRect.width = vpRect.width / 2;
                    iconRect.height = iconRect.width;
                }
            }
        } else {
            // Unscaled icons derive the missing side from w and h through AppUtil.heightForWidth
            // or widthForHeight, and the height is recomputed from the capped width when the width
            // is cut.
            if (iconWidthSpec > 0 && iconHeightSpec <= 0) {
                iconRect.width = iconWidthSpec;
                iconRect.height = AppUtil.heightForWidth(w, h,
                        iconRect.width);
            } else if (iconHeightSpec > 0 && iconWidthSpec <= 0) {
                iconRect.height = iconHeightSpec;
                iconRect.width = AppUtil.widthForHeight(w, h,
                        iconRect.height);
                if (iconRect.width > vpRect.width / 2) {
                    iconRect.width = vpRect.width / 2;
                    iconRect.height = AppUtil.heightForWidth(w,
                            h, iconRect.width);
                }
            } else if (iconHeightSpec > 0 && iconWidthSpec > 0) {
                // Both specs are used as given; the width was already capped by layoutContent, the
                // height is not.
                iconRect.width = iconWidthSpec;
                iconRect.height = iconHeightSpec;
            } else {
                iconRect.width = w;
                iconRect.height = h;
                if (iconRect.width > vpRect.width / 2) {
                    iconRect.width = vpRect.width / 2;
                    iconRect.height = AppUtil.heightForWidth(w,
                            h, iconRect.width);
                }
            }
        }
    }

    /**
     * Starts fetching a remote icon; tag is "icon" or "rIcon" from onDraw, the same topics
     * onBytesReceived tells apart when the bytes come back.
     */
    private void downloadImage(String url, boolean isIcon, String tag) {
        // A URL already inside the cache directory is not fetched when caching is on: the field is
        // pointed at its hashed cache file and marked local, so the layoutContent call later in
        // the same draw loads it from disk.
        if (FileUtil.isInDirectory(url, ActionEvent.CACHE_DIR) && cacheImages) {
            String hashName = AppUtil.hashName(FileUtil.getFileName(url));
            if (isIcon) {
                iconUrl = ActionEvent.CACHE_DIR + hashName;
                iconLocal = true;
            } else {
                rIconUrl = ActionEvent.CACHE_DIR + hashName;
                rIconLocal = true;
            }
        } else if (url.startsWith("directurl:")) {
            ViewManager.getInstance().addPendingView(this);
            String directUrl = url.substring(10);
            ConnectManager2.instance.sendUrlRequest(directUrl, this, tag, getPage(), 107);
        } else {
            HtmlPage2 page = getPage();
            // Builds a background binary request without progress display, retries or cancel,
            // carrying the URL and the page's app id, plus push identifier, channel id and charset
            // when each is non-empty.
            RequestEvent request = new RequestEvent(page.appId, 6);
            request.showProgress = false;
            request.background = true;
            request.cancelable = false;
            request.page = page;
            request.hostId = request.page.hostId;
            request.listener = this;
            request.binary = true;
            request.retryCount = 0;
            request.params.put("url", url);
            request.params.put("appid", request.page.appId);
            if (request.page != null && request.page.pushIdentifier.length() > 0) {
                request.params.put("pushidentifier", request.page.pushIdentifier);
            }
            if (request.page != null && request.page.channelId.length() > 0) {
                request.params.put("channelid", request.page.channelId);
            }
            if (page.charset.length() > 0) {
                request.params.put("charset", page.charset);
            }
            request.tag = tag;
            ViewManager.getInstance().addPendingView(this);
            AppUtil.handler.post(new IconRequestTask(this, request));
        }
    }

    /*
     * 得到右侧图标大小
     */
    private void computeRIconRect(Rect2 vpRect, int w, int h) {
        // Mirrors computeIconRect for the right icon, using the rIcon specs and scaleRIcons.
        if (scaleRIcons) {
            if (rIconWidthSpec > 0 && rIconHeightSpec <= 0) {
                rIconRect.width = rIconWidthSpec;
                rIconRect.height = rIconWidthSpec;
            } else if (rIconHeightSpec > 0 && rIconWidthSpec <= 0) {
                rIconRect.height = rIconHeightSpec;
                rIconRect.width = rIconHeightSpec;
                if (rIconRect.width > vpRect.width / 2) {
                    rIconRect.width = vpRect.width / 2;
                    rIconRect.height = rIconRect.width;
                }
            } else if (rIconHeightSpec > 0 && rIconWidthSpec > 0) {
                rIconRect.width = rIconWidthSpec;
                rIconRect.height = rIconHeightSpec;
            } else {
                int side = Math.min(w, h);
                rIconRect.width = side;
                rIconRect.height = side;
                if (rIconRect.width > vpRect.width / 2) {
                    rIconRect.width = vpRect.width / 2;
                    rIconRect.height = rIconRect.width;
                }
            }
        } else {
            if (rIconWidthSpec > 0 && rIconHeightSpec <= 0) {
                rIconRect.width = rIconWidthSpec;
                rIconRect.height = AppUtil.heightForWidth(w, h,
                        rIconRect.width);
            } else if (rIconHeightSpec > 0 && rIconWidthSpec <= 0) {
                rIconRect.height = rIconHeightSpec;
                rIconRect.width = AppUtil.widthForHeight(w, h,
                        rIconRect.height);
                if (rIconRect.width > vpRect.width / 2) {
                    rIconRect.width = vpRect.width / 2;
                    rIconRect.height = AppUtil.heightForWidth(w,
                            h, rIconRect.width);
                }
            } else if (rIconHeightSpec > 0 && rIconWidthSpec > 0) {
                rIconRect.width = rIconWidthSpec;
                rIconRect.height = rIconHeightSpec;
            } else {
                rIconRect.width = w;
                rIconRect.height = h;
                if (rIconRect.width > vpRect.width / 2) {
                    rIconRect.width = vpRect.width / 2;
                    rIconRect.height = AppUtil.heightForWidth(w,
                            h, rIconRect.width);
                }
            }
        }
    }

    /**
     * Opens the row's main link unless the row is disabled or busy; an empty normalized URL, or
     * one handleDebouncedPopMenu takes, goes no further. It always returns true, so callers treat
     * the event as handled.
     */
    public boolean openLinkUrl() {
        if (!disabled && !busy) {
            String url = normalizeUrl(linkUrl);
            if (url != null && url.length() > 0 && !handleDebouncedPopMenu(url)) {
                String desc = attributes.getString(357, "");
                String label = attributes.getString(287, "");
                AttrItem item = createLink(url, label, desc, actionLinkType);
                item.description = desc;
                item.label = label;
                item.parent = getPage().appId;
                item.mimeType = checkUrlTypeFlag;
                getPage().openLink(item, this, false,
                        GaeaManager.getAppContext());
            }
        }
        return true;
    }

    public String getLabelOverride() {
        return this.labelOverride;
    }

    @Override
    public String getHint() {
        // Reports "true" only for a checked row that actually shows a check box.
        return checkMode != 6 && checked ? "true" : "false";
    }

    public String loadSecondaryText() {
        secondaryText = getAttributes().getString(721, "");
        return secondaryText;
    }

    public String readBgUrl() {
        return getAttributes().getString(665, "");
    }

    public String readBgPressedUrl() {
        return getAttributes().getString(723, "");
    }

    public String loadPressedLabel() {
        pressedLabel = getAttributes().getString(724, "");
        return pressedLabel;
    }

    /**
     * Clearing loaded makes the next onDraw re-resolve styles and run layoutContent again;
     * onUnload releases the layout rectangles first, and the redraw request asks for both layout
     * and repaint.
     */
    public void invalidateLayout() {
        loaded = false;
        onUnload();
        RedrawRequest rr = new RedrawRequest();
        rr.needLayout = true;
        rr.needRepaint = true;
        refreshView(rr);
    }

    @Override
    public int getDefaultStyle(int type, Context context) {
        // Type 0 returns rowIndex, which onLayout sets to the screen width, and type 1 returns
        // spacing, the row height computed there; every other type gives 0.
        int ret;
        switch (type) {
            case 0:
                ret = this.rowIndex;
                break;
            case 1:
                ret = spacing;
                break;
            default:
                ret = 0;
                break;
        }
        return ret;
    }

    @Override
    public void onLayout(int paneWidth, int paneHeight, int vpWidth,
            int vpHeight, Context context) {
        // Sizes the check box before layoutContent places it: no box in mode 6, a 32dp square
        // otherwise.
        if (checkMode == 6) {
            checkRect.width = 0;
            checkRect.height = 0;
        } else {
            // default size of the checkBox in layout
            checkRect.width = AppUtil.dp(32);
            checkRect.height = checkRect.width;
        }

        // Icon size specs are resolved from the style sheet with paneWidth; layoutContent may then
        // clamp the width specs.
        iconWidthSpec = styleSheet.getIconWidth(iconWidthDefault, paneWidth);
        iconHeightSpec = styleSheet.getIconHeight(iconHeightDefault, paneWidth);
        rIconWidthSpec = styleSheet.getImageWidth(rIconWidthDefault, paneWidth);
        rIconHeightSpec = styleSheet.getImageHeight(rIconHeightDefault, paneWidth);

        if (itemType != 1 && itemType != 3) {
            lineGap = 0;
        } else {
            lineGap = AppUtil.dp(4);
        }

        titleFontColor = styleSheet.getTitleFontStyle(titleFontColorDefault);
        valueFontColor = styleSheet.getValueFontStyle(valueFontColorDefault);

        boolean scaled = isScaled();
        titleStyle = StringResources.styleFactory.createStyle(
                styleSheet.getBaseFontFlags() | titleFontColor,
                styleSheet.getTitleFont(titleFontSpec, scaled));
        valueStyle = StringResources.styleFactory.createStyle(
                styleSheet.getBaseFontFlags() | valueFontColor,
                styleSheet.getValueFont(valueFontSpec, scaled));
        // Labels and hints use the base font flags with 8 added, in place of a style-sheet font
        // color.
        labelStyle = StringResources.styleFactory.createStyle(
                styleSheet.getBaseFontFlags() | 8,
                styleSheet.getLabelFont(this.labelFontSpec, scaled));
        int hintFontStyle = StringResources.styleFactory.createDefault(16);
        hintStyle = StringResources.styleFactory.createStyle(
                styleSheet.getBaseFontFlags() | 8,
                styleSheet.getButtonFont(hintFontStyle, scaled));

        // Cleared so onDraw lays out again with the real viewport, since this pass uses a fixed
        // 48dp height.
        loaded = false;
        layoutContent(GaeaManager.getDrawer(),
                new Rect2(0, 0, paneWidth, AppUtil.dp(48)));

        // Example: a 30 title, a 20 value, a 4 gap and no offset give 54; with a 40 icon and 8
        // padding on each side the row is max(54, 40) + 16 = 70, unless 48dp plus the bottom strip
        // is larger.
        int itemHeight = titleRect.height + valueRect.height + lineGap
                + this.layoutOffset;
        spacing = Math.max(
                Math.max(Math.max(iconRect.height, rIconRect.height), itemHeight)
                        + padding.top + padding.bottom,
                AppUtil.dp(48) + stripHeight);
        rowIndex = AppUtil.getScreenWidth();
    }

    /**
     * Draws the image into r and, when there is text, draws it inside r inset by 4dp; tooltip wins
     * over caption, and nothing at all is drawn when img is null. Disabled rows draw the text in
     * the shared disabled color instead of textColor.
     */
    public void drawIconWithText(Painter g, Drawable img, Rect2 r,
            String tooltip, String caption) {
        if (img != null) {
            g.drawDrawable(img, g.getCanvas(), r, this);
            String label;
            if (tooltip != null && tooltip.length() > 0) {
                label = tooltip;
            } else {
                label = caption;
            }
            if (label != null && label.length() > 0) {
                int inset = AppUtil.dp(4);
                Rect2 rc = new Rect2(r);
                rc.inset(inset);
                if (disabled) {
                    g.drawText(label, StringResources.disabledTextColor, rc,
                            50, 50, hintStyle, -1);
                } else {
                    g.drawText(label, textColor, rc, 50, 50, hintStyle, -1);
                }
            }
        }
    }

    /**
     * Paints the row in layers: background or fill, background image, left strip and bottom line,
     * then title, value, label, icons, check box and, for type 9, side borders. The first draw
     * after loaded is cleared also starts remote icon downloads, re-resolves colors and images
     * from the style sheet, and lays out against the viewport moved to the origin.
     */
    @Override
    public void onDraw(Painter painter, Rect2 vpRect, Context context,
            Callback callback) {
        // The size saved here becomes the menu rectangle's size when the pen-up handler records a
        // body click.
        menuPos.set(vpRect);
        if (!loaded) {
            // Downloads start before layoutContent so a cached icon rewritten by downloadImage is
            // already local when the layout looks it up.
            if (!iconRequested && !iconLocal) {
                downloadImage(iconUrl, true, "icon");
                iconRequested = true;
            }
            if (!rIconRequested && !rIconLocal) {
                downloadImage(rIconUrl, false, "rIcon");
                rIconRequested = true;
            }

            bgColor = styleSheet.getBgColor(defaultBgColor, true);
            // Type 9 rows with no pressed color of their own use the normal background color for
            // it.
            if (itemType == 9 && pressedBgColorDefault == 0) {
                pressedBgColorDefault = bgColor;
            }
            pressedBgColor = styleSheet.getPressedBgColor(pressedBgColorDefault, true);
            cornerRadiusRaw = styleSheet.getRadius(cornerRadiusDefault);
            if (itemType == 3) {
                bgColor = 0;
            } else if (itemType == 9) {
                cornerRadius = styleSheet.getRadius(cornerRadiusRaw);
            }

            fillAlpha = styleSheet.getFillAlpha(fillAlphaDefault);
            fillColor = styleSheet.getFillColor(defaultFillColor, true);
            dividerColor = styleSheet.getDividerColor(dividerColorDefault, true);
            lineColor = styleSheet.getLineColor(lineColorDefault, false);
            titleColor = styleSheet.getTitleColor(titleColorDefault, false);
            valueColor = styleSheet.getValueColor(valueColorDefault, false);
            labelColor = styleSheet.getLabelColor(labelColorDefault, false);
            textColor = styleSheet.getTextColor(textColorDefault);

            bgImagePath = styleSheet.getBgImage(bgImagePathDefault);
            bgImagePath = normalizeUrl(bgImagePath);
            pressedBgImagePath = styleSheet.getPressedBgImage();
            pressedBgImagePath = normalizeUrl(pressedBgImagePath);
            selectedBgImagePath = styleSheet.getSelectedBgImage();
            selectedBgImagePath = normalizeUrl(selectedBgImagePath);
            // Without a selected image, detail mode shows the normal background image.
            if (selectedBgImagePath.length() <= 0) {
                selectedBgImagePath = bgImagePath;
            }

            this.leftBorderWidth = styleSheet.getLeftBorder(leftBorderWidthDefault);
            this.rightBorderWidth = styleSheet.getRightBorder(rightBorderWidthDefault);
            this.topBorderWidth = styleSheet.getTopBorder(topBorderWidthDefault);
            this.bottomBorderWidth = styleSheet.getBottomBorder(bottomBorderWidthDefault);

            // Layout runs at the origin; the drawing code below adds vpRect.x and y to copies of
            // each rectangle.
            Rect2 rc = new Rect2(vpRect);
            rc.x = 0;
            rc.y = 0;
            layoutContent(painter, rc);
            if (this.scaleIcons) {}
            loaded = true;
        }
        // These overrides stay in the fields until the next unloaded draw reads the style sheet
        // again.
        if (!hidden && (disabled || busy)) {
            bgColor = StringResources.disabledBgColor;
            titleColor = StringResources.disabledTextColor;
            labelColor = StringResources.disabledTextColor;
            valueColor = StringResources.disabledTextColor;
            textColor = StringResources.disabledTextColor;
        }

        ImageLoader2 loader = ImageLoader2.getInstance();
        // When needsRepaint() is true, fillColor covers the row and the pressed background image,
        // or its default, is drawn over it; otherwise the background color and the normal or
        // detail-mode image are used.
        if (needsRepaint()) {
            if (fillColor != 0) {
                if (itemType == 9) {
                    painter.drawRoundRect(vpRect, fillColor,
                            cornerRadius, stripHeight, fillAlpha, Paint.Style.FILL);
                } else {
                    painter.drawRoundRect(vpRect, fillColor,
                            cornerRadius, stripHeight, fillAlpha, Paint.Style.FILL);
                }
            } else if (stripHeight > 0 && itemType == 9) {
                painter.strokeRoundRect(vpRect, lineColor,
                        cornerRadius, stripHeight, Paint.Style.STROKE);
            }
            Drawable bgImg = loader.loadDrawable(pressedBgImagePath, HtmlPage2.getCurrent());
            if (bgImg == null) {
                bgImg = loader.loadDrawable(pressedBgImagePathDefault,
                        HtmlPage2.getCurrent());
            }
            if (bgImg != null) {
                painter.drawRoundedDrawable(bgImg, painter.getDrawStyle(), vpRect, cornerRadius);
            }
        } else {
            // A type 9 row in detail mode with a pressed color uses that color as its background,
            // bordered in lineColor.
            if (itemType == 9 && detailMode && pressedBgColor != 0) {
                painter.drawBorderedRect(vpRect, pressedBgColor, lineColor,
                        cornerRadius, stripHeight, false, fillAlpha);
            } else if (bgColor != 0) {
                if (itemType == 9) {
                    painter.drawBorderedRect(vpRect, bgColor, lineColor,
                            cornerRadius, stripHeight, false, fillAlpha);
                } else {
                    painter.drawRoundRect(vpRect, bgColor, cornerRadius,
                            stripHeight, fillAlpha, Paint.Style.FILL);
                }
            } else if (stripHeight > 0 && itemType == 9) {
                // no background: draw the border only
                painter.strokeRoundRect(vpRect, lineColor,
                        cornerRadius, stripHeight, Paint.Style.STROKE);
            }

            if (itemType == 9 && detailMode && selectedBgImagePath != null
                    && selectedBgImagePath.length() > 0) {
                Drawable pi = loader.loadDrawable(selectedBgImagePath,
                        HtmlPage2.getCurrent());
                if (pi != null) {
                    painter.drawRoundedDrawable(pi, painter.getDrawStyle(), vpRect,
                            cornerRadius);
                }
            } else if (bgImagePath != null && bgImagePath.length() > 0) {
                Drawable pi = loader.loadDrawable(bgImagePath,
                        HtmlPage2.getCurrent());
                if (pi != null) {
                    painter.drawRoundedDrawable(pi, painter.getDrawStyle(), vpRect,
                            cornerRadius);
                }
            }
        }

        // The left strip is drawn over the background, full row height, in dividerColor.
        if (stripWidth > 0) {
            Rect2 rc = new Rect2(vpRect);
            rc.width = stripWidth;
            painter.drawRect(rc, dividerColor, 0, -1.0, Paint.Style.FILL);
        }

        // Type 9 rows get their border from the rounded-rect calls above instead of this bottom
        // line.
        if (itemType != 9 && stripHeight > 0) {
            Rect2 rc = new Rect2(vpRect);
            rc.height = stripHeight;
            rc.y = vpRect.y + vpRect.height - rc.height;
            painter.drawRect(rc, lineColor, 0, -1.0, Paint.Style.FILL);
        }

        // Copies keep the stored row-relative rectangles intact while the draw shifts them into
        // view coordinates.
        Rect2 _iconRect = new Rect2(iconRect);
        Rect2 _rIconRect = new Rect2(rIconRect);
        Rect2 _titleRect = new Rect2(titleRect);
        Rect2 _valueRect = new Rect2(valueRect);
        Rect2 _labelRect = new Rect2(labelRect);
        Rect2 _checkRect = new Rect2(checkRect);

        _iconRect.x += vpRect.x;
        _iconRect.y += vpRect.y;

        _rIconRect.x += vpRect.x;
        _rIconRect.y += vpRect.y;

        _titleRect.x += vpRect.x;
        _titleRect.y += vpRect.y;

        _valueRect.x += vpRect.x;
        _valueRect.y += vpRect.y;

        _labelRect.x += vpRect.x;
        _labelRect.y += vpRect.y;

        _checkRect.x += vpRect.x;
        _checkRect.y += vpRect.y;

        // On type 9 rows in detail mode the secondary text replaces the title, using the title's
        // box, color and style.
        if (itemType == 9 && detailMode && secondaryText != null
                && secondaryText.length() > 0) {
            painter.drawText(secondaryText, titleColor, _titleRect,
                    0, 50, titleStyle, -1);
        } else if (titleText != null && titleText.length() > 0) {
            painter.drawTextWithHighlight(titleText, titleColor,
                    _titleRect, 0, 50, titleStyle, -1, null);
        }

        if (valueText != null && valueText.length() > 0) {
            // With selectMode 8 the value is drawn as plain text; otherwise through the
            // highlighting text call.
            if (selectMode == 8) {
                painter.drawText(valueText, valueColor, _valueRect,
                        0, 50, valueStyle, -1);
            } else {
                painter.drawTextWithHighlight(valueText, valueColor,
                        _valueRect, 0, 50, valueStyle, -1, null);
            }
        }

        // Detail-mode type 9 rows show extraLabelText in place of labelText, in the same box and
        // style.
        if (itemType == 9 && detailMode && this.extraLabelText != null
                && this.extraLabelText.length() > 0) {
            painter.drawText(this.extraLabelText, labelColor, _labelRect,
                    100, 50, labelStyle, -1);
        } else if (labelText != null && labelText.length() > 0) {
            painter.drawText(labelText, labelColor, _labelRect,
                    100, 50, labelStyle, -1);
        }

        // While pressed, only the pressed image is drawn, with no fallback and no placeholder.
        if (iconPressed) {
            Drawable img;
            if (scaleIcons) {
                img = loader.loadScaledDrawable(iconPressedUrl, HtmlPage2.getCurrent(),
                        scaleIcons, _iconRect.width, _iconRect.height);
            } else {
                img = loader.loadDrawable(iconPressedUrl, HtmlPage2.getCurrent());
            }
            if (img != null) {
                Rect2 ir = new Rect2(_iconRect);
                // With both specs set and scaling on, the image is drawn at a square of the
                // smaller spec derived from the icon box by AppUtil.scaleRect; specs 40 and 30
                // give a 30 square.
                if (iconHeightSpec > 0 && iconWidthSpec > 0 && scaleIcons) {
                    int iconWidth = Math.min(iconHeightSpec, iconWidthSpec);
                    ir = AppUtil.scaleRect(_iconRect, iconWidth, iconWidth);
                }
                painter.drawDrawable(img, painter.getCanvas(), ir, this);
            }
        } else if (itemType == 9) {
            // Detail-mode type 9 rows show secondaryBgUrl as the left icon when one is set.
            if (detailMode && secondaryBgUrl != null
                    && secondaryBgUrl.length() > 0) {
                Drawable img;
                if (scaleIcons) {
                    img = loader.loadScaledDrawable(secondaryBgUrl,
                            HtmlPage2.getCurrent(), scaleIcons, _iconRect.width,
                            _iconRect.height);
                } else {
                    img = loader.loadDrawable(secondaryBgUrl,
                            HtmlPage2.getCurrent());
                }
                if (img != null) {
                    Rect2 ir = new Rect2(_iconRect);
                    if (iconHeightSpec > 0 && iconWidthSpec > 0 && scaleIcons) {
                        int iconWidth = Math.min(iconHeightSpec, iconWidthSpec);
                        ir = AppUtil.scaleRect(_iconRect, iconWidth, iconWidth);
                    }
                    drawIconWithText(painter, img, ir, null, null);
                }
            } else {
                // The icon falls back to iconFallbackUrl while it is remote or fails to load; type
                // 9 rows draw nothing when both fail.
                Drawable img = null;
                if (iconLocal) {
                    if (scaleIcons) {
                        img = loader.loadScaledDrawable(iconUrl,
                                HtmlPage2.getCurrent(), scaleIcons, _iconRect.width,
                                _iconRect.height);
                    } else {
                        img = loader.loadDrawable(iconUrl, HtmlPage2.getCurrent());
                    }
                }
                if (img == null) {
                    if (scaleIcons) {
                        img = loader.loadScaledDrawable(iconFallbackUrl,
                                HtmlPage2.getCurrent(), scaleIcons, _iconRect.width,
                                _iconRect.height);
                    } else {
                        img = loader.loadDrawable(iconFallbackUrl,
                                HtmlPage2.getCurrent());
                    }
                }
                if (img != null) {
                    Rect2 ir = new Rect2(_iconRect);
                    if (iconHeightSpec > 0 && iconWidthSpec > 0 && scaleIcons) {
                        int iconWidth = Math.min(iconHeightSpec, iconWidthSpec);
                        ir = AppUtil.scaleRect(_iconRect, iconWidth, iconWidth);
                    }
                    drawIconWithText(painter, img, ir, null, null);
                }
            }
        } else {
            Drawable img = null;
            if (iconLocal) {
                if (scaleIcons) {
                    img = loader.loadScaledDrawable(iconUrl,
                            HtmlPage2.getCurrent(), scaleIcons, _iconRect.width,
                            _iconRect.height);
                } else {
                    img = loader.loadDrawable(iconUrl, HtmlPage2.getCurrent());
                }
            }
            if (img == null) {
                if (scaleIcons) {
                    img = loader.loadScaledDrawable(iconFallbackUrl,
                            HtmlPage2.getCurrent(), scaleIcons, _iconRect.width,
                            _iconRect.height);
                } else {
                    img = loader.loadDrawable(iconFallbackUrl,
                            HtmlPage2.getCurrent());
                }
            }
            if (img != null) {
                Rect2 ir = new Rect2(_iconRect);
                if (iconHeightSpec > 0 && iconWidthSpec > 0 && scaleIcons) {
                    int iconWidth = Math.min(iconHeightSpec, iconWidthSpec);
                    ir = AppUtil.scaleRect(_iconRect, iconWidth, iconWidth);
                }
                drawIconWithText(painter, img, ir, null, null);
            } else if (iconFailed) {
                painter.clearRect(_iconRect);
            } else {
                painter.drawPlaceholder(_iconRect);
            }
        }

        if (rIconPressed) {
            Drawable img;
            if (scaleRIcons) {
                img = loader.loadScaledDrawable(rIconPressedUrl,
                        HtmlPage2.getCurrent(), scaleRIcons, _rIconRect.width,
                        _rIconRect.height);
            } else {
                img = loader.loadDrawable(rIconPressedUrl, HtmlPage2.getCurrent());
            }
            if (img != null) {
                Rect2 ir = new Rect2(_rIconRect);
                if (rIconHeightSpec > 0 && rIconWidthSpec > 0 && scaleRIcons) {
                    int iconWidth = Math.min(rIconHeightSpec, rIconWidthSpec);
                    ir = AppUtil.scaleRect(_rIconRect, iconWidth, iconWidth);
                }
                painter.drawDrawable(img, painter.getCanvas(), ir, this);
            }
            // The override text is drawn even when the pressed image did not load.
            if (this.labelOverride != null && this.labelOverride.length() > 0) {
                int inset = AppUtil.dp(4);
                Rect2 rc = new Rect2(_rIconRect);
                rc.inset(inset);
                painter.drawText(this.labelOverride, textColor, rc,
                        50, 50, hintStyle, -1);
            }
        } else if (itemType == 9) {
            // In detail mode a non-null pressedRIconUrl and a non-empty pressedLabel replace the
            // right icon and the text drawn over it.
            String url = rIconUrl;
            String label = this.labelOverride;
            if (detailMode) {
                if (pressedRIconUrl != null) {
                    url = pressedRIconUrl;
                }
                if (pressedLabel != null && pressedLabel.length() > 0) {
                    label = pressedLabel;
                }
            }
            Drawable img = null;
            if (rIconLocal) {
                if (scaleRIcons) {
                    img = loader.loadScaledDrawable(url,
                            HtmlPage2.getCurrent(), scaleRIcons, _rIconRect.width,
                            _rIconRect.height);
                } else {
                    img = loader.loadDrawable(url, HtmlPage2.getCurrent());
                }
            }
            if (img == null) {
                if (scaleRIcons) {
                    img = loader.loadScaledDrawable(rIconFallbackUrl,
                            HtmlPage2.getCurrent(), scaleRIcons, _rIconRect.width,
                            _rIconRect.height);
                } else {
                    img = loader.loadDrawable(rIconFallbackUrl,
                            HtmlPage2.getCurrent());
                }
            }
            if (img != null) {
                Rect2 ir = new Rect2(_rIconRect);
                if (rIconHeightSpec > 0 && rIconWidthSpec > 0 && scaleRIcons) {
                    int iconWidth = Math.min(rIconHeightSpec, rIconWidthSpec);
                    ir = AppUtil.scaleRect(_rIconRect, iconWidth, iconWidth);
                }
                // The caption is empty, so only the chosen label can appear over the icon.
                drawIconWithText(painter, img, ir, label, "");
            }
        } else {
            Drawable img = null;
            if (rIconLocal) {
                if (scaleRIcons) {
                    img = loader.loadScaledDrawable(rIconUrl,
                            HtmlPage2.getCurrent(), scaleRIcons, _rIconRect.width,
                            _rIconRect.height);
                } else {
                    img = loader.loadDrawable(rIconUrl, HtmlPage2.getCurrent());
                }
            }
            if (img == null) {
                if (scaleRIcons) {
                    img = loader.loadScaledDrawable(rIconFallbackUrl,
                            HtmlPage2.getCurrent(), scaleRIcons, _rIconRect.width,
                            _rIconRect.height);
                } else {
                    img = loader.loadDrawable(rIconFallbackUrl,
                            HtmlPage2.getCurrent());
                }
            }
            if (img != null) {
                Rect2 ir = new Rect2(_rIconRect);
                if (rIconHeightSpec > 0 && rIconWidthSpec > 0 && scaleRIcons) {
                    int iconWidth = Math.min(rIconHeightSpec, rIconWidthSpec);
                    ir = AppUtil.scaleRect(_rIconRect, iconWidth, iconWidth);
                }
                drawIconWithText(painter, img, ir, this.labelOverride, "");
            } else if (rIconFailed) {
                painter.clearRect(_rIconRect);
            } else {
                painter.drawPlaceholder(_rIconRect);
            }
        }

        // Disabled or busy rows use the gray frame and the disabled image pair; in both states the
        // selected image is drawn only when checked and loaded, otherwise the unselected one.
        if (checkMode != 6) {
            if (!hidden && (disabled || busy)) {
                painter.drawBorderedRect(_checkRect, StringResources.borderGrayColor,
                        StringResources.disabledTextColor, checkSize, checkStrokeWidth, false,
                        -1.0);
                // 修复选择框上下间距问题
                _checkRect.inset(-AppUtil.halfOf(checkStrokeWidth));
                if (checked && selectedDisabledCheckHolder.drawable != null) {
                    // 选中
                    painter.drawDrawable(selectedDisabledCheckHolder.drawable,
                            painter.getCanvas(), _checkRect, this);
                } else if (disabledCheckHolder.drawable != null) {
                    // 未选中
                    painter.drawDrawable(disabledCheckHolder.drawable,
                            painter.getCanvas(), _checkRect, this);
                }
            } else {
                // 绘制矢量框体
                painter.drawBorderedRect(_checkRect, this.checkFillColor,
                        this.checkStrokeColor, checkSize, checkStrokeWidth,
                        false, -1.0);
                // 修复选择框上下间距问题
                _checkRect.inset(-AppUtil.halfOf(checkStrokeWidth));
                if (checked && selectedCheckHolder.drawable != null) {
                    // 选中
                    painter.drawDrawable(selectedCheckHolder.drawable,
                            painter.getCanvas(), _checkRect, this);
                } else if (normalCheckHolder.drawable != null) {
                    // 未选中
                    painter.drawDrawable(normalCheckHolder.drawable,
                            painter.getCanvas(), _checkRect, this);
                }
            }
        }

        // Side borders for type 9 rows come last, so they sit over the background, icons and check
        // box.
        if (itemType == 9) {
            // 在一些固定的地方显示边框线
            if (this.leftBorderWidth > 0) {
                Rect2 rc = new Rect2(vpRect);
                rc.width = leftBorderWidth;
                painter.drawRect(rc, lineColor, 0, 1.0, Paint.Style.FILL);
            }
            if (this.rightBorderWidth > 0) {
                Rect2 rc = new Rect2(vpRect);
                rc.width = rightBorderWidth;
                rc.x = vpRect.x + vpRect.width - rc.width;
                painter.drawRect(rc, lineColor, 0, 1.0, Paint.Style.FILL);
            }
            if (this.topBorderWidth > 0) {
                Rect2 rc = new Rect2(vpRect);
                rc.height = topBorderWidth;
                painter.drawRect(rc, lineColor, 0, 1.0, Paint.Style.FILL);
            }
            if (this.bottomBorderWidth > 0) {
                Rect2 rc = new Rect2(vpRect);
                rc.height = bottomBorderWidth;
                rc.y = vpRect.y + vpRect.height - bottomBorderWidth;
                painter.drawRect(rc, lineColor, 0, 1.0, Paint.Style.FILL);
            }
        }
    }

    @Override
    public void initWithParent(HtmlView2 parent, Context context) {
        // Reads texts, links, icon URLs and check-box settings from node attributes, and
        // alignment, scaling and strip sizes from the style sheet, after the parent has been set
        // up.
        super.initWithParent(parent, context);
        readAttributes();
        loadPadding();
        this.titleText = attributes.getString(233, "").trim();
        this.valueText = attributes.getString(259, "").trim();
        this.labelText = attributes.getString(647, "").trim();
        this.extraLabelText = attributes.getString(765, "").trim();
        this.scaleIcons = styleSheet.getIconScale(false);
        this.scaleRIcons = styleSheet.getRIconScale(false);
        this.linkUrl = attributes.getString(216, "");
        this.iconClickUrl = attributes.getString(272, "");
        this.rIconClickUrl = attributes.getString(282, "");
        this.iconAlign = styleSheet.getIconAlign(iconAlignDefault);
        this.rIconAlign = styleSheet.getRIconAlign(rIconAlignDefault);
        this.labelAlign = styleSheet.getLabelAlign(labelAlignDefault);
        this.cacheImages = "true".equalsIgnoreCase(attributes.getString(640, "false"));
        this.labelOverride = attributes.getString(673, "");

        this.iconUrl = attributes.getString(258, "").trim();
        this.iconUrl = normalizeUrl(iconUrl);
        // Anything without one of these prefixes, including an empty string, counts as local and
        // is loaded straight from the image loader.
        this.iconLocal = !this.iconUrl.startsWith("http")
                && !this.iconUrl.startsWith("https")
                && !this.iconUrl.startsWith("ftp://")
                && !this.iconUrl.startsWith("sftp://")
                && !this.iconUrl.startsWith("cache@")
                && !this.iconUrl.startsWith("directurl:");
        // With caching on, an icon URL already in the cache directory is pointed at its hashed
        // cache file and treated as local, so no download is made.
        if (FileUtil.isInDirectory(iconUrl, ActionEvent.CACHE_DIR)
                && this.cacheImages) {
            String hashName = AppUtil.hashName(FileUtil.getFileName(iconUrl));
            iconUrl = ActionEvent.CACHE_DIR + hashName;
            iconLocal = true;
        }

        this.rIconUrl = attributes.getString(277, "").trim();
        this.rIconUrl = normalizeUrl(rIconUrl);
        this.rIconLocal = !this.rIconUrl.startsWith("http")
                && !this.rIconUrl.startsWith("https")
                && !this.rIconUrl.startsWith("ftp://")
                && !this.rIconUrl.startsWith("sftp://")
                && !this.rIconUrl.startsWith("cache@")
                && !this.rIconUrl.startsWith("directurl:");
        if (FileUtil.isInDirectory(rIconUrl, ActionEvent.CACHE_DIR)
                && this.cacheImages) {
            String hashName = AppUtil.hashName(FileUtil.getFileName(rIconUrl));
            rIconUrl = ActionEvent.CACHE_DIR + hashName;
            rIconLocal = true;
        }

        this.iconFallbackUrl = attributes.getString(632, "").trim();
        this.iconFallbackUrl = normalizeUrl(iconFallbackUrl);
        this.rIconFallbackUrl = attributes.getString(763, "").trim();
        this.rIconFallbackUrl = normalizeUrl(rIconFallbackUrl);

        // The pressed image is read only for an existing icon; otherwise iconPressedUrl stays
        // empty and the icon never enters the pressed state.
        if (this.iconUrl != null && this.iconUrl.length() > 0) {
            this.iconPressedUrl = attributes.getString(279, "").trim();
            this.iconPressedUrl = normalizeUrl(iconPressedUrl);
        }
        if (this.rIconUrl != null && this.rIconUrl.length() > 0) {
            this.rIconPressedUrl = attributes.getString(278, "").trim();
            this.rIconPressedUrl = normalizeUrl(rIconPressedUrl);
        }

        this.actionLinkType = AppUtil.parseShort(attributes.getString(234, ""));
        this.iconLinkType = AppUtil.parseShort(attributes.getString(273, ""));
        this.rIconLinkType = AppUtil.parseShort(attributes.getString(283, ""));

        // Any value other than "false" (ignoring case) turns the check box on, at the left unless
        // the side attribute reads "right"; the checked state is read only in that case.
        if (!attributes.getString(263, "false").equalsIgnoreCase("false")) {
            this.checkMode = 7;
            if (attributes.getString(661, "").equalsIgnoreCase("right")) {
                this.checkMode = 8;
            }
            this.checked = getBooleanAttr(attributes, 221, false, false);
        }

        this.stripWidth = styleSheet.getStripWidth(stripWidthDefault);
        this.stripHeight = styleSheet.getStripHeight(stripHeightDefault);
        // Only the value "multiple", ignoring case, selects mode 7; everything else gives 8.
        if (attributes.getString(276, "").equalsIgnoreCase("multiple")) {
            this.selectMode = 7;
        } else {
            this.selectMode = 8;
        }
        registerAll();
    }

    /**
     * Copies defaults from newStyle into the default fields and padding, then looks up the
     * check-box style rule for the node's class and loads its colors, sizes and four images. A
     * null newStyle keeps the current defaults but still runs the check-box part.
     */
    public void loadStyles(ViewStyle newStyle) {
        if (newStyle != null) {
            defaultBgColor = newStyle.defaults.getBgColor(
                    Color.rgb(238, 238, 238), true);
            pressedBgColorDefault = newStyle.defaults.getPressedBgColor(
                    Color.rgb(238, 238, 238), true);
            defaultFillColor = newStyle.defaults.getFillColor(
                    ColorDefaults.pressedColor, true);
            dividerColorDefault = newStyle.defaults.getDividerColor(
                    Color.rgb(0, 153, 204), true);
            stripWidthDefault = newStyle.defaults.getStripWidth(0);
            lineColorDefault = newStyle.defaults.getLineColor(
                    Color.rgb(153, 153, 153), false);
            stripHeightDefault = newStyle.defaults.getStripHeight(AppUtil.dp(1));
            iconAlignDefault = newStyle.defaults.getIconAlign(50);
            rIconAlignDefault = newStyle.defaults.getRIconAlign(50);
            labelAlignDefault = newStyle.defaults.getLabelAlign(0);
            titleColorDefault = newStyle.defaults.getTitleColor(
                    StringResources.titleTextColor, false);
            valueColorDefault = newStyle.defaults.getValueColor(
                    StringResources.normalTextColor, false);
            labelColorDefault = newStyle.defaults.getLabelColor(
                    StringResources.normalTextColor, false);
            textColorDefault = newStyle.defaults.getTextColor(
                    StringResources.disabledTextColor);

            boolean scaled = isScaled();
            titleFontSpec = newStyle.defaults.getTitleFont(
                    StringResources.getInstance().createDefault(20), scaled);
            valueFontSpec = newStyle.defaults.getValueFont(
                    StringResources.getInstance().createDefault(16), scaled);
            this.labelFontSpec = newStyle.defaults.getLabelFont(
                    StringResources.getInstance().createDefault(16), scaled);

            titleFontColorDefault = newStyle.defaults.getTitleFontStyle(0);
            valueFontColorDefault = newStyle.defaults.getValueFontStyle(0);

            // Left and right icon size defaults both fall back to the size loadIconSizes puts in
            // iconSize.
            Size iconSize = new Size();
            loadIconSizes(iconSize, new Size());
            iconWidthDefault = newStyle.defaults.getIconWidth(0, iconSize.width);
            iconHeightDefault = newStyle.defaults.getIconHeight(0, iconSize.height);
            rIconWidthDefault = newStyle.defaults.getImageWidth(0, iconSize.width);
            rIconHeightDefault = newStyle.defaults.getImageHeight(0, iconSize.height);
            fillAlphaDefault = newStyle.defaults.getFillAlpha(1.0F);
            padding.top = newStyle.defaults.getPaddingTop(0);
            padding.right = newStyle.defaults.getPaddingRight(0);
            padding.bottom = newStyle.defaults.getPaddingBottom(0);
            padding.left = newStyle.defaults.getPaddingLeft(0);

            String bgImage = newStyle.defaults.getBgImage("");
            bgImagePathDefault = normalizeUrl(bgImage);
            pressedBgImagePathDefault = normalizeUrl(newStyle.defaults.getPressedBgImage());
            selectedBgImagePathDefault = newStyle.defaults.getSelectedBgImage();
            selectedBgImagePathDefault = normalizeUrl(selectedBgImagePathDefault);
            if (bgImage.length() <= 0) {
                String selected = selectedBgImagePathDefault;
            }
            cornerRadiusDefault = newStyle.defaults.getRadius(0);
            bottomBorderWidthDefault = newStyle.defaults.getBottomBorder(0);
            topBorderWidthDefault = newStyle.defaults.getTopBorder(0);
            leftBorderWidthDefault = newStyle.defaults.getLeftBorder(0);
            rightBorderWidthDefault = newStyle.defaults.getRightBorder(0);
        }
        HtmlPage2 owner = getPage();
        // 解析HTML中指定的样式节点, class属性
        String css = getAttributes().getString(203, "");
        // Without a matching rule the check-box colors, sizes and images keep their previous
        // values.
        ViewStyle vinStyle = StyleManager.getInstance().findStyleRule(126, owner.appId, css);
        if (vinStyle != null) {
            this.checkFillColor = vinStyle.defaults.getBgColor(
                    Color.rgb(255, 136, 0), true);
            this.checkStrokeColor = vinStyle.defaults.getLineColor(
                    StringResources.borderGrayColor);
            this.checkStrokeWidth = vinStyle.defaults.getStripHeight(AppUtil.dp(1));
            this.checkSize = vinStyle.defaults.getRadius(AppUtil.dp(4));
            parseImagePaths(vinStyle.defaults.getImageUrls());
            ImageLoader2 loader = GaeaManager.viewManager;
            AppUtil.bindImageHolder(normalCheckImage, normalCheckHolder,
                    this, ImageKind.SYSTEM_IMAGE_CHECKBOX_NORMAL);
            // Each holder loads from its remote URL when bindImageHolder marks it remote,
            // otherwise from its local URL unless binding failed.
            if (normalCheckHolder.fromRemote) {
                normalCheckHolder.drawable = loader.loadDrawable(
                        normalCheckHolder.remoteUrl, HtmlPage2.getCurrent());
            } else if (!normalCheckHolder.failed) {
                normalCheckHolder.drawable = loader.loadDrawable(
                        normalCheckHolder.localUrl, HtmlPage2.getCurrent());
            }
            AppUtil.bindImageHolder(selectedCheckImage, selectedCheckHolder,
                    this, ImageKind.SYSTEM_IMAGE_CHECKBOX_SELECTED);
            if (selectedCheckHolder.fromRemote) {
                selectedCheckHolder.drawable = loader.loadDrawable(
                        selectedCheckHolder.remoteUrl, HtmlPage2.getCurrent());
            } else if (!selectedCheckHolder.failed) {
                selectedCheckHolder.drawable = loader.loadDrawable(
                        selectedCheckHolder.localUrl, HtmlPage2.getCurrent());
            }
            AppUtil.bindImageHolder(disabledCheckImage, disabledCheckHolder,
                    this, ImageKind.SYSTEM_IMAGE_CHECKBOX_NORMAL_DIS);
            if (disabledCheckHolder.fromRemote) {
                disabledCheckHolder.drawable = loader.loadDrawable(
                        disabledCheckHolder.remoteUrl, HtmlPage2.getCurrent());
            } else if (!disabledCheckHolder.failed) {
                disabledCheckHolder.drawable = loader.loadDrawable(
                        disabledCheckHolder.localUrl, HtmlPage2.getCurrent());
            }
            AppUtil.bindImageHolder(selectedDisabledCheckImage,
                    selectedDisabledCheckHolder, this,
                    ImageKind.SYSTEM_IMAGE_CHECKBOX_SELECTED_DIS);
            if (selectedDisabledCheckHolder.fromRemote) {
                selectedDisabledCheckHolder.drawable = loader.loadDrawable(
                        selectedDisabledCheckHolder.remoteUrl,
                        HtmlPage2.getCurrent());
            } else if (!selectedDisabledCheckHolder.failed) {
                selectedDisabledCheckHolder.drawable = loader.loadDrawable(
                        selectedDisabledCheckHolder.localUrl,
                        HtmlPage2.getCurrent());
            }
        }
    }

    /**
     * Keeps the raw URL in the attributes and the normalized form in iconUrl, then forces a new
     * layout.
     */
    public void setIconUrl(String url) {
        if (url != null) {
            getAttributes().put(Integer.valueOf(258), url);
            this.iconUrl = normalizeUrl(url);
            // As in initWithParent, the "directurl:" prefix also counts as remote, and a new
            // remote icon is requested again at the next draw.
            this.iconLocal = !this.iconUrl.startsWith("http")
                    && !this.iconUrl.startsWith("https")
                    && !this.iconUrl.startsWith("ftp://")
                    && !this.iconUrl.startsWith("sftp://")
                    && !this.iconUrl.startsWith("cache@")
                    && !this.iconUrl.startsWith("directurl:");
            this.iconRequested = false;
            invalidateLayout();
        }
    }

    /**
     * Handles a downloaded icon: a non-empty body is written to the cache directory under a hashed
     * name, the URL field is switched to that file and marked local, and a layout plus repaint is
     * requested. A null or empty body marks the icon failed so the next draw clears its area.
     * Other topics are ignored.
     */
    @Override
    public void onBytesReceived(byte[] body, int offset, int length,
            String topic) {
        if (topic.equalsIgnoreCase("icon")) {
            if (body != null && body.length > 0) {
                iconFailed = false;
                // The name is taken before iconUrl is replaced, since it must come from the remote
                // URL's file name.
                String fileName = AppUtil.hashName(FileUtil.getFileName(iconUrl));
                iconUrl = ActionEvent.CACHE_DIR + fileName;
                File tmp = new File(ActionEvent.CACHE_DIR);
                // A missing cache directory is created first; if that fails the error is logged
                // and the write below is still attempted.
                if (!tmp.exists() && !tmp.mkdirs()) {
                    Log.e("LineItemView", "Can not create file, filepath = " + ActionEvent.CACHE_DIR);
                }
                iconLocal = true;
                if (this.cacheImages) {
                    ImageLoader2.getInstance().saveToCache(fileName, iconUrl);
                }
                File f = new File(iconUrl);
                try {
                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(body);
                    fos.close();
                } catch (Exception ex) {
                    Log.e("LineItemView", "setImageBody(): write byte[] to file error, "
                            + ex.getMessage());
                    // On a write error the method returns without a redraw and without setting the
                    // failed flag.
                    return;
                }
                if (!this.dirty) {}
                RedrawRequest rr = new RedrawRequest();
                rr.needLayout = true;
                rr.needRepaint = true;
                refreshView(rr);
            } else {
                iconFailed = true;
                requestRedraw();
            }
        } else if ("rIcon".equalsIgnoreCase(topic)) {
            if (body != null && body.length > 0) {
                rIconFailed = false;
                String fileName = AppUtil.hashName(FileUtil.getFileName(rIconUrl));
                rIconUrl = ActionEvent.CACHE_DIR + fileName;
                File tmp = new File(ActionEvent.CACHE_DIR);
                if (!tmp.exists() && !tmp.mkdirs()) {
                    Log.e("LineItemView", "Can not create file, filepath = " + ActionEvent.CACHE_DIR);
                }
                if (this.cacheImages) {
                    ImageLoader2.getInstance().saveToCache(fileName, rIconUrl);
                }
                File f = new File(rIconUrl);
                try {
                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(body);
                    fos.close();
                } catch (Exception ex) {
                    Log.e("LineItemView", "setImageBody(): write byte[] to file error, "
                            + ex.getMessage());
                    return;
                }
                this.rIconLocal = true;
                if (!this.dirty) {}
                RedrawRequest rr = new RedrawRequest();
                rr.needLayout = true;
                rr.needRepaint = true;
                refreshView(rr);
            } else {
                rIconFailed = true;
                requestRedraw();
            }
        }
    }

    @Override
    public boolean canHandleEvent(ChannelSender sender) {
        // Adds the row's name and value to the sender only when the row is enabled, has a name,
        // shows a check box and is checked; the method always returns true.
        AttrMap am = getAttributes();
        if (!am.getBoolean(222, false)) {
            String name = am.getString(200, "");
            String fieldValue = am.getString(201, "");
            if (name.length() > 0 && checkMode != 6 && checked) {
                sender.addLink(name, fieldValue);
            }
        }
        return true;
    }

    @Override
    public boolean onEvent(PenCancelEvent evt) {
        // Drops a pending body press and repaints; the return value comes from showPopupText.
        this.pendingClick = false;
        requestRedraw();
        return showPopupText();
    }

    @Override
    public boolean onEvent(PenDownEvent event) {
        // Decides what the press hit, in priority order: left icon with a click URL, right icon
        // with a click URL, check box, and otherwise the row body. event.x and event.y are tested
        // directly against the row-relative rectangles.
        if (!busy && !disabled) {
            int x = event.x;
            int y = event.y;
            event.callback.owner = this;
            if (this.iconRect.contains(x, y) && iconClickUrl != null
                    && iconClickUrl.length() > 0) {
                // The icon shows a pressed state only when its pressed image loads; a press on it
                // never sets pendingClick, so the release goes through the icon path.
                if (ImageLoader2.getInstance().loadDrawable(
                        this.iconPressedUrl, HtmlPage2.getCurrent()) != null) {
                    this.iconPressed = true;
                    requestRedraw();
                }
            } else if (this.rIconRect.contains(x, y) && rIconClickUrl != null
                    && rIconClickUrl.length() > 0) {
                if (ImageLoader2.getInstance().loadDrawable(
                        this.rIconPressedUrl, HtmlPage2.getCurrent()) != null) {
                    this.rIconPressed = true;
                    requestRedraw();
                }
            } else if (this.checkRect.contains(x, y)) {
                // The check box toggles on press, not on release, and only when a box is shown.
                if (this.checkMode != 6) {
                    this.checked = !this.checked;
                }
            } else {
                this.pendingClick = true;
            }
            // Runs for every accepted press, whichever region was hit.
            onPressDown();
        }
        return true;
    }

    @Override
    public boolean onEvent(PenUpEvent event) {
        // Records in clickState what the release means, for isScrollable to act on; returns false
        // only when the press did not start on the row body.
        boolean sticky = true;
        int x = event.x;
        int y = event.y;
        event.callback.target = this;
        if (!this.pendingClick) {
            // Icon releases set menuRect to the icon's box in view coordinates, from event.viewX
            // and viewY plus the icon offset. A release on none of the three regions leaves
            // clickState as it was.
            if (this.iconRect.contains(x, y) && iconClickUrl != null
                    && iconClickUrl.length() > 0) {
                this.menuRect.x = event.viewX + this.iconRect.x;
                this.menuRect.y = event.viewY + this.iconRect.y;
                this.menuRect.width = this.iconRect.width;
                this.menuRect.height = this.iconRect.height;
                this.clickState = LineItemClickState.ICONRC;
            } else if (this.rIconRect.contains(x, y) && rIconClickUrl != null
                    && rIconClickUrl.length() > 0) {
                this.menuRect.x = event.viewX + this.rIconRect.x;
                this.menuRect.y = event.viewY + this.rIconRect.y;
                this.menuRect.width = this.rIconRect.width;
                this.menuRect.height = this.rIconRect.height;
                this.clickState = LineItemClickState.RICONRC;
            } else if (this.checkRect.contains(x, y)) {
                this.clickState = LineItemClickState.CHECKBOXRC;
            }
            requestRedraw();
            sticky = false;
        } else if (!hasScrollParent() && !isOutsideMenu(event.x, event.y)) {
            this.clickState = LineItemClickState.ONCLICK;
            this.menuRect.x = event.viewX;
            this.menuRect.y = event.viewY;
            this.menuRect.width = menuPos.width;
            this.menuRect.height = menuPos.height;
            requestRedraw();
        } else {
            this.clickState = LineItemClickState.PENMOVE;
        }
        return sticky;
    }

    @Override
    public boolean onKeyPressed(int keyCode, Context context) {
        // Any key opens the row's main link and is reported as handled.
        openLinkUrl(); // 面板被点击
        return true;
    }

    public void reset() {}

    /**
     * Unlike the other icon setters, this one requests no new layout; the image is used at the
     * next press.
     */
    public void setIconPressedUrl(String url) {
        if (url != null) {
            getAttributes().put(Integer.valueOf(279), url);
            this.iconPressedUrl = normalizeUrl(url);
        }
    }

    /**
     * Stores the flag as a string attribute, sizes the box when enabled, and relayouts; onLayout
     * later sets the same size again, or zero when checkMode is 6.
     */
    public void setCheckable(boolean checkable) {
        getAttributes().put(Integer.valueOf(263), "" + checkable);
        if (checkable) {
            // default size of the checkBox
            checkRect.width = AppUtil.dp(32);
            checkRect.height = checkRect.width;
            this.checkMode = 7;
            if (attributes.getString(661, "").equalsIgnoreCase("right")) {
                this.checkMode = 8;
            }
        } else {
            this.checkMode = 6;
        }
        this.loaded = false;
        invalidateLayout();
    }

    public void setStyle(String style) {
        // Null or empty styles are ignored; otherwise the style is kept in the attributes and
        // applied inline.
        if (style != null && style.length() > 0) {
            getAttributes().put(Integer.valueOf(607), style);
            applyInlineStyle(style);
        }
    }

    @Override
    public void release() {
        // Releases the four check-box image holders and drops the layout rectangles, text styles
        // and sizes before the base release; laying out or drawing afterwards would meet null
        // rectangles.
        if (selectedDisabledCheckHolder != null) {
            selectedDisabledCheckHolder.release();
        }
        if (disabledCheckHolder != null) {
            disabledCheckHolder.release();
        }
        if (selectedCheckHolder != null) {
            selectedCheckHolder.release();
        }
        if (normalCheckHolder != null) {
            normalCheckHolder.release();
        }
        disabledCheckHolder = null;
        selectedDisabledCheckHolder = null;
        selectedCheckHolder = null;
        normalCheckHolder = null;
        labelRect = null;
        valueRect = null;
        titleRect = null;
        rIconRect = null;
        iconRect = null;
        labelStyle = null;
        valueStyle = null;
        titleStyle = null;
        measuredSize = null;
        cachedSize = null;
        super.release();
    }

    public void setLinkUrl(String url) {
        // Null or empty URLs are ignored, and the URL is stored as given; openLinkUrl normalizes
        // it when the link is opened.
        if (url != null && url.length() > 0) {
            getAttributes().put(Integer.valueOf(216), url);
            this.linkUrl = url;
        }
    }

    /**
     * Stores the raw URL, keeps the normalized form, derives rIconLocal from its prefix and
     * relayouts.
     */
    public void setRIconUrl(String url) {
        if (url != null) {
            getAttributes().put(Integer.valueOf(277), url);
            this.rIconUrl = normalizeUrl(url);
            this.rIconLocal = !this.rIconUrl.startsWith("http")
                    && !this.rIconUrl.startsWith("https")
                    && !this.rIconUrl.startsWith("ftp://")
                    && !this.rIconUrl.startsWith("sftp://")
                    && !this.rIconUrl.startsWith("cache@");
            invalidateLayout();
        }
    }

    public void readStates() {
        // Called from the constructor; these flags gate the drawing colors, the check-box look and
        // touch handling.
        loadPadding();
        AttrMap am = getAttributes();
        disabled = am.getBoolean(222, false);
        busy = am.getBoolean(215, false);
        hidden = am.getBoolean(767, false);
    }

    @Override
    public void onRename(String newName) {
        // For a row with a check box, the new name sets the checked state: "true" ignoring case
        // checks it, anything else clears it. Rows without a box ignore it.
        if (this.checkMode != 6) {
            if (newName.equalsIgnoreCase("true")) {
                this.checked = true;
            } else {
                this.checked = false;
            }
        }
    }

    public void setRIconPressedUrl(String url) {
        if (url != null) {
            getAttributes().put(Integer.valueOf(278), url);
            this.rIconPressedUrl = normalizeUrl(url);
            invalidateLayout();
        }
    }

    public void setFocusText(String text) {
        this.titleText = text;
        invalidateLayout();
    }

    /**
     * Only the field changes and no relayout is requested, so the value box keeps its measured
     * size until loaded is next cleared.
     */
    public void setValueText(String text) {
        this.valueText = text;
    }

    public void setValue(String value) {
        // The attribute written here is the field value canHandleEvent sends for a checked row.
        getAttributes().put(Integer.valueOf(201), value);
        this.value = value;
    }

    public void setLabelOverride(String text) {
        this.labelOverride = text;
        invalidateLayout();
    }

    /**
     * No relayout is requested here; the text is read again only by the next layout or draw.
     */
    public void setSecondaryText(String text) {
        this.secondaryText = text;
        getAttributes().put(Integer.valueOf(721), this.secondaryText);
    }

    public void setBgUrl(String url) {
        // Keeps the raw URL in the attributes, but only a non-empty normalized URL replaces
        // secondaryBgUrl, the detail-mode left icon, so an empty argument leaves the old image in
        // place.
        String normalizedUrl = normalizeUrl(url);
        getAttributes().put(Integer.valueOf(665), url);
        if (normalizedUrl != null && normalizedUrl.length() > 0) {
            this.secondaryBgUrl = normalizedUrl;
        }
    }

    public void setPressedBgUrl(String url) {
        // Same rule as setBgUrl, for pressedRIconUrl, the detail-mode right icon.
        String normalizedUrl = normalizeUrl(url);
        getAttributes().put(Integer.valueOf(723), url);
        if (normalizedUrl != null && normalizedUrl.length() > 0) {
            this.pressedRIconUrl = normalizedUrl;
        }
    }

    public void setPressedLabel(String label) {
        this.pressedLabel = label;
        getAttributes().put(Integer.valueOf(724), this.pressedLabel);
    }

    public void setLabelText(String text) {
        this.labelText = text;
        invalidateLayout();
    }

    /**
     * Same gating as openLinkUrl, but uses iconClickUrl and iconLinkType and passes no label or
     * description.
     */
    public boolean openIconLink() {
        if (!disabled && !busy) {
            String url = normalizeUrl(iconClickUrl);
            if (url != null && url.length() > 0 && !handleDebouncedPopMenu(url)) {
                AttrItem item = loadConfig(url, "", "", this.iconLinkType);
                item.mimeType = checkUrlTypeFlag;
                getPage().openLink(item, this, false,
                        GaeaManager.getAppContext());
            }
        }
        return true;
    }

    @Override
    public String getTypeName() {
        return itemType == 0 ? "oneline" : itemType == 1 ? "twoline" : "";
    }

    /**
     * Null or empty URLs are ignored; a non-empty one is stored both in the field and the
     * attributes.
     */
    public void setRIconClickUrl(String url) {
        if (url != null && url.length() > 0) {
            this.rIconClickUrl = url;
            getAttributes().put(Integer.valueOf(282), this.rIconClickUrl);
        }
    }

    public void setIconClickUrl(String url) {
        if (url != null && url.length() > 0) {
            this.iconClickUrl = url;
            getAttributes().put(Integer.valueOf(272), this.iconClickUrl);
        }
    }

    @Override
    public boolean isScrollable() {
        // Acts on the clickState recorded at pen-up: an icon release opens that icon's link, a
        // body click opens the main link, and a move returns true; every path clears pendingClick
        // and repaints first.
        boolean sticky = false;
        this.pendingClick = false;
        requestRedraw();
        if (clickState == LineItemClickState.ICONRC) {
            iconPressed = false;
            openIconLink();
        } else if (clickState == LineItemClickState.RICONRC) {
            rIconPressed = false;
            openRIconLink();
        } else {
            iconPressed = false;
            rIconPressed = false;
            onPressUp();
            if (clickState == LineItemClickState.PENMOVE) {
                sticky = true;
            } else if (clickState == LineItemClickState.ONCLICK) {
                openLinkUrl();
            }
        }
        return sticky;
    }

    @Override
    public void onUnload() {
        // Calls release on each layout rectangle and size still present; invalidateLayout runs
        // this before asking for a new layout, and checkRect is not touched.
        if (labelRect != null) {
            labelRect.release();
        }
        if (valueRect != null) {
            valueRect.release();
        }
        if (titleRect != null) {
            titleRect.release();
        }
        if (rIconRect != null) {
            rIconRect.release();
        }
        if (iconRect != null) {
            iconRect.release();
        }
        if (measuredSize != null) {
            measuredSize.release();
        }
        if (cachedSize != null) {
            cachedSize.release();
        }
    }

    public void setExtraLabelText(String text) {
        this.extraLabelText = text;
        getAttributes().put(Integer.valueOf(765), this.extraLabelText);
        // Relayouts only in detail mode, where the extra label is drawn; outside it, the new width
        // is picked up at the next layout.
        if (this.detailMode) {
            invalidateLayout();
        }
    }

    /**
     * Same gating as openLinkUrl, but uses rIconClickUrl and rIconLinkType.
     */
    public boolean openRIconLink() {
        if (!disabled && !busy) {
            String url = normalizeUrl(rIconClickUrl);
            if (url != null && url.length() > 0 && !handleDebouncedPopMenu(url)) {
                AttrItem item = loadConfig(url, "", "", this.rIconLinkType);
                item.mimeType = checkUrlTypeFlag;
                getPage().openLink(item, this, false,
                        GaeaManager.getAppContext());
            }
        }
        return true;
    }

	/** Type of the links the item's icons open. */
	public String checkUrlTypeFlag;

	/** A link item for an icon's link, as {@link #createLink}. */
	private AttrItem loadConfig(String path, String linkType, String fileNameHint, short targetCode) {
		// Both callers pass empty strings for the two text arguments, so the link is created with
		// no label or description.
		return createLink(path, linkType, fileNameHint, targetCode);
	}
}
