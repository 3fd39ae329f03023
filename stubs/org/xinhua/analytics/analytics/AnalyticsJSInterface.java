// Stand-in for the analytics SDK's web bridge: it lets a page's scripts report page views and
// events, which go to the stand-in AnalyticsAgent and are sent nowhere.
package org.xinhua.analytics.analytics;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/** Adds itself to the web view as the "AnalyticsJSInterface" script object on construction. */
public class AnalyticsJSInterface {
	private final Context context;

	public AnalyticsJSInterface(Context context, WebView webView) {
		this.context = context;
		webView.addJavascriptInterface(this, "AnalyticsJSInterface");
	}

	@JavascriptInterface
	public void onPageStart(String pageId) {
		AnalyticsAgent.onPageStart(context, pageId);
	}

	@JavascriptInterface
	public void onPageEnd(String pageId) {
		AnalyticsAgent.onPageEnd(context, pageId);
	}

	@JavascriptInterface
	public void onEvent(String operateType, String operateObjID, String serviceParm) {
		BeHaviorInfo info = new BeHaviorInfo();
		info.setOperateType(operateType);
		info.setOperateObjID(operateObjID);
		info.setServiceParm(serviceParm);
		AnalyticsAgent.setEvent(context, info);
	}
}
