/*
 * Routes the WebView's callbacks back to its HtmlView. Page start and finish play the page
 * animation once, load errors show an alert, and certificate errors cancel the load. Encrypted
 * local files are decrypted on request, and link clicks are redirected according to the view's
 * flags. It reads and writes the view's currentUrl, pageReported, url fields and localFile, so the
 * two classes share that state.
 */
package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileCrypto;
import com.welmerex.gaea.client.util.Logger;

import java.io.File;
import java.io.InputStream;

public class HtmlViewWebClient extends WebViewClient
{
	final HtmlView htmlView;

	public HtmlViewWebClient(HtmlView htmlview) {
		super();
		this.htmlView = htmlview;
	}

	/**
	 * Plays the animation for loads that onPageStarted skipped, such as file: pages, while
	 * currentUrl is still set; currentUrl is cleared afterwards.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		if(htmlView.webView != null)
		{
			//onPageStarted方法出现错判时进行容错处理，比如离线模式下的本地调用。
			if(htmlView.currentUrl != null && htmlView.currentUrl.length() != 0
					&&htmlView.webView != null 
						&& !htmlView.pageReported){
				GaeaManager.getInstance().playPageAnimation(htmlView.getPage());
				htmlView.pageReported = true;
			}
			if(htmlView.getPage().bridgeEnabled){
			}
		}
		htmlView.currentUrl = "";

	}

	/**
	 * startsWith("http") already covers https, so file: and data urls do not start the animation
	 * here.
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		//url格式为http或https时才播放页面动画
		boolean hasProtocol = url.startsWith("http")||url.startsWith("https");
		
		htmlView.currentUrl = url;
		if((hasProtocol) 
				&&!htmlView.pageReported )
		{
			GaeaManager.getInstance().playPageAnimation(htmlView.getPage());
			htmlView.pageReported = true;
		}
		super.onPageStarted(view, url, favicon);
		
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) 
	{

		// The title and button text are looked up by resource name through AppUtil.getResourceId.
		AlertDialog dialog = new AlertDialog.Builder(view.getContext())
				.create();

		dialog.setTitle(AppUtil.getResourceId(view.getContext(), 
				"R.string.exmobi_res_msg_tip"));//设置Title 

		dialog.setMessage(description);//设置需要显示的信息

		dialog.setButton(view.getContext().getText(AppUtil.getResourceId(view.getContext(), 
				"R.string.exmobi_ok")),new DialogDismissListener(this,dialog));
		dialog.show();

	}
	
	/**
	 *   证书校验失败时取消加载
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		handler.cancel();
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url)
	{
		if(FileCrypto.isEncryptedPath(url))
		{
			File file = new File(url.replace(htmlView.fileScheme + "//",""));
			if(file.exists() && !file.isDirectory())
			{
				if(FileCrypto.isEncryptedFile(file))
				{
					InputStream is = null;
					try
					{
						is = new CipherFileInputStream(file,AppConfig2.getInstance().extraValue);
						is.skip(3);
						if(url.contains(".html") || url.contains(".htm"))
							return new WebResourceResponse("text/html", "UTF-8", is);
						else if(url.contains(".js"))
							return new WebResourceResponse("text/javascript", "UTF-8", is);
						else if(url.contains(".css"))
							return new WebResourceResponse("text/css", "UTF-8", is);
						return null;
					}
					catch(Exception e)
					{
						Logger.log("shouldInterceptRequest(): " + e.getMessage());
					}
				}
			}
		}
		return super.shouldInterceptRequest(view, url);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Always returns true, so the WebView never navigates on its own; with overrideUrlLoading
		// off the click does nothing.
		if (htmlView.overrideUrlLoading) {
			if (url.startsWith("script:")) {
				// script: urls become a link item that the owner page opens when its name is
				// non-empty.
				AttrItem one = htmlView.createLinkWithDefaults(url, "", "", AppUtil
						.parseTarget("_black"));
				if (one != null && one.name != null && one.name.length() > 0) {
					htmlView.ownerPage.openLink(one, null, false, GaeaManager
							.getAppContext());
				}
			} else if (htmlView.isOfflineMode()) {// 离线包中本地资源的加载
				// Offline and inline modes update the view's url fields the way setUrl3 does, then
				// load through loadPage.
				htmlView.rawUrl = url;
				htmlView.resolvedUrl = htmlView.normalizeUrl(url);
				if (htmlView.resolvedUrl.contains("http")|| htmlView.resolvedUrl.contains("cache@")) {
					htmlView.localFile = false;
				} else
					htmlView.localFile = true;
				htmlView.loadPage(url);
			} else if (htmlView.loadInline) {
				htmlView.rawUrl = url;
				htmlView.resolvedUrl = htmlView.normalizeUrl(url);
				if (htmlView.resolvedUrl.contains("http")
						|| htmlView.resolvedUrl.contains("cache@")) {
					htmlView.localFile = false;
				} else
					htmlView.localFile = true;
				htmlView.loadPage(url);
			} else {
				try {
					// Anything else goes to the system as an ACTION_VIEW intent from the top
					// activity; failures are ignored.
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					GaeaManager.getTopActivity().startActivity(it);
				} catch (Exception e) {

				}
			}
		}
		//true：由当前webview处理
		return true;
	}
	
}
