/*
 * Lets JavaScript call into the app and get a string back synchronously. The bridge thread
 * registers a holder under the call's id, posts the work to the WebView's UI thread and blocks on
 * the holder for up to two seconds.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;
import android.webkit.JavascriptInterface;

class SyncCallBridge {
    final HtmlView htmlView;

    SyncCallBridge(HtmlView htmlView) {
        this.htmlView = htmlView;
    }

    @JavascriptInterface
    public String callRetStr(String methodName, long callbackId, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7) {
        Log.i("webviewtest", "HtmlView----call_retStr called, thread = " + Thread.currentThread().getId());
        JsReturnHolder holder = new JsReturnHolder();
        // The holder is registered before the task is posted so the task can find it by
        // callbackId.
        this.htmlView.syncCallbacks.put(callbackId, holder);
        // The lock is taken before posting, so any notify on holder from the UI thread must wait
        // until wait releases the monitor and cannot be missed.
        synchronized(holder) {
            this.htmlView.webView.post(new CallRetStrTask
                    (this, callbackId, methodName, arg1, arg2, arg3, arg4, arg5, arg6, arg7));
            Log.i("webviewtest", "HtmlView----call_retStr start wait return value ...");

            try {
                // Returns when notified or after 2000 ms; on timeout the caller gets whatever
                // retValue holds then.
                holder.wait(2000L);
            } catch (Exception e) {
                Log.e("webviewtest", "HtmlView----call_retStr wait occur exception " + e);
            } finally {
                // The entry is removed however the wait ends, so the map does not grow with
                // finished calls.
                this.htmlView.syncCallbacks.remove(Long.valueOf(callbackId));
            }

            Log.i("webviewtest", "HtmlView----call_retStr wait finished, value is " + holder.retValue);
            return holder.retValue;
        }
    }

}
