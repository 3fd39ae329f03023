/*
 * Pull-to-refresh container that paints the style sheet's background image across its viewport
 * before the container's own drawing. While a fling is under way with a nonzero vertical scroll
 * offset, each draw also posts message 1030 carrying this view to the scroll handler.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;

/**
 * 下拉刷新容器，可绘制背景图片。
 * 
 */
public class PullRefreshBgView extends PullRefreshContainer2 {

    public String bgPath;
    public int lastIndex = -1;

    /**
     * 构造函数.
     */
    public PullRefreshBgView(HtmlNode tag) {
        super(tag);
        this.padding.top = 0;
        this.padding.bottom = 0;
        loadAttributes();
    }

    /**
     * 加载属性.
     */
    public void loadAttributes() {
        // Runs from the constructor after the vertical padding is zeroed, and fills bgPath and
        // name from the element attributes with empty-string defaults.
        AttrMap attrs = this.getAttributes();
        bgPath = attrs.getString(228, "");
        name = attrs.getString(200, "");
    }

    /**
     * 绘制
     * 
     * @param drawer
     *            外接画布
     * @param drawableArea
     *            绘制位置
     * @param ctx
     *            上下文
     */
    @Override
    public void onDraw(Painter drawer, Rect2 drawableArea,
            Context ctx, Callback mtc) {
        // The image is drawn into a rectangle at the origin sized to the viewport, not into
        // drawableArea. It is drawn before super.onDraw, so the container's content lands on top
        // of it.
        String bgImage = styleSheet.getBackgroundImage("");
        if (bgImage != null && bgImage.length() > 0) {
            String value = resolveUrl(bgImage, "");
            Drawable bmp = ImageLoader2.getInstance().loadDrawable(
                    value,
                    HtmlPage2.getLoadContext());
            Rect2 r = new Rect2(0, 0,
                    viewportSize.width, viewportSize.height);
            if (bmp != null) {
                drawer.drawDrawable(bmp, drawer.getCanvas(), r, this);
            }
        }
        super.onDraw(drawer, drawableArea, ctx, mtc);

        // A new message is sent on every draw during the fling. Sending stops once flinging ends,
        // the offset reaches 0 or no handler is set.
        if (flinging && scrollOffsetY != 0 && scrollHandler != null) {
            Message msg = new Message();
            msg.what = 1030;
            msg.obj = this;
            scrollHandler.sendMessage(msg);
        }

    }

    @Override
    public void release() {

        super.release();
    }

    @Override
    public void onUnload() {
        super.onUnload();
    }
}
