/*
 * Scrolls a column of HTML child views vertically and adds pull-to-refresh indicators at the top
 * and bottom, a scroll bar, and a sideways slide between stacked sub-pages. onMeasure and
 * layoutChildren size and place the children, onLayout then lets attachRefreshViews pick out
 * header, footer and refresher children, and onDraw paints the background, the indicators, the
 * list view hints, the rows (through layoutItems) and the scroll bar. Touch events drive the
 * single shared value scrollOffsetY: moves add the finger delta and dispatch a RedrawRequest, and
 * the lift starts a refresh, a fling, or a snap back into range. A positive scrollOffsetY means
 * the content is pulled down past its top, and a value below viewport height minus content height
 * means it is pushed past its end. When the first child is a CheckableNode, or a FormView holding
 * one, hasSubItems switches the container to showing one checked sub-page at a time, with sideways
 * drags tracked in swipeOffset and isLoading.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.ClickMessage;
import com.welmerex.gaea.client.core.event.HoverEvent;
import com.welmerex.gaea.client.core.event.KeyDownEvent;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.MoveState;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.RefreshRequest;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point2;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.view.list.ListView2;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.util.ArrayList;

public class PullRefreshContainer extends PullRefreshContainer2 {
	/**
	 * Set by the hover handler when a sideways slide between sub-pages begins. While it is true,
	 * runLoadingLoop keeps requesting redraws, taps are refused, and a touch up goes to
	 * getClosingTag. It is cleared by touch down, getClosingTag and release.
	 */
	public boolean isLoading = false;
	/**
	 * Read only by layoutItems and isInteracting here. Together with isLoading, it makes
	 * layoutItems draw the current sub-page shifted by swipeOffset next to its incoming neighbour.
	 */
	public boolean isPending = false;
	/**
	 * ScriptView child whose isAutoRun is true, found by attachRefreshViews and placed above the
	 * content at a negative y. When the content is pulled past its height, a touch up posts
	 * PrimaryRefreshTask or LoadMoreTask.
	 */
	ScriptView topHeader;
	/**
	 * The other type-5 ScriptView. It is drawn below the content end, and a touch up posts
	 * SecondaryRefreshTask when the pull past the end exceeds its height.
	 */
	ScriptView bottomFooter;
	/**
	 * Static scratch target for Rect2.intersectInto, shared by every instance and every draw
	 * method. Its contents are only meaningful right after the intersectInto call that filled
	 * them.
	 */
	public static final Rect2 tmpRect = new Rect2();
	public String pullDownLabel;
	public String pullUpLabel;
	/**
	 * Both slide modes come from parseSlideMode, so an empty or unknown attribute gives slideleft
	 * here and slideright for the right mode.
	 */
	public SlideMode leftSlideMode;
	public SlideMode rightSlideMode;
	/**
	 * Horizontal finger travel of the current sub-page slide, move.x minus pressPoint.x. A
	 * negative value means the finger moved left, so the next sub-page enters from the right; a
	 * positive value brings in the previous one from the left.
	 */
	int swipeOffset = -1;
	/**
	 * Read through isPullRefreshEnabled, which the hover handler checks before it starts a
	 * sideways slide.
	 */
	private boolean pullEnabled = true;
	/**
	 * Set to true at the end of every onDraw.
	 */
	boolean painted = false;

	/**
	 * hasRefreshHeader starts false and is set again by attachRefreshViews during layout.
	 * topBorderWidth is set to 1 before applyStyleFromConfig, so the 1 stays when no style rule
	 * matches and that method returns early.
	 */
	public PullRefreshContainer(HtmlNode node) {
		super(node);
		hasRefreshHeader = false;
		topBorderWidth = 1;
		applyStyleFromConfig();
		loadStyleStrings();
	}

	/**
	 * Ends a sideways slide when the finger lifts. Clearing isLoading stops the loop in
	 * runLoadingLoop on its next check. When the item was dragged off its rest place, a
	 * ScrollSnapTask thread gets the container and the current time, and the gesture flags are
	 * reset. It returns true in every case, so the touch up is always consumed.
	 */
	private boolean getClosingTag() {
		isLoading = false;
		if (swipeOffset != 0) {
			long deltaTime = System.currentTimeMillis();
			new Thread(new ScrollSnapTask(PullRefreshContainer.this, deltaTime))
					.start();
			pendingUpdate = false;
			touchMoved = false;
			needsRedraw = false;
			touchHandled = false;
			swipeStarted = false;
		}
		return true;
	}

	/**
	 * Called on finger lift when a refresh header exists; the cases are tried in order. A
	 * refresher already refreshing pins the offset so its indicator stays open. A refresher that
	 * drawRefreshers moved to State_Release is switched to State_Refresh, started, and its href is
	 * opened. The method returns true only when it started a refresh; for the pinning cases
	 * onEvent(TouchUp) goes on with its normal handling.
	 */
	private boolean handleRefreshRelease() {
		boolean handled = false;
		if (topRefresher != null
				&& topRefresher.state == RefreshState.State_Refresh) {
			scrollOffsetY = topRefresher.refreshHeight;
		} else if (bottomRefresher != null
				&& bottomRefresher.state == RefreshState.State_Refresh) {
			// When the content is taller than the viewport, the content end is lifted by the
			// indicator height. With viewport 800, content 1000 and refreshHeight 60, the offset
			// is 800 - 1000 - 60 = -260, which leaves 60 px below the content for the indicator.
			if (contentSize.height > viewportSize.height) {
				scrollOffsetY = viewportSize.height - contentSize.height
						- bottomRefresher.refreshHeight;
			} else {
				scrollOffsetY = -bottomRefresher.refreshHeight - padding.top - padding.bottom;
			}
		} else if (scrollOffsetY > 0 && topRefresher != null
				&& topRefresher.state == RefreshState.State_Release) {
			// The state changes before startRefresh and before the redraw, so the next
			// drawRefreshers call takes its State_Refresh branch and keeps the indicator at a
			// fixed height.
			topRefresher.state = RefreshState.State_Refresh;
			scrollOffsetY = topRefresher.refreshHeight;
			// onEvent(TouchUp) returns as soon as this method reports true, which skips its own
			// flag reset at the end, so the gesture flags are cleared here.
			pendingUpdate = false;
			touchMoved = false;
			needsRedraw = false;
			touchHandled = false;
			swipeStarted = false;
			needRedraw = false;
			requestRedraw();
			topRefresher.startRefresh();
			String action = topRefresher.href;
			if (action != null) {
				// makeAttr with the container's mimeType is used for the top href, while the
				// bottom branch builds an AttrItem against the page URL.
				AttrItem attr = makeAttr(action, "", "", (short) 1);
				attr.mimeType = mimeType;
				getPage().openLink(attr, null, false, getPage().context);
			}
			handled = true;
		} else if (scrollOffsetY < 0 && bottomRefresher != null
				&& bottomRefresher.state == RefreshState.State_Release) {
			bottomRefresher.state = RefreshState.State_Refresh;
			if (contentSize.height > viewportSize.height) {
				scrollOffsetY = viewportSize.height - contentSize.height
						- bottomRefresher.refreshHeight;
			} else {
				scrollOffsetY = -bottomRefresher.refreshHeight - padding.bottom;
			}
			pendingUpdate = false;
			touchMoved = false;
			needsRedraw = false;
			touchHandled = false;
			swipeStarted = false;
			needRedraw = false;
			requestRedraw();
			bottomRefresher.startRefresh();
			String action = bottomRefresher.href;
			if (action != null) {
				AttrItem item = new AttrItem(action, (short) 1,
						getPage().pageUrl);
				getPage().openLink(item, null, false, getPage().context);
			}
			handled = true;
		}
		return handled;
	}

	/**
	 * Matches the attribute case-insensitively against the mode names. An empty string or any
	 * unmatched text returns defaultMode.
	 */
	private SlideMode parseSlideMode(String mapping, SlideMode defaultMode) {
		SlideMode leftSlideMode2 = defaultMode;
		if (mapping.equalsIgnoreCase("none")) {
			leftSlideMode2 = SlideMode.none;
		} else if (mapping.equalsIgnoreCase("slideright")) {
			leftSlideMode2 = SlideMode.slideright;
		} else if (mapping.equalsIgnoreCase("slideleft")) {
			leftSlideMode2 = SlideMode.slideleft;
		} else if (mapping.equalsIgnoreCase("slidedown")) {
			leftSlideMode2 = SlideMode.slidedown;
		} else if (mapping.equalsIgnoreCase("slideup")) {
			leftSlideMode2 = SlideMode.slideup;
		} else if (mapping.equalsIgnoreCase("zoom")) {
			leftSlideMode2 = SlideMode.zoom;
		} else if (mapping.equalsIgnoreCase("fade")) {
		}
		return leftSlideMode2;
	}

	/**
	 * Draws each child at its stored position plus the offsets. Unchecked CheckableNode children
	 * are not drawn here; they only get their bounds, and one marked active is drawn after the
	 * loop. Other children are drawn when they overlap clip and are not type 5. Children out of
	 * view have their GIF thread or marquee stopped. Type-5 header and footer children are drawn
	 * only while pulled into view. onDraw passes null for checked and checkedRect.
	 */
	private void layoutItems(int visibleItemCount, Rect2 itemRect,
			CheckableNode checked, int offsetX, int offsetY,
			Rect2 checkedRect, Painter parentPainter, Rect2 clip,
			Context context, Callback drawCallback) {
		HtmlView2 child;
		Size childSize;
		Point2 position;
		Rect2 activeRect = checkedRect;
		CheckableNode activeItem = checked;
		for (int i = 0; i < visibleItemCount; i++) {
			child = getChild(i);
			if (child != null) {
				// Children without a size or position entry get a newly constructed Size or
				// Point2, so a child added after the last layout still gets a rectangle and causes
				// no index error.
				if (getChildSizeCount() > i) {
					childSize = getChildSize(i);
				} else {
					childSize = new Size();
				}
				if (getPositionCount() > i) {
					position = getPosition(i);
				} else {
					position = new Point2();
				}
				// itemRect is one object reused for every child, and the neighbour drawing below
				// overwrites it as well.
				itemRect.x = position.x + offsetX;
				itemRect.y = position.y + offsetY;
				itemRect.width = childSize.width;
				itemRect.height = childSize.height;
				if (child instanceof CheckableNode
						&& !((CheckableNode) child).isChecked()) {
					((CheckableNode) child).setItemBounds(itemRect);
					// the active item is drawn last, on top of the others
					if (((CheckableNode) child).active) {
						activeItem = (CheckableNode) child;
						// A copy is kept because itemRect is overwritten for the next child before
						// the active item is drawn.
						activeRect = new Rect2(itemRect);
					}
				} else {
					Rect2.intersectInto(itemRect, clip, tmpRect);
					if (tmpRect.width > 0 && tmpRect.height > 0
							&& child.getType() != 5) {
						child.setInViewport(true);
						// A row counts as fully visible only when clipping removed none of its
						// height.
						child.fullyVisible = tmpRect.height == itemRect.height;
						if (child.isVisible()) {
							// During a slide, the current sub-page moves by swipeOffset and the
							// neighbour is drawn one viewport width away. With width 400 and
							// swipeOffset -100, the current page is at x - 100 and the next at x +
							// 400 - 100 = x + 300.
							if (this.hasSubItems && (this.isLoading || this.isPending)) {
								itemRect.x += swipeOffset;
								child.onDraw(parentPainter, itemRect,
										context, drawCallback);
								if (swipeOffset < 0
										&& i < visibleItemCount - 1) {
									Size sz2 = getChildSize(i + 1);
									child = getChild(i + 1);
									if (sz2 != null && child != null
											&& child instanceof CheckableNode) {
										Point2 pt2 = getPosition(i + 1);
										if (pt2 != null) {
											((CheckableNode) child).setLeading(true);
											itemRect.x = pt2.x + offsetX;
											itemRect.y = pt2.y + offsetY;
											itemRect.width = sz2.width;
											itemRect.height = sz2.height;
											itemRect.x += viewportSize.width
													+ swipeOffset;
											child.onDraw(parentPainter,
													itemRect, context, drawCallback);
										}
									}
								} else if (swipeOffset > 0 && i > 0) {
									Size sz3 = getChildSize(i - 1);
									child = getChild(i - 1);
									if (sz3 != null && child != null
											&& child instanceof CheckableNode) {
										Point2 pt3 = getPosition(i - 1);
										if (pt3 != null) {
											((CheckableNode) child).setLeading(true);
											itemRect.x = pt3.x + offsetX;
											itemRect.y = pt3.y + offsetY;
											itemRect.width = sz3.width;
											itemRect.height = sz3.height;
											itemRect.x += swipeOffset
													- viewportSize.width;
											child.onDraw(parentPainter,
													itemRect, context, drawCallback);
										}
									}
								}
							} else {
								// Outside a slide, the last CheckableNode drawn in the loop
								// becomes highlightedIndex, which touch down uses to restore the
								// selection.
								if (child instanceof CheckableNode) {
									highlightedIndex = i;
								}
								// With a non-empty clip region in the callback, only the first
								// child that intersects it is drawn and the loop stops. Children
								// that miss it are skipped by continue, which also skips the
								// type-5 handling below.
								if (drawCallback.clipRegion != null
										&& drawCallback.clipRegion.width > 0) {
									if (drawCallback.clipRegion.intersects(itemRect)) {
										child.onDraw(parentPainter,
												itemRect, context, drawCallback);
										break;
									}
									continue;
								}
								child.onDraw(parentPainter, itemRect,
										context, drawCallback);
							}
						}
					} else {
						// Off-screen children lose viewport state, GIF children stop their draw
						// thread, and a marquee is stopped with its stopped flag reset to false.
						child.setInViewport(false);
						child.bypassCheck = false;
						if (child instanceof GifImgView) {
							((GifImgView) child).stopDrawThread();
						} else if (child instanceof Marquee) {
							Marquee e = (Marquee) child;
							e.stop();
							e.stopped = false;
						}
					}
					// Header and footer scripts lie outside the content rows. The header is drawn
					// at its own negative posY only while scrollOffsetY is positive.
					if (child.getType() == 5) {
						if (scrollOffsetY > 0 && topHeader == child) {
							itemRect.y = child.posY + offsetY;
							if (child.isVisible()) {
								child.onDraw(parentPainter,
										itemRect, context, drawCallback);
							} else if (child instanceof GifImgView) {
								((GifImgView) child).stopDrawThread();
							} else if (child instanceof Marquee) {
								Marquee e2 = (Marquee) child;
								e2.stop();
								e2.stopped = false;
							} else if (child instanceof HtmlView) {
								((HtmlView) child).onDetached();
							} else if (child instanceof ExmobiWebView) {
								((ExmobiWebView) child).onDetached();
							}
						}
						// The footer shows only when the content is scrolled past its end. With
						// viewport 800 and content 1000, that means scrollOffsetY below -200, and
						// it is drawn at y = offsetY + 1000.
						if (viewportSize.height < contentSize.height
								&& scrollOffsetY < viewportSize.height
										- contentSize.height
								&& bottomFooter == child) {
							itemRect.y = contentSize.height + offsetY;
							if (child.isVisible()) {
								child.onDraw(parentPainter,
										itemRect, context, drawCallback);
							}
						} else if (child instanceof Marquee) {
							((Marquee) child).stop();
						}
					}
				}
			}
		}
		if (activeItem != null) {
			activeItem.onDraw(parentPainter, activeRect, context,
					drawCallback);
		}
	}

	/**
	 * The two labels are read before the style lookup, so they are set even when no rule matches.
	 * The rule is looked up by node type, page URL and the style id attribute. Colours default to
	 * light grey values when the rule lacks them. onDraw later overrides backgroundColor,
	 * overflowHidden and the border sizes from styleSheet on its first call.
	 */
	@Override
	public void applyStyleFromConfig() {
		int nodeid = this.getType();
		HtmlPage2 page = this.getPage();
		AttrMap attr = this.getAttributes();

		pullDownLabel = attr.getAttribute(752, "");
		pullUpLabel = attr.getAttribute(753, "");
		String styleid = attr.getAttribute(203, "");
		ViewStyle sheet = StyleManager.getInstance().findStyleRule(nodeid,
				page.pageUrl, styleid);
		if (sheet == null) {
			return;
		}
		padding.top = sheet.style.getPaddingTop(-1);
		padding.right = sheet.style.getPaddingRight(-1);
		padding.bottom = sheet.style.getPaddingBottom(-1);
		padding.left = sheet.style.getPaddingLeft(-1);

		strokeWidth = sheet.style.getBorderWidth(0);
		strokeColor = sheet.style.getBorderColor(Color.rgb(0xAA, 0xAA,
				0xAA), false);
		cornerRadius = sheet.style.getBorderRadius(0);
		backgroundColor = sheet.style.getBackgroundColor(Color.rgb(0xEE, 0xEE,
				0xEE), true);
		marginWidth = sheet.style.getAccentColor(Color.rgb(0xAA, 0xAA,
				0xAA), false);
		borderLeftWidth = sheet.style.getBorderLeftWidth(0);
		borderRightWidth = sheet.style.getBorderRightWidth(0);
		borderTopWidth = sheet.style.getBorderTopWidth(0);
		borderBottomWidth = sheet.style.getBorderBottomWidth(0);

		imageName = sheet.style.getBackgroundImage("");
		overflowHidden = sheet.style.isOverflowHidden(false);

		// These two values become the defaults of borderWidth and borderHeight in the first
		// onDraw.
		topBorderWidth = sheet.style.getLineWidth(1);
		bottomBorderWidth = sheet.style.getBorderBottomWidth(1);
	}

	/**
	 * Reads the per-node settings that do not depend on a style rule. enabled stays true unless
	 * the attribute reads "false" in any letter case.
	 */
	public void loadStyleStrings() {
		AttrMap attr = this.getAttributes();
		scrollBottomUrl = attr.getAttribute(655, "");
		scrollTopUrl = attr.getAttribute(650, "");

		pullEnabled = attr.getBooleanAttribute(713, true);

		String left = attr.getAttribute(715, "");
		String right = attr.getAttribute(716, "");
		leftSlideMode = parseSlideMode(left, SlideMode.slideleft);
		rightSlideMode = parseSlideMode(right, SlideMode.slideright);

		this.id = attr.getAttribute(228, "");
		this.enabled = !attr.getAttribute(641, "true")
				.equalsIgnoreCase("false");

		this.leftToRightScrollScript = attr.getAttribute(618, "");
		this.rightToLeftScrollScript = attr.getAttribute(619, "");
		// The page flag is only set here, and only when at least one of the two scripts is
		// non-empty.
		if (this.leftToRightScrollScript.length() > 0
				|| this.rightToLeftScrollScript.length() > 0) {
			this.getPage().scrollScriptsSet = true;
		}

		this.leftScrollScript = attr.getAttribute(818, "");
		this.rightScrollScript = attr.getAttribute(819, "");

		// Both limits fall back to 20, both as the attribute default and as the parse fallback.
		this.leftScrollLimit = AppUtil.parseInt(attr.getAttribute(820, "20"), 20);
		this.rightScrollLimit = AppUtil.parseInt(attr.getAttribute(821, "20"), 20);
	}

	/**
	 * Returns boundsRect itself, not a copy. onDraw overwrites it each frame, so callers see the
	 * latest drawn bounds.
	 */
	public Rect2 getScrollRect() {
		return this.boundsRect;
	}

	/**
	 * Brings an over-scrolled offset back into range, but only when nothing can fill the exposed
	 * space: no header, footer or refresher of the kinds tested, and no page list view. When the
	 * content fits, both directions go to 0. Otherwise, a downward pull fires fireScrollTop. Past
	 * the end, viewport 800, content 1000 and offset -250 give 250 + 800 >= 1000, so the offset
	 * becomes -200 and fireScrollBottom fires.
	 */
	void clampOffset() {
		if (viewportSize.height >= contentSize.height) {
			if (scrollOffsetY > 0 && bottomFooter == null
					&& topRefresher == null && getPage().listView == null) {
				scrollOffsetY = 0;
			}
			if (scrollOffsetY < 0 && topHeader == null
					&& bottomRefresher == null && getPage().listView == null) {
				scrollOffsetY = 0;
			}
		} else {
			if (scrollOffsetY > 0 && bottomFooter == null
					&& topRefresher == null && getPage().listView == null) {
				scrollOffsetY = 0;
				this.fireScrollTop();
			}
			if (scrollOffsetY < 0
					&& Math.abs(scrollOffsetY) + viewportSize.height >= contentSize.height
					&& topHeader == null && bottomRefresher == null
					&& getPage().listView == null) {
				scrollOffsetY = viewportSize.height - contentSize.height;
				this.fireScrollBottom();
			}
		}
	}

	/**
	 * Blocks its thread for as long as isLoading stays true, asking for a page redraw about every
	 * 50 ms. If a dispatch takes 12 ms, the thread sleeps 38; a dispatch of 50 ms or more gets no
	 * sleep. Exceptions are printed and the loop continues, so only clearing isLoading (touch
	 * down, getClosingTag, release) ends it.
	 */
	public void runLoadingLoop() {
		while (this.isLoading) {
			try {
				long start = System.currentTimeMillis();
				RedrawRequest request = new RedrawRequest();
				request.data = null;
				request.redraw = true;
				request.page = this.getPage();
				GaeaManager.getInstance().dispatchEvent(request);
				int delta = (int) (50L - (System.currentTimeMillis() - start));
				if (delta > 0) {
					Thread.sleep(delta);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isPullRefreshEnabled() {
		return this.pullEnabled;
	}

	/**
	 * With sub-pages, returns the content height of the first checked CheckableNode. Otherwise, or
	 * when none is checked, it returns the scroll size height.
	 */
	public int getBoundsTop() {
		if (this.hasSubItems) {
			for (HtmlView2 widget : (ArrayList<HtmlView2>) this.children) {
				if (widget instanceof CheckableNode) {
					CheckableNode cn = (CheckableNode) widget;
					if (cn.isChecked()) {
						return cn.contentSize.height;
					}
				}
			}
		}
		return this.getScrollSize().height;
	}

	@Override
	public void onLayout(int sx, int sy, int dx, int dy, Context context) {
		// A non-positive sy is replaced by the last drawn height, so a layout without a height
		// keeps the current one.
		super.onLayout(sx, sy <= 0 ? boundsRect.height : sy, dx, dy, context);
		if (viewportSize.height >= contentSize.height) {
			scrollOffsetY = 0;
		}
		// Runs after the superclass layout, so the negative positions and sizes it gives to type-5
		// children replace the ones set by that layout.
		attachRefreshViews(sx, context);
	}

	@Override
	public void onDraw(Painter g, Rect2 r, Context context, Callback callback) {
		// While drawn is set and the content is off its rest offset, each frame sends message 1030
		// with this container to scrollHandler.
		if (drawn && (scrollOffsetY != 0) && (scrollHandler != null)) {
			Message msg = new Message();
			msg.what = 1030;
			msg.obj = PullRefreshContainer.this;
			scrollHandler.sendMessage(msg);
		}
		// First draw only: style sheet values are applied, and the offset is clamped into the
		// range from viewport minus content up to 0. With viewport 800, content 1000 and offset
		// -300, it becomes -200; content that fits returns to 0.
		if (!loaded) {
			loaded = true;
			opacity = styleSheet.getOpacity(1.0f);
			backgroundColor = styleSheet.getBackgroundColor(backgroundColor,
					true);
			borderWidth = styleSheet.getLineWidth(topBorderWidth);
			borderHeight = styleSheet.getLineWidth(bottomBorderWidth);
			overflowHidden = styleSheet.isOverflowHidden(overflowHidden);
			if ((viewportSize.width > 0) && (viewportSize.height < contentSize.height)) {
				if (scrollOffsetY < viewportSize.height - contentSize.height) {
					setScrollOffsetY(viewportSize.height - contentSize.height);
				} else if (scrollOffsetY > 0) {
					setScrollOffsetY(0);
				}
			} else if (scrollOffsetY != 0 && viewportSize.height >= contentSize.height) {
				setScrollOffsetY(0);
			}
			prepareScroll();
		}
		// Both rectangles copy r, so getViewBounds and getScrollRect report the latest drawn area.
		screenRect.set(r);
		boundsRect.set(r);

		int itemCount = getChildCount();
		int xOffset = r.x + padding.left;
		int yOffset = r.y + scrollOffsetY;

		Rect2 oldClip = g.getClipBounds();
		// The canvas save count is kept so restoreToCount at the end undoes every clipRect made
		// during this draw, including the padding clip.
		int c2 = g.getCanvas().save();
		g.clipRect(r, getPage());

		ImageLoader2 il = GaeaManager.viewManager;

		// itemRect starts as a copy of r for the background fill and is then reused as scratch by
		// the indicator, hint, row and scroll bar code.
		Rect2 itemRect = new Rect2(r);

		// A background image named in the style sheet wins over imageName; it is loaded through
		// GaeaManager.viewManager.
		String image = styleSheet.getBackgroundImage(imageName);
		if (backgroundColor != 0) {
			g.drawRect(itemRect, backgroundColor, 0, opacity, Paint.Style.FILL);
		}
		Drawable backdrop = il.loadDrawable(resolveUrl(image, ""),
				HtmlPage2.getImageContext());
		if (backdrop != null) {
			g.drawDrawable(backdrop, g.getCanvas(),
					r, borderWidth, PullRefreshContainer.this);
		}
		// Draw pull refresh header and footer
		drawRefreshers(itemRect, context, r, xOffset, g,
				callback);
		// Refresh indicators and list hints are painted before the rows, so rows drawn later cover
		// them where they overlap.
		drawFooter(itemRect, context, r, xOffset, g,
				callback);

		Rect2 oldClip2 = g.getClipBounds();

		// With vertical padding, the rows are clipped to the inner band. For r.y 100, height 800,
		// top padding 10 and bottom padding 20, the clip is y 110 with height 770. An empty
		// intersection leaves the earlier clip in place.
		if (padding.bottom > 0 || padding.top > 0) {
			Rect2 contentArea = new Rect2(r);
			contentArea.height -= padding.bottom;
			if (padding.top > 0) {
				contentArea.y += padding.top;
				contentArea.height -= padding.top;
			}

			Rect2 clip = Rect2.intersection(oldClip2, contentArea);
			if (clip.width > 0 && clip.height > 0) {
				g.clipRect(clip, getPage());
			}
		}

		layoutItems(itemCount, itemRect, null, xOffset, yOffset,
				null, g, r, context, callback);

		// The thumb height is viewport squared over content, at least 10 dp, and its travel is
		// scaled the same way. With viewport 800 and content 2000, the thumb is 320 px; an offset
		// of -600 moves it 240 px down. It is then kept inside the padded bounds.
		if ((needRedraw || getPage().showScrollbars || overflowHidden)
				&& enabled && showScrollbar
				&& viewportSize.width != 0 && viewportSize.height < contentSize.height) {
			int scrollBarHeight = (viewportSize.height * viewportSize.height)
					/ contentSize.height;
			if (scrollBarHeight < AppUtil.dpToPx(10)) {
				scrollBarHeight = AppUtil.dpToPx(10);
			}
			int barWidth = AppUtil.dpToPx(3);
			int scrollBarOffset = (scrollOffsetY * viewportSize.height)
					/ contentSize.height;
			itemRect.x = r.getRight() - AppUtil.dpToPxRound(1) - barWidth;
			itemRect.y = r.y - scrollBarOffset;
			itemRect.width = barWidth;
			itemRect.height = scrollBarHeight;
			itemRect.x -= padding.right;
			if (itemRect.y < r.y + padding.top) {
				itemRect.y = r.y + padding.top;
			}
			if (itemRect.y + itemRect.height > r.y + r.height
					- padding.bottom) {
				itemRect.y = r.y + r.height - padding.bottom
						- itemRect.height;
			}
			g.drawRect(itemRect,
					ColorDefaults.SCROLLBAR_COLOR,
					AppUtil.dpToPx(4), 0,
					Paint.Style.FILL);
		}

		// The painter clip goes back to its state from before the draw, then the canvas goes back
		// to its saved count.
		g.restoreClip(oldClip, getPage());
		g.getCanvas().restoreToCount(c2);
		lastDrawRect.set(r);

		painted = true;
	}

	/**
	 * At most one indicator is drawn per frame. Priority goes from a top refresh in progress, to a
	 * bottom refresh in progress, to a top pull, to a bottom pull. In the pull branches, the drawn
	 * state advances: past 5 px it becomes State_Drag, and past refreshHeight it becomes
	 * State_Release, but only from a state other than State_None. So a refresher must show Drag in
	 * an earlier frame before it can reach Release, which handleRefreshRelease then acts on.
	 */
	@Override
	public void drawRefreshers(Rect2 indicatorRect, Context context, Rect2 bounds, int xOffset,
			Painter parentPainter, Callback drawCallback) {
		if (topRefresher != null || bottomRefresher != null) {
			int indicatorWidth = this.contentSize.width - padding.left
					- padding.right;
			if (topRefresher != null && !topRefresher.hidden
					&& (topRefresher.state == RefreshState.State_Refresh)) {
				if (scrollOffsetY > 0) {
					int indicatorHeight = topRefresher.refreshHeight;
					indicatorRect.width = indicatorWidth;
					indicatorRect.height = indicatorHeight;
					indicatorRect.x = xOffset;
					// The indicator's bottom edge follows the content top. With offset 60 and
					// height 60, it starts at bounds.y plus the top padding.
					indicatorRect.y = bounds.y + scrollOffsetY
							- indicatorRect.height + padding.top;
					Rect2
							.intersectInto(indicatorRect, bounds,
									tmpRect);
					if (tmpRect.width > 0 && tmpRect.height > 0) {
						topRefresher.onDraw(parentPainter,
								indicatorRect, context, drawCallback);
					}
				}
			} else if (bottomRefresher != null
					&& !bottomRefresher.hidden
					&& (bottomRefresher.state == RefreshState.State_Refresh)) {
				if (scrollOffsetY < 0) {
					int indicatorHeight = bottomRefresher.refreshHeight;
					indicatorRect.width = indicatorWidth;
					indicatorRect.height = indicatorHeight;
					indicatorRect.x = xOffset;
					// If the viewport has room for both the content and the indicator, the
					// indicator is pinned to the viewport bottom; otherwise it sits right below
					// the content end.
					if (viewportSize.height >= contentSize.height + indicatorHeight) {
						indicatorRect.y = bounds.y + viewportSize.height
								- indicatorHeight - padding.bottom;
					} else {
						indicatorRect.y = bounds.y + contentSize.height
								+ scrollOffsetY - padding.bottom;
					}
					Rect2.intersectInto(indicatorRect,
							bounds, tmpRect);
					if (tmpRect.width > 0 && tmpRect.height > 0) {
						bottomRefresher.onDraw(parentPainter,
								indicatorRect, context, drawCallback);
					}
				}
			} else if (topRefresher != null && !topRefresher.hidden
					&& scrollOffsetY > 5) {
				int indicatorHeight = topRefresher.refreshHeight;
				indicatorRect.width = indicatorWidth;
				indicatorRect.height = indicatorHeight;
				indicatorRect.x = xOffset;
				indicatorRect.y = bounds.y + scrollOffsetY
						- indicatorRect.height;
				Rect2.intersectInto(indicatorRect, bounds, tmpRect);
				if (scrollOffsetY > indicatorHeight
						&& topRefresher.state != RefreshState.State_None)
					topRefresher.state = RefreshState.State_Release;
				else if (scrollOffsetY > 5)
					topRefresher.state = RefreshState.State_Drag;
				else
					topRefresher.state = RefreshState.State_None;

				if (tmpRect.width > 0 && tmpRect.height > 0) {
					topRefresher.onDraw(parentPainter,
							indicatorRect, context, drawCallback);
				}
			} else if (bottomRefresher != null
					&& !bottomRefresher.hidden
					&& scrollOffsetY < 0
					&& Math.abs(scrollOffsetY) + this.viewportSize.height
							- this.contentSize.height > 5) {
				int indicatorHeight = bottomRefresher.refreshHeight;
				indicatorRect.width = indicatorWidth;
				indicatorRect.height = indicatorHeight;
				indicatorRect.x = xOffset;

				// pullHeight is how far the content end has moved above the viewport bottom. With
				// viewport 800, content 1000 and offset -260, it is 60. Short content uses the
				// whole offset.
				int pullHeight = Math.abs(scrollOffsetY)
						+ this.viewportSize.height - this.contentSize.height;
				if (this.viewportSize.height > this.contentSize.height) {
					pullHeight = Math.abs(scrollOffsetY);
				}

				// The indicator's top is pullHeight above the viewport bottom, so it comes out of
				// the bottom edge as the pull grows.
				indicatorRect.y = bounds.y + this.viewportSize.height - pullHeight;
				Rect2.intersectInto(indicatorRect, bounds, tmpRect);

				if (pullHeight > indicatorHeight
						&& bottomRefresher.state != RefreshState.State_None)
					bottomRefresher.state = RefreshState.State_Release;
				else if (pullHeight > 5)
					bottomRefresher.state = RefreshState.State_Drag;
				else
					bottomRefresher.state = RefreshState.State_None;

				if (tmpRect.width > 0 && tmpRect.height > 0) {
					bottomRefresher.onDraw(parentPainter,
							indicatorRect, context, drawCallback);
				}
			}
		}
	}

	/**
	 * Draws the pull hints of the page's list view when that list is not in an unchecked sub-page.
	 * pendingReset is cleared each frame and set again only when a release hint was actually
	 * drawn; onEvent(TouchUp) needs that flag to start a list refresh. Nothing is drawn while the
	 * list is refreshing or has a refresh scheduled.
	 */
	public void drawFooter(Rect2 indicatorRect, Context context, Rect2 bounds, int xOffset,
			Painter parentPainter, Callback drawCallback) {
		ListView2 listView = getPage().listView;
		if (listView != null && (!(listView.getParent() instanceof CheckableNode)
				|| ((CheckableNode) listView.getParent()).isChecked())) {
			listView.pendingReset = false;
			if (listView != null && !listView.bottomRefreshing && !listView.topRefreshing
					&& !listView.refreshScheduled) {
				if (listView.refreshHint != null && listView.refreshHint.length() != 0
						&& scrollOffsetY > 5 && listView.listTopDrag != null
						&& listView.listTopRelease != null) {
					// Up to the list's top height, the drag view is drawn at that height. Beyond
					// it, the release view is drawn at its measured height, and that draw sets
					// pendingReset.
					int pullDownHeight = listView.getTopHeight();
					if (scrollOffsetY > pullDownHeight) {
						indicatorRect.width = listView.contentWidth2;
						indicatorRect.height = listView.listTopRelease.measureDimension(1, context);
						indicatorRect.x = xOffset;
						indicatorRect.y = bounds.y + scrollOffsetY - indicatorRect.height;
						Rect2.intersectInto(indicatorRect, bounds, tmpRect);
						if (tmpRect.width > 0 && tmpRect.height > 0) {
							listView.listTopRelease.onDraw(parentPainter,
									indicatorRect, context, drawCallback);
							listView.pendingReset = true;
						}
					} else {
						indicatorRect.width = listView.contentWidth2;
						indicatorRect.height = pullDownHeight;
						indicatorRect.x = xOffset;
						indicatorRect.y = bounds.y + scrollOffsetY - indicatorRect.height;
						Rect2.intersectInto(indicatorRect, bounds, tmpRect);
						if (tmpRect.width > 0 && tmpRect.height > 0) {
							listView.listTopDrag.onDraw(parentPainter,
									indicatorRect, context, drawCallback);
						}
					}
				} else if (listView.dragHint != null && listView.dragHint.length() != 0
						&& scrollOffsetY < 0
						&& Math.abs(scrollOffsetY) + viewportSize.height - contentSize.height > 5
						&& listView.listBottomDrag != null && listView.listBottomRelease != null) {
					// The pull depth is computed as in drawRefreshers, and the bottom hints use
					// the same drag-then-release rule against getBottomHeight.
					int pullHeight = Math.abs(scrollOffsetY) + viewportSize.height
							- contentSize.height;
					int pullUpHeight = listView.getBottomHeight();
					if (pullHeight > pullUpHeight) {
						indicatorRect.width = listView.contentWidth2;
						indicatorRect.height = listView.listBottomRelease.measureDimension(1, context);
						indicatorRect.x = xOffset;
						indicatorRect.y = bounds.y + viewportSize.height - pullHeight
								+ padding.top;
						Rect2.intersectInto(indicatorRect, bounds, tmpRect);
						if (tmpRect.width > 0 && tmpRect.height > 0) {
							listView.listBottomRelease.onDraw(parentPainter,
									indicatorRect, context, drawCallback);
							listView.pendingReset = true;
						}
					} else {
						indicatorRect.width = listView.contentWidth2;
						indicatorRect.height = pullUpHeight;
						indicatorRect.x = xOffset;
						indicatorRect.y = bounds.y + viewportSize.height - pullHeight
								+ padding.top;
						Rect2.intersectInto(indicatorRect, bounds, tmpRect);
						if (tmpRect.width > 0 && tmpRect.height > 0) {
							listView.listBottomDrag.onDraw(parentPainter,
									indicatorRect, context, drawCallback);
						}
					}
				}
			}
		}
	}

	/**
	 * The viewport becomes the given size, and each child is measured against that size minus
	 * padding. A sub-page child, or a FormView wrapping one, sets contentSize to the inner size
	 * and replaces its size entry with it. Any other child appends a zero-size entry. Content that
	 * fits resets the offset to 0.
	 */
	@Override
	public void onMeasure(Size s, Context context) {
		viewportSize.set(s);
		int childCount = getChildCount();

		Size cs2 = new Size(s.width, s.height);
		cs2.width = cs2.width - padding.left - padding.right;
		cs2.height = cs2.height - padding.top - padding.bottom;

		if (!this.getPage().busy) {
			focusIndex = s.height;
			hoverIndex = s.height;
		}

		HtmlView2 child;
		for (int i = 0; i < childCount; i++) {
			child = getChild(i);
			if (child instanceof CheckableNode
					|| (child instanceof FormView
							&& ((FormView) child).children.size() > 0
							&& ((FormView) child).getChild(0) instanceof CheckableNode)) {
				contentSize.width = viewportSize.width - padding.left
						- padding.right;
				contentSize.height = viewportSize.height - padding.top
						- padding.bottom;
				setChildSize(i, new Size(
						contentSize.width, contentSize.height));
			} else {
				this.addChildSizeEntry(new Size(0, 0));
			}
			child.onMeasure(cs2, context);
		}
		if ((viewportSize.height >= contentSize.height)) {
			scrollOffsetY = 0;
		}
	}

	@Override
	public void addChild(HtmlView2 widget, Context context) {
		super.addChild(widget, context);
	}

	@Override
	public boolean onEvent(TapEvent e) {
		if (this.hasSubItems && isLoading) {
			return false;// taps are blocked while sliding between items
		}
		return super.onEvent(e);
	}

	/**
	 * A new touch clears scrollable and isLoading, which also ends any slide loop. With sub-pages,
	 * both page painters are cleared to transparent, and every CheckableNode loses pressed and
	 * active, with only the one at highlightedIndex selected. The superclass then handles the
	 * press.
	 */
	@Override
	public boolean onEvent(TouchDownEvent touch) {
		scrollable = false;
		isLoading = false;
		if (this.hasSubItems) {
			if (this.getPage().frontPainter != null) {
				this.getPage().frontPainter.getCanvas().drawColor(Color.TRANSPARENT,
						PorterDuff.Mode.CLEAR);
				this.getPage().backPainter.getCanvas().drawColor(
						Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			}
			for (int i = 0; i < children.size(); i++) {
				HtmlView2 view = (HtmlView2) children.get(i);
				if (view instanceof CheckableNode) {
					CheckableNode child = (CheckableNode) view;
					child.pressed = false;
					child.active = false;
					if (highlightedIndex == i) {
						child.setSelected(true);
					} else {
						child.setSelected(false);
					}
					child.needsRelayout = false;
				}
			}
		}
		return super.onEvent(touch);
	}

	/**
	 * Returns false at once without children or without pendingUpdate. A vertical travel of more
	 * than 30 px from downPoint marks the gesture scrollable.
	 */
	@Override
	public boolean onEvent(TouchMoveEvent move) {
		int i = 0;
		boolean movedResult = false;
		int count = getChildCount();
		if (count == 0) {
			return movedResult;
		}
		if (!pendingUpdate) {
			return movedResult;
		}

		if (Math.abs(move.y - downPoint.y) > 30) {
			scrollable = true;
		}

		// In a sub-page slide, a right drag is allowed only when a previous item exists, and a
		// left drag only when a next one exists. The handler returns before any vertical
		// scrolling, so the page cannot scroll while sliding.
		if (this.hasSubItems && isLoading
				&& this.getPage().scrollMode != 2
				&& !(this.getChild(0) instanceof FormView)) {
			boolean canDrag = false;
			// detect right drag
			if (move.x > pressPoint.x) {
				if (highlightedIndex > 0 && move.x > pressPoint.x) {
					canDrag = true;
				}
			} else {// detect left drag
				if (highlightedIndex < this.getChildCount() - 1
						&& move.x < pressPoint.x) {
					canDrag = true;
				}
			}

			if (canDrag) {
				swipeOffset = move.x - pressPoint.x;
				return true;
			}
			return false;
		}
		// The first move of a gesture records the start point and time that the fling check on
		// touch up measures from.
		if (!touchHandled) {
			touchHandled = true;
			downPoint.x = move.x;
			downPoint.y = move.y;
			currentPoint.x = move.x;
			currentPoint.y = move.y;
			touchStartTime = System.currentTimeMillis();
		}
		boolean consumed = false;
		int xOffset = padding.left;
		int yOffset = scrollOffsetY;
		Rect2 itemRect = new Rect2();
		// The move goes, in child-local coordinates, to the displayed child under the finger or to
		// one still tracking its own touch; only the checked sub-page is eligible. Once a child
		// consumes it, touchMoved is set, and the rest of the gesture returns true without
		// scrolling the container.
		for (i = 0; i < count; i++) {
			Size childSize;
			if (getChildSizeCount() > i) {
				childSize = getChildSize(i);
			} else {
				childSize = new Size();
			}
			Point2 position = getPosition(i);
			itemRect.x = position.x + xOffset;
			itemRect.y = position.y + yOffset;
			itemRect.width = childSize.width;
			itemRect.height = childSize.height;
			HtmlView2 child = getChild(i);
			if (child.isDisplayed()) {
				if (!(child instanceof CheckableNode)
						|| ((CheckableNode) child)
								.isChecked()) {
					if (itemRect.contains(move.x, move.y)
							|| child.pendingUpdate) {
						TouchMoveEvent we = new TouchMoveEvent();
						we.x = move.x - itemRect.x;
						we.y = move.y - itemRect.y;
						consumed = child.onEvent(we);
						if (consumed) {
							if (child.propagateFocus(false)) {
								touchMoved = true;
							}
							touchMoved = true;
							return true;
						}
					}
				}
			}
		}
		if (touchMoved)
			return true;
		// Plain scrolling content. needsRedraw latches once the finger has moved more than 3 px,
		// which marks the gesture as a drag for the fling check. A finger within 5 px of the top
		// while past the end snaps to the end offset. While pulled down, a finger within 5 px of
		// viewport height snaps the offset to 0.
		if (!hasSubItems && (viewportSize.width > 0)
				&& (viewportSize.height < contentSize.height)) {
			if (!needsRedraw) {
				needsRedraw = Math
						.abs(currentPoint.y - downPoint.y) > 3;
			}
			needRedraw = true;

			int delta = move.y - lastTouchPoint.y;
			if (Math.abs(scrollOffsetY) + viewportSize.height > contentSize.height
					&& move.y <= 5) {
				scrollOffsetY = viewportSize.height - contentSize.height;
			} else if (scrollOffsetY > 0 && viewportSize.height - move.y <= 5) {
				scrollOffsetY = 0;
			} else {
				scrollOffsetY += delta;
			}
			clampOffset();
			HtmlPage2 page = getPage();
			// With keepScrollOffset, the page keeps a copy of every new offset.
			if (page.keepScrollOffset) {
				page.scrollOffset = this.scrollOffsetY;
			}

			RedrawRequest request = new RedrawRequest();
			request.data = null;
			request.redraw = true;
			request.page = page;
			GaeaManager.getInstance().dispatchEvent(
					request);
			if (delta != 0) {
				lastMoveTime = System.currentTimeMillis();
			}
			// A change of direction restarts the timing and start point, so a fling on lift
			// measures only the last stroke. Dragging down, then up, measures from where the
			// upward stroke began.
			if (lastMoveDelta == 0) {
				lastMoveDelta = delta;
			} else {
				if ((delta > 0 && lastMoveDelta < 0)
						|| (delta < 0 && lastMoveDelta > 0)) {
					lastMoveDelta = delta;
					touchStartTime = System.currentTimeMillis();
					downPoint.x = move.x;
					downPoint.y = move.y;
				}
			}
			currentPoint.x = move.x;
			currentPoint.y = move.y;
			lastTouchPoint.x = move.x;
			lastTouchPoint.y = move.y;
		} else if (((viewportSize.width > 0) && (viewportSize.height < contentSize.height))
				|| hasRefreshHeader) {
			if (!needsRedraw) {
				needsRedraw = Math
						.abs(currentPoint.y - downPoint.y) > 3;
			}
			needRedraw = true;

			int delta = move.y - lastTouchPoint.y;
			scrollOffsetY += delta;
			clampOffset();
			HtmlPage2 page = getPage();
			if (page.keepScrollOffset) {
				page.scrollOffset = this.scrollOffsetY;
			}

			RedrawRequest request = new RedrawRequest();
			request.data = null;
			request.redraw = true;
			request.page = page;
			GaeaManager.getInstance().dispatchEvent(
					request);
			if (delta != 0) {
				lastMoveTime = System.currentTimeMillis();
			}
			if (lastMoveDelta == 0) {
				lastMoveDelta = delta;
			} else {
				if ((delta > 0 && lastMoveDelta < 0)
						|| (delta < 0 && lastMoveDelta > 0)) {
					lastMoveDelta = delta;
					touchStartTime = System.currentTimeMillis();
					downPoint.x = move.x;
					downPoint.y = move.y;
				}
			}
			currentPoint.x = move.x;
			currentPoint.y = move.y;
			lastTouchPoint.x = move.x;
			lastTouchPoint.y = move.y;
		}
		return movedResult;
	}

	/**
	 * Steps in order: end a slide, start a refresh, forward the lift to a child, check for a
	 * fling, reset the gesture flags, settle or refresh at the edges, then redraw. A lift with no
	 * children or no pendingUpdate returns false.
	 */
	@Override
	public boolean onEvent(TouchUpEvent up) {
		int i = 0;
		if (this.hasSubItems && isLoading) {
			return getClosingTag();
		}
		if (this.hasRefreshHeader) {
			if (handleRefreshRelease()) {
				return true;
			}
		}
		int count = getChildCount();
		if (count == 0) {
			return false;
		}

		boolean consumed = false;
		needRedraw = false;

		if (!pendingUpdate) {
			return false;
		}
		// needsLayout2 is set when a fling starts below, so a lift that arrives while it is set
		// only clears it.
		if (needsLayout2) {
			needsLayout2 = false;
			return false;
		}
		touchEndTime = System.currentTimeMillis();
		if (!needsRedraw && !touchMoved) {// a quick swipe of more than 20dp within 500ms
			// Example: a press at y 500 lifted at y 420 after 300 ms, with 20 dp equal to 40 px,
			// gives 80 > 40 and 300 < 500, so swipeStarted is set.
			long deltaTime = touchEndTime - pressTime;
			int deltaY = up.y - pressPoint.y;
			int thr = AppUtil.dpToPx(20);
			if (Math.abs(deltaY) > thr
					&& deltaTime < 500) {
				swipeStarted = true;
			}
		}

		int xOffset = padding.left;
		int yOffset = scrollOffsetY;
		Size childSize;
		Point2 position;
		Rect2 itemRect = new Rect2();
		for (i = 0; i < count; i++) {
			if (getChildSizeCount() > i) {
				childSize = getChildSize(i);
			} else {
				childSize = new Size();
			}
			position = getPosition(i);
			itemRect.x = position.x + xOffset;
			itemRect.y = position.y + yOffset;
			itemRect.width = childSize.width;
			itemRect.height = childSize.height;
			HtmlView2 child = getChild(i);
			// A checked sub-page receives the lift even when not displayed; unchecked ones are
			// filtered out by the next test.
			if (child.isDisplayed() || (child instanceof CheckableNode)) {
				if (!(child instanceof CheckableNode)
						|| ((CheckableNode) child)
								.isChecked()) {
					if (itemRect.contains(up.x, up.y)
							|| child.pendingUpdate) {
						TouchUpEvent u2 = new TouchUpEvent();
						u2.x = up.x - itemRect.x;
						u2.y = up.y - itemRect.y;
						// width and height carry the distance from the local point to the right
						// and bottom edges of the cached resource size.
						u2.width = GaeaManager.resourceCache.width
								- u2.x;
						u2.height = GaeaManager.resourceCache.height
								- u2.y;
						u2.pressTask = up.pressTask;
						consumed = child.onEvent(u2);
						if (consumed) {
							if (child.propagateFocus(false)) {
								touchMoved = true;
							}
							break;
						}
						if (child.pendingUpdate
								&& ((up.y >= AppConfig2.getInstance().getScreenHeight())
										|| (up.y <= child.screenRect.y))) {
							// the touch left the screen: reset the enclosing scroll container
							if (!(child instanceof PullRefreshContainer)
									&& !(child instanceof BlockView)
									&& child.getParent() != null) {
								// Only one parent level is tried, so the reset below reaches a
								// container only when the child or its direct parent is one.
								child = child.getParent();
							}
							if (child instanceof PullRefreshContainer) {
								PullRefreshContainer container = (PullRefreshContainer) child;
								if (up.y >= AppConfig2.getInstance().getScreenHeight()) {
									container.scrollOffsetY = 0;
								} else if (container.scrollOffsetY < container.viewportSize.height
										- container.contentSize.height
										&& container.viewportSize.height < container.contentSize.height) {
									container.scrollOffsetY = container.viewportSize.height
											- container.contentSize.height;
								}
								container.needRedraw = false;
								container.needsLayout2 = false;
							} else if (child instanceof BlockView) {
								BlockView block = (BlockView) child;
								if (up.y >= AppConfig2.getInstance().getScreenHeight()) {
									block.scrollOffsetY = 0;
								} else if (block.scrollOffsetY < block.viewportSize.height
										- block.contentSize.height
										&& block.viewportSize.height < block.contentSize.height) {
									block.scrollOffsetY = block.viewportSize.height
											- block.contentSize.height;
								}
								block.needRedraw = false;
								block.needsLayout2 = false;
							}
							this.requestRedraw();
						}
					}
				}
			}
		}
		// A fling starts only if no child took the gesture and the page does not nest scrolling,
		// or if this is a collapsed CheckableNode.
		if (!touchMoved && (!this.getPage().nestedScroll || (this instanceof CheckableNode && !((CheckableNode) this).expanded))) {
			if (needsRedraw) {
				long deltaTime = touchEndTime - touchStartTime;
				int deltaY = currentPoint.y - downPoint.y;
				float velocity;
				// Dragged gestures fling only if the finger was still moving within 100 ms of the
				// lift, travelled more than 3 px, and lasted over 10 ms. Speed is the travel
				// divided by the time since the press: -300 px over 250 ms gives -1200 px/s, which
				// divided by velocityDivisor becomes scrollVelocity.
				if ((touchEndTime - lastMoveTime <= 100)
						&& (Math.abs(deltaY) > 3 && deltaTime > 10)) {
					velocity = (float) (deltaY * 1000.0)
							/ (touchEndTime - pressTime);
					if (Math.abs(velocity) >= 100) {
						// fling
						if (!(this instanceof PullRefreshContainer)
								|| !this.hasSubItems) {
							needRedraw = true;
							scrollVelocity = (int) velocity / velocityDivisor;
							needsLayout2 = true;
							drawn = true;
							flingFrame();
						}
					}
				}
			} else if (swipeStarted) {
				// A quick swipe with no drag uses the whole press-to-lift distance for its speed.
				float velocity = (float) ((up.y - pressPoint.y) * 1000.0)
						/ (touchEndTime - pressTime);
				if (Math.abs(velocity) >= 100) {
					needRedraw = true;
					scrollVelocity = (int) velocity / velocityDivisor;
					needsLayout2 = true;
					drawn = true;
					flingFrame();
				}
			}
		}
		pendingUpdate = false;
		touchMoved = false;
		needsRedraw = false;
		touchHandled = false;
		swipeStarted = false;

		if (viewportSize != null && contentSize != null
				&& viewportSize.width > 0
				&& viewportSize.height < contentSize.height) {
			ListView2 lv = getPage().listView;
			// For a pull down, the list view's top refresh goes first, and only if its release
			// hint was drawn. Next, a script header posts PrimaryRefreshTask when pulled beyond
			// its height, and springs back to 0 either way. Then a running top refresher holds its
			// height open; otherwise the offset returns to 0.
			if (scrollOffsetY > 0) {
				if (lv != null && (lv.listTopRefresh != null)
						&& lv.pendingReset) {
					lv.topRefreshing = true;
					RefreshRequest request = new RefreshRequest();
					request.refresh = true;
					request.redraw = true;
					lv.refreshView(request);
					String u = lv.refreshHint;
					if (u != null) {
						AttrItem item = makeAttr(u, "", "", (short) 1);
						item.mimeType = mimeType;
						this.getPage().openLink(item, null, false,
								this.getPage().context);
					}
					lv.startRefreshTimer();
				} else if (hasRefreshHeader && topHeader != null) {
					if (scrollOffsetY > topHeader.layoutHeight) {
						AppUtil.handler
								.post(new PrimaryRefreshTask(
										PullRefreshContainer.this));
					}
					scrollOffsetY = 0;
				} else if (topRefresher != null
						&& topRefresher.state == RefreshState.State_Refresh) {
					scrollOffsetY = topRefresher.refreshHeight;
				} else {
					scrollOffsetY = 0;
				}
			} else if (Math.abs(this.scrollOffsetY) + viewportSize.height > contentSize.height) {
				if (lv != null && lv.listBottomRefresh != null
						&& lv.pendingReset) {
					lv.bottomRefreshing = true;
					// The content is pushed further up by the height of the list's bottom refresh
					// view, so that view can appear below the rows.
					scrollOffsetY -= lv.listBottomRefresh.measureDimension(1, this.getPage().context);
					RefreshRequest request = new RefreshRequest();
					request.refresh = true;
					request.redraw = true;
					lv.refreshView(request);
					String u = lv.dragHint;
					if (u != null) {
						AttrItem item = new AttrItem(u,
								(short) 1, this.getPage().pageUrl);
						this.getPage().openLink(item, null, false,
								this.getPage().context);
					}
					lv.startRefreshTimer();
				} else if (hasRefreshHeader && bottomFooter != null) {
					// The pull past the end is compared with the footer height. Viewport 800,
					// content 1000 and offset -300 give 800 - 1000 + 300 = 100, so a footer of 80
					// posts SecondaryRefreshTask; the offset is not reset in this branch.
					if ((viewportSize.height - contentSize.height - scrollOffsetY) > bottomFooter.layoutHeight) {
						AppUtil.handler.post(new SecondaryRefreshTask(
								PullRefreshContainer.this));
					}
				} else if (!this.getPage().busy) {
					if (bottomRefresher != null
							&& bottomRefresher.state == RefreshState.State_Refresh) {
						scrollOffsetY = viewportSize.height - contentSize.height
								- bottomRefresher.refreshHeight;
					} else {
						scrollOffsetY = viewportSize.height - contentSize.height;
					}
				}
			}
		} else if (viewportSize != null && contentSize != null
				&& scrollOffsetY != 0
				&& viewportSize.height >= contentSize.height) {
			// For content that fits, a header pulled beyond its height posts LoadMoreTask and
			// leaves the offset as is; running refreshers hold their space, and anything else
			// returns to 0.
			if (this.hasRefreshHeader) {
				if (topHeader != null
						&& scrollOffsetY > topHeader.layoutHeight) {
					AppUtil.handler.post(new LoadMoreTask(
							PullRefreshContainer.this));
				} else if (topRefresher != null
						&& topRefresher.state == RefreshState.State_Refresh) {
					scrollOffsetY = topRefresher.refreshHeight;
				} else if (bottomRefresher != null
						&& bottomRefresher.state == RefreshState.State_Refresh) {
					scrollOffsetY = -bottomRefresher.refreshHeight - padding.top
							- padding.bottom;
				} else {
					scrollOffsetY = 0;
				}
			} else if (!this.getPage().busy || bypassCount <= 0) {
				if (topRefresher != null
						&& topRefresher.state == RefreshState.State_Refresh) {
					scrollOffsetY = topRefresher.refreshHeight;
				} else if (bottomRefresher != null
						&& bottomRefresher.state == RefreshState.State_Refresh) {
					scrollOffsetY = -bottomRefresher.refreshHeight - padding.top
							- padding.bottom;
				} else {
					scrollOffsetY = 0;
				}
			}
		}
		// Every lift that gets this far redraws and reports itself consumed.
		requestRedraw();
		return true;
	}

	/**
	 * A FormView first child that wraps a sub-page sees the hover first, and its result is
	 * ignored.
	 */
	@Override
	public boolean onEvent(HoverEvent hover) {
		int i = 0;
		int count = getChildCount();
		if (count == 0) {
			return false;
		}
		HtmlView2 form = this.getChild(0);
		if (form instanceof FormView) {
			if (form.getChildren().size() > 0
					&& ((FormView) form).getChild(0) instanceof CheckableNode) {
				form.onEvent(hover);
			}
		}
		// Direction rule: isUp with the pointer right of the press needs a previous item;
		// otherwise, left of the press needs a next item. Children get the event first, and if
		// none consumes it, the slide starts. LoadTask is started only when isLoading was false,
		// so one slide starts one thread.
		if (this.hasSubItems) {// handle slide between items
			if (this.isPullRefreshEnabled()
					&& !touchMoved) {
				if (pendingUpdate) {
					boolean buffer = false;
					if (hover.isUp) {
						if (highlightedIndex > 0
								&& hover.x > pressPoint.x) {
							buffer = true;
						}
					} else {
						if (highlightedIndex < this
								.getChildCount() - 1
								&& hover.x < pressPoint.x) {
							buffer = true;
						}
					}

					if (!buffer) {
						return false;
					}
					HtmlView2 child;
					for (i = 0; i < count; i++) {
						child = getChild(i);
						if ((child instanceof CheckableNode
								|| child instanceof FormView)
								&& child.onEvent(hover)) {
							return true;
						}
					}
					if (!isLoading) {
						isLoading = true;
						new Thread(new LoadTask(
								PullRefreshContainer.this)).start();
					}
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onEvent(ClickMessage click) {
		boolean b = true;
		// Mode 1 scrolls to an absolute target: top (0), end (viewport minus content), halfway
		// between them, or minus the given delta. Mode 2 scrolls relative to the current offset.
		if (click.mode == 1) {
			if (click.moveState == MoveState.MoveUP) {
				b = scrollToOffset(0);
			} else if (click.moveState == MoveState.MoveDown) {
				b = scrollToOffset(viewportSize.height - contentSize.height);
			} else if (click.moveState == MoveState.MoveToCenter) {
				b = scrollToOffset((viewportSize.height - contentSize.height) / 2);
			} else {
				b = scrollToOffset(-click.delta);
			}
		} else if (click.mode == 2) {
			b = scrollToOffset(this.scrollOffsetY - click.delta);
		} else if (click.mode == 0) {
			HtmlPage2 page = this.getPage();
			HtmlView2 fv;
			if (click.view != null) {
				fv = click.view;
			} else {
				fv = page.findView(click.targetId);
			}
			if (fv != null) {
				// The target's y is summed over its parents up to the root or the first parent of
				// type 3, 14, 15, 1 or 32.
				int offset = fv.posY;
				HtmlView2 pr = fv;
				while (true) {
					pr = pr.getParent();
					if (pr == null)
						break;
					int t = pr.getType();
					if (t == 3 || t == 14 || t == 15 || t == 1 || t == 32)
						break;
					offset += pr.posY;
				}
				int spacing = fv.layoutHeight;
				int viewY = offset + scrollOffsetY;
				// A target below the viewport is scrolled up so its bottom sits 4 px above the
				// viewport bottom. With viewport 800, offset -100, target y 1000 and height 50:
				// viewY 900 gives delta 150 and target -254, so the target ends at 746 to 796.
				// Above the top, offset -300 and y 200 give viewY -100 and target -196, which puts
				// it at 4 px.
				if (viewY < 0 || viewY >= viewportSize.height) {
					if (viewY >= viewportSize.height) {
						int delta = viewY - viewportSize.height;
						if (spacing >= viewportSize.height) {
							delta += viewportSize.height;
						} else {
							delta += spacing;
						}
						b = scrollToOffset(-delta + scrollOffsetY - 4);
					} else if (viewY < 0) {
						b = scrollToOffset(0 - viewY + scrollOffsetY + 4);
					}
				} else if (viewY + spacing > viewportSize.height) {
					int delta = viewY - viewportSize.height;
					if (spacing >= viewportSize.height) {
						delta += viewportSize.height;
					} else {
						delta += spacing;
					}
					b = scrollToOffset(-delta + scrollOffsetY);
				}
			}
		}
		// b stays true when the mode matches no branch or the target view is not found.
		return b;
	}

	@Override
	public boolean onEvent(KeyDownEvent key) {
		// A key goes to the checked sub-page, or to the checked CheckableNode inside a FormView
		// first child, before the superclass sees it. The first such node's result is returned as
		// is.
		boolean consumed = false;
		int count = getChildCount();
		if (count == 0) {
			return consumed;
		}
		int i = 0;
		if (this.hasSubItems) {
			count = getChildCount();
			for (i = 0; i < count; i++) {
				HtmlView2 child = getChild(i);
				if (child instanceof CheckableNode) {
					CheckableNode cn = (CheckableNode) child;
					if (cn.isChecked()) {
						consumed = child.onEvent(key);
						return consumed;
					}
				}
			}
		}
		if (getChild(0) instanceof FormView) {
			BlockView fv = (BlockView) getChild(0);
			count = fv.getChildCount();
			for (i = 0; i < count; i++) {
				HtmlView2 child = fv.getChild(i);
				if (child instanceof CheckableNode) {
					CheckableNode cn = (CheckableNode) child;
					if (cn.isChecked()) {
						consumed = child.onEvent(key);
						return consumed;
					}
				}
			}
		}
		return super.onEvent(key);
	}

	@Override
	public boolean onEvent(KeyUpEvent key) {
		boolean consumed = false;
		int count = 0;
		int i = 0;
		if (this.hasSubItems) {
			count = getChildCount();
			for (i = 0; i < count; i++) {
				HtmlView2 child = getChild(i);
				if (child instanceof CheckableNode) {
					CheckableNode cn = (CheckableNode) child;
					if (cn.isChecked()) {
						consumed = child.onEvent(key);
						return consumed;
					}
				}
			}
		}
		if (getChild(0) instanceof FormView) {
			BlockView fv = (BlockView) getChild(0);
			count = fv.getChildCount();
			for (i = 0; i < count; i++) {
				HtmlView2 child = fv.getChild(i);
				if (child instanceof CheckableNode) {
					CheckableNode cn = (CheckableNode) child;
					if (cn.isChecked()) {
						consumed = child.onEvent(key);
						return consumed;
					}
				}
			}
		}
		return super.onEvent(key);
	}

	/**
	 * Starts a refresh from code, setting the same state, offset and link as a release in
	 * handleRefreshRelease. It does nothing when the requested side has no refresher.
	 */
	public void triggerRefresh(boolean atTop) {
		if (atTop && topRefresher != null) {
			topRefresher.state = RefreshState.State_Refresh;
			scrollOffsetY = topRefresher.refreshHeight;
			needRedraw = false;
			this.requestRedraw();
			topRefresher.startRefresh();
			String action = topRefresher.href;
			if (action != null) {
				AttrItem attr = makeAttr(action, "", "", (short) 1);
				attr.mimeType = mimeType;
				this.getPage().openLink(attr, null, false, this.getPage().context);
			}
		} else if (!atTop && bottomRefresher != null) {
			bottomRefresher.state = RefreshState.State_Refresh;
			if (contentSize.height > viewportSize.height) {
				scrollOffsetY = viewportSize.height - contentSize.height
						- bottomRefresher.refreshHeight;
			} else {
				scrollOffsetY = -bottomRefresher.refreshHeight - padding.bottom;
			}
			needRedraw = false;
			this.requestRedraw();
			bottomRefresher.startRefresh();
			String action = bottomRefresher.href;
			if (action != null) {
				AttrItem attr = new AttrItem(action, (short) 1,
						this.getPage().pageUrl);
				this.getPage().openLink(attr, null, false, this.getPage().context);
			}
		}
	}

	@Override
	public void layoutChildren(int width, Context context) {
		// In sub-page mode, every child is placed at (0, padding.top) and laid out at the full
		// width, so the pages stack on one spot and only the checked one is drawn. The old lists
		// are cleared only when not shared, and new lists replace them in both cases.
		if (children.size() > 0 && (children.get(0) instanceof CheckableNode
				|| children.get(0) instanceof FormView
						&& ((FormView) children.get(0)).children.size() > 0
						&& ((FormView) children.get(0)).getChild(0) instanceof CheckableNode)) {
			hasSubItems = true;
			int count = getChildCount();
			if (positions != null && !sharedLayout) {
				positions.clear();
			}
			if (sizes != null && !sharedLayout) {
				sizes.clear();
			}
			positions = new ArrayList<>(count);
			sizes = new ArrayList<>(count);
			int checkedFound = 0;
			for (int i = 0; i < count; i++) {
				HtmlView2 child = getChild(i);
				if (child != null && child instanceof CheckableNode) {
					// Once any CheckableNode is checked, checkedFound stays 1, because a value of
					// 1 always yields 1; other child types leave it unchanged.
					checkedFound = checkedFound == 0 && !((CheckableNode) child).isChecked() ? 0 : 1;
				}
				addPosition(new Point2(0, padding.top));
				child.onLayout(width, -1, -1, -1, context);
			}
			// no item is checked yet: select the first one
			if (checkedFound == 0) {
				HtmlView2 first = getChild(0);
				if (first != null && first instanceof CheckableNode) {
					((CheckableNode) first).setSelected(true);
				}
			}
		} else {
			super.layoutChildren(width, context);
		}
	}

	/**
	 * A type-5 ScriptView becomes topHeader if isAutoRun is true, otherwise bottomFooter; a later
	 * one of the same kind replaces an earlier one. Its height is the style top value when
	 * positive, else its measured height. It is placed that far above the content, and the values
	 * are copied into posY and layoutHeight for the draw and lift code. A measured 80 with top 0
	 * gives posY -80, so a pull beyond 80 triggers its refresh.
	 */
	@Override
	protected void attachRefreshViews(int resWidth, Context context) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			HtmlView2 child = getChild(i);
			int type = child.getType();

			if (type == 5) {
				ScriptView script = (ScriptView) child;
				if (script.isAutoRun()) {
					topHeader = script;
				} else {
					bottomFooter = script;
				}
				hasRefreshHeader = true;
				script.onLayout(resWidth, 0, -1, -1, context);
				int height = script.measureDimension(1, context);
				int top = script.styleSheet.getTop(0, -1);
				if (top <= 0) {
					top = height;
				}
				setPosition(i, new Point2(0, 0 - top));
				setChildSize(i, new Size(resWidth, top));
				script.posX = this.getPosition(i).x;
				script.posY = -top;
				script.layoutWidth = this.getChildSize(i).width;
				script.layoutHeight = this.getChildSize(i).height;
			} else if (type == 134) {
				hasRefreshHeader = true;
				RefreshView indicator = (RefreshView) child;
				indicator.container = this;
				if (indicator.position.equals("top"))
					topRefresher = indicator;
				else
					bottomRefresher = indicator;
			}
		}
	}

	@Override
	public void release() {
		// Clearing isLoading here also ends any runLoadingLoop still running, before the
		// refreshers are released and all header references dropped.
		super.release();
		this.isLoading = false;
		if (topRefresher != null) {
			topRefresher.release();
		}
		if (bottomRefresher != null) {
			bottomRefresher.release();
		}
		topRefresher = null;
		bottomRefresher = null;
		this.topHeader = null;
		this.bottomFooter = null;
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
	}

	@Override
	public void onFocusLost() {
		super.onFocusLost();
	}

	@Override
	public void onUnload() {
		super.onUnload();
	}

	@Override
	public boolean isInteracting() {
		// scrollable is set on the first draw for content taller than the viewport and cleared on
		// touch down, so scrollable content reports interaction from its first draw until the next
		// touch.
		return needsRedraw || needsLayout2 || touchMoved || swipeStarted || this.isLoading || isPending || scrollable;
	}

	// ---- The container's own state.

	/** A sideways swipe between sub-pages started. */
	public boolean swipeStarted;
	/** The content can scroll: it is taller than the viewport. */
	public boolean scrollable;
	/** The container was drawn since the last wait for it. */
	public volatile boolean drawn;
	/** Touches that skip the busy page check. */
	public int bypassCount;
	/** Index of the child drawn highlighted, -1 for none. */
	public int highlightedIndex = -1;
	/** Style values of the container's background. */
	public int marginWidth;
	/**
	 * Background image used when the style sheet names none at draw time.
	 */
	public String imageName;
	/** Type of the links the container opens. */
	public String mimeType;
	/** Where the container was last drawn. */
	public Rect2 lastDrawRect = new Rect2();
	/** Positions and sizes of the stacked sub-pages, unless their layout is shared. */
	public ArrayList positions;
	public ArrayList sizes;
	/**
	 * When true, layoutChildren replaces the position and size lists without clearing the old
	 * ones.
	 */
	public boolean sharedLayout;

	/** After a layout: the content can scroll when it is taller than the viewport. */
	private void prepareScroll() {
		// Called once, on the first draw, after the offset has been clamped.
		scrollable = contentSize.height > viewportSize.height;
	}

	/** Posts the next frame of a fling, as {@link #postFlingFrame}. */
	private void flingFrame() {
		postFlingFrame();
	}

	/** Where the container is on screen. */
	public Rect2 getViewBounds() {
		return screenRect;
	}

	/** Sets a child's position, as {@link #setChildPosition}. */
	private void setPosition(int index, Point2 position) {
		setChildPosition(index, position);
	}
}
