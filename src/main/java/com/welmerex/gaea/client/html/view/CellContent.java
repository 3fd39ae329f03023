/*
 * Holds a tip bubble's text and cached size, and paints the bubble. applyStyle first copies the
 * tip colors, border, padding, offsets, font and two images from a style into a CellBorderPainter.
 * measure then reads that painter to size the bubble, and draw uses the same painter to fill,
 * decorate, label and outline it. The dirty flag links them: setText raises it, and measure
 * recomputes only while it is set. The page-aware setText also resolves a page and dispatches a
 * BackPressEvent for it.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.common.Dimension;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.BackPressEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.window.AppWindow;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.style.StyleAttributes;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapUtils;

/**
 * 
 * 提示气泡的文本内容
 * 
 */
public class CellContent {
    public String text;
    public Dimension size;
    public boolean dirty = false;

    /**
     * Starts with empty text, a fresh Dimension and dirty false, so measure returns that Dimension
     * untouched until setText is called.
     */
    CellContent() {
        text = "";
        size = new Dimension();
    }

    /**
     * 应用样式
     */
    public static void applyStyle(StyleAttributes style2,
            CellBorderPainter config, HtmlView2 view2) {

        // config is updated in place. The image holders are created on first use and reused on
        // later calls, so a repeated call reloads images into the same holders.
        ImageLoader2 viewManager = GaeaManager.viewManager;

        config.fillColor = style2.getTipBackgroundColor(ColorDefaults.TIP_BACKGROUND, true);

        config.strokeColor = style2.getTipBorderColor(ColorDefaults.TIP_FOREGROUND, false);

        config.strokeWidth = style2.getTipBorderSize(1);

        config.cornerRadius = style2.getTipBorderRadius(4);

        config.textColor = style2.getTipColor(ColorDefaults.TIP_FOREGROUND, false);

        if (config.iconImage == null) {
            config.iconImage = new ImageHolder();
        }

        // The background image resolves into iconImage.path, and a drawable is loaded only when a
        // non-empty path results. With a positive corner radius the drawable is redrawn as a
        // bitmap with rounded corners of that radius.
        String imgPath = style2.getTipBackgroundImage();
        AppUtil.loadImage(imgPath, config.iconImage, view2, null);

        if (config.iconImage.path != null
                && config.iconImage.path.length() > 0) {
            config.iconImage.drawable = viewManager.loadDrawable(
                    config.iconImage.path, HtmlPage2.getLoadContext());
            if (config.iconImage.drawable != null
                    && config.cornerRadius > 0) {
                Bitmap bitmap = BitmapUtils.toBitmap(config.iconImage.drawable);
                bitmap = BitmapUtils.roundCorners(bitmap,
                        config.cornerRadius);
                config.iconImage.drawable = new BitmapDrawable(bitmap);
            }
        }

        String overlay = style2.getTipOverlay();

        config.owner = view2;
        if (config.overlayImage == null) {
            config.overlayImage = new ImageHolder();
        }

        // The overlay resolves with a small-bubbles overlay kind. If no path results, the else
        // branch still asks the loader for that path unless skipDefault is set.
        AppUtil.loadImage(overlay, config.overlayImage, view2, 
                    ImageKind.SYSTEM_IMAGE_SMALLBUBBLES_OVERLAY);

        if (config.overlayImage.path != null
                && config.overlayImage.path.length() > 0) {
            config.overlayImage.drawable = viewManager.loadDrawable(
                    config.overlayImage.path, HtmlPage2.getLoadContext());
        } else if (!config.overlayImage.skipDefault) {
            config.overlayImage.drawable = GaeaManager.viewManager
                    .loadDrawable(config.overlayImage.path,
                            HtmlPage2.getLoadContext());
        }

        // -1 means no explicit size. measure computes the width when width is exactly -1, and the
        // height whenever height is not positive.
        config.width = (int) style2.getTipWidth(-1.0);
        config.height = (int) style2
                .getTipHeight(-1.0);

        config.tipPaddingLeft = style2
                .getTipPaddingLeft(AppUtil.dp(4));

        config.tipPaddingRight = style2
                .getTipPaddingRight(AppUtil.dp(4));
        config.tipPaddingBottom = style2
                .getTipPaddingBottom(AppUtil.dp(4));
        config.tipPaddingTop = style2
                .getTipPaddingTop(AppUtil.dp(4));

        config.tipTop = (int) style2.getTipTop(0.0);
        config.tipRight = (int) style2.getTipRight(0.0);

        // The scaled size 16 is only the fallback for the tip font size. Style flag 8 is used
        // unless the weight is bold (any case), which selects 16.
        int fontSize = StringResources.fontFactory.scaleSize(16);
        String fontWeight = style2.getTipFontWeight();
        int fontNum = 8;
        if (fontWeight != null) {
            if (fontWeight.equalsIgnoreCase("bold")) {
                fontNum = 16;
            }
        }
        config.fontSize = StringResources.fontFactory.getFont(fontNum,
                style2.getTipFontSize(fontSize, true));
    }

    /**
     * 测量大小
     */
    public Dimension measure(CellBorderPainter config) {
        // Example: with width -1, text measuring 40 and tipPaddingBottom and tipPaddingTop of 4
        // each, the width becomes 48. Height is the font line height plus tipPaddingRight and
        // tipPaddingLeft.
        if (dirty) {
            dirty = false;

            if (config.width != -1) {
                // specified width
                size.width = config.width;
            } else {

                Painter drawer = GaeaManager
                        .getDrawer();
                size.width = drawer
                        .measureText(config.fontSize, text);
                size.width += config.tipPaddingBottom;
                size.width += config.tipPaddingTop;
            }

            if (config.height > 0) {
                // specified height
                size.height = config.height;
            } else {
                size.height = AppUtil
                        .lineHeight(config.fontSize);
                size.height += config.tipPaddingRight;
                size.height += config.tipPaddingLeft;
            }

        }
        return size;
    }

    /**
     * 绘制
     */
    public void draw(Painter drawer, Rect2 drawableArea,
            CellContent cell, CellBorderPainter border) {
        // This changes the caller's rectangle: it is shifted left by tipRight and down by tipTop.
        // Every later step draws in the shifted area, and the caller keeps the shift.
        drawableArea.x -= border.tipRight;
        drawableArea.y += border.tipTop;

        // Fill comes first, then icon and overlay, then text, and the stroke last so the border
        // sits above everything else.
        drawer.drawRoundRect(drawableArea, border.fillColor,
                border.cornerRadius, 1, Paint.Style.FILL);
        // draw icon
        if (border.iconImage.drawable != null) {
            drawer.drawDrawable(border.iconImage.drawable,
                    drawer.getCanvas(), drawableArea, 0);
        }
        if (border.overlayImage.drawable != null) {
            drawer.drawDrawable(border.overlayImage.drawable,
                    drawer.getCanvas(), drawableArea, 0);
        }

        // draw text
        Rect2 tipLocation = new Rect2(
                drawableArea);
        // The text box is the shifted area inset horizontally by tipPaddingBottom and
        // tipPaddingTop and vertically by tipPaddingLeft and tipPaddingRight, matching the amounts
        // measure added.
        tipLocation.width -= border.tipPaddingBottom;
        tipLocation.width -= border.tipPaddingTop;
        tipLocation.x += border.tipPaddingBottom;

        tipLocation.height -= border.tipPaddingLeft;
        tipLocation.height -= border.tipPaddingRight;
        tipLocation.y += border.tipPaddingLeft;

        String text = cell.text;
        if ((text.length() > 3)) {
            text = text.substring(0, 3);
        }
        drawer.drawText(cell.text, border.textColor,
                tipLocation, 50,
                50, border.fontSize,
                -1);
        drawer.drawRoundRect(drawableArea, border.strokeColor,
                border.cornerRadius, border.strokeWidth, Paint.Style.STROKE);

    }

    public void setText(String t) {
        // Null or empty text is ignored: the old text stays and dirty is not raised.
        if (t != null && t.length() > 0) {
            dirty = true;
            this.text = t;
        }
    }

    /**
     * 设置文本
     */
    public void setText(String t, HtmlPage2 p) {
        // Same null and empty rule as the one-argument setText. For non-empty text it also
        // dispatches a BackPressEvent with no view.
        if (t != null && t.length() > 0) {
            HtmlPage2 page = p;
            dirty = true;
            this.text = t;
            // For pages named main, right or left, the host page found by the page manager of
            // window 0 replaces the given page.
            if (page != null
                    && page.pageName != null
                    && (page.pageName.equals("main")
                            || page.pageName.equals("right") || page.pageName
                            .equals("left"))) {
                // 如果前一页为系统首页时，需要取当前系统首页的最后一级页面，main page
                page = ((AppWindow) MessageDispatcher.getInstance().getWindow(0))
                        .getPageManager().findHostPage(page);
            }
            if (page instanceof HtmlPage) {
                HtmlPage p2 = (HtmlPage) page;
                // activeSide 0, 1 and 2 select the main, left and right subpage when that subpage
                // exists. Any other value, or a missing subpage, keeps the page itself.
                switch (p2.activeSide) {
                    case 0:
                        if (p2.mainPage != null) {
                            page = p2.mainPage;
                        }
                        break;
                    case 1:
                        if (p2.leftPage != null) {
                            page = p2.leftPage;
                        }
                        break;
                    case 2:
                        if (p2.rightPage != null) {
                            page = p2.rightPage;
                        }
                        break;
                }
                BackPressEvent pe = new BackPressEvent();
                pe.view = null;
                pe.page = page;
                GaeaManager.getInstance().dispatchEvent(pe);
            } else if (page == null || (page.isPopup && !page.closing)) {
                BackPressEvent pe = new BackPressEvent();
                pe.view = null;
                pe.page = page;
                GaeaManager.getInstance().dispatchEvent(pe);
            }
        }

    }

}
