/*
 * Classifies a url string by its leading prefix into a UrlType and appends the part the caller
 * should act on to a caller-supplied buffer. The public action-name strings are lowercase
 * constants that resolveUrlType does not use.
 */
package com.welmerex.gaea.client.core.net;

import com.welmerex.gaea.client.util.AppUtil;

// 一些对url的特殊识别的代码
public class UrlActions {
	public static String setupWrapperAction = "setupwrapper";

	public static String getChannelsAction = "getchannels";

	public static String subscribeAction = "subscribe";

	public static String unsubscribeAction = "unsubscribe";

	public static String docListAction = "doclist";

	public static String getDocAction = "getdoc";

	public static String closeAndGetDocAction = "closeandgetdoc";

	public static String showPushDocIdListAction = "showpushdocidlist";

	public static String clearPushDocIdListAction = "clearpushdocidlist";

	public static String clearPushDocIdListPrefixAction = "clearpushdocidlist_";

	public static String closePushAction = "closepush";

	public static String openPushPageAction = "openpushpage";
	
	public static String  startCameraAction="startcamera";
	
	public static String  openAlbumAction="openalbum";
	
	/**
	 * 判断一个url的类型
	 * 
	 * @param url
	 *            (in)
	 * @param urlStr
	 *            (out)
	 * @return url type.
	 */
	public static UrlType resolveUrlType(String url, StringBuffer urlStr) {
		// url must be non-null. Matching uses a lowercased copy, but the text is cut from the
		// original url, so case is preserved: "TEL:5550100" appends "5550100" and returns
		// URL_SCRIPT. Prefixes are tested in order and the first match wins.
		UrlType ret = UrlType.URL_FILE;
		String url0 = url.toLowerCase();
	
		//http请求
		if (url0.startsWith("http://") || url0.startsWith("https://")
				|| url0.startsWith("directurl:http://")) {
			urlStr.append(url);
			ret = UrlType.URL_HTTP;
		}
		
		//ftp请求
		else if (url0.startsWith("ftp://") || url0.startsWith("scp://")
				|| url0.startsWith("sftp://")) {
			urlStr.append(url);
			ret = UrlType.URL_HTTP;
		}
		
		//http请求(缺少 的网络连接方式)
		else if (url0.startsWith("action=") || url0.startsWith("disk:")
				|| url0.startsWith("datasource://")) {
			urlStr.append(url);
			ret = UrlType.URL_HTTP;
		}
		
		//拨打电话
		else if (url0.startsWith("tel:")) {
			urlStr.append(url.substring(4));
			ret = UrlType.URL_SCRIPT;
		}
		
		//本地资源
		else if (url0.startsWith("res:")) {
			urlStr.append(url.substring(4));
			ret = UrlType.URL_LOCALRES;
		}
		
		//本地资源
		else if (url0.startsWith("sys:")) {
			urlStr.append(url.substring(4));
			ret = UrlType.URL_LOCALRES;
		}
		
		//短信
		else if (url0.startsWith("sendsms:")) {
			urlStr.append(url.substring(8));
			ret = UrlType.URL_SCRIPT;
		}
		
		//打开窗口？
		else if (url0.startsWith("open:")) {
			urlStr.append(url.substring(5));
			ret = UrlType.URL_SCRIPT;
		}
		
		else if(url0.startsWith("browser:")){
			urlStr.append(url.substring(8));
			ret = UrlType.URL_SCRIPT;
		}
		//右键菜单
		else if (url0.startsWith("script:popmenu(")) {
			// Nothing is appended for popup menus, so the buffer is left as the caller passed it.
			// This test must stay before the plain "script:" test, or such urls would come back as
			// URL_SCRIPT.
			ret = UrlType.URL_POPCONTEXTMENU;
		}
		//解析脚本？
		else if (url0.startsWith("exe:")) {
			urlStr.append(url.substring(4));
			ret = UrlType.URL_SCRIPT;
		}
		
		else if (url0.startsWith("script:")) {
			urlStr.append(url.substring(7));
			ret = UrlType.URL_SCRIPT;
		}
		
		else if(url0.startsWith("enterservice:")){
			urlStr.append(url.substring(13));
			ret = UrlType.URL_SCRIPT;
		}
		//服务器脚本
		else if (url0.startsWith("server:")) {
			urlStr.append(url.substring(7));
			ret = UrlType.URL_SERVERSCRIPT;
		}
		//下载到服务器
		else if (url0.startsWith("download@") || url0.startsWith("download:")) {
			// Both download forms have a nine-character prefix, so a single substring call serves
			// both.
			urlStr.append(url.substring(9));
			ret = UrlType.URL_DOWNLOADSCRIPT;
		}
		//文字提示？
		else if (url0.startsWith("preview:")) {
			urlStr.append(url.substring(8));
			ret = UrlType.URL_PREVIEWSCRIPT;
		}
		//签名
		else if (url0.startsWith("signature:")) {
			urlStr.append(url.substring(10));
			ret = UrlType.URL_SIGNATURE;
		}
		//签名的提示？
		else if (url0.startsWith("signpreview:")) {
			urlStr.append(url.substring(12));
			ret = UrlType.URL_SIGNPREVIEW;
		}
		//http方式的缓存请求？
		else if (url0.startsWith("cache@")) {
			urlStr.append(url.substring(6));
			ret = UrlType.URL_HTTP;
		}
		else if(url0.startsWith("openfile:"))
		{
			urlStr.append(url.substring(9));
			ret = UrlType.URL_OPENFILE;
		}
		else if(url0.startsWith("javascript:")) {
			urlStr.append(url.substring(11));
			ret = UrlType.URL_JAVASCRIPT;
		}
		else if (url0.startsWith("file:")) {
			urlStr.append(url.substring(5));
			ret = UrlType.URL_FILE;
		}
		//js脚本？
		else if(!url0.startsWith("/")  &&  !url0.startsWith("\\") &&
				(url0.indexOf("(") > 0) && (url0.indexOf(")") > 0))
		{
			urlStr.append(url);
			ret = UrlType.URL_JAVASCRIPT;
		}
		
		else {
			// Remaining urls become file paths with slashes turned into backslashes. Only those
			// that then start with a backslash are resolved and appended, so a relative name such
			// as "page.xhtml" leaves the buffer empty.
			url = url.replace('/', '\\');
			if(url.startsWith("\\")) {
				urlStr.append(AppUtil.resolveUrl("", url, "", null));
			}
			
			ret = UrlType.URL_FILE;
		}

		return ret;
	}
}
