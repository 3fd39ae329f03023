/*
 * Hosts an Android WebView as a node of the page's view tree. The node's attributes choose the
 * url, offline mode, zoom and background; initWithParent creates the WebView and its JavaScript
 * bridges. On each draw, onDraw either positions the live WebView inside the parent's scroll
 * bounds or paints the page snapshot in its place. Pages are loaded directly, read from local
 * files, or fetched through AjaxManager; in offline mode rewriteHtml first sends resource urls
 * through the host proxy or file: paths and injects the bridge scripts. Layout refreshes, hiding
 * and destruction are posted as tasks to a handler, and the app config cookie is copied into the
 * shared CookieManager.
 */
package com.welmerex.gaea.client.html.view;

import android.view.inputmethod.InputMethodManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.FormField;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.InputInfo;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.NetResponse;
import com.welmerex.gaea.client.core.net.AjaxManager;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.text.HtmlText;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.JSHtmlViewValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.browser.BrowserHelper;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.xhsuaamanagersdk.XhsUaaManagerSdk;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlView extends HtmlView2 implements FormField
{
	/**
	 * With overrideUrlLoading on and offline mode off, links caught by HtmlViewWebClient are
	 * loaded into this same view instead of being handed to another app.
	 */
	public  boolean loadInline=false;
	/**
	 * Guards syncCookies so the app cookie is copied at most once per view.
	 */
	boolean initialized2;
	final String fileScheme = "file:";
	public WebView webView;
	public boolean transparentBackground;
	boolean builtInZoomControls = true;
	
	/**
	 * Holders waiting for a JavaScript return value, keyed by call id; onBridgeReturn fills and
	 * wakes them.
	 */
	Hashtable syncCallbacks = new Hashtable();
	
	ViewGroup customViewContainer=null;
	View customView = null;
	WebChromeClient.CustomViewCallback customViewCallback = null;
	
	/**
	 * Set once the page animation has played, so onPageStarted and onPageFinished play it only
	 * once per view.
	 */
	boolean pageReported = false;
	
	/**
	 * 记录当前正在加载的url
	 */
	String currentUrl="";

	/**
	 * 是否在新页面中打开
	 */
	private boolean dedicatedView = false;

	public String rawUrl;
	private String basePath = "";
	/**
	 * 页面加载所依赖的根路径,相对路径的资源都通过此路径加载,类似&lt;base&gt;一样
	 */
	public String baseUrl = "";
	
	/**
	 * 规范化后的url
	 */
	public String resolvedUrl;
	private String rootUrl = "";
	
	/**
	 * Reused rectangle holding the drawn area clipped to contentRect2; the WebView is positioned
	 * to it.
	 */
	private Rect2 viewRect = new Rect2();
	
	/**
	 * Visible bounds of the nearest scrolling ancestor, refreshed by updateContentRect on each
	 * draw and used to clip the WebView vertically.
	 */
	private Rect2 contentRect2 = new Rect2();
	
	private boolean isLocalFile = true;
	/**
	 * Chooses the local-file branches in loadPage; false when the normalized url contains "http"
	 * or "cache@" anywhere in it.
	 */
	public boolean localFile;
	
	/**
	 * Set when the view is hidden, detached, released or replaced by its snapshot; onDraw then
	 * attaches the WebView again, and attachWebView clears it.
	 */
	private boolean needsReload = false;
	
	public HtmlPage2 ownerPage = null;
	
	private boolean cookieSet = false;
	String cookieValue="";
	
	public boolean overrideUrlLoading;
	
	private boolean offlineMode;
	
	/**
	 * Makes loadContent run once, so later draws do not reload the inline HTML.
	 */
	boolean contentLoaded;
	
	private String htmlContent="";

	/**
	 * Attributes are read right after the superclass sets up the node, so the url and flags are
	 * known before initWithParent creates the WebView.
	 */
	public HtmlView(HtmlNode node) {		
		super(node);
		loadConfig();
	}
	
	/**
	 * Queues a ViewRefreshTask on the handler from AppUtil.getUiHandler instead of refreshing
	 * inline.
	 */
	private void postLayoutUpdate()
	{
		Handler handler = AppUtil.getUiHandler();
		Runnable r = new ViewRefreshTask(this);
		handler.post(r);
	}

	public void stopLoading() {		
		webView.stopLoading();
	}
	public void reloadPage(){
		
		webView.reload();
	}
	
	/**
	 * Loads inline HTML once: the first child's attribute 201 replaces the configured content, and
	 * only non-blank content is shown, and only when a WebView exists.
	 */
	private void loadContent() {	
		if(!contentLoaded)
		{
			contentLoaded = true;
			if(node.getChildCount() > 0)
			{				
				htmlContent = node.getChild(0).attributes.getString(201, "");		 
			}
			if(htmlContent!=null && htmlContent.length() > 0 && webView != null && (HtmlText.trim(htmlContent).length()!=0)) {
				// Offline content is rewritten and gets the bridge scripts; the rewrite can also
				// set baseUrl from a <base> tag, which the next check then uses.
				if(isOfflineMode())
					htmlContent = rewriteHtml(htmlContent,true);
				if(baseUrl != null && baseUrl.length() > 0)
				{
					webView.loadDataWithBaseURL(this.toLocalUrl(baseUrl), htmlContent, "text/html", "utf-8", null);
				}else {
					// Without a base url, relative references resolve against the bare file:
					// scheme.
					webView.loadDataWithBaseURL("file:", htmlContent, "text/html", "utf-8", null);
				}				
				postLayoutUpdate();
				webView.invalidate();
			}
		}
		
		
	}
	
	/**
	 * Each bridge object is exposed to page scripts under the given global name; the onclick
	 * rewrite in rewriteHtml calls the one named browser.
	 */
	private void addJavascriptInterfaces(){
		//native的桥接方法
		webView.addJavascriptInterface(new JsScriptBridge(this), "nativePage");
		webView.addJavascriptInterface(new AdapterCacheBridge(this), "adapterCache");
		webView.addJavascriptInterface(new UrlLoadBridge(this), "browser");
		webView.addJavascriptInterface(new SyncCallBridge(this), "NativeBridge");
		webView.addJavascriptInterface(new LogBridge(this), "Log");
	}
	
	/**
	 * Makes the WebView visible and asks GaeaManager to show it as a screen, passing the last
	 * drawn bounds from menuPos and the WebView, url, local flag and id in a WebViewInfo.
	 */
	private void attachWebView(){
		if(this.webView != null && this.webView.getVisibility() != View.VISIBLE)
			this.webView.setVisibility(View.VISIBLE);
		InputInfo data = new InputInfo();
		WebViewInfo ii = new WebViewInfo();
		ii.webView = this.webView;
		ii.fullUrl = this.rootUrl;
		ii.isLocalFile = this.isLocalFile;
		ii.viewId = this.density;
		data.bounds.set(this.menuPos);
		data.extra = ii;
		GaeaManager.getInstance().showScreen(this, data, this.getPage());
		// Clearing the flag stops onDraw from attaching again until the view is detached or
		// snapshotted once more.
		this.needsReload = false;
	}
	
	/**
	 * 判断当前是否有其他页面显示在webview之上
	 */
	private boolean hasActiveNativePage() {
		PageManager pm = (PageManager) MessageDispatcher.getInstance().getManager(0);
		if(pm!=null){
			PageStack ps = pm.currentStack();
			if(ps!=null){
				HtmlPage2 topPage = ps.getCurrentPage();
				// For an HtmlPage on top, the view counts as covered only when its left, main and
				// right pages all exist and none of them is the owner page; any other top page
				// covers it whenever it is not the owner page.
				if(topPage instanceof HtmlPage){
					if(topPage.leftPage!=null && topPage.leftPage!=this.ownerPage &&
							topPage.mainPage!=null && topPage.mainPage!=ownerPage &&
							topPage.rightPage!=null && topPage.rightPage!=ownerPage){
						return true;
					}
				} else if(topPage!=null && topPage!=this.ownerPage){
					return true;
				}
			}
		}
		return false;
	}

	public boolean isOfflineMode() {
		return offlineMode;
	}

	@Override
	public void onDetached() {
		//页面销毁时，使webview可重新加载
		needsReload = true;
		// The page's screen, when it exists, is disabled as well.
		if(getPage().getScreen()!=null)
			getPage().getScreen().setEnabled(false);
	}

	/**
	 * Computes the width (attr 0) into rowIndex and the height (attr 1) into spacing, and clears
	 * loaded when either changes so the next onDraw reloads and re-attaches the WebView; other
	 * attrs give 0.
	 */
	@Override
	public int getDefaultStyle(int attr, Context context) {
		switch(attr)
		{
			case 0:
				{
					int oldWidth = this.rowIndex;
					this.rowIndex = AppUtil.getScreenWidth();
					HtmlView2 parentNode = this.getParent();
					// A CheckableNode wrapper is skipped, so the padding comes from the
					// PullRefreshContainer around it.
					if(parentNode instanceof CheckableNode)
						parentNode = parentNode.getParent();
					if(parentNode != null && parentNode instanceof PullRefreshContainer)
					{
						PullRefreshContainer block = (PullRefreshContainer)parentNode;
						// A 1080 px screen inside a container with 16 px left and right padding
						// gives a width of 1048.
						this.rowIndex = this.rowIndex - (block.padding.right + block.padding.left);
					}
					if (oldWidth != this.rowIndex)
						loaded = false;
					return this.rowIndex;
				}

			case 1:
				// A dedicated view takes the full available height, less the toolbar height when
				// the page has a pagebarpreview element; this branch does not clear loaded.
				if (dedicatedView) {
					// 如果是在新页在打开,则高度充满全屏
					this.spacing = getAvailableHeight(true);
					if (getPage().findElement("pagebarpreview") != null) {
						// 考虑工具条的高度
						int h = com.welmerex.gaea.client.config.AppConfig2.getInstance().toolbarHeight;
						this.spacing = this.spacing - h;
					}
				} else {
					int oldHeight = this.spacing;
					this.spacing = getAvailableHeight(false);
					HtmlView2 parentNode = this.getParent();
					if(parentNode instanceof CheckableNode)
						parentNode = parentNode.getParent();
					if(parentNode != null && parentNode instanceof PullRefreshContainer)
					{
						PullRefreshContainer block = (PullRefreshContainer)parentNode;
						// The container's left and right padding are taken off here too, before
						// the top and bottom margins.
						this.spacing = this.spacing - (block.padding.right + block.padding.left);
					}
					int margin_top = this.styleSheet.getMarginTop(0, 0, 0);
					int margin_bottom = this.styleSheet.getMarginBottom(0, 0, 0);
					this.spacing -= margin_top;
					this.spacing -= margin_bottom;
					
					if(oldHeight!=this.spacing){
						loaded = false;
					}
					
				}
				return this.spacing;
			default:
				return 0;
		}
	}

	/**
	 * 对html进行过滤处理
	 * @param html 需要处理的html
	 * @param extendedInfo 是否在&lt;head&gt;后插入js脚本
	 * @return 处理后的html
	 */
	public final String rewriteHtml(String html,boolean extendedInfo){
		if(html.length()==0)
			return "";
		String result;
		Matcher matcher;
		String proxUrl;
		process:
		{
			try{
				Pattern p = Pattern.compile("<base[^>]*?href\\s*=\\s*(['\"]?)([^'\"]+\")");
				matcher = p.matcher(html);
				if(matcher.find())	
				{
					String match = matcher.group();
					if(match != null)
					{
						int s = match.indexOf("=") + 2;
						int e = match.length() - 1;
						if(s > 0 && e > 0)
						{
							this.baseUrl = match.substring(s, e);
						}
					}
				}
				//处理img和script中src的url
				p = Pattern.compile("<(img|script)[^>]*?src\\s*=\\s*(['\"]?)([^'\"]+)(\"|')");
				// Every pass below matches against the original html but edits result, and
				// String.replace changes every copy of the matched text, so identical tags are
				// rewritten together.
				matcher = p.matcher(html);
				// Absolute urls are routed through the host with /process/c changed to /process/w,
				// as proxUrl?url=<encoded url>&appid=<encoded app id>.
				proxUrl = AppConfig2.getInstance().getHost().replace("/process/c", "/process/w");
				result = html;
			}catch(Exception e){
				result = html;
				break process;
			}
			// Exceptions inside these passes are swallowed, and result keeps the rewrites already
			// made.
			try{
				while(matcher.find()){
					String match = matcher.group();
					if(match != null)
					{
						// The url starts five characters after "src=", past the opening quote, and
						// the closing quote is dropped; <img src="a.png" yields a.png.
						int s = match.indexOf("src=") + 5;
						int e = match.length() - 1;
						if(s > 0 && e > 0)
						{
							String url = match.substring(s, e);
							if(url.startsWith("http"))
							{
								String newUrl = proxUrl + "?url=" + AppUtil.encodeUrl(AppUtil.formatUrl(url)) + "&appid=" + AppUtil.encodeUrl(getPage().appId);
								result = result.replace(match, match.replace(url, newUrl));
								continue;
							}
							//不属于资源文件类型的，按baseUrl进行url组装
							if(!url.startsWith("res:") && !url.startsWith("sys:"))
							{
								if(baseUrl != null && baseUrl.length() > 0)
								{
									String temp = resolveRelativePath(this.baseUrl, url);
									String newUrl;
									if(this.baseUrl.startsWith("http"))
									{
										newUrl = proxUrl + "?url=" + AppUtil.encodeUrl(AppUtil.formatUrl(temp)) + "&appid=" + AppUtil.encodeUrl(getPage().appId);
									}else {
										newUrl = fileScheme + "//" + temp;
									}
									result = result.replace(match, match.replace(url, newUrl));
									continue;
								}
								result = result.replace(match, match.replace(url, fileScheme + "//" + normalizeUrl(url)));
								continue;
							}
							result = result.replace(match, match.replace(url, fileScheme + "//" + normalizeUrl(url)));
						}
					}
				}				
				//html处理background-image:url("");
				matcher = Pattern.compile("background-image\\s*:[^'\";]*?url\\s*\\(\\s*((\"([^\"]*)\")|('([^']*)')|([^\\)]+))").matcher(html);
				
				while(matcher.find())
				{
					String match = matcher.group();
					if(match != null)
					{
						// Here the url runs from after "url(" to the end of the match, so a quoted
						// value keeps its quotes.
						int s = match.indexOf("url(") + 4;
						int length = match.length();
						if(s > 0 && length > 0)
						{
							String url = match.substring(s, length);
							if(url.startsWith("http"))
							{
								String newUrl = proxUrl + "?url=" + AppUtil.encodeUrl(AppUtil.formatUrl(url)) + "&appid=" + AppUtil.encodeUrl(getPage().appId);
								result = result.replace(match, match.replace(url, newUrl));
								continue;
							}
							if(!url.startsWith("res:") && !url.startsWith("sys:"))
							{
								// A relative url is rewritten only when baseUrl is set: to the
								// resolved path, proxied for an http base and left without a
								// scheme otherwise; with no base url it stays as written.
								if(baseUrl != null && baseUrl.length() > 0)
								{
									String newUrl = resolveRelativePath(this.baseUrl, url);
									if(this.baseUrl.startsWith("http"))
									{
										newUrl = proxUrl + "?url=" + AppUtil.encodeUrl(AppUtil.formatUrl(newUrl)) + "&appid=" + AppUtil.encodeUrl(getPage().appId);
									}
									result = result.replace(match, match.replace(url, newUrl));
								}
								continue;
							}
							result = result.replace(match, match.replace(url, fileScheme + "//" + normalizeUrl(url)));
						}
					}
				}
					
				//html处理background:url("");
				matcher = Pattern.compile("background\\s*:[^'\";]*?url\\s*\\(\\s*((\"([^\"]*)\")|('([^']*)')|([^\\)]+))").matcher(html);
				
				// The pattern needs ":" right after "background" and optional spaces, so the
				// background-image declarations handled above are not matched again.
				while(matcher.find())
				{
					String match = matcher.group();
					if(match != null)
					{
						int s = match.indexOf("url(") + 4;
						int length = match.length();
						if(s > 0 && length > 0)
						{
							String url = match.substring(s, length);
							if(url.startsWith("http"))
							{
								String newUrl = proxUrl + "?url=" + AppUtil.encodeUrl(AppUtil.formatUrl(url)) + "&appid=" + AppUtil.encodeUrl(getPage().appId);
								result = result.replace(match, match.replace(url, newUrl));
								continue;
							}
							if(!url.startsWith("res:") && !url.startsWith("sys:"))
							{
								// In this pass a relative url changes only under an http base url;
								// other bases and an empty base leave it unchanged.
								if(baseUrl != null && baseUrl.length() > 0)
								{
									String temp = resolveRelativePath(this.baseUrl, url);
									if(this.baseUrl.startsWith("http"))
									{
										String newUrl = proxUrl + "?url=" + AppUtil.encodeUrl(AppUtil.formatUrl(temp)) + "&appid=" + AppUtil.encodeUrl(getPage().appId);
										result = result.replace(match, match.replace(url, newUrl));
									}
								}
								continue;
							}
							result = result.replace(match, match.replace(url, fileScheme + "//" + normalizeUrl(url)));
						}
					}
				}
		    	//html处理onclick="";
				matcher = Pattern.compile("onclick\\s*=\\s*(['\"]?)([^'\"\\(\\)]+)\"").matcher(html);
				
				// Only handler values without quotes or parentheses that end in a double quote
				// match, so ordinary function calls are left alone.
				while(matcher.find()){
					String match = matcher.group();
					if(match != null)
					{
						int s = match.indexOf("=") + 2;
						int e = match.length() - 1;
						if(s > 0 && e > 0){
							String code = match.substring(s, e);
							// onclick="next.html" becomes onclick="browser.load('next.html')",
							// which calls the bridge registered as browser.
							String replaced = match.replace(code, "browser.load('" + code + "')");
							result = result.replace(match, replaced);
						}
					}
				}
				//html处理link中href的url
		    	matcher = Pattern.compile("<link[^>]*?href\\s*=\\s*(['\"]?)([^'\"]+)(\"|')").matcher(html);
		    	while(matcher.find())
		    	{
		    		String match = matcher.group();
					if(match != null)
					{
						// The offset of six skips "href=" and its opening quote.
						int s = match.indexOf("href=") + 6;
						int e = match.length() - 1;
						if(s > 0 && e > 0)
						{
							String url = match.substring(s, e);
							if(url.startsWith("http"))
							{
								String newUrl = proxUrl + "?url=" + AppUtil.encodeUrl(AppUtil.formatUrl(url)) + "&appid=" + AppUtil.encodeUrl(getPage().appId);
								result = result.replace(match, match.replace(url, newUrl));
								continue;
							}
							if(!url.startsWith("res:") && !url.startsWith("sys:"))
							{
								if(baseUrl != null && baseUrl.length() > 0)
								{
									// Unlike the passes above, link hrefs are joined to baseUrl by
									// plain concatenation, without resolveRelativePath.
									String temp = this.baseUrl + url;
									String newUrl;
									if(this.baseUrl.startsWith("http"))
									{
										newUrl = proxUrl + "?url=" + AppUtil.encodeUrl(AppUtil.formatUrl(temp)) + "&appid=" + AppUtil.encodeUrl(getPage().appId);
									}
									else {
										newUrl = fileScheme + "//" + temp;
									}
									result = result.replace(match, match.replace(url, newUrl));
									continue;
								}
								result = result.replace(match, match.replace(url, fileScheme + "//" + normalizeUrl(url)));
								continue;
							}
							result = result.replace(match, match.replace(url, fileScheme + "//" + normalizeUrl(url)));
						}
					}			
				}
		    	
		    	//去掉<![CDATA[    ]]>占位符
		    	result = result.replace("<![CDATA[", "");
		    	result = result.replace("]]>", "");
			}catch(Exception e){
				
			}
		}
		// Script tags go right after the first <head> tag, matched case-insensitively, or at the
		// very start when there is none; bridge-enabled pages get bridge.js and bridgeclient.js
		// after injectBrowser.js.
		if(extendedInfo)
		{
			Matcher headMatcher = Pattern.compile("<head(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE).matcher(result);
			int index = headMatcher.find() ? headMatcher.end() : 0;
			String script;
			if(getPage().bridgeEnabled)
			{
				script ="\r\n <script type=\"text/javascript\" src=\"file:///android_asset/data/sys/injectBrowser.js\" ></script>"
						+ "\r\n <script type=\"text/javascript\" src=\"file:///android_asset/data/sys/bridge.js\" ></script>"
						+"\r\n<script type=\"text/javascript\" src=\"file:///android_asset/data/sys/bridgeclient.js\" ></script>\r\n";
			}
			else
				script = "\r\n <script type=\"text/javascript\" src=\"file:///android_asset/data/sys/injectBrowser.js\" ></script>";
			String str2 = result.substring(0,index);
			String str3 = result.substring(index);
			result = str2 + script + str3;
		}
		return result;
	}
	
	@Override
	public void onLayout(int l, int t, int m, int b, Context context) {		
		super.onLayout(l, t, m, b, context);
	}
	
	/**
	 * Hands a JavaScript return value to the thread waiting on the holder for callid; the value is
	 * stored and notify called while holding the holder's monitor, as Object.notify requires. The
	 * long callid is autoboxed for the lookup, so entries must be keyed by Long; with no entry the
	 * value is only logged.
	 */
	public void onBridgeReturn(long  callid, String retStr)
	{
		Log.i("webviewtest", "HtmlView----jsFunction_bridgeReturnStr callId:" 
				+ callid + " retValue:" + retStr);
		
		// 利用全局锁进行同步
		JsReturnHolder value = (JsReturnHolder)syncCallbacks.get(callid);
		if(value==null)
		{
			Log.e("webviewtest", 
					" HtmlView----jsFunction_bridgeReturnStr can not find sync lock, callid is " + callid);
			return;
		}
		synchronized (value) {
			value.retValue = retStr;
			value.notify();
		}
	}
	
	/**
	 * Calls the page-script function named by retStr with a JSHtmlViewValue wrapping this view,
	 * the call id and the seven strings, in that order; nothing happens when the page has no
	 * JScript.
	 */
	public void callJsFunctionOnUi(long  callid,String retStr,
			String p1, String p2, String p3,String p4, 
			String p5, String p6, String p7)
	{
		Log.i("webviewtest", "HtmlView----_call_retStr_uithread " 
				+ p1+","+p2+","+p3+","+p4+","+p5+","+p6+","+p7
				+ ", thread is " + Thread.currentThread().getId());
		
		JScript js = getPage().jsScript;
		if(js != null)
		{
			JSHtmlViewValue   value = new JSHtmlViewValue ();
			value.setView(this);
			js.callJSFunction(retStr,
					new Object[]{ value,callid, p1,p2,p3,p4, p5, p6, p7 });
		}
	}
	
	/**
	 * Creates and configures the WebView, adds the bridges, loads resolvedUrl, then installs the
	 * web, chrome and download clients. Only IllegalStateException is caught and logged.
	 */
	public void initWebView(Context context) {
		try
		{
			webView = new WebView(context);
			if(transparentBackground)
				webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setDrawingCacheEnabled(true);
			String cookie = AppConfig2.getInstance().cookie;
			String host = AppConfig2.getInstance().getHost();
			// All cookies are cleared unless the view is offline and the app config holds both a
			// cookie and a host.
			if(!isOfflineMode() || cookie == null || cookie.length() <= 0 
					|| host == null || host.length() <= 0)
			{
				CookieSyncManager.createInstance(context);
				CookieManager cm = CookieManager.getInstance();
				cm.removeAllCookie();
			}
			
			// The WebView id is the inherited density value, the same id attachWebView passes on.
			webView.setId(this.density);
			
			WebSettings websetting = webView.getSettings();
			websetting.setJavaScriptEnabled(true);
			websetting.setAllowFileAccess(true);
			
			//是否支持缩放
			websetting.setSupportZoom(true);
			
			websetting.setUseWideViewPort(true);
			websetting.setBuiltInZoomControls(builtInZoomControls);
			websetting.setNeedInitialFocus(false);
			
			//默认编码方式
			websetting.setDefaultTextEncodingName("utf-8");
			
			// Interfaces added with addJavascriptInterface show up from the next page load, so
			// they are added before loadPage.
			addJavascriptInterfaces();
			
			if(this.isOfflineMode()){
			}
			this.loadPage(this.resolvedUrl);
			webView.setWebViewClient(new HtmlViewWebClient(this));
			
			webView.setWebChromeClient(new HtmlChromeClient(this,context));
			
			this.webView.setDownloadListener(new HtmlDownloadListener(this, context));
			
			//注册统计用的js接口
			XhsUaaManagerSdk.setWebviewAnalyticsJSInterface(GaeaManager.getAppContext(), webView);
		}
		catch(IllegalStateException e){
			Log.e("HtmlView", "init web  ");
			e.printStackTrace();
		}
		
	}

	/**
	 * Records the drawn area and performs first-time loading. The live WebView is used when none
	 * of popup, isInActiveTab, overlay, offscreen or animating holds, or when there is no
	 * snapshot; otherwise the snapshot bitmap is painted instead.
	 */
	@Override
	public void onDraw(Painter p, Rect2 dirtyRect, Context context, Callback c) {
		//记录本次的绘制区域
		this.menuPos.set(dirtyRect);
		// getDefaultStyle clears loaded when the size changes, so a resize repeats this block.
		if(!this.loaded){
			if(this.webView==null){
				this.initWebView(context);
			}
			getPage().getSnapshot(dirtyRect);
			this.loadContent();
			this.attachWebView();
			this.loaded = true;
		}
				
		updateContentRect();
		HtmlPage2 page = getPage();
		if(!(((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack().getCurrentPage() instanceof HtmlPage)
				&& page.isPopup)
		{
		}
		// && binds tighter than ||, so a missing snapshot forces the live path whatever the other
		// flags say.
		if(!getPage().popup && !isInActiveTab() && page.overlayPage==null && !c.offscreen && !page.animating
				|| this.getPage().getSnapshot(dirtyRect)==null)
		{
			if(webView.getVisibility() == View.GONE)
				this.attachWebView();
			if(needsReload && getPage().overlayPage == null)
				this.attachWebView();
			if(this.getPage().getScreen()!=null && webView!=null)
			{
				// Clips the drawn area to the scroll bounds: with dirtyRect y=50, height=400 and
				// bounds y=100, height=600, the WebView goes to y=100 with height 350; the bottom
				// edge is clipped only when the top is not.
				Rect2 snapshotBound = new Rect2(this.contentRect2);
				if(dirtyRect.y < snapshotBound.y)
				{
					viewRect.set(dirtyRect);
					viewRect.height = (dirtyRect.y + dirtyRect.height) - snapshotBound.y;
					viewRect.y = snapshotBound.y;
				}
				else if(dirtyRect.y+dirtyRect.height > snapshotBound.y+snapshotBound.height)
				{
					viewRect.set(dirtyRect);
					viewRect.height = (snapshotBound.y + snapshotBound.height) - dirtyRect.y;
				}
				else
					viewRect.set(dirtyRect);
				AbsoluteLayout.LayoutParams lp = null;
				if(this.webView.getLayoutParams()!=null)
					lp = ((AbsoluteLayout.LayoutParams)this.webView.getLayoutParams());
				// Repositioning is queued when the layout params differ from the clipped rect or
				// when clipping changed it; pages named left or right are always repositioned, as
				// they slide sideways.
				if(lp!=null && !viewRect.isSame(new Rect2(lp.x, lp.y, lp.width, lp.height))){
					this.layoutWebView(viewRect);
				}
				else if(!viewRect.isSame(dirtyRect))
				{
					this.layoutWebView(viewRect);
				}
				//左右滑动时重新定位
				if(page.pageName.length() > 0 && (page.pageName.equals("right") || page.pageName.equals("left")))
				{
					this.layoutWebView(viewRect);
				}					
			}
			else
			{
				// Without a screen or a WebView, a HideWebViewTask runs 500 ms later.
				Handler handler = AppUtil.handler;
				Runnable r = new HideWebViewTask(this);
				handler.postDelayed(r, 500);
			}
		}
		else
		{
			// The WebView is marked for re-attachment and its screen disabled while the bitmap
			// stands in for it.
			needsReload = true;
			if(this.getPage().getScreen()!=null)
				this.getPage().getScreen().setEnabled(false);
			//截屏
			p.drawImage(this.getPage().getSnapshot(dirtyRect), dirtyRect);
		}
	}
	
	/**
	 * 重定位webview
	 * @param dirtyRect
	 */
	private void layoutWebView(Rect2 dirtyRect) {
		if(this.webView!=null && this.webView.getVisibility()!=View.VISIBLE)
			this.webView.setVisibility(View.VISIBLE);
		// Visibility is set first, so the WebView shows even when a covering page then skips the
		// move.
		boolean hasNativePage = this.hasActiveNativePage();
		//有其他页面显示时不刷新webview
		if(hasNativePage)
			return;
		
		Handler handler = AppUtil.handler;
		// The move itself runs in a FitViewTask on AppUtil.handler.
		Runnable r = new FitViewTask(this, dirtyRect);
		handler.post(r);
	}

	/**
	 * Uses only status 200 responses. The bytes are decoded with the platform default charset and
	 * rewritten with the scripts injected; any <base> href in the response updates baseUrl before
	 * the base url below is chosen.
	 */
	public void loadResponse(NetResponse response) {
		if(response.responseCode == 200 && webView!=null){
			String responseText = new String(response.data);//网络返回的页面
			
			responseText = this.rewriteHtml(responseText,true);
			
			if(this.baseUrl != null && this.baseUrl.length() > 0){
				webView.loadDataWithBaseURL(this.toLocalUrl(this.baseUrl), responseText, "text/html", "utf-8", null);	
			}
			else
			{
				webView.loadDataWithBaseURL("file:", responseText, "text/html", "utf-8", null);
			}
		}
	}

	
	/**
	 * Reads attribute 520 as dedicatedView. Registers the view with BrowserHelper or flags every
	 * CheckableNode ancestor as holding a WebView, then marks the owner page and adds the view as
	 * a secondary view of the page manager. Finally it creates the WebView and copies cookies.
	 */
	@Override
	public void initWithParent(HtmlView2 parent, Context context) {
		super.initWithParent(parent, context);
		
		this.dedicatedView = this.getAttributes().getBoolean(520, false);
		
		PageManager pageStack1 = (PageManager) MessageDispatcher.getInstance().getManager(0);
		
		this.ownerPage = this.getPage();
		if(dedicatedView)
		{
			BrowserHelper.getInstance().activeView = this;
		}else{
			HtmlView2 node = this.getParent();
			while(node != null)
			{
				if(node instanceof CheckableNode)
				{
					((CheckableNode)node).containsWebView = true;
				}
				node = node.getParent();
			}
		}
		this.ownerPage.hasWebView = true;
		//添加到附属页面中
		pageStack1.addSecondaryView(this);
		//初始化web环境
		this.initWebView(context);
		
		// Runs after initWebView because setCookie leaves CookieManager untouched while webView is
		// null.
		this.syncCookies();
	}

	public void loadPage(String url) {
		if(url != null && url.length() > 0)
		{
			if(localFile){
				if(this.isOfflineMode()){
					StringBuffer requestText = new StringBuffer();
					FileUtil.readFile(this.normalizeUrl(url), requestText);
					String content = requestText.toString();
					content = this.rewriteHtml(content,true);
					if(this.baseUrl != null && this.baseUrl.length() > 0){						
						// Here baseUrl is passed as it is, without toLocalUrl.
						webView.loadDataWithBaseURL(this.baseUrl, content, "text/html", "utf-8", null);					
					}
					else
					{
						webView.loadDataWithBaseURL("file:", content, "text/html", "utf-8", null);
					}
				}
				else{
					this.webView.loadUrl(this.fileScheme+"//" + url);	
				}
			}
			else
			{
				if(this.isOfflineMode()){
					this.loadAjaxPage(url);
					this.postLayoutUpdate();
				}else
				{
					this.webView.loadUrl(url);	
				}
			}
			
		}
		else
		{
			this.postLayoutUpdate();
		}
	
	}

	@Override
	public void onTextCommit(String type, Object data, int param) {}

	/**
	 * 设置cookie,与当前cookie不一致时清除后延时重新设置
	 */
	public void setCookie(String webViewUrl,String cookie){
		// cookieSet is raised even without a WebView; cookieValue and the cookie store change only
		// when one exists.
		cookieSet = true;
		if(this.webView != null){
			cookieValue = cookie;
			CookieSyncManager.createInstance(this.webView.getContext()); 
            CookieManager cookieManager = CookieManager.getInstance(); 	            
			String cs = cookieManager.getCookie(webViewUrl);
			// The store is cleared and refilled only when its cookie for the url differs, ignoring
			// case; a CookieSyncTask does the refill 100 ms later on the WebView's queue.
			if(cs == null || !cs.equalsIgnoreCase(cookie)){
				cookieManager.setAcceptCookie(true);        		 
				cookieManager.removeAllCookie();
				this.webView.postDelayed(new CookieSyncTask(this,cookieManager,webViewUrl), 100);
			}
		}
		
		
	}


	@Override
	public void setVisible(boolean v) {		
		// Hiding the view runs onDetached, so a later live draw attaches the WebView again.
		this.visible = v;
		if(!v)
		{
			onDetached();
		}
	}

	@Override
	public boolean onEvent(ActionEvent ev) {		
		return true;
	}

	public void setInitialScale(int ratio){
		
		this.webView.setInitialScale(ratio);
	}
	 /**
     * 同步cookie后加载url
     */
    public void loadUrlWithCookie(String url,String cookie) {
    	// Unlike setCookie, the cookie is set at once, after every other cookie is removed, and
    	// synced after loadUrl is issued.
    	cookieSet = true;
    	if(this.webView != null)
		{
    		cookieValue = cookie;
    		CookieSyncManager.createInstance(this.webView.getContext()); 
    	    CookieManager cookieManager = CookieManager.getInstance(); 
    	    cookieManager.setAcceptCookie(true); 
    	    // 同步cookie 
    	    cookieManager.removeAllCookie();
    	    cookieManager.setCookie(url, cookieValue);
    	    this.webView.loadUrl(url); 
    	    CookieSyncManager.getInstance().sync();  
    	    
    	    // extraParams is cleared after each explicit load, as in loadHtml, loadHtmlWithBase
    	    // and setUrl3.
    	    this.getPage().extraParams = null;
		}
    }

	/**
	 * Gaining focus reloads the WebView when the page has a screen; the method always returns
	 * true.
	 */
	@Override
	public boolean requestFocus(boolean f) {
		if(f && this.getPage().getScreen()!=null && webView!=null)
			webView.reload();
		return true;
	}
	

	String toLocalUrl(String url)
	{		
		String fullUrl = "file://" + url;
		if(!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp://"))
		{
			return fullUrl;
		}
		return url;
	}

	/**
	 * Called from the constructor. The url is normalized and counted as remote when it contains
	 * http or cache@ anywhere, not only at the start.
	 */
	public void loadConfig() {
		AttrMap attrs = this.getAttributes();
		
		this.transparentBackground = attrs.getBoolean(829, false);
		
		this.id = attrs.getString(228, "");
		this.offlineMode = attrs.getString(726, "").equalsIgnoreCase("true");
		
		this.builtInZoomControls = attrs.getBoolean(798, true);
		
		this.name = attrs.getString(200, "");
		
		this.rawUrl = attrs.getString(288, "");
		
		this.resolvedUrl = normalizeUrl(this.rawUrl);
		this.overrideUrlLoading = attrs.getBoolean(223, false);
		if(this.resolvedUrl.contains("http") || this.resolvedUrl.contains("cache@"))
		{
			this.localFile = false;
		}
		else
			this.localFile = true;
		
		this.loadInline = attrs.getBoolean(557, false);
		// loadContent may later replace this with the first child's value.
		htmlContent = attrs.getString(201, "");
	}

	@Override
	public int getViewType() {
		return 103;
	}

	/**
	 * 合并baseurl & url
	 * @param baseUrl
	 * @param url
	 * @return 合并后的路径
	 */
	public String resolveRelativePath(String baseUrl,String url)
	{
		if(baseUrl != null && baseUrl.endsWith("/"))
		{
			baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
		}
		// A leading slash is dropped, so /img/x.png joins to the base like img/x.png.
		if(url != null && url.startsWith("/"))
		{
			//根目录，去掉/
			url = url.substring(1, url.length());
		}
		// Every ../ and ./ is removed from url and each ../ climbs one level of baseUrl: base
		// a/b/c/ with ../img/x.png gives a/b/img/x.png.
		Pattern p = Pattern.compile("(\\.){2}/");
		Matcher matcher = p.matcher(url);
		int len = 0;
		while(matcher.find())
		{
			len++;
			matcher.group();
		}
		url = url.replaceAll("(\\.){2}/", "");
		url = url.replaceAll("(\\.){1}/", "");
		for(int i = 0;i < len;i++)
		{
			int x = baseUrl.lastIndexOf('/');
			// When no slash is left, further ../ steps leave the base as it is.
			if(x >= 0)
			{
				baseUrl = baseUrl.substring(0, x);
			}
		}
		baseUrl = baseUrl + "/" + url;
		return baseUrl;
	}
	
	/**
	 * Sets baseUrl before rewriting, so a <base> tag in offline HTML can still replace it; the
	 * final base goes through toLocalUrl.
	 */
	public void loadHtmlWithBase(String html, String baseUrl)
	{
		this.baseUrl = baseUrl;
		if(isOfflineMode())
			html = rewriteHtml(html,true);
		if(this.baseUrl != null && this.baseUrl.length() > 0)
		{
			webView.loadDataWithBaseURL(this.toLocalUrl(this.baseUrl), html, "text/html", "utf-8", null);
		
		}else {
			webView.loadDataWithBaseURL("file:", html, "text/html", "utf-8", null);			
		}
		webView.invalidate();
		this.getPage().extraParams = null;
	}
	
	/**
	 * Same as loadHtmlWithBase but keeps the current baseUrl.
	 */
	public void loadHtml(String html)
	{
		if(isOfflineMode())
			html = rewriteHtml(html,true);
		if(baseUrl != null && baseUrl.length() > 0)
		{
			webView.loadDataWithBaseURL(this.toLocalUrl(baseUrl), html, "text/html", "utf-8", null);
		
		}else {
			webView.loadDataWithBaseURL("file:", html, "text/html", "utf-8", null);			
		}
		webView.invalidate();
		this.getPage().extraParams = null;
	}
	
	/**
	 * Unregisters from the page manager and, when dedicated, from BrowserHelper, then destroys the
	 * WebView in a DestroyTask posted to the UI handler; the fields are cleared at once, before
	 * that task runs.
	 */
	@Override
	public void release() {		
		this.menuPos = null;
		this.contentRect2 = null;
		PageManager pageStack1 = (PageManager) MessageDispatcher.getInstance().getManager(0);
		pageStack1.removeSecondaryView(this);
		this.needsReload = true;
		if(this.dedicatedView && BrowserHelper.getInstance().activeView==this)
			BrowserHelper.getInstance().activeView=null;
		
		Handler handler = AppUtil.getUiHandler();
		Runnable r = new DestroyTask(this);
		handler.post(r);
		this.ownerPage = null;
		this.menuPos = null;
	}
	
	/**
	 * Queues a GET for url with AjaxManager, showing no progress and carrying this view on the
	 * request.
	 */
	public void loadAjaxPage(String url)
	{
		AjaxValueInfo ajaxValueInfo = new AjaxValueInfo();
		ajaxValueInfo.mPage = getPage();
		ajaxValueInfo.mUrl = url;
		ajaxValueInfo.mMethod = "GET";
		ajaxValueInfo.isShowProcess = false;
		ajaxValueInfo.setHtmlView(this);
		AjaxManager.getInstance().sendAjaxInfo(ajaxValueInfo);
	}
	
	/**
	 * Updates rawUrl, resolvedUrl and localFile, then loads like loadPage, except that the offline
	 * remote fetch uses the url as given and the offline local read uses the normalized one.
	 */
	public void setUrl3(String url){
		this.rawUrl = url;
		
		this.resolvedUrl = this.normalizeUrl(this.rawUrl);
 		if(this.resolvedUrl.contains("http") || this.resolvedUrl.contains("cache@"))
		{
			this.localFile = false;
			//网络加载
			if(isOfflineMode())
				this.loadAjaxPage(url);
			else
				this.webView.loadUrl(resolvedUrl);
		}
		else
		{
			this.localFile = true;
			if(isOfflineMode()){
				StringBuffer requestText = new StringBuffer();
				FileUtil.readFile(this.resolvedUrl, requestText);
				String content = requestText.toString();
				content = this.rewriteHtml(content,true);
				if(this.baseUrl != null && this.baseUrl.length() > 0){						
					webView.loadDataWithBaseURL(this.baseUrl, content, "text/html", "utf-8", null);					
				}
				else
				{
					webView.loadDataWithBaseURL("file:", content, "text/html", "utf-8", null);
				}
			}
			else
				this.webView.loadUrl(fileScheme+"//" + this.resolvedUrl);
		}
 		this.getPage().extraParams = null;
	}
	
	/**
	 * 离线模式下将客户端的cookie同步到webview中
	 */
	public void syncCookies()
	{
		if(!initialized2)
		{
			initialized2 = true;//防止重复同步cookie
			String javaCookie=AppConfig2.getInstance().cookie;
			String hostUrl=AppConfig2.getInstance().getHost();
			// Falls back to the command url when no host is configured.
			if(hostUrl==null||hostUrl.length()==0)
				hostUrl=AppConfig2.getInstance().getCommandUrl();
			
			// Only offline views with a non-empty app cookie copy it.
			if(isOfflineMode() && javaCookie != null && javaCookie.length() > 0)
			{
				//线上地址去掉/process/c
				this.setCookie(hostUrl.replace("/process/c", ""), javaCookie);
			}
		}
			
	}
	
	/**
	 * Runs code in the current page by loading it as a javascript: url.
	 */
	public void runJavascript(String code)
	{
		String jsurl = "javascript:" + code;
		webView.loadUrl(jsurl);
	}
	
	public void goForward()
	{
		if(this.webView.canGoForward())
			this.webView.goForward();
	}
	
	public void goBack()
	{
		if(this.webView.canGoBack())
			this.webView.goBack();
	}
	
	@Override
	public void onUnload() {
	
		super.onUnload();
	}
	
	@Override
	public String getIdentifier()
	{
		return this.id;
	}

	/**
	 * Calls Bridge.bridgeNotify with notifyParameters as raw argument text. Line breaks are
	 * removed so the javascript: url stays on one line, and single quotes are backslash-escaped:
	 * {"s":"it's"} becomes {"s":"it\'s"}.
	 */
	public void notifyBridge(String notifyParameters){

		notifyParameters = notifyParameters.replace("\n", "");

		
		notifyParameters = notifyParameters.replace("\r", "");
		
		
		notifyParameters = notifyParameters.replace("'", "\\\'");
		Log.i("webviewtest", "HtmlView----jsFunction_bridgeNotify notifyParameters:" 
		   + notifyParameters );
		
		String jsurl = "javascript: Bridge.bridgeNotify(" 
		    + notifyParameters
		    + ");";
		Log.i("webviewtest", " HtmlView----jsFunction_bridgeNotify call js: " + jsurl);
		webView.loadUrl(jsurl);
	}
	
	/**
	 * Paints the live WebView into the page snapshot canvas that onDraw shows in its place; popups
	 * are skipped.
	 */
	public void drawSnapshot() {		
		if (!getPage().popup && getPage().getSnapshotCanvas((Rect2) null) != null) {
			webView.draw(getPage().getSnapshotCanvas((Rect2) null));
		}
	}

	/**
	 * 更新包裹htmlview的容器大小和位置
	 */
	private void updateContentRect() {
		HtmlView2 parentNode = this.getParent();
		while(parentNode!=null)
		{
			int viewType = parentNode.getType();
			// Climbs to the nearest ancestor of type 3, 14, 15, 22, 23 or 32; if there is none,
			// contentRect2 keeps its last value.
			if(viewType != 3
					&& viewType != 14 && viewType != 15
					&& viewType != 22 && viewType != 23
					&& viewType != 32)
			{
				parentNode = parentNode.getParent();
				continue;
			}
			// Type 3 is read as a PullRefreshContainer, a PullRefreshContainer2 gives its bounds,
			// and any other listed type is read as a BlockView.
			if(viewType == 3)
			{
				PullRefreshContainer container = (PullRefreshContainer)parentNode;
				this.contentRect2.set(container.getScrollRect());
			}
			else if(parentNode instanceof PullRefreshContainer2)
			{
				PullRefreshContainer2 container = (PullRefreshContainer2)parentNode;
				this.contentRect2.set(container.boundsRect);
			}
			else
			{
				BlockView  container = (BlockView)parentNode;
				this.contentRect2.set(container.scrollBounds);
			}
			break;
		}
	}
	
	

	/** Takes the web view off the screen layer that holds it. */
	public void detachNativeView() {
		if (webView != null && webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
	}

	/** A link item for a script or page url, as {@link #createLink}. */
	public AttrItem parseScriptUrl(String path, String linkType, String fileNameHint, short targetCode) {
		return createLink(path, linkType, fileNameHint, targetCode);
	}

	/**
	 * Hides the soft keyboard that the web page raised, as when the page around the view is
	 * touched.
	 */
	public void dismissPopup() {
		// Does nothing when the WebView was never created.
		if (webView != null) {
			InputMethodManager imm = (InputMethodManager) webView.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
		}
	}
}
