/*
 * A Runnable that makes a native component's Android view visible on a page. When reattach is set
 * and a view exists, it removes the view from the page's map layer and adds it back with
 * AbsoluteLayout params taken from the widget's menuPos. It then focuses the view and plays the
 * page animation. Otherwise it only makes the view visible and focuses it. A null page does
 * nothing, and exceptions are logged.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.HtmlPage2;

class ShowNativeViewTask implements Runnable {

    final NativeComponentView widget;
    final HtmlPage2 page;

    /**
     * Controls whether run re-adds the view at the widget's current position or only shows it in
     * place.
     */
    final boolean reattach;

    ShowNativeViewTask(NativeComponentView widget, HtmlPage2 page, boolean reattach) {
        this.widget = widget;
        this.page = page;
        this.reattach = reattach;
    }

    @Override
    public void run() {
        if (page != null) {
            try {

                if (widget.view != null && reattach) {
                    // re-add the view to the page layout at the widget's current position
                    page.getMapLayer().removeView(widget.view);

                    AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(widget.menuPos.width,
                            widget.menuPos.height, widget.menuPos.x, widget.menuPos.y);
                    widget.view.setLayoutParams(params);
                    widget.view.setVisibility(View.VISIBLE);
                    page.getMapLayer().addView(widget.view);
                    widget.view.requestFocus();
                    GaeaManager.getInstance().playPageAnimation(widget.getPage());
                } else {
                    widget.view.setVisibility(View.VISIBLE);
                    widget.view.requestFocus();
                }
            } catch (Exception e) {
                Log.e(NativeComponentView.TAG, "show native fail", e);
                e.printStackTrace();
            }
        }
    }
}
