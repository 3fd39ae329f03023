/*
 * Holds one element's style properties as a string-keyed map and turns single entries into typed
 * values for views: colours through CssUtil.parseColor, image paths through CssUtil.resolveImage,
 * font sizes, alignment codes, flags and pixel dimensions. Dimensions pass through parseDimension
 * or parseDimensionWithLimit, which pick a unit by searching the text and convert the number. Box
 * shorthands such as padding and margin go through parseBoxValues into a four-slot array that each
 * side getter indexes. Two static fields, textAlignMode and unitMode, are shared by every
 * instance: the constructor resets textAlignMode, and both steer unit conversion and which key
 * setAlign and setValign write. Many later methods are further names that forward to earlier
 * getters.
 */
package com.welmerex.gaea.client.html.style;

import com.welmerex.gaea.client.core.AlignParser;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.common.ColorValue;
import com.welmerex.gaea.client.core.UnitModes;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.util.CommonUtil;
import com.welmerex.gaea.client.util.CssUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StyleAttributes {

  /**
   * Static, so it is shared by every instance. The constructor sets it back to false, so creating
   * any StyleAttributes, copy() included, undoes an earlier setTextAlignMode(true). It is passed
   * to CommonUtil.emToPx for em values and to CssUtil.parseFontSize for the menu and submenu font
   * sizes. It also decides whether setAlign and setValign write "text-align"/"text-valign" or
   * "align"/"vertical-align".
   */
  private static boolean textAlignMode = false;

  /**
   * Style properties keyed by property name. Every getter casts the stored value to String, so any
   * non-String value put here, directly or through properties, makes those getters throw
   * ClassCastException. After release() has dropped a non-empty map this field is null, and every
   * get and put method then throws NullPointerException.
   */
  public HashMap attributes;

  /** The same map as attributes, for code that puts style values into it directly. */
  public HashMap properties;

  /**
   * The view these styles belong to. copy() gives the new object this same reference rather than a
   * copy of the view.
   */
  public HtmlView2 view;

  /**
   * Static, so calling setUnitMode on any instance changes it for all of them. Only
   * parseDimensionWithLimit reads it, and only for numbers with no unit: UnitModes.SCALED sends
   * them through scaleX or scaleY, and any other mode sends them through dipToPx.
   */
  public static int unitMode;

  /**
   * Constructing an instance resets the shared textAlignMode as a side effect. properties is
   * pointed at the same map object, so a write through either field is seen through both.
   */
  public StyleAttributes() {
    textAlignMode = false;
    attributes = new HashMap();
    properties = attributes;
  }

  /**
   * Converts a dimension string to pixels by searching for a unit anywhere in the text, in the
   * order "dpx", "px", "em", "dp", "%", and falls back to a unitless number. Null or blank text
   * returns defut unconverted; inside the branches defut is also the fallback handed to
   * CommonUtil.parseInt. Unlike parseDimensionWithLimit, px values are not scaled and nothing is
   * clamped to the viewport. With base 720, "50%" gives 360, and both "12dpx" and "12px" give 12.
   */
  public static int parseDimension(String str, int base, int defut) {
    if (str == null || str.trim().length() == 0)
      return defut;

    boolean flag = true;
    int int_value = 0;

    // "dpx" has to be tested first because both "px" and "dp" occur inside it. A dpx value is
    // taken as raw pixels with no conversion.
    int idx1 = str.indexOf("dpx");
    if (idx1 != -1) {
      String _str1 = str.substring(0, idx1);
      int_value = CommonUtil.parseInt(_str1, defut);
      flag = false;
    } else {

      int idx2 = str.indexOf("px");
      if (idx2 != -1) {
        String _str1 = str.substring(0, idx2);
        int_value = CommonUtil.parseInt(_str1, defut);
        flag = false;
      } else {

        // Only the presence of "em" is tested here. CommonUtil.parseEmValue reads the number from
        // the whole string with 1.0 as its fallback, not defut. emToPx then converts it using the
        // shared textAlignMode.
        int idx3 = str.indexOf("em");
        if (idx3 != -1) {
          double v = CommonUtil.parseEmValue(str, 1.0);
          int_value = CommonUtil.emToPx(v, textAlignMode);
          flag = false;
        } else {

          // This branch is reached only when no "px" occurs, so this "dp" cannot be the start of
          // "dpx". The number goes through CommonUtil.dipToPx.
          int idx4 = str.indexOf("dp");
          if (idx4 != -1) {
            String _str4 = str.substring(0, idx4);
            int v = CommonUtil.parseInt(_str4, defut);
            int_value = CommonUtil.dipToPx(v);
            flag = false;
          } else {
            // The percentage is taken of base and truncated toward zero. With base 720, "33%"
            // gives (int)(720*0.01*33) = (int)237.6 = 237.
            int idx5 = str.indexOf("%");
            if (idx5 != -1) {
              String _str5 = str.substring(0, idx5);
              double v = CommonUtil.parseInt(_str5, defut);
              int_value = (int) (base * 0.01 * v);
              flag = false;
            }
          }
        }
      }
    }
    // When no unit is found, the whole string is parsed as a number and treated as dp, so "16"
    // becomes dipToPx(16).
    if (flag) {
      int v = CommonUtil.parseInt(str, defut);
      int_value = CommonUtil.dipToPx(v);
    }
    return int_value;
  }

  /**
   * Uses the same unit search as parseDimension, with three differences. px values are scaled by
   * CommonUtil.scaleX or scaleY depending on isWidth. A unitless number follows the shared
   * unitMode. The result is replaced by base when it exceeds the viewport width (isWidth) or the
   * viewport height. Blank input returns defut before the clamp, so a default is never clamped.
   * Many getters pass base 0; for them both percentages and oversized values come out as 0.
   */
  public static int parseDimensionWithLimit(String str, int base, int defut, boolean isWidth) {
    if (str == null || str.trim().length() == 0)
      return defut;

    boolean flag = true;
    int int_value = 0;

    int idx1 = str.indexOf("dpx");
    if (idx1 != -1) {
      String _str1 = str.substring(0, idx1);
      int_value = CommonUtil.parseInt(_str1, defut);
      flag = false;
    } else {

      // Only this branch and the unitless branch use isWidth for scaling. The dpx, em, dp and
      // percent branches ignore isWidth until the clamp below.
      int idx2 = str.indexOf("px");
      if (idx2 != -1) {
        String _str1 = str.substring(0, idx2);
        int v = CommonUtil.parseInt(_str1, defut);
        if (isWidth) {
          int_value = CommonUtil.scaleX(v);
        } else {
          int_value = CommonUtil.scaleY(v);
        }
        flag = false;
      } else {

        int idx3 = str.indexOf("em");
        if (idx3 != -1) {
          double v = CommonUtil.parseEmValue(str, 1.0);
          int_value = CommonUtil.emToPx(v, textAlignMode);
          flag = false;
        } else {

          int idx4 = str.indexOf("dp");
          if (idx4 != -1) {
            String _str4 = str.substring(0, idx4);
            int v = CommonUtil.parseInt(_str4, defut);
            int_value = CommonUtil.dipToPx(v);
            flag = false;
          } else {
            int idx5 = str.indexOf("%");
            if (idx5 != -1) {
              String _str5 = str.substring(0, idx5);
              double v = CommonUtil.parseInt(_str5, defut);
              int_value = (int) (base * 0.01 * v);
              flag = false;
            }
          }
        }
      }
    }
    // Unitless numbers depend on the shared unitMode. Under UnitModes.SCALED they are scaled per
    // axis like px values; otherwise they are converted as dp.
    if (flag) {
      int v = CommonUtil.parseInt(str, defut);
      if (unitMode == UnitModes.SCALED) {
        if (isWidth) {
          int_value = CommonUtil.scaleX(v);
        } else {
          int_value = CommonUtil.scaleY(v);
        }
      } else {
        int_value = CommonUtil.dipToPx(v);
      }
    }
    // a value beyond the viewport falls back to the base
    if (isWidth && int_value > CommonUtil.getViewportWidth()) {
      // With isWidth set, base 1000 and a 1080-wide viewport, "150%" yields 1500, which is over
      // the width, so 1000 is returned. "50%" yields 500 and passes. A value exactly equal to the
      // viewport size is kept.
      int_value = base;
    }
    // Only one clamp applies per call, chosen by isWidth. Negative results are never raised here.
    if (!isWidth && int_value > CommonUtil.getViewportHeight()) {
      int_value = base;
    }
    return int_value;
  }

  /**
   * Fills costValues with up to four offsets from a space-separated shorthand and returns whether
   * it wrote anything. Each token goes through parseDimensionWithLimit against base, with fallback
   * 0 and the width clamp. The first token fills all four slots, the second overwrites slots 1 and
   * 3, the third slot 2 and the fourth slot 3. Tokens after the fourth are parsed but dropped.
   * Traces: "10dpx 20dpx" gives [10,20,10,20], "10dpx 20dpx 30dpx" gives [10,20,30,20], and "1dpx
   * 2dpx 3dpx 4dpx" gives [1,2,3,4].
   */
  private static boolean parseBoxValues(String str, int base, int costValues[]) {
    // A null array or blank text returns false without touching the array. Callers treat false as
    // "use the default".
    if (costValues == null)
      return false;

    if (str == null || str.trim().length() == 0)
      return false;

    // Lower-casing lets unit suffixes such as "PX" or "DP" match the lower-case searches in
    // parseDimensionWithLimit.
    String lstr = str.toLowerCase().trim();
    ArrayList plist = CommonUtil.split(lstr, ' ');
    int pcount = plist.size();
    for (int i = 0; i < pcount; i++) {
      String p = (String) plist.get(i);
      int offset = StyleAttributes.parseDimensionWithLimit(p, base, 0, true);
      switch (i) {
      case 0:
        // A lone percentage fills only slots 1 and 3 and sets slots 0 and 2 to zero. With base
        // 1000, "10%" gives [0,100,0,100], so getPaddingTop returns 100 while getPaddingLeft
        // returns 0. This rule applies only when the percentage is the sole token.
        if (p.contains("%") && pcount == 1) {
          costValues[0] = 0;
          costValues[1] = offset;
          costValues[2] = 0;
          costValues[3] = offset;
        } else {
          costValues[0] = offset;
          costValues[1] = offset;
          costValues[2] = offset;
          costValues[3] = offset;
        }
        break;
      case 1:
        costValues[1] = offset;
        costValues[3] = offset;
        break;
      case 2:
        costValues[2] = offset;
        break;
      case 3:
        costValues[3] = offset;
        break;
      }
    }
    return true;
  }

  /**
   * "dialog" in any letter case gives 2, any other non-empty value gives 1, and an absent or empty
   * key gives defut.
   */
  public int getWindowType(int defut) {
    int ret = defut;
    String windowtype = (String) attributes.get("windowtype");
    if (windowtype != null && windowtype.length() > 0) {
      if (windowtype.equalsIgnoreCase("dialog")) {
        ret = 2;
      } else {
        ret = 1;
      }
    }
    return ret;
  }

  /**
   * The colour getters differ only in the key they read and in where the view flag for
   * CssUtil.parseColor comes from. Some take the flag from the caller; others fix it to true or
   * false.
   */
  public int getBackBackgroundColor(int def, boolean view) {
    String br = (String) attributes.get("back-button-background-color");
    int v = CssUtil.parseColor(br, def, view);
    return v;
  }

  public String getPptIcon() {
    String icon = (String) attributes.get("ppt_icon");
    return CssUtil.resolveImage(icon);
  }

  /**
   * Parses the whole "padding" shorthand on every call, against the configured screen width, and
   * returns slot 0. The other padding getters repeat the same parse and pick slots 1, 2 and 3.
   * With "8dpx 4dpx" this returns 8 and getPaddingTop returns 4. An absent or blank value returns
   * defut.
   */
  public int getPaddingLeft(int defut) {
    String v = (String) attributes.get("padding");
    int ls = AppConfig2.getInstance().getScreenWidth();
    int offsets[] = new int[4];
    boolean ret = StyleAttributes.parseBoxValues(v, ls, offsets);
    return ret ? offsets[0] : defut;
  }

  public int getSelectBackgroundColor(int def, boolean view) {
    String br = (String) attributes.get("select-background-color");
    int v = CssUtil.parseColor(br, def, view);
    return v;
  }

  public String getOtherIcon() {
    String icon = (String) attributes.get("other_icon");
    return CssUtil.resolveImage(icon);
  }

  public int getPaddingTop(int defut) {
    String v = (String) attributes.get("padding");
    int ls = AppConfig2.getInstance().getScreenWidth();
    int offsets[] = new int[4];
    boolean ret = StyleAttributes.parseBoxValues(v, ls, offsets);
    return ret ? offsets[1] : defut;
  }

  public int getSelectButtonBackgroundColor(int def, boolean view) {
    String br = (String) attributes.get("select-button-background-color");
    int v = CssUtil.parseColor(br, def, view);
    return v;
  }

  public String getDocIcon() {
    String icon = (String) attributes.get("doc_icon");
    return CssUtil.resolveImage(icon);
  }

  public int getPaddingRight(int defut) {
    String v = (String) attributes.get("padding");
    int ls = AppConfig2.getInstance().getScreenWidth();
    int offsets[] = new int[4];
    boolean ret = StyleAttributes.parseBoxValues(v, ls, offsets);
    return ret ? offsets[2] : defut;
  }

  public int getTitleBackgroundColor(int def, boolean isVisual) {
    String tbc = (String) attributes.get("title-background-color");

    int r = CssUtil.parseColor(tbc, def, isVisual);
    return r;
  }

  /**
   * Returns the live map, the same object that properties refers to, so changes made through the
   * result show up in every getter.
   */
  public HashMap getAttributes() {
    return attributes;
  }

  public int getPaddingBottom(int defut) {
    String v = (String) attributes.get("padding");
    int ls = AppConfig2.getInstance().getScreenWidth();
    int offsets[] = new int[4];
    boolean ret = StyleAttributes.parseBoxValues(v, ls, offsets);
    return ret ? offsets[3] : defut;
  }

  public int getButtonBackgroundColor(int def, boolean view) {
    String br = (String) attributes.get("button-background-color");
    int v = CssUtil.parseColor(br, def, view);
    return v;
  }

  /**
   * Only a non-empty map is cleared and dropped; an empty map stays in place. Once the map is
   * dropped, attributes is null while properties still refers to the cleared map, so the getters
   * and put methods here throw NullPointerException.
   */
  public void release() {
    if (attributes != null && !attributes.isEmpty()) {
      attributes.clear();
      attributes = null;
    }
  }

  /**
   * Uses base 0 with the height clamp. A percentage line height therefore resolves to 0, and so
   * does anything taller than the viewport; blank text returns defut.
   */
  public int getLineHeight(int defut) {
    String tbc = (String) attributes.get("line-height");
    int r = StyleAttributes.parseDimensionWithLimit(tbc, 0, defut, false);
    return r;
  }

  public int getButtonBackgroundClickColor(int def, boolean view) {
    String br = (String) attributes.get("button-background-click-color");
    int v = CssUtil.parseColor(br, def, view);
    return v;
  }

  /**
   * Text without "url(" is returned as stored, untrimmed. Otherwise the part between "url(" and
   * the first ")" is returned, with one pair of matching single or double quotes removed.
   * "url('bg.png')" and "url(bg.png)" both give "bg.png". Absent or blank text, or a "url(" with
   * no ")", gives "".
   */
  public String getPreviewBackgroundImage() {
    String tbc = (String) attributes.get("previewbackground-image");
    if (tbc != null && tbc.trim().length() > 0) {
      int idx1 = tbc.indexOf("url(");
      if (idx1 == -1)
        return tbc.toString();

      int idx2 = tbc.indexOf(")");
      if (idx2 != -1) {
        int beginIdx = idx1 + 4;
        int endIdx = idx2;
        if ((tbc.charAt(beginIdx) == '\'' && tbc.charAt(endIdx - 1) == '\'')
            || (tbc.charAt(beginIdx) == '"' && tbc.charAt(endIdx - 1) == '"')) {
          beginIdx++;
          endIdx--;
        }
        return tbc.substring(beginIdx, endIdx);
      }
    }
    return "";
  }

  /**
   * Uses base 0 and the width clamp, as several size getters here do. A percentage border size
   * therefore becomes 0, and so does anything wider than the viewport.
   */
  public int getBorderSize(int defut) {
    String tbc = (String) attributes.get("border-size");
    int r = StyleAttributes.parseDimensionWithLimit(tbc, 0, defut, true);
    return r;
  }

  public int getTitleColor(int def, boolean view) {
    String br = (String) attributes.get("title-color");
    int v = CssUtil.parseColor(br, def, view);
    return v;
  }

  /**
   * Builds a new instance, which resets the shared textAlignMode through the constructor, and
   * copies each entry into the new object's own map. Later puts on either object do not affect the
   * other, but the view reference is shared. Each value is cast to String, so a non-String value
   * in the map makes copy throw ClassCastException.
   */
  public StyleAttributes copy() {
    StyleAttributes obj = new StyleAttributes();
    obj.view = this.view;
    Map ls = attributes;
    Set set = ls.entrySet();
    Iterator it = set.iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      String key = (String) entry.getKey();
      String val = (String) entry.getValue();
      obj.attributes.put(key, val);
    }
    return obj;
  }

  public int getShowNumber(int defut) {
    String pcen = (String) attributes.get("shownumber");
    int dcol = CommonUtil.parseInt(pcen, defut);
    return dcol;
  }

  public int getPenColor(int defut, boolean view) {
    String sc = (String) attributes.get("pen-color");
    int u = CssUtil.parseColor(sc, defut, view);
    return u;
  }

  public String getIconOpen() {
    String col = CssUtil.resolveImage((String) attributes.get("iconopen"));
    return col;
  }

  public int getRcaptionValign(int def) {
    String txtalign = (String) attributes.get("rcaptionvalign");
    return AlignParser.parseValign(txtalign, def);
  }

  public int getBorderColor(int def, boolean view) {
    String br = (String) attributes.get("border-color");
    int v = CssUtil.parseColor(br, def, view);
    return v;
  }

  public String getIconClose() {
    String col = CssUtil.resolveImage((String) attributes.get("iconclose"));
    return col;
  }

  /**
   * Removes every "dp" and parses what is left, returning the bare number with no dipToPx
   * conversion: "12dp" gives 12. getCellBackgroundRadius and getBorderRadius, by contrast, pass
   * the number through dipToPx.
   */
  public int getLabelSize(int defut) {
    int ret = defut;
    String bs = (String) attributes.get("label-size");
    if (bs != null && bs.length() > 0) {
      bs = bs.replaceAll("dp", "");
      ret = CommonUtil.parseInt(bs, ret);
    }
    return ret;
  }

  public int getOnBackgroundColor(int def, boolean view) {
    String obc = (String) attributes.get("on-background-color");

    int r = CssUtil.parseColor(obc, def, view);
    return r;
  }

  public String getIconLeaf() {
    String leaficon = CssUtil.resolveImage((String) attributes.get("iconleaf"));
    return leaficon;
  }

  /**
   * The text before the first "dp" is parsed with fallback 1, not defut, and then converted by
   * dipToPx. A "dp" at index 0 is left in place. Without the key, defut itself is converted, so
   * the result is in pixels on both paths.
   */
  public int getCellPadding(int defut) {
    String cp = (String) attributes.get("cell-padding");
    int dp;
    if (cp != null) {
      int idx = cp.indexOf("dp");
      if (idx > 0)
        cp = cp.substring(0, idx);
      int v = CommonUtil.parseInt(cp, 1);
      dp = CommonUtil.dipToPx(v);
    } else {
      dp = CommonUtil.dipToPx(defut);
    }
    return dp;
  }

  public int getOffBackgroundColor(int def, boolean view) {
    String obc = (String) attributes.get("off-background-color");

    int r = CssUtil.parseColor(obc, def, view);
    return r;
  }

  public String getIconBottomOverlay() {
    String ibo = CssUtil.resolveImage((String) attributes.get("icon-bottom-overlay"));
    return ibo;
  }

  public int getBorderLeftSize(int defut) {
    String tbc = (String) attributes.get("border-left-size");
    int r = StyleAttributes.parseDimensionWithLimit(tbc, 0, defut, true);
    return r;
  }

  public int getPreviewBackgroundColor(int def, boolean view) {
    String pbc = (String) attributes.get("previewbackground-color");
    int br = CssUtil.parseColor(pbc, def, view);
    return br;
  }

  public String getIconTopOverlay() {
    String bio = CssUtil.resolveImage((String) attributes.get("icon-top-overlay"));
    return bio;
  }

  public int getBorderRightSize(int defut) {
    String tbc = (String) attributes.get("border-right-size");
    int r = StyleAttributes.parseDimensionWithLimit(tbc, 0, defut, true);
    return r;
  }

  public int getRcolor(int def, boolean view) {
    String fc = (String) attributes.get("rcolor");
    int u = CssUtil.parseColor(fc, def, view);
    return u;
  }

  public String getIconTopClickOverlay() {
    String ico = CssUtil.resolveImage((String) attributes.get("icon-top-click-overlay"));
    return ico;
  }

  public int getBorderTopSize(int defut) {
    String tbc = (String) attributes.get("border-top-size");
    int r = StyleAttributes.parseDimensionWithLimit(tbc, 0, defut, false);
    return r;
  }

  public int getRiconTextColor(int def, boolean view) {
    String fc = (String) attributes.get("ricontextcolor");
    int u = CssUtil.parseColor(fc, def, view);
    return u;
  }

  public String getCellBackgroundImage() {
    String cbi = CssUtil.resolveImage((String) attributes.get("cell-background-image"));
    return cbi;
  }

  public int getBorderBottomSize(int defut) {
    String tbc = (String) attributes.get("border-bottom-size");
    int r = StyleAttributes.parseDimensionWithLimit(tbc, 0, defut, true);
    return r;
  }

  public int getRfontSize(int defut, boolean view) {
    String sfs = (String) attributes.get("rfont-size");
    int fs = CssUtil.parseFontSize(sfs, defut, view);
    return fs;
  }

  public String getCellBackgroundClickImage() {
    String cbc = CssUtil.resolveImage((String) attributes.get("cell-background-click-image"));
    return cbc;
  }

  public int getPenSize(int defut) {
    String tbc = (String) attributes.get("pen-size");
    int r = StyleAttributes.parseDimensionWithLimit(tbc, 0, defut, false);
    return r;
  }

  public int getTipBackgroundColor(int def, boolean view) {
    String tbc = (String) attributes.get("tip-background-color");

    int r = CssUtil.parseColor(tbc, def, view);
    return r;
  }

  public String getCellBackgroundCurrentImage() {
    String cbc = CssUtil.resolveImage((String) attributes.get("cell-background-current-image"));
    return cbc;
  }

  public int getClickColor(int defut) {
    String fc = (String) attributes.get("click-color");
    int u = CssUtil.parseColor(fc, defut, true);
    return u;
  }

  public int getTipBorderColor(int def, boolean view) {
    String tbc = (String) attributes.get("tip-border-color");

    int r = CssUtil.parseColor(tbc, def, view);
    return r;
  }

  public String getShowType() {
    String pcen = (String) attributes.get("showtype");
    return pcen;
  }

  public int getCurrentColor(int defut) {
    String fc = (String) attributes.get("current-color");
    int u = CssUtil.parseColor(fc, defut, true);
    return u;
  }

  public int getTipColor(int def, boolean view) {
    String tbc = (String) attributes.get("tip-color");

    int r = CssUtil.parseColor(tbc, def, view);
    return r;
  }

  public String getLayout() {
    String pcen = (String) attributes.get("layout");
    return pcen;
  }

  public int getCellBackgroundColor(int def) {
    String bp = (String) attributes.get("cell-background-color");
    int obc = CssUtil.parseColor(bp, def, true);
    return obc;
  }

  public int getTipFontSize(int def, boolean view) {
    String cfs = (String) attributes.get("tip-font-size");

    int fs = CssUtil.parseFontSize(cfs, def, view);
    return fs;
  }

  public String getTabType() {
    String pcen = (String) attributes.get("tabtype");
    return pcen;
  }

  public int getCellBackgroundClickColor(int defut) {
    String fc = (String) attributes.get("cell-background-click-color");
    int u = CssUtil.parseColor(fc, defut, true);
    return u;
  }

  public int getSectionFontSize(int def, boolean view) {
    String cfs = (String) attributes.get("section-font-size");

    int fs = CssUtil.parseFontSize(cfs, def, view);
    return fs;
  }

  public String getCol() {
    String pcen = (String) attributes.get("col");
    return pcen;
  }

  public int getCellBackgroundCurrentColor(int defut) {
    String fc = (String) attributes.get("cell-background-current-color");
    int u = CssUtil.parseColor(fc, defut, true);
    return u;
  }

  public int getFooterFontSize(int def, boolean view) {
    String cfs = (String) attributes.get("footer-font-size");

    int fs = CssUtil.parseFontSize(cfs, def, view);
    return fs;
  }

  /**
   * A null or empty resolveImage result becomes "", so this getter never hands back null.
   */
  public String getTipBackgroundImage() {
    String bi = (String) attributes.get("tip-background-image");
    bi = CssUtil.resolveImage(bi);
    if (bi != null && bi.length() > 0) {
      return bi;
    }
    return "";
  }

  /**
   * "6dp" and "6" both parse to 6 and then go through dipToPx. An absent or empty key returns
   * defut unconverted, so the default must already be in pixels.
   */
  public int getCellBackgroundRadius(int defut) {
    String pcen = (String) attributes.get("cell-background-radius");
    int ret = defut;
    if (pcen != null && pcen.length() > 0) {
      pcen = pcen.replaceAll("dp", "");
      ret = CommonUtil.parseInt(pcen, ret);
      ret = CommonUtil.dipToPx(ret);
    }
    return ret;
  }

  public int getDescriptionFontSize(int def, boolean view) {
    String cfs = (String) attributes.get("description-font-size");

    int fs = CssUtil.parseFontSize(cfs, def, view);
    return fs;
  }

  public String getTipOverlay() {
    String bi = CssUtil.resolveImage((String) attributes.get("tip-overlay"));
    return bi;
  }

  public int getTabBackgroundColor(int defut) {
    String fc = (String) attributes.get("tab-background-color");
    int u = CssUtil.parseColor(fc, defut, true);
    return u;
  }

  public int getProgressColor(int def, boolean view) {
    String rf = (String) attributes.get("progress-color");

    int r = CssUtil.parseColor(rf, def, view);
    return r;
  }

  public String getTipFontWeight() {
    String pcen = (String) attributes.get("tip-font-weight");
    return pcen;
  }

  public int getTabBackgroundClickColor(int defut) {
    String fc = (String) attributes.get("tab-background-click-color");
    int u = CssUtil.parseColor(fc, defut, true);
    return u;
  }

  public String getTitleIcon() {
    String bi = (String) attributes.get("title-icon");
    bi = CssUtil.resolveImage(bi);
    return bi;
  }

  public int getTabBackgroundCurrentColor(int defut) {
    String fc = (String) attributes.get("tab-background-current-color");
    int u = CssUtil.parseColor(fc, defut, true);
    return u;
  }

  public String getTitleCaption() {
    String pcen = (String) attributes.get("title-caption");
    return pcen;
  }

  public int getBorderCurrentColor(int defut) {
    String fc = (String) attributes.get("border-current-color");
    int u = CssUtil.parseColor(fc, defut, true);
    return u;
  }

  public String getTitleClickIcon() {
    String bi = (String) attributes.get("title-clickicon");
    bi = CssUtil.resolveImage(bi);
    return bi;
  }

  /**
   * Parsed as a double with defut as the fallback, then narrowed to float.
   */
  public float getBackgroundOpacity(float defut) {
    String dco = (String) attributes.get("background-opacity");
    double dcol = CommonUtil.parseFloat(dco, defut);
    return (float) dcol;
  }

  /**
   * Returns 8 unless font-style is "oblique" or "italic" in any letter case, which gives 32. The
   * same 8 is the "normal" value of getFontWeight, and getBaseFontFlags and getFontFlags OR the
   * style and weight values together.
   */
  public int getFontStyleFlag() {
    int ret = 8;
    String ls = (String) attributes.get("font-style");
    if (ls != null && ls.length() > 0) {
      if (ls.equalsIgnoreCase("oblique") || ls.equalsIgnoreCase("italic")) {
        ret = 32;
      }
    }
    return ret;
  }

  /**
   * Returns -1 when "colspacing" is absent, as decided in getSpacing.
   */
  public int getColSpacing(double defut) {
    int ret = getSpacing(defut, "colspacing");
    return ret;
  }

  /**
   * Returns -1 when the key is absent or empty. Otherwise it resolves the value with defut,
   * truncated to int, as the percentage base, 0 as the fallback, and the height clamp. For
   * example, "10%" with defut 500.0 gives 50.
   */
  public int getSpacing(double defut, String key) {
    int ret = -1;
    String ls = (String) attributes.get(key);
    if (ls != null && ls.length() > 0) {
      ret = parseDimensionWithLimit(ls, (int) defut, 0, false);
    }
    return ret;
  }

  /**
   * Goes through parseDimension, so unlike getWidthClamped a "px" width is not scaled and a width
   * larger than the viewport is kept. "50%" of base 600 gives 300 in both getters.
   */
  public int getWidth(int base, int defout) {
    String v = (String) attributes.get("width");
    int offset = StyleAttributes.parseDimension(v, base, defout);
    return offset;
  }

  /**
   * Margin percentages are resolved against base, while the width parameter is not used. The slots
   * are read as for padding: left slot 0, top slot 1, right slot 2, bottom slot 3.
   */
  public int getMarginLeft(int base, int defut, int width) {
    String v = (String) attributes.get("margin");
    int ls = base;
    int offsets[] = new int[4];
    boolean ret = StyleAttributes.parseBoxValues(v, ls, offsets);
    return ret ? offsets[0] : defut;
  }

  public int getColor(int def, boolean view) {
    String col = (String) attributes.get("color");

    int r = CssUtil.parseColor(col, def, view);
    return r;
  }

  public int getColorByKey(int def, boolean view, String key) {
    String col = (String) attributes.get(key);

    int r = CssUtil.parseColor(col, def, view);
    return r;
  }

  // 50: background image, 51: solid color (written to elemColor), 52: transparent
  public int resolveBackgroundType(ColorValue elemColor, int tagName) {
    int bg_type;
    // A background image wins over any colour. If background-image resolves to non-empty text,
    // background-color is not read and elemColor is left untouched.
    String bsu = getBackgroundImage("");
    if ((bsu != null) && (bsu.length() > 0)) {
      bg_type = 50;
    } else {
      bsu = (String) attributes.get("background-color");
      if ((bsu != null) && (bsu.length() > 0)) {
        if (bsu.equalsIgnoreCase("transparent")) {
          bg_type = 52;
        } else {
          // parseColorValue is given 0 as its fallback. Text that cannot be parsed and a colour
          // that parses to 0 both end up as transparent (52) rather than solid.
          int fgc = CssUtil.parseColorValue(bsu, 0);
          if (fgc == 0) {
            bg_type = 52;
          } else {
            // elemColor is optional. When it is null, the type is still returned but no colour is
            // handed back.
            if (elemColor != null)
              elemColor.color = fgc;
            bg_type = 51;
          }
        }
      } else if (tagName == 3) {
        // Reached only when background-color is absent or empty and tagName is 3. The solid fill
        // then falls back to ColorDefaults.BACKGROUND.
        if (elemColor != null)
          elemColor.color = ColorDefaults.BACKGROUND;
        bg_type = 51;
      } else {
        // Any other tag with no background colour is reported as transparent.
        bg_type = 52;
      }
    }
    return bg_type;
  }

  public String getAttribute(String key) {
    String val = (String) attributes.get(key);
    return val;
  }

  /**
   * Writes the static field, so the mode changes for every instance, not just this one.
   */
  public void setUnitMode(int mode) {
    unitMode = mode;
  }

  public void setView(HtmlView2 view) {
    this.view = view;
  }

  /**
   * Replaces any value already stored under the key. The getters read values back as Strings.
   */
  public void putAttribute(String key, String val) {
    attributes.put(key, val);
  }

  /**
   * Entries in map overwrite existing keys, and null or empty input is ignored. The values must be
   * Strings for the getters to read them.
   */
  public void putAll(HashMap map) {
    if (map == null || map.isEmpty())
      return;

    attributes.putAll(map);
  }

  public void setTextAlignMode(boolean mode) {
    textAlignMode = mode;
  }

  public int getTextBackgroundColor(int def) {
    String tbc = (String) attributes.get("text-background-color");
    int r = CssUtil.parseColor(tbc, def, false);
    return r;
  }

  public int getTextBorderColor(int def) {
    String tbc = (String) attributes.get("text-border-color");

    int r = CssUtil.parseColor(tbc, def, true);
    return r;
  }

  public int getCancelTextColor(int def) {
    String tbc = (String) attributes.get("cancel-text-color");
    int r = CssUtil.parseColor(tbc, def, false);
    return r;
  }

  public int getTextBorderSize(int defut) {
    String tbc = (String) attributes.get("text-border-size");
    int r = StyleAttributes.parseDimensionWithLimit(tbc, 0, defut, true);
    return r;
  }

  public int getTipTextColor(int def) {
    String tbc = (String) attributes.get("tip-color");
    int r = CssUtil.parseColor(tbc, def, false);
    return r;
  }

  public int getTipBackgroundColorValue(int def) {
    String tbc = (String) attributes.get("tip-background-color");

    int r = CssUtil.parseColor(tbc, def, true);
    return r;
  }

  public int getDescriptionColor(int def) {
    String tbc = (String) attributes.get("description-color");

    int r = CssUtil.parseColor(tbc, def, true);
    return r;
  }

  public int getDescriptionBackgroundColor(int def) {
    String tbc = (String) attributes.get("description-background-color");
    int r = CssUtil.parseColor(tbc, def, true);
    return r;
  }

  public int getMiddleMenuBackgroundColor(int def) {
    String tbc = (String) attributes.get("middle-menu-background-color");
    int r = CssUtil.parseColor(tbc, def, true);
    return r;
  }

  public int getMenuColor(int def) {
    String tbc = (String) attributes.get("menu-color");

    int r = CssUtil.parseColor(tbc, def, true);
    return r;
  }

  public int getMenuClickColor(int def) {
    String tbc = (String) attributes.get("menu-click-color");

    int r = CssUtil.parseColor(tbc, def, true);
    return r;
  }

  public int getMenuCurrentColor(int def) {
    String tbc = (String) attributes.get("menu-current-color");

    int r = CssUtil.parseColor(tbc, def, true);
    return r;
  }

  public int getPopBackgroundColor(int def) {
    String tbc = (String) attributes.get("pop-background-color");

    int r = CssUtil.parseColor(tbc, def, true);
    return r;
  }

  public int getPopMenuBackgroundColor(int def) {
    String tbc = (String) attributes.get("pop-menu-background-color");

    int r = CssUtil.parseColor(tbc, def, true);
    return r;
  }

  public int getSubmenuColor(int def) {
    String tbc = (String) attributes.get("submenu-color");

    int r = CssUtil.parseColor(tbc, def, true);
    return r;
  }

  public int getSubmenuClickColor(int def) {
    String tbc = (String) attributes.get("submenu-click-color");

    int r = CssUtil.parseColor(tbc, def, true);
    return r;
  }

  public int getSubmenuMarkColor(int def) {
    String tbc = (String) attributes.get("submenu-mark-color");

    int r = CssUtil.parseColor(tbc, def, true);
    return r;
  }

  public int getSubmenuMarkCurrentColor(int def) {
    String tbc = (String) attributes.get("submenu-mark-current-color");

    int r = CssUtil.parseColor(tbc, def, true);
    return r;
  }

  /**
   * Passes the shared textAlignMode to parseFontSize where other font-size getters take the
   * caller's view flag. getMenuFontSize does the same.
   */
  public int getSubmenuFontSize(int defut) {
    String cfs = (String) attributes.get("submenu-font-size");
    int offset = CssUtil.parseFontSize(cfs, defut, textAlignMode);
    return offset;
  }

  /**
   * A null value returns defut without parsing; an empty string is still handed to parseInt.
   */
  public int getSubmenuCol(int defut) {
    String pcen = (String) attributes.get("submenu-col");
    if (pcen != null) {
      int dcol = CommonUtil.parseInt(pcen, defut);
      return dcol;
    }
    return defut;
  }

  public int getMenuFontSize(int defut) {
    String cfs = (String) attributes.get("menu-font-size");
    int offset = CssUtil.parseFontSize(cfs, defut, textAlignMode);
    return offset;
  }

  public int getMarkCurrentColor(int defut) {
    String fc = (String) attributes.get("mark-current-color");
    int u = CssUtil.parseColor(fc, defut, true);
    return u;
  }

  public String getTitleTitle() {
    String pcen = (String) attributes.get("title-title");
    return pcen;
  }

  public int getMarkColor(int defut) {
    String fc = (String) attributes.get("mark-color");
    int u = CssUtil.parseColor(fc, defut, true);
    return u;
  }

  public String getTitleCollapseIcon() {
    String bi = (String) attributes.get("title-collapseicon");
    bi = CssUtil.resolveImage(bi);
    return bi;
  }

  public int getTipBorderSize(int defut) {
    String tbc = (String) attributes.get("tip-border-size");
    int r = StyleAttributes.parseDimensionWithLimit(tbc, 0, defut, true);
    return r;
  }

  public String getTitleExpandIcon() {
    String bi = (String) attributes.get("title-expandicon");
    bi = CssUtil.resolveImage(bi);
    return bi;
  }

  /**
   * Unlike getBorderRadius, the default is converted too: an absent key gives dipToPx(defut), so
   * callers pass a dp value here rather than pixels.
   */
  public int getTipBorderRadius(int defut) {
    String cp = (String) attributes.get("tip-border-radius");
    int dp = defut;
    if (cp != null && cp.length() > 0) {
      cp = cp.replaceAll("dp", "");
      int r = CommonUtil.parseInt(cp, dp);
      dp = CommonUtil.dipToPx(r);
    } else {
      dp = CommonUtil.dipToPx(dp);
    }
    return dp;
  }

  public String getTabBackgroundImage() {
    String bi = CssUtil.resolveImage((String) attributes.get("tab-background-image"));
    return bi;
  }

  /**
   * Uses the same four-slot parse as getPaddingLeft but reads "tip-padding". With "5dpx 7dpx" it
   * returns 5, and getTipPaddingTop returns 7.
   */
  public int getTipPaddingLeft(int defut) {
    String v = (String) attributes.get("tip-padding");
    int ls = AppConfig2.getInstance().getScreenWidth();
    int offsets[] = new int[4];
    boolean ret = StyleAttributes.parseBoxValues(v, ls, offsets);
    return ret ? offsets[0] : defut;
  }

  public String getTabBackgroundCurrentImage() {
    String bi = CssUtil.resolveImage((String) attributes.get("tab-background-current-image"));
    return bi;
  }

  public int getTipPaddingTop(int defut) {
    String v = (String) attributes.get("tip-padding");
    int ls = AppConfig2.getInstance().getScreenWidth();
    int offsets[] = new int[4];
    boolean ret = StyleAttributes.parseBoxValues(v, ls, offsets);
    return ret ? offsets[1] : defut;
  }

  public String getCheckboxOverlay() {
    String bi = CssUtil.resolveImage((String) attributes.get("checkbox-overlay"));
    return bi;
  }

  public int getTipPaddingRight(int defut) {
    String v = (String) attributes.get("tip-padding");
    int ls = AppConfig2.getInstance().getScreenWidth();
    int offsets[] = new int[4];
    boolean ret = StyleAttributes.parseBoxValues(v, ls, offsets);
    return ret ? offsets[2] : defut;
  }

  public String getLeftPromptIcon() {
    String bi = CssUtil.resolveImage((String) attributes.get("left-prompt-icon"));
    return bi;
  }

  public int getTipPaddingBottom(int defut) {
    String v = (String) attributes.get("tip-padding");
    int ls = AppConfig2.getInstance().getScreenWidth();
    int offsets[] = new int[4];
    boolean ret = StyleAttributes.parseBoxValues(v, ls, offsets);
    return ret ? offsets[3] : defut;
  }

  public String getRightPromptIcon() {
    String bi = CssUtil.resolveImage((String) attributes.get("right-prompt-icon"));
    return bi;
  }

  /**
   * Reads the same key as the two-argument overload, with view fixed to true.
   */
  public int getLineColor(int defut) {
    String fc = (String) attributes.get("line-color");
    int u = CssUtil.parseColor(fc, defut, true);
    return u;
  }

  public int getLineColor(int def, boolean view) {
    return CssUtil.parseColor((String) attributes.get("line-color"), def, view);
  }

  public String getMiddleMenuImage() {
    String bi = CssUtil.resolveImage((String) attributes.get("middle-menu-image"));
    return bi;
  }

  public int getPolygonBackgroundColor(int defut) {
    String fc = (String) attributes.get("polygon-background-color");
    int u = CssUtil.parseColor(fc, defut, true);
    return u;
  }

  public int getPolygonLineColor(int defut) {
    String fc = (String) attributes.get("polygon-line-color");
    int u = CssUtil.parseColor(fc, defut, true);
    return u;
  }

  public int getPolygonLineSize(int defut) {
    String tbc = (String) attributes.get("polygon-line-size");
    int r = StyleAttributes.parseDimensionWithLimit(tbc, 0, defut, false);
    return r;
  }

  public int getLineErrorColor(int defut) {
    String fc = (String) attributes.get("line-error-color");
    int u = CssUtil.parseColor(fc, defut, true);
    return u;
  }

  public int getLineSize(int defut) {
    String tbc = (String) attributes.get("line-size");
    int r = StyleAttributes.parseDimensionWithLimit(tbc, 0, defut, false);
    return r;
  }

  public int getCheckboxBackgroundColor(int defut) {
    String tbc = (String) attributes.get("checkbox-background-color");

    int fc = CssUtil.parseColor(tbc, defut, true);
    return fc;
  }

  public int getCheckboxBorderColor(int defut) {
    String tbc = (String) attributes.get("checkbox-border-color");

    int fc = CssUtil.parseColor(tbc, defut, true);
    return fc;
  }

  public int getCheckboxBorderSize(int defut) {
    String tbc = (String) attributes.get("checkbox-border-size");
    int r = StyleAttributes.parseDimensionWithLimit(tbc, 0, defut, true);
    return r;
  }

  public int getMinBackgroundColor(int defut) {
    String fc = (String) attributes.get("min-background-color");
    int u = CssUtil.parseColor(fc, defut, true);
    return u;
  }

  public int getMaxBackgroundColor(int defut) {
    String fc = (String) attributes.get("max-background-color");
    int u = CssUtil.parseColor(fc, defut, true);
    return u;
  }

  public int getSectionBackgroundColor(int defut) {
    String fc = (String) attributes.get("section-background-color");
    int u = CssUtil.parseColor(fc, defut, false);
    return u;
  }

  public int getSectionColor(int defut) {
    String fc = (String) attributes.get("section-color");
    int u = CssUtil.parseColor(fc, defut, false);
    return u;
  }

  public int getIndexColor(int defut) {
    String fc = (String) attributes.get("index-color");
    int u = CssUtil.parseColor(fc, defut, false);
    return u;
  }

  /** The index property as a number, or defut when it is absent or not a number. */
  public int getIndex(int defut) {
    String idx = (String) attributes.get("index");
    return CommonUtil.parseInt(idx, defut);
  }

  public int getFooterColor(int defut) {
    String fc = (String) attributes.get("footer-color");
    int u = CssUtil.parseColor(fc, defut, false);
    return u;
  }

  public int getHeaderBackgroundColor(int defut) {
    String fc = (String) attributes.get("header-background-color");
    int u = CssUtil.parseColor(fc, defut, false);
    return u;
  }

  /**
   * The view flag is fixed to false here.
   */
  public int getTextColor(int defut) {
    String fc = (String) attributes.get("text-color");
    int u = CssUtil.parseColor(fc, defut, false);
    return u;
  }

  /** The text colour, with view saying how a colour name resolves (as the other colour getters). */
  public int getTextColor(int def, boolean view) {
    return CssUtil.parseColor((String) attributes.get("text-color"), def, view);
  }

  public int getTextPromptColor(int defut) {
    String fc = (String) attributes.get("text-prompt-color");
    int u = CssUtil.parseColor(fc, defut, false);
    return u;
  }

  public float getAlpha(float defut) {
    String dco = (String) attributes.get("alpha");
    double dcol = CommonUtil.parseFloat(dco, defut);
    return (float) dcol;
  }

  public int getRowSpacing(double defut) {
    int ret = getSpacing(defut, "rowspacing");
    return ret;
  }

  /**
   * Uses base 0 with the height clamp, so a percentage size resolves to 0. The parsed value
   * replaces the default that is returned.
   */
  public int getSize(int defut) {
    String v = (String) attributes.get("size");
    defut = StyleAttributes.parseDimensionWithLimit(v, 0, defut, false);
    return defut;
  }

  /**
   * Reads the same key as getWidth but goes through parseDimensionWithLimit, so px is scaled and a
   * result wider than the viewport becomes base. With base 600, "5000dpx" on a 1080-wide viewport
   * gives 600.
   */
  public int getWidthClamped(int base, int defout) {
    String v = (String) attributes.get("width");
    int offset = StyleAttributes.parseDimensionWithLimit(v, base, defout, true);
    return offset;
  }

  public int getMarginTop(int base, int defut, int width) {
    String v = (String) attributes.get("margin");
    int ls = base;
    int offsets[] = new int[4];
    boolean ret = StyleAttributes.parseBoxValues(v, ls, offsets);
    return ret ? offsets[1] : defut;
  }

  public int getLcolor(int def, boolean view) {
    String fc = (String) attributes.get("lcolor");

    int u = CssUtil.parseColor(fc, def, view);
    return u;
  }

  public String getIcon() {
    String bi = CssUtil.resolveImage((String) attributes.get("icon"));
    return bi;
  }

  public void setDisplay(String vs) {
    if (vs != null) {
      attributes.put("display", vs);
    }
  }

  /**
   * Only the exact lower-case "true" gives true. Any other non-empty text, "TRUE" included, gives
   * false, and only an absent or empty key keeps defut. getRound, getIconRound and getRiconRound
   * follow the same rule.
   */
  public boolean getInitialShowScroll(boolean defut) {
    boolean ret = defut;
    String is = (String) attributes.get("initialshowscroll");
    if (is != null && is.length() > 0) {
      if (is.equals("true")) {
        ret = true;
      } else {
        ret = false;
      }
    }
    return ret;
  }

  /**
   * If Double.parseDouble fails, the result falls back to defut. Unlike the float opacity getters,
   * this one does not go through CommonUtil.
   */
  public double getCellBackgroundOpacity(double defut) {
    String dp = (String) attributes.get("cell-background-opacity");
    double ret = defut;
    if (dp != null && dp.length() > 0) {
      try {
        ret = Double.parseDouble(dp);
      } catch (NumberFormatException e) {
        ret = defut;
      }
    }
    return ret;
  }

  public float getPolygonLineOpacity(float defut) {
    String dco = (String) attributes.get("polygon-line-opacity");
    double dcol = CommonUtil.parseFloat(dco, defut);
    return (float) dcol;
  }

  /**
   * defut serves as the percentage base and as the clamp fallback, while -1 is returned for an
   * absent key. With defut 400, "25%" gives 100 and no key gives -1.
   */
  public int getCellWidth(int defut) {
    String tbc = (String) attributes.get("cell-width");
    int r = StyleAttributes.parseDimensionWithLimit(tbc, defut, -1, true);
    return r;
  }

  public int getMinWidth(int base, int defout) {
    String v = (String) attributes.get("min-width");
    int offset = StyleAttributes.parseDimensionWithLimit(v, base, defout, true);
    return offset;
  }

  public int getMarginBottom(int base, int defut, int width) {
    String v = (String) attributes.get("margin");
    int ls = base;
    int offsets[] = new int[4];
    boolean ret = StyleAttributes.parseBoxValues(v, ls, offsets);
    return ret ? offsets[3] : defut;
  }

  public int getSndColor(int def, boolean view) {
    String fc = (String) attributes.get("sndcolor");

    int u = CssUtil.parseColor(fc, def, view);
    return u;
  }

  public String getFileIcon() {
    String bi = CssUtil.resolveImage((String) attributes.get("fileicon"));
    return bi;
  }

  /**
   * Only "right" in any letter case is recognised. "left" or any other text returns defut.
   */
  public String getDirection(String defut) {
    String ret = defut;
    String ls = (String) attributes.get("direction");
    if (ls != null && ls.length() > 0) {
      if (ls.equalsIgnoreCase("right")) {
        ret = "right";
      } else {
        ret = defut;
      }
    }
    return ret;
  }

  public boolean getRound(boolean defut) {
    boolean ret = defut;
    String ls = (String) attributes.get("round");
    if (ls != null && ls.length() > 0) {
      if (ls.equals("true")) {
        ret = true;
      } else {
        ret = false;
      }
    }
    return ret;
  }

  /**
   * Returns copy() rather than calling super.clone, so the result is built by the constructor,
   * which also resets the shared textAlignMode.
   */
  @Override
  public Object clone() {
    return copy();
  }

  public double getMarkCurrentOpacity(double defut) {
    String dcr = (String) attributes.get("mark-current-opacity");
    defut = CommonUtil.parseDouble(dcr, defut);
    return defut;
  }

  public float getPolygonBackgroundOpacity(float defut) {
    String dco = (String) attributes.get("polygon-background-opacity");
    float dcol = (float) CommonUtil.parseFloat(dco, defut);
    return dcol;
  }

  public int getCellHeight(int defut) {
    String tbc = (String) attributes.get("cell-height");
    int r = StyleAttributes.parseDimensionWithLimit(tbc, defut, -1, true);
    return r;
  }

  public int getMaxWidth(int base, int defout) {
    String v = (String) attributes.get("max-width");
    int offset = StyleAttributes.parseDimensionWithLimit(v, base, defout, true);
    return offset;
  }

  public int getMarginRight(int base, int defut, int width) {
    String v = (String) attributes.get("margin");
    int ls = base;
    int offsets[] = new int[4];
    boolean ret = StyleAttributes.parseBoxValues(v, ls, offsets);
    return ret ? offsets[2] : defut;
  }

  public int getStartColor(int def, boolean view) {
    String fc = (String) attributes.get("startcolor");

    int u = CssUtil.parseColor(fc, def, view);
    return u;
  }

  public String getClickIcon() {
    String bi = CssUtil.resolveImage((String) attributes.get("clickicon"));
    return bi;
  }

  /**
   * Returns defut when resolveImage gives null or empty. resolveBackgroundType calls this with ""
   * to test whether there is a background image.
   */
  public String getBackgroundImage(String defut) {
    String ret = defut;
    String is = CssUtil.resolveImage((String) attributes.get("background-image"));
    if (is != null && is.length() > 0) {
      ret = is;
    } else {
      ret = defut;
    }
    return ret;
  }

  public boolean getIconRound(boolean defut) {
    boolean ret = defut;
    String ls = (String) attributes.get("iconround");
    if (ls != null && ls.length() > 0) {
      if (ls.equals("true")) {
        ret = true;
      } else {
        ret = false;
      }
    }
    return ret;
  }

  public double getMarkOpacity(double defut) {
    String dcr = (String) attributes.get("mark-opacity");
    defut = CommonUtil.parseDouble(dcr, defut);
    return defut;
  }

  public float getDescriptionBackgroundOpacity(float defut) {
    String dco = (String) attributes.get("description-background-opacity");
    float dcol = (float) CommonUtil.parseFloat(dco, defut);
    return dcol;
  }

  /**
   * "block" gives 0 and "none" gives 1, in any letter case; other text or no key gives defut.
   * setDisplayMode writes exactly these two words.
   */
  public int getDisplay(int defut) {
    int ret = defut;
    String ls = (String) attributes.get("display");
    if (ls != null && ls.length() > 0) {
      if (ls.equalsIgnoreCase("block")) {
        ret = 0;
      } else if (ls.equalsIgnoreCase("none")) {
        ret = 1;
      }
    }
    return ret;
  }

  /**
   * Percentages resolve against base, and the result is clamped to the viewport width.
   */
  public int getRange(int base, int defut) {
    String v = (String) attributes.get("range");
    defut = StyleAttributes.parseDimensionWithLimit(v, base, defut, true);
    return defut;
  }

  public int getEndColor(int def, boolean view) {
    String fc = (String) attributes.get("endcolor");

    int u = CssUtil.parseColor(fc, def, view);
    return u;
  }

  public String getRicon() {
    String bi = CssUtil.resolveImage((String) attributes.get("ricon"));
    return bi;
  }

  public String getBackgroundDefaultImage(String defut) {
    String ret = defut;
    String is = CssUtil.resolveImage((String) attributes.get("background-default-image"));
    if (is != null && is.length() > 0) {
      ret = is;
    } else {
      ret = defut;
    }
    return ret;
  }

  public boolean getRiconRound(boolean defut) {
    boolean ret = defut;
    String ls = (String) attributes.get("riconround");
    if (ls != null && ls.length() > 0) {
      if (ls.equals("true")) {
        ret = true;
      } else {
        ret = false;
      }
    }
    return ret;
  }

  /**
   * The double default is truncated to int and used as the percentage base. An absent key returns
   * the default untruncated, while a present key returns an int value widened to double. With
   * defut 320.5, "50%" gives 160.0.
   */
  public double getTipWidth(double defut) {
    String wd = (String) attributes.get("tip-width");
    double ret = defut;
    if (wd != null && wd.length() > 0) {
      ret = parseDimensionWithLimit(wd, (int) defut, 0, false);
    }
    return ret;
  }

  public float getPopOpacity(float defut) {
    String dpo = (String) attributes.get("pop-opacity");
    defut = (float) CommonUtil.parseFloat(dpo, defut);
    return defut;
  }

  /**
   * "inherit" gives 0, "visible" 1 and "hidden" 2, in any letter case. Other text or an absent key
   * keeps defut.
   */
  public int getVisibility(int defut) {
    int ret = defut;
    String ls = (String) attributes.get("visibility");
    if (ls != null && ls.length() > 0) {
      if (ls.equalsIgnoreCase("inherit")) {
        ret = 0;
      } else if (ls.equalsIgnoreCase("visible")) {
        ret = 1;
      } else if (ls.equalsIgnoreCase("hidden")) {
        ret = 2;
      }
    }
    return ret;
  }

  public int getDistance(int base, int defut) {
    String lm = (String) attributes.get("distance");
    int ret = StyleAttributes.parseDimensionWithLimit(lm, base, defut, true);
    return ret;
  }

  public int getTitleFontSizeValue(int def, boolean view) {
    String cfs = (String) attributes.get("title-font-size");

    int fs = CssUtil.parseFontSize(cfs, def, view);
    return fs;
  }

  public String getClickRicon() {
    String bi = CssUtil.resolveImage((String) attributes.get("clickricon"));
    return bi;
  }

  public String getSettingBackgroundImage(String defut) {
    String ret = defut;
    String is = CssUtil.resolveImage((String) attributes.get("setting-background-image"));
    if (is != null && is.length() > 0) {
      ret = is;
    } else {
      ret = defut;
    }
    return ret;
  }

  /**
   * The default sense is reversed compared with getRound. Only "false" in any letter case turns
   * the setting off, and any other non-empty text turns it on.
   */
  public boolean getGradually(boolean defut) {
    boolean ret = defut;
    String ls = (String) attributes.get("gradually");
    if (ls != null && ls.length() > 0) {
      if (ls.equalsIgnoreCase("false")) {
        ret = false;
      } else {
        ret = true;
      }
    }
    return ret;
  }

  public double getTipHeight(double defut) {
    String ht = (String) attributes.get("tip-height");
    double ret = defut;
    if (ht != null && ht.length() > 0) {
      ret = parseDimensionWithLimit(ht, (int) defut, 0, false);
    }
    return ret;
  }

  public float getSubmenuMarkOpacity(float defut) {
    String dsm = (String) attributes.get("submenu-mark-opacity");
    defut = (float) CommonUtil.parseFloat(dsm, defut);
    return defut;
  }

  /**
   * "bold" gives 16 and "normal" gives 8, in any letter case. Numeric weights such as "700" are
   * not recognised and return defut. getSndFontWeight applies the same mapping to
   * "sndfont-weight".
   */
  public int getFontWeight(int defut) {
    int lw = defut;
    String fw = (String) attributes.get("font-weight");
    if (fw != null && fw.length() > 0) {
      if (fw.equalsIgnoreCase("bold")) {
        lw = 16;
      } else if (fw.equalsIgnoreCase("normal")) {
        lw = 8;
      }
    }
    return lw;
  }

  public int getOverlayWidth(int base, int defut) {
    String ow = (String) attributes.get("overlay-width");
    int ret = StyleAttributes.parseDimensionWithLimit(ow, base, defut, true);
    return ret;
  }

  public int getTitleColorValue(int def, boolean view) {
    String fc = (String) attributes.get("title-color");

    int u = CssUtil.parseColor(fc, def, view);
    return u;
  }

  public String getOverlay() {
    String bi = CssUtil.resolveImage((String) attributes.get("overlay"));
    return bi;
  }

  public String getPatternBackgroundImage(String defut) {
    String ret = defut;
    String is = CssUtil.resolveImage((String) attributes.get("pattern-background-image"));
    if (is != null && is.length() > 0) {
      ret = is;
    } else {
      ret = defut;
    }
    return ret;
  }

  /**
   * Works like getTipWidth: the truncated default is the percentage base, and the result is
   * clamped to the viewport height.
   */
  public double getTipTop(double defut) {
    String lm = (String) attributes.get("tip-top");
    double ret = defut;
    if (lm != null && lm.length() > 0) {
      ret = parseDimensionWithLimit(lm, (int) defut, 0, false);
    }
    return ret;
  }

  public float getSubmenuMarkCurrentOpacity(float defut) {
    String dmc = (String) attributes.get("submenu-mark-current-opacity");
    defut = (float) CommonUtil.parseFloat(dmc, defut);
    return defut;
  }

  public int getSndFontWeight(int defut) {
    int lw = defut;
    String fw = (String) attributes.get("sndfont-weight");
    if (fw != null && fw.length() > 0) {
      if (fw.equalsIgnoreCase("bold")) {
        lw = 16;
      } else if (fw.equalsIgnoreCase("normal")) {
        lw = 8;
      }
    }
    return lw;
  }

  public int getIconWidth(int base, int defut) {
    String iw = (String) attributes.get("icon-width");
    int ret = StyleAttributes.parseDimensionWithLimit(iw, defut, base, true);

    return ret;
  }

  public int getButtonColor(int def, boolean view) {
    String fc = (String) attributes.get("button-color");

    int u = CssUtil.parseColor(fc, def, view);
    return u;
  }

  public String getSelectIcon() {
    String bi = CssUtil.resolveImage((String) attributes.get("select-icon"));
    return bi;
  }

  public double getTipRight(double defut) {
    String rt = (String) attributes.get("tip-right");
    double ret = defut;
    if (rt != null && rt.length() > 0) {
      ret = (double) parseDimensionWithLimit(rt, (int) defut, 0, false);
    }
    return ret;
  }

  /**
   * Parsing is left to CommonUtil.parseFillMode, with defut as its fallback. An absent or empty
   * key skips the call.
   */
  public int getBackgroundFillMode(int defut) {
    String bm = (String) attributes.get("background-fillmode");
    int ret = defut;
    if (bm != null && bm.length() > 0) {
      ret = CommonUtil.parseFillMode(bm, defut);
    }
    return ret;
  }

  public int getIconHeight(int base, int defut) {
    String ih = (String) attributes.get("icon-height");
    int ret = StyleAttributes.parseDimensionWithLimit(ih, defut, base, true);

    return ret;
  }

  public int getButtonClickColor(int def, boolean view) {
    String bc = (String) attributes.get("button-click-color");

    int u = CssUtil.parseColor(bc, def, view);
    return u;
  }

  public String getBackIcon() {
    String bi = (String) attributes.get("back-icon");
    bi = CssUtil.resolveImage(bi);
    return bi;
  }

  public int getBackgroundClickFillMode(int defut) {
    String bm = (String) attributes.get("background-click-fillmode");
    int ret = defut;
    if (bm != null && bm.length() > 0) {
      ret = CommonUtil.parseFillMode(bm, defut);
    }
    return ret;
  }

  /**
   * CssUtil.parseFontSizeWithBase does the resolving. getFontSize(int) and getBaseFontSize pass
   * the same number as both base and default.
   */
  public int getFontSize(int base, int defut) {
    String fs = (String) attributes.get("font-size");
    int offset = CssUtil.parseFontSizeWithBase(fs, base, defut);
    return offset;
  }

  public int getPromptColor(int def, boolean view) {
    String pc = (String) attributes.get("prompt-color");

    int u = CssUtil.parseColor(pc, def, view);
    return u;
  }

  public String getOverlayClick() {
    String bi = CssUtil.resolveImage((String) attributes.get("overlay-click"));
    return bi;
  }

  /**
   * Reads the same key as getBackgroundRadiusValue but parses it directly with fallback 0. There
   * is no "dp" removal and no dipToPx conversion.
   */
  public int getBackgroundRadius() {
    int ret = 0;
    String br = (String) attributes.get("background-radius");
    ret = CommonUtil.parseInt(br, 0);
    return ret;
  }

  /**
   * "8dp" and "8" both give dipToPx(8), and an absent key returns defut unconverted. The corner
   * and radius aliases further down all forward here.
   */
  public int getBorderRadius(int defut) {
    int ret = defut;
    String br = (String) attributes.get("border-radius");
    if (br != null && br.length() > 0) {
      br = br.replaceAll("dp", "");
      ret = CommonUtil.parseInt(br, defut);
      ret = CommonUtil.dipToPx(ret);
    }
    return ret;
  }

  public int getOptionHeight(int base, int defut) {
    String oh = (String) attributes.get("option-height");
    int ret = StyleAttributes.parseDimensionWithLimit(oh, defut, base, true);

    return ret;
  }

  public int getBorderColorFocus(int def, boolean view) {
    String bc = (String) attributes.get("border-color-focus");

    int u = CssUtil.parseColor(bc, def, view);
    return u;
  }

  public int getBackgroundRadiusValue(int defut) {
    int ret = defut;
    String br = (String) attributes.get("background-radius");
    if (br != null && br.length() > 0) {
      br = br.replaceAll("dp", "");
      ret = CommonUtil.parseInt(br, defut);
      ret = CommonUtil.dipToPx(ret);
    }
    return ret;
  }

  public int getOptionDistance(int base, int defut) {
    String od = (String) attributes.get("option-distance");
    int ret = StyleAttributes.parseDimensionWithLimit(od, defut, base, true);

    return ret;
  }

  public int getFontSizeValue(int def, boolean view) {
    String fs = (String) attributes.get("font-size");

    int u = CssUtil.parseFontSize(fs, def, view);
    return u;
  }

  public String getBackgroundCurrentImage() {
    String bi = CssUtil.resolveImage((String) attributes.get("background-current-image"));
    return bi;
  }

  public int getContentValign(int defut) {
    String cv = (String) attributes.get("content-valign");
    return AlignParser.parseValign(cv, defut);
  }

  public int getTop(int base, int defut) {
    String it = (String) attributes.get("top");
    int ret = StyleAttributes.parseDimensionWithLimit(it, defut, base, true);

    return ret;
  }

  public int getTitleLeftFontSize(int def, boolean view) {
    String rs = (String) attributes.get("title-left-font-size");
    int ts = CssUtil.parseFontSize(rs, def, view);
    return ts;
  }

  public String getMenuBackgroundImage() {
    String bi = CssUtil.resolveImage((String) attributes.get("menu-background-image"));
    return bi;
  }

  /**
   * Reads the same "button-location" key as getButtonAlign. This getter lets AlignParser interpret
   * the value, while getButtonAlign recognises only "left" and "right".
   */
  public int getButtonLocation(int defut) {
    String br = (String) attributes.get("button-location");
    return AlignParser.parseAlign(br, defut);
  }

  public int getBottom(int base, int defut) {
    String ib = (String) attributes.get("bottom");
    int ret = StyleAttributes.parseDimensionWithLimit(ib, defut, base, true);
    return ret;
  }

  public int getButtonFontSize(int def, boolean view) {
    String rs = (String) attributes.get("button-font-size");
    int ts = CssUtil.parseFontSize(rs, def, view);
    return ts;
  }

  public String getMenuBackgroundClickImage() {
    String bi = CssUtil.resolveImage((String) attributes.get("menu-background-click-image"));
    return bi;
  }

  public int getIconValign(int defut) {
    String cv = (String) attributes.get("iconvalign");
    return AlignParser.parseValign(cv, defut);
  }

  public int getIconWidthValue(int base, int defut) {
    String wd = (String) attributes.get("iconwidth");
    int offset = StyleAttributes.parseDimensionWithLimit(wd, defut, base, true);
    return offset;
  }

  public int getRiconFontSize(int def, boolean view) {
    String rs = (String) attributes.get("riconfont-size");
    int ts = CssUtil.parseFontSize(rs, def, view);
    return ts;
  }

  public String getMenuBackgroundCurrentImage() {
    String bi = CssUtil.resolveImage((String) attributes.get("menu-background-current-image"));
    return bi;
  }

  public int getRiconValign(int defut) {
    String cv = (String) attributes.get("riconvalign");
    return AlignParser.parseValign(cv, defut);
  }

  public int getIconHeightValue(int base, int defut) {
    String ht = (String) attributes.get("iconheight");
    int offset = StyleAttributes.parseDimensionWithLimit(ht, defut, base, false);
    return offset;
  }

  public int getSndFontSize(int def, boolean view) {
    String rs = (String) attributes.get("sndfont-size");
    int ts = CssUtil.parseFontSize(rs, def, view);
    return ts;
  }

  public String getBackgroundClickImage() {
    String bi = CssUtil.resolveImage((String) attributes.get("background-click-image"));
    return bi;
  }

  public int getSelectBorderRadius(int defut) {
    String brd = (String) attributes.get("select-border-radius");
    int ret = defut;
    if (brd != null && brd.length() > 0) {
      brd = brd.replaceAll("dp", "");
      ret = CommonUtil.parseInt(brd, ret);
      ret = CommonUtil.dipToPx(ret);
    }
    return ret;
  }

  public int getRiconWidth(int base, int defut) {
    String rw = (String) attributes.get("riconwidth");
    int ret = StyleAttributes.parseDimensionWithLimit(rw, defut, base, true);

    return ret;
  }

  public int getBackgroundColor(int def, boolean view) {
    String bc = (String) attributes.get("background-color");

    int r = CssUtil.parseColor(bc, def, view);
    return r;
  }

  public String getTitleBackgroundImage() {
    String bi = CssUtil.resolveImage((String) attributes.get("title-background-image"));
    return bi;
  }

  public int getBackBorderRadius(int defut) {
    String brd = (String) attributes.get("back-border-radius");
    int ret = defut;
    if (brd != null && brd.length() > 0) {
      brd = brd.replaceAll("dp", "");
      ret = CommonUtil.parseInt(brd, ret);
      ret = CommonUtil.dipToPx(ret);
    }
    return ret;
  }

  /**
   * Uses the height clamp, so a result taller than the viewport comes back as base.
   */
  public int getHeight(int base, int defut) {
    String ht = (String) attributes.get("height");
    int offset = StyleAttributes.parseDimensionWithLimit(ht, base, defut, false);
    return offset;
  }

  public int getBackgroundClickColor(int def, boolean view) {
    String bc = (String) attributes.get("background-click-color");

    int r = CssUtil.parseColor(bc, def, view);
    return r;
  }

  public String getTitleOverlay() {
    String bi = CssUtil.resolveImage((String) attributes.get("title-overlay"));
    return bi;
  }

  /**
   * "left" gives 0 and "right" gives 100, in any letter case; anything else keeps defut. This is
   * the same 0/100 scale that setAlign writes from.
   */
  public int getButtonAlign(int defut) {
    int ret = defut;
    String lm = (String) attributes.get("button-location");
    if (lm != null && lm.length() > 0) {
      if (lm.equalsIgnoreCase("left")) {
        ret = 0;
      } else if (lm.equalsIgnoreCase("right")) {
        ret = 100;
      }
    }
    return ret;
  }

  public int getRiconHeight(int base, int defut) {
    String ht = (String) attributes.get("riconheight");
    int offset = StyleAttributes.parseDimensionWithLimit(ht, defut, base, false);

    return offset;
  }

  public int getBackgroundSelectedColor(int def, boolean view) {
    String bc = (String) attributes.get("background-selected-color");

    int u = CssUtil.parseColor(bc, def, view);
    return u;
  }

  public String getFolderIcon() {
    String leaficon = CssUtil.resolveImage((String) attributes.get("folder_icon"));
    return leaficon;
  }

  public int getAlign(int defut) {
    String txtalign = (String) attributes.get("align");
    return AlignParser.parseAlign(txtalign, defut);
  }

  public int getBackgroundCurrentColor(int def, boolean view) {
    String bc = (String) attributes.get("background-current-color");

    int r = CssUtil.parseColor(bc, def, view);
    return r;
  }

  public String getTxtIcon() {
    String ti = CssUtil.resolveImage((String) attributes.get("txt_icon"));
    return ti;
  }

  /**
   * AlignParser.parseTextAlign interprets "text-align". setAlign writes this key only while the
   * shared textAlignMode is set.
   */
  public int getTextAlign(int defut) {
    String ta = (String) attributes.get("text-align");
    return AlignParser.parseTextAlign(ta, defut);
  }

  public int getTitleBackgroundColorValue(int def, boolean view) {
    String bc = (String) attributes.get("title-background-color");

    int r = CssUtil.parseColor(bc, def, view);
    return r;
  }

  public String getPicIcon() {
    String pi = CssUtil.resolveImage((String) attributes.get("pic_icon"));
    return pi;
  }

  public int getLabelColor(int def, boolean view) {
    String fc = (String) attributes.get("label-color");

    int u = CssUtil.parseColor(fc, def, view);
    return u;
  }

  public String getPdfIcon() {
    String pdf = CssUtil.resolveImage((String) attributes.get("pdf_icon"));
    return pdf;
  }

  /**
   * Writes "left", "center" or "right" for 0, 50 and 100; any other number leaves the map
   * unchanged. The key depends on the shared textAlignMode, so the value is later read by
   * getTextAlign in one mode and by getAlign in the other.
   */
  public void setAlign(int align) {
    String pr = "align";
    if (textAlignMode)
      pr = "text-align";
    switch (align) {
    case 0:
      attributes.put(pr, "left");
      break;
    case 50:
      attributes.put(pr, "center");
      break;
    case 100:
      attributes.put(pr, "right");
      break;
    }
  }

  public int getVerticalAlign(int defut) {
    String cv = (String) attributes.get("vertical-align");
    return AlignParser.parseValign(cv, defut);
  }

  public int getColorFocus(int def, boolean view) {
    String cf = (String) attributes.get("color-focus");

    int u = CssUtil.parseColor(cf, def, view);
    return u;
  }

  public String getXlsIcon() {
    String xi = CssUtil.resolveImage((String) attributes.get("xls_icon"));
    return xi;
  }

  public int getTextValign(int defut) {
    String cv = (String) attributes.get("text-valign");
    return AlignParser.parseTextValign(cv, defut);
  }

  public int getButtonBackgroundColorValue(int def, boolean view) {
    String bc = (String) attributes.get("button-background-color");

    int r = CssUtil.parseColor(bc, def, view);
    return r;
  }

  public String getZipIcon() {
    String zi = CssUtil.resolveImage((String) attributes.get("zip_icon"));
    return zi;
  }

  public int getSelectBorderColor(int def, boolean view) {
    String cf = (String) attributes.get("select-border-color");

    int u = CssUtil.parseColor(cf, def, view);
    return u;
  }

  public String getAudioIcon() {
    String ai = CssUtil.resolveImage((String) attributes.get("audio_icon"));
    return ai;
  }

  /**
   * Uses the same 0/50/100 scale, mapped to "top", "middle" and "bottom"; other numbers write
   * nothing. With textAlignMode set, the value lands under "text-valign" for getTextValign;
   * otherwise it goes under "vertical-align" for getVerticalAlign.
   */
  public void setValign(int align) {
    String pr = "vertical-align";
    if (textAlignMode)
      pr = "text-valign";
    switch (align) {
    case 0:
      attributes.put(pr, "top");
      break;
    case 50:
      attributes.put(pr, "middle");
      break;
    case 100:
      attributes.put(pr, "bottom");
      break;
    }
  }

  /**
   * "underline" gives 1 and "none" gives 0, in any letter case. Every other value, and an absent
   * key, gives -1.
   */
  public int getTextDecoration(int defut) {
    String td = (String) attributes.get("text-decoration");
    if (td != null && td.length() > 0) {
      if (td.equalsIgnoreCase("underline")) {
        return 1;
      } else if (td.equalsIgnoreCase("none")) {
        return 0;
      }
    }
    return -1;
  }

  public int getBackBorderColor(int def, boolean view) {
    String bbc = (String) attributes.get("back-border-color");

    int u = CssUtil.parseColor(bbc, def, view);
    return u;
  }

  public String getVideoIcon() {
    String vi = CssUtil.resolveImage((String) attributes.get("video_icon"));
    return vi;
  }

  // ===== Getters under the names the views read them by =====

  public int getLinkColor(int def, boolean view) {
    return CssUtil.parseColor((String) attributes.get("link-color"), def, view);
  }

  public int getMenuTextColor(int def, boolean view) {
    return CssUtil.parseColor((String) attributes.get("menu-text-color"), def, view);
  }

  public int getShadowColor(int def, boolean view) {
    return CssUtil.parseColor((String) attributes.get("shadow-color"), def, view);
  }

  public int getDividerColor(int def, boolean view) {
    return CssUtil.parseColor((String) attributes.get("divider-color"), def, view);
  }

  public int getFocusColor(int def, boolean view) {
    return CssUtil.parseColor((String) attributes.get("color-focus"), def, view);
  }

  public int getValueColor(int def, boolean view) {
    return CssUtil.parseColor((String) attributes.get("value-color"), def, view);
  }

  public int getMaskColor(int def) {
    return CssUtil.parseColor((String) attributes.get("mask-color"), def, true);
  }

  /**
   * Reads the same key with the same fixed view flag as getCellBackgroundClickColor.
   */
  public int getCellPressedBackgroundColor(int def) {
    return CssUtil.parseColor((String) attributes.get("cell-background-click-color"), def, true);
  }

  public int getCellSelectedBackgroundColor(int def) {
    return CssUtil.parseColor((String) attributes.get("cell-background-current-color"), def, true);
  }

  public String getCameraIcon() {
    return CssUtil.resolveImage((String) attributes.get("camera-icon"));
  }

  public String getCellIconBackgroundImage() {
    return CssUtil.resolveImage((String) attributes.get("cell-icon-background-image"));
  }

  public String getCellIconMaskImage() {
    return CssUtil.resolveImage((String) attributes.get("cell-icon-mask-image"));
  }

  public String getCellIconPressedMaskImage() {
    return CssUtil.resolveImage((String) attributes.get("cell-icon-click-mask-image"));
  }

  public String getCellPressedBackgroundImage() {
    return CssUtil.resolveImage((String) attributes.get("cell-background-click-image"));
  }

  public String getCellSelectedBackgroundImage() {
    return CssUtil.resolveImage((String) attributes.get("cell-background-current-image"));
  }

  public String getFocusImage() {
    return CssUtil.resolveImage((String) attributes.get("background-focus-image"));
  }

  public String getLeftArrowImage() {
    return CssUtil.resolveImage((String) attributes.get("left-arrow-image"));
  }

  public String getRightArrowImage() {
    return CssUtil.resolveImage((String) attributes.get("right-arrow-image"));
  }

  public String getRecordIcon() {
    return CssUtil.resolveImage((String) attributes.get("record-icon"));
  }

  /**
   * The blank test is made on the raw text. Once text is present, whatever resolveImage returns is
   * passed back, even if it is empty.
   */
  public String getLabelImage(String def) {
    String value = (String) attributes.get("label-image");
    return value == null || value.trim().length() == 0 ? def : CssUtil.resolveImage(value);
  }

  public String getTitleImage(String def) {
    String value = (String) attributes.get("title-background-image");
    return value == null || value.trim().length() == 0 ? def : CssUtil.resolveImage(value);
  }

  public String getDefaultImage(String def) {
    String value = (String) attributes.get("background-default-image");
    return value == null || value.trim().length() == 0 ? def : CssUtil.resolveImage(value);
  }

  /**
   * Unlike getBorderRadius, this goes through the dimension parser, so units are honoured and
   * percentages resolve against the configured screen width, with the width clamp.
   */
  public int getDialogCornerRadius(int def) {
    return StyleAttributes.parseDimensionWithLimit((String) attributes.get("dialog-border-radius"), AppConfig2.getInstance().getScreenWidth(), def, true);
  }

  public int getStripHeight(int def) {
    return StyleAttributes.parseDimensionWithLimit((String) attributes.get("strip-height"), AppConfig2.getInstance().getScreenWidth(), def, true);
  }

  public int getStripWidth(int def) {
    return StyleAttributes.parseDimensionWithLimit((String) attributes.get("strip-width"), AppConfig2.getInstance().getScreenWidth(), def, true);
  }

  public int getGap(int def) {
    return StyleAttributes.parseDimensionWithLimit((String) attributes.get("spacing"), AppConfig2.getInstance().getScreenWidth(), def, true);
  }

  /**
   * Uses the configured screen height as the percentage base and applies the height clamp, unlike
   * the width-based getters just above.
   */
  public int getLineSpacing(int def) {
    return StyleAttributes.parseDimensionWithLimit((String) attributes.get("line-spacing"), AppConfig2.getInstance().getScreenHeight(), def, false);
  }

  public int getLineSpacing(int def, boolean scaled) {
    return getLineSpacing(def);
  }

  public int getButtonFont(int def, boolean view) {
    return CssUtil.parseFontSize((String) attributes.get("button-font-size"), def, view);
  }

  public int getLabelFont(int def, boolean view) {
    return CssUtil.parseFontSize((String) attributes.get("label-font-size"), def, view);
  }

  public int getTitleFont(int def, boolean view) {
    return CssUtil.parseFontSize((String) attributes.get("title-font-size"), def, view);
  }

  public int getValueFont(int def, boolean view) {
    return CssUtil.parseFontSize((String) attributes.get("value-font-size"), def, view);
  }

  /**
   * The value is trimmed and compared ignoring case, so " TRUE " counts as true, whereas getRound
   * needs the exact "true". getIconScale, getRIconScale and getScaleToFit work the same way.
   */
  public boolean getAutoDismiss(boolean def) {
    String value = (String) attributes.get("auto-dismiss");
    if (value == null || value.trim().length() == 0) {
      return def;
    }
    return value.trim().equalsIgnoreCase("true");
  }

  public boolean getIconScale(boolean def) {
    String value = (String) attributes.get("icon-scale");
    if (value == null || value.trim().length() == 0) {
      return def;
    }
    return value.trim().equalsIgnoreCase("true");
  }

  public boolean getRIconScale(boolean def) {
    String value = (String) attributes.get("ricon-scale");
    if (value == null || value.trim().length() == 0) {
      return def;
    }
    return value.trim().equalsIgnoreCase("true");
  }

  public boolean getScaleToFit(boolean def) {
    String value = (String) attributes.get("scale-to-fit");
    if (value == null || value.trim().length() == 0) {
      return def;
    }
    return value.trim().equalsIgnoreCase("true");
  }

  /**
   * Applies the same 16/8 mapping as getFontWeight to "title-font-weight"; anything else returns
   * def.
   */
  public int getTitleFontStyle(int def) {
    String value = (String) attributes.get("title-font-weight");
    if (value != null && value.equalsIgnoreCase("bold")) {
      return 16;
    } else if (value != null && value.equalsIgnoreCase("normal")) {
      return 8;
    }
    return def;
  }

  public int getValueFontStyle(int def) {
    String value = (String) attributes.get("value-font-weight");
    if (value != null && value.equalsIgnoreCase("bold")) {
      return 16;
    } else if (value != null && value.equalsIgnoreCase("normal")) {
      return 8;
    }
    return def;
  }

  public int getMenuColor(int def, boolean view) {
    return CssUtil.parseColor((String) attributes.get("menu-color"), def, view);
  }

  /**
   * def is both the base and the default handed to parseFontSizeWithBase.
   */
  public int getFontSize(int def) {
    return getFontSize(def, def);
  }

  public int getBaseFontSize(int def) {
    return getFontSize(def, def);
  }

  public int getTextAlign(int def, boolean view) {
    return getTextAlign(def);
  }

  public int getFontStyle() {
    return getFontStyleFlag();
  }

  /**
   * def is returned only when font-style is absent or empty. Otherwise the result is 8 or 32 from
   * getFontStyleFlag, so an unrecognised style gives 8, not def.
   */
  public int getFontStyle(int def) {
    String value = (String) attributes.get("font-style");
    return value == null || value.length() == 0 ? def : getFontStyleFlag();
  }

  /**
   * Italic bold gives 32|16 = 48. No font-style and no font-weight gives 8|0 = 8.
   */
  public int getBaseFontFlags() {
    return getFontStyleFlag() | getFontWeight(0);
  }

  /**
   * With no font-weight the weight part is 8, which ORs into the style's 8 or 32. Plain text gives
   * 8, italic gives 40 and bold gives 8|16 = 24.
   */
  public int getFontFlags() {
    return getFontStyleFlag() | getFontWeight(8);
  }

  public int getFontFlags(int def) {
    return getFontStyleFlag() | getFontWeight(def);
  }

  public int getFontFlag(int def) {
    return getFontWeight(def);
  }

  /**
   * An absent key gives "" rather than null. A stored name is returned untrimmed.
   */
  public String getFontName() {
    String value = (String) attributes.get("font-family");
    return value == null ? "" : value;
  }

  public int getBorderWidth(int def) {
    return getBorderSize(def);
  }

  public int getBorderWidth(int def, boolean view) {
    return getBorderSize(def);
  }

  public int getBorderLeftWidth(int def) {
    return getBorderLeftSize(def);
  }

  public int getBorderTopWidth(int def) {
    return getBorderTopSize(def);
  }

  public int getBorderRightWidth(int def) {
    return getBorderRightSize(def);
  }

  public int getBorderBottomWidth(int def) {
    return getBorderBottomSize(def);
  }

  public int getLeftBorder(int def) {
    return getBorderLeftSize(def);
  }

  public int getTopBorder(int def) {
    return getBorderTopSize(def);
  }

  public int getRightBorder(int def) {
    return getBorderRightSize(def);
  }

  public int getBottomBorder(int def) {
    return getBorderBottomSize(def);
  }

  public int getStrokeWidth(int def) {
    return getBorderSize(def);
  }

  public int getStrokeColor(int def, boolean view) {
    return getBorderColor(def, view);
  }

  public int getFrameColor(int def, boolean view) {
    return getBorderColor(def, view);
  }

  public int getCornerRadius(int def) {
    return getBorderRadius(def);
  }

  public int getCornerX(int def) {
    return getBorderRadius(def);
  }

  public int getCornerY(int def) {
    return getBorderRadius(def);
  }

  public int getRadius(int def) {
    return getBorderRadius(def);
  }

  public int getDialogRadius() {
    return getDialogCornerRadius(0);
  }

  /**
   * The value is parsed as a plain integer with fallback 0, without unit conversion.
   */
  public int getDialogOffset() {
    return CommonUtil.parseInt((String) attributes.get("dialog-offset"), 0);
  }

  public int getOffset() {
    return CommonUtil.parseInt((String) attributes.get("offset"), 0);
  }

  /**
   * Only slot 0 of the "padding" shorthand is returned, so "8dpx 4dpx" gives 8.
   */
  public int getPadding(int def) {
    return getPaddingLeft(def);
  }

  public int getPaddingValue(int def) {
    return getPaddingLeft(def);
  }

  public int getBgColor(int def, boolean view) {
    return getBackgroundColor(def, view);
  }

  public int getFillColor(int def, boolean view) {
    return getBackgroundColor(def, view);
  }

  public int getNormalBgColor(int def) {
    return getBackgroundColor(def, true);
  }

  public int getNormalColor(int def, boolean view) {
    return getColor(def, view);
  }

  public int getFontColor(int def, boolean view) {
    return getColor(def, view);
  }

  public int resolveColor(int def, boolean view) {
    return getColor(def, view);
  }

  public int getHintColor(int def, boolean view) {
    return getPromptColor(def, view);
  }

  public String getBgImage(String def) {
    return getBackgroundImage(def);
  }

  public int getPressedBgColor(int def) {
    return getBackgroundClickColor(def, true);
  }

  public int getPressedBgColor(int def, boolean view) {
    return getBackgroundClickColor(def, view);
  }

  /**
   * This overload reads "click-color" through getClickColor, while getPressedColor(int, boolean)
   * reads "background-click-color". The two overloads do not share a key.
   */
  public int getPressedColor(int def) {
    return getClickColor(def);
  }

  public int getPressedColor(int def, boolean view) {
    return getBackgroundClickColor(def, view);
  }

  public int getPressedTextColor(int def) {
    return getClickColor(def);
  }

  public int getPressedFillMode(int def) {
    return getBackgroundClickFillMode(def);
  }

  public String getPressedImage() {
    return getBackgroundClickImage();
  }

  public String getPressedBackgroundImage() {
    return getBackgroundClickImage();
  }

  public String getPressedBgImage() {
    return getBackgroundClickImage();
  }

  public int getSelectedBgColor(int def) {
    return getBackgroundSelectedColor(def, true);
  }

  public String getSelectedBgImage() {
    return getBackgroundCurrentImage();
  }

  /**
   * Reads "current-color" with the view flag fixed to true; getSelectedTextColor reads the same
   * value.
   */
  public int getSelectedColor(int def) {
    return getCurrentColor(def);
  }

  public int getSelectedTextColor(int def) {
    return getCurrentColor(def);
  }

  public int getPreviewBgColor(int def, boolean view) {
    return getPreviewBackgroundColor(def, view);
  }

  public String getMenuClickBackgroundImage() {
    return getMenuBackgroundClickImage();
  }

  public String getMenuCurrentBackgroundImage() {
    return getMenuBackgroundCurrentImage();
  }

  public String getSelectImage() {
    return getSelectIcon();
  }

  public String getUpImage() {
    return getBackIcon();
  }

  public String getIconImage() {
    return getIcon();
  }

  public String getIconPath() {
    return getIcon();
  }

  /**
   * Returns def when getIcon resolves to null or empty.
   */
  public String getIconPath(String def) {
    String icon = getIcon();
    return icon == null || icon.length() == 0 ? def : icon;
  }

  /**
   * Returns the raw "icon" text without resolveImage, unlike getIcon and getIconPath. getImageUrls
   * does the same.
   */
  public String getIconUrls() {
    return (String) attributes.get("icon");
  }

  public String getImageUrls() {
    return (String) attributes.get("icon");
  }

  public String getOverlayIcon() {
    return getOverlay();
  }

  public String getOverlayImage() {
    return getOverlay();
  }

  public String getOverlayPath() {
    return getOverlay();
  }

  public String getOverlayClickIcon() {
    return getOverlayClick();
  }

  public String getOverlayClickImage() {
    return getOverlayClick();
  }

  public String getOverlayClickPath() {
    return getOverlayClick();
  }

  /**
   * Returns getIconValign, the vertical alignment read from "iconvalign".
   */
  public int getIconAlign(int def) {
    return getIconValign(def);
  }

  public int getRIconAlign(int def) {
    return getRiconValign(def);
  }

  /**
   * Reads "text-align" through getTextAlign.
   */
  public int getLabelAlign(int def) {
    return getTextAlign(def);
  }

  public int getTextVerticalAlign(int def) {
    return getTextValign(def);
  }

  public int getTextSize(int def, boolean view) {
    return getFontSizeValue(def, view);
  }

  public int getScaledFontSize(int def, boolean view) {
    return getFontSizeValue(def, view);
  }

  public int getLineWidth(int def) {
    return getLineSize(def);
  }

  /**
   * Returns -1 when "colspacing" is absent, as in getColSpacing.
   */
  public int getHorizontalSpacing(double def) {
    return getColSpacing(def);
  }

  public int getVerticalSpacing(double def) {
    return getRowSpacing(def);
  }

  public int resolveWidth(int base, int def) {
    return getWidth(base, def);
  }

  public int resolveHeight(int base, int def) {
    return getHeight(base, def);
  }

  public int getDisplayMode(int def) {
    return getDisplay(def);
  }

  /**
   * Reads "opacity" through getOpacity(float). getAlpha is the getter that reads "alpha".
   */
  public float getFillAlpha(float def) {
    return getOpacity(def);
  }

  /**
   * The trimmed text is parsed with Float.parseFloat; absent, blank or malformed text gives def.
   * There is no range check, so "1.5" returns 1.5.
   */
  public float getOpacity(float def) {
    String value = (String) attributes.get("opacity");
    if (value == null || value.trim().length() == 0) {
      return def;
    }
    try {
      return Float.parseFloat(value.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  /**
   * Scales the opacity to a whole percentage, truncated: "0.5" gives 50 and "1" gives 100. -1
   * serves internally to mean "missing", so any negative stored opacity also returns def.
   */
  public int getOpacity(int def) {
    float value = getOpacity(-1f);
    return value < 0 ? def : (int) (value * 100);
  }

  /**
   * An absent or empty value gives def. Any other text gives true only for "hidden" (trimmed, any
   * letter case), so "visible" and "   " both give false.
   */
  public boolean getOverflowHidden(boolean def) {
    String value = (String) attributes.get("overflow");
    return value == null || value.length() == 0 ? def : value.trim().equalsIgnoreCase("hidden");
  }

  public boolean isOverflowHidden(boolean def) {
    return getOverflowHidden(def);
  }

  /**
   * The value is trimmed and compared ignoring case: "left" gives 1, "right" gives 2, and anything
   * else gives def.
   */
  public int getFloatMode(int def) {
    String value = (String) attributes.get("float");
    if (value != null && value.trim().equalsIgnoreCase("left")) {
      return 1;
    } else if (value != null && value.trim().equalsIgnoreCase("right")) {
      return 2;
    }
    return def;
  }

  public String getProperty(String key) {
    return (String) attributes.get(key);
  }

  public void setProperty(String key, String value) {
    putAttribute(key, value);
  }

  public void putStyle(String key, String value) {
    putAttribute(key, value);
  }

  public void setProperties(HashMap map) {
    putAll(map);
  }

  public void applyStyles(HashMap map) {
    putAll(map);
  }

  /**
   * This and the map getters below return the live attributes map, not a copy, so edits through
   * them change what every getter reads.
   */
  public HashMap getProperties() {
    return attributes;
  }

  public HashMap getPropertyMap() {
    return attributes;
  }

  public HashMap getCssMap() {
    return attributes;
  }

  public HashMap getMap() {
    return attributes;
  }

  public HashMap getStyleMap() {
    return attributes;
  }

  public HashMap getStyles() {
    return attributes;
  }

  public void bindView(HtmlView2 view) {
    setView(view);
  }

  /**
   * Changes the shared textAlignMode, which is not a per-instance setting.
   */
  public void setScaled(boolean scaled) {
    setTextAlignMode(scaled);
  }

  /**
   * Only mode 1 writes "none"; every other mode, 0 included, writes "block". getDisplay therefore
   * reads back 1 or 0.
   */
  public void setDisplayMode(int mode) {
    putAttribute("display", mode == 1 ? "none" : "block");
  }

  public int getSelectColor(int def, boolean view) {
    return CssUtil.parseColor((String) attributes.get("select-color"), def, view);
  }
  public int getButtonBorderColor(int def, boolean view) {
    return CssUtil.parseColor((String) attributes.get("button-border-color"), def, view);
  }
  public int getAccentColor(int def, boolean view) {
    return CssUtil.parseColor((String) attributes.get("accent-color"), def, view);
  }
  public int getFocusBackgroundColor(int def, boolean view) {
    return CssUtil.parseColor((String) attributes.get("background-focus-color"), def, view);
  }
  public int getOutlineColor(int def, boolean view) {
    return getBorderColorFocus(def, view);
  }

  /**
   * Unlike getBorderRadius, the value is parsed as a dimension against the screen width. With a
   * 1080-pixel configured width, "10%" gives 108.
   */
  public int getButtonRadius(int def) {
    return StyleAttributes.parseDimensionWithLimit((String) attributes.get("button-border-radius"), AppConfig2.getInstance().getScreenWidth(), def, true);
  }

  public String getMiddleIcon() {
    return CssUtil.resolveImage((String) attributes.get("middle-icon"));
  }

  public int getMaxVisibleCount(int def) {
    return getShowNumber(def);
  }

  public String getClickBackgroundImage() {
    return getBackgroundClickImage();
  }

  public String getCurrentBackgroundImage() {
    return getBackgroundCurrentImage();
  }

  /**
   * Returns "" when there is no background image.
   */
  public String getNormalBgImage() {
    return getBackgroundImage("");
  }

  public int getImageWidth(int def, int base) {
    return getIconWidth(base, def);
  }

  public int getImageHeight(int def, int base) {
    return getIconHeight(base, def);
  }

  public String getColumns() {
    return getCol();
  }

  public String getMenuLayout() {
    return getLayout();
  }
}
