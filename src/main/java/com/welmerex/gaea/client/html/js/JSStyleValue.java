/*
 * Exposes one view's style to scripts as a Rhino host object. Each jsGet_ accessor reads a
 * hyphenated key such as "font-size" from the bound view's styleMap, and each jsSet_ accessor
 * writes that key back and then pushes it into the view's styleSheet. Most setters push by
 * re-running styleSheet.applyStyles over the whole styleMap, while a few put the value straight
 * into styleSheet.properties. Many setters also clear the view's loaded flag, and most end by
 * sending a RedrawRequest that asks for both layout and repaint. setView must be called first,
 * because every accessor dereferences the bound view.
 */
package com.welmerex.gaea.client.html.js;

import android.util.Log;

import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.html.style.StyleParser;
import com.welmerex.gaea.client.html.view.ReadOnlyView;
import com.welmerex.gaea.client.html.view.HtmlView2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.mozilla.javascript.ScriptableObject;

/**
 * 所有style中所包括js的变量都要在这里添加 use: jsGet_fontSize
 */
public class JSStyleValue extends ScriptableObject {

    /**
     * ScriptableObject is Serializable, so a fixed stream identifier keeps serialized instances
     * compatible while the field layout stays the same.
     */
    private static final long serialVersionUID = 8884238661653828186L;

    /**
     * The element whose style this object mirrors. It stays null until setView runs, and each
     * accessor reads it without a null check, so touching style before binding throws
     * NullPointerException.
     */
    private HtmlView2 view;
    /**
     * Log tag, used when jsSet_height rejects a value.
     */
    public static final String tag = "JSStyleValue";

    /**
     * Rhino takes this as the script-visible class name when the class is registered through
     * defineClass, so scripts see these objects as instances of Style.
     */
    @Override
    public String getClassName() {
        return "Style";
    }

    /**
     * Returns fixed text whatever the current style holds, so printing the object in a script
     * shows no property values.
     */
    @Override
    public String toString() {
        return "[object:style property of dom element]";
    }

    /**
     * Rhino turns jsGet_align into a readable script property "align". Each getter in this run
     * maps the camelCase script name to its hyphenated key and returns whatever styleMap holds for
     * it, so a property that was never set yields what the map returns for a missing key.
     */
    public String jsGet_align() {
        return (String) this.view.styleMap.get("align");
    }

    /**
     * Its setter stores this key without any redraw, so the value read back here may differ from
     * what is currently painted.
     */
    public String jsGet_backgroundClickColor() {
        return (String) this.view.styleMap.get("background-click-color");
    }

    public String jsGet_backgroundColor() {
        return (String) this.view.styleMap.get("background-color");
    }

    public String jsGet_backgroundImage() {
        return (String) this.view.styleMap.get("background-image");
    }

    public String jsGet_backgroundRepeat() {
        return (String) this.view.styleMap.get("background-repeat");
    }

    public String jsGet_border() {
        return (String) this.view.styleMap.get("border");
    }

    public String jsGet_borderBottom() {
        return (String) this.view.styleMap.get("border-bottom");
    }

    public String jsGet_borderBottomColor() {
        return (String) this.view.styleMap.get("border-bottom-color");
    }

    public String jsGet_borderBottomStyle() {
        return (String) this.view.styleMap.get("border-bottom-style");
    }

    public String jsGet_borderBottomWidth() {
        return (String) this.view.styleMap.get("border-bottom-width");
    }

    public String jsGet_borderColor() {
        return (String) this.view.styleMap.get("border-color");
    }

    public String jsGet_borderColorFocus() {
        return (String) this.view.styleMap.get("border-color-focus");
    }

    public String jsGet_borderLeft() {
        return (String) this.view.styleMap.get("border-left");
    }

    public String jsGet_borderLeftColor() {
        return (String) this.view.styleMap.get("border-left-color");
    }

    public String jsGet_borderLeftStyle() {
        return (String) this.view.styleMap.get("border-left-style");
    }

    public String jsGet_borderLeftWidth() {
        return (String) this.view.styleMap.get("border-left-width");
    }

    public String jsGet_borderRight() {
        return (String) this.view.styleMap.get("border-right");
    }

    public String jsGet_borderRightColor() {
        return (String) this.view.styleMap.get("border-right-color");
    }

    public String jsGet_borderRightStyle() {
        return (String) this.view.styleMap.get("border-right-style");
    }

    public String jsGet_borderRightWidth() {
        return (String) this.view.styleMap.get("border-right-width");
    }

    public String jsGet_borderStyle() {
        return (String) this.view.styleMap.get("border-style");
    }

    public String jsGet_borderTop() {
        return (String) this.view.styleMap.get("border-top");
    }

    public String jsGet_borderTopColor() {
        return (String) this.view.styleMap.get("border-top-color");
    }

    public String jsGet_borderTopStyle() {
        return (String) this.view.styleMap.get("border-top-style");
    }

    public String jsGet_borderTopWidth() {
        return (String) this.view.styleMap.get("border-top-width");
    }

    public String jsGet_borderWidth() {
        return (String) this.view.styleMap.get("border-width");
    }

    public String jsGet_bottom() {
        return (String) this.view.styleMap.get("bottom");
    }

    public String jsGet_color() {
        return (String) this.view.styleMap.get("color");
    }

    public String jsGet_display() {
        return (String) this.view.styleMap.get("display");
    }

    public String jsGet_fontSize() {
        return (String) this.view.styleMap.get("font-size");
    }

    public String jsGet_fontStyle() {
        return (String) this.view.styleMap.get("font-style");
    }

    public String jsGet_fontWeight() {
        return (String) this.view.styleMap.get("font-weight");
    }

    /**
     * Returns the string exactly as last stored, unit included, e.g. "120px", because jsSet_height
     * stores the original text rather than the stripped number.
     */
    public String jsGet_height() {
        return (String) this.view.styleMap.get("height");
    }

    public String jsGet_left() {
        return (String) this.view.styleMap.get("left");
    }

    public String jsGet_lineHeight() {
        return (String) this.view.styleMap.get("line-height");
    }

    public String jsGet_margin() {
        return (String) this.view.styleMap.get("margin");
    }

    public String jsGet_marginBottom() {
        return (String) this.view.styleMap.get("margin-bottom");
    }

    public String jsGet_marginLeft() {
        return (String) this.view.styleMap.get("margin-left");
    }

    public String jsGet_marginRight() {
        return (String) this.view.styleMap.get("margin-right");
    }

    public String jsGet_marginTop() {
        return (String) this.view.styleMap.get("margin-top");
    }

    /**
     * Paired with jsGet_minBackgroundColor. The setters for both keys skip applyStyles and the
     * redraw and write straight into styleSheet.properties.
     */
    public String jsGet_maxBackgroundColor() {
        return (String) this.view.styleMap.get("max-background-color");
    }

    public String jsGet_minBackgroundColor() {
        return (String) this.view.styleMap.get("min-background-color");
    }

    public String jsGet_padding() {
        return (String) this.view.styleMap.get("padding");
    }

    public String jsGet_paddingBottom() {
        return (String) this.view.styleMap.get("padding-bottom");
    }

    public String jsGet_paddingLeft() {
        return (String) this.view.styleMap.get("padding-left");
    }

    public String jsGet_paddingRight() {
        return (String) this.view.styleMap.get("padding-right");
    }

    public String jsGet_paddingTop() {
        return (String) this.view.styleMap.get("padding-top");
    }

    /**
     * The preview keys read here are stored by setters that call applyStyles but send no
     * RedrawRequest.
     */
    public String jsGet_previewbackgroundColor() {
        return (String) this.view.styleMap.get("previewbackground-color");
    }

    public String jsGet_previewbackgroundImage() {
        return (String) this.view.styleMap.get("previewbackground-image");
    }

    public String jsGet_previewcolor() {
        return (String) this.view.styleMap.get("previewcolor");
    }

    public String jsGet_previewfontSize() {
        return (String) this.view.styleMap.get("previewfont-size");
    }

    public String jsGet_right() {
        return (String) this.view.styleMap.get("right");
    }

    public String jsGet_textAlign() {
        return (String) this.view.styleMap.get("text-align");
    }

    public String jsGet_textDecoration() {
        return (String) this.view.styleMap.get("text-decoration");
    }

    public String jsGet_top() {
        return (String) this.view.styleMap.get("top");
    }

    public String jsGet_verticalAlign() {
        return (String) this.view.styleMap.get("vertical-align");
    }

    public String jsGet_visibility() {
        return (String) this.view.styleMap.get("visibility");
    }

    public String jsGet_width() {
        return (String) this.view.styleMap.get("width");
    }

    /**
     * Each setter updates styleMap first, so applyStyles, which receives the whole map, sees the
     * new value together with every earlier one. The loaded flag is cleared before refreshView, so
     * it is already false when the redraw request is handled. The request sets both needLayout and
     * needRepaint, so the refresh covers layout as well as painting.
     */
    public void jsSet_align(String value) {
        this.view.styleMap.put("align", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        this.view.setLoaded(false);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    /**
     * Skips applyStyles and writes the key directly into styleSheet.properties alongside styleMap,
     * so the sheet gets the value without reprocessing the rest of the map.
     */
    public void jsSet_backgroundClickColor(String value) {
        this.view.styleMap.put("background-click-color", value);
        this.view.styleSheet.properties.put("background-click-color", value);
        this.view.setLoaded(false);
        // 颜色及状态不刷新
    }

    /**
     * Unlike jsSet_align, this writes the color straight into styleSheet.properties rather than
     * re-running applyStyles, yet it still requests a full layout and repaint.
     */
    public void jsSet_backgroundColor(String value) {
        this.view.styleMap.put("background-color", value);
        this.view.styleSheet.properties.put("background-color", value);
        this.view.setLoaded(false);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    /**
     * No jsGet_ accessor for this key exists in this class. The value is kept in styleMap and
     * styleSheet.properties and is pushed to the screen with a full redraw.
     */
    public void jsSet_backgroundCurrentColor(String value) {
        this.view.styleMap.put("background-current-color", value);
        this.view.styleSheet.properties.put("background-current-color", value);
        this.view.setLoaded(false);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    /**
     * Clears the loaded flag before redrawing, unlike jsSet_backgroundRepeat below, which leaves
     * the flag as it was.
     */
    public void jsSet_backgroundImage(String value) {
        this.view.styleMap.put("background-image", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        this.view.setLoaded(false);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_backgroundRepeat(String value) {
        this.view.styleMap.put("background-repeat", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    /**
     * Stores only the "border" key. Side-specific keys such as "border-bottom" keep their own
     * entries, and applyStyles decides how the shorthand and those entries combine.
     */
    public void jsSet_border(String value) {
        this.view.styleMap.put("border", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderBottom(String value) {
        this.view.styleMap.put("border-bottom", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderBottomColor(String value) {
        this.view.styleMap.put("border-bottom-color", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderBottomStyle(String value) {
        this.view.styleMap.put("border-bottom-style", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderBottomWidth(String value) {
        this.view.styleMap.put("border-bottom-width", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    /**
     * Among the border setters, only this one and jsSet_borderColorFocus clear the loaded flag
     * before the redraw.
     */
    public void jsSet_borderColor(String value) {
        this.view.styleMap.put("border-color", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        this.view.setLoaded(false);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderColorFocus(String value) {
        this.view.styleMap.put("border-color-focus", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        this.view.setLoaded(false);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderLeft(String value) {
        this.view.styleMap.put("border-left", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderLeftColor(String value) {
        this.view.styleMap.put("border-left-color", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderLeftStyle(String value) {
        this.view.styleMap.put("border-left-style", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderLeftWidth(String value) {
        this.view.styleMap.put("border-left-width", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderRight(String value) {
        this.view.styleMap.put("border-right", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderRightColor(String value) {
        this.view.styleMap.put("border-right-color", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderRightStyle(String value) {
        this.view.styleMap.put("border-right-style", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderRightWidth(String value) {
        this.view.styleMap.put("border-right-width", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderStyle(String value) {
        this.view.styleMap.put("border-style", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderTop(String value) {
        this.view.styleMap.put("border-top", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderTopColor(String value) {
        this.view.styleMap.put("border-top-color", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderTopStyle(String value) {
        this.view.styleMap.put("border-top-style", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderTopWidth(String value) {
        this.view.styleMap.put("border-top-width", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_borderWidth(String value) {
        this.view.styleMap.put("border-width", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    /**
     * The position setters bottom, left, right and top reapply styles and redraw, but they leave
     * the loaded flag as it is.
     */
    public void jsSet_bottom(String value) {

        this.view.styleMap.put("bottom", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    /**
     * Color, font-size, line-height, text-align and vertical-align setters clear the loaded flag.
     * The font-style, font-weight and text-decoration setters do not.
     */
    public void jsSet_color(String value) {
        this.view.styleMap.put("color", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        this.view.setLoaded(false);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    /**
     * style js 字符串接口的set， 格式为：： js.style.display --> none 基类标签
     */
    public void jsSet_display(String value) {
        // 有变才修改显示...
        int nowDisplay = 0;
        // nowDisplay encodes the request as 1 for "none", compared case-insensitively, and 0 for
        // every other value, null included, so "block", "inline" and "" all collapse to 0.
        if (value != null && value.equalsIgnoreCase("none")) {
            nowDisplay = 1;
        }

        // The condition below goes ahead whenever this returns -1, the same value passed in, or
        // any value different from nowDisplay.
        int styleDisplay = this.view.styleSheet.getDisplay(-1);
        // Example: if the sheet reports 1 and the script sets "NONE", nowDisplay is 1, the values
        // match and nothing happens. If the sheet reports 0 and the script switches from "block"
        // to "inline", both map to 0, so that change is skipped too and jsGet_display keeps
        // returning the old string.
        if (styleDisplay == -1 || styleDisplay != nowDisplay) { // 有变才修改显示
            this.view.setLoaded(false);
            // The raw value is stored as given, so jsGet_display returns the script's string, not
            // the 0/1 code.
            this.view.styleMap.put("display", value);

            this.view.styleSheet.applyStyles(this.view.styleMap);

            RedrawRequest re = new RedrawRequest();
            re.needLayout = true;
            re.needRepaint = true;
            this.view.refreshView(re);
        }
    }

    public void jsSet_fontSize(String value) {
        this.view.styleMap.put("font-size", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        this.view.setLoaded(false);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_fontStyle(String value) {
        this.view.styleMap.put("font-style", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_fontWeight(String value) {
        this.view.styleMap.put("font-weight", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_height(String value) {

        // This is validation only. The value must be non-empty and, after a "px" or "%" unit is
        // removed, must parse as a whole int; otherwise the method returns without touching the
        // style.
        try {
            if (value != null && value.length() > 0) {
                String tmp = value;
                // indexOf("px") > 0 needs at least one character before "px", and replace then
                // strips every "px". Trace: "120px" gives "120" and passes, "50%" gives "50" and
                // passes, "12.5px" gives "12.5" and fails, and "auto" and "px" both fail.
                if (value.indexOf("px") > 0)
                    tmp = value.replace("px", "");
                else if (value.endsWith("%"))
                    tmp = value.replace("%", "");
                // The parsed number is discarded, because only whether parseInt throws matters
                // here. Negative values such as "-20" pass, and so do plain numbers with no unit.
                Integer.parseInt(tmp);
            } else {
                // Null or empty input is ignored silently, with no log entry and no redraw.
                return;
            }
        } catch (NumberFormatException e) {
            // A rejected value is only logged. The script sees no exception and the old height
            // stays in place.
            Log.e(tag, "jsSet_height():String can not be parsed to Integer!");
            return;
        }

        // view types 71 and 73 keep their height
        if (71 != this.view.getType()
                && 73 != this.view.getType()) {
            // The original string, unit included, is stored, not the stripped number in tmp.
            this.view.styleMap.put("height", value);
            this.view.styleSheet.applyStyles(this.view.styleMap);
            this.view.setLoaded(false);

            RedrawRequest re = new RedrawRequest();
            re.needLayout = true;
            re.needRepaint = true;
            this.view.refreshView(re);
        }
    }

    public void jsSet_left(String value) {
        this.view.styleMap.put("left", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_lineHeight(String value) {
        this.view.styleMap.put("line-height", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        this.view.setLoaded(false);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    /**
     * The margin and padding setters all reapply styles and redraw without clearing the loaded
     * flag.
     */
    public void jsSet_margin(String value) {
        this.view.styleMap.put("margin", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_marginBottom(String value) {
        this.view.styleMap.put("margin-bottom", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);

        // jsSet_marginBottom is the only setter that follows refreshView with requestRefresh, so a
        // bottom-margin change triggers both calls, in that order.
        this.view.requestRefresh();
    }

    public void jsSet_marginLeft(String value) {
        this.view.styleMap.put("margin-left", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_marginRight(String value) {
        this.view.styleMap.put("margin-right", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_marginTop(String value) {
        this.view.styleMap.put("margin-top", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;

        this.view.refreshView(re);

    }

    /**
     * Like jsSet_backgroundClickColor, the value goes into styleMap and styleSheet.properties and
     * the loaded flag is cleared. Nothing is redrawn here, so the change shows up only at a later
     * redraw.
     */
    public void jsSet_maxBackgroundColor(String value) {
        this.view.styleMap.put("max-background-color", value);
        this.view.styleSheet.properties.put("max-background-color", value);
        this.view.setLoaded(false);
    }

    public void jsSet_minBackgroundColor(String value) {
        this.view.styleMap.put("min-background-color", value);
        this.view.styleSheet.properties.put("min-background-color", value);
        this.view.setLoaded(false);
    }

    public void jsSet_padding(String value) {
        this.view.styleMap.put("padding", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_paddingBottom(String value) {
        this.view.styleMap.put("padding-bottom", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_paddingLeft(String value) {
        this.view.styleMap.put("padding-left", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_paddingRight(String value) {
        this.view.styleMap.put("padding-right", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_paddingTop(String value) {
        this.view.styleMap.put("padding-top", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    /**
     * The preview setters reapply the whole map and clear the loaded flag, but they send no
     * RedrawRequest.
     */
    public void jsSet_previewbackgroundColor(String value) {
        this.view.styleMap.put("previewbackground-color", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        this.view.setLoaded(false);
    }

    public void jsSet_previewbackgroundImage(String value) {
        this.view.styleMap.put("previewbackground-image", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        this.view.setLoaded(false);
    }

    public void jsSet_previewcolor(String value) {
        this.view.styleMap.put("previewcolor", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        this.view.setLoaded(false);
    }

    public void jsSet_previewfontSize(String value) {
        this.view.styleMap.put("previewfont-size", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        this.view.setLoaded(false);
    }

    /**
     * This setter and the following rfontSize, riconfontSize, ricontextcolor and sndcolor setters
     * have no getters in this class. Each writes straight into styleSheet.properties, clears the
     * loaded flag and then requests a full layout and repaint.
     */
    public void jsSet_rcolor(String value) {
        this.view.styleMap.put("rcolor", value);
        this.view.styleSheet.properties.put("rcolor", value);
        this.view.setLoaded(false);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_rfontSize(String value) {
        this.view.styleMap.put("rfont-size", value);
        this.view.styleSheet.properties.put("rfont-size", value);
        this.view.setLoaded(false);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_riconfontSize(String value) {
        this.view.styleMap.put("riconfont-size", value);
        this.view.styleSheet.properties.put("riconfont-size", value);
        this.view.setLoaded(false);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_ricontextcolor(String value) {
        this.view.styleMap.put("ricontextcolor", value);
        this.view.styleSheet.properties.put("ricontextcolor", value);
        this.view.setLoaded(false);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_right(String value) {
        this.view.styleMap.put("right", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_sndcolor(String value) {
        this.view.styleMap.put("sndcolor", value);
        this.view.styleSheet.properties.put("sndcolor", value);
        this.view.setLoaded(false);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_textAlign(String value) {
        this.view.styleMap.put("text-align", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        this.view.setLoaded(false);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_textDecoration(String value) {
        this.view.styleMap.put("text-decoration", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_top(String value) {
        this.view.styleMap.put("top", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void jsSet_verticalAlign(String value) {
        this.view.styleMap.put("vertical-align", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        this.view.setLoaded(false);
        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;

        this.view.refreshView(re);
    }

    /**
     * Unlike jsSet_display, this has no change check, so every assignment reapplies styles and
     * redraws, even when the value is the same.
     */
    public void jsSet_visibility(String value) {
        this.view.styleMap.put("visibility", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    /**
     * Unlike jsSet_height, width is stored with no validation and no view-type check, so any
     * string, null included, goes into styleMap.
     */
    public void jsSet_width(String value) {
        this.view.styleMap.put("width", value);
        this.view.styleSheet.applyStyles(this.view.styleMap);
        this.view.setLoaded(false);

        RedrawRequest re = new RedrawRequest();
        re.needLayout = true;
        re.needRepaint = true;
        this.view.refreshView(re);
    }

    public void setStyle(String style, boolean simple, boolean isRefresh) {
        // A null or blank string returns at once, so isRefresh is ignored and nothing is redrawn.
        if (style == null || style.trim().length() == 0)
            return;

        // A scratch map for the parsed pairs. It is separate from view.styleMap despite having the
        // same name.
        HashMap<String, String> styleMap = new HashMap<String, String>();

        // StyleParser.parse fills the scratch map from the string, and the simple flag is passed
        // through unchanged.
        StyleParser.parse(style, styleMap, simple);
        // When parsing yields no pairs, the style sheet and the loaded flag are left as they were,
        // but the refresh step below still runs if isRefresh asks for it.
        if (styleMap.size() > 0) {
            Map.Entry<String, String> entry;
            String key;
            String value;
            for (Iterator<?> iter = styleMap.entrySet().iterator(); iter
                    .hasNext();) {
                entry = (Map.Entry<String, String>) iter.next();
                key = (String) entry.getKey();
                value = (String) entry.getValue();

                // Parsed pairs go only into the style sheet through putStyle. view.styleMap is not
                // updated, so the jsGet_ accessors keep returning what that map held before.
                this.view.styleSheet.putStyle(key, value);
            }
            // applyStyles runs once, after all pairs are in the sheet, and it is given the view's
            // own styleMap rather than the scratch map.
            this.view.styleSheet.applyStyles(this.view.styleMap);
            this.view.setLoaded(false);

            styleMap.clear();
        }

        // With isRefresh false, the sheet is updated but no RedrawRequest is sent.
        if (isRefresh) {

            RedrawRequest re = new RedrawRequest();
            re.needLayout = true;
            re.needRepaint = true;
            // Only this method checks view for null and skips ReadOnlyView instances. The jsSet_
            // accessors above redraw any bound view, whatever its kind.
            if (view != null && !(view instanceof ReadOnlyView))
                this.view.refreshView(re);

        }
    }

    /**
     * Binds the view that every accessor reads and writes. Calling it again points this object at
     * another view, and the next access uses the new one.
     */
    public void setView(HtmlView2 view) {
        this.view = view;
    }
}
