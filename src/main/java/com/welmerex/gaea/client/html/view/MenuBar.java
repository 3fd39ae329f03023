/*
 * Draws a bar of up to ten top-level menu cells, each with an icon, text, optional tooltip and an
 * optional popup of sub-items, built from the view's child markup nodes. The constructor reads a
 * style rule, the node's attributes and the child items; onLayout fixes the font and cell height;
 * the first onDraw applies the view stylesheet and lays out the cells. A touch-down marks the
 * pressed cell, and touch-up stores a MenuClickAction that isScrollable() then carries out:
 * showing a bound view, opening or closing the popup, or opening a link. Popup open and close are
 * animated by handler messages sent on every redraw while isAnimating is set. setMenuXml and
 * insertMenuXml rebuild or extend the items at runtime and clear the loaded flags so the next draw
 * lays them out again.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.HtmlParser;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.util.ArrayList;
import java.util.Iterator;

public class MenuBar extends HtmlView2 {
    /**
     * Top-level items in display order; each MenuItem holds its own subItems list. Layout and
     * tooltips use at most the first ten entries.
     */
    public ArrayList menuItems = new ArrayList();
    /**
     * Image drawn over the whole bar after the background colour, filled from the background-image
     * style.
     */
    ImageHolder backgroundStyle = new ImageHolder();
    /**
     * Holds the overlay image; onDraw paints it across the bar after the cell highlights. When it
     * has no drawable and is not marked none, the packaged overlay resource is used instead.
     */
    ImageHolder clickStyleHolder = new ImageHolder();
    /**
     * Cell background image for cells that are neither pressed nor selected, and the fallback for
     * the other two states.
     */
    ImageHolder normalStyleHolder = new ImageHolder();
    /**
     * Filled from the menu click background image and drawn behind pressed top-level cells.
     */
    ImageHolder submenuNormalStyle = new ImageHolder();
    /**
     * Filled from the menu current background image and drawn behind the selected top-level cell.
     */
    ImageHolder submenuCurrentStyle = new ImageHolder();
    /**
     * Index of the top-level item whose popup this bar has open, or -1. The touch handlers compare
     * it with the tapped index to tell a second tap on the same item from a tap on another one.
     */
    public int currentItemIndex = -1;
    /**
     * Kept in step by selectItem, setMenuXml and insertMenuXml; insertMenuXml shifts it when items
     * are inserted in front of it.
     */
    public int selectedItemIndex = -1;
    /**
     * Lazily loaded packaged overlay, cached after the first draw that needs it.
     */
    public Drawable overlayDrawable;
    final int maxVisibleItems = 100;
    final int itemsPerRow = 5;
    /**
     * Raw cell-type attribute, default "mix". Row sizing and popup layout test this string on
     * their own, apart from cellType2.
     */
    private String cellType;
    /**
     * Guards the one-time binding of items to views by ensureSubMenuPages and bindSubMenuPages.
     * Both loaders clear it so a rebuilt item list is bound again.
     */
    private boolean stylesLoaded = false;
    private String normalStyle;
    private String clickStyle;
    private String currentStyle;
    private int styleRes;
    /**
     * Added to row heights in measureItemSize; 12 scaled units.
     */
    private int horizontalPadding = AppUtil.scaleSize(12);
    /**
     * Gap between icon, text and cell edges in the popup layouts, and three of them in mixed-cell
     * heights; 4 scaled units.
     */
    private int verticalPadding = AppUtil.scaleSize(4);
    /**
     * Zero means no background fill is drawn.
     */
    int backgroundColor;
    int menuColor;
    int menuClickColor;
    int menuCurrentColor;
    int menuBackgroundClickColor;
    int menuBackgroundCurrentColor;
    /**
     * Raw submenu colours from the style rule; applyMenuStyles resolves them against the
     * stylesheet into the matching *Value fields, which are the ones drawing reads.
     */
    public int submenuBackgroundColor;
    public int submenuBackgroundClickColor;
    public int submenuBackgroundCurrentColor;
    public int submenuBackgroundColorValue;
    public int submenuBackgroundClickColorValue;
    public int submenuBackgroundCurrentColorValue;
    /**
     * Refreshed from textFont on every measureItemSize call; the popup layouts read it afterwards.
     */
    int textHeight = 0;
    TextStyle textFont;
    /**
     * Set by touch-up when a tap should open a popup; isScrollable copies it into
     * currentItemIndex.
     */
    int pressedItemIndex = 0;
    int pressedSubIndex = 0;
    /**
     * Last top-level item looked at by the touch-up loop; the stored action runs against it later.
     */
    MenuItem pressedItem = null;
    MenuItem pressedSubItem = null;
    /**
     * Decision made in touch-up and carried out later by isScrollable.
     */
    MenuClickAction clickAction;
    /**
     * Per-frame change in popup height, one fifth of animationDistance.
     */
    int animationStep;
    int animationTarget;
    /**
     * Full height of the popup the animation is heading for or leaving.
     */
    int animationDistance;
    int animationFrames;
    /**
     * Popup y before the animation starts, taken from the laid-out popup rectangle.
     */
    int animationStart;
    boolean isAnimating;
    /**
     * True while the popup is closing; it selects the message code sent on each frame.
     */
    boolean animationHiding;
    /**
     * Receives one message per animation frame from sendRedrawMessage, hideMenu and setExpanded.
     */
    Handler animationHandler;
    /**
     * Decides how icon and text share a cell: icon only, text only or both.
     */
    MenuCellType cellType2;
    /**
     * MENUBARLAYOUT_V shows the popup as a vertical list; MENUBARLAYOUT_H shows it as a grid of up
     * to five cells per row.
     */
    MenuBarLayout layoutType;
    public boolean isMenuOpen;
    /**
     * Rectangle of the popup in page coordinates, not of the bar; zero width or height means no
     * popup is drawn.
     */
    Rect2 menuBarRect;
    /**
     * Bounds of the small triangle between the popup and the bar.
     */
    Rect2 menuIndicator;
    private String backgroundCss;
    private String submenuCss;
    /**
     * Painter settings shared by the tooltips; onDraw fills it from the stylesheet on first draw.
     */
    public CellBorderPainter menuBarEffect;
    /**
     * Icon width used in cells; onLayout replaces it with the stylesheet value.
     */
    private int menuBarMinWidth;
    private int menuBarMinHeight;
    private int iconWidth;
    private int iconHeight;
    /**
     * True when the popup opens below the bar because there was no room above it.
     */
    boolean isPopupBelow;

    public MenuBar(HtmlNode parent) {
        super(parent);
        this.submenuCss = "";
        this.submenuCss = "";
        this.animationHandler = new MenuBarHandler(this);
        this.clickAction = MenuClickAction.NOCLICK;
        this.layoutType = MenuBarLayout.MENUBARLAYOUT_V;
        this.isMenuOpen = false;
        this.menuIndicator = new Rect2();
        this.menuBarRect = new Rect2();
        this.backgroundCss = "";
        this.menuBarEffect = new CellBorderPainter();
        this.cellType2 = MenuCellType.MENUCELLTYPE_MIX;
        this.isAnimating = false;
        this.animationHiding = false;
        this.animationTarget = 0;
        this.animationDistance = 0;
        this.animationStart = 0;
        this.animationFrames = 0;
        this.animationStep = 0;
        this.menuBarMinWidth = AppUtil.scaleSize(24);
        this.menuBarMinHeight = AppUtil.scaleSize(24);
        this.iconWidth = AppUtil.scaleSize(24);
        this.iconHeight = AppUtil.scaleSize(24);
        // Style rule first, then the node attributes, so a show type or layout given on the node
        // overrides the one from the rule.
        this.loadMenuStyles();
        this.loadMenuAttributes();
        // Items are read last, after the cell type and layout are known.
        this.loadMenuItems();
        // The page hands touches on the open popup, which lies outside the bar, to its menu bar.
        this.getPage().menuBar = this;
    }

    /**
     * Fills colours, icon size, images, cell type and layout from the shared style rule found by
     * this node's class. With no matching rule every field keeps its constructor default.
     */
    private void loadMenuStyles() {
        AttrMap attrs = this.getAttributes();
        // The class name comes from an attribute id; an empty string is used when the attribute is
        // missing.
        String myclass = attrs.getString(203, "");
        ViewStyle viewStyle = StyleManager.getInstance().findStyleRule(16, this.getPage().appId, myclass);
        if (viewStyle != null) {
            this.backgroundColor = viewStyle.style.getBackgroundColor(0, true);
            this.menuColor = viewStyle.style.getColorByKey(0, false, "menu-color");
            this.menuClickColor = viewStyle.style.getColorByKey(0, false, "menu-click-color");
            this.menuCurrentColor = viewStyle.style.getColorByKey(0, false, "menu-current-color");
            // The click and current background colours default to a non-zero value, so pressed and
            // selected cells still get a highlight when the rule leaves them out.
            this.menuBackgroundClickColor = viewStyle.style.getColorByKey(-16777216, true, "menu-background-click-color");
            this.submenuBackgroundColor = viewStyle.style.getColorByKey(0, true, "submenu-background-color");
            this.submenuBackgroundClickColor = viewStyle.style.getColorByKey(0, true, "submenu-background-click-color");
            this.submenuBackgroundCurrentColor = viewStyle.style.getColorByKey(0, true, "submenu-background-current-color");
            // Falls back to the 24-unit scaled size set in the constructor.
            this.iconWidth = viewStyle.style.getIconWidth(this.iconWidth, 0);
            this.iconHeight = viewStyle.style.getIconHeight(this.iconHeight, 0);
            this.menuBackgroundCurrentColor = viewStyle.style.getColorByKey(-16777216, true, "menu-background-current-color");
            this.backgroundCss = viewStyle.style.getBackgroundImage("");
            // Images are parsed only for non-empty values, so an empty property leaves the holder
            // as it was.
            if (this.backgroundCss != null && this.backgroundCss.length() > 0) {
                AppUtil.parseImage(this.backgroundCss, this.backgroundStyle, this, null);
            }

            this.normalStyle = viewStyle.style.getMenuBackgroundImage();
            if (this.normalStyle != null && this.normalStyle.length() > 0) {
                AppUtil.parseImage(this.normalStyle, this.normalStyleHolder, this, null);
            }

            this.submenuCss = viewStyle.style.getMenuClickBackgroundImage();
            if (this.submenuCss != null && this.submenuCss.length() > 0) {
                AppUtil.parseImage(this.submenuCss, this.submenuNormalStyle, this, null);
            }

            this.clickStyle = viewStyle.style.getMenuCurrentBackgroundImage();
            if (this.clickStyle != null && this.clickStyle.length() > 0) {
                AppUtil.parseImage(this.clickStyle, this.submenuCurrentStyle, this, null);
            }

            this.currentStyle = viewStyle.style.getOverlayImage();
            if (this.currentStyle != null && this.currentStyle.length() > 0) {
                AppUtil.parseImage(this.currentStyle, this.clickStyleHolder, this, null);
            }

            // Case-insensitive match: "icon" gives an image-only cell, "text" a text-only cell,
            // and any other non-null value a mixed cell. Null keeps the current type.
            String cellType = viewStyle.style.getShowType();
            if (cellType != null) {
                if (cellType.equalsIgnoreCase("icon")) {
                    this.cellType2 = MenuCellType.MENUCELLTYPE_IMAGE;
                } else if (cellType.equalsIgnoreCase("text")) {
                    this.cellType2 = MenuCellType.MENUCELLTYPE_TEXT;
                } else {
                    this.cellType2 = MenuCellType.MENUCELLTYPE_MIX;
                }
            }

            // Only "vertical" selects the vertical popup; any other non-null value selects the
            // grid.
            String layoutType = viewStyle.style.getMenuLayout();
            if (layoutType != null) {
                if (layoutType.equalsIgnoreCase("vertical")) {
                    this.layoutType = MenuBarLayout.MENUBARLAYOUT_V;
                } else {
                    this.layoutType = MenuBarLayout.MENUBARLAYOUT_H;
                }
            }
        }

    }

    /**
     * Reads the id, the raw cell-type string and the cell and layout overrides from this node's
     * attributes.
     */
    private void loadMenuAttributes() {
        // Attributes are read in before getAttributes is used below.
        this.readAttributes();
        AttrMap attrs = this.getAttributes();
        this.id = attrs.getString(228, "");
        this.cellType = attrs.getString(734, "mix");
        String cellType = attrs.getString(663, "");
        // An empty or unknown value leaves cellType2 as the style rule set it; only the three
        // exact words, ignoring case, change it.
        if (cellType.equalsIgnoreCase("icon")) {
            this.cellType2 = MenuCellType.MENUCELLTYPE_IMAGE;
        } else if (cellType.equalsIgnoreCase("text")) {
            this.cellType2 = MenuCellType.MENUCELLTYPE_TEXT;
        } else if (cellType.equalsIgnoreCase("mix")) {
            this.cellType2 = MenuCellType.MENUCELLTYPE_MIX;
        }

        String layoutType = attrs.getString(666, "");
        if (layoutType.equalsIgnoreCase("vertical")) {
            this.layoutType = MenuBarLayout.MENUBARLAYOUT_V;
        } else if (layoutType.equalsIgnoreCase("horizontal") || layoutType.equalsIgnoreCase("horzontal")) {
            this.layoutType = MenuBarLayout.MENUBARLAYOUT_H;
        }

    }

    /**
     * Rebuilds menuItems from this node's children, one MenuItem per child and one sub-item per
     * grandchild; deeper nesting is not read. Afterwards at most one top-level item is selected
     * (the last one marked, or the first item when none is), and at most one sub-item across the
     * whole menu.
     */
    private void loadMenuItems() {
        this.menuItems.clear();
        int count = this.node.getChildCount();
        int topSelectedIndex = -1;
        int subSelectedIndex = -1;
        int subSelectedParentIndex = -1;

        int i;
        for (i = 0; i < count; ++i) {
            // Each child node becomes a top-level item whatever its tag.
            HtmlNode item = this.node.getChild(i);
            AttrMap itemAttr = item.getAttributes();
            MenuItem mi = new MenuItem();
            mi.id = itemAttr.getString(228, "");
            mi.text = itemAttr.getString(251, "");
            mi.bindPage = itemAttr.getString(714, "");
            mi.href = itemAttr.getString(216, "");
            mi.name = itemAttr.getString(200, "");
            mi.target = AppUtil.parseTarget(itemAttr.getString(234, ""));
            mi.iconUrl = itemAttr.getString(258, "");
            // The icon URL string is kept on the item as well as parsed into its image holder.
            AppUtil.parseImage(mi.iconUrl, mi.icon, this, null);
            mi.clickIconUrl = itemAttr.getString(279, "");
            AppUtil.parseImage(mi.clickIconUrl, mi.clickIcon, this, null);
            mi.currentIconUrl = itemAttr.getString(665, "");
            AppUtil.parseImage(mi.currentIconUrl, mi.currentIcon, this, null);
            mi.selected = itemAttr.getBoolean(232, false);
            // A later marked item overwrites the index, so the last one marked wins.
            if (mi.selected) {
                topSelectedIndex = i;
            }

            String isTip = itemAttr.getString(680, "");
            // Only the exact word "true", in any case, turns the tooltip on.
            if (isTip.equalsIgnoreCase("true")) {
                mi.showTip = true;
            } else {
                mi.showTip = false;
            }

            String tipText = itemAttr.getString(681, "");
            mi.tip.setText(tipText);
            mi.style = itemAttr.getString(238, "");
            // Text-align and unit modes are set before the inline style is parsed.
            mi.cssStyle.setTextAlignMode(this.isScaled());
            mi.cssStyle.setUnitMode(this.getDisplayMode());
            if (mi.style.length() > 0) {
                // The inline style is split on ';' and each piece on its first ':'. For
                // "color:red;background-image:url(a.png)" this sets color to "red" and
                // background-image to "url(a.png)"; pieces with no colon are skipped.
                ArrayList j = AppUtil.split(mi.style, ';');

                String value;
                int index;
                int j1;
                for (j1 = 0; j1 < j.size(); ++j1) {
                    value = (String) j.get(j1);
                    index = value.indexOf(":");
                    if (index >= 0) {
                        String k = value.substring(0, index);
                        String cssValue = value.substring(index + 1);
                        mi.cssStyle.setProperty(k, cssValue);
                    }
                }
            }

            // Background images are read after the inline style is applied, so they can come from
            // it.
            AppUtil.parseImage(mi.cssStyle.getBackgroundImage(""), mi.backgroundImage, this, null);
            AppUtil.parseImage(mi.cssStyle.getClickBackgroundImage(), mi.clickBackgroundImage, this, null);
            AppUtil.parseImage(mi.cssStyle.getCurrentBackgroundImage(), mi.currentBackgroundImage, this, null);

            int j;
            for (j = 0; j < item.getChildCount(); ++j) {
                HtmlNode subitem = item.getChild(j);
                AttrMap subitemAttr = subitem.getAttributes();
                MenuItem smi = new MenuItem();
                smi.selected = subitemAttr.getBoolean(232, false);
                // The last marked sub-item anywhere in the menu wins; its parent's index is kept
                // with it.
                if (smi.selected) {
                    subSelectedParentIndex = i;
                    subSelectedIndex = j;
                }

                smi.id = subitemAttr.getString(228, "");
                smi.text = subitemAttr.getString(251, "");
                smi.href = subitemAttr.getString(216, "");
                smi.bindPage = subitemAttr.getString(714, "");
                smi.name = subitemAttr.getString(200, "");
                smi.target = AppUtil.parseTarget(subitemAttr.getString(234, ""));
                AppUtil.parseImage(subitemAttr.getString(258, ""), smi.icon, this, null);
                AppUtil.parseImage(subitemAttr.getString(279, ""), smi.clickIcon, this, null);
                AppUtil.parseImage(subitemAttr.getString(665, ""), smi.currentIcon, this, null);
                smi.style = subitemAttr.getString(238, "");
                smi.cssStyle.setTextAlignMode(this.isScaled());
                smi.cssStyle.setUnitMode(this.getDisplayMode());
                if (smi.style.length() > 0) {
                    ArrayList k = AppUtil.split(smi.style, ';');

                    int index;
                    for (int k1 = 0; k1 < k.size(); ++k1) {
                        String subvalue = (String) k.get(k1);
                        index = subvalue.indexOf(":");
                        if (index >= 0) {
                            String subk = subvalue.substring(0, index);
                            String subCssValue = subvalue.substring(index + 1);
                            smi.cssStyle.setProperty(subk, subCssValue);
                        }
                    }
                }

                AppUtil.parseImage(smi.cssStyle.getBackgroundImage(""), smi.backgroundImage, this, null);
                AppUtil.parseImage(smi.cssStyle.getClickBackgroundImage(), smi.clickBackgroundImage, this, null);
                AppUtil.parseImage(smi.cssStyle.getCurrentBackgroundImage(), smi.currentBackgroundImage, this, null);
                mi.subItems.add(smi);
            }

            this.menuItems.add(mi);
        }

        // Clears every other top-level selection so only the chosen item stays selected.
        if (topSelectedIndex != -1) {
            for (i = 0; i < this.menuItems.size(); ++i) {
                MenuItem menuItem = (MenuItem) this.menuItems.get(i);
                if (i != topSelectedIndex) {
                    menuItem.selected = false;
                }
            }
        } else if (this.menuItems.size() > 0) {
            ((MenuItem) this.menuItems.get(0)).selected = true;
        }

        // Keeps only the chosen sub-item selected under its parent and clears every sub-item under
        // all the other items.
        if (subSelectedIndex != -1) {
            for (i = 0; i < this.menuItems.size(); ++i) {
                MenuItem menuItem = (MenuItem) this.menuItems.get(i);
                if (i == subSelectedParentIndex) {
                    for (int j = 0; j < menuItem.subItems.size(); ++j) {
                        MenuItem sub = (MenuItem) menuItem.subItems.get(j);
                        if (j != subSelectedIndex) {
                            sub.selected = false;
                        }
                    }
                } else {
                    for (int j = 0; j < menuItem.subItems.size(); ++j) {
                        MenuItem sub = (MenuItem) menuItem.subItems.get(j);
                        sub.selected = false;
                    }
                }
            }
        }

    }

    /**
     * Runs once per load from onDraw. Each colour is looked up in this view's stylesheet with the
     * style rule value as the default, so the stylesheet wins where both set it. Images are parsed
     * again and their drawables fetched through the shared image loader.
     */
    private void applyMenuStyles() {
        ImageLoader2 imgLoader = GaeaManager.viewManager;
        this.backgroundColor = this.styleSheet.getBackgroundColor(this.backgroundColor, true);
        this.menuColor = this.styleSheet.getColorByKey(this.menuColor, false, "menu-color");
        this.menuClickColor = this.styleSheet.getColorByKey(this.menuClickColor, false, "menu-click-color");
        this.menuCurrentColor = this.styleSheet.getColorByKey(this.menuCurrentColor, false, "menu-current-color");
        this.menuBackgroundClickColor = this.styleSheet.getColorByKey(this.menuBackgroundClickColor, true, "menu-background-click-color");
        this.menuBackgroundCurrentColor = this.styleSheet.getColorByKey(this.menuBackgroundCurrentColor, true, "menu-background-current-color");
        // The submenu colours go into the *Value fields; the raw rule values stay unchanged for a
        // later reload.
        this.submenuBackgroundColorValue = this.styleSheet.getColorByKey(this.submenuBackgroundColor, true, "submenu-background-color");
        this.submenuBackgroundClickColorValue = this.styleSheet.getColorByKey(this.submenuBackgroundClickColor, true, "submenu-background-click-color");
        this.submenuBackgroundCurrentColorValue = this.styleSheet.getColorByKey(this.submenuBackgroundCurrentColor, true, "submenu-background-current-color");
        this.backgroundCss = this.styleSheet.getBackgroundImage(this.backgroundCss);
        // The holders may be null after release(), so they are created again before use.
        if (this.backgroundStyle == null) {
            this.backgroundStyle = new ImageHolder();
        }

        AppUtil.parseImage(this.backgroundCss, this.backgroundStyle, this, null);
        if (this.backgroundStyle.url != null && this.backgroundStyle.url.length() > 0) {
            // The drawable is fetched only when a URL was parsed; otherwise any earlier drawable
            // stays.
            this.backgroundStyle.drawable = imgLoader.getImage(this.backgroundStyle.url, HtmlPage2.getCurrentPage());
        }

        this.currentStyle = this.styleSheet.getOverlayImage();
        if (this.currentStyle != null && this.currentStyle.length() > 0) {
            AppUtil.parseImage(this.currentStyle, this.clickStyleHolder, this, null);
        }

        // An alternate URL, when the holder has one, wins over the main URL. A holder marked none
        // gets no drawable, which also keeps the packaged fallback overlay from being drawn.
        if (this.clickStyleHolder.hasAltUrl && this.clickStyleHolder.altUrl != null) {
            this.clickStyleHolder.drawable = imgLoader.getImage(this.clickStyleHolder.altUrl, HtmlPage2.getCurrentPage());
        } else if (!this.clickStyleHolder.isNone) {
            this.clickStyleHolder.drawable = imgLoader.getImage(this.clickStyleHolder.url, HtmlPage2.getCurrentPage());
        }

        this.normalStyle = this.styleSheet.getMenuBackgroundImage();
        if (this.normalStyleHolder == null) {
            this.normalStyleHolder = new ImageHolder();
        }

        if (this.normalStyle != null && this.normalStyle.length() > 0) {
            AppUtil.parseImage(this.normalStyle, this.normalStyleHolder, this, null);
        }

        if (this.normalStyleHolder.url != null && this.normalStyleHolder.url.length() > 0) {
            this.normalStyleHolder.drawable = imgLoader.getImage(this.normalStyleHolder.url, HtmlPage2.getCurrentPage());
        }

        this.submenuCss = this.styleSheet.getMenuClickBackgroundImage();
        if (this.submenuNormalStyle == null) {
            this.submenuNormalStyle = new ImageHolder();
        }

        if (this.submenuCss != null && this.submenuCss.length() > 0) {
            AppUtil.parseImage(this.submenuCss, this.submenuNormalStyle, this, null);
        }

        if (this.submenuNormalStyle.url != null && this.submenuNormalStyle.url.length() > 0) {
            this.submenuNormalStyle.drawable = imgLoader.getImage(this.submenuNormalStyle.url, HtmlPage2.getCurrentPage());
        }

        this.clickStyle = this.styleSheet.getMenuCurrentBackgroundImage();
        if (this.submenuCurrentStyle == null) {
            this.submenuCurrentStyle = new ImageHolder();
        }

        if (this.clickStyle != null && this.clickStyle.length() > 0) {
            AppUtil.parseImage(this.clickStyle, this.submenuCurrentStyle, this, null);
        }

        if (this.submenuCurrentStyle.url != null && this.submenuCurrentStyle.url.length() > 0) {
            this.submenuCurrentStyle.drawable = imgLoader.getImage(this.submenuCurrentStyle.url, HtmlPage2.getCurrentPage());
        }

    }

    /**
     * Queues the next animation frame. Opening uses 1021 for a popup below the bar and 1022 above
     * it; closing uses 1023 and 1024 in the same order, matching hideMenu and setExpanded.
     */
    private void sendRedrawMessage() {
        Message msg = new Message();
        if (this.isPopupBelow) {
            msg.what = this.animationHiding ? 1023 : 1021;
        } else {
            msg.what = this.animationHiding ? 1024 : 1022;
        }

        this.animationHandler.sendMessage(msg);
    }

    /**
     * Draws the tooltip badge of each of the first ten items that has one, in page coordinates.
     */
    private void drawTooltips(Painter canvas, Rect2 rect) {
        int count = this.menuItems.size();
        if (count > 10) {
            count = 10;
        }

        for (int i = 0; i < count; ++i) {
            MenuItem mi = (MenuItem) this.menuItems.get(i);
            if (mi.showTip) {
                Size tipSize;
                Rect2 tipRect;
                // In all three cell types the badge's left edge starts 8 scaled units before the
                // right edge of the icon (of the text for text-only cells), is pulled left so it
                // stays inside the cell, and sits 2 units below the cell top. At scale 1, a cell
                // at x 0 of width 72 with an icon at 24..48 puts the badge at 40; a badge 40 wide
                // would end at 80, so it moves to 32.
                if (this.cellType2 == MenuCellType.MENUCELLTYPE_MIX) {
                    tipSize = mi.tip.measure(this.menuBarEffect);
                    tipRect = new Rect2(0, 0, tipSize.width, tipSize.height);
                    tipRect.x = mi.iconRect.x + mi.iconRect.width - AppUtil.scaleSize(8);
                    if (tipRect.x + tipRect.width > mi.cellRect.x + mi.cellRect.width) {
                        tipRect.x = mi.cellRect.x + mi.cellRect.width - tipRect.width;
                    }

                    tipRect.x += rect.x;
                    tipRect.y = mi.cellRect.y + AppUtil.scaleSize(2);
                    tipRect.y += rect.y;
                    // Keeps the badge from rising above the top of the bar.
                    if (tipRect.y < rect.y) {
                        tipRect.y = rect.y;
                    }

                    mi.tip.draw(canvas, tipRect, mi.tip, this.menuBarEffect);
                } else if (this.cellType2 == MenuCellType.MENUCELLTYPE_IMAGE) {
                    tipSize = mi.tip.measure(this.menuBarEffect);
                    tipRect = new Rect2(0, 0, tipSize.width, tipSize.height);
                    tipRect.x = mi.iconRect.x + mi.iconRect.width - AppUtil.scaleSize(8);
                    if (tipRect.x + tipRect.width > mi.cellRect.x + mi.cellRect.width) {
                        tipRect.x = mi.cellRect.x + mi.cellRect.width - tipRect.width;
                    }

                    tipRect.x += rect.x;
                    tipRect.y = mi.cellRect.y + AppUtil.scaleSize(2);
                    tipRect.y += rect.y;
                    if (tipRect.y < rect.y) {
                        tipRect.y = rect.y;
                    }

                    mi.tip.draw(canvas, tipRect, mi.tip, this.menuBarEffect);
                } else {
                    tipSize = mi.tip.measure(this.menuBarEffect);
                    tipRect = new Rect2(0, 0, tipSize.width, tipSize.height);
                    tipRect.x = mi.textRect.x + mi.textRect.width - AppUtil.scaleSize(8);
                    if (tipRect.x + tipRect.width > mi.cellRect.x + mi.cellRect.width) {
                        tipRect.x = mi.cellRect.x + mi.cellRect.width - tipRect.width;
                    }

                    tipRect.x += rect.x;
                    tipRect.y = mi.cellRect.y + AppUtil.scaleSize(2);
                    tipRect.y += rect.y;
                    if (tipRect.y < rect.y) {
                        tipRect.y = rect.y;
                    }

                    mi.tip.draw(canvas, tipRect, mi.tip, this.menuBarEffect);
                }
            }
        }

    }

    /**
     * Returns the height of one row, for the popup when popup is true and for the bar otherwise,
     * and refreshes textHeight. At scale 1, with a 24-unit icon and 16-unit text: a vertical popup
     * row is max(24,16)+12 = 36, a mixed bar cell 24+3*4+16 = 52, an image-only bar cell 24+2*12 =
     * 48 and a text-only bar cell 16+24 = 40.
     */
    private int measureItemSize(boolean popup) {
        AppUtil.scaleSize(50);
        this.textHeight = AppUtil.getFontHeight(this.textFont);
        int height;
        if (this.cellType2 == MenuCellType.MENUCELLTYPE_MIX) {
            if (this.layoutType == MenuBarLayout.MENUBARLAYOUT_V && popup) {
                height = Math.max(this.menuBarMinHeight, this.textHeight) + this.horizontalPadding;
            } else if (popup) {
                // In the grid popup the raw cell-type string decides: "mix" stacks icon and text,
                // anything else gets a text row.
                if (this.cellType.equalsIgnoreCase("mix")) {
                    height = this.menuBarMinHeight + this.verticalPadding * 3 + this.textHeight;
                } else {
                    height = this.horizontalPadding * 2 + this.textHeight;
                }
            } else {
                height = this.menuBarMinHeight + this.verticalPadding * 3 + this.textHeight;
            }
        } else if (this.cellType2 == MenuCellType.MENUCELLTYPE_IMAGE) {
            if (this.layoutType == MenuBarLayout.MENUBARLAYOUT_V && popup) {
                height = Math.max(this.menuBarMinHeight, this.textHeight) + this.horizontalPadding;
            } else if (this.cellType.equalsIgnoreCase("mix") && popup) {
                height = this.menuBarMinHeight + this.textHeight + this.verticalPadding * 3;
            } else {
                height = this.menuBarMinHeight + this.horizontalPadding * 2;
            }
        } else if (this.layoutType == MenuBarLayout.MENUBARLAYOUT_V && popup) {
            height = Math.max(this.menuBarMinHeight, this.textHeight) + this.horizontalPadding;
        } else if (this.cellType.equalsIgnoreCase("mix") && popup) {
            height = this.menuBarMinHeight + this.textHeight + this.verticalPadding * 3;
        } else {
            height = this.textHeight + this.horizontalPadding * 2;
        }

        return height;
    }

    /**
     * Clears the pressed and selected flags of every sub-item; top-level items keep theirs.
     */
    void resetItemStates() {
        for (int i = 0; i < this.menuItems.size(); ++i) {
            MenuItem item = (MenuItem) this.menuItems.get(i);

            for (int j = 0; j < item.subItems.size(); ++j) {
                MenuItem sub = (MenuItem) item.subItems.get(j);
                sub.pressed = false;
                sub.selected = false;
            }
        }

    }

    /**
     * Zeroes every sub-item's rectangles when the popup is closed at once, so old popup cells no
     * longer line up with any point.
     */
    void resetItemBounds() {
        for (int i = 0; i < this.menuItems.size(); ++i) {
            MenuItem mi = (MenuItem) this.menuItems.get(i);

            for (int j = 0; j < mi.subItems.size(); ++j) {
                MenuItem smi = (MenuItem) mi.subItems.get(j);
                smi.cellRect = new Rect2(0, 0, 0, 0);
                smi.textRect = new Rect2(0, 0, 0, 0);
                smi.iconRect = new Rect2(0, 0, 0, 0);
            }
        }

    }

    /**
     * Returns the first top-level item marked selected, or null when none is.
     */
    MenuItem getSelectedItem() {
        MenuItem item = null;

        for (int i = 0; i < this.menuItems.size(); ++i) {
            item = (MenuItem) this.menuItems.get(i);
            if (item.selected) {
                return item;
            }
        }

        return null;
    }

    /**
     * Starts the closing animation. The popup is laid out again for the current selection first,
     * so the animation starts from its full height, and isMenuOpen is left unchanged here.
     */
    public void hideMenu() {
        MenuItem item = this.getSelectedItem();
        if (item != null && item.subItems.size() > 0) {
            Math.min(this.menuItems.size(), 10);
            this.layoutPopup(5);
            this.layoutSubItems(5);
        }

        this.updateSelection();
        this.isAnimating = true;
        this.animationHiding = true;
        // Closing covers the full popup height at one fifth per step; a 200-unit popup shrinks by
        // 40 each frame.
        this.animationDistance = this.menuBarRect.height;
        this.animationStart = this.menuBarRect.y;
        this.animationFrames = 20;
        this.animationStep = this.animationDistance / 5;
        Message msg = new Message();
        if (this.isPopupBelow) {
            msg.what = 1023;
        } else {
            msg.what = 1024;
        }

        this.animationHandler.sendMessage(msg);
    }

    void collapseMenu() {
        this.hideMenu();
    }

    /**
     * Marks only the selected item as expanded, and only when it has sub-items.
     */
    public void updateSelection() {
        int i;
        MenuItem mi;
        for (i = 0; i < this.menuItems.size(); ++i) {
            mi = (MenuItem) this.menuItems.get(i);
            mi.expanded = false;
        }

        mi = this.getSelectedItem();
        if (mi != null && mi.subItems.size() > 0) {
            mi.expanded = true;
        }

    }

    /**
     * Writes the items back as markup: one menu element per item, with tab-indented submenu
     * children, and CRLF after each line. An item without sub-items becomes a self-closing
     * element, for example <menu id="a" text="Home" target="..." />.
     */
    public String toMarkup() {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < this.menuItems.size(); ++i) {
            MenuItem item = (MenuItem) this.menuItems.get(i);
            sb.append("<menu ");
            sb.append(this.buildItemAttributes(item));
            if (item.subItems.size() > 0) {
                sb.append(">\r\n");

                for (int j = 0; j < item.subItems.size(); ++j) {
                    MenuItem ssitem = (MenuItem) item.subItems.get(j);
                    sb.append("\t<submenu ");
                    sb.append(this.buildItemAttributes(ssitem));
                    sb.append("/>\r\n");
                }

                sb.append("</menu>");
            } else {
                sb.append("/>");
            }

            sb.append("\r\n");
        }

        return sb.toString();
    }

    /**
     * Id 0 returns the screen width saved in rowIndex by onLayout, id 1 the bar row height saved
     * in spacing, and any other id 0.
     */
    @Override
    public int getDefaultStyle(int styleId, Context cx) {
        byte defval = 0;
        int defval1;
        switch (styleId) {
        case 0:
            defval1 = this.rowIndex;
            break;
        case 1:
            defval1 = this.spacing;
            break;
        default:
            defval1 = defval;
        }

        return defval1;
    }

    /**
     * Sets the font, the icon size and the row height before drawing; textFont must be set here
     * before layoutItemBounds and measureItemSize can use it.
     */
    @Override
    public void onLayout(int reqWidth, int reqHeight, int avaiWidth, int avaiHeight, Context cx) {
        // A default font size of 20 from string resources, overridden by the stylesheet's font
        // size when present.
        this.styleRes = StringResources.instance.getDefaultFontSize(20);
        this.styleRes = this.styleSheet.getFontSizeValue(this.styleRes, this.isScaled());
        this.textFont = StringResources.instance.getFont(8, this.styleRes);
        this.rowIndex = AppUtil.getScreenWidth();
        // Icon width and height come from the stylesheet, measured against the requested size,
        // with the style rule's values as defaults.
        this.menuBarMinWidth = this.styleSheet.getIconWidth(this.iconWidth, reqWidth);
        this.menuBarMinHeight = this.styleSheet.getIconHeight(this.iconHeight, reqHeight);
        this.spacing = this.measureItemSize(false);
    }

    /**
     * Paints in layers: background colour, background image, cell highlights, overlay, per-cell
     * background images, cell content, the popup when open, then tooltips. While an animation
     * runs, each draw queues the next frame.
     */
    @Override
    public void onDraw(Painter drawer, Rect2 rect, Context cx, Callback callback) {
        // Records where the bar was last drawn; the popup layout places itself against this
        // rectangle.
        if (this.menuPos != null) {
            this.menuPos.set(rect);
        } else {
            this.menuPos = new Rect2(rect);
        }

        // Styles and cell layout are done only on the first draw after construction or after a
        // loader clears loaded, so later size changes are not laid out again here.
        if (!this.loaded) {
            this.applyMenuStyles();
            this.layoutItemBounds(rect);
            CellContent.applyStyle(this.styleSheet, this.menuBarEffect, this);
            this.menuBarEffect.owner = this;
            this.loaded = true;
        }

        int i;
        if (this.backgroundColor != 0) {
            drawer.fillRect(rect, this.backgroundColor, 0, -1.0D, Paint.Style.FILL);
        }

        if (this.backgroundStyle != null && this.backgroundStyle.drawable != null) {
            drawer.drawImage(this.backgroundStyle.drawable, drawer.paint, rect, 1, this);
        }

        for (i = 0; i < this.menuItems.size(); ++i) {
            this.drawItemHighlight((MenuItem) this.menuItems.get(i), i, drawer, rect, false);
        }

        if (this.clickStyleHolder != null && this.clickStyleHolder.drawable != null) {
            drawer.drawImage(this.clickStyleHolder.drawable, drawer.paint, rect, 1, this);
        } else if (this.clickStyleHolder == null || this.clickStyleHolder.drawable == null && !this.clickStyleHolder.isNone) {
            if (this.overlayDrawable == null) {
                this.overlayDrawable = GaeaManager.getAppContext().getResources()
                        .getDrawable(AppUtil.getResourceId(cx, "R.drawable.exmobi_menubar_overlay"));
            }

            if (this.overlayDrawable != null) {
                drawer.drawImage(this.overlayDrawable, drawer.paint, rect, 1, this);
            }
        }

        int size = this.menuItems.size();

        for (int i1 = 0; i1 < size; ++i1) {
            this.drawItemBackgroundImage((MenuItem) this.menuItems.get(i1), i1, drawer, rect);
        }

        for (i = 0; i < size; ++i) {
            this.drawMenuItem((MenuItem) this.menuItems.get(i), i, drawer, rect, 50);
        }

        // The popup is drawn after the bar cells so it covers them where they overlap.
        if (this.isMenuOpen) {
            this.drawPopupMenu(drawer, callback);
        }

        this.drawTooltips(drawer, rect);
        if (this.isAnimating) {
            this.sendRedrawMessage();
        }

    }

    /**
     * Draws the open popup inside menuBarRect: a rounded background, each sub-item's highlight and
     * content, then the triangle toward the bar. Nothing is drawn when the popup rectangle is
     * empty or no top-level item is selected.
     */
    public void drawPopupMenu(Painter canvas, Callback callback) {
        if (this.menuBarRect.width > 0 && this.menuBarRect.height > 0) {
            MenuItem si = this.getSelectedItem();
            if (si != null) {
                boolean restoreCanvas = false;
                int canvasCount = 0;
                Rect2 oldRect = canvas.getClipRect();
                // Unless the callback asks for no clipping, the canvas state is saved and drawing
                // is clipped to the popup; the saved count is restored at the end.
                if (!callback.noClip) {
                    restoreCanvas = true;
                    canvasCount = canvas.getCanvas().save();
                    canvas.clipRect(this.menuBarRect, this.getPage());
                }

                Rect2 rect = new Rect2(this.menuBarRect);
                byte radius = 4;
                int radius1 = AppUtil.scaleSize(radius) * 2;
                int color = this.backgroundColor;
                // A non-zero submenu background colour wins; otherwise the bar's background colour
                // is used.
                if (this.submenuBackgroundColorValue != 0) {
                    color = this.submenuBackgroundColorValue;
                }

                canvas.fillRoundRect(rect, color, radius1, 0, Paint.Style.FILL);

                int i;
                // Sub-item rectangles are relative to the popup, so the popup rectangle is passed
                // as the origin.
                for (i = 0; i < si.subItems.size(); ++i) {
                    MenuItem mi = (MenuItem) si.subItems.get(i);
                    this.drawItemHighlight(mi, i, canvas, rect, true);
                    if (this.layoutType == MenuBarLayout.MENUBARLAYOUT_V) {
                        this.drawMenuItem(mi, i, canvas, rect, 0);
                    } else {
                        this.drawMenuItem(mi, i, canvas, rect, 50);
                    }
                }

                // The clip moves to the indicator so only the triangle area is painted next; it is
                // filled with the bar's background colour.
                if (!callback.noClip) {
                    canvas.clipRect(this.menuIndicator, this.getPage());
                }

                // arrow pointing from the popup towards the menu bar
                if (this.isPopupBelow) {
                    Point3 left = new Point3();
                    left.x = this.menuIndicator.x;
                    left.y = this.menuIndicator.y + this.menuIndicator.height;
                    Point3 right = new Point3();
                    right.x = this.menuIndicator.x + this.menuIndicator.width;
                    right.y = this.menuIndicator.y + this.menuIndicator.height;
                    Point3 tip = new Point3();
                    tip.x = this.menuIndicator.x + this.menuIndicator.width / 2;
                    tip.y = this.menuIndicator.y;
                    canvas.fillTriangle(left, right, tip, this.backgroundColor, Paint.Style.FILL);
                } else {
                    Point3 left = new Point3();
                    left.x = this.menuIndicator.x;
                    left.y = this.menuIndicator.y;
                    Point3 right = new Point3();
                    right.x = this.menuIndicator.x + this.menuIndicator.width;
                    right.y = this.menuIndicator.y;
                    Point3 tip = new Point3();
                    tip.x = this.menuIndicator.x + this.menuIndicator.width / 2;
                    tip.y = this.menuIndicator.y + this.menuIndicator.height;
                    canvas.fillTriangle(left, right, tip, this.backgroundColor, Paint.Style.FILL);
                }

                // Puts back the clip that was in effect before the popup was drawn.
                if (!callback.noClip) {
                    canvas.restoreClip(oldRect, this.getPage());
                }

                if (restoreCanvas) {
                    canvas.getCanvas().restoreToCount(canvasCount);
                }
            }

        }
    }

    /**
     * Splits the bar width evenly among up to ten items, with the last cell taking the remainder;
     * at 320 wide with three items the cells are 106, 106 and 108. Rectangles are relative to the
     * bar and are offset by the draw rectangle when painted. With no items nothing is laid out.
     */
    void layoutItemBounds(Rect2 rect) {
        int n = this.menuItems.size();
        if (n > 10) {
            n = 10;
        } else if (n == 0) {
            return;
        }

        int cellWidth = rect.width / n;
        int cellHeight = rect.height;
        int padding = AppUtil.scaleSize(4);
        int fontHeight = AppUtil.getFontHeight(this.textFont);

        // Ends up as the number of items, capped at ten.
        int maxDisp = n;
        if (this.menuItems.size() <= 10) {
            maxDisp = this.menuItems.size();
        }

        int occupiedWidth = 0;
        int x = 0;

        for (int i = 0; i < maxDisp; ++i) {
            MenuItem mi = (MenuItem) this.menuItems.get(i);
            mi.cellRect.x = x;
            mi.cellRect.y = 0;
            mi.cellRect.height = cellHeight;
            if (i == maxDisp - 1) {
                mi.cellRect.width = rect.width - occupiedWidth;
            } else {
                mi.cellRect.width = cellWidth;
            }

            occupiedWidth += cellWidth;
            x += cellWidth;
            // Mixed cells centre the icon horizontally at a 4-unit top padding and put the text
            // row below it; image cells centre the icon in both directions; text cells centre the
            // text row vertically.
            if (this.cellType2 == MenuCellType.MENUCELLTYPE_MIX) {
                mi.iconRect.width = this.menuBarMinWidth;
                mi.iconRect.height = this.menuBarMinHeight;
                mi.iconRect.x = mi.cellRect.x + (mi.cellRect.width - mi.iconRect.width) / 2;
                mi.iconRect.y = padding;
                mi.textRect.x = mi.cellRect.x + padding;
                mi.textRect.y = mi.iconRect.y + mi.iconRect.height + padding;
                mi.textRect.width = mi.cellRect.width - padding * 2;
                mi.textRect.height = fontHeight;
            } else if (this.cellType2 == MenuCellType.MENUCELLTYPE_IMAGE) {
                mi.iconRect.width = this.menuBarMinWidth;
                mi.iconRect.height = this.menuBarMinHeight;
                mi.iconRect.x = mi.cellRect.x + (mi.cellRect.width - mi.iconRect.width) / 2;
                mi.iconRect.y = mi.cellRect.y + (mi.cellRect.height - mi.iconRect.height) / 2;
            } else {
                mi.textRect.x = mi.cellRect.x + padding;
                mi.textRect.width = mi.cellRect.width - padding * 2;
                mi.textRect.height = fontHeight;
                mi.textRect.y = mi.cellRect.y + (mi.cellRect.height - mi.textRect.height) / 2;
            }
        }

    }

    /**
     * Selects the given item rather than removing it from the list. A top-level match calls
     * selectItem; a sub-item match selects its parent and then that sub-item. An item not in the
     * menu changes nothing.
     */
    public void removeMenuItem(MenuItem item) {
        for (int i = 0; i < this.menuItems.size(); ++i) {
            MenuItem mi = (MenuItem) this.menuItems.get(i);
            if (item == mi) {
                this.selectItem(i);
                break;
            }

            for (int j = 0; j < mi.subItems.size(); ++j) {
                MenuItem smi = (MenuItem) mi.subItems.get(j);
                if (item == smi) {
                    this.selectItem(i);
                    mi.selectSubItem(j);
                    return;
                }
            }
        }

    }

    /**
     * Fills a cell's rounded highlight with corners of 8 scaled units (twice a radius of 4), drawn
     * on the sides given by item.corner. Pressed wins over selected; in the popup the submenu
     * colour is tried first and the bar's colour is used when it is zero. Cells that are neither
     * get no fill.
     */
    void drawItemHighlight(MenuItem item, int index, Painter canvas, Rect2 rect, boolean popup) {
        Rect2 cellRect = new Rect2(item.cellRect);
        cellRect.x += rect.x;
        cellRect.y += rect.y;
        byte radius = 4;
        int radius1 = AppUtil.scaleSize(radius) * 2;
        if (item.pressed) {
            int color = 0;
            if (popup) {
                color = this.submenuBackgroundClickColorValue;
            }

            if (color == 0) {
                color = this.menuBackgroundClickColor;
            }

            canvas.fillCornerRect(cellRect, color, radius1, 0, Paint.Style.FILL, item.corner);
        } else if (item.selected) {
            int color = 0;
            if (popup) {
                color = this.submenuBackgroundCurrentColorValue;
            }

            if (color == 0) {
                color = this.menuBackgroundCurrentColor;
            }

            canvas.fillCornerRect(cellRect, color, radius1, 0, Paint.Style.FILL, item.corner);
        }

    }

    /**
     * Draws the bar-wide state images behind a top-level cell: the click image when pressed, the
     * current image when selected, each falling back to the normal image, and the normal image
     * otherwise.
     */
    void drawItemBackgroundImage(MenuItem item, int index, Painter canvas, Rect2 rect) {
        Rect2 cellRect = new Rect2(item.cellRect);
        cellRect.x += rect.x;
        cellRect.y += rect.y;
        if (item.pressed) {
            if (this.submenuNormalStyle != null && this.submenuNormalStyle.drawable != null) {
                canvas.drawImage(this.submenuNormalStyle.drawable, canvas.paint, cellRect, 1, this);
            } else if (this.normalStyleHolder != null && this.normalStyleHolder.drawable != null) {
                canvas.drawImage(this.normalStyleHolder.drawable, canvas.paint, cellRect, 1, this);
            }
        } else if (item.selected) {
            if (this.submenuCurrentStyle != null && this.submenuCurrentStyle.drawable != null) {
                canvas.drawImage(this.submenuCurrentStyle.drawable, canvas.paint, cellRect, 1, this);
            } else if (this.normalStyleHolder != null && this.normalStyleHolder.drawable != null) {
                canvas.drawImage(this.normalStyleHolder.drawable, canvas.paint, cellRect, 1, this);
            }
        } else if (this.normalStyleHolder != null && this.normalStyleHolder.drawable != null) {
            canvas.drawImage(this.normalStyleHolder.drawable, canvas.paint, cellRect, 1, this);
        }

    }

    /**
     * Draws one cell in three layers: background image, icon, then text. For the first two, a
     * pressed item tries its click image and a selected item its current image, each falling back
     * to the base image; images are fetched from the loader on every draw and skipped when it
     * returns null.
     */
    private void drawMenuItem(MenuItem item, int index, Painter canvas, Rect2 rect, int flags) {
        Rect2 cellRect = new Rect2(item.cellRect);
        cellRect.x += rect.x;
        cellRect.y += rect.y;
        ImageLoader2 imgLoader = GaeaManager.viewManager;
        Drawable image;
        if (item.pressed) {
            if (item.clickBackgroundImage != null && item.clickBackgroundImage.hasImage) {
                image = imgLoader.getImage(item.clickBackgroundImage.getImagePath(), HtmlPage2.getCurrentPage());
                if (image != null) {
                    canvas.drawImage(image, canvas.paint, cellRect, 1, this);
                }
            } else if (item.backgroundImage != null && item.backgroundImage.hasImage) {
                image = imgLoader.getImage(item.backgroundImage.getImagePath(), HtmlPage2.getCurrentPage());
                if (image != null) {
                    canvas.drawImage(image, canvas.paint, cellRect, 1, this);
                }
            }
        } else if (item.selected) {
            if (item.currentBackgroundImage != null && item.currentBackgroundImage.hasImage) {
                image = imgLoader.getImage(item.currentBackgroundImage.getImagePath(), HtmlPage2.getCurrentPage());
                if (image != null) {
                    canvas.drawImage(image, canvas.paint, cellRect, 1, this);
                }
            } else if (item.backgroundImage != null && item.backgroundImage.hasImage) {
                image = imgLoader.getImage(item.backgroundImage.getImagePath(), HtmlPage2.getCurrentPage());
                if (image != null) {
                    canvas.drawImage(image, canvas.paint, cellRect, 1, this);
                }
            }
        } else if (item.backgroundImage != null && item.backgroundImage.hasImage) {
            image = imgLoader.getImage(item.backgroundImage.getImagePath(), HtmlPage2.getCurrentPage());
            if (image != null) {
                canvas.drawImage(image, canvas.paint, cellRect, 1, this);
            }
        }

        Rect2 iconRect = new Rect2(item.iconRect);
        iconRect.x += rect.x;
        iconRect.y += rect.y;
        if (item.pressed) {
            if (item.clickIcon != null && item.clickIcon.hasImage) {
                image = imgLoader.getImage(item.clickIcon.getImagePath(), HtmlPage2.getCurrentPage());
                if (image != null) {
                    canvas.drawImage(image, canvas.paint, iconRect, 1, this);
                }
            } else if (item.icon != null && item.icon.hasImage) {
                image = imgLoader.getImage(item.icon.getImagePath(), HtmlPage2.getCurrentPage());
                if (image != null) {
                    canvas.drawImage(image, canvas.paint, iconRect, 1, this);
                }
            }
        } else if (item.selected) {
            if (item.currentIcon != null && item.currentIcon.hasImage) {
                image = imgLoader.getImage(item.currentIcon.getImagePath(), HtmlPage2.getCurrentPage());
                if (image != null) {
                    canvas.drawImage(image, canvas.paint, iconRect, 1, this);
                }
            } else if (item.icon != null && item.icon.hasImage) {
                image = imgLoader.getImage(item.icon.getImagePath(), HtmlPage2.getCurrentPage());
                if (image != null) {
                    canvas.drawImage(image, canvas.paint, iconRect, 1, this);
                }
            }
        } else if (item.icon != null && item.icon.hasImage) {
            image = imgLoader.getImage(item.icon.getImagePath(), HtmlPage2.getCurrentPage());
            if (image != null) {
                canvas.drawImage(image, canvas.paint, iconRect, 1, this);
            }
        }

        Rect2 textRect = new Rect2(item.textRect);
        textRect.x += rect.x;
        textRect.y += rect.y;
        // Text colour follows the same order: click colour when pressed, current colour when
        // selected, else the normal menu colour.
        int color = this.menuColor;
        if (item.pressed) {
            color = this.menuClickColor;
        } else if (item.selected) {
            color = this.menuCurrentColor;
        }

        canvas.drawText(item.text, color, textRect, flags | 0x32, 50, this.textFont, -1);
    }

    /**
     * Tests against the popup rectangle in page coordinates, not the bar.
     */
    public boolean containsPoint(Point3 p) {
        return this.menuBarRect.contains(p.x, p.y);
    }

    @Override
    public void initWithParent(HtmlView2 parent, Context cx) {
        super.initWithParent(parent, cx);
    }

    /**
     * Replaces every item with those parsed from a markup fragment wrapped in a menubar root, so
     * several sibling items can be given at once. A fragment with no items leaves the menu
     * unchanged. Unlike the constructor, no item is selected by default when none is marked, and
     * selectedItemIndex changes only when one is.
     */
    public void setMenuXml(String xml) {
        StringBuffer sb = new StringBuffer();
        sb.append("<menubar>").append(xml).append("</menubar>");
        HtmlParser htmlParser = new HtmlParser(this.getPage());
        htmlParser.parse(sb.toString());
        HtmlNode node = htmlParser.getRoot();
        if (node.getChildCount() > 0) {
            // The raw fragment is kept in popupTarget.
            this.popupTarget = xml;
            this.menuItems.clear();
            int count = node.getChildCount();
            int topSelectedIndex = -1;
            int subSelectedIndex = -1;
            int subSelectedParentIndex = -1;

            int i;
            for (i = 0; i < count; ++i) {
                HtmlNode item = node.getChild(i);
                AttrMap itemAttr = item.getAttributes();
                MenuItem mi = new MenuItem();
                mi.id = itemAttr.getString(228, "");
                mi.text = itemAttr.getString(251, "");
                mi.bindPage = itemAttr.getString(714, "");
                mi.href = itemAttr.getString(216, "");
                mi.name = itemAttr.getString(200, "");
                mi.target = AppUtil.parseTarget(itemAttr.getString(234, ""));
                AppUtil.parseImage(itemAttr.getString(258, ""), mi.icon, this, null);
                AppUtil.parseImage(itemAttr.getString(279, ""), mi.clickIcon, this, null);
                AppUtil.parseImage(itemAttr.getString(665, ""), mi.currentIcon, this, null);
                mi.selected = itemAttr.getBoolean(232, false);
                if (mi.selected) {
                    topSelectedIndex = i;
                }

                String isTip = itemAttr.getString(680, "");
                if (isTip.equalsIgnoreCase("true")) {
                    mi.showTip = true;
                } else {
                    mi.showTip = false;
                }

                String tipText = itemAttr.getString(681, "");
                mi.tip.setText(tipText);
                mi.style = itemAttr.getString(238, "");
                mi.cssStyle.setTextAlignMode(this.isScaled());
                mi.cssStyle.setUnitMode(this.getDisplayMode());
                if (mi.style.length() > 0) {
                    ArrayList j = AppUtil.split(mi.style, ';');

                    String value;
                    int index;
                    for (int j1 = 0; j1 < j.size(); ++j1) {
                        value = (String) j.get(j1);
                        index = value.indexOf(":");
                        if (index >= 0) {
                            String k = value.substring(0, index);
                            String cssValue = value.substring(index + 1);
                            mi.cssStyle.setProperty(k, cssValue);
                        }
                    }
                }

                AppUtil.parseImage(mi.cssStyle.getBackgroundImage(""), mi.backgroundImage, this, null);
                AppUtil.parseImage(mi.cssStyle.getClickBackgroundImage(), mi.clickBackgroundImage, this, null);
                AppUtil.parseImage(mi.cssStyle.getCurrentBackgroundImage(), mi.currentBackgroundImage, this, null);

                int j;
                for (j = 0; j < item.getChildCount(); ++j) {
                    HtmlNode subitem = item.getChild(j);
                    AttrMap subitemAttr = subitem.getAttributes();
                    MenuItem smi = new MenuItem();
                    smi.selected = subitemAttr.getBoolean(232, false);
                    if (smi.selected) {
                        subSelectedParentIndex = i;
                        subSelectedIndex = j;
                    }

                    smi.id = subitemAttr.getString(228, "");
                    smi.text = subitemAttr.getString(251, "");
                    smi.href = subitemAttr.getString(216, "");
                    smi.bindPage = subitemAttr.getString(714, "");
                    smi.name = subitemAttr.getString(200, "");
                    smi.target = AppUtil.parseTarget(subitemAttr.getString(234, ""));
                    AppUtil.parseImage(subitemAttr.getString(258, ""), smi.icon, this, null);
                    AppUtil.parseImage(subitemAttr.getString(279, ""), smi.clickIcon, this, null);
                    AppUtil.parseImage(subitemAttr.getString(665, ""), smi.currentIcon, this, null);
                    smi.style = subitemAttr.getString(238, "");
                    smi.cssStyle.setTextAlignMode(this.isScaled());
                    smi.cssStyle.setUnitMode(this.getDisplayMode());
                    if (smi.style.length() > 0) {
                        ArrayList k = AppUtil.split(smi.style, ';');

                        for (int k1 = 0; k1 < k.size(); ++k1) {
                            String subvalue = (String) k.get(k1);
                            int index = subvalue.indexOf(":");
                            if (index >= 0) {
                                String subk = subvalue.substring(0, index);
                                String subCssValue = subvalue.substring(index + 1);
                                smi.cssStyle.setProperty(subk, subCssValue);
                            }
                        }
                    }

                    AppUtil.parseImage(smi.cssStyle.getBackgroundImage(""), smi.backgroundImage, this, null);
                    AppUtil.parseImage(smi.cssStyle.getClickBackgroundImage(), smi.clickBackgroundImage, this, null);
                    AppUtil.parseImage(smi.cssStyle.getCurrentBackgroundImage(), smi.currentBackgroundImage, this, null);
                    mi.subItems.add(smi);
                }

                this.menuItems.add(mi);
            }

            if (topSelectedIndex != -1) {
                this.selectedItemIndex = topSelectedIndex;

                for (i = 0; i < this.menuItems.size(); ++i) {
                    MenuItem menuItem = (MenuItem) this.menuItems.get(i);
                    if (i != topSelectedIndex) {
                        menuItem.selected = false;
                    }
                }
            }

            if (subSelectedIndex != -1) {
                for (i = 0; i < this.menuItems.size(); ++i) {
                    MenuItem menuItem = (MenuItem) this.menuItems.get(i);
                    if (i == subSelectedParentIndex) {
                        for (int j = 0; j < menuItem.subItems.size(); ++j) {
                            MenuItem sub = (MenuItem) menuItem.subItems.get(j);
                            if (j != subSelectedIndex) {
                                sub.selected = false;
                            }
                        }
                    } else {
                        for (int j = 0; j < menuItem.subItems.size(); ++j) {
                            MenuItem sub = (MenuItem) menuItem.subItems.get(j);
                            sub.selected = false;
                        }
                    }
                }
            }

            // Clearing both flags makes the next draw apply styles and lay out again, and lets
            // ensureSubMenuPages bind the new items to their views.
            this.loaded = false;
            this.stylesLoaded = false;
            this.ensureSubMenuPages();
            this.requestRedraw();
        }

    }

    /**
     * Parses a markup fragment and adds its items to the menu, returning false when it holds none.
     * A non-negative index inserts them from that position on; it must not exceed the current item
     * count, or ArrayList.add throws. A negative index appends them. Selection indexes from the
     * fragment are shifted into menu positions.
     */
    public boolean insertMenuXml(String xml, int index) {
        boolean inserted = false;
        StringBuffer xmlData = new StringBuffer();
        xmlData.append("<menubar>").append(xml).append("</menubar>");
        HtmlParser htmlParser = new HtmlParser(this.getPage());
        htmlParser.parse(xmlData.toString());
        HtmlNode rootNode = htmlParser.getRoot();
        if (rootNode.getChildCount() <= 0) {
            return inserted;
        } else {
            int count = rootNode.getChildCount();
            int topSelectedIndex = -1;
            int subSelectedParentIndex = -1;
            int subSelectedIndex = -1;
            // Taken before any item is added, so appended items can be converted to menu
            // positions.
            int existingItemCount = this.menuItems.size();

            int i;
            for (i = 0; i < count; ++i) {
                HtmlNode item = rootNode.getChild(i);
                AttrMap itemAttr = item.getAttributes();
                MenuItem mi = new MenuItem();
                mi.id = itemAttr.getString(228, "");
                mi.text = itemAttr.getString(251, "");
                mi.bindPage = itemAttr.getString(714, "");
                mi.href = itemAttr.getString(216, "");
                mi.name = itemAttr.getString(200, "");
                mi.target = AppUtil.parseTarget(itemAttr.getString(234, ""));
                AppUtil.parseImage(itemAttr.getString(258, ""), mi.icon, this, null);
                AppUtil.parseImage(itemAttr.getString(279, ""), mi.clickIcon, this, null);
                AppUtil.parseImage(itemAttr.getString(665, ""), mi.currentIcon, this, null);
                mi.selected = itemAttr.getBoolean(232, false);
                if (mi.selected) {
                    topSelectedIndex = i;
                }

                String isTip = itemAttr.getString(680, "");
                if (isTip.equalsIgnoreCase("true")) {
                    mi.showTip = true;
                } else {
                    mi.showTip = false;
                }

                String tipText = itemAttr.getString(681, "");
                mi.tip.setText(tipText);
                mi.style = itemAttr.getString(238, "");
                mi.cssStyle.setTextAlignMode(this.isScaled());
                mi.cssStyle.setUnitMode(this.getDisplayMode());
                if (mi.style.length() > 0) {
                    ArrayList k = AppUtil.split(mi.style, ';');

                    String value;
                    int separator;
                    for (int k1 = 0; k1 < k.size(); ++k1) {
                        value = (String) k.get(k1);
                        separator = value.indexOf(":");
                        if (separator >= 0) {
                            String key = value.substring(0, separator);
                            String val = value.substring(separator + 1);
                            mi.cssStyle.setProperty(key, val);
                        }
                    }
                }

                AppUtil.parseImage(mi.cssStyle.getBackgroundImage(""), mi.backgroundImage, this, null);
                AppUtil.parseImage(mi.cssStyle.getClickBackgroundImage(), mi.clickBackgroundImage, this, null);
                AppUtil.parseImage(mi.cssStyle.getCurrentBackgroundImage(), mi.currentBackgroundImage, this, null);

                int j;
                for (j = 0; j < item.getChildCount(); ++j) {
                    HtmlNode subitem = item.getChild(j);
                    AttrMap subitemAttr = subitem.getAttributes();
                    MenuItem smi = new MenuItem();
                    smi.selected = subitemAttr.getBoolean(232, false);
                    if (smi.selected) {
                        subSelectedParentIndex = i;
                        subSelectedIndex = j;
                    }

                    smi.id = subitemAttr.getString(228, "");
                    smi.text = subitemAttr.getString(251, "");
                    smi.href = subitemAttr.getString(216, "");
                    smi.bindPage = subitemAttr.getString(714, "");
                    smi.name = subitemAttr.getString(200, "");
                    smi.target = AppUtil.parseTarget(subitemAttr.getString(234, ""));
                    AppUtil.parseImage(subitemAttr.getString(258, ""), smi.icon, this, null);
                    AppUtil.parseImage(subitemAttr.getString(279, ""), smi.clickIcon, this, null);
                    AppUtil.parseImage(subitemAttr.getString(665, ""), smi.currentIcon, this, null);
                    smi.style = subitemAttr.getString(238, "");
                    smi.cssStyle.setTextAlignMode(this.isScaled());
                    smi.cssStyle.setUnitMode(this.getDisplayMode());
                    if (smi.style.length() > 0) {
                        ArrayList k2 = AppUtil.split(smi.style, ';');

                        for (int k21 = 0; k21 < k2.size(); ++k21) {
                            String subvalue = (String) k2.get(k21);
                            int separator = subvalue.indexOf(":");
                            if (separator >= 0) {
                                String subk = subvalue.substring(0, separator);
                                String subCssValue = subvalue.substring(separator + 1);
                                smi.cssStyle.setProperty(subk, subCssValue);
                            }
                        }
                    }

                    AppUtil.parseImage(smi.cssStyle.getBackgroundImage(""), smi.backgroundImage, this, null);
                    AppUtil.parseImage(smi.cssStyle.getClickBackgroundImage(), smi.clickBackgroundImage, this, null);
                    AppUtil.parseImage(smi.cssStyle.getCurrentBackgroundImage(), smi.currentBackgroundImage, this, null);
                    mi.subItems.add(smi);
                }

                // With a non-negative index the new items go in from that position on, in the
                // order parsed. Inserting A then B at 1 gives ..., A, B, ....
                if (index >= 0) {
                    this.menuItems.add(index + i, mi);
                } else {
                    this.menuItems.add(mi);
                }
            }

            // A marked new item becomes the only selection. With four items and two new ones at
            // index 1, the second new item (i = 1) ends up at position 2.
            if (topSelectedIndex != -1) {
                if (index < 0) {
                    topSelectedIndex += existingItemCount;
                } else {
                    topSelectedIndex += index;
                }

                this.selectedItemIndex = topSelectedIndex;

                for (i = 0; i < this.menuItems.size(); ++i) {
                    MenuItem menuItem = (MenuItem) this.menuItems.get(i);
                    if (i != topSelectedIndex) {
                        menuItem.selected = false;
                    }
                }
            } else if (index >= 0 && this.selectedItemIndex >= index) {
                this.selectedItemIndex += count;
            }

            // The parent of a marked sub-item is shifted in the same way, and sub-items of every
            // other item are cleared.
            if (subSelectedIndex != -1) {
                if (index < 0) {
                    subSelectedParentIndex += existingItemCount;
                } else {
                    subSelectedParentIndex += index;
                }

                for (i = 0; i < this.menuItems.size(); ++i) {
                    MenuItem menuItem = (MenuItem) this.menuItems.get(i);
                    if (i == subSelectedParentIndex) {
                        for (int j = 0; j < menuItem.subItems.size(); ++j) {
                            MenuItem sub = (MenuItem) menuItem.subItems.get(j);
                            if (j != subSelectedIndex) {
                                sub.selected = false;
                            }
                        }
                    } else {
                        for (int j = 0; j < menuItem.subItems.size(); ++j) {
                            MenuItem sub = (MenuItem) menuItem.subItems.get(j);
                            sub.selected = false;
                        }
                    }
                }
            }

            this.loaded = false;
            this.stylesLoaded = false;
            this.ensureSubMenuPages();
            this.requestRedraw();
            inserted = true;
            return inserted;
        }
    }

    /**
     * Starts a press on this bar. pendingUpdate records that touch-up should act. Top-level cells
     * are tested with the event coordinates as given, sub-item cells after adding the popup
     * origin; the first hit cell is shown as pressed. The event is always consumed.
     */
    @Override
    public boolean onEvent(TouchDownEvent event) {
        int x = event.x;
        int y = event.y;
        this.pendingUpdate = true;
        event.pressTask.downView = this;
        int i = 0;

        while (i < this.menuItems.size()) {
            MenuItem item = (MenuItem) this.menuItems.get(i);
            if (item.cellRect.contains(x, y)) {
                this.setHoverItem(i);
                // Tapping any cell other than the one whose popup is open closes the popup at
                // once, without animation: the rectangle goes to zero, sub-item bounds are cleared
                // and page ownership is released.
                if (this.getPage().popupOwner != this || this.currentItemIndex != i || !this.isMenuOpen) {
                    this.menuBarRect = new Rect2(0, 0, 0, 0);
                    this.resetItemBounds();
                    this.isMenuOpen = false;
                    this.currentItemIndex = -1;
                    this.getPage().popupOwner = null;
                }

                this.requestRedraw();
                break;
            }

            // The break leaves only this inner loop, so the outer scan goes on with the next
            // top-level item.
            for (int j = 0; j < item.subItems.size(); ++j) {
                MenuItem sub = (MenuItem) item.subItems.get(j);
                Rect2 subRect = new Rect2(sub.cellRect);
                subRect.x += this.menuBarRect.x;
                subRect.y += this.menuBarRect.y;
                if (subRect.contains(x, y)) {
                    item.pressSubItem(j);
                    this.requestRedraw();
                    break;
                }
            }

            ++i;
        }

        return true;
    }

    /**
     * Moves are not handled and not consumed.
     */
    @Override
    public boolean onEvent(TouchMoveEvent event) {
        boolean consumed = false;
        return consumed;
    }

    // Decides the click action here; isScrollable() carries it out afterwards.
    @Override
    public boolean onEvent(TouchUpEvent event) {
        boolean consumed = false;
        // Acts only when the press began here and the release lies inside the bar (as
        // isOutsideMenu reports) or inside the popup.
        if (this.pendingUpdate && (!this.isOutsideMenu(event.x, event.y) || this.menuBarRect.isInside(event.x, event.y))) {
            event.pressTask.upView = this;
            this.pendingUpdate = false;
            // Inside a scrolling parent the tap only triggers a redraw.
            if (this.hasScrollParent()) {
                this.clickAction = MenuClickAction.BODYPENMOVE;
            } else {
                int x = event.x;
                int y = event.y;
                int i = 0;

                while (i < this.menuItems.size()) {
                    this.pressedItem = (MenuItem) this.menuItems.get(i);
                    if (this.pressedItem.cellRect.contains(x, y)) {
                        this.selectItem(i);
                        if (this.pressedItem.bindView != null) {
                            this.clickAction = MenuClickAction.BINDPAGESHAOW;
                            return true;
                        } else if (this.pressedItem.subItems.size() > 0) {
                            // A second tap on the item whose popup is already open closes it; any
                            // other item with sub-items opens its popup.
                            if (this.getPage().popupOwner == this && this.currentItemIndex == i && this.isMenuOpen) {
                                this.clickAction = MenuClickAction.HIDEPOPMENU;
                            } else {
                                this.clickAction = MenuClickAction.SHOWPOPMENU;
                                this.pressedItemIndex = i;
                            }
                        } else {
                            // A plain item closes any open popup of this bar before its link runs.
                            if (this.getPage().popupOwner == this && this.isMenuOpen) {
                                this.clickAction = MenuClickAction.HIDECURRENTMENU;
                            } else {
                                this.clickAction = MenuClickAction.EXECACION;
                            }
                        }

                        return true;
                    }

                    for (int j = 0; j < this.pressedItem.subItems.size(); ++j) {
                        this.pressedSubItem = (MenuItem) this.pressedItem.subItems.get(j);
                        Rect2 subRect = new Rect2(this.pressedSubItem.cellRect);
                        subRect.x += this.menuBarRect.x;
                        subRect.y += this.menuBarRect.y;
                        if (subRect.contains(x, y)) {
                            this.clickAction = MenuClickAction.EXECACTIONMENU;
                            this.pressedSubIndex = j;
                            return true;
                        }
                    }

                    ++i;
                }

                // With no cell hit the event is still consumed, and the stored action stays as it
                // was.
                consumed = true;
            }
        }

        return consumed;
    }

    /**
     * Computes the popup rectangle and the arrow rectangle for the selected item, above the bar
     * when there is room and otherwise below it. In the vertical layout the popup is centred on
     * the item and kept 2 scaled units inside the screen edges; the grid spans the bar less 2
     * units each side. Rows are measured with measureItemSize(true).
     */
    void layoutPopup(int itemsPerRow) {
        MenuItem si;
        if (this.layoutType == MenuBarLayout.MENUBARLAYOUT_V) {
            si = this.getSelectedItem();
            if (si != null && si.subItems.size() > 0) {
                Painter canvas = GaeaManager.getDrawer();
                int count = si.subItems.size();
                int minWidth = this.menuBarMinWidth;
                int maxTextWidth = 0;
                int height = 0;

                for (int i = 0; i < count; ++i) {
                    MenuItem mi = (MenuItem) si.subItems.get(i);
                    height += this.measureItemSize(true);
                    // Text widths are measured once and cached on the sub-item; layoutSubItems
                    // uses them, so this must run first.
                    if (mi.textWidth == -1) {
                        mi.textWidth = canvas.measureText(this.textFont, mi.text);
                    }

                    maxTextWidth = mi.textWidth > maxTextWidth ? mi.textWidth : maxTextWidth;
                    minWidth = this.menuBarMinWidth;
                }

                int widthNeeded;
                // Mixed cells add the icon width and one gap to the widest text; both layouts then
                // add a gap on each side.
                if (this.cellType.equalsIgnoreCase("mix")) {
                    widthNeeded = maxTextWidth + (minWidth + this.verticalPadding);
                } else {
                    widthNeeded = maxTextWidth;
                }

                int maxWidth = widthNeeded + this.verticalPadding * 2;
                this.menuBarRect.width = maxWidth;
                this.menuBarRect.height = height;
                // Placed above the bar, and later 6 more scaled units higher to leave room for the
                // 5-unit arrow plus a 1-unit gap. At scale 1 with the bar at y 600 and three rows
                // of 36, the popup's top lands at 600-108-6 = 486.
                this.menuBarRect.y = this.menuPos.y - this.menuBarRect.height;
                Rect2 itemRect = new Rect2(si.cellRect);
                itemRect.x += this.menuPos.x;
                itemRect.y += this.menuPos.y;
                int centerX = itemRect.width / 2 + itemRect.x;
                this.menuBarRect.x = centerX - this.menuBarRect.width / 2;
                int arrowOffset = AppUtil.scaleSize(5) + AppUtil.scaleSize(1);
                this.menuIndicator.x = centerX - AppUtil.scaleSize(8) / 2;
                this.menuIndicator.y = this.menuPos.y - arrowOffset;
                this.menuIndicator.width = AppUtil.scaleSize(8);
                this.menuIndicator.height = AppUtil.scaleSize(5);
                this.menuBarRect.y -= arrowOffset;
                if (this.menuBarRect.x + this.menuBarRect.width > AppUtil.getScreenWidth() - AppUtil.scaleSize(2)) {
                    this.menuBarRect.x = AppUtil.getScreenWidth() - AppUtil.scaleSize(2) - this.menuBarRect.width;
                }

                if (this.menuBarRect.x < AppUtil.scaleSize(2)) {
                    this.menuBarRect.x = AppUtil.scaleSize(2);
                }

                // When the top would fall above the configured list height, the arrow and popup
                // move below the bar and isPopupBelow is set.
                this.isPopupBelow = false;
                if (this.menuBarRect.y < AppConfig2.getInstance().listHeight) {
                    this.menuIndicator.y = this.menuPos.y + this.menuPos.height + AppUtil.scaleSize(1);
                    this.menuBarRect.y = this.menuIndicator.y + this.menuIndicator.height;
                    this.isPopupBelow = true;
                }
            }
        } else {
            si = this.getSelectedItem();
            if (si != null && si.subItems.size() > 0) {
                int count = si.subItems.size();
                // Rounds up: seven sub-items at five per row give (7-1)/5+1 = 2 rows.
                int rows = (count - 1) / itemsPerRow + 1;
                int itemHeight = this.measureItemSize(true);
                int popupHeight = 0 + rows * itemHeight;
                int popupWidth = this.menuPos.width - AppUtil.scaleSize(2) * 2;
                this.menuBarRect.width = popupWidth;
                this.menuBarRect.height = popupHeight;
                this.menuBarRect.x = AppUtil.scaleSize(2) + this.menuPos.x;
                this.menuBarRect.y = this.menuPos.y - this.menuBarRect.height;
                Rect2 itemRect = new Rect2(si.cellRect);
                itemRect.x += this.menuPos.x;
                itemRect.y += this.menuPos.y;
                int centerX = itemRect.x + itemRect.width / 2;
                int arrowOffset = AppUtil.scaleSize(5) + AppUtil.scaleSize(1);
                this.menuIndicator.x = centerX - AppUtil.scaleSize(8) / 2;
                this.menuIndicator.y = this.menuPos.y - arrowOffset;
                this.menuIndicator.width = AppUtil.scaleSize(8);
                this.menuIndicator.height = AppUtil.scaleSize(5);
                this.menuBarRect.y -= arrowOffset;
                this.isPopupBelow = false;
                if (this.menuBarRect.y < AppConfig2.getInstance().listHeight) {
                    this.menuIndicator.y = this.menuPos.y + this.menuPos.height + AppUtil.scaleSize(1);
                    this.menuBarRect.y = this.menuIndicator.y + this.menuIndicator.height;
                    this.isPopupBelow = true;
                }
            }
        }

    }

    /**
     * Shows the item's bound view when it has one; otherwise opens its href, normalised, as a link
     * with the item's target and the view's charset, unless handleDebouncedPopMenu takes it first.
     * An item with neither does nothing.
     */
    void handleItemClick(MenuItem item) {
        if (item.bindView != null) {
            item.bindView.show();
        } else if (item.href != null && item.href.length() > 0) {
            String href = this.normalizeUrl(item.href);
            HtmlPage2 page = this.getPage();
            if (!this.handleDebouncedPopMenu(href)) {
                AttrItem link = this.createLinkWithDefaults(href, "", "", item.target);
                link.charset = this.charset;
                if (link != null) {
                    page.openLink(link, this, false, GaeaManager.appContext);
                }
            }
        }

    }

    /**
     * Builds the attribute text for toMarkup. Text fields appear only when non-empty, the tooltip
     * flag and selected only when true, and target always. Each pair ends with a space.
     */
    String buildItemAttributes(MenuItem item) {
        StringBuffer sb = new StringBuffer();
        if (item.id != null && item.id.length() > 0) {
            sb.append("id=\"").append(item.id).append("\" ");
        }

        if (item.name != null && item.name.length() > 0) {
            sb.append("name=\"").append(item.name).append("\" ");
        }

        if (item.style != null && item.style.length() > 0) {
            sb.append("style=\"").append(item.style).append("\" ");
        }

        if (item.href != null && item.href.length() > 0) {
            sb.append("href=\"").append(item.href).append("\" ");
        }

        if (item.text != null && item.text.length() > 0) {
            sb.append("text=\"").append(item.text).append("\" ");
        }

        String isTip;
        if (item.showTip) {
            isTip = "true";
            sb.append("isshowtip=\"").append(isTip).append("\" ");
        }

        if (item.tip != null && item.tip.text != null && item.tip.text.length() > 0) {
            sb.append("tiptext=\"").append(item.tip.text).append("\" ");
        }

        if (item.bindPage != null && item.bindPage.length() > 0) {
            sb.append("bindpage=\"").append(item.bindPage).append("\" ");
        }

        if (item.icon != null && item.icon.url.length() > 0) {
            sb.append("icon=\"").append(item.icon.url).append("\" ");
        }

        if (item.clickIcon != null && item.clickIcon.url.length() > 0) {
            sb.append("clickicon=\"").append(item.clickIcon.url).append("\" ");
        }

        if (item.currentIcon != null && item.currentIcon.url.length() > 0) {
            sb.append("currenticon=\"").append(item.currentIcon.url).append("\" ");
        }

        String selected;
        if (item.selected) {
            selected = "true";
            sb.append("selected=\"").append(selected).append("\" ");
        }

        selected = AppUtil.targetToString(item.target);
        sb.append("target=\"").append(selected).append("\" ");
        return sb.toString();
    }

    /**
     * True opens the popup with an animation; false closes it through collapseMenu.
     */
    void setExpanded(boolean b) {
        if (b) {
            this.isAnimating = true;
            this.isMenuOpen = b;
            MenuItem item = this.getSelectedItem();
            if (item != null && item.subItems.size() > 0) {
                Math.min(this.menuItems.size(), 10);
                // Layout comes first so the final popup rectangle is known before it is collapsed
                // for the opening animation.
                this.layoutPopup(5);
                this.layoutSubItems(5);
            }

            this.updateSelection();
            // Start and distance are taken from the full rectangle; height then drops to zero so
            // the popup grows back over the frames.
            this.animationDistance = this.menuBarRect.height;
            this.animationStart = this.menuBarRect.y;
            this.animationFrames = 20;
            this.animationStep = this.animationDistance / 5;
            Message msg1 = new Message();
            // Below the bar the popup grows downward from its top edge; above it, y moves to the
            // bottom edge and the popup grows upward. At y 486 and height 108, it starts at y 594
            // with height 0 and a step of 21.
            if (this.isPopupBelow) {
                this.menuBarRect.height = 0;
                msg1.what = 1021;
            } else {
                this.menuBarRect.y += this.menuBarRect.height;
                this.menuBarRect.height = 0;
                msg1.what = 1022;
            }

            this.animationHandler.sendMessage(msg1);
        } else {
            this.collapseMenu();
        }

    }

    /**
     * Places each sub-item of the selected item inside the popup, in coordinates relative to the
     * popup. It needs layoutPopup to have run first for menuBarRect and the cached text widths.
     */
    void layoutSubItems(int itemsPerRow) {
        int count;
        MenuItem smi;
        int optimalRowTop;
        if (this.layoutType == MenuBarLayout.MENUBARLAYOUT_V) {
            final MenuItem item;
            item = this.getSelectedItem();
            if (item != null && item.subItems.size() > 0) {
                count = item.subItems.size();
                optimalRowTop = 0;

                for (int j = 0; j < count; ++j) {
                    smi = (MenuItem) item.subItems.get(j);
                    // A single sub-item gets only the top corner, since the first-item test comes
                    // first.
                    if (j == 0) {
                        smi.corner = MenuCorner.TOP;
                    } else if (j == count - 1) {
                        smi.corner = MenuCorner.BOTTOM;
                    }

                    int irh = this.measureItemSize(true);
                    smi.cellRect.width = this.menuBarRect.width;
                    smi.cellRect.height = irh;
                    smi.cellRect.y = optimalRowTop;
                    smi.cellRect.x = 0;
                    // Mixed cells put the icon at the left gap, centred vertically, and the text
                    // after it; other cells start the text from wherever iconRect already is.
                    if (this.cellType.equalsIgnoreCase("mix")) {
                        smi.iconRect.x = this.verticalPadding;
                        smi.iconRect.y = smi.cellRect.y + (irh - this.menuBarMinHeight) / 2;
                        smi.iconRect.width = this.menuBarMinWidth;
                        smi.iconRect.height = this.menuBarMinHeight;
                    }

                    smi.textRect.x = smi.iconRect.x + smi.iconRect.width + this.verticalPadding;
                    smi.textRect.y = smi.cellRect.y + (irh - this.textHeight) / 2;
                    smi.textRect.width = smi.textWidth;
                    smi.textRect.height = this.textHeight;
                    optimalRowTop += irh;
                }
            }
        } else {
            final MenuItem item;
            item = this.getSelectedItem();
            if (item != null && item.subItems.size() > 0) {
                count = item.subItems.size();
                int scaleWidth;
                int tlx = 0;
                // Up to one row's worth of items share a single row equally, with left and right
                // rounded corners on the ends.
                if (count <= itemsPerRow) {
                    for (optimalRowTop = 0; optimalRowTop < count; ++optimalRowTop) {
                        MenuItem mi = (MenuItem) item.subItems.get(optimalRowTop);
                        if (optimalRowTop == 0) {
                            mi.corner = MenuCorner.LEFT;
                        } else if (optimalRowTop == count - 1) {
                            mi.corner = MenuCorner.RIGHT;
                        }

                        scaleWidth = this.measureItemSize(true);
                        mi.cellRect.width = this.menuBarRect.width / item.subItems.size();
                        mi.cellRect.height = scaleWidth;
                        mi.cellRect.y = 0;
                        mi.cellRect.x = tlx;
                        if (this.cellType.equalsIgnoreCase("mix")) {
                            mi.iconRect.x = mi.cellRect.x + (mi.cellRect.width - this.menuBarMinWidth) / 2;
                            mi.iconRect.y = mi.cellRect.y + this.verticalPadding;
                            mi.iconRect.width = this.menuBarMinWidth;
                            mi.iconRect.height = this.menuBarMinHeight;
                        }

                        mi.textRect.x = mi.cellRect.x + this.verticalPadding;
                        if (!this.cellType.equalsIgnoreCase("mix")) {
                            mi.textRect.y = mi.iconRect.y + (scaleWidth - this.textHeight) / 2;
                        } else {
                            mi.textRect.y = mi.iconRect.y + mi.iconRect.height + this.verticalPadding;
                        }

                        mi.textRect.width = mi.cellRect.width - this.verticalPadding * 2;
                        mi.textRect.height = this.textHeight;
                        tlx += mi.cellRect.width;
                    }
                } else {
                    // Columns are the width divided by the row count, with the last column taking
                    // the rest; at 316 wide and five per row that is 63 four times and 64.
                    optimalRowTop = this.menuBarRect.width / itemsPerRow;
                    scaleWidth = this.menuBarRect.width - optimalRowTop * (itemsPerRow - 1);
                    int rowTop = 0;

                    for (int j = 0; j < count; ++j) {
                        MenuItem sub = (MenuItem) item.subItems.get(j);
                        // Corners assume five per row: item 0 top-left, item 4 top-right, the
                        // first of the last row bottom-left ((7-1)/5*5 = 5 for seven items) and
                        // the last item bottom-right.
                        if (j == 0) {
                            sub.corner = MenuCorner.LEFT_TOP;
                        } else if (j == 4) {
                            sub.corner = MenuCorner.RIGHT_TOP;
                        } else if (j == (count - 1) / 5 * 5) {
                            sub.corner = MenuCorner.LEFT_BOTTOM;
                        } else if (j == count - 1) {
                            sub.corner = MenuCorner.RIGHT_BOTTOM;
                        }

                        sub.cellRect.width = this.menuBarRect.width / itemsPerRow;
                        if ((j + 1) % itemsPerRow == 0) {
                            sub.cellRect.width = scaleWidth;
                        }

                        // Grid rows use the bar's row height from onLayout.
                        sub.cellRect.height = this.spacing;
                        sub.cellRect.y = rowTop;
                        sub.cellRect.x = tlx;
                        if (this.cellType.equalsIgnoreCase("mix")) {
                            sub.iconRect.x = sub.cellRect.x + (sub.cellRect.width - this.menuBarMinWidth) / 2;
                            sub.iconRect.y = sub.cellRect.y + this.verticalPadding;
                            sub.iconRect.width = this.menuBarMinWidth;
                            sub.iconRect.height = this.menuBarMinWidth;
                        } else {
                            sub.iconRect.y = sub.cellRect.y;
                        }

                        sub.textRect.x = sub.cellRect.x + this.verticalPadding;
                        sub.textRect.y = sub.iconRect.y + sub.iconRect.height + this.verticalPadding;
                        sub.textRect.width = sub.cellRect.width - this.verticalPadding * 2;
                        sub.textRect.height = this.textHeight;
                        tlx += sub.cellRect.width;
                        // Wraps to the next row once the running x reaches the popup width.
                        if (tlx >= this.menuBarRect.width) {
                            rowTop += this.spacing;
                            tlx = 0;
                        }
                    }
                }
            }
        }

    }

    /**
     * Frees the image holders and drops the item list; menuItems is null afterwards, so no other
     * method that reads items may be called after this.
     */
    @Override
    public void release() {
        super.release();
        this.menuItems.clear();
        this.menuItems = null;
        this.overlayDrawable = null;
        if (this.backgroundStyle != null) {
            this.backgroundStyle.release();
        }

        if (this.clickStyleHolder != null) {
            this.clickStyleHolder.release();
        }

        if (this.normalStyleHolder != null) {
            this.normalStyleHolder.release();
        }

        if (this.submenuNormalStyle != null) {
            this.submenuNormalStyle.release();
        }

        if (this.submenuCurrentStyle != null) {
            this.submenuCurrentStyle.release();
        }

        this.backgroundStyle = null;
        this.clickStyleHolder = null;
        this.normalStyleHolder = null;
        this.submenuNormalStyle = null;
        this.submenuCurrentStyle = null;
    }

    /**
     * Marks only the given top-level item as pressed. Every other item loses both pressed and
     * selected, while the given one keeps its selected flag; sub-items are untouched.
     */
    public void setHoverItem(int index) {
        for (int i = 0; i < this.menuItems.size(); ++i) {
            MenuItem mi = (MenuItem) this.menuItems.get(i);
            if (i == index) {
                mi.pressed = true;
            } else {
                mi.selected = false;
                mi.pressed = false;
            }
        }

    }

    /**
     * Leaves exactly one top-level item selected and none pressed; an index outside the list
     * selects nothing but is still stored.
     */
    public void selectItem(int index) {
        this.selectedItemIndex = index;

        for (int i = 0; i < this.menuItems.size(); ++i) {
            MenuItem mi = (MenuItem) this.menuItems.get(i);
            if (i == index) {
                mi.selected = true;
                mi.pressed = false;
            } else {
                mi.selected = false;
                mi.pressed = false;
            }
        }

    }

    /**
     * Selects the item, then either clears sub-item flags and posts its bound view's runnable on
     * the UI handler, or just redraws. An index outside the list makes get throw, which the catch
     * absorbs after selectItem has already cleared every flag.
     */
    public void clickItem(int index) {
        try {
            this.selectItem(index);
            MenuItem e = (MenuItem) this.menuItems.get(index);
            if (e.bindView != null) {
                this.resetItemStates();
                AppUtil.uiHandler.post(new MenuItemRunnable(this, e));
            } else {
                this.requestRedraw();
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Binds items to views once per load. An item with a bindPage binds to the view of that id
     * when it is a CheckableNode, and the view gets links back to the bar and item. An item
     * without one binds its sub-items instead by their own bindPage; sub-items of a bound item are
     * not looked at.
     */
    public void ensureSubMenuPages() {
        if (!this.stylesLoaded) {
            this.stylesLoaded = true;

            for (int i = 0; i < this.menuItems.size(); ++i) {
                MenuItem menuItem = (MenuItem) this.menuItems.get(i);
                if (menuItem.bindPage != null && menuItem.bindPage.length() > 0) {
                    HtmlView2 view = this.getPage().findViewById(menuItem.bindPage);
                    if (view != null && view instanceof CheckableNode) {
                        menuItem.bindView = (CheckableNode) view;
                        menuItem.bindView.menuBar = this;
                        menuItem.bindView.menuItem = menuItem;
                    }
                } else {
                    Iterator iterator = menuItem.subItems.iterator();

                    while (iterator.hasNext()) {
                        MenuItem item = (MenuItem) iterator.next();
                        HtmlView2 subpage = this.getPage().findViewById(item.bindPage);
                        if (subpage != null && subpage instanceof CheckableNode) {
                            item.bindView = (CheckableNode) subpage;
                            item.bindView.menuBar = this;
                            item.bindView.menuItem = item;
                        }
                    }
                }
            }
        }

    }

    /**
     * Carries out the action decided by the last touch-up and always returns false. The action is
     * not cleared afterwards.
     */
    @Override
    public boolean isScrollable() {
        if (this.clickAction == MenuClickAction.BODYPENMOVE) {
            this.requestRedraw();
        } else if (this.clickAction == MenuClickAction.BINDPAGESHAOW) {
            this.pressedItem.bindView.show();
            this.resetItemStates();
        } else if (this.clickAction == MenuClickAction.HIDEPOPMENU) {
            this.hideMenu();
            this.getPage().popupOwner = null;
        } else if (this.clickAction == MenuClickAction.SHOWPOPMENU) {
            // Ownership and the open index are set before expanding, so the next tap on the same
            // item is recognised as a toggle.
            this.getPage().popupOwner = this;
            this.currentItemIndex = this.pressedItemIndex;
            this.setExpanded(true);
        } else if (this.clickAction == MenuClickAction.HIDECURRENTMENU) {
            this.hideMenu();
            this.getPage().popupOwner = null;
            this.requestRedraw();
            this.handleItemClick(this.pressedItem);
        } else if (this.clickAction == MenuClickAction.EXECACION) {
            this.requestRedraw();
            this.handleItemClick(this.pressedItem);
        } else if (this.clickAction == MenuClickAction.EXECACTIONMENU) {
            // A sub-item choice clears all sub-item flags, selects the tapped one, collapses
            // the popup and runs the sub-item's link.
            this.resetItemStates();
            this.pressedItem.selectSubItem(this.pressedSubIndex);
            this.hideMenu();
            this.handleItemClick(this.pressedSubItem);
        }

        return false;
    }

    /**
     * Does the same one-time binding as ensureSubMenuPages and then activates the bound view of
     * the selected item. Both share stylesLoaded, so once ensureSubMenuPages has run for a load
     * this method does nothing, activation included.
     */
    public void bindSubMenuPages() {
        if (!this.stylesLoaded) {
            this.stylesLoaded = true;

            for (int i = 0; i < this.menuItems.size(); ++i) {
                MenuItem menuItem = (MenuItem) this.menuItems.get(i);
                if (menuItem.bindPage != null && menuItem.bindPage.length() > 0) {
                    HtmlView2 view = this.getPage().findViewById(menuItem.bindPage);
                    if (view != null && view instanceof CheckableNode) {
                        menuItem.bindView = (CheckableNode) view;
                        menuItem.bindView.menuBar = this;
                        menuItem.bindView.menuItem = menuItem;
                    }
                } else {
                    Iterator iterator = menuItem.subItems.iterator();

                    while (iterator.hasNext()) {
                        MenuItem item = (MenuItem) iterator.next();
                        HtmlView2 subpage = this.getPage().findViewById(item.bindPage);
                        if (subpage != null && subpage instanceof CheckableNode) {
                            item.bindView = (CheckableNode) subpage;
                            item.bindView.menuBar = this;
                            item.bindView.menuItem = item;
                        }
                    }
                }
            }

            // Every selected top-level item with a bound view is activated; after loading that is
            // at most one.
            for (int i = 0; i < this.menuItems.size(); ++i) {
                if (((MenuItem) this.menuItems.get(i)).selected && ((MenuItem) this.menuItems.get(i)).bindView != null) {
                    ((MenuItem) this.menuItems.get(i)).bindView.setActive(true);
                }
            }
        }

    }
}
