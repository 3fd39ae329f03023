/*
 * Gives page JavaScript a synchronous call into the app: a named function with a call id and up to
 * seven string arguments, returning a string. callRetStr registers a JsReturnHolder under the call
 * id in the owner's syncLocks, then posts a CallRetRunnable to the UI handler. It waits on the
 * holder and returns whatever retValue holds when the wait ends.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.welmerex.gaea.client.util.AppUtil;

class JsCallBridge 
{
	final ExmobiWebView owner;
	JsCallBridge(ExmobiWebView parent)
	{
		owner = parent;
	}
	// runs the call on the UI thread and waits up to 2 seconds for its return value
	@JavascriptInterface
	public String callRetStr(final String funcName, final long callId, final String arg1,  
			 final String arg2, final String arg3, final String arg4,  
			 final String arg5, final String arg6,final String arg7)
	{
		Log.i("webviewtest", "HtmlView----call_retStr called, thread = " +Thread.currentThread().getId());
		JsReturnHolder holder = new JsReturnHolder();
		// The holder is registered before the work is posted, so it can be found by callId; a
		// repeated callId replaces the earlier entry.
		owner.syncLocks.put(callId, holder);
		// Posting while holding the holder's lock means a notify from the UI thread cannot run
		// before wait releases the lock, so it is not lost.
		synchronized(holder)
		{
			AppUtil.uiHandler.post(new CallRetRunnable(this,callId,funcName,arg1,arg2,arg3,arg4,arg5,arg6,arg7));

			Log.i("webviewtest", "HtmlView----call_retStr start wait return value ...");
			try{
				// After a timeout or an interrupt, retValue may still be null, and null is
				// returned.
				holder.wait(2000);
				
			}
			catch(Exception ex)
			{
				Log.e("webviewtest", "HtmlView----call_retStr wait occur exception " +ex);
				
			}
			finally{
				// The entry is removed however the wait ends, so syncLocks does not grow with
				// finished calls.
				owner.syncLocks.remove(callId);
			}
			Log.i("webviewtest", "HtmlView----call_retStr wait finished, value is " + holder.retValue);
		}
		return holder.retValue;
	}

}
