/*
 * Embeds an Android WebView in the framework's HTML view tree and keeps it placed over the region
 * that its page draws. Settings come from the node's attributes at construction, and
 * initWithParent registers the view with the page manager and builds the WebView, its JavaScript
 * bridge objects and the posted URL load. Each onDraw either shows the native WebView through the
 * page's screen, trimmed to the nearest scrolling ancestor, or removes it and paints the page
 * snapshot instead. Native-to-page messages are sent by loading "javascript:" URLs, and bridge
 * calls waiting for a reply are released through holders kept in syncLocks.
 */
package com.welmerex.gaea.client.html.view;

import android.view.inputmethod.InputMethodManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.FormField;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.InputInfo;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.NetRequest;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.text.HtmlText;
import com.welmerex.gaea.client.html.js.JSWebviewViewValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.util.Hashtable;

public class ExmobiWebView extends HtmlView2 implements FormField {
	public WebView webView;
	public String url2;
	public String resolvedUrl;
	public boolean isLocal;
	String callbackName;
	public boolean useTransparentBackground;
	private int tintColor;
	boolean htmlLoaded;
	ProgressBar progressBar;
	/**
	 * Read once when the class loads; MyWebClient injects these scripts after every finished page
	 * load.
	 */
	static final String bridgeScript = FileUtil.readAssetText("data/sys/bridge.js", GaeaManager.getAppContext());
	static final String bridgeClientScript = FileUtil.readAssetText("data/sys/bridgeclient.js", GaeaManager.getAppContext());
	static final String injectBrowserScript = FileUtil.readAssetText("data/sys/injectBrowser.js", GaeaManager.getAppContext());
	boolean pageStarted;
	final String fileBaseUrl = "file:";
	boolean builtInZoomEnabled = false;
	boolean backMonitor = false;
	public boolean pushEnabled = false;
	public static boolean debugEnabled;
	public boolean showOnLoad = true;
	/**
	 * Maps a bridge call id to its JsReturnHolder; onBridgeReturn passes a long, which is boxed to
	 * Long, so entries only match when they are keyed by Long.
	 */
	Hashtable syncLocks = new Hashtable();
	long lastCallId = -1L;
	ViewGroup customViewContainer = null;
	View customView = null;
	WebChromeClient.CustomViewCallback customViewCallback = null;
	/**
	 * Set by MyWebClient.onPageStarted and cleared after onPageFinished; the finish handler does
	 * its injections only while this is non-empty.
	 */
	String currentUrl = "";
	public String baseUrl = "";
	private String fullUrl = "";
	/**
	 * The current clip cut down vertically to visibleRect; onDraw computes it and uses it to
	 * reposition the WebView.
	 */
	private Rect2 dirtyRect = new Rect2();
	private Rect2 visibleRect = new Rect2();
	private boolean localFile = true;
	/**
	 * Set whenever the WebView is taken off screen, so that the next eligible onDraw sends the
	 * view info again.
	 */
	private boolean needsReload = false;
	public HtmlPage2 htmlPage = null;
	private String htmlContent = "";

	public ExmobiWebView(HtmlNode node) {
		super(node);
		initFromSettings();
	}

	/**
	 * These objects are added before initWebView posts the first load, so the page sees them under
	 * these four global names.
	 */
	private void addJavascriptInterfaces() {
		webView.addJavascriptInterface(new JsBridge(this), "nativePage");
		webView.addJavascriptInterface(new AdapterCacheBridge(this), "adapterCache");
		webView.addJavascriptInterface(new JsCallBridge(this), "NativeBridge");
		webView.addJavascriptInterface(new LogBridge(this), "Log");
	}

	/**
	 * Bundles the WebView, full URL, local-file flag, the density field (also used as the view id)
	 * and the current menuPos bounds into an InputInfo, then asks GaeaManager to show it for this
	 * page; afterwards no reload is pending.
	 */
	private void sendWebViewInfo() {
		if ((this.webView != null) && (this.webView.getVisibility() != 0)) {
			this.webView.setVisibility(0);
		}
		InputInfo inputInfo = new InputInfo();
		WebViewInfo info = new WebViewInfo();
		info.webView = this.webView;
		info.fullUrl = this.fullUrl;
		info.isLocalFile = this.localFile;
		info.viewId = this.density;
		Rect2 inputBounds = inputInfo.bounds;
		Rect2 position = this.menuPos;
		inputBounds.set(position);
		inputInfo.extra = info;
		GaeaManager.getInstance().showScreen(this, inputInfo, getPage());
		this.needsReload = false;
	}

	/**
	 * True when the current page of the current stack is not this view's page: for an HtmlPage,
	 * only if its left, main and right pages are all non-null and none is this view's page; for
	 * any other page, if it is non-null and different. Without a page manager or stack it returns
	 * false.
	 */
	private boolean hasOtherView() {
		boolean otherShown = false;
		HtmlPage2 currentPage;
		PageManager pageManager = (PageManager) MessageDispatcher.getInstance().getManager(0);
		if (pageManager != null) {
			PageStack pageStack = pageManager.currentStack();
			if (pageStack != null) {
				currentPage = pageStack.getCurrentPage();
				if ((currentPage instanceof HtmlPage)) {
					if ((currentPage.leftPage != null) && (currentPage.leftPage != this.htmlPage)
							&& (currentPage.mainPage != null) && (currentPage.mainPage != this.htmlPage)
							&& (currentPage.rightPage != null) && (currentPage.rightPage != this.htmlPage))
						otherShown = true;
				} else if ((currentPage != null) && (currentPage != this.htmlPage))
					otherShown = true;
			}
		}
		return otherShown;
	}

	/**
	 * Walks up to the first ancestor of a scrolling container type and copies its scroll bounds
	 * into visibleRect. Type 3 uses the PullRefreshContainer scroll rect, PullRefreshContainer2
	 * its boundsRect, and the rest BlockView scrollBounds. If no such ancestor exists, visibleRect
	 * is left unchanged.
	 */
	private void collectClipRect() {
		HtmlView2 ancestor = this.getParent();
		while (true) {
			if (ancestor == null)
				return;
			int type = ancestor.getType();
			if ((type == 3) || (type == 14) || (type == 15) || (type == 22) || (type == 23) || (type == 32)) {
				if (type == 3) {
					PullRefreshContainer pullContainer = (PullRefreshContainer) ancestor;
					this.visibleRect.set(pullContainer.getScrollRect());
					break;
				}
				if ((ancestor instanceof PullRefreshContainer2)) {
					PullRefreshContainer2 pullContainer2 = (PullRefreshContainer2) ancestor;
					this.visibleRect.set(pullContainer2.boundsRect);
					break;
				}
				BlockView blockView = (BlockView) ancestor;
				this.visibleRect.set(blockView.scrollBounds);
				break;
			}
			ancestor = ancestor.getParent();
		}
	}

	/**
	 * Gradient layers get colour 0 and clip layers get tintColor as an SRC_OVER filter; other
	 * drawables are returned untouched.
	 */
	private Drawable applyTint(Drawable inputDrawable, boolean isPrimary) {
		Drawable drawable;
		if ((inputDrawable instanceof GradientDrawable)) {
			GradientDrawable gradient = (GradientDrawable) inputDrawable;
			gradient.setColor(0);
			drawable = gradient;
		} else if ((inputDrawable instanceof ClipDrawable)) {
			ClipDrawable clip = (ClipDrawable) inputDrawable;
			clip.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_OVER);
			drawable = clip;
		} else {
			drawable = inputDrawable;
		}
		return drawable;
	}

	private void postVisibleRect(Rect2 visibleRect) {
		if ((this.webView != null) && (this.webView.getVisibility() != 0))
			this.webView.setVisibility(0);
		// The layout task is posted only while no other page is in front, so a hidden page does
		// not move its WebView over the visible one.
		if (!hasOtherView())
			AppUtil.uiHandler.post(new LayoutWebViewTask(this, visibleRect));
	}

	/**
	 * Runs once per instance because of htmlLoaded. Inline HTML from the first child's attribute
	 * replaces the value read in initFromSettings. Content that HtmlText.trim reduces to nothing
	 * is not loaded. Without a baseUrl, relative references resolve against "file:".
	 */
	private void loadHtmlContent() {
		if (!this.htmlLoaded) {
			this.htmlLoaded = true;
			if (this.node.childCount() > 0)
				this.htmlContent = this.node.childAt(0).attributes.getString(201, "");
			if ((this.htmlContent != null) && (this.htmlContent.length() > 0) && (this.webView != null)
					&& (HtmlText.trim(this.htmlContent).length() != 0)) {
				if ((this.baseUrl != null) && (this.baseUrl.length() > 0))
					this.webView.loadDataWithBaseURL(this.baseUrl, this.htmlContent, "text/html", "utf-8", null);
				else
					this.webView.loadDataWithBaseURL("file:", this.htmlContent, "text/html", "utf-8", null);
				this.webView.invalidate();
			}
		}
	}

	/**
	 * Flags a reload so that the next eligible draw shows the WebView again, and takes it off the
	 * screen now.
	 */
	@Override
	public void onDetached() {
		this.needsReload = true;
		if (getPage().getScreen() != null)
			getPage().getScreen().removeWebView(false);
	}

	/**
	 * Role 0 yields the screen width and role 1 the available height, each minus the left and
	 * right padding of a PullRefreshContainer parent, looking past one CheckableNode level. Role 1
	 * also subtracts the view's own top and bottom padding. For example, width 1080 with padding
	 * 16 and 16 gives 1048. A changed value clears loaded so that onDraw redoes setup. Other roles
	 * return 0.
	 */
	@Override
	public int getDefaultStyle(int childRole, Context context) {
		int side = 0;

		HtmlView2 parentView = null;

		switch (childRole) {
			case 0:
				int oldRowIndex = this.rowIndex;
				this.rowIndex = AppUtil.getScreenWidth();
				parentView = this.getParent();
				if (parentView instanceof CheckableNode) {
					parentView = parentView.getParent();
				}
				if (parentView != null) {
					if (parentView instanceof PullRefreshContainer) {
						PullRefreshContainer container = (PullRefreshContainer) parentView;
						this.rowIndex = (this.rowIndex - (container.padding.right + container.padding.left));
					}
				}
				if (oldRowIndex != this.rowIndex) {
					loaded = false;
				}
				side = this.rowIndex;
				break;
			case 1:
				int oldSpacing = this.spacing;
				this.spacing = this.getAvailableHeight(false);
				parentView = this.getParent();
				if (parentView instanceof CheckableNode) {
					parentView = parentView.getParent();
				}
				if (parentView != null) {
					if (parentView instanceof PullRefreshContainer) {
						PullRefreshContainer container = (PullRefreshContainer) parentView;
						this.spacing = (this.spacing - (container.padding.right + container.padding.left));
					}
				}
				int top = this.styleSheet.getPaddingTop(0);
				int bottom = this.styleSheet.getPaddingBottom(0);
				this.spacing = (this.spacing - top);
				this.spacing = (this.spacing - bottom);
				if (oldSpacing != this.spacing) {
					loaded = false;
				}
				side = this.spacing;
				break;
		}
		return side;
	}

	@Override
	public void onLayout(int x, int y, int availableWidth, int availableHeight, Context context) {
		super.onLayout(x, y, availableWidth, availableHeight, context);
	}

	/**
	 * Completes a waiting bridge call: the value is stored on the holder and notify wakes one
	 * thread waiting on it. Locking the holder is needed because notify requires its monitor.
	 * Unknown ids are logged and dropped.
	 */
	public void onBridgeReturn(long id, String val) {
		Log.i("webviewtest", "HtmlView----jsFunction_bridgeReturnStr callId:" + id + " retValue:" + val);
		JsReturnHolder synObj = (JsReturnHolder) this.syncLocks.get(id);
		if (synObj == null) {
			Log.e("webviewtest", " HtmlView----jsFunction_bridgeReturnStr can not find sync lock, callid is " + id);
			return;
		}
		synchronized (synObj) {
			synObj.retValue = val;
			synObj.notify();
		}
	}

	/**
	 * Wraps this view in a JSWebviewViewValue and calls the page-script function named by action
	 * with the view, callback id, method, plugin name, four parameters and view string; nothing
	 * happens when the page has no script.
	 */
	public void callJsFunctionOnUiThread(long cbId, String action, String methodName, String strPluginName, String param0,
										 String param1, String param2, String param3, String view) {
		Log.i("webviewtest", "HtmlView----_call_retStr_uithread " + methodName + "," + strPluginName + "," + param0 + ","
				+ param1 + "," + param2 + "," + param3 + "," + view + ", thread is "
				+ Thread.currentThread().getId());
		JScript script = getPage().script;
		if (script != null) {
			JSWebviewViewValue viewValue = new JSWebviewViewValue();
			viewValue.setView(this);
			script.callJSFunction(action, new Object[] { viewValue, cbId, methodName, strPluginName, param0, param1, param2,
					param3, view });
		}
	}

	/**
	 * Only IllegalStateException is caught here; it is logged and leaves the setup partly done.
	 */
	public void initWebView(Context context) {
		try {
			this.webView = new CustomWebView(this, context, context);
			if (this.useTransparentBackground) {
				this.webView.setBackgroundColor(0);
			}
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.progressBar = ((ProgressBar) inflater.inflate(
					AppUtil.getResourceId(context, "R.layout.exmobi_progressbar_webview"), null));
			Drawable progressDrawable = this.progressBar.getProgressDrawable();
			if ((progressDrawable != null) && ((progressDrawable instanceof LayerDrawable))) {
				LayerDrawable layers = (LayerDrawable) progressDrawable;
				int layerCount = layers.getNumberOfLayers();
				Drawable[] tintedLayers = new Drawable[layerCount];
				for (int j = 0; j < layerCount; j++) {
					int layerId = layers.getId(j);
					tintedLayers[j] = applyTint(layers.getDrawable(j),
							(layerId == android.R.id.progress) || (layerId == android.R.id.secondaryProgress));
				}
			}
			// Width -1 fills the parent; the bar is 3 pixels tall and starts hidden.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, 3);
			this.webView.addView(this.progressBar, layoutParams);
			this.progressBar.setVisibility(View.GONE);
			this.webView.setId(this.density);
			WebSettings settings = this.webView.getSettings();
			((WebSettings) settings).setDefaultTextEncodingName("UTF-8");
			((WebSettings) settings).setJavaScriptEnabled(true);
			((WebSettings) settings).setAllowFileAccess(true);
			((WebSettings) settings).setDomStorageEnabled(true);
			((WebSettings) settings).setSupportZoom(true);
			((WebSettings) settings).setUseWideViewPort(true);
			((WebSettings) settings).setBuiltInZoomControls(this.builtInZoomEnabled);
			((WebSettings) settings).setNeedInitialFocus(false);
			((WebSettings) settings).setDefaultTextEncodingName("utf-8");
			addJavascriptInterfaces();
			// loadUrl only posts a task, so the client objects below are installed in the same
			// call as the load request.
			loadUrl(this.resolvedUrl);
			this.webView.setWebViewClient(new MyWebClient(this));
			this.webView.setWebChromeClient(new CustomChromeClient(this, context));
			this.webView.setDownloadListener(new DownloadListenerImpl(this, context));
		} catch (IllegalStateException e) {
			Log.e("HtmlView", "init web  ");
			e.printStackTrace();
		}
	}

	@Override
	public void onDraw(Painter painter, Rect2 clip, Context context, Callback callback) {
		// menuPos keeps the latest clip; sendWebViewInfo uses it as the WebView bounds.
		this.menuPos.set(clip);
		// First draw, or a draw after getDefaultStyle cleared loaded: create the WebView if
		// needed, fetch the snapshot, load inline HTML and show the view.
		if (!this.loaded) {
			if (this.webView == null) {
				initWebView(context);
			}
			getPage().getSnapshot(clip);
			loadHtmlContent();
			sendWebViewInfo();
			this.loaded = true;
		}
		collectClipRect();
		HtmlPage2 viewPage = getPage();
		if (!(((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack().getCurrentPage() instanceof HtmlPage)
				&& (viewPage.isOverlayShown())) {
		}
		// && binds tighter than ||, so the native view is used either when every page-state test
		// passes or whenever no snapshot exists. Otherwise the snapshot is painted in the else
		// branch.
		if ((!getPage().destroyed) && (!isInActiveTab()) && (viewPage.popupOwner == null) && (!callback.offscreen)
				&& (!viewPage.busy)
				|| (getPage().getSnapshot(clip) == null)) {
			if (this.webView.getVisibility() == View.GONE) {
				sendWebViewInfo();
			}
			if ((this.needsReload) && (getPage().popupOwner == null)) {
				sendWebViewInfo();
			}
			if (getPage().getScreen() != null && this.webView != null) {
				viewPage.activeWebView = this;
				Rect2 visibleCopy = new Rect2(this.visibleRect);

				// Example: visible y=100 h=500 and clip y=50 h=200 give dirty y=100 h=150. A clip
				// of y=500 h=200 passes 600, so h becomes 600-500=100. A clip inside the visible
				// rect is used as is.
				if (clip.y < visibleCopy.y) {
					this.dirtyRect.set(clip);
					this.dirtyRect.height = (clip.y + clip.height - visibleCopy.y);
					this.dirtyRect.y = visibleCopy.y;
				} else if (clip.y + clip.height > visibleCopy.y + visibleCopy.height) {
					this.dirtyRect.set(clip);
					this.dirtyRect.height = (visibleCopy.y + visibleCopy.height - clip.y);
				} else {
					this.dirtyRect.set(clip);
				}

				AbsoluteLayout.LayoutParams layoutParams = null;
				if (this.webView.getLayoutParams() != null) {
					layoutParams = (AbsoluteLayout.LayoutParams) this.webView.getLayoutParams();
				}
				// Reposition when the trimmed rect differs from the current layout params. Without
				// params, or when they already match, it repositions only if the trimmed rect
				// differs from the clip.
				if ((layoutParams != null) && (!this.dirtyRect.sameAs(
						new Rect2(layoutParams.x, layoutParams.y, layoutParams.width, layoutParams.height)))) {
					postVisibleRect(this.dirtyRect);
				} else if (!this.dirtyRect.sameAs(clip)) {
					postVisibleRect(this.dirtyRect);
				}

				// Pages named "left" or "right" repost the layout on every draw, even when nothing
				// changed.
				if ((viewPage.pageName.length() > 0)
						&& ((viewPage.pageName.equals("right")) || (viewPage.pageName.equals("left")))) {
					postVisibleRect(this.dirtyRect);
				}
			} else {
				// The screen is not ready yet, so the draw is retried after 500 ms.
				AppUtil.uiHandler.postDelayed(new RetryDrawTask(this), 500L);
			}
		} else {
			// Off-screen, busy or covered case: remove the native view, mark it for reshowing, and
			// paint the page snapshot in its place.
			this.needsReload = true;
			if (getPage().getScreen() != null)
				getPage().getScreen().removeWebView(false);
			if (getPage().getSnapshot(clip) != null)
				painter.drawSnapshot(getPage().getSnapshot(clip), clip);
		}
	}

	/**
	 * Resolves the tint through the style sheet, flags every CheckableNode ancestor as holding a
	 * web view, marks the page, registers as a secondary view and builds the WebView. onDraw
	 * builds one only if it is still null.
	 */
	@Override
	public void initWithParent(HtmlView2 parent, Context context) {
		super.initWithParent(parent, context);
		this.tintColor = this.styleSheet.resolveColor(this.tintColor, false);
		PageManager pageManager = (PageManager) MessageDispatcher.getInstance().getManager(0);
		this.htmlPage = getPage();
		for (HtmlView2 view = getParent(); view != null; view = view.getParent()) {
			if (view instanceof CheckableNode) {
				((CheckableNode) view).containsWebView = true;
			}
		}
		this.htmlPage.hasWebView = true;
		pageManager.addSecondaryView(this);
		initWebView(context);
		if (isDisplayed()) {
			this.htmlPage.webViewDisplayed = true;
		}
	}

	/**
	 * Null or empty URLs are ignored; the actual load runs later on the UI handler.
	 */
	public void loadUrl(String pageUrl) {
		if ((pageUrl == null) || (pageUrl.length() <= 0))
			return;
		AppUtil.uiHandler.post(new LoadUrlTask(this, pageUrl));
	}

	@Override
	public void onTextCommit(String text, Object extra, int cursor) {

	}

	@Override
	public void setVisible(boolean shown) {
		this.visible = shown;
		if (this.visible)
			return;
		onDetached();
	}

	@Override
	public boolean onEvent(ActionEvent event) {
		return true;
	}

	/**
	 * With backMonitor on, key code 4 dispatches a 'backmonitor' DOM event to the page and is
	 * consumed; all other keys return false.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, Context context) {
		boolean handled = false;
		if ((keyCode == 4) && (this.backMonitor)) {
			this.webView
					.loadUrl(new StringBuilder().append("javascript:")
							.append(
									"var e = document.createEvent('HTMLEvents');var evt = 'backmonitor';e.initEvent(evt, false, true);document.dispatchEvent(e);")
							.toString());
			handled = true;
		}
		return handled;
	}

	/**
	 * Gaining focus reloads the page when a screen exists; the result is true in every case.
	 */
	@Override
	public boolean requestFocus(boolean focus) {
		if ((focus) && (getPage().getScreen() != null) && (this.webView != null)) {
			this.webView.reload();
		}
		return true;
	}

	/**
	 * 从设置中初始化.
	 */
	public void initFromSettings() {
		// Default tint before attributes are read; initWithParent later resolves it through the
		// style sheet.
		this.tintColor = Color.parseColor("#00bf12");
		AttrMap attrs = getAttributes();
		this.useTransparentBackground = attrs.getBoolean(829, false);
		this.id = attrs.getString(228, "");
		this.builtInZoomEnabled = attrs.getBoolean(734, false);
		this.name = attrs.getString(200, "");
		this.url2 = attrs.getString(288, "");
		this.callbackName = attrs.getString(806, "");
		this.resolvedUrl = normalizeUrl(this.url2);
		if ((!this.resolvedUrl.contains("http")) && (!this.resolvedUrl.contains("cache@")))
			this.isLocal = true;
		else
			this.isLocal = false;
		this.htmlContent = attrs.getString(201, "");
		this.backMonitor = attrs.getBoolean(800, false);
		this.pushEnabled = attrs.getBoolean(811, false);
		this.showOnLoad = attrs.getBoolean(817, true);
		// Makes this the page's back-monitor view; release clears it again if it is still this
		// view.
		if (this.backMonitor) {
			this.getPage().backMonitorView = this;
		}
	}

	/**
	 * The URL is resolved and classified even when empty, but a load is posted only for a
	 * non-empty URL.
	 */
	public void setUrl2(String url) {
		this.resolvedUrl = this.normalizeUrl(url);
		this.isLocal = AppUtil.isLocalUrl(this.resolvedUrl);
		if ((url == null) || (url.length() <= 0)) {
			return;
		}
		AppUtil.uiHandler.post(new LoadResolvedUrlTask(this));
	}

	@Override
	public int getViewType() {
		return 147;
	}

	/**
	 * Does nothing unless pushEnabled. Backslashes are escaped first so that later escapes are not
	 * doubled; double and single quotes get a backslash and line breaks are removed. For example,
	 * say "hi" becomes fhwebviewonpush('say \"hi\"').
	 */
	public void pushMessage(String message) {
		if (this.pushEnabled) {
			StringBuffer buffer = new StringBuffer();
			message = message.replace("\\", "\\\\");
			message = message.replace("\"", "\\\"");
			message = message.replace("'", "\\'");
			message = message.replace("\r", "");
			message = message.replace("\n", "");
			buffer.append("javascript:");
			buffer.append("fhwebviewonpush('");
			buffer.append(message).append("')");
			message = buffer.toString();
			this.webView.loadUrl(message);
		}
	}

	/**
	 * The destroy task is posted to the main handler; the page link and rects are dropped at once,
	 * so later calls that use them are not expected after release.
	 */
	@Override
	public void release() {
		if (getPage().backMonitorView == this) {
			getPage().backMonitorView = null;
		}
		this.menuPos = null;
		this.visibleRect = null;
		((PageManager) MessageDispatcher.getInstance().getManager(0)).removeSecondaryView(this);
		this.needsReload = true;
		AppUtil.getMainHandler().post(new DestroyWebViewTask(this));
		this.htmlPage = null;
		this.menuPos = null;
	}

	public void executeJs(String js) {
		String executeJs = "javascript:" + js;
		this.webView.loadUrl(executeJs);
	}

	/**
	 * The parameters go in unquoted as a JavaScript argument expression; only line breaks are
	 * removed and single quotes escaped.
	 */
	public void bridgeNotify(String notifyParameters) {
		notifyParameters = notifyParameters.replace("\n", "").replace("\r", "").replace("'", "\\'");
		Log.i("webviewtest", "HtmlView----jsFunction_bridgeNotify notifyParameters:" + notifyParameters);
		String cmd = "javascript: Bridge.bridgeNotify(" + notifyParameters + ");";
		Log.i("webviewtest", " HtmlView----jsFunction_bridgeNotify call js: " + cmd);
		this.webView.loadUrl(cmd);
	}

	/**
	 * Skipped when the page is destroyed or has no canvas.
	 */
	public void redraw() {
		if ((getPage().destroyed) || (getPage().getCanvas((Rect2) null) == null))
			return;
		this.webView.draw(getPage().getCanvas((Rect2) null));
	}

	@Override
	public String getIdentifier() {
		return this.id;
	}

	/**
	 * 转发webview onMenu事件.
	 */
	public void onMenu() {
		// The DOM event is created non-bubbling and cancelable, and dispatched on document.
		String jsStr = "var e = document.createEvent('HTMLEvents');var evt = 'menumonitor';e.initEvent(evt, false, true);document.dispatchEvent(e);";

		StringBuffer buffer = new StringBuffer();
		buffer.append("javascript:");
		buffer.append(jsStr);
		jsStr = buffer.toString();
		this.webView.loadUrl(jsStr);
	}

	/**
	 * HtmlView 回收.
	 */
	@Override
	public void onUnload() {
		super.onUnload();
	}

	/**
	 * Dispatches 'ondestroy' and then 'onstop' to the page, as two separate javascript: loads in
	 * that order.
	 */
	public void fireLifecycleEvents() {
		String jsStr = "var e = document.createEvent('HTMLEvents');var evt = 'ondestroy';e.initEvent(evt, false, true);document.dispatchEvent(e);";

		StringBuffer buffer = new StringBuffer();
		buffer.append("javascript:");
		buffer.append(jsStr);
		jsStr = buffer.toString();
		this.webView.loadUrl(jsStr);
		jsStr = "var e = document.createEvent('HTMLEvents');var evt = 'onstop';e.initEvent(evt, false, true);document.dispatchEvent(e);";

		buffer = new StringBuffer();
		buffer.append("javascript:");
		buffer.append(jsStr);
		jsStr = buffer.toString();
		this.webView.loadUrl(jsStr);
	}

	/** Takes the web view off the screen layer that holds it. */
	public void detachNativeView() {
		// No-op when there is no WebView or it has no ViewGroup parent.
		if (webView != null && webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
	}

	/** Posts a network request for the view's page. */
	public void sendRequest(int kind, NetRequest request, Context context) {
		MessageDispatcher.getInstance().post(kind, request, context);
	}

	/**
	 * Hides the soft keyboard that an input in the web view raised, as when the page around it is
	 * touched.
	 */
	public void dismissInput() {
		if (webView != null) {
			InputMethodManager imm = (InputMethodManager) webView.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
		}
	}
}
