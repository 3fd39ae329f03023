/*
 * Handles download requests from the web view. It derives a file name from the URL and, if that
 * file already exists in the download directory, only shows a notice. Otherwise it builds a
 * download NetRequest and hands it to the owner's sendRequest. The request carries the URL's
 * cookies, the app id, the charset and the URL prefixed with "directurl:".
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;

import java.io.File;

import com.welmerex.gaea.client.core.event.NetRequest;
import com.welmerex.gaea.client.util.AppUtil;

class DownloadListenerImpl implements DownloadListener {
	DownloadListenerImpl(ExmobiWebView exmobiWebView, final Context context) {
		owner = exmobiWebView;
		this.context = context;
	}

	final ExmobiWebView owner;
	final Context context;

	@Override
	public void onDownloadStart(String url, String useragent,
			String contentDisposition, String mimetype, long contentLength) {
		Uri uri = Uri.parse(url);
		String exampleTask = owner.getAppId();
		// Null or empty URLs start no download.
		if(url==null||url.length()<=0)
			return;
		String fileName=AppUtil.getFileNameFromUrl(url);
		String fullPath=AppUtil.getFilePath("download", fileName);
		File tf = new File(fullPath); 
		// An existing file with the same name blocks the download, so a second download of the
		// same URL never replaces it.
		if(tf.exists()) {
			AppUtil.notifyFileExists(context, false);
		} else {
			NetRequest param = new NetRequest(exampleTask,
					9);
			String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
			if(cookie!=null&&cookie.length()>0) {
				// Cookies are split on ';' without trimming, so "a=1; b=2" becomes "a=1" and "
				// b=2".
				String[] sArray=cookie.split(";");
				param.cookies=sArray;
			}
			param.fileName=fileName;
			param.params.put("appid", exampleTask);
			if ("UTF-8".length() > 0)
				param.params.put("charset", "UTF-8");
			param.params.put("url", (new StringBuilder()).append("directurl:")
					.append(url).toString());
			param.asDownload = true;
			param.fileName="";
			param.priority=0;
			owner.sendRequest(3, param, context);
		}
	}
}
