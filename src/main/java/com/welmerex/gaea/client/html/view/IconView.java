/*
 * Draws an icon block that reports contentSize as its default width and height. On refresh, it
 * lays out a BaseView parent again at the configured screen width and posts a RelayoutTask for
 * itself to the UI handler. Its other overrides defer to BlockView.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;

public class IconView extends BlockView {

  public Drawable icon; 
  
  public IconView(HtmlNode objNode) {
    super(objNode);
    loadStyleStrings();
  }
  
  private void loadStyleStrings() {
  }

  @Override
  public int getDefaultStyle(int hint, Context context) {
    // Hint 0 gives the width; every other hint gives the height.
    return (hint == 0 ? contentSize.width : contentSize.height);
  }
  
  @Override
  public void onDraw(Painter g,
      Rect2 region,
      Context context, Callback clipParent) {
    super.onDraw(g, region, context, clipParent);
  }
  
  @Override
  public void refreshView(RedrawRequest redrawRequest) {
    HtmlView2 p = getParent();
    // Refresh ignores the request's layout and repaint flags, and does nothing unless the parent
    // is a BaseView.
    if (null != p && p instanceof BaseView ) {
      BaseView parent = (BaseView) p;
      // The parent is laid out at the screen width, with -1 for the remaining size and style
      // arguments.
      parent.onLayout(AppConfig2.getInstance().screenWidth, -1, -1, -1, GaeaManager.appContext);
      AppUtil.getHandler().post(new RelayoutTask(this));
    }
  }

  @Override
  public void initWithParent(HtmlView2 hb, Context context) {
    super.initWithParent(hb, context);  
  }
  
  @Override
  public boolean onEvent(TouchMoveEvent event) {
    return super.onEvent(event);
  }
  
  @Override
  public void onUnload() {
    super.onUnload();
  }

  /** The icon as last drawn, kept for redraws. */
  public Drawable cachedDrawable;
}
