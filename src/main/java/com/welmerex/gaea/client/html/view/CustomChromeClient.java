/*
 * Handles the web view's browser-level callbacks for its owning ExmobiWebView: full-screen custom
 * views, JavaScript alerts and load progress. onShowCustomView takes the web view out of its
 * parent container, puts the supplied view in its place and forces landscape, after remembering
 * the orientation requested before. onHideCustomView undoes the swap, calls the callback saved at
 * show time and restores that orientation. Both methods share the owner's customViewContainer,
 * customView and customViewCallback fields plus savedOrientation, so a hide only swaps views back
 * after a show has stored a view.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.util.AppUtil;

class CustomChromeClient extends WebChromeClient {

	CustomChromeClient(ExmobiWebView exmobiWebView, final Context context) {
		super();
		this.owner = exmobiWebView;
		this.context = context;
	}

	final ExmobiWebView owner;
	final Context context;
	/**
	 * Orientation requested before the first custom view was shown, restored by onHideCustomView;
	 * stays UNSPECIFIED until a show stores it.
	 */
	private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	
	public  void onHideCustomView() {
		ExmobiWebView.debugEnabled = false;
		// The container is taken from the web view's parent only once and then reused, which
		// matters because the web view has no parent while a custom view replaces it.
		if (owner.customViewContainer == null) {
			owner.customViewContainer = (ViewGroup) owner.webView.getParent();
		}
		ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) owner.customViewContainer.getLayoutParams();
		// The title bar shows the page title when it is non-empty, otherwise it is reset.
		if(owner.getHtmlPage().title!=null&&owner.getHtmlPage().title.length()>0)
			AppUtil.setTitleBar(owner.getHtmlPage().title);
		else
			AppUtil.resetTitleBar();
		
		// 横屏的自定义View关闭，显示回原来的html当中
		if (owner.customView != null) {
			((ViewGroup)owner.customViewContainer).removeView(owner.customView);
			owner.customView = null;
			// The web view is put back only if it still exists, but the custom view is dropped and
			// the callback called either way.
			if (owner.webView != null) {
				((ViewGroup)owner.customViewContainer).addView(owner.webView);
			}
			// This is the callback stored by onShowCustomView together with customView, so it is
			// set whenever customView was non-null.
			owner.customViewCallback.onCustomViewHidden();
			((Activity) GaeaManager.getAppContext()).setRequestedOrientation(savedOrientation);
		}
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		// The dialog title comes from the string resources of the given context.
		String alertTitle=StringResources.getString("exmobi_res_msg_tip",context);

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage(message);
		alert.setTitle(alertTitle);
		
		// The dialog can be cancelled, and the OK, cancel and key listeners each receive the same
		// JsResult.
		alert.setCancelable(true);
		alert.setPositiveButton(android.R.string.ok,
				new OkListener(this,result));
		alert.setOnCancelListener(new CancelListener(this,result));
		alert.setOnKeyListener(new KeyBackListener(this, result));
		alert.create();
		alert.show();

		// Returning true tells the WebView this client shows the alert itself, so no default
		// dialog appears.
		return true;
	}

	// 网页加载进度改变
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if(owner.showOnLoad) {
			// At 100 the bar is hidden; below that it is made visible again if needed and set to
			// the new value, so a new load re-shows it.
			if(newProgress >= 100) {
				owner.progressBar.setVisibility(View.GONE);
			}
			else {
				if(owner.progressBar.getVisibility()==View.GONE)
					owner.progressBar.setVisibility(View.VISIBLE);
				owner.progressBar.setProgress(newProgress);
			}
		}
		else
			owner.progressBar.setVisibility(View.GONE);
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		ExmobiWebView.debugEnabled = true;
		{
			if (owner.customViewContainer == null) {
				owner.customViewContainer = (ViewGroup) owner.webView.getParent();
			}
			// The orientation is saved only when no custom view is showing, so a second show does
			// not overwrite the original with landscape.
			if (owner.customView == null)
				savedOrientation = ((Activity) GaeaManager.getAppContext()).getRequestedOrientation();
			((Activity) GaeaManager.getAppContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// 如果一个视图已经存在，那么立刻终止
			if (owner.customView != null) {
				// A show while a view is already showing is refused at once through its own
				// callback, after the orientation has already been set to landscape.
				callback.onCustomViewHidden();
				return;
			}

			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) owner.customViewContainer.getLayoutParams();
			// -1 is MATCH_PARENT, so the container fills its parent while the custom view is
			// shown.
			layoutParams.width = -1;
			layoutParams.height = -1;
			if (owner.webView != null)
				((ViewGroup)owner.customViewContainer).removeView(owner.webView);
			// A failure to add the view is swallowed, and the view and callback are still recorded
			// below.
			try {
				((ViewGroup)owner.customViewContainer).addView(view, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
			} catch(Exception e) {
				
			}
				owner.customView = view;
				owner.customViewCallback = callback;
		}
	}
}
