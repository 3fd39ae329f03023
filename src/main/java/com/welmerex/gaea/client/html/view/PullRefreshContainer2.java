/*
 * A vertically scrolling container view for html children that adds pull-to-refresh header and
 * footer views, flings after a fast release, and fires scroll-to-top and scroll-to-bottom
 * callbacks. Touch down arms a gesture and records its start. Each touch move first offers the
 * move to the child under the finger, and otherwise adds the finger's vertical travel to
 * scrollOffsetY and clamps it. Touch up either settles a refresher into its refreshing position,
 * forwards the event to a child, or starts a fling through scrollHandler, and then snaps the
 * offset back into range. onDraw paints the frame at the current offset, and drawRefreshers also
 * moves each refresher between its drag and release states.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point2;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.core.event.BackPressEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.ClickMessage;
import com.welmerex.gaea.client.core.event.HoverEvent;
import com.welmerex.gaea.client.core.event.MoveState;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.ElementFactory;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.HtmlParser;
import com.welmerex.gaea.client.html.node.TagTypes;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.ArrayList;

import org.mozilla.javascript.Function;

/**
 * scrollOffsetY is 0 when the top of the content is showing and goes negative as the content
 * scrolls up. Its lowest rest value is the viewport height minus the content height, for example
 * 400 - 1000 = -600. A positive value means the content has been pulled down past its top, which
 * is where the header refresher shows.
 */
public class PullRefreshContainer2 extends ScrollBodyView {

	/**
	 * Set by attachRefreshViews from a child whose position is "top". It is drawn above the
	 * content while scrollOffsetY is positive.
	 */
	public RefreshView topRefresher;

	/**
	 * Every refresh child whose position is not "top" is stored here, so if there are several, the
	 * last one in child order is kept.
	 */
	public RefreshView bottomRefresher;

	private boolean bounceEnabled = true;
	boolean pendingRelease = false;
	/**
	 * Read from attribute 713 with a default of true. In this code it is only exposed through
	 * isPullRefreshEnabled.
	 */
	private boolean pullRefreshEnabled = true;
	
	/**
	 * fireScrollBottom and fireScrollTop open these links only when the page has no matching
	 * script function. The empty default makes both methods skip the link.
	 */
	public String scrollBottomUrl;
	
	public String scrollTopUrl;
	
    /**
     * Each time is set when its event fires. Both start at 0, so the first event of either kind
     * always passes the 2000 ms throttle.
     */
    long lastBottomScrollTime;
    long lastTopScrollTime;
	
	/**
	 * Receives the fling frame messages that postFlingFrame sends and that onDraw sends while
	 * flinging is true.
	 */
	Handler scrollHandler = new ScrollHandler(PullRefreshContainer2.this);
	
	/**
	 * Set to true when touch up starts a fling. While it is true and the offset is not 0, every
	 * onDraw sends another frame message.
	 */
	boolean flinging = false;
	PullRefreshContainer2 activeScroller = null;
    
    final int scrollStep = 2;
    
	/**
	 * A page script function named onScrollTop takes priority over scrollTopUrl. Both branches
	 * check the same 2000 ms throttle, so the link is opened only when no such function exists.
	 * Example: a fire at t=10000 is followed by an ignored call at t=11500, and a call at t=12001
	 * runs again.
	 */
	public void fireScrollTop() {
        long currentTime = System.currentTimeMillis();
        Function jsFunc = (Function) getPage().jsFunctions.get("onScrollTop");
        if (jsFunc != null && (currentTime - lastTopScrollTime) > 2000) {
        	lastTopScrollTime = currentTime;
            getPage().scriptEngine.callJSFunction(jsFunc, new Object[0]);
        } else
        if (scrollTopUrl != null && scrollTopUrl.length() > 0
                && (currentTime - lastTopScrollTime) > 2000) {
        	lastTopScrollTime = currentTime;
            AttrItem attrItem = createLinkWithDefaults(scrollTopUrl, "", "",
                    (short) 1);
            getPage().openLink(attrItem, null, false, getPage().context);
        }
    }
    
    /**
     * Works the same way as fireScrollTop but keeps its own timestamp, so top and bottom events
     * are throttled independently of each other.
     */
    public void fireScrollBottom() {
        Function jsFunc = (Function) getPage().jsFunctions.get("onScrollBottom");
        long currentTime = System.currentTimeMillis();
        if (jsFunc != null && (currentTime - lastBottomScrollTime) > 2000) {
            lastBottomScrollTime = currentTime;
            getPage().scriptEngine.callJSFunction(jsFunc, new Object[0]);
        } else
        if (scrollBottomUrl != null && scrollBottomUrl.length() > 0
                && (currentTime - lastBottomScrollTime) > 2000) {
        	lastBottomScrollTime = currentTime;
            AttrItem attrItem = createLinkWithDefaults(scrollBottomUrl, "", "",
                    (short) 1);
            getPage().openLink(attrItem, null, false, getPage().context);
        }
    }

	/**
	 * The attributes are read after the superclass constructor runs, so readRefreshAttributes
	 * overrides the enabled = true set on the line before it.
	 */
	public PullRefreshContainer2(HtmlNode element) {
		super(element);
		needRedraw = false;
		touchHandled = false;
		swipeDetected = false;
		enabled = true;
		readRefreshAttributes();
	}
	
	/**
	 * enabled becomes false only when attribute 641 equals "false", ignoring case. Any other
	 * string, including the default, leaves it true.
	 */
	private void readRefreshAttributes() {
		AttrMap attrs = getAttributes();
		pullRefreshEnabled = attrs.getBoolean(713, true);
		String boxEanble = attrs.getString(641, "true");
		this.scrollBottomUrl = attrs.getString(655, "");
		this.scrollTopUrl = attrs.getString(650, "");
		this.enabled = !(boxEanble.equalsIgnoreCase("false"));
	}
	
	/**
	 * Set once a refresh child is found. It makes touch up try handleRefreshRelease, and it lets
	 * touch move scroll even when the content fits in the viewport.
	 */
	protected boolean hasRefreshHeader;

	/**
	 * Scans the direct children after each layout. Each refresh child gets a reference back to
	 * this container, and the references are reassigned on every layout pass.
	 */
	protected void attachRefreshViews(int pan, Context context) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			HtmlView2 child = getChild(i);
			// type 134 is a pull-to-refresh header or footer
			if (child.getType() == 134) {
				hasRefreshHeader = true;
				RefreshView refreshView = (RefreshView) child;
				refreshView.container = this;
				if (refreshView.position.equals("top")) {
					topRefresher = refreshView;
				} else {
					bottomRefresher = refreshView;
				}
			}
		}
	}

	/**
	 * Set at touch down. Fling speed is measured over the time from here to touchEndTime.
	 */
	protected long touchStartTime = 0;

	/**
	 * Set when the first move of a gesture is handled and again at each change of direction. A
	 * fling requires more than 10 ms to have passed since this time.
	 */
	protected long lastSwipeTime = 0;

	/**
	 * Time of the last move that had a nonzero vertical delta. A fling needs the release to come
	 * within 100 ms of it.
	 */
	protected long lastMoveTime = 0;

	protected long touchEndTime = 0;

	/**
	 * Pixels added to the offset per animation step. It is reset to 10 at touch down and set from
	 * the release speed when a fling starts.
	 */
	protected int scrollVelocity = 10;

	/**
	 * Divides the release speed in px/s to give the step velocity. For example, 1200 px/s with a
	 * divisor of 30 gives 40.
	 */
	protected int velocityDivisor = AppConfig2.isBigScreen ? AppUtil.dipToPx(8)
			: AppUtil.dipToPx(10);

	/**
	 * The previous move's delta. Only its sign is used, to detect a reversal of direction.
	 */
	protected int lastMoveDelta = 0;

	/**
	 * One bounce step: it adds scrollVelocity to the offset and clamps it to the top or bottom
	 * rest position, which includes the refresh height while a refresher is refreshing. It then
	 * moves the velocity 2 closer to zero and stops once its size reaches 8. Example: a velocity
	 * of 14 moves 14, 12 and 10 px and stops after three steps.
	 */
	private void animateBounce() {
		needRedraw = true;
		if (viewportSize.width > 0 && viewportSize.height < contentSize.height
				&& !getPage().touchLocked) {
			scrollOffsetY += scrollVelocity;
			boolean done = false;
			if (scrollOffsetY < (viewportSize.height - contentSize.height)) {
				scrollOffsetY = viewportSize.height - contentSize.height;
				
				// While the footer is refreshing, the rest position sits refreshHeight further
				// down so the footer stays in view, for example 400 - 1000 - 60 = -660.
				if(bottomRefresher != null && bottomRefresher.state == RefreshState.State_Refresh){
					scrollOffsetY = viewportSize.height - contentSize.height - bottomRefresher.refreshHeight;
				} else {
					scrollOffsetY = viewportSize.height - contentSize.height;
				}
				done = true;
			} else if (scrollOffsetY >= 0) {
				// While the header is refreshing, the offset rests at its height so the header
				// stays visible above the content.
				if(topRefresher != null && topRefresher.state == RefreshState.State_Refresh){
					scrollOffsetY = topRefresher.refreshHeight;
				} else {
					scrollOffsetY = 0;
				}
				done = true;
			}
			if (scrollVelocity > 0) {
				scrollVelocity -= 2;
				if (scrollVelocity <= 8) {
					done = true;
				}
			} else {
				scrollVelocity += 2;
				if (scrollVelocity >= -8) {
					done = true;
				}
			}
			if (done) {
				needRedraw = false;
				needsLayout2 = false;
			}
			// Dispatched with no target and needRepaint set, to ask for the frame to be repainted.
			BackPressEvent event = new BackPressEvent();
			event.target = null;
			event.needRepaint = true;
			event.page = getPage();
			GaeaManager.getInstance().dispatchEvent(event);
		} else {
			needsLayout2 = false;
		}
	}
	
	/**
	 * Returns true when it had to pin the offset. It pins an edge only when there is no refresher
	 * on that side and the page has no listView; otherwise the offset may pass the edge so the
	 * refresher can show. Example with a viewport of 400 and content of 1000: an offset of -650
	 * gives 650 + 400 >= 1000, so the offset is pinned at -600 and the bottom event fires. When
	 * the content fits, the offset is pinned to 0 and no event fires.
	 */
	private boolean clampScrollOffset() {
		boolean animStop = false;
		if (viewportSize.height < contentSize.height) {
			if (scrollOffsetY > 0
					&& topRefresher == null
					&& getPage().listView == null) {
				scrollOffsetY = 0;
				fireScrollTop();
				animStop = true;
			}
			if (scrollOffsetY < 0
					&& Math.abs(scrollOffsetY) + viewportSize.height >= contentSize.height
					&& bottomRefresher == null
					&& getPage().listView == null) {
				scrollOffsetY = viewportSize.height - contentSize.height;
				fireScrollBottom();
				animStop = true;
			}
		} else {
			if (scrollOffsetY > 0
					&& topRefresher == null
					&& getPage().listView == null) {
				scrollOffsetY = 0;
				animStop = true;
			}
			if (scrollOffsetY < 0
					&& bottomRefresher == null
					&& getPage().listView == null) {
				scrollOffsetY = 0;
				animStop = true;
			}
		}
		return animStop;
	}
	
	/**
	 * Called from touch up only when hasRefreshHeader is set. The cases are checked in this order:
	 * header already refreshing, footer already refreshing, header pulled into release, footer
	 * pulled into release. Each matching case settles the offset, clears the gesture flags so the
	 * next touch starts fresh, and returns true so touch up stops there. It returns false when no
	 * case applies.
	 */
	private boolean handleRefreshRelease(){
		boolean consumed = true;
		if (topRefresher != null && topRefresher.state == RefreshState.State_Refresh) {
			scrollOffsetY = topRefresher.refreshHeight;
			pendingUpdate = false;
			touchMoved = false;
			needsRedraw = false;
			touchHandled = false;
			swipeDetected = false;
			needRedraw = false;
			this.requestRedraw();
		} else if (bottomRefresher != null && bottomRefresher.state == RefreshState.State_Refresh) {
			// When the content is taller than the viewport, the footer rests just past the
			// content's end. Otherwise the offset is minus the footer height and both paddings,
			// for example -60 - 10 - 10 = -80.
			if(contentSize.height > viewportSize.height){
				scrollOffsetY = viewportSize.height - contentSize.height - bottomRefresher.refreshHeight;
			} else {
				scrollOffsetY = - bottomRefresher.refreshHeight - padding.top - padding.bottom;
			}
			
			pendingUpdate = false;
			touchMoved = false;
			needsRedraw = false;
			touchHandled = false;
			swipeDetected = false;
			needRedraw = false;
			this.requestRedraw();
		} else if (scrollOffsetY > 0 && topRefresher != null
				&& topRefresher.state == RefreshState.State_Release) {
			// The refresher switches to refreshing before the offset settles, so the next
			// drawRefreshers call takes its refreshing branch.
			topRefresher.state = RefreshState.State_Refresh;
			scrollOffsetY = topRefresher.refreshHeight;
			pendingUpdate = false;
			touchMoved = false;
			needsRedraw = false;
			touchHandled = false;
			swipeDetected = false;
			needRedraw = false;
			this.requestRedraw();
			
			// A null href still shows the refresher's animation but loads no link.
			topRefresher.startRefresh();
			String href2 = topRefresher.href;
			if(href2 != null){
				AttrItem attrItem = createLinkWithDefaults(href2, "", "", (short) 1);
				attrItem.mimeType = this.charset;
				getPage().openLink(attrItem, null, false, getPage().context);
			}
		}else if (scrollOffsetY < 0 && bottomRefresher != null
				&& bottomRefresher.state == RefreshState.State_Release) {
			bottomRefresher.state = RefreshState.State_Refresh;
			if(contentSize.height > viewportSize.height){
				scrollOffsetY = viewportSize.height - contentSize.height - bottomRefresher.refreshHeight;
			} else {
				scrollOffsetY = - bottomRefresher.refreshHeight - padding.bottom;
			}
			
			pendingUpdate = false;
			touchMoved = false;
			needsRedraw = false;
			touchHandled = false;
			swipeDetected = false;
			needRedraw = false;
			this.requestRedraw();
			
			bottomRefresher.startRefresh();
			String href2 = bottomRefresher.href;
			if(href2 != null){
				AttrItem attrItem = new AttrItem(href2, (short) 1, getPage().charset);
				getPage().openLink(attrItem, null, false, getPage().context);
			}
		} else {
			consumed = false;
		}
		return consumed;
	}

	@Override
	public void applyStyleFromConfig() {
		super.applyStyleFromConfig();

	}

	public boolean isPullRefreshEnabled() {
		return pullRefreshEnabled;
	}

	/**
	 * Records this container as the active scroller and sends message 1030 to scrollHandler.
	 * onDraw sends the same message again on each frame while flinging is true and the offset is
	 * not 0.
	 */
	public void postFlingFrame() {
		 activeScroller = PullRefreshContainer2.this;
	     Message msg = new Message();
	     msg.what = 1030;
	     scrollHandler.sendMessage(msg);
	}

	/**
	 * Copied from the bound at every onDraw, so it holds the bounds of the last frame drawn.
	 */
	public Rect2 boundsRect = new Rect2(0, 0, 0, 0);

	public Rect2 getBoundsRect() {
		return boundsRect;
	}

	void onIdle() {
	}
	
	/**
	 * Scratch rectangle reused by drawRefreshers for its visibility tests.
	 */
	Rect2 tempRect = new Rect2();

	/**
	 * The previous touch point. Each move's delta is measured from it.
	 */
	Point3 lastTouchPoint = new Point3();

	/**
	 * Start of the current swipe segment. It moves whenever the direction reverses, and fling
	 * speed uses the travel from it to currentPoint.
	 */
	Point3 downPoint = new Point3();

	Point3 currentPoint = new Point3();

	/**
	 * Drawing runs in this order: continue a fling, clip to the bound, read the style once, fill
	 * the background and draw its image, clip inside the vertical padding for some types, draw the
	 * refreshers, then the children shifted by the offset, then the scroll bar, and finally
	 * restore the clip.
	 */
	@Override
	public void onDraw(Painter g, Rect2 bound, Context context, Callback callback) {
		if(flinging && scrollOffsetY != 0 && scrollHandler != null){
	    	Message msg = new Message();
	    	msg.what = 1030;
	    	scrollHandler.sendMessage(msg);
		}
		
		boundsRect.copy(bound);
		int count = getChildCount();
		int x = bound.x + padding.left;
		// Only y includes the scroll offset, so children move vertically and never scroll
		// sideways.
		int y = bound.y + scrollOffsetY;

		Rect2 tempClip = g.getClip();
		Rect2 oldClip = new Rect2(bound);
		Rect2 intersection = Rect2.intersect(tempClip, oldClip);

		boolean pushedClip = false;
		int save = 0;
		// The canvas is saved and clipped only when the bound overlaps the current clip. The save
		// count is kept so restoreToCount can undo it at the end.
		if (intersection.width > 0 && intersection.height > 0) {
			pushedClip = true;
			Canvas canvas = g.getCanvas();
			save = canvas.save();
			g.setClip(intersection, getPage());
		}

		Rect2 r = new Rect2(bound);
		
		// The loaded flag makes these style values be read on the first draw only. Later draws
		// reuse the stored values.
		if (!loaded) {
			loaded = true;
			borderWidth = styleSheet.getBorderTopWidth(topBorderWidth);
			borderHeight = styleSheet.getBorderTopWidth(this.bottomBorderWidth);
			overflowHidden = styleSheet.getOverflowHidden(overflowHidden);
			opacity = styleSheet.getAlpha(scale);
			
			if (getType() != 22 && getType() != 23) {
				backgroundColor = styleSheet.getColor(bgColorIndex, true);
			} else {
				backgroundColor = styleSheet.getColor(bgColorIndex, true);
			}

		}

		if (backgroundColor != 0) {
			g.fillRect(r, backgroundColor, 0, opacity, Paint.Style.FILL);
		}

		String backgroundUrl2 = styleSheet.getBackgroundImage(bgImageUrl);
		// A missing image url is passed on as an empty string. An image is drawn only when
		// loadDrawable returns a drawable.
		if (backgroundUrl2 == null || backgroundUrl2.length() <= 0) {
			backgroundUrl2 = "";
		}else {
			backgroundUrl2 = normalizeUrl(backgroundUrl2);
		}
		
		Drawable backImg = GaeaManager.viewManager.loadDrawable(backgroundUrl2,
				HtmlPage2.getCurrentContext());

		if(backImg != null){
			g.drawDrawable(backImg, g.getCanvas(), bound, borderWidth, this);
		}
		
		Rect2 backUp = g.getClip();
		
		if (getType() == 18
				|| getType() == 22
				|| getType() == 23) {
			// Shrinks the clip by the vertical padding so children scrolled into the padding are
			// cut off. Example: a bound with y=0, height 500, top padding 10 and bottom padding 20
			// gives y=10, height 470.
			if(padding.bottom > 0 || padding.top > 0) {
				Rect2 shadowRect = new Rect2(bound);
				shadowRect.height -= padding.bottom;
				if(padding.top > 0) {
					shadowRect.y += padding.top;
					shadowRect.height -= padding.top;
				}
				
				Rect2 intersection5 = Rect2.intersect(backUp, shadowRect);
				if (intersection5.width > 0 && intersection5.height > 0) {
					g.setClip(intersection5, getPage());

				  }
				}
		}		
		// r serves as scratch space for the refresher's rectangle here, and the loop below
		// overwrites it for each child.
		drawRefreshers(r, context, bound, x, g, callback);
		
		for (int i = 0; i < count; i++) {
			Size childSize = getChildSize(i);
			Point2 childPosition = getPosition(i);
			r.x = x + childPosition.x;
			r.y = y + childPosition.y;
			r.width = childSize.width;
			r.height = childSize.height;
			// Visibility is tested against the container's bound, not the current clip.
			Rect2 intersection2 = Rect2.intersect(r, oldClip);
			
			if (intersection2.width > 0 && intersection2.height > 0) {
				HtmlView2 child = getChild(i);
				child.setVisible(true);
				// As in PullRefreshContainer, fullyVisible tells whether the child lies fully inside
				// the bounds vertically; a partly clipped child stays visible and is drawn.
				child.fullyVisible = intersection2.height == r.height;
				
				if (child.isVisible()) {
					child.onDraw(g, r, context, callback);
				}
			}else {
				// A child scrolled fully out of the bound is hidden, and its animation, timer or
				// embedded page is stopped or detached.
				HtmlView2 child = getChild(i);
				child.setVisible(false);
				if(child instanceof GifImgView) {
					GifImgView gif = (GifImgView) child;
					gif.stopDrawThread();
				}else if(child instanceof Marquee) {
					Marquee marquee = (Marquee) child;
					marquee.stopTimer(marquee.timerId);
					marquee.stopped = false;
				}else if(child instanceof HtmlView){
					HtmlView htmlView = (HtmlView)child;
					htmlView.onDetached();
				}else if(child instanceof ExmobiWebView){
					ExmobiWebView webView = (ExmobiWebView)child;
					webView.onDetached();
				}
			}
		}

		
		// The thumb height is viewport squared over content, at least 10dp, for example
		// 400*400/1000 = 160. Its position is the offset scaled the same way, so an offset of -300
		// places it 120 px down. It is then kept inside the padding.
		if ((needRedraw || overflowHidden) && enabled && showScrollbar) {
			if (viewportSize.width != 0 && viewportSize.height < contentSize.height) {
				int blockHeight = viewportSize.height * viewportSize.height
						/ contentSize.height;
				if (blockHeight < AppUtil.dipToPx(10)) {
					blockHeight = AppUtil.dipToPx(10);
				}
				int blockWidth = AppUtil.dipToPx(3);
				int blockY = scrollOffsetY * viewportSize.height
						/ contentSize.height;
				r.x = bound.right() - AppUtil.scalePx(1) - blockWidth;
				r.y = bound.y - blockY;
				r.width = blockWidth;
				r.height = blockHeight;
				
				r.x -= padding.right;
				if(r.y < bound.y + padding.top){
					r.y = bound.y + padding.top;
				}
				if(r.y + r.height > bound.y + bound.height - padding.bottom){
					r.y = bound.y + bound.height - padding.bottom - r.height;
				}
				g.fillRect(r, ColorDefaults.SCROLLBAR_COLOR,
						1, 0, Paint.Style.FILL);
			}
		}

		
		g.restoreClip(tempClip, getPage());
		
		if (pushedClip) {
			Canvas canvas = g.getCanvas();
			canvas.restoreToCount(save);
		}
		clipRect.copy(bound);
		
	}

	/**
	 * At most one refresher is drawn per frame, chosen in this priority: header refreshing, footer
	 * refreshing, header being dragged, footer being dragged. Only the drag branches change state.
	 * A pull of more than 5 px gives Drag, and a pull past refreshHeight gives Release, but only
	 * from a state other than None. So with a height of 60 and an offset of 80, the first frame
	 * sets Drag and the next sets Release.
	 */
	public void drawRefreshers(Rect2 rect, Context context, Rect2 bound, int x,
			Painter g, Callback callback) {
		if (topRefresher != null || bottomRefresher != null) {
			int width = contentSize.width - padding.left - padding.right;
			if (topRefresher != null && !topRefresher.hidden
					&& topRefresher.state == RefreshState.State_Refresh) {
				if (scrollOffsetY > 0) {
					int height = topRefresher.refreshHeight;
					rect.width = width;
					rect.height = height;
					rect.x = x;
					// The header is placed just above the content's top, inside the top padding,
					// and it slides down as the offset grows.
					rect.y = bound.y + scrollOffsetY - rect.height + padding.top;
					Rect2.intersectInto(rect, bound, tempRect);
					if (tempRect.width > 0 && tempRect.height > 0) {
						topRefresher.onDraw(g, rect, context, callback);
					}
				}
			} else if (bottomRefresher != null && !bottomRefresher.hidden
					&& bottomRefresher.state == RefreshState.State_Refresh) {
				if (scrollOffsetY < 0) {
					int height = bottomRefresher.refreshHeight;
					rect.width = width;
					rect.height = height;
					rect.x = x;
					// If the viewport has room for the content and the footer together, the footer
					// is pinned to the viewport's bottom. Otherwise it follows the content's end.
					// Example with content of 1000 and an offset of -660: y = bound.y + 340 -
					// padding.bottom.
					if (viewportSize.height >= contentSize.height + height) {
						rect.y = bound.y + viewportSize.height - height - padding.bottom;
					} else {
						rect.y = bound.y + contentSize.height + scrollOffsetY - padding.bottom;
					}
					Rect2.intersectInto(rect, bound, tempRect);
					if (tempRect.width > 0 && tempRect.height > 0) {
						bottomRefresher.onDraw(g, rect, context, callback);
					}
				}
			} else if (topRefresher != null && !topRefresher.hidden && scrollOffsetY > 5) {
				int height = topRefresher.refreshHeight;
				rect.width = width;
				rect.height = height;
				rect.x = x;
				rect.y = bound.y + scrollOffsetY - rect.height;
				Rect2.intersectInto(rect, bound, tempRect);
				if (scrollOffsetY > height && topRefresher.state != RefreshState.State_None) {
					topRefresher.state = RefreshState.State_Release;
				} else if (scrollOffsetY > 5) {
					topRefresher.state = RefreshState.State_Drag;
				} else {
					topRefresher.state = RefreshState.State_None;
				}
				if (tempRect.width > 0 && tempRect.height > 0) {
					topRefresher.onDraw(g, rect, context, callback);
				}
			} else if (bottomRefresher != null && !bottomRefresher.hidden && scrollOffsetY < 0
					&& Math.abs(scrollOffsetY) + viewportSize.height - contentSize.height > 5) {
				int height = bottomRefresher.refreshHeight;
				rect.width = width;
				rect.height = height;
				rect.x = x;
				// How far the content is pulled past its end. With a viewport of 400, content of
				// 1000 and an offset of -650, this is 50. When the content is shorter than the
				// viewport, it is simply the size of the offset.
				int pulled = Math.abs(scrollOffsetY) + viewportSize.height - contentSize.height;
				if (viewportSize.height > contentSize.height) {
					pulled = Math.abs(scrollOffsetY);
				}
				rect.y = bound.y + viewportSize.height - pulled;
				Rect2.intersectInto(rect, bound, tempRect);
				if (pulled > height && bottomRefresher.state != RefreshState.State_None) {
					bottomRefresher.state = RefreshState.State_Release;
				} else if (pulled > 5) {
					bottomRefresher.state = RefreshState.State_Drag;
				} else {
					bottomRefresher.state = RefreshState.State_None;
				}
				if (tempRect.width > 0 && tempRect.height > 0) {
					bottomRefresher.onDraw(g, rect, context, callback);
				}
			}
		}
	}

	/**
	 * An insertFlag of 1 prepends and any other value appends. The html is wrapped and parsed, and
	 * each top-level parsed node is added to this node's tree and, when the factory builds a view
	 * for it, also as a child view. It returns false, without any change, when parsing gives no
	 * root or a root without children. popupTarget accumulates the inserted html, starting from
	 * the container's inner html.
	 */
	public boolean insertHtml(String html, int insertFlag) {
		if(insertFlag != 0 && insertFlag != 1) {
			insertFlag = 0;
		}
		String wrappedHtml = wrapWithTag(html);
		
		HtmlParser ep = new HtmlParser(getPage());
		ep.parse(wrappedHtml);
		HtmlNode node = ep.getRoot();
		if(node != null) {
			int size = node.getChildCount();
			if(size > 0) {
				if(this.popupTarget == null){
					initPopupTarget();
				}
				
				if(insertFlag == 1) {
					// Walking backwards and inserting at 0 keeps the source order. For inserted A
					// and B, B goes in first and then A ahead of it, giving A, B, followed by the
					// old children.
					for(int i = size - 1; i >= 0; i--) {
						HtmlNode child = node.getChildAt(i);
						child.attributes = child.parseAttributes();

						child.parent = this.node;
						this.node.children.add(0, child);
						HtmlView2 wrapper = ElementFactory.create(child);
						// The parsed node joins the node tree even when no view is created for it.
						if(wrapper != null) {
							if(depth != -1) {
								wrapper.setDepth(depth);
							}
							wrapper.attachTo(this, GaeaManager.getAppContext());
							addChild(0, wrapper);
						}
					}
					popupTarget = html + this.popupTarget;
				} else if(insertFlag == 0) {
					for(int i = 0; i < size; i++) {
						HtmlNode child = node.getChildAt(i);
						child.attributes = child.parseAttributes();

						child.parent = this.node;
						this.node.children.add(child);
						HtmlView2 wrapper = ElementFactory.create(child);
						if(wrapper != null) {
							if(depth != -1) {
								wrapper.setDepth(depth);
							}
							wrapper.attachTo(this, GaeaManager.getAppContext());
							addChild(-1, wrapper);
						}
					}
					popupTarget = this.popupTarget + html;

				}

				int count = this.node.getChildCount();
				// New empty lists sized for the new child count, so the next layout rebuilds every
				// position and size.
				childPositions = new ArrayList<>(count);
				childSizes = new ArrayList<>(count);

				invalidateChildren();

				RedrawRequest renderReq = new RedrawRequest();
				renderReq.needLayout = true;
				renderReq.needRepaint = true;
				requestRedraw(renderReq);

				HtmlPage2 page = getPage();
				page.relayout();
				page.refresh();
				page.invalidate();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Index 0 gives the width and index 1 the height; any other index gives 0. A value resolved
	 * from the style sheet is stored in viewportSize, and when nothing resolves, the content size
	 * is used and stored instead.
	 */
	@Override
	public int getDefaultStyle(int index, Context ctx) {
		int ret = 0;
		int screenWidth = AppConfig2.getInstance().getScreenWidth();
		switch (index) {
		case 0:
			if(viewportSize.width > 0) {
				ret = viewportSize.width;
			} else {
				ret = styleSheet.resolveWidth(screenWidth, -1);
				if (ret > 0) {
					this.viewportSize.width = ret;
				} else {
					this.viewportSize.width = contentSize.width;
					ret = contentSize.width;
				}
			}
			break;
		case 1:
			if(viewportSize.height > 0) {
				ret = viewportSize.height;
			} else {
				ret = styleSheet.resolveHeight(0, -1);
				if (ret > 0) {
					this.viewportSize.height = ret;
				} else {
					this.viewportSize.height = contentSize.height;
					ret = contentSize.height;
				}
			} 
			
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * The refresh views are looked up after the superclass layout, so they are found again after
	 * children change, for example after insertHtml.
	 */
	@Override
	public void onLayout(int l, int t, int r, int b, Context context) {
		super.onLayout(l, t, r, b, context);
		attachRefreshViews(l, context);
	}

	/**
	 * viewportSize is assigned the host's Size object itself, not a copy. Children are measured
	 * against the host size minus padding. A checkable child, or a form whose first child is
	 * checkable, gets a size entry that fills the content box and also sets contentSize to it.
	 * Every other child gets a 0x0 entry.
	 */
	@Override
	public void onMeasure(Size hostDimension, Context context) {
		this.viewportSize = hostDimension;
		int count = getChildCount();

		Size sizeTemp = new Size(hostDimension.width, hostDimension.height);
		sizeTemp.width = sizeTemp.width - padding.left - padding.right;
		sizeTemp.height = sizeTemp.height - padding.top - padding.bottom;

		if (!getPage().busy) {
			focusIndex = hostDimension.height;
			hoverIndex = hostDimension.height;
		}
		for (int i = 0; i < count; i++) {
			HtmlView2 v = getChild(i);
			if(v instanceof CheckableNode || 
					(v instanceof FormView &&
					 ((FormView)v).children.size() > 0 &&
					 ((FormView)v).getChild(0) instanceof CheckableNode)){
				contentSize.width = 
						this.viewportSize.width - padding.left - padding.right;
				contentSize.height = 
						this.viewportSize.height - padding.top - padding.bottom;
				Size vSize = new Size(contentSize.width, contentSize.height);
				addChildSizeEntry(vSize);
			}else {
				addChildSizeEntry(new Size(0, 0));
			}

			v.onMeasure(sizeTemp, context);
		}
	}
	
	/**
	 * Resets the gesture state and tests the children in order, using positions shifted by the
	 * left padding and the scroll offset, then passes coordinates local to the child. A hit on an
	 * invisible child consumes the event, and a hit on an HtmlView or ExmobiWebView returns false.
	 * A checkable child can be hit only when it is ready. The method returns true even when no
	 * child is hit, so the container claims the gesture.
	 */
	@Override
	public boolean onEvent(TouchDownEvent event) {
		dragStarted = false;
		if (getChildCount() == 0) {
			return false;
		}
		int x = event.x;
		int y = event.y;
		pressPoint.x = x;
		pressPoint.y = y;
		
		lastTouchPoint.x = x;
		lastTouchPoint.y = y;
		
		touchMoved = false;
		pendingUpdate = true;
		needsRedraw = false;
		touchHandled = false;
		touchStartTime = System.currentTimeMillis();
		lastSwipeTime = 0;
		touchEndTime = 0;
		scrollVelocity = 10;
		lastMoveDelta = 0;
		needsLayout2 = false;
		swipeDetected = false;

		int bx = padding.left;
		int by = scrollOffsetY;
		Rect2 r = new Rect2();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			Size tempSize;
			if(getChildSizeCount() > i) {
				tempSize = getChildSize(i);
			} else {
				// Guards against a size list shorter than the child list.
				tempSize = new Size();
			}
			Point2 position = getPosition(i);
			r.x = position.x + bx;
			r.y = position.y + by;
			r.width = tempSize.width;
			r.height = tempSize.height;

			HtmlView2 child = getChild(i);
			boolean cond1 = !(child instanceof CheckableNode)
					|| ((CheckableNode) child).isReady();
			if (cond1 && r.contains(x, y)) {
				if (child.isVisible() == false) {
					return true;
				}
				TouchDownEvent ntde = new TouchDownEvent();
				ntde.x = x - r.x;
				ntde.y = y - r.y;
				ntde.pressTask = event.pressTask;

				if (child instanceof HtmlView) {
					return false;
				}
				if (child instanceof ExmobiWebView) {
					return false;
				}

				if (child.onTouchDown(ntde)) {
					return true;
				}
			}
		}
		return true;
	}

	/**
	 * Ignored unless touch down armed pendingUpdate. Children get the move first; once one takes
	 * it, touchMoved keeps the rest of the gesture from scrolling. Otherwise the offset grows by
	 * the vertical delta since the last point and is clamped. It returns true when the content
	 * scrolled freely, and false when it was pinned or the move was more horizontal than vertical.
	 */
	@Override
	public boolean onEvent(TouchMoveEvent event) {
		if (getChildCount() == 0 || !pendingUpdate) {
			return false;
		}
		int x = event.x;
		int y = event.y;
		boolean startedSwipe = (Math.abs(y - downPoint.y) > 30);
		if (startedSwipe) {
			dragStarted = true;
		}

		if (!touchHandled) {
			
			touchHandled = true;

			downPoint.x = x;
			downPoint.y = y;

			currentPoint.x = x;
			currentPoint.y = y;

			lastSwipeTime = System.currentTimeMillis();
		}

		int bx = padding.left;
		int by = scrollOffsetY;
		Rect2 r = new Rect2();
		int count = getChildCount();
		
		int areaHeight = AppConfig2.getInstance().getScreenHeight();
		int screenHeight = AppConfig2.getInstance().getScreenHeight();
		int screenWidth = AppConfig2.getInstance().getScreenWidth();
		// With areaHeight equal to the screen height this covers the whole screen, so floating
		// children receive moves anywhere.
		Rect2 boundRect = new Rect2(0, screenHeight - areaHeight, screenWidth, areaHeight);
		
		for (int i = 0; i < count; i++) {
			Size tempSize;
			if(getChildSizeCount() > i) {
				tempSize = getChildSize(i);
			} else {
				tempSize = new Size();
			}
			Point2 position = getPosition(i);
			r.x = position.x + bx;
			r.y = position.y + by;
			r.width = tempSize.width;
			r.height = tempSize.height;

			HtmlView2 child = getChild(i);
			if (child.isDisplayed()) {
				if (r.contains(x, y) || TagTypes.isFloatingType(child.getType())
						&& boundRect.contains(x, y)) {
					TouchMoveEvent evt = new TouchMoveEvent();
					evt.x = x - r.x;
					evt.y = y - r.y;
					if (child.onTouchMove(evt)) {
						if (child.propagateFocus(false)) {
							touchMoved = true;
						}

						touchMoved = true;
						
						return true;
					}
				}
			}

		}
		

		if (touchMoved) {
			return true;
		}
		if ((viewportSize.width > 0 && viewportSize.height < contentSize.height)
				|| hasRefreshHeader) {
			if (!needsRedraw) {

				// Latches once the swipe segment has traveled more than 3 px. Touch up uses this
				// to choose the drag-fling path over the quick-swipe path.
				needsRedraw = (Math.abs(currentPoint.y - downPoint.y) > 3);
			}
			needRedraw = true;

			int distance = y - lastTouchPoint.y;
			int xdistance = x - lastTouchPoint.x;
			
			int refreshDistance = distance;
				
			this.scrollOffsetY += refreshDistance;
			
			boolean returnTrue = clampScrollOffset();
			if (Math.abs(xdistance) > Math.abs(distance)) {
				returnTrue = true;
			}

		    HtmlPage2 page = getPage();
		    if(page.syncScroll){
		    	page.savedScrollOffset = scrollOffsetY;
		    }
		    
			// Returning here skips the touch point update, so the next move's delta is measured
			// from the older point.
			if (GaeaManager.getInstance().selectCanvas(null, 2) == null) {
				return false;
			}
			
     		BackPressEvent event2 = new BackPressEvent();
			event2.target = null;
			event2.needRepaint = true;
			event2.page = page;
			GaeaManager.getInstance().dispatchEvent(event2);

			if (distance != 0) {
				lastMoveTime = System.currentTimeMillis();
			}
			// Example: deltas of +5, +4 and then -3 reset the swipe start at the -3 move, so fling
			// speed only counts travel in the final direction.
			if (lastMoveDelta == 0) {
				lastMoveDelta = distance;
			} else if (distance > 0 && lastMoveDelta < 0 || distance < 0 && lastMoveDelta > 0) {
				// direction changed: restart the swipe measurement
				lastMoveDelta = distance;
				lastSwipeTime = System.currentTimeMillis();
				downPoint.x = x;
				downPoint.y = y;
			}
			currentPoint.x = x;
			currentPoint.y = y;

			lastTouchPoint.x = x;
			lastTouchPoint.y = y;

			if (returnTrue) {
				return false;
			} else {
				return true;
			}

		}
		return false;
	}

	/**
	 * Runs in this order: detect a quick swipe, settle a refresher, dispatch to the child under
	 * the finger, maybe start a fling, clear the flags, then snap the offset into range. A
	 * consumed refresh release returns early, which keeps its offset beyond the normal range.
	 */
	@Override
	public boolean onEvent(TouchUpEvent event) {
		if (getChildCount() == 0) {
			return false;
		}
		needRedraw = false;
		if (!pendingUpdate) {
			return false;
		}

		touchEndTime = System.currentTimeMillis();
		// With no recorded drag and no child move, more than 10 px of vertical travel within 500
		// ms counts as a swipe.
		if (!needsRedraw && !touchMoved) {
			long timeDiff = touchEndTime - touchStartTime;

			if (Math.abs(event.y - pressPoint.y) > 10 && timeDiff < 500) {
				swipeDetected = true;
			}
		}
		if(hasRefreshHeader && handleRefreshRelease()){
			return true;
		}
		int bx = padding.left;
		int by = scrollOffsetY;
		Rect2 tempRect = new Rect2();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			Size tempSize;
			if(getChildSizeCount() > i) {
				tempSize = getChildSize(i);
			} else {
				tempSize = new Size();
			}
			Point2 position = getPosition(i);
			tempRect.x = position.x + bx;
			tempRect.y = position.y + by;
			tempRect.width = tempSize.width;
			tempRect.height = tempSize.height;

			HtmlView2 child = getChild(i);
			if (!child.isDisplayed()) {
				continue;
			}
			if (tempRect.contains(event.x, event.y)) {
				TouchUpEvent evt = new TouchUpEvent();
				evt.x = event.x - tempRect.x;
				evt.y = event.y - tempRect.y;
				evt.rawX = event.rawX + tempRect.x;
				evt.rawY = event.rawY + tempRect.y;
				evt.pressTask = event.pressTask;
				if (child.onTouchUp(evt)) {
					if (child.propagateFocus(false)) {
						touchMoved = true;
					}
					break;
				}
				// When a child still has a pending gesture and the release lands at or below the
				// screen bottom, or above the child's menuPos.y, the child or its parent, if it is
				// a PullRefreshContainer or BlockView, is reset. Released at the screen bottom, it
				// goes back to 0; otherwise it is lifted to its lowest rest position if it was
				// past it.
				if(child.pendingUpdate
						&& (event.y >= AppConfig2.getInstance().getScreenHeight()
						|| event.y <= child.menuPos.y)){
					if(!(child instanceof PullRefreshContainer) && !(child instanceof BlockView)
							&& child.getParent() != null){
						child = child.getParent();
					}
					if(child instanceof PullRefreshContainer){
						PullRefreshContainer ic = (PullRefreshContainer)child;
						if(event.y >= AppConfig2.getInstance().getScreenHeight()){
							ic.scrollOffsetY = 0;
						}else if(ic.scrollOffsetY < (ic.viewportSize.height - ic.contentSize.height) && 
								ic.viewportSize.height < ic.contentSize.height){
							ic.scrollOffsetY = ic.viewportSize.height - ic.contentSize.height;
						}
						ic.needRedraw = false;
						ic.needsLayout2 = false;
					}else if(child instanceof BlockView){
						BlockView bc = (BlockView)child;
						if(event.y >= AppConfig2.getInstance().getScreenHeight()){
							bc.scrollOffsetY = 0;
						}else if(bc.scrollOffsetY < (bc.viewportSize.height - bc.contentSize.height) && 
								bc.viewportSize.height < bc.contentSize.height){
							bc.scrollOffsetY = bc.viewportSize.height - bc.contentSize.height;
						}
						bc.needRedraw = false;
						bc.needsLayout2 = false;
					}
					this.requestRedraw();
				}
			}
		}

		if (!touchMoved) {
			if (needsRedraw) {
				long ptime = touchEndTime - lastSwipeTime;
				int valueDiff = currentPoint.y - downPoint.y;
				long ttime = touchEndTime - lastMoveTime;
				// Needs the last move within 100 ms of the release, more than 3 px of segment
				// travel, and a segment older than 10 ms. Speed is the segment travel over the
				// whole touch duration, for example 300 px in 250 ms = 1200 px/s, which becomes a
				// velocity of 40 with a divisor of 30.
				if (ttime <= 100 && Math.abs(valueDiff) > 3 && ptime > 10) {
					float speed = (float) (valueDiff * 1000.0)
							/ (touchEndTime - touchStartTime);
					if (Math.abs(speed) >= 100) {
						needRedraw = true;
						scrollVelocity = (int) speed / velocityDivisor;
						needsLayout2 = true;
						flinging = true;
						postFlingFrame();
					}
				}
			} else if (swipeDetected) {
				float speed = (float) ((event.y - pressPoint.y) * 1000.0)
						/ (touchEndTime - touchStartTime);
				// The same 100 px/s minimum applies, but here the travel is measured from the
				// press point.
				if (Math.abs(speed) >= 100) {
					needRedraw = true;
					scrollVelocity = (int) speed / velocityDivisor;
					needsLayout2 = true;
					flinging = true;
					postFlingFrame();
				}
			}
		}

		pendingUpdate = false;
		touchMoved = false;
		needsRedraw = false;
		touchHandled = false;
		swipeDetected = false;

		// This snap runs after a fling has been posted, so the fling starts from an offset inside
		// the range. A page that is busy keeps an offset below the bottom.
		if (viewportSize != null
				&& contentSize != null
				&& viewportSize.width > 0 && viewportSize.height < contentSize.height) {
			if (this.scrollOffsetY < (viewportSize.height - contentSize.height)) {
				if (!getPage().busy) {
					this.scrollOffsetY = viewportSize.height - contentSize.height;
				}
				this.requestRedraw();
			} else if (this.scrollOffsetY > 0) {
				this.scrollOffsetY = 0;
				this.requestRedraw();
			}
		} else {
			if (viewportSize != null
							&& contentSize != null
							&& scrollOffsetY != 0
							&& viewportSize.height >= contentSize.height) {
						scrollOffsetY = 0;
						this.requestRedraw();
			}
		}
		return true;
	}

	/**
	 * Only a form whose first child is checkable gets the hover directly; every other case goes to
	 * the superclass.
	 */
	@Override
	public boolean onHover(HoverEvent event) {
		if (getChildCount() == 0) {
			return false;
		}
		HtmlView2 fNode = getChild(0);
		if(fNode instanceof FormView
				&& fNode.getChildren().size() > 0
				&& ((FormView)fNode).getChild(0) instanceof CheckableNode) {	
			fNode.onHover(event);
		}else {
			return super.onHover(event);
		}
		return true;
	}

	/**
	 * In the checkable case every child is placed at (0, padding.top), stacked on top of the
	 * others. If no checkable child is ready, the first child is made ready when it is checkable,
	 * so one of them can receive touches. Every other case uses the superclass layout.
	 */
	@Override
	public void relayoutChildren(int pan, Context context) {
		if(children.size() > 0 && 
				(children.get(0) instanceof CheckableNode ||
				(children.get(0) instanceof FormView
				&& ((FormView)children.get(0)).children.size() > 0
				&& ((FormView)children.get(0)).getChild(0) instanceof CheckableNode))) {
			
			customLayout = true;
			
			int count = getChildCount();

			if (childPositions != null && !this.dirty) {
				childPositions.clear();
			}

			if (childSizes != null && !this.dirty) {
				childSizes.clear();
			}

			childPositions = new ArrayList<>(count);
			childSizes = new ArrayList<>(count);

			int x = 0;
			int y = 0;
			
			boolean hasReady = false;
			for (int j = 0; j < count; j++) {
				HtmlView2 model = getChild(j);
				if(model != null && model instanceof CheckableNode) {
					if(hasReady || ((CheckableNode) model).isReady()) {
						hasReady = true;
					}else {
						hasReady = false;
					}
				}
				y = padding.top;

				Point2 position = new Point2(x, y);
				addChildPosition(position);
				model.onLayout(pan, -1, -1, -1, context);
				
			}
			
			if(!hasReady) {
				HtmlView2 model = getChild(0);
				if(model != null && model instanceof CheckableNode) {
					((CheckableNode) model).setReady(true);
				}
			}
			
		} else {
			super.relayoutChildren(pan, context);
		}
	}

	/**
	 * Clears the gesture flags but leaves pendingUpdate and needsRedraw as they are.
	 */
	@Override
	public void clearPending() {
		touchMoved = false;
		touchHandled = false;
		needRedraw = false;
		swipeDetected = false;
		needsLayout2 = false;
	}

	/**
	 * Mode 1 scrolls to an absolute position: top, bottom, middle, or minus the distance. Mode 2
	 * scrolls by a relative distance. Mode 0 brings a view into sight: the weight of the view and
	 * its ancestors up to this container is summed as its top, and spacing serves as its height.
	 * Any other mode returns true without scrolling.
	 */
	@Override
	public boolean dispatchFocus(ClickMessage message) {
		boolean result = true;
		if(message.mode == 1){
			if(message.direction == MoveState.MoveUP){
				result = scrollToOffset(0);
			}else if(message.direction == MoveState.MoveDown){
				result = scrollToOffset(viewportSize.height - contentSize.height);
			}else if(message.direction == MoveState.MoveToCenter){
				result = scrollToOffset((viewportSize.height - contentSize.height)/2);
			}else {
				result = scrollToOffset(-message.distance);
			}
		}else if(message.mode == 2){
			result = scrollToOffset(scrollOffsetY - message.distance);
		}else if(message.mode == 0){
			HtmlPage2 page = getPage();
			HtmlView2 node = null;
			if(message.view != null){
				node = message.view;
			}else {
				node = page.findViewById(message.targetId);	
			}
			if(node != null){
				int offset = node.weight;
				HtmlView2 parent = node.getParent();
				while (parent != null && parent != this) {
					offset += parent.weight;
					parent = parent.getParent();
				}
				int scrollTop = offset;
				int offset2 = node.spacing;
				offset = scrollOffsetY + offset;
				// Example below the viewport: a top of 900 at offset -200 is at 700 on screen,
				// beyond a viewport of 400. This gives 300 + 50 spacing = 350 and a new offset of
				// -554, so the view ends 4 px above the bottom. Above the viewport, the view lands
				// 4 px from the top.
				if (offset < 0 || offset >= viewportSize.height) {
					if (offset >= viewportSize.height) {
						 scrollTop = offset - viewportSize.height;
						 if(offset2 >= viewportSize.height){
							 offset2 = scrollTop + viewportSize.height;
						 }else {
							 offset2 += scrollTop;
						 }
						 result = scrollToOffset(scrollOffsetY - offset2 - 4);
					}else{
						offset = 0 - offset;
						offset = scrollOffsetY + offset + 4;
						result = scrollToOffset(offset);
					}
				} else if (offset + offset2 > viewportSize.height) {
					scrollTop = offset - viewportSize.height;
					if(offset2 >= viewportSize.height){
						 offset2 = scrollTop + viewportSize.height;
					 }else {
						 offset2 += scrollTop;
					 }
					result = scrollToOffset(scrollOffsetY - offset2);
				}
			}
		}
		return result;
	}

	/**
	 * The refreshers are released after the superclass and then dropped, so later drawRefreshers
	 * calls skip them until the next layout finds them again.
	 */
	@Override
	public void release() {
		super.release();
		if (topRefresher != null)
			topRefresher.release();
		if (bottomRefresher != null)
			bottomRefresher.release();
		topRefresher = null;
		bottomRefresher = null;
	}
	
	/**
	 * Applies the same rest offsets as the first two cases of handleRefreshRelease, without
	 * clearing flags or asking for a redraw. It does nothing when neither refresher is refreshing.
	 */
	public void restoreRefreshOffset(){
		if (topRefresher != null && topRefresher.state == RefreshState.State_Refresh) {
			scrollOffsetY = topRefresher.refreshHeight;
		} else if (bottomRefresher != null
				&& bottomRefresher.state == RefreshState.State_Refresh) {
			if(contentSize.height > viewportSize.height){
				scrollOffsetY = viewportSize.height - contentSize.height - bottomRefresher.refreshHeight;
			} else {
				scrollOffsetY = - bottomRefresher.refreshHeight - padding.top - padding.bottom;
			}
		}
	}	
	/**
	 * Clamps into the range from viewport minus content up to 0, so refresher offsets cannot be
	 * reached this way. Example with 400 and 1000: 50 becomes 0 and -900 becomes -600. It returns
	 * false, changing nothing, when there are no children or the content fits. Otherwise it posts
	 * a ScrollUpdateTask to the main handler.
	 */
	public boolean scrollToOffset(int offset){
		if (getChildCount() == 0) {
			return false;
		}
		if (viewportSize != null
				&& contentSize != null
				&& viewportSize.width > 0
				&& viewportSize.height < contentSize.height) {
			scrollOffsetY = offset;
			scrollOffsetY = scrollOffsetY > 0 ? 0 : scrollOffsetY;
			scrollOffsetY = scrollOffsetY < (viewportSize.height - contentSize.height) ? (viewportSize.height - contentSize.height) : scrollOffsetY;
			AppUtil.mainHandler.post(new ScrollUpdateTask(this));
			return true;
		}	
		return false;
	}

	// ---- State and members the container's code uses.

	/** Widths of the top and bottom borders drawn around the background image. */
	public int borderWidth;
	public int borderHeight;
	/** The container's children were laid out by a script rather than by the container. */
	public boolean customLayout;
	/** A drag of the content started. */
	public boolean dragStarted;
	/** A sideways swipe was seen during the current touch. */
	public boolean swipeDetected;
	/** Bottom limits of focus and hover moves, the viewport height. */
	public int focusIndex;
	public int hoverIndex;
	/** A scroll bar is drawn while the content scrolls. */
	public boolean showScrollbar = true;
	/** The part of the container's content currently visible. */
	public Rect2 visibleRect = new Rect2();

	/** Stops the fling of the given container where it is. */
	public void cancelFling(PullRefreshContainer2 scroller) {
		scroller.scrollVelocity = 0;
		scroller.scrolling = false;
	}

	/** Starts the html that inserted content is added to from the container's own content. */
	public void initPopupTarget() {
		popupTarget = getInnerHtml();
	}

	/** Marks every child to be measured and drawn again. */
	public void invalidateChildren() {
		markChildrenDirty();
	}
}
