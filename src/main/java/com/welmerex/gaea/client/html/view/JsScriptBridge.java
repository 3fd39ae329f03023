/*
 * Exposes page-side helpers to JavaScript through a WebView interface. Script execution and action
 * toggling are honoured only in offline mode; execution is posted to the main thread, because
 * interface methods are called off it. The other methods rewrite HTML, map URLs to a proxy or a
 * local file, and report the app's folder.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.AppUtil;

class JsScriptBridge {
    final HtmlView htmlView;


    JsScriptBridge(HtmlView htmlView) {
        this.htmlView = htmlView;
    }

    @JavascriptInterface
    public void executeScript(String script) {
        if(htmlView.isOfflineMode())
        {
            JScript jscript = htmlView.getPageContext().jscript;
            // Posting hands the script to the UI thread rather than running it on the bridge
            // thread.
            AppUtil.mainHandler.post(new ExecuteScriptTask(this, jscript, script));
        }
    }

    @JavascriptInterface
    public String getAdapterHtml(String html) {
        // A null or empty string returns null instead of being rewritten.
        return html != null && html.length() > 0?htmlView.rewriteHtml(html, false):null;
    }

    @JavascriptInterface
    public String getAdapterUrlPath(String url) {
        String result = url;
        // Also matches "https". Remote URLs are routed through the configured host with
        // "/process/c" replaced by "/process/w"; the normalized URL and app id are URL-encoded as
        // query values.
        if(url.startsWith("http")) {
            String host = AppConfig2.getInstance().getHost();
            host = host.replace("/process/c", "/process/w");
            result = host + "?url=" + AppUtil.urlEncode(AppUtil.normalizeUrl(url)) + "&appid=" + AppUtil.urlEncode(htmlView.getPageContext().appId);
        } else if(url.startsWith("res:") || url.startsWith("sys:")) {
            result = "file://" + htmlView.resolveUrl(url);
        }

        return result;
    }

    @JavascriptInterface
    public String getAppPath() {
        String path = AppConfig2.getFileRootPath();
        // For a root of "/data/gaea/" and app id "demo" the result is "/data/gaea/apps/demo".
        path = path + "apps/" + htmlView.getPageContext().appId;
        return path;
    }

    @JavascriptInterface
    public boolean isAction() {
        return this.htmlView.overrideUrlLoading;
    }

    @JavascriptInterface
    public void setAction(boolean action) {
        if(htmlView.isOfflineMode())
            this.htmlView.overrideUrlLoading = action;
    }
}
