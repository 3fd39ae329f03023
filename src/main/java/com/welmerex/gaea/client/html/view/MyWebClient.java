/*
 * WebView callbacks for an ExmobiWebView: they track page start and finish, inject the bridge
 * scripts and lifecycle events, show load errors in a dialog, serve encrypted local files
 * decrypted, and send tel: links to the dialer. onPageStarted records the URL in the owner's
 * currentUrl. onPageFinished only does its work while that field is set, and then clears it.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileCrypto;
import com.welmerex.gaea.client.util.Logger;

import java.io.File;

public class MyWebClient extends WebViewClient {

    final ExmobiWebView owner;

    public MyWebClient(ExmobiWebView paramWebView) {
        owner = paramWebView;
    }

    /**
     * Order on finish: the browser script, the two bridge scripts if the page enables the bridge,
     * the page callback named by callbackName, then 'plusready', and 'onstart' only when this was
     * already the page's active web view and is visible. Errors from the callback are swallowed so
     * that the events still fire.
     */
    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if ((owner.currentUrl != null) && (owner.currentUrl.length() != 0)
                && (owner.webView != null)) {
            // pageStarted is false when no http load has started, so the page animation is played
            // here instead.
            if (!owner.pageStarted) {
                GaeaManager.getInstance().playPageAnimation(owner.getPage());
            }
            ExmobiWebView oldActiveWebView = owner.getPage().activeWebView;
            owner.webView.loadUrl("javascript:" + ExmobiWebView.injectBrowserScript);
            if (owner.getPage().bridgeEnabled) {
                Log.e("webview", "onPageFinished");
                owner.webView.loadUrl("javascript:" + ExmobiWebView.bridgeScript);
                owner.webView.loadUrl("javascript:" + ExmobiWebView.bridgeClientScript);
            }
            try {
                JScript jScript = owner.getPage().script;
                if ((jScript != null) && (owner.callbackName != null)
                        && (owner.callbackName.length() > 0))
                    jScript.callJSFunction(owner.callbackName);
            } catch (Exception e) {
            }
            owner.webView.loadUrl("javascript:"
                    + "var e = document.createEvent('HTMLEvents');var evt = 'plusready';e.initEvent(evt, false, true);document.dispatchEvent(e);");
            if ((oldActiveWebView == owner) && (owner.webView.getVisibility() == View.VISIBLE))
                owner.webView.loadUrl("javascript:"
                        + "var e = document.createEvent('HTMLEvents');var evt = 'onstart';e.initEvent(evt, false, true);document.dispatchEvent(e);");
        }
        // Cleared in every case, so a later finish with no matching start does nothing.
        owner.currentUrl = "";
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        boolean isHttpOrHttps = false;
        // The "http" prefix test already covers "https" URLs.
        if ((url.startsWith("http")) || (url.startsWith("https"))) {
            isHttpOrHttps = true;
        }
        owner.currentUrl = url;

        if (isHttpOrHttps) {
            if (!owner.pageStarted) {
                GaeaManager.getInstance().playPageAnimation(owner.getPage());
                owner.pageStarted = true;
            }
        }
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Shows the error description in a dialog titled by a resource string, with a single OK button
     * handled by DialogDismissListener.
     */
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description,
            String failingUrl) {
        AlertDialog alertDialog = new AlertDialog.Builder(webView.getContext()).create();
        alertDialog.setTitle(AppUtil.getResourceId(webView.getContext(), "R.string.exmobi_res_msg_tip"));
        alertDialog.setMessage(description);
        DialogInterface.OnClickListener onClickListener = new DialogDismissListener(this, alertDialog);

        alertDialog.setButton(webView.getContext()
                .getText(AppUtil.getResourceId(webView.getContext(), "R.string.exmobi_ok")), onClickListener);
        alertDialog.show();
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // Any SSL error cancels the load; the user is not asked.
        handler.cancel();
    }

    /**
     * Only existing, non-directory files that FileCrypto recognises are decrypted through
     * CipherFileInputStream with the configured extraValue. The first 3 bytes are skipped before
     * serving. MIME is picked by substring in order, so "a.json" matches ".js" and is served as
     * text/javascript. Other extensions return null, which lets the WebView load normally.
     * Exceptions are logged and fall through to the default.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        WebResourceResponse response = null;
        if (FileCrypto.isEncryptedPath(url)) {
            File fl = new File(url.replace("file://", ""));
            if (fl.exists() && !fl.isDirectory() && FileCrypto.isEncryptedFile(fl)) {
                try {
                    CipherFileInputStream csf = new CipherFileInputStream(fl,
                            AppConfig2.getInstance().extraValue);
                    csf.skip(3);
                    if (url.contains(".html") || url.contains(".htm")) {
                        response = new WebResourceResponse("text/html", "UTF-8", csf);
                    } else if (url.contains(".js")) {
                        response = new WebResourceResponse("text/javascript", "UTF-8", csf);
                    } else if (url.contains(".css")) {
                        response = new WebResourceResponse("text/css", "UTF-8", csf);
                    }
                    return response;
                } catch (Exception e) {
                    Logger.log("shouldInterceptRequest(): " + e.getMessage());
                }
            }
        }
        return super.shouldInterceptRequest(webView, url);
    }

    /**
     * tel: is matched case-insensitively and opens the dialer from the WebView's Activity context;
     * returning true keeps the WebView from loading it.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean retValue = false;

        if (url.toLowerCase().startsWith("tel:")) {
            Intent localIntent = new Intent("android.intent.action.DIAL", Uri.parse(url));
            localIntent.setFlags(268435456);
            Activity activity = (Activity) webView.getContext();
            activity.startActivity(localIntent);
            retValue = true;
        } else {
            retValue = super.shouldOverrideUrlLoading(webView, url);
        }

        return retValue;
    }
}
