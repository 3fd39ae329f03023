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
	Hashtable syncLocks = new Hashtable();
	long lastCallId = -1L;
	ViewGroup customViewContainer = null;
	View customView = null;
	WebChromeClient.CustomViewCallback customViewCallback = null;
	String currentUrl = "";
	public String baseUrl = "";
	private String fullUrl = "";
	private Rect2 dirtyRect = new Rect2();
	private Rect2 visibleRect = new Rect2();
	private boolean localFile = true;
	private boolean needsReload = false;
	public HtmlPage2 htmlPage = null;
	private String htmlContent = "";

	public ExmobiWebView(HtmlNode node) {
		super(node);
		initFromSettings();
	}

	private void addJavascriptInterfaces() {
		webView.addJavascriptInterface(new JsBridge(this), "nativePage");
		webView.addJavascriptInterface(new AdapterCacheBridge(this), "adapterCache");
		webView.addJavascriptInterface(new JsCallBridge(this), "NativeBridge");
		webView.addJavascriptInterface(new LogBridge(this), "Log");
	}

	private void sendWebViewInfo() {
		if ((this.webView != null) && (this.webView.getVisibility() != 0)) {
			this.webView.setVisibility(0);
		}
		InputInfo localInputInfo = new InputInfo();
		WebViewInfo info = new WebViewInfo();
		info.webView = this.webView;
		info.fullUrl = this.fullUrl;
		info.isLocalFile = this.localFile;
		info.viewId = this.density;
		Rect2 rect2 = localInputInfo.bounds;
		Rect2 localRect = this.menuPos;
		rect2.set(localRect);
		localInputInfo.extra = info;
		GaeaManager.getInstance().showScreen(this, localInputInfo, getPage());
		this.needsReload = false;
	}

	private boolean hasOtherView() {
		boolean flag = false;
		HtmlPage2 localHtmlPage2;
		PageManager localPageManager = (PageManager) MessageDispatcher.getInstance().getManager(0);
		if (localPageManager != null) {
			PageStack localPageStack = localPageManager.currentStack();
			if (localPageStack != null) {
				localHtmlPage2 = localPageStack.getCurrentPage();
				if ((localHtmlPage2 instanceof HtmlPage)) {
					if ((localHtmlPage2.leftPage != null) && (localHtmlPage2.leftPage != this.htmlPage)
							&& (localHtmlPage2.mainPage != null) && (localHtmlPage2.mainPage != this.htmlPage)
							&& (localHtmlPage2.rightPage != null) && (localHtmlPage2.rightPage != this.htmlPage))
						flag = true;
				} else if ((localHtmlPage2 != null) && (localHtmlPage2 != this.htmlPage))
					flag = true;
			}
		}
		return flag;
	}

	private void collectClipRect() {
		HtmlView2 localHtmlView2 = this.getParent();
		while (true) {
			if (localHtmlView2 == null)
				return;
			int type = localHtmlView2.getType();
			if ((type == 3) || (type == 14) || (type == 15) || (type == 22) || (type == 23) || (type == 32)) {
				if (type == 3) {
					PullRefreshContainer localPullRefreshContainer = (PullRefreshContainer) localHtmlView2;
					this.visibleRect.set(localPullRefreshContainer.getScrollRect());
					break;
				}
				if ((localHtmlView2 instanceof PullRefreshContainer2)) {
					PullRefreshContainer2 localPullRefreshContainer2 = (PullRefreshContainer2) localHtmlView2;
					this.visibleRect.set(localPullRefreshContainer2.boundsRect);
					break;
				}
				BlockView localBlockView = (BlockView) localHtmlView2;
				this.visibleRect.set(localBlockView.scrollBounds);
				break;
			}
			localHtmlView2 = localHtmlView2.getParent();
		}
	}

	private Drawable applyTint(Drawable inputDrawable, boolean isPrimary) {
		Drawable drawable;
		if ((inputDrawable instanceof GradientDrawable)) {
			GradientDrawable drawable1 = (GradientDrawable) inputDrawable;
			drawable1.setColor(0);
			drawable = drawable1;
		} else if ((inputDrawable instanceof ClipDrawable)) {
			ClipDrawable drawable2 = (ClipDrawable) inputDrawable;
			drawable2.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_OVER);
			drawable = drawable2;
		} else {
			drawable = inputDrawable;
		}
		return drawable;
	}

	private void postVisibleRect(Rect2 visibleRect) {
		if ((this.webView != null) && (this.webView.getVisibility() != 0))
			this.webView.setVisibility(0);
		if (!hasOtherView())
			AppUtil.uiHandler.post(new LayoutWebViewTask(this, visibleRect));
	}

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

	@Override
	public void onDetached() {
		this.needsReload = true;
		if (getPage().getScreen() != null)
			getPage().getScreen().removeWebView(false);
	}

	@Override
	public int getDefaultStyle(int childRole, Context paramContext) {
		int side = 0;

		HtmlView2 localHtmlView2 = null;

		switch (childRole) {
			case 0:
				int oldRowIndex = this.rowIndex;
				this.rowIndex = AppUtil.getScreenWidth();
				localHtmlView2 = this.getParent();
				if (localHtmlView2 instanceof CheckableNode) {
					localHtmlView2 = localHtmlView2.getParent();
				}
				if (localHtmlView2 != null) {
					if (localHtmlView2 instanceof PullRefreshContainer) {
						PullRefreshContainer container = (PullRefreshContainer) localHtmlView2;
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
				localHtmlView2 = this.getParent();
				if (localHtmlView2 instanceof CheckableNode) {
					localHtmlView2 = localHtmlView2.getParent();
				}
				if (localHtmlView2 != null) {
					if (localHtmlView2 instanceof PullRefreshContainer) {
						PullRefreshContainer container = (PullRefreshContainer) localHtmlView2;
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
	public void onLayout(int paramInt1, int paramInt2, int paramInt3, int paramInt4, Context paramContext) {
		super.onLayout(paramInt1, paramInt2, paramInt3, paramInt4, paramContext);
	}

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

	public void callJsFunctionOnUiThread(long cbId, String action, String methodName, String strPluginName, String param0,
										 String param1, String param2, String param3, String view) {
		Log.i("webviewtest", "HtmlView----_call_retStr_uithread " + methodName + "," + strPluginName + "," + param0 + ","
				+ param1 + "," + param2 + "," + param3 + "," + view + ", thread is "
				+ Thread.currentThread().getId());
		JScript script = getPage().script;
		if (script != null) {
			JSWebviewViewValue view2 = new JSWebviewViewValue();
			view2.setView(this);
			script.callJSFunction(action, new Object[] { view2, cbId, methodName, strPluginName, param0, param1, param2,
					param3, view });
		}
	}

	public void initWebView(Context paramContext) {
		try {
			this.webView = new CustomWebView(this, paramContext, paramContext);
			if (this.useTransparentBackground) {
				this.webView.setBackgroundColor(0);
			}
			LayoutInflater localLayoutInflater = (LayoutInflater) paramContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.progressBar = ((ProgressBar) localLayoutInflater.inflate(
					AppUtil.getResourceId(paramContext, "R.layout.exmobi_progressbar_webview"), null));
			Drawable localObject = this.progressBar.getProgressDrawable();
			if ((localObject != null) && ((localObject instanceof LayerDrawable))) {
				LayerDrawable localLayerDrawable = (LayerDrawable) localObject;
				int i = localLayerDrawable.getNumberOfLayers();
				Drawable[] tempObject = new Drawable[i];
				for (int j = 0; j < i; j++) {
					int k = localLayerDrawable.getId(j);
					tempObject[j] = applyTint(localLayerDrawable.getDrawable(j),
							(k == android.R.id.progress) || (k == android.R.id.secondaryProgress));
				}
			}
			FrameLayout.LayoutParams localObject2 = new FrameLayout.LayoutParams(-1, 3);
			this.webView.addView(this.progressBar, localObject2);
			this.progressBar.setVisibility(View.GONE);
			this.webView.setId(this.density);
			WebSettings localObject3 = this.webView.getSettings();
			((WebSettings) localObject3).setDefaultTextEncodingName("UTF-8");
			((WebSettings) localObject3).setJavaScriptEnabled(true);
			((WebSettings) localObject3).setAllowFileAccess(true);
			((WebSettings) localObject3).setDomStorageEnabled(true);
			((WebSettings) localObject3).setSupportZoom(true);
			((WebSettings) localObject3).setUseWideViewPort(true);
			((WebSettings) localObject3).setBuiltInZoomControls(this.builtInZoomEnabled);
			((WebSettings) localObject3).setNeedInitialFocus(false);
			((WebSettings) localObject3).setDefaultTextEncodingName("utf-8");
			addJavascriptInterfaces();
			loadUrl(this.resolvedUrl);
			this.webView.setWebViewClient(new MyWebClient(this));
			this.webView.setWebChromeClient(new CustomChromeClient(this, paramContext));
			this.webView.setDownloadListener(new DownloadListenerImpl(this, paramContext));
		} catch (IllegalStateException localIllegalStateException) {
			Log.e("HtmlView", "init web  ");
			localIllegalStateException.printStackTrace();
		}
	}

	@Override
	public void onDraw(Painter paramPainter, Rect2 paramRect2, Context context, Callback callback) {
		this.menuPos.set(paramRect2);
		if (!this.loaded) {
			if (this.webView == null) {
				initWebView(context);
			}
			getPage().getSnapshot(paramRect2);
			loadHtmlContent();
			sendWebViewInfo();
			this.loaded = true;
		}
		collectClipRect();
		HtmlPage2 localHtmlPage2 = getPage();
		if (!(((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack().getCurrentPage() instanceof HtmlPage)
				&& (localHtmlPage2.isOverlayShown())) {
		}
		if ((!getPage().destroyed) && (!isInActiveTab()) && (localHtmlPage2.popupOwner == null) && (!callback.offscreen)
				&& (!localHtmlPage2.busy)
				|| (getPage().getSnapshot(paramRect2) == null)) {
			if (this.webView.getVisibility() == View.GONE) {
				sendWebViewInfo();
			}
			if ((this.needsReload) && (getPage().popupOwner == null)) {
				sendWebViewInfo();
			}
			if (getPage().getScreen() != null && this.webView != null) {
				localHtmlPage2.activeWebView = this;
				Rect2 visibleCopy = new Rect2(this.visibleRect);

				if (paramRect2.y < visibleCopy.y) {
					this.dirtyRect.set(paramRect2);
					this.dirtyRect.height = (paramRect2.y + paramRect2.height - visibleCopy.y);
					this.dirtyRect.y = visibleCopy.y;
				} else if (paramRect2.y + paramRect2.height > visibleCopy.y + visibleCopy.height) {
					this.dirtyRect.set(paramRect2);
					this.dirtyRect.height = (visibleCopy.y + visibleCopy.height - paramRect2.y);
				} else {
					this.dirtyRect.set(paramRect2);
				}

				AbsoluteLayout.LayoutParams localLayoutParams = null;
				if (this.webView.getLayoutParams() != null) {
					localLayoutParams = (AbsoluteLayout.LayoutParams) this.webView.getLayoutParams();
				}
				if ((localLayoutParams != null) && (!this.dirtyRect.sameAs(
						new Rect2(localLayoutParams.x, localLayoutParams.y, localLayoutParams.width, localLayoutParams.height)))) {
					postVisibleRect(this.dirtyRect);
				} else if (!this.dirtyRect.sameAs(paramRect2)) {
					postVisibleRect(this.dirtyRect);
				}

				if ((localHtmlPage2.pageName.length() > 0)
						&& ((localHtmlPage2.pageName.equals("right")) || (localHtmlPage2.pageName.equals("left")))) {
					postVisibleRect(this.dirtyRect);
				}
			} else {
				AppUtil.uiHandler.postDelayed(new RetryDrawTask(this), 500L);
			}
		} else {
			this.needsReload = true;
			if (getPage().getScreen() != null)
				getPage().getScreen().removeWebView(false);
			if (getPage().getSnapshot(paramRect2) != null)
				paramPainter.drawSnapshot(getPage().getSnapshot(paramRect2), paramRect2);
		}
	}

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

	public void loadUrl(String paramString) {
		if ((paramString == null) || (paramString.length() <= 0))
			return;
		AppUtil.uiHandler.post(new LoadUrlTask(this, paramString));
	}

	@Override
	public void onTextCommit(String paramString, Object paramObject, int paramInt) {

	}

	@Override
	public void setVisible(boolean paramBoolean) {
		this.visible = paramBoolean;
		if (this.visible)
			return;
		onDetached();
	}

	@Override
	public boolean onEvent(ActionEvent paramActionEvent) {
		return true;
	}

	@Override
	public boolean onKeyPressed(int paramInt, Context paramContext) {
		boolean handled = false;
		if ((paramInt == 4) && (this.backMonitor)) {
			this.webView
					.loadUrl(new StringBuilder().append("javascript:")
							.append(
									"var e = document.createEvent('HTMLEvents');var evt = 'backmonitor';e.initEvent(evt, false, true);document.dispatchEvent(e);")
							.toString());
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean requestFocus(boolean paramBoolean) {
		if ((paramBoolean) && (getPage().getScreen() != null) && (this.webView != null)) {
			this.webView.reload();
		}
		return true;
	}

	/**
	 * 从设置中初始化.
	 */
	public void initFromSettings() {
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
		if (this.backMonitor) {
			this.getPage().backMonitorView = this;
		}
	}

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

	public void bridgeNotify(String notifyParameters) {
		notifyParameters = notifyParameters.replace("\n", "").replace("\r", "").replace("'", "\\'");
		Log.i("webviewtest", "HtmlView----jsFunction_bridgeNotify notifyParameters:" + notifyParameters);
		String cmd = "javascript: Bridge.bridgeNotify(" + notifyParameters + ");";
		Log.i("webviewtest", " HtmlView----jsFunction_bridgeNotify call js: " + cmd);
		this.webView.loadUrl(cmd);
	}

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
