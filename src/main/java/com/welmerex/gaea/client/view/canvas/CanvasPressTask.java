package com.welmerex.gaea.client.view.canvas;

import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.view.HtmlView2;

public class CanvasPressTask extends CanvasTask implements Runnable {
    final GaeaCanvas canvas;
    public HtmlView2 downView = null;
    public HtmlView2 upView = null;
    public TouchUpEvent upEvent = null;
    public CanvasPressTask(GaeaCanvas canvas) {
        super(canvas);
        this.canvas = canvas;
    }

    /**
     * Readies the task for the release posted after the up event: when no view took the up, the
     * release goes to the view that took the down.
     */
    public void prepare() {
        if (upView == null) {
            upView = downView;
        }
    }

    @Override
    public void run() {

        // Releases the press only when the up landed on the down view. A different up view instead
        // redraws the down view if it has an update pending.
        if (downView != null && upView != null && upView == downView) {
            upView.isScrollable();
            this.downView = null;
        } else if (downView != null && upView != null
                && upView != downView
                && downView.pendingUpdate) {
            // 更新downview
            downView.pendingUpdate = false;
            downView.needsRedraw = false;
            downView.requestRedraw();
        }
    }
}
