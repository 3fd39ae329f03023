/*
 * Base view for one element of a markup page on Android. It ties an HtmlNode to its parent view
 * and its page, keeps the element's style, layout and input state in public fields, and supplies
 * default hooks that element views override. The constructor registers the view in the page's
 * lookup maps by id (attribute 228), name (attribute 200) and tag name, and unregisterAll or
 * removeFromParent take it out again; initWithParent must then run to set the parent and merge
 * StyleManager rules, page style sheet rules and inline styles into styleSheet. Links pass through
 * createLinkWithDefaults, checkUrlType and resolveUrl, which share the urlType field, before the
 * page opens them. refreshView walks the ancestor chain to choose which container is laid out
 * again and to fix scroll offsets, and the popup-menu handlers either turn an OptionPopupView's
 * items into markup or show the popup in place.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.view.inputmethod.InputMethodManager;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.common.ColorValue;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.common.DisplayMode;
import com.welmerex.gaea.client.common.Font;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.core.event.BackPressEvent;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.CancelEvent;
import com.welmerex.gaea.client.core.event.TextEvent;
import com.welmerex.gaea.client.core.event.ClickMessage;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.core.event.DoubleTapEvent;
import com.welmerex.gaea.client.core.event.GestureEvent;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.ClickEvent;
import com.welmerex.gaea.client.core.event.CommandEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.EventModule;
import com.welmerex.gaea.client.core.event.HoverEvent;
import com.welmerex.gaea.client.core.event.KeyDownEvent;
import com.welmerex.gaea.client.core.event.KeyPressEvent;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.LayoutRequest;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.PageTemplateRequest;
import com.welmerex.gaea.client.core.event.PostMessageEvent;
import com.welmerex.gaea.client.core.event.PressEvent;
import com.welmerex.gaea.client.core.event.ScrollEvent;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.TagTypes;
import com.welmerex.gaea.client.html.style.LayoutCache;
import com.welmerex.gaea.client.html.style.StyleAttributes;
import com.welmerex.gaea.client.html.style.StyleParser;
import com.welmerex.gaea.client.util.ColorUtil;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Type codes and classes must agree: wherever TagTypes.isContainer(getType()) holds, or a code
 * such as 1, 3, 22 or 23 is tested, this code casts the view to BlockView or a container subclass
 * without checking.
 */
public class HtmlView2 extends EventModule {
	/**
	 * Shared by every view: requestRedraw and repaintAll store the current time here each time
	 * they send a redraw.
	 */
	public static long lastActionTime;
	public static int instanceCounter = 0;
	public int anchorX;
	public int anchorY;
	public String name;
	public String id;
	public String value;
	public boolean checked;
	public int tempX;
	public int tempY;
	public Rect2 contentRect;
	public Font fontStyle;
	public int dataVersion;
	public int dataLimit;
	/**
	 * Target code that setTarget parses from the target attribute; updateLink passes it to
	 * createLinkWithDefaults, where -1 would mean "read the target attribute again".
	 */
	public short targetCode;
	public int renderMode;
	public int zIndex;
	public Padding padding;
	/**
	 * Start time of the current press, set by startPress and compared in endPress against a 300 ms
	 * limit.
	 */
	public long pressTime;
	/**
	 * True only while endPress calls requestRedraw for a quick tap, so needsRepaint reports true
	 * during that redraw whatever the scroll ancestors are.
	 */
	public boolean quickTap;
	public boolean dirty;
	/**
	 * Bit 0 (value 1) marks the view as focusable: setFocus, isFocusable and registerSoftKey all
	 * require it.
	 */
	public int flags;
	public int dragOffsetX;
	public int dragOffsetY;
	public int sizeHint;
	public boolean refreshing;
	public HashMap extraMap;
	public int checkedIndex;
	public int contentHeight;
	public int contentWidth;
	public int lastIndex;
	/**
	 * Receives the text-align value that initLayoutCache reads from the style sheet; -1 until
	 * then.
	 */
	public int styleIndex = -1;
	public Size offset = new Size(0, 0);
	public LayoutCache layoutCache = null;
	/**
	 * Resolved link of the view, written by setUrl; updateLink opens it only when it is non-empty.
	 */
	public String url = "";
	public int cachedIndex = -1;
	public int cachedSize = -1;
	public int cachedOffset = -1;
	public int depth = -1;
	/**
	 * Fixed rectangle that handlePopMenuOnce hands to a menu-style popup as its position.
	 */
	public final Rect2 menuRect = new Rect2();
	/**
	 * Filled with this view's absolute x and y by handlePopMenu before a menu-style popup is laid
	 * out; isOutsideMenu tests points against it.
	 */
	public Rect2 menuPos = new Rect2();
	public boolean use_menuview = false;
	protected final int marginSmall = AppUtil.dip(8);
	protected final int marginLarge = AppUtil.dip(19);
	public String popupTarget = null;
	/**
	 * Page captured in the constructor; getPage returns it once the node is gone (after release)
	 * or has no document.
	 */
	private HtmlPage2 page = null;
	/**
	 * Debounce state of handlePopMenuOnce: the times and script of the last call that was acted
	 * on.
	 */
	long lastCallTime = -1L;
	long prevCallTime = -1L;
	String lastScript = "";
	/**
	 * Reset by startPress and set by endPress, so it tells whether the current press has ended.
	 */
	boolean pressed = false;
	public HtmlNode node;
	public HtmlView2 parent;
	public boolean focused;
	public boolean pendingUpdate;
	public boolean needsRedraw;
	public boolean disabled;
	public boolean busy;
	/**
	 * setDisabled redraws only while this is true.
	 */
	public boolean visible;
	public boolean loaded;
	public boolean needsLayout;
	public boolean hidden;
	public AttrMap attributes;
	public int rowIndex;
	public int spacing;
	public String tooltip;
	public String label;
	public short popupCode;
	public String popupUrl;
	private String fileName;
	public String filePath;
	/**
	 * Rule names separated by "&" that hasValidationError checks, for example "required&email".
	 */
	public String validationRules;
	/**
	 * Link type shared by checkUrlType, createLink and resolveUrl: resolveUrl prefixes it onto a
	 * remote link that checkUrlType does not accept as normal, and checkUrlType resets it to
	 * "normal" for any other path.
	 */
	public String urlType;
	/**
	 * Character set copied onto each link item this view opens; loadAttributes replaces the
	 * default with the attribute or the page's charset.
	 */
	public String charset;
	/**
	 * Property-to-value map that loadStyles fills from the page's style parser and initWithParent
	 * merges into styleSheet; setText clears it and release sets it to null.
	 */
	public HashMap styleMap;
	/**
	 * Resolved style that layout and drawing read; bound to this view in initWithParent and set to
	 * null by release, after which isVisible and isDisplayed answer true.
	 */
	public StyleAttributes styleSheet;
	public int baseFontSize;
	public int scaledFontSize;
	public int styleValue;
	public int density;

	/**
	 * Order matters: styleSheet must exist before initLayoutCache reads it, and registerAll needs
	 * the node's attributes and, when an id or name attribute is set, a page, because the page's
	 * maps are used without a null check.
	 */
	public HtmlView2(HtmlNode node) {
		this.node = node;
		parent = null;
		focused = false;
		pendingUpdate = false;
		needsRedraw = false;
		disabled = false;
		busy = false;
		visible = true;
		loaded = false;
		needsLayout = false;
		hidden = false;
		attributes = null;
		rowIndex = 0;
		spacing = 0;
		tooltip = "";
		label = "";
		popupCode = 1;
		popupUrl = "";
		fileName = "";
		filePath = "";
		validationRules = "";
		urlType = "";
		// Default character set until loadAttributes picks one from the attribute or the page.
		charset = "gb2312";

		styleMap = new HashMap<>(0);
		styleSheet = new StyleAttributes();
		baseFontSize = AppUtil.scaleFontSize(AppUtil.dip(1));
		scaledFontSize = baseFontSize;
		// Taken from a style sheet that has no entries yet, so this is the sheet's own default
		// background; updateChecked later overwrites it.
		styleValue = styleSheet.getBackgroundColor(0, true);
		// registerById also copies attribute 228 into the id field.
		registerAll();
		this.density = AppUtil.nextId();
		initLayoutCache();
		// The page is kept here as well so getPage still has an answer after release sets node to
		// null.
		if (node != null && node.getDocument() != null) {
			page = node.getDocument().getPage();
		}
	}

	public static boolean isLocalPath(String fileName) {
		boolean isLocal = true;
		if (fileName.startsWith("http") || fileName.startsWith("ftp://")
				|| fileName.startsWith("sftp://")
				|| fileName.startsWith("cache@")
				|| fileName.startsWith("directurl:")) {
			isLocal = false;
		}
		return isLocal;
	}

	/**
	 * True for exactly the six key codes listed and false for every other code.
	 */
	public static boolean isSpecialKey(int keyCode) {
		switch (keyCode) {
		case 58:
		case 69:
		case 19:
		case 61:
		case 70:
		case 32:
			return true;
		}
		return false;
	}

	/**
	 * Reads attribute 203, which loadStyles and initWithParent treat as the class list; "" when it
	 * is missing.
	 */
	public String getCssClass() {
		AttrMap tagMap = getAttributes();
		if (tagMap != null) {
			return tagMap.getString(203, "");
		}
		return "";
	}

	public String getSubmitValue() {
		return null;
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public boolean isShown() {
		return isDisplayed();
	}

	// Registers this view as the page's menu or back soft key handler when it carries an action.
	public void registerSoftKey() {
		// Only a focusable view (flags bit 0) that is neither busy nor disabled can become a soft
		// key handler.
		if ((flags & 1) != 0 && !busy && !disabled) {
			AttrMap tagMap = getAttributes();
			String action = tagMap.getString(216, "");
			String onClick = tagMap.getString(219, "");
			AttrItem link = (AttrItem) tagMap.getValue(218);
			// The link in attribute 218 counts only when its url is non-empty.
			String href = link != null && link.url != null && link.url.length() > 0 ? link.url : "";
			if (action.length() > 0 || onClick.length() > 0 || href.length() > 0) {
				// Attribute 241 is compared without case; values other than "menu" and "back"
				// register nothing, and a later view with the same value replaces the earlier one
				// on the page.
				String softKey = tagMap.getString(241, "");
				if (softKey.equalsIgnoreCase("menu")) {
					HtmlPage2 page = getPage();
					if (page != null) {
						page.menuKeyView = this;
					}
				} else if (softKey.equalsIgnoreCase("back")) {
					HtmlPage2 page = getPage();
					if (page != null) {
						page.backKeyView = this;
					}
				}
			}
		}
	}

	public String getContent() {
		String content = "";
		if (node != null) {
			content = node.getText();
		}
		return content;
	}

	/**
	 * pendingUpdate is set by a touch down and cleared by a touch up or cancel, and asks for a
	 * repaint only when no ancestor scrolls; quickTap forces one.
	 */
	public boolean needsRepaint() {
		return quickTap || (!hasScrollParent() && !hasHorizontalScroll() && pendingUpdate);
	}

	public void clearPending() {
		pendingUpdate = false;
		needsRedraw = false;
	}

	public double getDoubleAttr(AttrMap attrMap, int nameIndex,
			double defaultValue, double factor) {
		return parseDouble(attrMap.getString(nameIndex, ""), defaultValue,
				factor);
	}

	/**
	 * Only a null attrValue returns factor unchanged; otherwise the parsed number is returned, and
	 * a result of 0.0 from AppUtil.parseDouble is replaced by defaultValue. For example "1.5"
	 * gives 1.5 and "0" gives defaultValue.
	 */
	public double parseDouble(String attrValue, double defaultValue,
			double factor) {
		if (attrValue != null) {
			factor = AppUtil.parseDouble(attrValue, 0.0);
			if (factor == 0.0) {
				factor = defaultValue;
			}
		}
		return factor;
	}

	/**
	 * idx 0 asks the style sheet for the horizontal alignment; any other idx asks for the vertical
	 * one.
	 */
	public int getStyleValue(int idx, int defaultValue) {
		return (idx == 0 ? styleSheet.getAlign(defaultValue) : styleSheet
				.getVerticalAlign(defaultValue));
	}

	public int getDefaultStyle(int textIndex, Context context) {
		return 0;
	}

	/**
	 * Returns null when either argument is null. Otherwise entries separated by ';' are matched by
	 * substring, so their order does not matter, and values are compared exactly as they follow
	 * ':'. The size starts at the default size and text.color at black.
	 */
	public Font parseFontStyle(String styleValue, ColorValue text) {
		Font textStyle = null;
		if (styleValue == null || text == null) {
			return textStyle;
		}
		ArrayList value = AppUtil.split(styleValue, ';');
		if (value != null) {
			int fontsize = AppUtil.getDefaultFontSize(1.0, isScaled());
			text.color = Color.rgb(0, 0, 0);
			int italicStyle = 0;
			// Style flags: 8 is the starting weight flag and 16 replaces it for bold; 32 is added
			// for italic or oblique.
			int weightStyle = 8;
			for (int i = 0; i < value.size(); i++) {
				String str = (String) value.get(i);
				// Each font-size entry recomputes the size from the default, so an unknown keyword
				// or a bad "em" number keeps the ratio at 1.0. Example: with a default of 20,
				// "font-size:large" gives (int)(1.5 * 20 + 0.5) = 30 and "font-size:0.8em" gives
				// 16.
				if (str.indexOf("font-size") >= 0) {
					String sizeString = str.substring(
							str.indexOf(':') + 1).toLowerCase();
					double ratio = 1.0;
					if (sizeString.endsWith("em")) {
						String ems = sizeString.replace("em", "");
						try {
							double factor = Double.parseDouble(ems);
							ratio = factor;
						} catch (NumberFormatException e) {
						}
					} else if (sizeString.equals("large")) {
						ratio = 1.5;
					} else if (sizeString.equals("normal")) {
						ratio = 1.0;
					} else if (sizeString.equals("small")) {
						ratio = 0.8;
					}
					fontsize = (int) (ratio * AppUtil.getDefaultFontSize(1.0, isScaled()) + 0.5);
				}
				if (str.indexOf("font-weight") >= 0) {
					if (str.substring(str.indexOf(':') + 1).equalsIgnoreCase(
							"bold")) {
						weightStyle = 16;
					}
				}
				if (str.indexOf("font-style") >= 0) {
					String temp = str.substring(str.indexOf(':') + 1);
					if (temp.equalsIgnoreCase("oblique")
							|| temp.equalsIgnoreCase("italic")) {
						italicStyle = 32;
					}
				}
				if (str.indexOf("color") >= 0) {
					String str2 = str.substring(str.indexOf(':') + 1);
					text.color = ColorUtil.parseColor(str2, 0);
				}
			}
			// The flags are combined with OR, so "font-weight:bold;font-style:italic" gives 16 |
			// 32 = 48.
			textStyle = new Font(italicStyle | weightStyle, fontsize);
		} else {
			// When the split yields no list, the weight flag 8 and the default size are used with
			// black text.
			text.color = Color.rgb(0, 0, 0);
			textStyle = new Font(8, AppUtil.getDefaultFontSize(1.0, isScaled()));
		}
		return textStyle;
	}

	public AttrItem createLink(String path, String linkType, String fileNameHint, short targetCode) {
		AttrItem link;
		if (path == null) {
			link = null;
		} else {
			if (fileNameHint != null) {
				fileNameHint.trim();
			}
			this.urlType = linkType;
			String resolved = resolveUrl(path);
			// The item carries the page's appId, so a page is required here.
			link = new AttrItem(resolved, targetCode, getPage().appId);
		}
		return link;
	}

	public void onLoad() {
	}

	/**
	 * Looks only at direct children of the page's root, which is cast to BlockView; the first
	 * child of type 3 is returned as a PullRefreshContainer, or null when there is none or no
	 * page.
	 */
	public PullRefreshContainer findFirstRefreshContainer() {
		HtmlPage2 p = getPage();
		if (p != null) {
			BlockView bv = (BlockView) p.getRootView();
			int count = bv.getChildCount();
			for (int i = 0; i < count; i++) {
				HtmlView2 child = bv.getChild(i);
				if (child.getType() == 3) {
					return (PullRefreshContainer) child;
				}
			}
		}

		return null;
	}

	public void onLayout(int X, int Y, int availableWidth,
			int availableHeight, Context context) {
	}

	public void onDraw(Painter batch, Rect2 clip,
			Context context, Callback callback) {
	}

	public void onMeasure(Size max, Context context) {
	}

	/**
	 * Returns null for a null item or builder; otherwise appends to and returns the same builder.
	 * item.style must not be null since its length is read without a check, while urlType and
	 * fileName are written only when non-empty.
	 */
	public StringBuilder appendMenuItemXml(OptionItem2 item, StringBuilder root) {
		if (item == null || root == null) {
			return null;
		}

		String value = "";
		// Each value passes through AppUtil.escapeXml before it is placed between quotes.
		root.append("<menuitem caption=\"").append(AppUtil.escapeXml(item.caption)).append("\" ");
		value = item.value;
		root.append("value=\"").append(AppUtil.escapeXml(value)).append("\" ");
		value = item.onClick;
		root.append("onclick=\"").append(AppUtil.escapeXml(value)).append("\" ");
		value = item.method;
		root.append("method=\"").append(AppUtil.escapeXml(value)).append("\" ");
		value = item.target;
		root.append("target=\"").append(AppUtil.escapeXml(value)).append("\" ");
		value = item.id;
		root.append("id=\"").append(AppUtil.escapeXml(value)).append("\" ");
		if (item.hidden) {
			root.append("display=\"").append("none").append("\" ");
		} else {
			root.append("display=\"").append("block").append("\" ");
		}

		if (item.urlType != null && item.urlType.length() > 0) {
			root.append("urltype=\"").append(AppUtil.escapeXml(item.urlType)).append("\" ");
		}
		if (item.fileName != null && item.fileName.length() > 0) {
			root.append("filename=\"").append(AppUtil.escapeXml(item.fileName)).append("\" ");
		}
		value = item.style;
		if (value.length() > 0) {
			root.append("style=\"").append(AppUtil.escapeXml(value)).append("\" ");
		}

		if (item.disabled) {
			root.append(" disabled=\"true\" ");
		}
		if (item.selected) {
			root.append(" selected=\"true\" ");
		}
		root.append(">");

		// Children are written after the parent's open tag and before its closing tag, depth
		// first, so the nesting of the markup follows item.children.
		if (item.children != null) {
			for (int i = 0; i < item.children.size(); i++) {
				OptionItem2 o = (OptionItem2) item.children.get(i);
				appendMenuItemXml(o, root);
			}
		}

		return root.append("</menuitem>");
	}

	/**
	 * Decides which part of the tree is laid out now, marks the rest with needsLayout, fixes
	 * scroll offsets and finally posts a repaint when request.needRepaint is set. The early
	 * returns in the busy, TabLayout and ViewFlipper cases skip that posted repaint.
	 */
	public void refreshView(LayoutRequest request) {
		HtmlView2 today = this;

		HtmlPage2 p1 = getPage();
		// The soft keyboard is hidden first, before any check on whether the page is usable.
		if (p1 != null && p1.keyboardShown) {
			InputMethodManager imm = (InputMethodManager) GaeaManager.appContext
					.getSystemService("input_method");
			imm.hideSoftInputFromWindow(GaeaManager.getInstance().getTopScreen()
					.getWindowToken(), 2);
			p1.keyboardShown = false;
			p1.getScreen().hideInput();
		}
		// Nothing is laid out without a page or after the page is destroyed.
		if (p1 == null) {
			return;
		}
		if (p1.destroyed) {
			return;
		}
		p1.lockLayout();
		// While the page is busy the layout is only recorded: the subtree and every ancestor up to
		// the root get needsLayout so a later layout pass picks them up.
		if (p1.busy) {
			markChildrenDirty();
			while (today != null) {
				today.needsLayout = true;
				today = today.getParent();
			}
			return;
		}

		// The nearest TabLayout or ViewFlipper ancestor takes over: a TabLayout relays all its
		// tabs, a ViewFlipper is laid out again at screen width and redrawn at once, and in both
		// cases the method returns.
		today = getParent();
		while (today != null) {
			if (today instanceof TabLayout) {
				TabLayout tabLayout = (TabLayout) today;
				p1.layoutPending = false;
				tabLayout.relayoutTabs();
				return;
			}
			if (today instanceof ViewFlipper) {
				today.onLayout(AppUtil.getScreenWidth(), -1,
						-1, -1, GaeaManager.appContext);
				p1.layoutPending = false;
				p1.layoutPending = false;
				requestRedraw();
				return;
			}
			today = today.getParent();
		}
		// layoutPending stays true unless one of the branches below lays a container out and
		// clears it.
		p1.layoutPending = true;
		needsLayout = true;
		markChildrenDirty();
		// A view of type 22, 23, 14 or 15 under a type-1 parent that has a type-3 child is relaid
		// itself at page width, and its offset is clamped between scroll size height minus content
		// size height and 0. Example: scroll size 400 and content size 1000 give a lower bound of
		// -600, so -700 becomes -600 and 20 becomes 0.
		if (getType() == 22
				|| getType() == 23
				|| getType() == 14
				|| getType() == 15) {
			HtmlView2 parent = getParent();
			if (parent.getType() == 1) {
				BlockView parentBlock = (BlockView) parent;
				for (int i = 0; i < parentBlock.children.size(); i++) {
					HtmlView2 child = (HtmlView2) parentBlock.children.get(i);
					if (child.getType() == 3) {
						BlockView tgView = (BlockView) this;
						tgView.resetScroll();
						tgView.onLayout(p1.getPageSize().width, 0, -1, -1,
								GaeaManager.getAppContext());

						if (tgView.getScrollOffsetY() < tgView.getScrollSize().height
								- tgView.getContentSize().height) {
							tgView.setScrollOffsetY(tgView.getScrollSize().height
									- tgView.getContentSize().height);
						}
						if (tgView.getScrollOffsetY() > 0) {
							tgView.setScrollOffsetY(0);
						}
						if (p1 != null) {
							p1.layoutPending = false;
						}
						break;
					}
				}
			}
		}
		// Second walk, from this view upward: type-3 refresh containers and other containers reset
		// their scroll, and every ancestor visited is marked needsLayout. scrollContainer ends as
		// the last type-3 container met, the one closest to the root.
		PullRefreshContainer scrollContainer = null;
		today = this;
		while (today != null) {
			if (today.getType() == 3 && today instanceof PullRefreshContainer) {
				scrollContainer = (PullRefreshContainer) today;
				// The offset goes back to 0 when it is positive, or when the scroll size is at
				// least a non-zero content size.
				if ((scrollContainer.getScrollOffsetY() > 0)
						|| ((scrollContainer.getScrollSize().height >= scrollContainer
								.getContentSize().height) && scrollContainer
								.getContentSize().height > 0)) {
					scrollContainer.setScrollOffsetY(0);
				}
				scrollContainer.resetScroll();
				if (p1 != null) {
					p1.layoutPending = false;
				}
			} else {
				// Reaching the type-1 view ends the walk: it is relaid at the page's width and
				// measured at the page's size. Before that, if the page manager (dispatcher module
				// 0) holds any views, its first PullRefreshContainer child is flagged for layout
				// too.
				if (today.getType() == 1) {
					PageManager pageManger = (PageManager) MessageDispatcher
							.getInstance().getModule(0);

					if ((pageManger.addedViews.size() > 0)
							|| (pageManger.views.size() > 0)
							|| (pageManger.overlayViews.size() > 0)) {
						for (int i = 0; i < today.getChildren().size(); i++) {
							HtmlView2 child = (HtmlView2) today
									.getChildren().get(i);
							if (child instanceof PullRefreshContainer) {
								child.needsLayout = true;
								break;
							}
						}
					}
					BlockView tgView = (BlockView) today;
					tgView.resetScroll();
					int viewportWidth = p1.getPageSize().width;
					int viewportHeight = p1.getPageSize().height;
					tgView.onLayout(viewportWidth, 0, -1, -1, GaeaManager.getAppContext());
					tgView.onMeasure(new Size(viewportWidth, viewportHeight),
							GaeaManager.getAppContext());
					if (p1 != null) {
						p1.layoutPending = false;
					}
					break;
				}
				if (TagTypes.isContainer(today.getType())) {
					((BlockView) today).resetScroll();
				}
			}

			today = today.getParent();
			if (today != null) {
				today.needsLayout = true;
			}
		}
		// A refresher in the refresh state keeps its indicator in sight after the relayout: the
		// top one sets the offset to its refreshHeight.
		if (scrollContainer != null) {
			if (scrollContainer.topRefresher != null
					&& scrollContainer.topRefresher.state == RefreshState.State_Refresh) {
				scrollContainer.scrollOffsetY = scrollContainer.topRefresher.refreshHeight;
			} else if (scrollContainer.bottomRefresher != null
					&& scrollContainer.bottomRefresher.state == RefreshState.State_Refresh) {
				// Bottom refresher with content taller than the viewport: offset = viewport height
				// - content height - refreshHeight, e.g. 800 - 1200 - 60 = -460. With shorter
				// content the offset is -refreshHeight minus this view's left and right padding,
				// so padding must not be null here.
				if (scrollContainer.contentSize.height > scrollContainer.viewportSize.height) {
					scrollContainer.scrollOffsetY = scrollContainer.viewportSize.height
							- scrollContainer.contentSize.height
							- scrollContainer.bottomRefresher.refreshHeight;
				} else {
					scrollContainer.scrollOffsetY = -scrollContainer.bottomRefresher.refreshHeight
							- padding.left - padding.right;
				}
			} else if ((scrollContainer.getScrollSize().height < scrollContainer
					.getContentSize().height)
					&& (scrollContainer.getScrollOffsetY() < scrollContainer
							.getScrollSize().height
							- scrollContainer.getContentSize().height)) {
				// Without an active refresher the offset is only raised to the lower bound, scroll
				// size height minus content size height, when the content is larger.
				scrollContainer.setScrollOffsetY(scrollContainer.getScrollSize().height
						- scrollContainer.getContentSize().height);
			}
		}
		// The repaint is posted to the main handler, so PostLayoutRunnable runs after this call
		// returns rather than inside the layout.
		if (request.needRepaint) {
			AppUtil.getMainHandler().post(new PostLayoutRunnable(this, p1));
		}
	}

	/**
	 * Builds the item tree depth first: each child node's item is filled with its own children
	 * before its attributes are read. Missing attributes give method "get" and target "_blank",
	 * and hidden is true only when attribute 610 equals "none" in any case.
	 */
	public void fillMenuItems(OptionItem2 parentItem, HtmlNode menuNode) {
		if (menuNode != null && parentItem != null) {
			int count = menuNode.getChildCount();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					OptionItem2 item = new OptionItem2();
					HtmlNode childNode = menuNode.getChild(i);
					fillMenuItems(item, childNode);
					// Children with tag type 45 are dropped together with everything already built
					// below them.
					if (childNode.getTagType() != 45) {
						item.style = childNode.attributes.getString(238, "");
						item.value = childNode.attributes.getString(201, "");
						item.onClick = childNode.attributes.getString(219, "");
						item.method = childNode.attributes.getString(224, "get");
						item.target = childNode.attributes.getString(234, "_blank");
						item.caption = childNode.attributes.getString(233, "");
						item.urlType = childNode.attributes.getString(287, "");
						item.fileName = childNode.attributes.getString(357, "");
						item.id = childNode.attributes.getString(228, "");
						item.disabled = childNode.attributes.getBoolean(222, false);
						item.hidden = childNode.attributes.getString(610, "block").equalsIgnoreCase("none");
						parentItem.children.add(item);
					}
				}
			}
		}
	}

	/**
	 * Must run after construction and before layout: it sets the parent, binds styleSheet to this
	 * view and sets its text-align and unit modes from the page.
	 */
	public void initWithParent(HtmlView2 parent, Context context) {
		this.parent = parent;

		styleSheet.setView(this);

		boolean scaled = isScaled();
		styleSheet.setTextAlignMode(scaled);
		styleSheet.setUnitMode(getDisplayMode());

		HtmlPage2 page = getPage();
		String pageId = page != null ? page.appId : "";
		int tagType = StyleManager.getInstance().getElementType(this);
		String className = getAttributes().getString(203, "");
		ViewStyle styleObject = StyleManager.getInstance().findStyleRule(tagType, pageId, className);
		// The StyleManager rule is applied only on a scaled page, which needs a page; each
		// property is copied only when the rule has a non-empty value for it.
		if (styleObject != null && isScaled()) {
			String m = styleObject.attributes.getAttribute("margin");
			if (m != null && m.length() > 0) {
				styleSheet.putAttribute("margin", m);
			}
			m = styleObject.attributes.getAttribute("padding");
			if (m != null && m.length() > 0) {
				styleSheet.putAttribute("padding", m);
			}
			m = styleObject.attributes.getAttribute("align");
			if (m != null && m.length() > 0) {
				styleSheet.putAttribute("align", m);
			}
			m = styleObject.attributes.getAttribute("text-align");
			if (m != null && m.length() > 0) {
				styleSheet.putAttribute("text-align", m);
			}
			m = styleObject.attributes.getAttribute("width");
			if (m != null && m.length() > 0) {
				styleSheet.putAttribute("width", m);
			}
			m = styleObject.attributes.getAttribute("height");
			if (m != null && m.length() > 0) {
				styleSheet.putAttribute("height", m);
			}
			// Colour, font size, text-valign, width limits and background fill mode come from the
			// rule only for these element types; others keep what the page's style sheet gives.
			if (tagType == 3
					|| tagType == 15
					|| tagType == 14
					|| tagType == 23
					|| tagType == 22
					|| tagType == 4
					|| tagType == 33) {
				m = styleObject.attributes.getAttribute("background-color");
				if (m != null && m.length() > 0) {
					styleSheet.putAttribute("background-color", m);
				}
				m = styleObject.attributes.getAttribute("color");
				if (m != null && m.length() > 0) {
					styleSheet.putAttribute("color", m);
				}
				m = styleObject.attributes.getAttribute("font-size");
				if (m != null && m.length() > 0) {
					styleSheet.putAttribute("font-size", m);
				}
				m = styleObject.attributes.getAttribute("text-valign");
				if (m != null && m.length() > 0) {
					styleSheet.putAttribute("text-valign", m);
				}
				m = styleObject.attributes.getAttribute("max-width");
				if (m != null && m.length() > 0) {
					styleSheet.putAttribute("max-width", m);
				}
				m = styleObject.attributes.getAttribute("min-width");
				if (m != null && m.length() > 0) {
					styleSheet.putAttribute("min-width", m);
				}
				m = styleObject.attributes.getAttribute("background-fillmode");
				if (m != null && m.length() > 0) {
					styleSheet.putAttribute("background-fillmode", m);
				}
			}
			// The four icon-size properties are copied for every element type; bindParentLight
			// leaves them out.
			m = styleObject.attributes.getAttribute("iconwidth");
			if (m != null && m.length() > 0) {
				styleSheet.putAttribute("iconwidth", m);
			}

			m = styleObject.attributes.getAttribute("iconheight");
			if (m != null && m.length() > 0) {
				styleSheet.putAttribute("iconheight", m);
			}
			m = styleObject.attributes.getAttribute("riconwidth");
			if (m != null && m.length() > 0) {
				styleSheet.putAttribute("riconwidth", m);
			}

			m = styleObject.attributes.getAttribute("riconheight");
			if (m != null && m.length() > 0) {
				styleSheet.putAttribute("riconheight", m);
			}
		}
		// loadStyles runs after the rule's properties are put, and styleMap is merged last, on top
		// of them.
		this.loadStyles(node);
		styleSheet.putAll(this.styleMap);
	}

	/**
	 * Adds this view to result when its name equals rawUrl; a null name never matches.
	 */
	public void onTextLoaded(String rawUrl, ArrayList result) {
		if (name != null && name.equals(rawUrl)) {
			result.add(this);
		}
	}

	public void setVisible(boolean value) {
		visible = value;
	}

	public void onDataReceived(byte[] data, int offset, int length, String contentType) {
	}

	public boolean canHandleTouch(int type, Rect2 area) {
		return true;
	}

	public boolean acceptsGesture(Point3 point) {
		return true;
	}

	/**
	 * Both sizes are zeroed first, so a false result leaves them at 0. The search starts at this
	 * view itself and stops at the first view of type 3, 22 or 23, copying its max and min size.
	 */
	public boolean getContentBounds(Size size,
			Size minSize) {
		size.width = 0;
		size.height = 0;
		minSize.width = 0;
		minSize.height = 0;
		HtmlView2 view = this;
		while (view != null) {
			int type = view.getType();
			if (type == 3
					|| type == 22
					|| type == 23) {
				BlockView container = (BlockView) view;
				size.set(container.getMaxSize());
				minSize.set(container.getMinSize());
				return true;
			}
			view = view.getParent();
		}
		return false;
	}

	public boolean onEvent(ScrollEvent event) {
		return false;
	}

	public boolean onEvent(TapEvent event) {
		return false;
	}

	public boolean onEvent(ClickEvent event, Context context) {
		return false;
	}

	public boolean onEvent(KeyPressEvent event, Context context) {
		return false;
	}

	public boolean onEvent(PressEvent event) {
		return false;
	}

	public boolean onEvent(TouchDownEvent event) {
		// Marks the view as touched, which needsRepaint reports until a touch up or cancel clears
		// it.
		pendingUpdate = true;
		return false;
	}

	public boolean onEvent(TouchMoveEvent event) {
		return false;
	}

	public boolean onEvent(TouchUpEvent event) {
		pendingUpdate = false;
		return false;
	}

	public boolean onEvent(HoverEvent event) {
		return false;
	}

	public boolean onEvent(KeyDownEvent event) {
		return false;
	}

	public boolean onEvent(KeyUpEvent event) {
		return false;
	}

	public boolean onEvent(PostMessageEvent event) {
		return false;
	}

	/**
	 * A missing attribute reads as null and yields fallback; a present but unrecognised value
	 * yields defaultValue.
	 */
	public boolean getBooleanAttr(AttrMap attrMap, int nameIndex,
			boolean defaultValue, boolean fallback) {
		return parseBoolean(attrMap.getString(nameIndex, null), defaultValue, fallback);
	}

	/**
	 * Case is ignored: "TRUE" gives true, "False" gives false, "yes" gives defaultValue and null
	 * gives fallback.
	 */
	public boolean parseBoolean(String attrValue, boolean defaultValue, boolean fallback) {
		if (attrValue != null) {
			if (attrValue.equalsIgnoreCase("true")) {
				fallback = true;
			} else if (attrValue.equalsIgnoreCase("false")) {
				fallback = false;
			} else {
				fallback = defaultValue;
			}
		}
		return fallback;
	}

	/**
	 * Groups views sharing attribute 200 in page.groupedViews; the page must exist when the
	 * attribute is non-empty. Registering twice puts the view in the list twice, and
	 * unregisterByName removes one entry per call.
	 */
	public void registerByName() {
		AttrMap tagMap = getAttributes();
		String parameter = null;

		parameter = tagMap.getString(200, "");
		if (parameter != null) {
			if (parameter.length() > 0) {
				HtmlPage2 page = getPage();
				if (page.groupedViews.containsKey(parameter)) {
					ArrayList values = (ArrayList) page.groupedViews
							.get(parameter);
					values.add(this);
				} else {
					ArrayList list = new ArrayList<>();
					list.add(this);
					page.groupedViews.put(parameter, list);
				}
			}
		}
	}

	/**
	 * Same grouping, keyed by the node's tag name, in page.viewsByTag.
	 */
	public void registerByKey() {
		if (node != null) {
			String key = node.getTagName();
			if (key != null) {
				if (key.length() > 0) {
					HtmlPage2 page = getPage();
					if ((page.viewsByTag != null)
							&& page.viewsByTag.containsKey(key)) {
						ArrayList values = (ArrayList) page.viewsByTag
								.get(key);
						values.add(this);
					} else {
						ArrayList list = new ArrayList<>();
						list.add(this);
						page.viewsByTag.put(key, list);
					}
				}
			}
		}
	}

	/**
	 * A released view (styleSheet null) counts as visible; otherwise only a visibility value of 2
	 * hides it, with 1 passed as the default.
	 */
	public boolean isVisible() {
		return styleSheet == null || styleSheet.getVisibility(1) != 2;
	}

	/**
	 * A display value of 1 means not displayed, with 0 passed as the default; a released view
	 * counts as displayed.
	 */
	public boolean isDisplayed() {
		return styleSheet == null || styleSheet.getDisplay(0) != 1;
	}

	/**
	 * The first ancestor of the listed types decides. Types 3, 32, 18, 22, 23, 31, 8, 25 and 26
	 * answer with their vertical scrolling; 14 and 15 answer false; a type-10 ancestor answers
	 * true only if it scrolls vertically, otherwise the walk goes on. Other types are passed over,
	 * and without a page the answer is false.
	 */
	public boolean hasScrollParent() {
		HtmlPage2 page = getPage();
		if (page == null) {
			return false;
		}
		HtmlView2 today = getParent();
		while (today != null) {
			int type = today.getType();
			if (type == 14 || type == 3 || type == 15 || type == 32
					|| type == 18 || type == 22 || type == 23 || type == 10
					|| type == 31 || type == 8 || type == 25 || type == 26) {
				if (type == 3 || type == 32 || type == 18 || type == 22
						|| type == 23 || type == 31 || type == 8
						|| type == 25 || type == 26) {
					return ((BlockView) today).isScrollingVertically();
				}
				if (type != 10) {
					return false;
				}
				if (((BlockView) today).isScrollingVertically()) {
					return true;
				}
			}
			today = today.getParent();
		}
		return false;
	}

	/**
	 * A vertically scrolling ancestor already counts. Otherwise the first ancestor of the listed
	 * types decides: 14 and 15 give false, the rest give their horizontal scrolling; here a
	 * type-10 ancestor ends the walk, and types 25 and 26 are passed over.
	 */
	public boolean hasHorizontalScroll() {
		if (hasScrollParent()) {
			return true;
		} else {
			HtmlPage2 page = getPage();
			if (page == null) {
				return false;
			}
			HtmlView2 today = getParent();
			while (today != null) {
				int type = today.getType();
				if (type == 14 || type == 3 || type == 15 || type == 32
						|| type == 18 || type == 22 || type == 23
						|| type == 10 || type == 31 || type == 8) {
					if (type != 3 && type != 32 && type != 18 && type != 22
							&& type != 23 && type != 10 && type != 31
							&& type != 8) {
						return false;
					}
					return ((BlockView) today).isScrollingHorizontally();
				}
				today = today.getParent();
			}
			return false;
		}
	}

	public int getScreenHeight() {
		return AppConfig2.getInstance().getScreenHeight();
	}

	/**
	 * Nothing is sent while the page is suspended; with no page the event still goes out. The
	 * event carries no rect and this page, and the time is kept in lastActionTime.
	 */
	public void requestRedraw() {
		HtmlPage2 page = getPage();
		if (page == null || !page.suspended) {
			HtmlView2.lastActionTime = System.currentTimeMillis();
			BackPressEvent event = new BackPressEvent();
			event.rect = null;
			event.page = page;
			GaeaManager.getInstance().dispatchEvent(event);
		}
	}

	public void unregisterAll() {
		unregisterById();
		unregisterByName();
		unregisterByKey();
	}

	/**
	 * Removes one occurrence under attribute 228 from page.viewsByName; the page must exist when
	 * the attribute is set.
	 */
	public void unregisterById() {
		AttrMap tagMap = getAttributes();
		String parameter = null;

		parameter = tagMap.getString(228, "");
		if (parameter != null) {
			if (parameter.length() > 0) {
				HashMap hLists = getPage().viewsByName;

				if (hLists.containsKey(parameter)) {
					ArrayList values = (ArrayList) hLists
							.get(parameter);
					values.remove(this);
				}
			}
		}
	}

	public void unregisterByName() {
		AttrMap tagMap = getAttributes();
		String parameter = null;

		parameter = tagMap.getString(200, "");
		if (parameter != null) {
			if (parameter.length() > 0) {
				HashMap hLists = getPage().groupedViews;

				if (hLists.containsKey(parameter)) {
					ArrayList values = (ArrayList) hLists
							.get(parameter);
					values.remove(this);
				}
			}
		}
	}

	public void unregisterByKey() {
		if (node != null) {
			String key = node.getTagName();
			// A node with no tag name but tag type 21 is looked up under "p".
			if (key == null && node.getTagType() == 21) {
				key = "p";
			}

			if (key != null) {
				if (key.length() > 0) {
					HashMap hLists = getPage().viewsByTag;

					if (hLists.containsKey(key)) {
						ArrayList values = (ArrayList) hLists
								.get(key);
						values.remove(this);
					}
				}
			}
		}
	}

	/**
	 * If checked is already true the walk stops at the first listed ancestor and true is returned.
	 * Otherwise each listed ancestor's style sheet resolves a background type: styleValue takes
	 * the resolved colour each time, 50 sets checked false and 51 sets it true, both ending the
	 * walk, and any other result goes on to the next ancestor.
	 */
	public boolean updateChecked() {
		HtmlView2 view = this.getParent();
		while (view != null) {
			int type = view.getType();

			if (type == 4 || type == 33 || type == 13 || type == 6
					|| type == 19 || type == 3 || type == 8 || type == 7
					|| type == 11) {
				if (checked) {
					break;
				}
				ColorValue style = new ColorValue(
						ColorDefaults.DEFAULT_COLOR, ColorDefaults.DEFAULT_COLOR);
				int result = view.styleSheet.resolveBackgroundType(style, type);
				styleValue = style.color;
				if (result == 50) {
					checked = false;
					break;
				} else if (result == 51) {
					checked = true;
					break;
				}
			}
			view = view.getParent();
		}

		return checked;
	}

	/**
	 * Works only on container types: every container in the subtree resets its scroll and every
	 * descendant gets needsLayout, while this view's own flag is left as it was.
	 */
	public void markChildrenDirty() {
		if (TagTypes.isContainer(getType())) {
			BlockView view = (BlockView) this;
			view.resetScroll();
			for (int i = 0; i < view.getChildCount(); i++) {
				HtmlView2 child = view.getChild(i);
				child.needsLayout = true;
				if (TagTypes.isContainer(child.getType())) {
					child.markChildrenDirty();
				}
			}
		}
	}

	/**
	 * A disabled or busy view, or one with an empty url, opens nothing and returns false.
	 * Otherwise the page's outstanding requests are cancelled first, then a link is built with the
	 * file name and link type from the attributes and opened with this view as its source.
	 */
	public boolean updateLink() {
		if (disabled) {
			return false;
		}
		if (busy) {
			return false;
		}
		if (url.length() > 0) {
			pendingUpdate = false;
			HtmlPage2 page = getPage();

			page.cancelRequests();
			AttrItem link = createLinkWithDefaults(url, "", "", targetCode);
			link.charset = charset;
			page.openLink(link, this, false, GaeaManager.getAppContext());
			return true;
		}
		return false;
	}

	/**
	 * Works as updateLink does, but for popupUrl and popupCode and without cancelling the page's
	 * requests.
	 */
	public boolean showPopupText() {
		if (disabled) {
			return false;
		}
		if (busy) {
			return false;
		}

		if (!(popupUrl.length() > 0)) {
			return false;
		}

		AttrItem link = createLinkWithDefaults(popupUrl, "", "", popupCode);
		link.charset = charset;
		getPage().openLink(link, this, false, GaeaManager.getAppContext());
		return true;
	}

	public void loadLabel() {
		label = getAttributes().getString(198, "");
	}

	/**
	 * Falls back to DisplayMode.DEFAULT when the view has no page.
	 */
	public int getDisplayMode() {
		HtmlPage2 page = getPage();
		if (page != null) {
			return page.getDisplayMode();
		}
		return DisplayMode.DEFAULT;
	}

	/**
	 * Sends a forced message with no payload through GaeaManager; repaintAll does the same with a
	 * choice of force.
	 */
	public void notifyHostChanged() {
		GaeaManager.getInstance().sendMessage(null, true);
	}

	// Returns true as soon as the current value breaks one of the "&"-separated validation rules.
	public boolean hasValidationError() {
		boolean result = false;
		// "&#10;" in the stored value is turned back into a newline before trimming.
		String text = getAttributes().getString(201, "").replaceAll("&#10;", "\n").trim();
		// Rules are checked in order and the first failing one returns true; unknown rule names
		// are ignored. Example: "required&num" with "12a" passes required and fails num, so true;
		// with "" required already fails, while "num" alone accepts "" because isNumeric does.
		ArrayList rules = AppUtil.splitString(validationRules, "&");
		if (rules != null && rules.size() > 0) {
			for (int i = 0; i < rules.size(); i++) {
				String rule = (String) rules.get(i);
				if (rule.equalsIgnoreCase("required")) {
					if (!AppUtil.hasText(text)) {
						return true;
					}
				} else if (rule.equalsIgnoreCase("email")) {
					if (!AppUtil.isEmail(text)) {
						return true;
					}
				} else if (rule.equalsIgnoreCase("tel")) {
					if (!AppUtil.isPhone(text)) {
						return true;
					}
				} else if (rule.equalsIgnoreCase("num")) {
					if (!isNumeric(text)) {
						return true;
					}
				} else if (rule.equalsIgnoreCase("english") && !AppUtil.isEnglish(text)) {
					return true;
				}
			}
		}
		return result;
	}

	public boolean openFilePath() {
		// Opens filePath only when it is non-empty, but the method returns true in both cases.
		if (filePath != null && filePath.length() > 0) {
			AppUtil.openFile(filePath, GaeaManager.getAppContext());
		}
		return true;
	}

	/**
	 * Depth-first search for the first descendant of type 95 or 35; only containers are searched
	 * further. getChildren must return a list for this view, since the result is used without a
	 * check.
	 */
	public HtmlView2 findSubmitChild() {
		List children = getChildren();
		HtmlView2 child;
		for (int i = 0; i < children.size(); i += 1) {
			child = (HtmlView2) children.get(i);

			if (child.getType() == 95
					|| child.getType() == 35) {
				return child;
			}
			if (TagTypes.isContainer(child.getType())) {
				HtmlView2 found = child.findSubmitChild();
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void startPress() {
		pressTime = System.currentTimeMillis();
		pressed = false;
		// PressTimeoutRunnable is scheduled 300 ms later, the same limit endPress uses to tell a
		// quick tap.
		AppUtil.uiHandler.postDelayed(new PressTimeoutRunnable(this), 300L);
	}

	public void endPress() {
		pressed = true;
		// Example: a press at 1000 ms released at 1250 ms is a quick tap (250 < 300) and redraws
		// once with quickTap set; one released at 1300 ms is not. A view with a scrolling ancestor
		// never gets this redraw.
		if (!hasScrollParent() && !hasHorizontalScroll()
				&& System.currentTimeMillis() - pressTime < 300L) {
			quickTap = true;
			requestRedraw();
			quickTap = false;
		}
	}

	// Scrolls the nearest scrollable ancestor so that the bottom of this view becomes visible.
	public boolean scrollIntoView() {
		boolean scrolled = false;
		int offsetY = 0;
		HtmlView2 current = this;
		// The walk adds each level's child y position and stops at a type-31 view, at the root, or
		// at the first container of type 3, 32, 22 or 23, which is the one scrolled.
		while (current.getType() != 31) {
			HtmlView2 parent = current.getParent();
			if (parent == null) {
				break;
			}
			offsetY = ((BlockView) parent).getChildPosition(current).y + offsetY;
			if (parent != null && parent.getType() != 3 && parent.getType() != 32
					&& parent.getType() != 22 && parent.getType() != 23) {
				current = parent;
				continue;
			}
			// This view's spacing is added to the summed y to give its bottom. Example: viewport
			// 500, content 900, summed y 560 and spacing 40 give 600; with scrollOffsetY 0, 600 >
			// 500, so the offset becomes 500 - 600 = -100 and a redraw is requested.
			int bottom = offsetY + spacing;
			BlockView container = (BlockView) parent;
			if (container.viewportSize.height < container.contentSize.height
					&& bottom > container.viewportSize.height
					&& container.scrollOffsetY + bottom > container.viewportSize.height) {
				container.scrollOffsetY = container.viewportSize.height - bottom;
				requestRedraw();
				scrolled = true;
			}
			break;
		}
		return scrolled;
	}

	public void onItemChanged(int index) {
	}

	public HtmlView2 getParent() {
		return parent;
	}

	public int getType() {
		// A view without node, including a released one, has type 0.
		return (node == null) ? 0 : node.getTagType();
	}

	public void initLayoutCache() {
		// The cache is created once; its values are read again from the style sheet on each call.
		// The width is clamped against the screen width with -1 as the default, and the font size
		// starts from the default size for a scaled or unscaled page.
		if (layoutCache == null) {
			layoutCache = new LayoutCache();
		}
		if (styleSheet != null) {
			layoutCache.width = styleSheet.getWidthClamped(
					AppConfig2.getInstance().getScreenWidth(), -1);
			layoutCache.height = styleSheet.getHeight(0, -1);
			layoutCache.setBackgroundColor(styleSheet.getBackgroundColor(0, true));
			layoutCache.setFontSize(styleSheet.getFontSizeValue(
					AppUtil.getDefaultFontSize(1.0, isScaled()), isScaled()));
			layoutCache.setColor(styleSheet.getColor(-1, false));
			int textAlignValue = styleSheet.getTextAlign(0);
			styleIndex = (short) textAlignValue;
			layoutCache.setTextAlign(textAlignValue);
		}
	}

	public boolean isScaled() {
		HtmlPage2 page = getPage();
		// False without a page, which also keeps initWithParent from applying StyleManager rules.
		return page != null ? page.isScaled() : false;
	}

	public int getMaxDialogWidth() {
		// The screen width less dip(32), capped at dip(500).
		return Math.min(AppConfig2.getInstance().screenWidth - AppUtil.dip(32),
				AppUtil.dip(500));
	}

	public AttrMap getAttributes() {
		// Without node attributes a new empty map is returned on each call, so values put into it
		// (setValue, setDisabled, setUrl) are not kept.
		if (node != null && node.attributes != null) {
			return node.getAttributes();
		}
		return new AttrMap();
	}

	public HtmlPage2 getPage() {
		// The page of the node's document wins; the captured page is used only when there is no
		// node or document.
		if (node == null || node.getDocument() == null) {
			return page;
		} else {
			return node.getDocument().getPage();
		}
	}

	public String getPageId() {
		// Null when there is no node or the node's page is null.
		String pageId = null;
		if (node != null) {
			HtmlPage2 newPage = node.getDocument().getPage();
			if (newPage != null) {
				pageId = newPage.appId;
			}
		}
		return pageId;
	}

	public HtmlNode getNode() {
		return node;
	}

	public void registerAll() {
		registerById();
		registerByName();
		registerByKey();
	}

	public String getId() {
		return id;
	}

	public void registerById() {
		AttrMap tagMap = getAttributes();
		String parameter = null;

		// Also copies attribute 228 into id; an empty attribute leaves id unchanged.
		parameter = tagMap.getString(228, "");
		if (parameter != null) {
			if (parameter.length() > 0) {
				this.id = parameter;
				HtmlPage2 page = getPage();
				if (page.viewsByName.containsKey(parameter)) {
					ArrayList values = (ArrayList) page.viewsByName
							.get(parameter);
					values.add(this);
				} else {
					ArrayList list = new ArrayList<>();
					list.add(this);
					page.viewsByName.put(parameter, list);
				}
			}
		}
	}

	public void loadPadding() {
		int paddingLeft = styleSheet.getPaddingLeft(-1);
		int paddingTop = styleSheet.getPaddingTop(-1);
		int paddingRight = styleSheet.getPaddingRight(-1);
		int paddingBottom = styleSheet.getPaddingBottom(-1);

		// A negative value (the -1 default) leaves that side of padding as it was, so padding must
		// already exist.
		if (paddingLeft >= 0) {
			padding.left = paddingLeft;
		}
		if (paddingTop >= 0) {
			padding.top = paddingTop;
		}
		if (paddingBottom >= 0) {
			padding.bottom = paddingBottom;
		}
		if (paddingRight >= 0) {
			padding.right = paddingRight;
		}
	}

	public AttrItem createLinkWithDefaults(String path,
			String fileNameHint, String urlTypeHint, short targetCode) {
		// Empty hints and a target of -1 are filled from the view's attributes 357, 287 and 234.
		// The path must not be null, since the item from createLink is used without a check; its
		// fileName, urlType and pageId are then set here.
		AttrMap tagMap = getAttributes();

		if (tagMap != null) {
			if (fileNameHint == null || fileNameHint.length() <= 0) {
				fileNameHint = tagMap.getString(357, "");
			}

			if (targetCode == -1) {
				targetCode = AppUtil.parseTarget(tagMap.getString(234, ""));
			}

			if (urlTypeHint == null || urlTypeHint.length() <= 0) {
				urlTypeHint = tagMap.getString(287, "");
			}
		}

		AttrItem item = createLink(path, urlTypeHint, fileNameHint,
				targetCode);
		item.fileName = fileNameHint;
		item.urlType = urlTypeHint;
		item.pageId = getPage().appId;
		return item;
	}

	public void registerIndexed(int slot, HtmlView2 target) {
		HtmlPage2 page = getPage();
		// Does nothing without a page, an index map or a target; getIndexed reads the same slot.
		if (page == null) {
			return;
		}
		if (page.indexMap == null) {
			return;
		}
		if (target == null) {
			return;
		}

		page.indexMap.put(slot, target);
	}

	public void bindParentLight(HtmlView2 parent, Context context) {
		// Same steps as initWithParent except that the four icon-size properties are not copied;
		// setText uses it to rebuild the style.
		this.parent = parent;

		styleSheet.setView(this);

		boolean scaled = isScaled();
		styleSheet.setTextAlignMode(scaled);
		styleSheet.setUnitMode(getDisplayMode());

		HtmlPage2 page = getPage();
		String pageId = page != null ? page.appId : "";
		int tagType = StyleManager.getInstance().getElementType(this);
		String className = getAttributes().getString(203, "");
		ViewStyle styleObject = StyleManager.getInstance().findStyleRule(tagType, pageId, className);
		if (styleObject != null && isScaled()) {
			String m = styleObject.attributes.getAttribute("margin");
			if (m != null && m.length() > 0) {
				styleSheet.putAttribute("margin", m);
			}
			m = styleObject.attributes.getAttribute("padding");
			if (m != null && m.length() > 0) {
				styleSheet.putAttribute("padding", m);
			}
			m = styleObject.attributes.getAttribute("align");
			if (m != null && m.length() > 0) {
				styleSheet.putAttribute("align", m);
			}
			m = styleObject.attributes.getAttribute("text-align");
			if (m != null && m.length() > 0) {
				styleSheet.putAttribute("text-align", m);
			}
			m = styleObject.attributes.getAttribute("width");
			if (m != null && m.length() > 0) {
				styleSheet.putAttribute("width", m);
			}
			m = styleObject.attributes.getAttribute("height");
			if (m != null && m.length() > 0) {
				styleSheet.putAttribute("height", m);
			}
			if (tagType == 3
					|| tagType == 15
					|| tagType == 14
					|| tagType == 23
					|| tagType == 22
					|| tagType == 4
					|| tagType == 33) {
				m = styleObject.attributes.getAttribute("background-color");
				if (m != null && m.length() > 0) {
					styleSheet.putAttribute("background-color", m);
				}
				m = styleObject.attributes.getAttribute("color");
				if (m != null && m.length() > 0) {
					styleSheet.putAttribute("color", m);
				}
				m = styleObject.attributes.getAttribute("font-size");
				if (m != null && m.length() > 0) {
					styleSheet.putAttribute("font-size", m);
				}

				m = styleObject.attributes.getAttribute("text-valign");
				if (m != null && m.length() > 0) {
					styleSheet.putAttribute("text-valign", m);
				}

				m = styleObject.attributes.getAttribute("max-width");
				if (m != null && m.length() > 0) {
					styleSheet.putAttribute("max-width", m);
				}
				m = styleObject.attributes.getAttribute("min-width");
				if (m != null && m.length() > 0) {
					styleSheet.putAttribute("min-width", m);
				}
				m = styleObject.attributes.getAttribute("background-fillmode");
				if (m != null && m.length() > 0) {
					styleSheet.putAttribute("background-fillmode", m);
				}
			}
		}
		this.loadStyles(node);
		styleSheet.putAll(this.styleMap);
	}

	public boolean onKeyPressed(int keyCode, Context context) {
		return false;
	}

	// Copies the visible area of the nearest scrolling ancestor into clip.
	public boolean getClipRect(Rect2 clip) {
		HtmlView2 today = getParent();
		if (clip != null && today != null) {
			while (today != null) {
				int type = today.getType();
				if (type != 3 && type != 14 && type != 15 && type != 22
						&& type != 23 && type != 31) {
					today = today.getParent();
					continue;
				}
				// The source of the visible area depends on the type: 3 is read as
				// PullRefreshContainer, 31 as SlideContainer, 22 and 23 as PullRefreshContainer2,
				// and 14 and 15 from BlockView.clipRect. With no such ancestor, or a null clip,
				// false is returned and clip is untouched.
				if (type == 3) {
					clip.set(((PullRefreshContainer) today).visibleRect);
				} else if (type != 22 && type != 23) {
					if (type == 31) {
						clip.set(((SlideContainer) today).visibleRect);
					} else {
						clip.set(((BlockView) today).clipRect);
					}
				} else {
					clip.set(((PullRefreshContainer2) today).visibleRect);
				}
				return true;
			}
			return false;
		}
		return false;
	}

	public boolean setFocus(boolean focus) {
		// A view that is not focusable or is disabled returns false and leaves the page's focus
		// alone. Otherwise the current focus view loses its flag; focus true makes this view the
		// page's focusView, and false clears focusView whichever view held it.
		boolean result = true;
		if ((flags & 1) != 0 && !disabled) {
			HtmlPage2 page = getPage();
			if (page.focusView != null) {
				page.focusView.focused = false;
			}
			if (focus) {
				focused = true;
				page.focusView = this;
			} else {
				if (page.focusView != null) {
					page.focusView.focused = false;
				}
				page.focusView = null;
			}
		} else {
			result = false;
		}
		return result;
	}

	public void handleSpecialKey(int keyCode) {
	}

	public void setText(String newText) {
		// Empty or null text is ignored. Both style maps are cleared so the style is rebuilt from
		// nothing, the text is stored in attribute 203 (which loadStyles reads as the class list),
		// the style is rebound, loaded is reset through resetContent, and a full layout and
		// repaint follow.
		if (newText == null || newText.length() <= 0) {
			return;
		}

		AttrMap attr = getAttributes();
		if (attr == null) {
			return;
		}

		if (styleMap != null) {
			styleMap.clear();
		}

		if (styleSheet != null) {
			HashMap sMap = styleSheet.getAttributes();
			if (sMap != null) {
				sMap.clear();
			}
		}

		attr.put(Integer.valueOf(203), newText);

		bindParentLight(parent, GaeaManager.getAppContext());
		setLoaded(false);

		LayoutRequest request = new LayoutRequest();
		request.needLayout = true;
		request.needRepaint = true;
		refreshView(request);

	}

	public void removeFromParent() {
		// Removes the child together with its position and size at the same index of the parent,
		// then unregisters the view from the page's maps and releases it; the view must not be
		// used afterwards.
		HtmlView2 parent = getParent();
		if (parent != null && parent instanceof BlockView) {
			int cC = ((BlockView) parent).children.size();
			for (int i = 0; i < cC; i++) {
				HtmlView2 child = ((BlockView) parent)
						.getChild(i);
				if (child == this) {
					((BlockView) parent).removeChild(i);
					((BlockView) parent).removePosition(i);
					((BlockView) parent).removeChildSize(i);
				}
			}
		}

		unregisterById();
		unregisterByName();
		unregisterByKey();

		release();

	}

	public boolean isInActiveTab() {
		// Only a root of type 1 is examined: true when some visible, displayed child of type 30
		// has a visible child whose display value, with 1 as default, is 0.
		HtmlView2 pageContainer = getPage().getRootView();
		int activeTab = pageContainer != null ? pageContainer.getType() : -1;

		int count = pageContainer.getChildren().size();
		if (activeTab == 1) {
			for (int i = 0; i < count; i++) {
				HtmlView2 child = (HtmlView2) pageContainer
						.getChildren().get(i);
				if (child.getType() == 30
						&& child.isVisible() && child.isDisplayed()) {
					int childCount = child.getChildren().size();

					for (int j = 0; j < childCount; j++) {
						HtmlView2 itemView = (HtmlView2) child.getChildren()
								.get(j);
						if (itemView.isVisible()
								&& itemView.styleSheet.getDisplay(1) == 0) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	public Point3 getAbsolutePosition() {
		// Adds each level's child position until the parent is the type-1 root, and for a
		// PullRefreshContainer2 on the way adds its scroll offset to y. Each parent on the chain
		// must be a BlockView.
		Point3 position = new Point3();
		HtmlView2 v = this;

		HtmlView2 parent;
		while (true) {
			parent = v.getParent();
			position.y = ((BlockView) parent).getChildPosition(v).y + position.y;
			position.x = ((BlockView) parent).getChildPosition(v).x + position.x;
			if (v instanceof PullRefreshContainer2) {
				position.y = ((PullRefreshContainer2) v).scrollOffsetY + position.y;
			}
			if ((parent == null) || (parent.getType() == 1)) {
				return position;
			}
			v = parent;
		}
	}

	public String buildPopupHtml(ArrayList items, String title) {
		// Returns null for a null list. The title is escaped, or the localized please-select
		// string when empty; the page's content is the base href and each item becomes a menuitem
		// element inside a transparent body. A page is required.
		if (items == null) {
			return null;
		}

		String titleString = " ";
		String pleaseselect = StringResources.getString(
				"exmobi_pleaseselect", GaeaManager.getAppContext());

		if (title == null || title.length() <= 0) {
			titleString = pleaseselect;
		} else {
			titleString = AppUtil.escapeXml(title);
		}
		HtmlPage2 page = getPage();
		StringBuilder root = new StringBuilder(200);

		root.append("<html>\r\n");
		root.append("<head>\r\n");
		root.append("<base href=\""
				+ AppUtil.escapeXml(page.content) + "\" />");
		root.append("<title show=\"false\" />\r\n");
		root.append("</head>\r\n");
		root.append("<header" + " style=\"background-color:transparent;margin:0;padding:0;\">\r\n"+"<poppagetitlebar >" + titleString
				+ "</poppagetitlebar>\r\n" + "</header>\r\n");
		root.append("<body" + " style=\"background-color:transparent;margin:0;padding:0;\" " + ">");
		for (int i = 0; i < items.size(); i++) {
			OptionItem2 item = (OptionItem2) items.get(i);
			root = appendMenuItemXml(item, root);
		}
		root.append("</body>\r\n");
		root.append("</html>");
		String content = root.toString();
		return content;
	}

	public boolean handlePopMenu(String script, boolean isTouch) {
		// Only "script:popmenu(" scripts are handled; others return false. Example:
		// "script:popmenu('m1')" gives start 15 and end 18, so substring(16, 18) is "m1";
		// "script:popmenu(m1)" gives start 14 and end 17, also "m1". The name is looked up in this
		// page, then in the popup owner's page when this page is a popup.
		if (script == null || !script.startsWith("script:popmenu(")) {
			return false;
		}
		int start = 0;
		if (script.indexOf("('") != -1) {
			start = script.indexOf("('") + 1;
		} else if (script.indexOf("(") != -1) {
			start = script.indexOf("(");
		}
		String name = "";
		int end = 0;
		if (script.indexOf("')") != -1) {
			end = script.indexOf("')", start + 1);
		} else if (script.indexOf(")") != -1) {
			end = script.indexOf(")", start + 1);
		}
		name = script.substring(start + 1, end);
		HtmlView2 view = getPage().findView(name);
		OptionPopupView popupMne = null;
		HtmlPage2 page = getPage();
		if (view != null) {
			if (view.getNode() != null) {
				if (view instanceof OptionPopupView) {
					popupMne = (OptionPopupView) view;
				}
			}
		}
		if (popupMne == null) {
			if (page.isPopup) {
				if (page.popupOwner != null) {
					view = ((HtmlView2) page.popupOwner).getPage().findView(name);
					if (view != null) {
						if (view.getNode() != null) {
							if (view instanceof OptionPopupView) {
								popupMne = (OptionPopupView) view;
							}
						}
					}
				}
			}
		}

		if (popupMne != null) {

			// A popup that is already showing is hidden instead, so two calls toggle it.
			if (getPage().optionPopup == popupMne) {
				popupMne.hideMenu();
				return true;
			} else {

				Context context = GaeaManager.getAppContext();
				// The "normal" style is shown as a separate popup page built by buildPopupHtml and
				// dispatched to module 0; even an empty item list is dispatched, and no selected
				// index is passed (-1).
				if (popupMne.menuStyle
						.equalsIgnoreCase("normal")) {
					int count = popupMne.items.size();
					String content = buildPopupHtml(popupMne.items,
							popupMne.placeholderText);

					PageTemplateRequest request = new PageTemplateRequest();
					request.popup = true;
					request.content = content;
					request.fullScreen = false;
					request.transparent = true;
					request.templateType = 1;
					request.itemCount = count;
					request.popupAutoClose = popupMne.autoDismiss;
					applyZoom();

					AppUtil.computePopupRect(request.bounds, count, -1, false, null, getPage());
					if (page.popupOwner != null) {
						request.sourceView = page.popupOwner;
					} else {
						request.sourceView = this;
					}
					request.showMode = 5;
					return MessageDispatcher.getInstance()
							.dispatch(0, request, context);

				} else if (popupMne.menuStyle
						.equalsIgnoreCase("menu")) {

					// In "menu" style an empty list ends here with true; otherwise the menu is
					// placed at this view's absolute position.
					if (popupMne.items.size() <= 0) {
						return true;
					}

					Point3 p1 = getAbsolutePosition();
					menuPos.x = p1.x;
					menuPos.y = p1.y;

					popupMne.menuPos = menuPos;
					popupMne.layoutVertical();
					popupMne.layoutItemCells();

				} else {

					if (popupMne.items.size() <= 0) {
						return true;
					}

					// Any other style only resets its scroll before it is shown.
					popupMne.resetScroll();
				}

				// The page remembers the shown popup, which the toggle check above compares
				// against.
				getPage().optionPopup = popupMne;
				popupMne.showMenu();
				return true;
			}
		}
		return false;
	}

	public void loadStyles(HtmlNode node) {
		// Sources are merged in order of rising precedence, each putAll overwriting keys set
		// before: tag styles, node styles, class styles, id styles, the inline style of attribute
		// 238, then hover class and hover style when hover is supported. Example: red from the
		// tag, blue from the class and green inline give green. Nothing is loaded without a node
		// or a style parser on the page.
		getPage();
		if (node == null) {
			return;
		}
		StyleParser styleTable = getPage().styleParser;
		if (styleTable == null) {
			return;
		}
		String typeName = TagTypes.getTypeName(node.getTagType());
		StringBuffer typeNameBuffer = new StringBuffer();
		// An "unknown" type name leaves the prefix empty, so a single class "x" is looked up as
		// ".x"; otherwise as "<type name>.x". A class list containing spaces is looked up as
		// several classes at once.
		if (typeName != null && typeName.length() > 0) {
			if (!typeName.equalsIgnoreCase("unknown")) {
				typeNameBuffer = new StringBuffer(typeName);
			}
			styleMap.putAll(styleTable.getTagStyles(typeName));
			styleMap.putAll(styleTable.getNodeStyles(typeName, node));
		}
		AttrMap tagMap = node.getAttributes();
		String attributeStyle = tagMap.getString(238, "");
		String attributeClass = tagMap.getString(203, "");
		String attributeId = tagMap.getString(228, "").trim();
		String hoverClass = tagMap.getString(616, "");
		String hoverStyle = tagMap.getString(617, "");

		if (attributeClass != null && attributeClass.length() > 0) {
			attributeClass = attributeClass.trim();
			HashMap classStyles = null;
			if (attributeClass.split(" ").length > 1) {
				classStyles = styleTable.getMultiClassStyles(attributeClass
						.split(" "));
			} else {
				classStyles = styleTable.getClassStyles(typeNameBuffer.append(".")
						.append(attributeClass).toString());
			}
			if (classStyles != null) {
				styleMap.putAll(classStyles);
			}

		}
		if (attributeId != null && attributeId.length() > 0) {
			HashMap idStyles = styleTable.getIdStyles(attributeId.trim());
			if (idStyles != null) {
				styleMap.putAll(idStyles);
			}
		}
		if (attributeStyle != null && attributeStyle.length() > 0) {
			StyleParser.parseInline(attributeStyle, styleMap, isScaled());
		}

		if (GaeaManager.getInstance().supportsHover()) {
			if (hoverClass != null && hoverClass.length() > 0) {
				HashMap multiclass = null;
				if (hoverClass.split(" ").length > 1) {
					multiclass = styleTable.getMultiClassStyles(hoverClass
							.split(" "));
				} else {
					StringBuffer buffer = new StringBuffer();
					if (typeName != null && typeName.length() > 0) {
						buffer.append(typeName);
					}
					multiclass = styleTable.getClassStyles(buffer.append(".")
							.append(hoverClass).toString());
				}
				if (multiclass != null) {
					// Hover class entries are copied one by one, overwriting earlier values as
					// putAll does.
					for (String obj : (Set<String>) multiclass.keySet()) {
						String value = (String) multiclass.get(obj);
						styleMap.put(obj, value);
					}
				}
			}

			if (hoverStyle != null && hoverStyle.length() > 0) {
				StyleParser.parseInline(hoverStyle, styleMap, isScaled());
			}

		}

	}

	/** Merges an inline style text into the view's style, after every style it already has. */
	public void applyInlineStyle(String style) {
		// Nothing happens for an empty style or after release, when styleMap and styleSheet are
		// null.
		if (style == null || style.length() == 0 || styleMap == null || styleSheet == null) {
			return;
		}
		StyleParser.parseInline(style, styleMap, isScaled());
		styleSheet.putAll(styleMap);
	}

	/**
	 * The sizes that icon widths and heights in percent are taken of: the screen's, for the left
	 * icon and for the right one.
	 */
	public void loadIconSizes(Size iconSize, Size rIconSize) {
		iconSize.width = AppUtil.getScreenWidth();
		iconSize.height = AppUtil.getScreenHeight();
		rIconSize.width = iconSize.width;
		rIconSize.height = iconSize.height;
	}

	public void setDisabled(boolean flag) {
		disabled = flag;
		AttrMap tagMap = getAttributes();
		// The flag is written as "true" or "false" into attribute 222, so attribute reads agree
		// with the field.
		tagMap.put(Integer.valueOf(222), String.valueOf(flag));
		if (visible) {
			requestRedraw();
		}
	}

	public void loadAttributes() {
		// setUrl writes the raw link back into attribute 607 and resolves it into url; setTarget
		// writes the normalized target into 608. The charset falls back to the page's charset and
		// then to "gb2312", so a page is required when the attribute is empty.
		attributes = getAttributes();
		url = attributes.getString(607, "");
		setUrl(url);
		setTarget(attributes.getString(608, "_blank"));
		id = attributes.getString(228, "");
		name = attributes.getString(200, "");
		value = attributes.getString(201, "");
		charset = attributes.getString(803, "");
		if (charset.length() <= 0) {
			if (getPage().charset.length() > 0) {
				charset = getPage().charset;
			} else {
				charset = "gb2312";
			}
		}
	}

	public int getTextAlignValue(int idx, int defaultValue) {
		return idx == 0 ? styleSheet.getTextAlign(defaultValue) : styleSheet
				.getTextVerticalAlign(defaultValue);
	}

	public void release() {
		// After release getType returns 0, isVisible and isDisplayed return true, and getPage uses
		// the page captured at construction; any method that reads styleSheet, styleMap or offset
		// meets null.
		if (styleMap != null) {
			styleMap.clear();
			styleMap = null;
		}
		if (styleSheet != null) {
			styleSheet.release();
			styleSheet = null;
		}
		if (node != null) {
			node.release();
			node = null;
		}
		offset = null;
		parent = null;
		contentRect = null;
		fontStyle = null;
		layoutCache = null;
	}

	public void postCommand(int command, Context context) {
		// The command goes through the dispatcher to module 0.
		CommandEvent event = new CommandEvent();
		event.command = command;
		MessageDispatcher.getInstance().dispatch(0, event, context);
	}

	public boolean isOutsideMenu(int x, int y) {
		// Only the right and bottom edges are tested: a point is outside when x is past
		// menuPos.right() or y past menuPos.bottom().
		if (x > menuPos.right() || y > menuPos.bottom()) {
			return true;
		}
		return false;
	}

	public void onRename(String name) {
	}

	public void requestLayout() {
		LayoutRequest request = new LayoutRequest();
		request.needLayout = true;
		request.needRepaint = true;
		refreshView(request);
	}

	public boolean isDisabled() {
		return disabled;
	}

	public String getElementId() {
		return id;
	}

	public boolean checkChildren(boolean stopAtFirst) {
		// With stopAtFirst the first child's result is returned at once; without it every child is
		// visited and false returned. A plain view returns false.
		if (TagTypes.isContainer(getType())) {
			BlockView block = (BlockView) this;
			int count = block.getChildCount();
			for (int i = 0; i < count; i++) {
				boolean result = block.getChild(i).checkChildren(stopAtFirst);
				if (stopAtFirst) {
					return result;
				}
			}
		}
		return false;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public void setLoaded(boolean value) {
		this.loaded = value;
		if (!value) {
			resetContent();
		}
	}

	public void repaintAll(boolean force) {
		// Unlike requestRedraw this does not check whether the page is suspended.
		lastActionTime = System.currentTimeMillis();
		GaeaManager.getInstance().sendMessage(null, force);
	}

	public boolean isBusy() {
		return busy;
	}

	public int getAvailableHeight(boolean includeFooter) {
		// Example: viewport 800 with a menu bar and toolbar height 50, a type-14 child with
		// spacing 60 and a type-15 child with spacing 40 give 650, or 690 when includeFooter is
		// true. Without a page the result is 0, and the root must be a BlockView.
		int result = 0;
		HtmlPage2 page = getPage();
		if (page != null) {
			int viewportheight = page.getViewportHeight();

			if (page.menuBar != null) {
				viewportheight -= AppConfig2.getInstance().toolbarHeight;
			}

			BlockView root = (BlockView) page.getRootView();

			int cC = root.getChildCount();
			for (int i = 0; i < cC; i++) {
				HtmlView2 child = root.getChild(i);
				int type = child.getType();
				if (type == 14) {
					viewportheight -= child.spacing;
				} else if (type == 15 && !includeFooter) {
					viewportheight -= child.spacing;
				}
			}

			result = viewportheight;
		}
		return result;

	}

	// Prefixes remote urls with the link type ("preview:", "download:", ...) before resolving them.
	public String resolveUrlWithType(String path, String type) {
		String linkType;
		// A null type is treated as "useparenttype", which takes the type from attribute 287.
		if (type == null) {
			linkType = "useparenttype";
		} else {
			linkType = type;
		}
		String resolved;
		if (path != null && path.length() > 0
				&& (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("ftp://"))) {
			if (!linkType.equalsIgnoreCase("preview") && !linkType.equalsIgnoreCase("download")
					&& !linkType.equalsIgnoreCase("openfile")
					&& !linkType.equalsIgnoreCase("signature") && !linkType.equalsIgnoreCase("signpreview")) {
				if (linkType.startsWith("signature")) {
					HtmlPage2 page = getPage();
					int indexOf = linkType.indexOf('(');
					if (indexOf > 0) {
						page.signatureParam = linkType.substring(indexOf + 1, linkType.length() - 1);
						linkType = linkType.substring(0, indexOf);
					} else {
						page.signatureParam = "";
					}
					path = linkType + ":" + path;
				} else if (linkType.equalsIgnoreCase("useparenttype")) {
					String parentType = getAttributes().getString(287, "");
					if (!parentType.equalsIgnoreCase("preview") && !parentType.equalsIgnoreCase("download")
							&& !parentType.equalsIgnoreCase("openfile") && !parentType.equalsIgnoreCase("signature")
							&& !parentType.equalsIgnoreCase("signpreview")) {
						if (parentType.startsWith("signature")) {
							HtmlPage2 page = getPage();
							int indexOf = parentType.indexOf('(');
							if (indexOf > 0) {
								page.signatureParam = parentType.substring(indexOf + 1, parentType.length() - 1);
								parentType = parentType.substring(0, indexOf);
							} else {
								page.signatureParam = "";
							}
							path = parentType + ":" + path;
						}
					} else {
						path = parentType + ":" + path;
					}
				}
			} else {
				path = linkType + ":" + path;
			}
			resolved = resolveUrl(path);
		} else {
			resolved = resolveUrl(path);
		}
		return resolved;
	}

	public void onVisibilityChanged(boolean visible) {
	}

	public List getChildren() {
		// Null for a plain view; findSubmitChild and isInActiveTab loop over the result, so they
		// must only reach views that return a list.
		return null;
	}

	public void onFocusGained() {
	}

	public void onFocusLost() {
	}

	public void onDetached() {
	}

	public String getTypeName() {
		return TagTypes.getTypeName(getType());
	}

	public void onAttached() {
	}

	public HtmlView2 getIndexed(int slot) {
		HtmlPage2 page = getPage();
		return page != null && page.indexMap != null ? (HtmlView2) page.indexMap.get(Integer.valueOf(slot)) : null;
	}

	public boolean hasFocusable() {
		return false;
	}

	@Override
	public void stopTimer(int source) {
	}

	public void resetContent() {
	}

	public void applyZoom() {
		// The zoom font size ends as string-resource dimension 22; when StyleManager has style 709
		// for this page, that value is passed through the style's font size and then its scaled
		// font size. A page is required.
		ViewStyle zoomInfo = StyleManager.getInstance().getStyleSheet(709, getPageId(), null);
		HtmlPage2 page = getPage();
		page.zoomFontSize = AppUtil.getDefaultFontSize(1.0, isScaled());
		page.zoomFontSize = StringResources.getInstance().getDimension(22);
		if (zoomInfo != null) {
			page.zoomFontSize = zoomInfo.style.getFontSizeValue(page.zoomFontSize, true);
			page.zoomFontSize = zoomInfo.style.getScaledFontSize(page.zoomFontSize, true);
		}
	}

	// Turns a page-relative link into a full url, keeping scheme-prefixed links as they are.
	public String resolveUrl(String path) {
		if (path != null && path.length() > 0) {
			HtmlPage2 page = getPage();
			if (!checkUrlType(path)) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(urlType).append(":");
				path = buffer.append(path).toString();
			} else {
				String pageId = "";
				String baseUrl = "";
				if (page != null) {
					if (page.appId == null) {
						pageId = "";
					} else {
						pageId = page.appId;
					}
					if (page.content == null) {
						baseUrl = "";
					} else {
						baseUrl = page.content;
					}
				}
				// "open:" keeps its prefix around the resolved rest, and paths with any of the
				// listed scheme prefixes are returned unchanged.
				if (path.startsWith("open:")) {
					path = "open:" + AppUtil.resolvePath(pageId, path.substring(5), baseUrl, page.pushIdentifier);
				} else if (!path.startsWith("http://") && !path.startsWith("https://") && !path.startsWith("script:")
						&& !path.startsWith("sendsms:") && !path.startsWith("tel:") && !path.startsWith("cache@")
						&& !path.startsWith("imgdata:") && !path.startsWith("browser:") && !path.startsWith("download@")
						&& !path.startsWith("disk:") && !path.startsWith("ftp://") && !path.startsWith("sftp://")
						&& !path.startsWith("scp:") && !path.startsWith("datasource://") && !path.startsWith("exe:")
						&& !path.startsWith("preview:") && !path.startsWith("download:") && !path.startsWith("openfile:")
						&& !path.startsWith("signature") && !path.startsWith("signpreview:") && !path.startsWith("directurl:")) {
					if (path.startsWith("theme:")) {
						String theme = page.pageStack != null ? page.pageStack.themeId : null;
						path = AppUtil.resolveThemePath(path, page.appId, theme);
					} else if (path.indexOf("(") <= 0 || path.indexOf(")") <= 0 || path.startsWith("res:")
							|| path.startsWith("sys:") || path.startsWith("file:") || path.startsWith("file:SD")) {
						// Reached for paths without "(" or ")" after the first character, or with
						// res:, sys: or file:; a path with both that matches none of these, e.g.
						// "fn(1)", is returned as it is.
						if (!path.startsWith("sys:res\\img") && !path.startsWith("sys:res/img")
								&& !path.startsWith("sys:res/image") && !path.startsWith("sys:res\\image")) {
							path = AppUtil.resolvePath(pageId, path, baseUrl, page.pushIdentifier);
							// A resolved result that is a remote link of a non-normal type gets
							// the urlType prefix as well.
							if (!checkUrlType(path)) {
								StringBuffer buffer = new StringBuffer();
								buffer.append(urlType).append(":").append(path);
								path = buffer.toString();
							}
						} else {
							// sys:res image paths are mapped to the local "./image/" folder by
							// file name: "sys:res\img\a.png" becomes "sys:res/img/a.png" and then
							// "./image/a.png".
							String normalized = path.replace("\\", "/");
							int lastIndexOf = normalized.lastIndexOf("/");
							StringBuffer buffer = new StringBuffer();
							if (lastIndexOf > 0) {
								StringBuffer imageBuffer = buffer.append("./image/");
								lastIndexOf++;
								normalized = imageBuffer.append(normalized.substring(lastIndexOf)).toString();
							}
							path = normalized;
						}
					}
				}
			}
		} else {
			path = "";
		}
		return path;
	}

	public void setDepth(int value) {
		depth = value;
	}

	public boolean isEditable() {
		return false;
	}

	public boolean isSelectable() {
		return false;
	}

	// Determines urlType for remote links; returns true when the link is a plain ("normal") one.
	public boolean checkUrlType(String path) {
		// Sets urlType as a side effect: attribute 287 wins when non-empty, otherwise the value
		// set before (e.g. by createLink) stays, and "download" also loads fileName from attribute
		// 357. A remote type "signature(p)" stores "p" in page.signatureParam, becomes "signature"
		// and returns false; any non-remote path resets urlType to "normal" and returns true.
		boolean isNormal = false;
		if (path != null && path.length() > 0 && (path.startsWith("http://") || path.startsWith("https://")
				|| path.startsWith("ftp://") || path.startsWith("directurl:http://"))) {
			if (getAttributes().getString(287, "") != null && getAttributes().getString(287, "").length() > 0) {
				urlType = getAttributes().getString(287, "");
			}
			if (urlType == null) {
				urlType = "";
			}
			if (urlType.equalsIgnoreCase("download")) {
				fileName = getAttributes().getString(357, "");
			}
			if (!urlType.equalsIgnoreCase("download") && !urlType.equalsIgnoreCase("preview")
					&& !urlType.equalsIgnoreCase("openfile")
					&& !urlType.equalsIgnoreCase("signature") && !urlType.equalsIgnoreCase("signpreview")) {
				if (urlType.startsWith("signature")) {
					HtmlPage2 page = getPage();
					int indexOf = urlType.indexOf('(');
					if (indexOf > 0) {
						page.signatureParam = urlType.substring(indexOf + 1, urlType.length() - 1);
						urlType = urlType.substring(0, indexOf);
					} else {
						page.signatureParam = "";
					}
				} else {
					urlType = "normal";
					isNormal = true;
				}
			}
		} else {
			urlType = "normal";
			isNormal = true;
		}
		return isNormal;
	}

	// Same as handlePopMenu, but ignores a repeated call with the same script within 500 ms.
	public boolean handlePopMenuOnce(String script) {
		int selected = -1;
		boolean handled = false;
		long currentTimeMillis = System.currentTimeMillis();
		// Example: a call at 1000 ms runs; the same script at 1300 ms is ignored and does not
		// update the times, so the same script at 1600 ms (600 ms after the last run) runs again.
		// A different script always runs.
		if (this.lastScript != null && this.lastScript.equals(script) && currentTimeMillis - lastCallTime < 500L
				&& currentTimeMillis - prevCallTime < 500L) {
			handled = true;
		} else {
			this.lastScript = script;
			lastCallTime = currentTimeMillis;
			prevCallTime = currentTimeMillis;
			if (script != null && script.startsWith("script:popmenu(")) {
				int start = 0;
				if (script.indexOf("('") != -1) {
					start = script.indexOf("('") + 1;
				} else if (script.indexOf("(") != -1) {
					start = script.indexOf("(");
				}
				int end = 0;
				if (script.indexOf("')") != -1) {
					end = script.indexOf("')", start + 1);
				} else if (script.indexOf(")") != -1) {
					end = script.indexOf(")", start + 1);
				}
				String name = script.substring(start + 1, end);
				HtmlView2 view = getPage().findView(name);
				OptionPopupView popupMne = null;
				HtmlPage2 page = getPage();
				// Unlike handlePopMenu, the popup's selected index is kept and passed to
				// computePopupRect, an empty item list ends every style with true, and a
				// menu-style popup is placed at menuRect rather than at this view's position.
				if (view != null && view.getNode() != null && view instanceof OptionPopupView) {
					popupMne = (OptionPopupView) view;
					selected = popupMne.getSelectedIndex();
				}
				if (popupMne == null && page.isPopup && page.popupOwner != null) {
					HtmlView2 ownerView = ((HtmlView2) page.popupOwner).getPage().findView(name);
					if (ownerView != null && ownerView.getNode() != null && ownerView instanceof OptionPopupView) {
						popupMne = (OptionPopupView) ownerView;
						selected = popupMne.getSelectedIndex();
					}
				}
				if (popupMne != null) {
					if (getPage().optionPopup == popupMne) {
						popupMne.hideMenu();
						handled = true;
					} else if (popupMne.items.size() <= 0) {
						handled = true;
					} else {
						Context context = GaeaManager.getAppContext();
						if (popupMne.menuStyle.equalsIgnoreCase("normal")) {
							int count = popupMne.items.size();
							String content = buildPopupHtml(popupMne.items, popupMne.placeholderText);
							PageTemplateRequest request = new PageTemplateRequest();
							request.popup = true;
							request.content = content;
							request.fullScreen = false;
							request.transparent = true;
							request.templateType = 1;
							request.itemCount = count;
							request.popupAutoClose = popupMne.autoDismiss;
							applyZoom();
							AppUtil.computePopupRect(request.bounds, count, selected, false, null, getPage());
							if (page.popupOwner != null) {
								request.sourceView = page.popupOwner;
							} else {
								request.sourceView = this;
							}
							request.showMode = 5;
							handled = MessageDispatcher.getInstance().dispatch(0, request, context);
						} else {
							if (popupMne.menuStyle.equalsIgnoreCase("menu")) {
								popupMne.menuPos = menuRect;
								popupMne.layoutVertical();
								popupMne.layoutItemCells();
							} else {
								popupMne.resetScroll();
							}
							getPage().optionPopup = popupMne;
							popupMne.showMenu();
							handled = true;
						}
					}
				}
			}
		}
		return handled;
	}

	public void setTarget(String target) {
		// The target is normalized through its code: the parsed code is kept in targetCode and its
		// string form written back into attribute 608; null is parsed as "".
		targetCode = AppUtil.parseTarget(target == null ? "" : target);
		String targetName = AppUtil.targetToString(targetCode);
		getAttributes().put(Integer.valueOf(608), targetName);
	}

	public void setUrl(String link) {
		if (link == null) {
			link = "";
		}
		// The raw link goes into attribute 607, while url keeps the resolved form.
		getAttributes().put(Integer.valueOf(607), link);
		url = resolveUrl(link);
	}

	public boolean isNumeric(String str) {
		// Null and "" count as numeric. The pattern allows a sign, digits and an optional
		// fraction: "+12.5" and "12." match, ".5" and "1e3" do not.
		if (str == null)
			return true;
		if (str.length() == 0)
			return true;
		return str.matches("^[+-]?\\d+\\.?\\d*$");
	}

	public String getDisplayValue() {
		return "";
	}

	// ---- Layout state that the containers write into their children.

	/** Where the container placed the view, and its size with margins. */
	public int posX;
	public int posY;
	public int leftMargin;
	public int outerWidth;
	public int outerHeight;
	/** The view's measured size, and its size at the last layout. */
	public int measuredWidth;
	public int measuredHeight;
	public int lastContentWidth;
	public int lastContentHeight;
	/** Height the view takes in a pull-to-refresh container's layout. */
	public int layoutHeight;
	/** Width the style asks for, and its limits. */
	public int specWidth;
	public int specMinWidth;
	public int specMaxWidth;
	/** Order of the view in its container's stacking, top first. */
	public int weight;
	/** The view must be measured again on the next partial layout. */
	public boolean needsMeasure;
	/** The view lies (wholly) inside its container's viewport. */
	public boolean onScreen;
	public boolean fullyVisible;
	/** The next touch skips the container's hit check once. */
	public boolean bypassCheck;
	/** Where the view was last drawn on screen. */
	public Rect2 screenRect = new Rect2();
	public int backgroundColor;

	// ---- Names the page engine and the containers call the view's members by.

	/** Joins the view to its parent, as {@link #initWithParent}. */
	public void attach(HtmlView2 parent, Context context) {
		initWithParent(parent, context);
	}

	/** Joins the view to a pull-to-refresh container, as {@link #initWithParent}. */
	public void attachTo(PullRefreshContainer2 parent, Context context) {
		initWithParent(parent, context);
	}

	/** The view leaves its page, as {@link #onDetached}. */
	public void detach() {
		onDetached();
	}

	/** Releases the view, as {@link #release}. */
	public void destroy() {
		release();
	}

	/** Releases the view, as {@link #release}. */
	public void releaseResources() {
		release();
	}

	/** Closes what the view shows over the page; a plain view shows nothing over it. */
	public void dismiss() {
		onHide();
	}

	/** The view went out of sight, as {@link #onHide}. */
	public void onHidden() {
		onHide();
	}

	/** The page went to the background; a plain view has nothing to pause. */
	public void onPause() {
	}

	/** The page came back; a plain view has nothing to resume. */
	public void onResume() {
	}

	/** The view's container scrolled; containers of scrolling content react to it. */
	public void onScrollChanged(int delta) {
	}

	/** The view takes part in its row's group: it is displayed. */
	public boolean belongsToRow() {
		return isDisplayed();
	}

	/** Adds the view to store when it has the given name. */
	public void collectByName(String name, ArrayList store) {
		if (name != null && name.equals(this.name)) {
			store.add(this);
		}
	}

	/** Draws the view, as {@link #onDraw}. */
	public void drawChildren(Painter painter, Rect2 clip, Context context, Callback callback) {
		onDraw(painter, clip, context, callback);
	}

	/** The alignment of the view's style (0 horizontal, 1 vertical), as {@link #getStyleValue}. */
	public int getAlign(int idx, int defaultValue) {
		return getStyleValue(idx, defaultValue);
	}

	/** The view's size along an axis (0 width, 1 height), as {@link #getDefaultStyle}. */
	public int getMeasuredSize(int axis, Context context) {
		return getDefaultStyle(axis, context);
	}

	/** Lays the view out, as {@link #onLayout}. */
	public void layout(int x, int y, int availableWidth, int availableHeight, Context context) {
		onLayout(x, y, availableWidth, availableHeight, context);
	}

	/** Lays the view out, as {@link #onLayout}. */
	public void performLayout(int x, int y, int availableWidth, int availableHeight, Context context) {
		onLayout(x, y, availableWidth, availableHeight, context);
	}

	/** Measures the view within the given size, as {@link #onMeasure}. */
	public void resize(Size max, Context context) {
		onMeasure(max, context);
	}

	/** Puts back the scroll position saved before a relayout; a plain view has none. */
	public boolean restoreScroll() {
		return false;
	}

	public HtmlView2 getParentView() {
		return getParent();
	}

	public int getViewType() {
		return getType();
	}

	/** The value the view submits with its form, as {@link #getValue}. */
	public String getFieldValue() {
		return getValue();
	}

	/** The view's value, as the page saves and restores it. */
	public String getValue() {
		return value;
	}

	/** The kind of value the view holds: its type name. */
	public String getValueType() {
		return getTypeName();
	}

	/** Sets the view's value and its value attribute. */
	public void setValue(String value) {
		this.value = value;
		getAttributes().put(201, value);
	}

	/** Takes or gives up the focus, as {@link #setFocus}. */
	public boolean requestFocus(boolean focus) {
		return setFocus(focus);
	}

	/** Hands the focus on after a touch, as {@link #setFocus}; true when it changed. */
	public boolean propagateFocus(boolean focus) {
		return setFocus(focus);
	}

	/** Marks the view as inside or outside its container's viewport. */
	public void setInViewport(boolean inViewport) {
		onScreen = inViewport;
	}

	/** Handles a key for the page, as {@link #onKeyPressed}. */
	public boolean performKey(int keyCode, Context context) {
		return onKeyPressed(keyCode, context);
	}

	/** Opens the view's context menu from a script or url, as {@link #handlePopMenuOnce}. */
	public boolean popContextMenu(String script) {
		return handlePopMenuOnce(script);
	}

	/** Opens the view's context menu, as {@link #handlePopMenu}. */
	public boolean showContextMenu(String script, boolean isTouch) {
		return handlePopMenu(script, isTouch);
	}

	/** Values of the view's style that its drawing uses: the text style and the offsets. */
	public TextStyle contentStyle;
	public int scrollX;
	public int scrollY;
	/** The view has read its style and attributes once. */
	public boolean initialized;

	/** The view was pressed, as {@link #startPress}. */
	public void onPressDown() {
		startPress();
	}

	/** The press on the view ended, as {@link #endPress}; the view takes the release. */
	public boolean onPressUp() {
		endPress();
		return true;
	}

	/** Registers the view's soft keys, as {@link #registerSoftKey}. */
	public void registerSoftKeys() {
		registerSoftKey();
	}

	/** Posts a command for the view, as {@link #postCommand}. */
	public void postMessage(int command, Context context) {
		postCommand(command, context);
	}

	/** Opens the view's file, as {@link #openFilePath}. */
	public boolean openFile() {
		return openFilePath();
	}

	/** Whether the view's value breaks its validation rules, as {@link #hasValidationError}. */
	public boolean validateInput() {
		return hasValidationError();
	}

	/** Runs a popup-menu script, once for a burst of the same call, as {@link #handlePopMenuOnce}. */
	public boolean handleDebouncedPopMenu(String script) {
		return handlePopMenuOnce(script);
	}

	/** The page's body, as {@link #findFirstRefreshContainer}. */
	public PullRefreshContainer findFirstBarChild() {
		return findFirstRefreshContainer();
	}

	/** A link item for a path, as {@link #createLink}. */
	public AttrItem makeAttr(String path, String linkType, String fileNameHint, short targetCode) {
		return createLink(path, linkType, fileNameHint, targetCode);
	}

	/** The page the view belongs to, as {@link #getPage}. */
	public HtmlPage2 getHtmlPage() {
		return getPage();
	}

	/** The page the view belongs to, as {@link #getPage}. */
	public HtmlPage2 getPageContext() {
		return getPage();
	}

	/** The id of the app whose page holds the view, or "" outside a page. */
	public String getAppId() {
		HtmlPage2 page = getPage();
		return page == null || page.appId == null ? "" : page.appId;
	}

	/** The press on the view was let go, as {@link #endPress}. */
	public void releasePress() {
		endPress();
	}

	/** The page the view belongs to, as {@link #getPage}. */
	public HtmlPage2 getOwnerPage() {
		return getPage();
	}

	/** Redraws the view, as {@link #requestRedraw}. */
	public void refreshDisplay() {
		requestRedraw();
	}

	/** The view's size along an axis (0 width, 1 height), as {@link #getDefaultStyle}. */
	public int measureDimension(int axis, Context context) {
		return getDefaultStyle(axis, context);
	}

	/** Redraws the view, as {@link #requestRedraw}. */
	public void requestRefresh() {
		requestRedraw();
	}

	/** Applies the view's style again from its node. */
	public void reloadStyle() {
		loadStyles(node);
	}

	/** Resolves a page path against the view's page, as {@link #resolveUrl}. */
	public String normalizeUrl(String path) {
		return resolveUrl(path);
	}

	/**
	 * Views handle touches as onEvent; a caller by the onTouch names (the page, a list, a
	 * pull-refresh container) reaches them here.
	 */
	public boolean onTouchDown(TouchDownEvent event) {
		return onEvent(event);
	}

	public boolean onTouchMove(TouchMoveEvent event) {
		return onEvent(event);
	}

	public boolean onTouchUp(TouchUpEvent event) {
		return onEvent(event);
	}

	public boolean onTap(TapEvent event) {
		return onEvent(event);
	}

	public boolean onHover(HoverEvent event) {
		return onEvent(event);
	}

	public boolean onKeyDown(KeyDownEvent event, Context context) {
		return onEvent(event);
	}

	public boolean onKeyUp(KeyUpEvent event, Context context) {
		return onEvent(event);
	}

	/** An action for the view (a text change, a commit...); a plain view takes none. */
	public boolean onEvent(ActionEvent event) {
		return false;
	}

	/** The text of the view's native editor changed, as {@link #onEvent(ActionEvent)}. */
	public boolean handleEvent(TextEvent event) {
		return onEvent((ActionEvent) event);
	}

	/** A key event for the view; a plain view takes none. */
	public boolean onKey(KeyEvent2 event) {
		return false;
	}

	/** A touch was cancelled; a plain view had nothing pressed. */
	public boolean onCancel(CancelEvent event) {
		// Clears pendingUpdate as a touch up does, so needsRepaint stops reporting the touch.
		pendingUpdate = false;
		return false;
	}

	/** A double tap; a plain view takes none. */
	public boolean onDoubleTap(DoubleTapEvent event) {
		return false;
	}

	/** A swipe or fling; a plain view takes none. */
	public boolean onGesture(GestureEvent event) {
		return false;
	}

	// ---- Hooks of the view's life and of its form, which the views override.

	/** Joins the view to its parent, as {@link #initWithParent}. */
	public void onAttach(HtmlView2 parent, Context context) {
		initWithParent(parent, context);
	}

	/** Joins the view to its parent, as {@link #initWithParent}. */
	public void init(HtmlView2 parent, Context context) {
		initWithParent(parent, context);
	}

	/** Reads the view's attributes, as {@link #loadAttributes}. */
	public void readAttributes() {
		loadAttributes();
	}

	/** The view was made; a plain view has nothing more to set up. */
	public void onInit() {
	}

	/** The page unloads; a plain view holds nothing to let go of before its release. */
	public void onUnload() {
	}

	/** Whether the view's value can not be edited. */
	public boolean isReadOnly() {
		return !isEditable();
	}

	/** Whether the view scrolls its own content; a plain view does not. */
	public boolean isScrollable() {
		return false;
	}

	/** Whether the view can take the focus. */
	public boolean isFocusable() {
		// The same test setFocus uses before it accepts the focus.
		return (flags & 1) != 0 && !disabled;
	}

	/** The id the page knows the view by. */
	public String getIdentifier() {
		return id;
	}

	public String getHint() {
		return tooltip;
	}

	public String getPlaceholder() {
		return label;
	}

	/** The view's type code, as {@link #getType}. */
	public int getTypeCode() {
		return getType();
	}

	/** The view's type code, as {@link #getType}. */
	public int getTypeId() {
		return getType();
	}

	/** The view's content as html; a plain view's is its value. */
	public String getInnerHtml() {
		return value == null ? "" : value;
	}

	/**
	 * Adds the view's part to a form submit; false stops the submit. A plain view adds nothing
	 * and lets it go on.
	 */
	public boolean canHandleEvent(ChannelSender sender) {
		return true;
	}

	/** Data fetched for the view arrived, as {@link #onDataReceived}. */
	public void onBytesReceived(byte[] data, int offset, int length, String contentType) {
		onDataReceived(data, offset, length, contentType);
	}

	/** A focus move by keys or gestures; a plain view passes it on. */
	public boolean dispatchFocus(ClickMessage message) {
		return false;
	}

	/** Redraws the view as the request asks, as {@link #refreshView(RedrawRequest)}. */
	public void requestRedraw(RedrawRequest request) {
		refreshView(request);
	}

	/** Lays the view out (needLayout) and redraws it (needRepaint), as the request asks. */
	public void refreshView(RedrawRequest request) {
		// A null request only redraws. needLayout runs requestLayout, which posts its own repaint,
		// and needRepaint then sends a redraw as well.
		if (request != null && request.needLayout) {
			requestLayout();
		}
		if (request == null || request.needRepaint) {
			requestRedraw();
		}
	}

	/** Resolves a page path of the given link type, as {@link #resolveUrlWithType}. */
	public String resolveUrl(String path, String type) {
		return resolveUrlWithType(path, type);
	}

	/** Resolves a page path of the given link type, as {@link #resolveUrlWithType}. */
	public String normalizeUrl(String path, String type) {
		return resolveUrlWithType(path, type);
	}
}
