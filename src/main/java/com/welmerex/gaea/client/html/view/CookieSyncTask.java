/*
 * Stores the owning view's cookieValue as the cookie for url in the given CookieManager, then
 * pushes cookie storage through the CookieSyncManager singleton. As a Runnable, it runs wherever
 * it is posted.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

class CookieSyncTask implements Runnable {

    final HtmlView htmlView;

    final CookieManager cookieManager;

    final String url;

    CookieSyncTask(HtmlView view, CookieManager manager, String url) {
        this.htmlView = view;
        this.cookieManager = manager;
        this.url = url;
    }

    @Override
    public void run() {
        this.cookieManager.setCookie(this.url, this.htmlView.cookieValue);

        CookieSyncManager.getInstance().sync();
    }
}
