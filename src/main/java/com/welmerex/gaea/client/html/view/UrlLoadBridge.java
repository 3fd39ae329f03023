/*
 * Lets page JavaScript ask the HtmlView to load a URL, but only while overrideUrlLoading is set.
 * The raw and resolved URLs are stored on the view, and the resolved one picks the route: remote
 * load, script link opened by the owner page, or local file load.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.util.AppUtil;

class UrlLoadBridge {
    final HtmlView htmlView;


    UrlLoadBridge(HtmlView htmlView) {
        this.htmlView = htmlView;
    }

    @JavascriptInterface
    public void load(String url) {
        if(this.htmlView.overrideUrlLoading) {
            this.htmlView.rawUrl = url;
            this.htmlView.resolvedUrl = this.htmlView.resolveUrl(url);
            // This tests for "http" or "cache@" anywhere in the URL, not only as a prefix; a
            // resolved "/sdcard/http/a.html" therefore loads with localFile false.
            if(!this.htmlView.resolvedUrl.contains("http") && !this.htmlView.resolvedUrl.contains("cache@")) {
                if(this.htmlView.resolvedUrl.startsWith("script:")) {
                    // A script: URL does not load a page; when parsing yields an item with a
                    // non-empty name, the owner page opens it as a link.
                    AttrItem item = this.htmlView.parseScriptUrl(this.htmlView.resolvedUrl, "", "", AppUtil.parseTarget("_black"));
                    if(item != null && item.name != null && item.name.length() > 0) {
                        htmlView.ownerPage.openLink(item, null, false, GaeaManager.getAppContext());
                    }
                } else {
                    // localFile is set before loadPage so the load sees the right mode.
                    this.htmlView.localFile = true;
                    this.htmlView.loadPage(this.htmlView.resolvedUrl);
                }
            } else {
                this.htmlView.localFile = false;
                this.htmlView.loadPage(this.htmlView.resolvedUrl);
            }
        }

    }
}
