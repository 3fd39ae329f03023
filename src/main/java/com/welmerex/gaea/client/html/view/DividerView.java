/*
 * Draws a horizontal divider line for an HTML node. Colour, thickness and the gradient flag are
 * first read from a class style rule at construction. initWithParent then overrides them from the
 * node's attributes and its own style sheet, with fixed fallbacks. updateLayout turns the style
 * width and alignment into the offsetStart to lineEnd span, which onDraw uses as the gradient's
 * extent. getDefaultStyle reports the width and thickness for sizing. The Paint is set up once, on
 * a draw while loaded is false.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.style.StyleAttributes;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

public class DividerView extends HtmlView2
{
   private Paint paint;

   /** 分隔符线的粗细 */
   public int thickness = -1;
   /**
    * Thickness taken from the class style rule; initWithParent falls back to it when no attribute
    * gives a positive thickness.
    */
   private int defaultThickness = -1;
   /** 分隔符线的颜色 */
   public int color = 0;
   /**
    * Colour taken from the class style rule; initWithParent uses it when the colour attribute is
    * 0, before falling back to StringResources.lineColor.
    */
   private int defaultColor = 0;

   /**
    * Start x of the line span, set by updateLayout; onDraw uses it only as the gradient's start
    * point.
    */
   public int offsetStart ;
   /**
    * End x of the line span, reset to the full screen width on every updateLayout before alignment
    * narrows it.
    */
   public int lineEnd ;
   /**
    * Reference width for alignment, always the current screen width.
    */
   public int length;
   
   //线颜色是否渐变
   public boolean gradient ;
   
   public DividerView(HtmlNode owner)
   {
      super(owner);
      offset = new Size(-1, -1);
      
      offsetStart = 0;
      lineEnd = AppConfig2.getInstance().getScreenWidth();
      length = AppConfig2.getInstance().getScreenWidth();
      gradient = false;
      paint = new Paint();
      loadStyle();
   }

   /**
    * Looks up the style rule for this node's class name and keeps its border colour, border size
    * (default 1 scaled pixel) and gradient flag as defaults. If no rule matches, the defaults stay
    * 0, -1 and false.
    */
   private void loadStyle()
   {
      HtmlPage2 page = getPage();
      AttrMap attrs = getAttributes();
      String className = attrs.getString(203, "");

      ViewStyle rule = StyleManager.getInstance().findStyleRule(
            53, page.appId, className);
      if (rule != null)
      {
         defaultColor = rule.styleSheet.getBorderColor(0, false);
         defaultThickness = rule.styleSheet.getBorderSize( AppUtil.scaleSize(1)); // 1 px

         gradient = rule.styleSheet.getGradually(false);
      }

   }

   /**
    * Centres or right-aligns only when the style width is positive and narrower than the screen;
    * otherwise the span stays 0 to the screen width. Example: screen 1080, width 600, align 100
    * gives offsetStart 480 and lineEnd 1080.
    */
   private void updateLayout()
   {
      lineEnd = AppConfig2.getInstance().getScreenWidth();
      length = AppConfig2.getInstance().getScreenWidth();
      if (styleSheet != null)
      {
         int width = styleSheet.getWidthClamped(length,
               -1);
         styleIndex = styleSheet.getAlign(50);
         if (styleIndex == 0 && width > 0 && width < length)
         {
            //align为left
            lineEnd = width;
         }
         else if (styleIndex == 50 && width > 0 && width < length)
         {
            // Example: screen 1080, width 600, centred gives offsetStart (1080-600)/2 = 240 and
            // lineEnd 1080-240 = 840.
            offsetStart = (length - width) / 2;
            lineEnd = length - offsetStart;
         }
         else if (styleIndex == 100 && width > 0 && width < length)
         {
            offsetStart = length - width;
            lineEnd = length;
         }
      }
   }

   /**
    * param 0 asks for the width and any other value for the height. Both are also stored in
    * offset.
    */
   @Override
   public int getDefaultStyle(int param, Context context)
   {
      updateLayout();
      if (param == 0)
      {
         int w = styleSheet.getWidthClamped(AppConfig2.getInstance().getScreenWidth(), -1);
         if(w > 0){
            offset.width = w;
         }else{
            // Without a positive style width the divider spans the screen width less one pixel.
            offset.width = AppConfig2.getInstance().getScreenWidth() - 1;
         }
         return offset.width;
      }
      else
      {
         // The height is the line thickness, so the view is exactly as tall as its stroke.
         offset.height = thickness;
         return offset.height;
      }
   }

   @Override
   public void onDraw(Painter painter, Rect2 menupos, Context context, Callback input)
   {
      // Paint setup runs once, so the colour, thickness and gradient must already be final from
      // initWithParent.
      if (loaded == false)
      {
         paint.setAntiAlias(true);
         paint.setDither(true);
         paint.setColor(color);
         paint.setStrokeWidth(thickness);
         if (gradient)
         {
            //暂时只做横向渐变
            color = (0xff000000 | color);
            
            // Same RGB with alpha 0x44, used for both ends, so the line fades toward its edges.
            int c2 = (color & 0xffffff) | 0x44000000;
            int colors[] =
            { c2, color, c2 };

            Shader viewShader = new LinearGradient(offsetStart, 0, lineEnd, thickness, colors, null, Shader.TileMode.MIRROR);
            paint.setShader(viewShader);

         }
         loaded = true;
      }
      // The line is drawn through the vertical centre of the given rect, across its full width.
      float ty = menupos.y + menupos.height / 2.0F;
      painter.canvas.drawLine(menupos.x, ty, menupos.x + menupos.width, ty, paint);
   }

   @Override
   public void initWithParent(HtmlView2 parent, Context context)
   {
      super.initWithParent(parent, context);
      AttrMap attrs = getAttributes();
      // A colour of 0 means the attribute was absent. The style sheet's border colour is tried
      // next, then the shared line colour.
      color = attrs.getIntOrDefault(206, 0, true);
      if (color == 0)
      {
         defaultColor = styleSheet.getBorderColor(defaultColor, false);
         color = defaultColor != 0 ? defaultColor : StringResources.lineColor;
      }
      String lineWidthStr = attrs.getString(205, "");
      if (lineWidthStr != null && lineWidthStr.length() > 0)
      {
         // The line width string is parsed against the screen width, which allows relative values.
         thickness = StyleAttributes.parseDimensionWithLimit(lineWidthStr,
               AppConfig2.getInstance().getScreenWidth(), 0, false);
      }
      // A non-positive result falls back to the style sheet's border size, then the rule default,
      // then 1 scaled pixel.
      if (thickness <= 0)
      {
         defaultThickness = styleSheet.getBorderSize(defaultThickness);
         thickness = defaultThickness <= 0 ? AppUtil.scaleSize(1) : defaultThickness;
      }
      String gradientStr = attrs.getString(609, null);
      // Any value other than "false", in any case, enables the gradient. Without the attribute,
      // the style sheet decides and the rule value is the fallback.
      if (gradientStr != null)
      {
         if (gradientStr.equalsIgnoreCase("false"))
         {
            gradient = false;
         }
         else
            gradient = true;
      }else{
         gradient = styleSheet.getGradually(gradient);
      }
      
      // Recomputes the span now that styleSheet is available to the view.
      updateLayout();

   }

}
