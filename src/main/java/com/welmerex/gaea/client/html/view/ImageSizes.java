/*
 * Holds shared size constants in pixels converted from dip values, the type codes for image, link,
 * button and input, and per-instance padding, minimum size and margin. Instances start with
 * minSize equal to defaultPadding, padding equal to defaultMinSize and margin equal to
 * borderWidth.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.util.AppUtil;

public class ImageSizes extends InfoConstants
{
  public static int defaultMinSize       = AppUtil
                                                 .dipToPx(2);

  public static int maxSize              = AppUtil
                                                 .dipToPx(10);

  public static int defaultPadding       = AppUtil
                                                 .dipToPx(14);

  public static int    textSize              = AppUtil
          .dipToPx(32);

  public int      minSize               = defaultPadding;

  public int padding = defaultMinSize;

  //margin=borderWidth
  public int margin=borderWidth;

  public static int typeImage            = 3;

  public static int typeLink             = 11;

  public static int typeButton           = 12;

  public static int typeInput            = 13;

  public static int borderWidth          = AppUtil
                                                 .dipToPx(1);

  public static int iconSize             = AppUtil
                                                 .dipToPx(16);

  public int getMargin()
  {
    return margin;
  }

  /**
   * Values below defaultPadding are ignored, so minSize never drops under its starting value.
   */
  public void setMinSize(int arg0)
  {
    if(arg0>=defaultPadding){
      this.minSize = arg0;
    }
  }

  public int getMinSize()
  {
    return minSize;
  }

  /**
   * Clamps the value to the range from defaultMinSize up to maxSize. For example, with maxSize 20,
   * an input of 25 stores 20, and any value at or below defaultMinSize stores defaultMinSize.
   */
  public void setPadding(int arg0)
  {
    if(arg0 > maxSize){
      this.padding = maxSize;
    }else if(arg0<= defaultMinSize){
      this.padding = defaultMinSize;
    }else{
      this.padding = arg0;
    }
  }

  public int getPadding()
  {
    return padding;
  }

  /**
   * Unlike setPadding, applies no bounds.
   */
  public void setMargin(int arg0)
  {
    this.margin = arg0;
  }

  public int getMaxSize()
  {
    return maxSize;
  }

  public int getBorderWidth()
  {
    return borderWidth;
  }

  public int getIconSize()
  {
    return iconSize;
  }

  public int getTextSize()
  {
    return textSize;
  }
}
