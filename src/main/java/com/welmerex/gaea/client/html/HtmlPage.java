/*
 * Groups up to three HtmlPage2 pages (main, left and right) into one page that shows one of them
 * at a time, chosen by activeSide (0 main, 1 left, 2 right). Most input, lifecycle and query calls
 * go only to the shown page, and while a side page is shown, events aimed at the main page are
 * answered true without reaching any page. loadPage reads a layout document whose children name
 * the pages and their sources. Local sources are read from files and parsed through loadPages;
 * remote ones are sent as a PageRequest whose response comes back through handleEvent and also
 * ends in loadPages. Horizontal drags recorded in onTouchMove, and side switches asked for while a
 * side page is still loading, become open, close or switch tasks posted to AppUtil.handler.
 */
package com.welmerex.gaea.client.html;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.AppOpenRequest;
import com.welmerex.gaea.client.core.event.BackPressEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.ClickEvent;
import com.welmerex.gaea.client.core.event.ClickEvent2;
import com.welmerex.gaea.client.core.event.ClosePageRequest;
import com.welmerex.gaea.client.core.event.HoverEvent;
import com.welmerex.gaea.client.core.event.KeyDownEvent;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.NetResponse;
import com.welmerex.gaea.client.core.event.PageRequest;
import com.welmerex.gaea.client.core.event.PressEvent;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.HtmlParser;
import com.welmerex.gaea.client.html.style.StyleAttributes;
import com.welmerex.gaea.client.html.view.MapViewHolder;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.view.ViewPageCallback;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.ViewManager;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends HtmlPage2 so the group can stand where a single page is expected. mainPage, leftPage,
 * rightPage, activeSide, parser, openMode and the shared settings copied into each sub-page are
 * inherited fields.
 */
public class HtmlPage extends HtmlPage2 {

	/**
	 * Both start at -1 and are set by loadPage or the setters. viewWidth is the reference each
	 * page's width spec is resolved against in loadPages, and viewHeight is the height every
	 * sub-page is loaded and sized with.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Used as the main page's content when loadPage finds a remote main source; when null or
	 * empty, loadMainPage is given the layout's own url instead.
	 */
	private String initialUrl;
	public Rect2 params;
	/**
	 * Code from the last closePage call; a value of 4 also deactivates the side page being closed.
	 */
	int closeCode;
	public boolean exiting;
	/**
	 * Set by onTouchMove when a drag the page did not consume passes the threshold, and cleared at
	 * the end of every onTouchUp, so each gesture decides its own swipe. swipeToLeft means the
	 * finger moved right, and it is the flag that opens the left page.
	 */
	boolean swipeToRight;
	boolean swipeToLeft;
	/**
	 * True from the start of a left page load until loadPages finishes it. While true,
	 * requestLeftSwitch only sets leftPending, and loadPages then runs the deferred
	 * switchToLeft(1). The right pair works the same way.
	 */
	private boolean leftBusy;
	private boolean leftPending;
	private boolean rightBusy;
	private boolean rightPending;
	boolean pending;
	/**
	 * Runs TimerTick once per second on the Timer's own background thread. startTimer replaces the
	 * timer and task together, and stopTimer2 sets both to null.
	 */
	Timer timer;
	TimerTask timerTask;
	int timerPeriod;

	/**
	 * Nothing is parsed here. loadPage must run with a parsed layout first, because loadPages
	 * returns early while parser is null.
	 */
	public HtmlPage(Context context, String appId, String appName, String appVersion, String url) {
		this.params = new Rect2();
		this.exiting = false;
		this.swipeToRight = false;
		this.swipeToLeft = false;
		this.pending = false;
		this.timerPeriod = 1000;
		this.activeSide = 0;
		this.layoutFlags = 31;
		this.viewWidth = -1;
		this.viewHeight = -1;
		this.context = context;
		this.leftBusy = false;
		this.leftPending = false;
		this.rightBusy = false;
		this.rightPending = false;
		this.initialUrl = url;
		// An empty appId takes the appId of the current page stack from page manager 0, so a page
		// opened without an id stays in the current app.
		if (appId == null || appId.length() == 0) {
			PageManager pageManager = (PageManager) MessageDispatcher.getInstance().getManager(0);
			PageStack pageStack = pageManager.currentStack();
			if (pageStack != null) {
				this.appId = pageStack.appId;
			}
		}
		// Falls back to the argument when no stack supplied an id; with an empty argument and no
		// current stack, appId stays equal to that empty or null argument.
		if (this.appId == null) {
			this.appId = appId;
		}
		// hostId is appId followed by the unpadded hour of day, minute and second (Calendar fields
		// 11, 12 and 13). For example, appId "news" at 9:05:07 gives "news957". loadIntoPage sends
		// it as the request timestamp.
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(11);
		int minute = calendar.get(12);
		int second = calendar.get(13);
		this.hostId = this.appId + hour + minute + second;
		// source and content are passed to every HtmlPage2 the group creates. content is also the
		// version given to buildUrl and the request's appVersion.
		this.source = appName;
		this.content = appVersion;
		this.pageMode = 1;
		this.callback = null;
		// These empty strings make the length checks in loadIntoPage leave out the charset,
		// pushidentifier and channelid request attributes until they are set.
		this.charset = "";
		this.pushIdentifier = "";
		this.channelId = "";
		this.extra = "";
		HtmlPage2.initStatics();
	}

	/** The width the group's pages are laid out in. */
	public int getPageWidth() {
		return this.viewWidth;
	}

	public void setPageWidth(int width) {
		this.viewWidth = width;
	}

	public void setPageHeight(int height) {
		this.viewHeight = height;
	}

	/** The page of the group that is shown: main, left or right by activeSide. */
	public HtmlPage2 getActivePage() {
		switch (this.activeSide) {
		case 1:
			return this.leftPage;
		case 2:
			return this.rightPage;
		default:
			return this.mainPage;
		}
	}

	private void clearPending() {
	}

	/**
	 * Goes only to the shown page; returns false when that page does not exist.
	 */
	@Override
	public boolean handleLoad(ClosePageRequest request) {
		boolean result = false;
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				result = this.mainPage.handleLoad(request);
			}
			break;
		case 1:
			if (this.leftPage != null) {
				result = this.leftPage.handleLoad(request);
			}
			break;
		case 2:
			if (this.rightPage != null) {
				result = this.rightPage.handleLoad(request);
			}
			break;
		}
		return result;
	}

	@Override
	public boolean handleFocus(HoverEvent event) {
		// The last touch position is recorded before forwarding, even when the event is then
		// answered without reaching a page.
		this.touchLast.x = event.x;
		this.touchLast.y = event.y;
		boolean result = false;
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				result = this.mainPage.handleFocus(event);
			}
			break;
		case 1:
			if (this.mainPage == null || this.leftPage == null) {
				break;
			}
			// While a side page is shown, an event whose page is named "main" counts as handled
			// without calling any page, so the main page under a side page gets no input. If the
			// main page or the side page is missing, the result is false.
			if (event.page != null && event.page.pageName.equals("main")) {
				result = true;
			} else {
				result = this.leftPage.handleFocus(event);
			}
			break;
		case 2:
			if (this.mainPage == null || this.rightPage == null) {
				break;
			}
			if (event.page != null && event.page.pageName.equals("main")) {
				result = true;
			} else {
				result = this.rightPage.handleFocus(event);
			}
			break;
		}
		return result;
	}

	/**
	 * Unlike handleFocus, key-down events reach the shown page with no filtering by page name.
	 */
	@Override
	public boolean handleInput(KeyDownEvent event) {
		boolean result = false;
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				result = this.mainPage.handleInput(event);
			}
			break;
		case 1:
			if (this.leftPage != null) {
				result = this.leftPage.handleInput(event);
			}
			break;
		case 2:
			if (this.rightPage != null) {
				result = this.rightPage.handleInput(event);
			}
			break;
		}
		return result;
	}

	@Override
	public boolean handleSelect(KeyUpEvent event) {
		boolean result = false;
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				result = this.mainPage.handleSelect(event);
			}
			break;
		case 1:
			if (this.mainPage == null || this.leftPage == null) {
				break;
			}
			if (event.page != null && event.page.pageName.equals("main")) {
				result = true;
			} else {
				result = this.leftPage.handleSelect(event);
			}
			break;
		case 2:
			if (this.mainPage == null || this.rightPage == null) {
				break;
			}
			if (event.page != null && event.page.pageName.equals("main")) {
				result = true;
			} else {
				result = this.rightPage.handleSelect(event);
			}
			break;
		}
		return result;
	}

	/**
	 * Touches go to the shown page with no filtering of main-page events.
	 */
	@Override
	public boolean handleTouch(ClickEvent event, Context context) {
		boolean result = false;
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				result = this.mainPage.handleTouch(event, context);
			}
			break;
		case 1:
			if (this.leftPage != null) {
				result = this.leftPage.handleTouch(event, context);
			}
			break;
		case 2:
			if (this.rightPage != null) {
				result = this.rightPage.handleTouch(event, context);
			}
			break;
		}
		return result;
	}

	@Override
	public boolean handleTouchEnd(KeyEvent2 event, Context context) {
		boolean result = false;
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				result = this.mainPage.handleTouchEnd(event, context);
			}
			break;
		case 1:
			if (this.leftPage != null) {
				result = this.leftPage.handleTouchEnd(event, context);
			}
			break;
		case 2:
			if (this.rightPage != null) {
				result = this.rightPage.handleTouchEnd(event, context);
			}
			break;
		}
		return result;
	}

	@Override
	public boolean handleRequest(ActionEvent event) {
		// Any event that is not a ClickEvent2 throws ClassCastException here. Clicks reach the
		// pages through handleClick2 and follow the same main-page filtering as handleFocus.
		ClickEvent2 event2 = (ClickEvent2) event;
		boolean result = false;
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				result = this.mainPage.handleClick2(event2);
			}
			break;
		case 1:
			if (this.mainPage == null || this.leftPage == null) {
				break;
			}
			if (event2.page != null && event2.page.pageName.equals("main")) {
				result = true;
			} else {
				result = this.leftPage.handleClick2(event2);
			}
			break;
		case 2:
			if (this.mainPage == null || this.rightPage == null) {
				break;
			}
			if (event2.page != null && event2.page.pageName.equals("main")) {
				result = true;
			} else {
				result = this.rightPage.handleClick2(event2);
			}
			break;
		}
		return result;
	}

	@Override
	public boolean handleAction(ActionEvent event) {
		// Any event that is not an AppOpenRequest throws ClassCastException. While a side page is
		// shown, requests from the main page are answered true without opening anything.
		AppOpenRequest request = (AppOpenRequest) event;
		boolean result = false;
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				result = this.mainPage.handleAppOpen(request);
			}
			break;
		case 1:
			if (this.mainPage == null || this.leftPage == null) {
				break;
			}
			if (request.page != null && request.page.pageName.equals("main")) {
				result = true;
			} else {
				result = this.leftPage.handleAppOpen(request);
			}
			break;
		case 2:
			if (this.mainPage == null || this.rightPage == null) {
				break;
			}
			if (request.page != null && request.page.pageName.equals("main")) {
				result = true;
			} else {
				result = this.rightPage.handleAppOpen(request);
			}
			break;
		}
		return result;
	}

	/**
	 * Follows the same main-page filtering as handleFocus.
	 */
	@Override
	public boolean handleScroll(PressEvent event) {
		boolean result = false;
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				result = this.mainPage.handleScroll(event);
			}
			break;
		case 1:
			if (this.mainPage == null || this.leftPage == null) {
				break;
			}
			if (event.page != null && event.page.pageName.equals("main")) {
				result = true;
			} else {
				result = this.leftPage.handleScroll(event);
			}
			break;
		case 2:
			if (this.mainPage == null || this.rightPage == null) {
				break;
			}
			if (event.page != null && event.page.pageName.equals("main")) {
				result = true;
			} else {
				result = this.rightPage.handleScroll(event);
			}
			break;
		}
		return result;
	}

	@Override
	public boolean onTouchDown(TouchDownEvent event) {
		// touchStart is the point onTouchMove measures swipe distance from. It is recorded before
		// forwarding so that even a swallowed press starts a fresh gesture.
		this.touchStart.x = event.x;
		this.touchStart.y = event.y;
		boolean result = false;
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				result = this.mainPage.handleDrag(event);
			}
			break;
		case 1:
			if (this.mainPage == null || this.leftPage == null) {
				break;
			}
			if (event.page != null && event.page.pageName.equals("main")) {
				result = true;
			} else {
				result = this.leftPage.handleDrag(event);
			}
			break;
		case 2:
			if (this.mainPage == null || this.rightPage == null) {
				break;
			}
			if (event.page != null && event.page.pageName.equals("main")) {
				result = true;
			} else {
				result = this.rightPage.handleDrag(event);
			}
			break;
		}
		return result;
	}

	@Override
	public boolean onTouchMove(TouchMoveEvent event) {
		boolean result = false;
		// While touchLocked is set, nothing is recorded or forwarded and false is returned.
		if (!this.touchLocked) {
			this.touchLast.x = event.x;
			this.touchLast.y = event.y;
			boolean swipeEvent = false;
			switch (this.activeSide) {
			case 0:
				if (this.mainPage != null) {
					this.clearPending();
					swipeEvent = this.mainPage.handleSwipe(event);
				}
				break;
			case 1:
				if (this.mainPage == null || this.leftPage == null) {
					break;
				}
				// Returns at once, which also skips the swipe detection below for moves that start
				// on the main page behind a side page.
				if (event.page != null && event.page.pageName.equals("main")) {
					return true;
				}
				this.clearPending();
				swipeEvent = this.leftPage.handleSwipe(event);
				break;
			case 2:
				if (this.mainPage == null || this.rightPage == null) {
					break;
				}
				if (event.page != null && event.page.pageName.equals("main")) {
					return true;
				}
				this.clearPending();
				swipeEvent = this.rightPage.handleSwipe(event);
				break;
			}
			// a horizontal drag of more than 30dp not consumed by the page counts as a side swipe
			if (this.swipeEnabled && this.mainPage != null && !this.mainPage.fixedHeader) {
				// Example: a drag from (100, 400) to (300, 420) gives xDiff 200 and yDiff 20, so
				// it is mostly horizontal. If dpToPx(30) is 90, then 200 > 90 sets swipeToLeft. A
				// drag from x 100 to x 0 gives xDiff -100 and sets swipeToRight instead. A page
				// that consumed the move suppresses both.
				int xDiff = event.x - this.touchStart.x;
				int yDiff = event.y - this.touchStart.y;
				if (!swipeEvent) {
					if (Math.abs(yDiff) < Math.abs(xDiff)) {
						if (xDiff > 0 && xDiff > AppUtil.dpToPx(30)) {
							this.swipeToLeft = true;
						} else if (xDiff < 0 && Math.abs(xDiff) > AppUtil.dpToPx(30)) {
							this.swipeToRight = true;
						}
					}
				}
			}
			// Returns the page's own answer, not whether a swipe was flagged.
			result = swipeEvent;
		}
		return result;
	}

	@Override
	public boolean onTouchUp(TouchUpEvent event) {
		boolean result = false;
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				// The main page gets the fling first. A flagged swipe then opens a side page that
				// exists, with swipeToRight checked before swipeToLeft.
				result = this.mainPage.handleFling(event);
			}
			if (this.swipeToRight && this.rightPage != null) {
				this.clearPending();
				AppUtil.handler.post(new RightSwipeOpenTask(this));
			} else if (this.swipeToLeft && this.leftPage != null) {
				this.clearPending();
				AppUtil.handler.post(new LeftSwipeOpenTask(this));
			}
			break;
		case 1:
			if (this.mainPage != null && this.leftPage != null) {
				// Releasing on the main page while the left side is shown goes through
				// checkRightSwitch, which here falls to checkLeftSwitch and posts a LeftCloseTask;
				// the result is false.
				if (event.page != null && event.page.pageName.equals("main")) {
					this.checkRightSwitch();
					result = false;
				} else {
					result = this.leftPage.handleFling(event);
				}
			}
			// A swipe with the finger moving left closes the left page, whatever the page answered
			// for the fling.
			if (this.swipeToRight) {
				this.clearPending();
				AppUtil.handler.post(new LeftSwipeCloseTask(this));
			}
			break;
		case 2:
			if (this.mainPage != null && this.rightPage != null) {
				if (event.page != null && event.page.pageName.equals("main")) {
					this.checkRightSwitch();
					result = false;
				} else {
					result = this.rightPage.handleFling(event);
				}
			}
			// A swipe with the finger moving right closes the right page.
			if (this.swipeToLeft) {
				this.clearPending();
				AppUtil.handler.post(new RightSwipeCloseTask(this));
			}
			break;
		}
		// Both flags are cleared on every release, so a swipe never carries over into the next
		// gesture.
		this.swipeToRight = false;
		this.swipeToLeft = false;
		return result;
	}

	@Override
	public void applyToCurrent(int event, boolean background) {
		// The code and background flag go only to the shown page.
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				this.mainPage.applyToCurrent(event, background);
			}
			break;
		case 1:
			if (this.leftPage != null) {
				this.leftPage.applyToCurrent(event, background);
			}
			break;
		case 2:
			if (this.rightPage != null) {
				this.rightPage.applyToCurrent(event, background);
			}
			break;
		}
	}

	@Override
	public void attachContext(Context context) {
		// Every existing sub-page gets the new context, whichever side is shown.
		if (this.leftPage != null) {
			this.leftPage.attachContext(context);
		}
		if (this.mainPage != null) {
			this.mainPage.attachContext(context);
		}
		if (this.rightPage != null) {
			this.rightPage.attachContext(context);
		}
	}

	/**
	 * Whatever background value the caller passes, the shown page always receives false.
	 */
	@Override
	public void setPageActive(boolean event, boolean background) {
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				this.mainPage.setPageActive(event, false);
			}
			break;
		case 1:
			if (this.leftPage != null) {
				this.leftPage.setPageActive(event, false);
			}
			break;
		case 2:
			if (this.rightPage != null) {
				this.rightPage.setPageActive(event, false);
			}
			break;
		}
	}

	@Override
	public void onDestroy2() {
		// The group's own teardown runs first, then that of each existing sub-page.
		super.onDestroy2();
		if (this.mainPage != null) {
			this.mainPage.onDestroy2();
		}
		if (this.leftPage != null) {
			this.leftPage.onDestroy2();
		}
		if (this.rightPage != null) {
			this.rightPage.onDestroy2();
		}
	}

	@Override
	public void dispose() {
		// The timer is stopped first so no further TimerTick runs while the pages are being
		// released. After the pages are set to null, every forwarding method finds no page and
		// does nothing.
		this.stopTimer2();
		if (this.mainPage != null) {
			this.mainPage.dispose();
		}
		if (this.leftPage != null) {
			this.leftPage.dispose();
		}
		if (this.rightPage != null) {
			this.rightPage.dispose();
		}
		if (this.leftPage != null) {
			this.leftPage.dispose();
		}
		this.leftPage = null;
		if (this.mainPage != null) {
			this.mainPage.dispose();
		}
		this.mainPage = null;
		if (this.rightPage != null) {
			this.rightPage.dispose();
		}
		this.rightPage = null;
		this.attachedView = null;
	}

	private void postUpdateEvent() {
		// A BackPressEvent that names the whole group and has force set, sent through GaeaManager.
		// Explicit loads send it; showLeftPage and showRightPage skip it during startup loading.
		BackPressEvent event = new BackPressEvent();
		event.data = null;
		event.page = this;
		event.force = true;
		GaeaManager.getInstance().dispatchEvent(event);
	}

	/**
	 * True when at least one existing sub-page has a non-empty timerAction or timerTarget. Null
	 * and empty strings count as absent, so a group with no such values never starts the timer.
	 */
	private boolean hasAnyUrl() {
		return (this.mainPage != null
				&& ((this.mainPage.timerAction != null && this.mainPage.timerAction.length() > 0) || (this.mainPage.timerTarget != null && this.mainPage.timerTarget
						.length() > 0)))
				|| (this.leftPage != null
						&& ((this.leftPage.timerAction != null && this.leftPage.timerAction.length() > 0) || (this.leftPage.timerTarget != null && this.leftPage.timerTarget
								.length() > 0)))
				|| (this.rightPage != null
						&& ((this.rightPage.timerAction != null && this.rightPage.timerAction.length() > 0) || (this.rightPage.timerTarget != null && this.rightPage.timerTarget
								.length() > 0)));
	}

	@Override
	public boolean handleEvent(ActionEvent event, Context context) {
		// Only event type 45 is acted on, as a NetResponse; every event, handled or not, returns
		// true.
		switch (event.getType()) {
		case 45:
			NetResponse response = (NetResponse) event;
			String data = "";
			String contentType = response.headers.getHeader("content-type");
			// The body is decoded as GBK when the content-type header contains "gbk" after its
			// first character, for example "text/html; charset=gbk"; otherwise the platform
			// default charset is used. If the GBK decoding throws, data stays empty and loadPages
			// receives "".
			if (contentType != null && contentType.length() > 0 && contentType.indexOf("gbk") > 0) {
				try {
					data = new String(response.body, "gbk");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				data = new String(response.body);
			}
			// The response's page name decides which page is rebuilt; loadIntoPage sets that page
			// to the target sub-page. A missing page or empty name means main. Mode 7 is not 5, so
			// the rebuilt page also starts refreshing.
			String pageName = "main";
			if (response.page != null && response.page.pageName.length() > 0) {
				pageName = response.page.pageName;
			}
			this.loadPages(pageName, data, 7);
			// The event goes to the page that was reloaded, and falls back to mainPage when the
			// name is unknown or that side page does not exist.
			if (pageName.equals("right") && this.rightPage != null) {
				this.broadcastPageEvent(this.rightPage);
			} else if (pageName.equals("left") && this.leftPage != null) {
				this.broadcastPageEvent(this.leftPage);
			} else {
				this.broadcastPageEvent(this.mainPage);
			}
			break;
		}
		return true;
	}

	private void broadcastPageEvent(HtmlPage2 page) {
		// Each view callback and map holder is detached before the event is sent, and null entries
		// are skipped. A null page still causes a BackPressEvent whose page is null to be sent.
		if (page != null && page.getViewCallbacks() != null) {
			List<ViewPageCallback> callbacks = (List<ViewPageCallback>) page.getViewCallbacks();
			for (ViewPageCallback callback : callbacks) {
				if (callback != null) {
					callback.onDetached();
				}
			}
		}
		if (page != null && page.getMapViews() != null) {
			List<MapViewHolder> mapList = (List<MapViewHolder>) page.getMapViews();
			for (MapViewHolder mapView : mapList) {
				if (mapView != null) {
					mapView.onDetached();
				}
			}
		}
		BackPressEvent event = new BackPressEvent();
		event.data = null;
		event.page = page;
		GaeaManager.getInstance().dispatchEvent(event);
	}

	@Override
	public void onPause() {
		// Only the shown page is paused; hidden side pages keep their state.
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				this.mainPage.onPause();
			}
			break;
		case 1:
			if (this.leftPage != null) {
				this.leftPage.onPause();
			}
			break;
		case 2:
			if (this.rightPage != null) {
				this.rightPage.onPause();
			}
			break;
		}
	}

	@Override
	public void onResume() {
		// Only the shown page is resumed.
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				this.mainPage.onResume();
			}
			break;
		case 1:
			if (this.leftPage != null) {
				this.leftPage.onResume();
			}
			break;
		case 2:
			if (this.rightPage != null) {
				this.rightPage.onResume();
			}
			break;
		}
	}

	@Override
	public void onShow() {
		// The cases fall through on purpose in effect: activeSide 1 shows left, main and right; 0
		// shows main and right; 2 shows only right; any other value shows none.
		switch (this.activeSide) {
		case 1:
			if (this.leftPage != null) {
				this.leftPage.onShow();
			}
		case 0:
			if (this.mainPage != null) {
				this.mainPage.onShow();
			}
		case 2:
			if (this.rightPage != null) {
				this.rightPage.onShow();
			}
			break;
		}
	}

	@Override
	public void onHide() {
		// Falls through like onShow: 1 hides all three pages, 0 hides main and right, 2 hides
		// right only.
		switch (this.activeSide) {
		case 1:
			if (this.leftPage != null) {
				this.leftPage.onHide();
			}
		case 0:
			if (this.mainPage != null) {
				this.mainPage.onHide();
			}
		case 2:
			if (this.rightPage != null) {
				this.rightPage.onHide();
			}
			break;
		}
	}

	@Override
	public void startRefresh(boolean restart) {
		// The group timer starts only when some page has a timer action or target. Each existing
		// page is then started with true, whatever restart was passed.
		if (this.hasAnyUrl()) {
			this.startTimer();
		}
		if (this.mainPage != null) {
			this.mainPage.startRefresh(true);
		}
		if (this.leftPage != null) {
			this.leftPage.startRefresh(true);
		}
		if (this.rightPage != null) {
			this.rightPage.startRefresh(true);
		}
	}

	private void startTimer() {
		try {
			// The old timer and task are cancelled first, so repeated calls never leave two
			// tickers running. A cancelled Timer cannot schedule again, so a new one is always
			// made. The first tick comes at once, then one every 1000 ms.
			if (this.timer != null) {
				this.timer.purge();
				this.timer.cancel();
			}
			if (this.timerTask != null) {
				this.timerTask.cancel();
			}
			this.timer = new Timer();
			this.timerTask = new TimerTick(this);
			this.timer.schedule(this.timerTask, 0L, 1000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopTimer2() {
		try {
			if (this.timer != null) {
				this.timer.purge();
				this.timer.cancel();
			}
			if (this.timerTask != null) {
				this.timerTask.cancel();
			}
			// Clearing both fields lets the next startTimer build a fresh pair. With no timer
			// running, the call only sets fields that are already null.
			this.timer = null;
			this.timerTask = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pauseAll() {
		// Pauses all existing sub-pages, not just the shown one.
		if (this.leftPage != null) {
			this.leftPage.pauseAll();
		}
		if (this.mainPage != null) {
			this.mainPage.pauseAll();
		}
		if (this.rightPage != null) {
			this.rightPage.pauseAll();
		}
	}

	@Override
	public ScreenView getScreenView() {
		ScreenView view = null;
		try {
			switch (this.activeSide) {
			// With left shown but no leftPage, the case falls into main and returns the main
			// page's view. With right shown and no rightPage, it returns null. An exception is
			// logged and also gives null.
			case 1:
				if (this.leftPage != null) {
					view = this.leftPage.getScreenView();
					break;
				}
			case 0:
				if (this.mainPage != null) {
					view = this.mainPage.getScreenView();
				}
				break;
			case 2:
				if (this.rightPage != null) {
					view = this.rightPage.getScreenView();
				}
				break;
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onActivate(): " + e.getMessage());
		}
		return view;
	}

	@Override
	public HtmlParser getCurrentView() {
		HtmlParser view = null;
		switch (this.activeSide) {
		// Falls through in order: a missing left page gives main's parser, and a missing main page
		// gives right's. Only the right case can end with null.
		case 1:
			if (this.leftPage != null) {
				view = this.leftPage.getCurrentView();
				break;
			}
		case 0:
			if (this.mainPage != null) {
				view = this.mainPage.getCurrentView();
				break;
			}
		case 2:
			if (this.rightPage != null) {
				view = this.rightPage.getCurrentView();
			}
			break;
		}
		return view;
	}

	@Override
	public void activateCurrent() {
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				this.mainPage.activateCurrent();
			}
			break;
		case 1:
			if (this.leftPage != null) {
				this.leftPage.activateCurrent();
			}
			break;
		case 2:
			if (this.rightPage != null) {
				this.rightPage.activateCurrent();
			}
			break;
		}
	}

	@Override
	public void onActivate2() {
		// Exceptions from the page are logged rather than thrown, so a failing page does not break
		// the caller.
		try {
			switch (this.activeSide) {
			case 0:
				if (this.mainPage != null) {
					this.mainPage.onActivate2();
				}
				break;
			case 1:
				if (this.leftPage != null) {
					this.leftPage.onActivate2();
				}
				break;
			case 2:
				if (this.rightPage != null) {
					this.rightPage.onActivate2();
				}
				break;
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onActivate(): " + e.getMessage());
		}
	}

	@Override
	public void onDeactivate() {
		// As in onActivate2, page exceptions are logged and swallowed.
		try {
			switch (this.activeSide) {
			case 0:
				if (this.mainPage != null) {
					this.mainPage.onDeactivate();
				}
				break;
			case 1:
				if (this.leftPage != null) {
					this.leftPage.onDeactivate();
				}
				break;
			case 2:
				if (this.rightPage != null) {
					this.rightPage.onDeactivate();
				}
				break;
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onActivate(): " + e.getMessage());
		}
	}

	private void suspendPage(String page) {
		// If the named page is the one shown, it is first deactivated and then destroyed;
		// otherwise it is only destroyed. An unknown name or a missing page does nothing.
		// loadPages calls this before rebuilding a page.
		if (page.equals("main") && this.mainPage != null) {
			if (this.activeSide == 0) {
				this.mainPage.setPageActive(false, false);
				this.mainPage.onDestroy2();
			} else {
				this.mainPage.onDestroy2();
			}
		} else if (page.equals("left") && this.leftPage != null) {
			if (this.activeSide == 1) {
				this.leftPage.setPageActive(false, false);
				this.leftPage.onDestroy2();
			} else {
				this.leftPage.onDestroy2();
			}
		} else if (page.equals("right") && this.rightPage != null) {
			if (this.activeSide == 2) {
				this.rightPage.setPageActive(false, false);
				this.rightPage.onDestroy2();
			} else {
				this.rightPage.onDestroy2();
			}
		}
	}

	/**
	 * The group paints nothing itself here.
	 */
	@Override
	public void onPageData(Painter painter, Rect2 clip, Context context, Callback callback) {
	}

	@Override
	public boolean loadPage(HtmlParser parser, boolean activate, Context context, int width, int height) {
		// Size is stored before the root check, so a layout with no root still updates viewWidth
		// and viewHeight.
		this.viewWidth = width;
		this.viewHeight = height;
		HtmlNode node = parser.getRoot();
		if (node == null) {
			return false;
		}
		this.parser = parser;
		AttrMap attr = node.getAttributes();
		if (attr != null) {
			// Attribute 663 picks openMode by enum constant name, with "push" as the default. A
			// name not in OpenMode throws IllegalArgumentException, which is caught and leaves
			// openMode unchanged. OpenMode.pop makes side switches suspend the main page.
			String openType = attr.getString(663, "push");
			try {
				this.openMode = OpenMode.valueOf(openType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			HtmlNode tmp = node.getChild(i);
			String url = tmp.getAttributes().getString(253, "");
			String target = tmp.getName();
			boolean isUrl = url.startsWith("http") || url.startsWith("ftp://") || url.startsWith("sftp://")
					|| url.startsWith("cache@");
			if (target.equalsIgnoreCase("main")) {
				if (!isUrl) {
					// A local main source is resolved with the app id, version, push identifier
					// and settings, then read and parsed with mode 5, which leaves out
					// startRefresh and applyToCurrent.
					String url2 = AppUtil.buildUrl(this.appId, url, this.content, this.pushIdentifier, this.settings);
					if (this.mainPage == null) {
						this.mainPage = new HtmlPage2(this.appId, this.source, this.content);
						this.mainPage.pageName = "main";
						if (this.dataSource != null) {
							this.mainPage.dataSource = this.dataSource;
						}
						this.mainPage.extra = this.extra;
						if (this.listener != null) {
							this.mainPage.listener = this.listener;
						}
						if (this.callback != null) {
							this.mainPage.callback = this.callback;
						}
						if (this.resourceCache != null) {
							this.mainPage.resourceCache = this.resourceCache;
						}
						this.mainPage.settings = this.settings;
					}
					this.loadPages(target, FileUtil.readFile(url2, GaeaManager.getAppContext()), 5);
				} else {
					if (this.mainPage == null) {
						this.mainPage = new HtmlPage2(this.appId, this.source, this.content);
						this.mainPage.pageName = "main";
						if (this.dataSource != null) {
							this.mainPage.dataSource = this.dataSource;
						}
						this.mainPage.extra = this.extra;
						if (this.listener != null) {
							this.mainPage.listener = this.listener;
						}
						if (this.callback != null) {
							this.mainPage.callback = this.callback;
						}
						if (this.resourceCache != null) {
							this.mainPage.resourceCache = this.resourceCache;
						}
						this.mainPage.settings = this.settings;
					}
					// For a remote main source, a non-empty initialUrl is passed to loadPages as
					// the page text itself. Otherwise loadMainPage fetches or reads the layout's
					// url.
					if (this.initialUrl != null && this.initialUrl.length() > 0) {
						this.loadPages(target, this.initialUrl, 5);
					} else {
						this.loadMainPage(url, 5);
					}
				}
			} else if (target.equalsIgnoreCase("left")) {
				// Side pages load with startup set to true, so loading the layout sends no
				// postUpdateEvent for them.
				this.showLeftPage(url, true, 5);
			} else if (target.equalsIgnoreCase("right")) {
				this.showRightPage(url, true, 5);
			}
		}
		return true;
	}

	public void loadLeftPage(String url) {
		// leftBusy is set before loading so that a switch asked for meanwhile is deferred.
		// loadPageAt passes url to loadPages as the content text, and loadPages clears the flag at
		// its end.
		this.leftBusy = true;
		this.loadPageAt(this.leftPage, "left", url, 6);
		this.broadcastPageEvent(this.leftPage);
		this.postUpdateEvent();
	}

	public void loadRightPage(String url) {
		// Same as loadLeftPage, for the right page and rightBusy.
		this.rightBusy = true;
		this.loadPageAt(this.rightPage, "right", url, 6);
		this.broadcastPageEvent(this.rightPage);
		this.postUpdateEvent();
	}

	@Override
	public void refreshCurrent() {
		// Only the shown page is refreshed.
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				this.mainPage.refreshCurrent();
			}
			break;
		case 1:
			if (this.leftPage != null) {
				this.leftPage.refreshCurrent();
			}
			break;
		case 2:
			if (this.rightPage != null) {
				this.rightPage.refreshCurrent();
			}
			break;
		}
	}

	public void activatePages(BackPressEvent event) {
		// One event object is reused, and its page field is rewritten before each dispatch, so
		// each canvas receives its own page. suspended is cleared on each page. The order is left,
		// main, right, and an exception stops the pages after it.
		try {
			if (this.leftPage != null && this.leftPage.getScreenView() != null) {
				event.page = this.leftPage;
				this.leftPage.suspended = false;
				this.leftPage.getScreenView().getCanvas().dispatchEvent(event);
			}
			if (this.mainPage != null && this.mainPage.getScreenView() != null) {
				event.page = this.mainPage;
				this.mainPage.suspended = false;
				this.mainPage.getScreenView().getCanvas().dispatchEvent(event);
			}
			if (this.rightPage != null && this.rightPage.getScreenView() != null) {
				event.page = this.rightPage;
				this.rightPage.suspended = false;
				this.rightPage.getScreenView().getCanvas().dispatchEvent(event);
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onActivate(): " + e.getMessage());
		}
	}

	@Override
	public void onStop2() {
		// Only the shown page is stopped.
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				this.mainPage.onStop2();
			}
			break;
		case 1:
			if (this.leftPage != null) {
				this.leftPage.onStop2();
			}
			break;
		case 2:
			if (this.rightPage != null) {
				this.rightPage.onStop2();
			}
			break;
		}
	}

	public void loadMain(String url) {
		// The url argument is passed on as the content text for the main page.
		this.loadPageAt(this.mainPage, "main", url, 6);
		this.broadcastPageEvent(this.mainPage);
		this.postUpdateEvent();
	}

	public void loadMainPage(String url, int pageMode) {
		String target = "main";
		// loadIntoPage always receives mode 6 here, so the main page refreshes once a local file
		// is loaded. A remote url is fetched and finished later in handleEvent.
		this.loadIntoPage(this.mainPage, target, url, 6);
		this.broadcastPageEvent(this.mainPage);
		this.postUpdateEvent();
	}

	public void showLeftPage(String url, boolean startup, int pageMode) {
		// A missing left page is created with the group's dataSource, extra, listener, callback,
		// resourceCache and settings. For a remote url, broadcastPageEvent runs before the
		// response arrives.
		if (this.leftPage == null) {
			this.leftPage = new HtmlPage2(this.appId, this.source, this.content);
			this.leftPage.pageName = "left";
			if (this.dataSource != null) {
				this.leftPage.dataSource = this.dataSource;
			}
			this.leftPage.extra = this.extra;
			if (this.listener != null) {
				this.leftPage.listener = this.listener;
			}
			if (this.callback != null) {
				this.leftPage.callback = this.callback;
			}
			if (this.resourceCache != null) {
				this.leftPage.resourceCache = this.resourceCache;
			}
			this.leftPage.settings = this.settings;
		}
		this.loadIntoPage(this.leftPage, "left", url, pageMode);
		this.broadcastPageEvent(this.leftPage);
		if (!startup) {
			this.postUpdateEvent();
		}
	}

	/**
	 * b plays the role of startup in showLeftPage: when true, postUpdateEvent is skipped.
	 */
	public void showRightPage(String url, boolean b, int pageMode) {
		if (this.rightPage == null) {
			this.rightPage = new HtmlPage2(this.appId, this.source, this.content);
			this.rightPage.pageName = "right";
			if (this.dataSource != null) {
				this.rightPage.dataSource = this.dataSource;
			}
			this.rightPage.extra = this.extra;
			if (this.listener != null) {
				this.rightPage.listener = this.listener;
			}
			if (this.callback != null) {
				this.rightPage.callback = this.callback;
			}
			if (this.resourceCache != null) {
				this.rightPage.resourceCache = this.resourceCache;
			}
			this.rightPage.settings = this.settings;
		}
		this.loadIntoPage(this.rightPage, "right", url, pageMode);
		this.broadcastPageEvent(this.rightPage);
		if (!b) {
			this.postUpdateEvent();
		}
	}

	public void loadIntoPage(HtmlPage2 page, String pageI, String url, int pageMode) {
		String fullUrl = AppUtil.buildUrl(this.appId, url, this.content, this.pushIdentifier, this.settings);
		// The same four prefixes as in loadPage decide whether url is fetched or read as a local
		// file; the check is on the raw url, not on the built fullUrl.
		boolean isUrl = url.startsWith("http") || url.startsWith("ftp://") || url.startsWith("sftp://")
				|| url.startsWith("cache@");
		if (isUrl) {
			// remote content is requested; the response arrives in handleEvent
			PageRequest request = new PageRequest(this.appId, 6);
			request.stackable = false;
			request.page = this;
			request.timestamp = this.hostId;
			request.flags = 0;
			request.appId = this.appId;
			request.appVersion = this.content;
			request.sync = true;
			request.attributes.putAttribute("url", fullUrl);
			request.attributes.putAttribute("appid", request.appId);
			// request.page is still the group here, so the push identifier and channel id come
			// from the group's own fields.
			if (request.page != null && request.page.pushIdentifier.length() > 0) {
				request.attributes.putAttribute("pushidentifier", request.page.pushIdentifier);
			}
			if (request.page != null && request.page.channelId.length() > 0) {
				request.attributes.putAttribute("channelid", request.page.channelId);
			}
			if (this.charset.length() > 0) {
				request.attributes.putAttribute("charset", this.charset);
			}
			ViewManager.getInstance().setCurrentPage(this);
			request.responseHandler = this;
			// The request's page is then set to the target sub-page, and handleEvent reads that
			// page's name to choose which page to rebuild. Side targets also set their busy flag
			// so that switches are deferred until the load ends.
			if (pageI.equalsIgnoreCase("main")) {
				request.page = this.mainPage;
			} else if (pageI.equalsIgnoreCase("left")) {
				this.leftBusy = true;
				request.page = this.leftPage;
			} else if (pageI.equalsIgnoreCase("right")) {
				this.rightBusy = true;
				request.page = this.rightPage;
			}
			aSend(1, request, this.context);
		} else {
			// A local file that reads as null is skipped entirely, so the page keeps its old
			// content and no busy flag is touched.
			String content = FileUtil.readFile(fullUrl, this.context);
			if (content != null) {
				this.loadPageAt(page, pageI, content, pageMode);
			}
		}
	}

	public void loadPages(String target, String content, int pageMode) {
		if (this.parser == null) {
			return;
		}
		// The text passes through AppUtil.prepareContent with the app context and id before any
		// page parses it.
		content = AppUtil.prepareContent(content, GaeaManager.getAppContext(), this.appId);
		HtmlNode node = this.parser.getRoot();
		if (node == null) {
			return;
		}
		// The target page is torn down before the loop rebuilds it, and is deactivated first if it
		// is shown.
		this.suspendPage(target);
		for (int i = 0; i < node.getChildCount(); i++) {
			HtmlNode tmp = node.getChild(i);
			AttrMap attributes = tmp.getAttributes();
			attributes.getString(336, "");
			String pageId = tmp.getName();
			String widthSpec;
			// The width spec comes from attribute 336, with defaults of "100%" for main and "80%"
			// for side pages. StyleAttributes resolves it against viewWidth.
			if (pageId.equalsIgnoreCase("main")) {
				widthSpec = attributes.getString(336, "100%");
			} else {
				widthSpec = attributes.getString(336, "80%");
			}
			int width = StyleAttributes.parseDimensionWithLimit(widthSpec, this.viewWidth, -1, true);
			if (pageId.equalsIgnoreCase("main")) {
				if (this.mainPage == null) {
					this.mainPage = new HtmlPage2(this.appId, this.source, this.content);
					this.mainPage.pageName = "main";
					if (this.dataSource != null) {
						this.mainPage.dataSource = this.dataSource;
					}
					this.mainPage.extra = this.extra;
					if (this.listener != null) {
						this.mainPage.listener = this.listener;
					}
					if (this.callback != null) {
						this.mainPage.callback = this.callback;
					}
					if (this.resourceCache != null) {
						this.mainPage.resourceCache = this.resourceCache;
					}
					this.mainPage.settings = this.settings;
				}
				this.mainPage.widthSpec = widthSpec;
				// Every child page named in the layout is created if missing and gets its
				// widthSpec updated, but only the child whose name matches target loads content.
				// Loading a side page can therefore create an empty main page.
				if (pageId.equalsIgnoreCase(target)) {
					this.mainPage.load(content, false, GaeaManager.getAppContext(), width, this.viewHeight);
					this.mainPage.setSize(new Size(width, this.viewHeight));
					// Pending map and web loads are passed up only from the main page, not from
					// side pages.
					if (this.mainPage.pendingMapLoad) {
						this.pendingMapLoad = true;
					}
					if (this.mainPage.pendingWebLoad) {
						this.pendingWebLoad = true;
					}
					if (this.mainPage.rootView != null) {
						AttrMap attr = this.mainPage.rootView.getAttributes();
						String title = attr.getString(228, "");
						this.mainPage.titleText = title;
					}
					// Mode 5, used at startup, skips refresh; other modes start refreshing and
					// reapply code 1 only when this page is the one shown.
					if (pageMode != 5) {
						this.mainPage.startRefresh(false);
						if (this.activeSide == 0) {
							this.mainPage.applyToCurrent(1, false);
						}
					}
				}
			} else {
				if (pageId.equalsIgnoreCase("left")) {
					if (this.leftPage == null) {
						this.leftPage = new HtmlPage2(this.appId, this.source, this.content);
						this.leftPage.pageName = "left";
						if (this.dataSource != null) {
							this.leftPage.dataSource = this.dataSource;
						}
						this.leftPage.extra = this.extra;
						if (this.listener != null) {
							this.leftPage.listener = this.listener;
						}
						if (this.callback != null) {
							this.leftPage.callback = this.callback;
						}
						if (this.resourceCache != null) {
							this.leftPage.resourceCache = this.resourceCache;
						}
						this.leftPage.settings = this.settings;
					}
					this.leftPage.widthSpec = widthSpec;
					if (pageId.equalsIgnoreCase(target)) {
						this.leftPage.load(content, false, GaeaManager.getAppContext(), width, this.viewHeight);
						this.leftPage.setSize(new Size(width, this.viewHeight));
						if (this.leftPage.rootView != null) {
							AttrMap attr = this.leftPage.rootView.getAttributes();
							String title = attr.getString(228, "");
							this.leftPage.titleText = title;
						}
						if (pageMode != 5) {
							this.leftPage.startRefresh(false);
							if (this.activeSide == 1) {
								this.leftPage.applyToCurrent(1, false);
							}
						}
					}
				} else if (pageId.equalsIgnoreCase("right")) {
					if (this.rightPage == null) {
						this.rightPage = new HtmlPage2(this.appId, this.source, this.content);
						this.rightPage.pageName = "right";
						if (this.dataSource != null) {
							this.rightPage.dataSource = this.dataSource;
						}
						this.rightPage.extra = this.extra;
						if (this.listener != null) {
							this.rightPage.listener = this.listener;
						}
						if (this.callback != null) {
							this.rightPage.callback = this.callback;
						}
						if (this.resourceCache != null) {
							this.rightPage.resourceCache = this.resourceCache;
						}
						this.rightPage.settings = this.settings;
					}
					this.rightPage.widthSpec = widthSpec;
					if (pageId.equalsIgnoreCase(target)) {
						this.rightPage.load(content, false, GaeaManager.getAppContext(), width, this.viewHeight);
						this.rightPage.setSize(new Size(width, this.viewHeight));
						if (this.rightPage.rootView != null) {
							AttrMap attr = this.rightPage.rootView.getAttributes();
							String title = attr.getString(228, "");
							this.rightPage.titleText = title;
						}
						if (pageMode != 5) {
							this.rightPage.startRefresh(false);
							if (this.activeSide == 2) {
								this.rightPage.applyToCurrent(1, false);
							}
						}
					}
				}
			}
		}
		// a side switch requested while the side page was loading runs now
		if (!target.equalsIgnoreCase("main")) {
			// Main loads never touch the busy flags; side loads always clear their flag, even when
			// the content came from a local file.
			if (target.equalsIgnoreCase("left")) {
				this.leftBusy = false;
				if (this.leftPending) {
					this.leftPending = false;
					this.switchToLeft(1);
				}
			} else if (target.equalsIgnoreCase("right")) {
				this.rightBusy = false;
				if (this.rightPending) {
					this.rightPending = false;
					this.switchToRight(1);
				}
			}
		}
	}

	public void switchToLeft(int switchStyle) {
		// Calling this with the left page already shown closes it, so the same call toggles the
		// side. Nothing happens when there is no left page.
		if (this.leftPage != null) {
			if (this.activeSide == 1) {
				this.closePage(2);
			} else {
				// The page being left is deactivated before the left page takes over.
				if (this.mainPage != null && this.activeSide == 0) {
					this.mainPage.setPageActive(false, false);
				} else if (this.rightPage != null && this.activeSide == 2) {
					this.rightPage.setPageActive(false, false);
				}
				// In pop mode, the main page is marked suspended and told so on its own canvas.
				if (this.mainPage != null && this.mainPage.getScreenView() != null && this.openMode == OpenMode.pop) {
					BackPressEvent suspend = new BackPressEvent();
					this.mainPage.suspended = true;
					suspend.page = this.mainPage;
					this.mainPage.getScreenView().getCanvas().dispatchEvent(suspend);
				}
				if (this.leftPage != null && this.leftPage.getScreenView() != null) {
					BackPressEvent resume = new BackPressEvent();
					resume.data = null;
					resume.animate = false;
					resume.index = 2;
					resume.page = this.leftPage;
					this.leftPage.getScreenView().getCanvas().dispatchEvent(resume);
				}
				// activeSide changes before the listener and applyToCurrent run, so both act on
				// the left page.
				this.activeSide = 1;
				if (this.switchListener != null) {
					this.switchListener.onLeftSwitch();
				}
				this.applyToCurrent(2, false);
				if (this.leftPage != null) {
					this.leftPage.bringToFront();
				}
			}
		}
	}

	/**
	 * Forwards to loadPages with url as the content text and target naming the page.
	 */
	public void loadPageAt(HtmlPage2 page, String target, String url, int pageMode) {
		this.loadPages(target, url, pageMode);
	}

	public void requestLeftSwitch(int switchStyle) {
		// While the left page is loading, the request is only remembered, and loadPages performs
		// it when the load ends. Otherwise the switch is posted as a LeftSwitchTask to
		// AppUtil.handler.
		if (this.leftBusy) {
			this.leftPending = true;
		} else {
			this.clearPending();
			AppUtil.handler.post(new LeftSwitchTask(this, switchStyle));
		}
	}

	public void checkLeftSwitch() {
		// Posts a close task only when the left page is shown; otherwise it does nothing.
		if (1 == this.activeSide) {
			this.clearPending();
			AppUtil.handler.post(new LeftCloseTask(this));
		}
	}

	public void requestRightSwitch(int switchStyle) {
		if (this.rightBusy) {
			this.rightPending = true;
		} else {
			this.clearPending();
			AppUtil.handler.post(new RightSwitchTask(this, switchStyle));
		}
	}

	public void checkRightSwitch() {
		// A shown right page gets a posted close. In every other case the call goes to
		// checkLeftSwitch, which closes the left side only when that side is shown.
		if (2 == this.activeSide) {
			this.switchRightDelayed();
		} else {
			this.checkLeftSwitch();
		}
	}

	public void switchRightDelayed() {
		// Posts a RightCloseTask only when the right page is shown.
		if (2 == this.activeSide) {
			this.clearPending();
			AppUtil.handler.post(new RightCloseTask(this));
		}
	}

	public void switchToRight(int switchStyle) {
		// Mirrors switchToLeft: a shown right page is closed, and otherwise the current page is
		// deactivated, main is suspended in pop mode and the right page is resumed.
		if (this.rightPage != null) {
			if (this.activeSide == 2) {
				this.closePage(2);
			} else {
				if (this.mainPage != null && this.activeSide == 0) {
					this.mainPage.setPageActive(false, false);
				} else if (this.leftPage != null && this.activeSide == 1) {
					this.leftPage.setPageActive(false, false);
				}
				// Unlike switchToLeft, activeSide changes before the suspend and resume events are
				// sent.
				this.activeSide = 2;
				if (this.mainPage != null && this.mainPage.getScreenView() != null && this.openMode == OpenMode.pop) {
					BackPressEvent suspend = new BackPressEvent();
					this.mainPage.suspended = true;
					suspend.page = this.mainPage;
					this.mainPage.getScreenView().getCanvas().dispatchEvent(suspend);
				}
				if (this.rightPage != null && this.rightPage.getScreenView() != null) {
					BackPressEvent resume = new BackPressEvent();
					resume.data = null;
					resume.animate = false;
					resume.index = 2;
					resume.page = this.rightPage;
					this.rightPage.getScreenView().getCanvas().dispatchEvent(resume);
				}
				if (this.switchListener != null) {
					this.switchListener.onRightSwitch();
				}
				this.applyToCurrent(2, false);
				if (this.rightPage != null) {
					this.rightPage.bringToFront();
				}
			}
		}
	}

	public void closePage(int closeCode) {
		if (1 == this.activeSide) {
		}
		// With code 4, the side page being closed is deactivated first.
		if (this.mainPage != null && 1 == this.activeSide && closeCode == 4) {
			this.leftPage.setPageActive(false, false);
		} else if (this.leftPage != null && 2 == this.activeSide && closeCode == 4) {
			this.rightPage.setPageActive(false, false);
		}
		// The listener is told which side is closing before activeSide goes back to 0.
		this.closing = true;
		this.closeCode = closeCode;
		this.exiting = true;
		if (this.switchListener != null) {
			this.switchListener.onClose(this.activeSide);
		}
		this.activeSide = 0;
		// After the reset, applyToCurrent reaches the main page, which is brought to the front and
		// resumed with suspended cleared.
		this.applyToCurrent(2, false);
		if (this.mainPage != null) {
			this.mainPage.bringToFront();
		}
		if (this.mainPage != null && this.mainPage.getScreenView() != null) {
			BackPressEvent resume = new BackPressEvent();
			this.mainPage.suspended = false;
			resume.page = this.mainPage;
			this.mainPage.getScreenView().getCanvas().dispatchEvent(resume);
		}
		this.activeSide = 0;
	}

	@Override
	public boolean handleSubmit(ActionEvent event) {
		// Any event that is not a TapEvent throws ClassCastException. Taps follow the same
		// main-page filtering as handleFocus.
		TapEvent action = (TapEvent) event;
		boolean result = false;
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				result = this.mainPage.handleTap(action);
			}
			break;
		case 1:
			if (this.mainPage == null || this.leftPage == null) {
				break;
			}
			if (action.page != null && action.page.pageName.equals("main")) {
				result = true;
			} else {
				result = this.leftPage.handleTap(action);
			}
			break;
		case 2:
			if (this.mainPage == null || this.rightPage == null) {
				break;
			}
			if (action.page != null && action.page.pageName.equals("main")) {
				result = true;
			} else {
				result = this.rightPage.handleTap(action);
			}
			break;
		}
		return result;
	}

	@Override
	public String[] getPageUrls(String pageName) {
		// Asks only the shown page, and returns null when that page does not exist.
		String[] result = null;
		switch (this.activeSide) {
		case 0:
			if (this.mainPage != null) {
				result = this.mainPage.getPageUrls(pageName);
			}
			break;
		case 1:
			if (this.leftPage != null) {
				result = this.leftPage.getPageUrls(pageName);
			}
			break;
		case 2:
			if (this.rightPage != null) {
				result = this.rightPage.getPageUrls(pageName);
			}
			break;
		}
		return result;
	}

}
