/*
 * Handles WebView chrome events for an HtmlView: full-screen custom views, JavaScript alerts and
 * file chooser requests. Showing a custom view takes the WebView out of its parent container, puts
 * the supplied view in its place and records the view and its callback on htmlView; hiding
 * reverses this. The show and hide paths share htmlView.customViewContainer, customView and
 * customViewCallback, so a hide only does work after a matching show. Alerts become native
 * dialogs, and file chooser requests launch the system content picker.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.StringResources;

class HtmlChromeClient extends WebChromeClient {
    final HtmlView htmlView;
    final Context context;

    HtmlChromeClient(HtmlView htmlView, Context context) {
        this.htmlView = htmlView;
        this.context = context;
    }

    @Override
    public void onHideCustomView() {
        ExmobiWebView.debugEnabled = false;
        // The container is found lazily as the WebView's current parent, so the WebView must still
        // be attached the first time either show or hide runs.
        if (htmlView.customViewContainer == null) {
            htmlView.customViewContainer = (ViewGroup)htmlView.webView.getParent();
        }

        htmlView.customViewContainer.getLayoutParams();
        ((Activity)GaeaManager.getAppContext()).setRequestedOrientation(2);
        // Only a shown custom view is torn down: it is removed, the WebView is put back in the
        // same container, and WebView is told through the callback saved when the view was shown.
        if (htmlView.customView != null) {
            htmlView.customViewContainer.removeView(htmlView.customView);
            htmlView.customView = null;
            if (htmlView.webView != null) {
                htmlView.customViewContainer.addView(htmlView.webView);
            }

            htmlView.customViewCallback.onCustomViewHidden();
        }

    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        String title = StringResources.getString("exmobi_res_msg_tip", this.context);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setCancelable(true);
        // OK, cancel and the back key each get a listener holding the same JsResult, so every way
        // of closing the dialog can resolve it.
        builder.setPositiveButton(android.R.string.ok, new OkListener(this, result));
        builder.setOnCancelListener(new CancelListener(this, result));
        builder.setOnKeyListener(new KeyBackListener(this, result));
        builder.create();
        builder.show();
        // Returning true tells WebView that the app shows the alert itself and will resolve the
        // result.
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // debugEnabled is true while a custom view is shown and is reset to false on hide.
        ExmobiWebView.debugEnabled = true;
        if (htmlView.customViewContainer == null) {
            htmlView.customViewContainer = (ViewGroup)htmlView.webView.getParent();
        }

        ((Activity)GaeaManager.getAppContext()).setRequestedOrientation(0);
        // Only one custom view is kept; a second request is refused at once by reporting it
        // hidden.
        if (htmlView.customView != null) {
            callback.onCustomViewHidden();
        } else {
            ViewGroup.LayoutParams layoutParams = htmlView.customViewContainer.getLayoutParams();
            this.context.getResources().getDisplayMetrics();
            // -1 is MATCH_PARENT, so the container is made to fill its parent for full-screen
            // playback.
            layoutParams.width = -1;
            layoutParams.height = -1;
            if (htmlView.webView != null) {
                htmlView.customViewContainer.removeView(htmlView.webView);
            }

            try {
                // Placed at x 0, y 0 and sized to match the parent in both directions.
                htmlView.customViewContainer.addView(view, new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));
            } catch (Exception e) {}

            htmlView.customView = view;
            htmlView.customViewCallback = callback;
        }

    }

    /**
     * All three overloads behave alike: acceptType and capture are ignored and any file type is
     * offered.
     */
    public void openFileChooser( ValueCallback uploadMsg ) {
        // The callback goes into a static field shared by every overload, so a new request
        // overwrites one still pending.
        GaeaAndroid.fileChooserCallback = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        ((Activity)(this.context)).startActivityForResult(Intent.createChooser(i,
                "完成操作需要使用"), 1000009);
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType ) {
        GaeaAndroid.fileChooserCallback = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        ((Activity)(this.context)).startActivityForResult(Intent.createChooser(i,
                "完成操作需要使用"), 1000009);
    }

    @Override
    public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
        GaeaAndroid.fileChooserCallback = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        ((Activity)(this.context)).startActivityForResult(Intent.createChooser(i,
                "完成操作需要使用"), 1000009);
    }
}
