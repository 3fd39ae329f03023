/*
 * Turns a WebView download request into a queued network download for the page's app. The URL's
 * file name is mapped to a path under "download"; if that file is already present the user is
 * notified and nothing is sent. Otherwise a NetRequest is built carrying the app id, charset,
 * target URL and the WebView's cookies for that URL, and is handed to htmlView.aSend.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;

import java.io.File;

import com.welmerex.gaea.client.core.event.NetRequest;
import com.welmerex.gaea.client.util.AppUtil;

class HtmlDownloadListener implements DownloadListener {
    final HtmlView htmlView;
    final Context context;

    HtmlDownloadListener(HtmlView htmlView, Context context) {
        this.htmlView = htmlView;
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Uri.parse(url);
        String appId = this.htmlView.getAppId();
        // A null or empty URL is ignored, with no notice and no request.
        if (url != null && url.length() > 0) {
            String fileName = AppUtil.getFileName(url);
            String filePath = AppUtil.getFilePath("download", fileName);
            File file = new File(filePath);
            // An existing local copy stops the download before any request is built.
            if (file.exists()) {
                AppUtil.notifyFileExists(this.context, false);
            } else {
                NetRequest request = new NetRequest(appId, 9);
                String cookie = CookieManager.getInstance().getCookie(url);
                if (cookie != null && cookie.length() > 0) {
                    // The cookie header is split on ";" so each name=value pair is a separate
                    // entry; spaces after the separators are kept.
                    request.cookies = cookie.split(";");
                }

                request.fileName = fileName;
                request.params.put("appid", appId);
                if ("UTF-8".length() > 0) {
                    request.params.put("charset", "UTF-8");
                }

                request.params.put("url", "directurl:" + url);
                // isDirectUrl is set only when the incoming URL already carried that prefix.
                if (url.startsWith("directurl:")) {
                    request.isDirectUrl = true;
                }

                request.fileName = "";
                request.mode = 0;
                htmlView.aSend(3, request, this.context);
            }
        }
    }
}
