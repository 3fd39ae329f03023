/*
 * Shows one context-menu row taken from an HTML node and, when it is tapped, either opens a popup
 * page listing its child items or follows its own link. The constructor reads the node's
 * attributes into a MenuItemInfo tree, and getDefaultStyle and onDraw use that tree to size and
 * paint the row. A touch down sets pendingUpdate, which switches the row to pressed colors and the
 * option image. A touch up inside the last drawn bounds clears it and calls showMenu. showMenu
 * either turns the child items into page markup for a popup or opens the root item's link.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.PageRemoveRequest;
import com.welmerex.gaea.client.core.event.PageTemplateRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.io.File;

public class ContextMenuView extends HtmlView2 {
  /**
   * Gap between the arrow slot and the row's right edge.
   */
  public static final int SMALL_GAP = AppUtil.scaleWidth(8);
  /**
   * Side length of the square arrow slot.
   */
  public static final int ARROW_SIZE = AppUtil.scaleSize(24);

  /**
   * Root item read from this node; its children become the popup entries, and the root itself is
   * never written into the popup markup.
   */
  private MenuItemInfo menuData = new MenuItemInfo();
  // item的文字颜色
  private int textColor;

  /**
   * 按住item的颜色
   */
  public int pressedColor;

  /**
   * 默认状态的颜色，非按住颜色
   */
  public int normalColor;

  /**
   * Page option image, loaded on first draw and drawn in the arrow slot while the row is pressed.
   */
  public ImageHolder imageOption;

  /**
   * When true, onDraw paints only the background and skips caption, arrow and bottom border.
   */
  private boolean iconExists = false;

  /**
   * Drawn in the arrow slot when the item has children and is not pressed.
   */
  private Drawable nextIcon;

  // 最近一次绘制的区域，抬起时用于判断是否点中
  private Rect2 touchBounds = new Rect2();

  /**
   * Built in initWithParent from the page font size, so initWithParent must run before
   * getDefaultStyle type 1 or onDraw use it.
   */
  TextStyle borderStyle;
  private int borderColor;
  /**
   * Root's own display flag; when set, getDefaultStyle returns 0 for every type.
   */
  private boolean hidden2 = false;

  public ContextMenuView(HtmlNode node) {
    super(node);
    // Must run before the icon check, because it fills menuData.
    loadSettings();
    // Resolves the arrow drawable by resource name through AppUtil.getResourceId.
    nextIcon =
        GaeaManager.getAppContext().getResources()
            .getDrawable(AppUtil.getResourceId(GaeaManager.getAppContext(), "R.drawable.exmobi_next_item"));

    if (menuData.icon.length() > 0) {
      String path = normalizeUrl(this.menuData.icon);
      File file = new File(path);
      this.iconExists = file.exists();
    }

    applyZoom();
  }

  // 从节点属性读取菜单项，并递归读取子菜单项
  private void readItem(MenuItemInfo info, HtmlNode p) {
    // A null node or item leaves the item with its defaults, so a missing child yields an empty
    // entry.
    if (p == null || info == null) {
      return;
    }
    info.value = p.attributes.getAttribute(201, "");
    info.caption = p.attributes.getAttribute(233, "");
    info.selected = p.attributes.getBooleanAttribute(232, false);
    info.onClick = p.attributes.getAttribute(219, "");
    info.method = p.attributes.getAttribute(224, "get");
    info.target = p.attributes.getAttribute(234, "_blank");
    info.style = p.attributes.getAttribute(238, "");
    info.urlType = p.attributes.getAttribute(287, "");
    info.id = p.attributes.getAttribute(228, "");
    info.disabled = p.attributes.getBooleanAttribute(222, false);
    // Hidden only when the display attribute equals "none" in any case; a missing attribute
    // defaults to "block", which is visible.
    info.hidden = p.attributes.getAttribute(610, "block").equalsIgnoreCase("none") ? true : false;
    info.fileName = p.attributes.getAttribute(357, "");

    // Recurses once per child node, so the item tree mirrors the node nesting with no depth limit.
    final int size = p.getChildCount();
    for (int i = 0; i < size; i++) {
      MenuItemInfo child = new MenuItemInfo();
      readItem(child, p.getChild(i));
      info.children.add(child);
    }
  }

  private void loadSettings() {
    readItem(this.menuData, this.node);
    id = this.node.attributes.getAttribute(228, "");
    disabled = this.node.attributes.getBooleanAttribute(222, false);
    this.hidden2 = this.node.attributes.getAttribute(610, "block").equalsIgnoreCase("none") ? true : false;
    charset = node.attributes.getAttribute(803, "");
    // Charset falls back from the node's own attribute to the page charset, then to "gb2312".
    if (charset.length() <= 0) {
      if (getPage().charset.length() > 0) {
        charset = getPage().charset;
      } else {
        charset = "gb2312";
      }
    }
  }

  /**
   * Type 0 stores and returns the parent row's index, or 0 with no parent row. Type 1 returns the
   * font height plus 12 scaled units, raised to fieldMinHeight(1): font height 30 gives 42, and a
   * minimum of 48 turns that into 48. Other types return 0.
   */
  @Override
  public int getDefaultStyle(int type, Context appContext) {
    int value = 0;
    if (this.hidden2) {
      return value;
    }
    switch (type) {
      case 0:
        HtmlPage2 page = getPage();
        value = page.hasParentRow ? page.parentRow.index : 0;
        this.rowIndex = value;
        break;
      case 1:
        value = AppUtil.getFontHeight(this.borderStyle) + AppUtil.scaleSize(12);
        value = (value < AppUtil.fieldMinHeight(1)) ? AppUtil.fieldMinHeight(1) : value;
        this.spacing = value;
        break;
      default:
        break;
    }
    return value;
  }

  /**
   * Writes one menuitem element per child and recurses so that nested items become nested
   * elements. Values pass through escapeXml, optional attributes appear only when set, and the
   * same builder is returned.
   */
  public StringBuilder appendMenuXml(MenuItemInfo info, StringBuilder sb2) {
    if (info != null) {
      int count = info.children.size();
      for (int i = 0; i < count; i++) {
        MenuItemInfo item = info.children.get(i);
        sb2.append("<menuitem caption=\"").append(AppUtil.escapeXml(item.caption)).append("\" ");
        sb2.append("icon=\"").append(AppUtil.escapeXml(item.icon)).append("\" ");
        sb2.append("value=\"").append(AppUtil.escapeXml(item.value)).append("\" ");
        sb2.append("onclick=\"").append(AppUtil.escapeXml(item.onClick)).append("\" ");
        sb2.append("method=\"").append(AppUtil.escapeXml(item.method)).append("\" ");
        sb2.append("target=\"").append(AppUtil.escapeXml(item.target)).append("\" ");
        sb2.append("id=\"").append(AppUtil.escapeXml(item.id)).append("\" ");
        // Hidden items are still written, marked display none.
        if (item.hidden) {
          sb2.append("display=\"").append("none").append("\" ");
        } else {
          sb2.append("display=\"").append("block").append("\" ");
        }
        if (item.disabled) {
          sb2.append(" disabled=\"true\" ");
        }
        if (item.urlType != null && item.urlType.length() > 0) {
          sb2.append("urltype=\"").append(AppUtil.escapeXml(item.urlType)).append("\" ");
        }

        if (item.fileName != null && item.fileName.length() > 0) {
          sb2.append("filename=\"").append(AppUtil.escapeXml(item.fileName)).append("\" ");
        }

        if (item.style.length() > 0) {
          sb2.append("style=\"").append(AppUtil.escapeXml(item.style)).append("\" ");
        }
        if (item.selected) {
          sb2.append("selected=\"true\" ");
        }
        // The child's own items go between its opening and closing tags.
        sb2.append(">\r\n");
        appendMenuXml(item, sb2);
        sb2.append("</menuitem>");
      }
    }
    return sb2;
  }

  @Override
  public void onDraw(Painter painter, Rect2 clipRegion, Context appContext, Callback callFun) {
    // Both rectangles take the current clip region on every draw; the touch-up check later uses
    // touchBounds' size.
    this.menuPos.set(clipRegion);
    this.touchBounds.set(clipRegion);

    // baseFontSize comes from page.paddingValue and serves both as inset and as border thickness.
    if (!this.loaded) {// 第一次绘制时读取页面颜色并加载选中图片
      HtmlPage2 page = getPage();
      textColor = page.titleColor;
      borderColor = page.borderColor;
      baseFontSize = page.paddingValue;
      pressedColor = page.menuColor;

      ImageLoader2 loader = GaeaManager.viewManager;

      if (imageOption == null) {
        imageOption = new ImageHolder();
      }
      AppUtil.loadImage(page.optionImage, imageOption, this, ImageKind.SYSTEM_IMAGE_OPTION_SELECTED);

      // Prefers the selected source; otherwise loads the plain source unless a load is already in
      // progress.
      if (imageOption.hasSelectedSrc) {
        imageOption.image = loader.loadImage(imageOption.selectedSrc, HtmlPage2.getLoadContext());
      } else {
        if (!imageOption.loading) {
          imageOption.image = loader.loadImage(imageOption.src, HtmlPage2.getLoadContext());
        }
      }
      this.loaded = true;
    }

    // 矩形
    Rect2 fr = new Rect2(clipRegion);
    // Clip 0,0,400,100 with baseFontSize 2 gives a background rect of 4,2,392,96.
    fr.x += baseFontSize * 2;
    fr.y += baseFontSize;
    fr.width -= (baseFontSize * 4);
    fr.height -= (baseFontSize * 2);
    // pendingUpdate takes priority, then refreshing picks pressedColor, else normalColor.
    int bgColor = this.refreshing ? pressedColor : normalColor;
    painter.fillRect(fr, pendingUpdate ? pressedColor : bgColor, 0, -1.0, Paint.Style.FILL);
    if (!iconExists) {
      // 文字
      Rect2 textRect = new Rect2(fr);
      // Caption inset: 24 scaled units from the left, 16 from the top, and 16 from the right.
      textRect.x += AppUtil.scaleSize(24);
      textRect.y += AppUtil.scaleSize(16);
      textRect.height -= AppUtil.scaleSize(32);
      textRect.width -= AppUtil.scaleSize(16) * 2;


      if (pendingUpdate) {
        textColor = this.getPage().menuTextColor;
      } else {
        textColor = this.getPage().titleColor;
      }

      // Disabled or busy rows draw the caption in the fixed disabled color regardless of press
      // state.
      if (disabled || busy) {
        painter.drawText(menuData.caption, ColorDefaults.DISABLED_TEXT_COLOR, textRect, 0, 50, borderStyle, -1);
      } else {
        painter.drawText(menuData.caption, textColor, textRect, 0, 50, borderStyle, -1);
      }

      // 箭头
      Rect2 arrowRect = new Rect2(fr.right() - SMALL_GAP - ARROW_SIZE, fr.y + SMALL_GAP, ARROW_SIZE, ARROW_SIZE);
      // Centers the arrow vertically: a 96-high rect with a 24 arrow puts it 36 below the top.
      arrowRect.y = fr.y + (fr.height - ARROW_SIZE) / 2;
      // The pressed option image and the next icon share the slot, and pendingUpdate decides which
      // one appears.
      if (pendingUpdate && imageOption != null && imageOption.image != null) {
        painter.drawImage(imageOption.image, painter.getCanvas(), arrowRect, this);
      }
      if (menuData.children.size() > 0 && !pendingUpdate) {
        painter.drawImage(nextIcon, painter.getCanvas(), arrowRect, this);
      }

      // 下边框
      fr.y = fr.bottom();
      fr.x += baseFontSize;
      fr.width -= baseFontSize * 2;
      fr.height = baseFontSize;
      painter.drawLine(fr.x, fr.y, fr.right(), fr.bottom(), borderColor, baseFontSize);
    }
  }

  @Override
  public void initWithParent(HtmlView2 parentView, Context appContext) {
    super.initWithParent(parentView, appContext);
    this.borderStyle = new TextStyle(8, this.getPage().fontSize);
  }

  @Override
  public boolean onEvent(TouchDownEvent event) {
    // Disabled rows never enter the pressed state, so their touch-up does nothing.
    if (!this.disabled) {// 按下，设置为按住状态
      pendingUpdate = true;
      onPressDown();
    }

    // Both touch handlers always return true, even when the row is disabled.
    return true;
  }

  @Override
  public boolean onEvent(TouchUpEvent event) {
    if (disabled) {
      return true;
    }
    // Acts only when the press began on this row and isOutsideMenu rejects the point.
    if (pendingUpdate && !isOutsideMenu(event.x, event.y)) {
      onPressUp();
      pendingUpdate = false;

      // Inside a scroll parent the menu never opens. Otherwise the point is tested against a rect
      // at the origin sized like the last drawn bounds.
      if (!hasScrollParent()) {
        Rect2 clipregion = new Rect2();
        clipregion.x = 0;
        clipregion.y = 0;
        clipregion.width = touchBounds.width;
        clipregion.height = touchBounds.height;

        if (clipregion.contains(event.x, event.y)) {
          showMenu();
          return true;
        }
      }
    }
    return true;
  }

  @Override
  public void release() {
    // After release menuData is null, and showMenu and onDraw dereference it, so release must be
    // the last call.
    if (menuData != null) {
      if (menuData.children != null && !menuData.children.isEmpty()) {
        menuData.children.clear();
        menuData.children = null;

      }
      menuData = null;
    }
    if (imageOption != null) {
      imageOption.release();
      imageOption = null;
    }
  }

  /**
   * With children it opens a popup listing them; a bare "script:savesetting" item runs on the
   * source view's page, and any other item opens its own link.
   */
  public void showMenu() {
    Context appContext = GaeaManager.getAppContext();
    if (menuData.children.size() > 0) {
      int count = menuData.children.size();
      // Hidden children are subtracted from the count that sizes the popup; if all are hidden,
      // nothing opens.
      for (int i = 0; i < menuData.children.size(); i++) {
        if (menuData.children.get(i).hidden) {
          count--;
        }
      }
      if (count > 0) {
        HtmlPage2 page = getPage();
        StringBuilder sb2 = new StringBuilder();
        sb2.append("<html>");
        sb2.append("<head>\r\n");

        sb2.append("<title show=\"false\" />\r\n");

        // Relative links in the popup resolve against the current page's content address.
        sb2.append("<base href=\"").append(page.content).append("\" />");

        sb2.append("</head>\r\n");

        String pleaseSelect = StringResources.getString("exmobi_pleaseselect", appContext);
        sb2.append("<header style=\"background-color:transparent;margin:0;padding:0\">\r\n")
            .append("<poppagetitlebar>").append(pleaseSelect).append("</poppagetitlebar>").append("</header>\r\n");

        sb2.append("<body style=\"background-color:transparent;margin:0;padding:0\" >");
        appendMenuXml(menuData, sb2);
        sb2.append("</body>\r\n");
        sb2.append("\r\n");
        sb2.append("</html>");
        // Refreshes the page font settings before the popup request is sent.
        applyZoom();

        // 发送pt
        PageTemplateRequest r = new PageTemplateRequest();
        r.inline = true;
        r.content = sb2.toString();
        r.byName = false;

        r.pageType = 0;

        // Popup bounds come from the visible item count.
        AppUtil.computePopupBounds(r.bounds, count, -1, false, null, getPage());

        r.sourceView = page.sourceView;
        r.animated = false;
        r.popup = true;
        r.listType = 5;
        MessageDispatcher.getInstance().send((short) 0, r, appContext);
      }
    } else if (menuData.onClick.equalsIgnoreCase("script:savesetting")) {

      // 交给发起者所在页面执行
      HtmlPage2 page = getPage();
      // The page's source view is cast to ImageElement, and the link is opened on that element's
      // page instead of this one.
      if (page != null) {
        ImageElement element = (ImageElement) page.sourceView;
        if (element != null) {
          HtmlPage2 sourcePage = element.getPage();
          AttrItem attrItem = createDirectLink(menuData.onClick, "", "", (short) 1);
          attrItem.charset = charset;
          if (attrItem != null) {
            sourcePage.openLink(attrItem, this, true, appContext);
          }
        }
      }
    } else {
      // Items with no children follow their own onClick link, and the target string is converted
      // to a type code first.
      HtmlPage2 page = getPage();
      short ls = AppUtil.getTargetType(menuData.target);
      AttrItem attrItem = createLink(menuData.onClick, menuData.urlType, menuData.fileName, ls);
      attrItem.style = menuData.style;
      attrItem.charset = charset;
      // A removal request goes out before the link opens, marked nested when the page sits in a
      // parent row.
      PageRemoveRequest r = new PageRemoveRequest();

      if (page.hasParentRow) {
        r.nested = true;
      }
      MessageDispatcher.getInstance().send((short) 0, r, appContext);

      page.openLink(attrItem, this, false, appContext);
    }
  }

  @Override
  public void applyZoom() {
    // Resets the page font size and text alignment to defaults, then lets style rule 709 for this
    // page override both when it exists.
    ViewStyle viewStyle = StyleManager.getInstance().findStyleRule(709, getPageId(), null);
    HtmlPage2 page = getPage();
    page.fontSize = AppUtil.getScaledFontSize((double) 1, isScaled());
    page.styleFlag = StringResources.getInstance().getValue(22);
    if (viewStyle != null) {
      page.fontSize = viewStyle.css.getFontSizeValue(page.fontSize, true);
      page.styleFlag = viewStyle.css.getTextAlign(page.styleFlag, true);
    }
  }

	/** A link item for a menu entry's script, as {@link #createLinkWithDefaults}. */
	private AttrItem createDirectLink(String path, String fileNameHint, String urlTypeHint, short targetCode) {
		return createLinkWithDefaults(path, fileNameHint, urlTypeHint, targetCode);
	}
}
