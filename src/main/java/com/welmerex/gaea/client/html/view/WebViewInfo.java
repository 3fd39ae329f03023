package com.welmerex.gaea.client.html.view;

import android.webkit.WebView;

/**
 * What a web-backed view hands to the screen to have its web view shown: the web view, the URL it
 * shows, whether that is a local file, and the view's id.
 */
public class WebViewInfo {
	public WebView webView;
	public String fullUrl;
	public boolean isLocalFile;
	public int viewId;
}
