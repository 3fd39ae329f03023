/*
 * Lets page JavaScript run script text through the page's JScript or load a URL in the owner's web
 * view, posting each call to the UI thread through AppUtil.uiHandler.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.AppUtil;

class JsBridge
{
	final ExmobiWebView owner;
	JsBridge(ExmobiWebView parent)
	{
		owner = parent;
	}
	
	@JavascriptInterface
	public void executeScript(final String jsText)
	{
		// The JScript is looked up now, on the calling thread, not when the posted runnable runs.
		JScript js = owner.getHtmlPage().jsScript;
		AppUtil.uiHandler.post(new ScriptRunnable(this,js,jsText));
	}
	
	@JavascriptInterface
	public void loadUrl(final String url,final String extra)
	{
		AppUtil.uiHandler.post(new Runnable() {
			public void run() {
				owner.webView.loadUrl(url);
			}
		});
	}
}
