/*
 * Wraps a native component object, the peer, and drives it only through reflection. loadMethods
 * must run first: it looks up the methods every peer must have, failing with NoSuchMethodException
 * if one is absent, and the optional lifecycle hooks, leaving those null when missing. Each
 * wrapper method then forwards to the matching peer method, logs and swallows failures, and
 * returns a default. The helper_ methods go the other way, letting the peer reach its hosting
 * view, page, script engine and a lazily built cache.
 */
package com.welmerex.gaea.client.core.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSCacheValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.lang.reflect.Method;
import java.util.Map;


public class Component {
	static String TAG = "Client-Component";

	ComponentFactory factory;
	/**
	 * The native component instance; release sets it to null, which turns most methods below into
	 * no-ops.
	 */
	Object peer;
	/**
	 * Required peer methods, resolved by loadMethods and null until it runs.
	 */
	Method method_get; 
	Method method_set; 
	Method method_call; 
	Method method_getView; 
	Method method_init; 
	Method method_release; 
	/**
	 * This and the hooks below are optional: they stay null if the peer lacks them, and their
	 * wrappers then skip the call.
	 */
	Method method_handleReceiver;

	Method method_addChildElement;
	Method method_setProjectName;

	Method method_setVisibility;
	
	Method method_onPause;
	Method method_onResume;
	Method method_onStart;
	Method method_onStop;
	Method method_onActivityResult;
	Method method_onActivityRequestAndResult;
	
	Context activity;// 当前activity
	NativeComponentView view;// 引用组件create组件时调用的原生组件view

	/** 组件所属appID */
	String appId;

	/**
	 * Resolved first in loadMethods and invoked by _sys_initComponent with the context object the
	 * factory builds.
	 */
	Method method_sys_initComponent;

	/**
	 * Page cache built on first use by getCacheDatabase and released in release.
	 */
	JSCacheValue cache_;

	protected Component(ComponentFactory factory, Object peer, String appId,
			NativeComponentView view, Context activity) {
		this.factory = factory;
		this.peer = peer;
		this.appId = appId;

		this.view = view;
		this.activity = activity;
	}

	/**
	 * Creates the cache once and binds it to the view's page; if construction or binding throws,
	 * the error is logged and whatever cache_ holds, possibly null, is returned.
	 */
	private JSCacheValue getCacheDatabase() {

		try {
			if (cache_ == null) {
				cache_ = new JSCacheValue();
				cache_.setValue(view.getPage());
			}
		} catch (Exception e) {
			Log.e(TAG, "get Cache Database fail", e);
			e.printStackTrace();
		}
		return cache_;

	}

	/**
	 * Needs loadMethods first. Unlike the other wrappers it catches nothing, so a null context or
	 * a failing peer call reaches the caller.
	 */
	public void _sys_initComponent() throws Exception {
		Object o = factory.createComponentContext(this);
		if (o == null) {
			throw new Exception("Can not init component");
		}
		method_sys_initComponent.invoke(peer, o);
	}

	public void addChildElement(String tag, Map attrmap) {
		if (peer == null) {
			return;
		}
		try {
			// The peer method was looked up with an Object parameter, so the Map is passed as that
			// Object.
			method_addChildElement.invoke(peer, tag, attrmap);
		} catch (Throwable t) {
			Log.e(TAG, "component addChildElement fail", t);
			t.printStackTrace();
		}
	}

	public String call(String[] arg) {
		if (peer == null) {
			return null;
		}

		// An empty array gives "", distinct from the null returned for a released peer.
		if (arg.length == 0) {
			Log.e(TAG, "must give a function name in parameter");
			return "";
		}

		// The peer's call takes exactly eight Strings, so the array is padded or cut: {"play","a"}
		// becomes ["play","a", six nulls], and a ninth element would be dropped.
		Object callargs[] = new Object[8]; // 可以提供七个参数
		for (int i = 0; i < 8; i++) {
			if (i < arg.length) {
				callargs[i] = arg[i];
			}
		}

		try {
			// Passing the Object[] as the varargs array spreads its eight slots into the eight
			// parameters; a non-String result fails the cast, is logged, and null is returned.
			String s = (String) method_call.invoke(peer, callargs);
			return s;
		} catch (Throwable t) {
			Log.e(TAG, "component call fail", t);
			t.printStackTrace();
		}

		return null;
	}

	public String get(String atr) {
		if (peer == null) {
			return null;
		}

		Log.d(TAG, "call native component get " + atr);

		try {
			String s = (String) method_get.invoke(peer, atr);
			return s;
		} catch (Throwable t) {
			Log.e(TAG, "component get fail", t);
			t.printStackTrace();
		}
		return null;

	}

	public View getView() {
		if (peer == null) {
			return null;
		}

		try {
			View v = (View) method_getView.invoke(peer);
			return v;
		} catch (Exception e) {
			Log.e(TAG, "component getView fail", e);
			e.printStackTrace();
		}
		return null;
	}

	public void handleReceiver(Context context, Intent intent) {
		if (peer == null) {
			return;
		}

		try {
			// Without a handleReceiver method on the peer the intent is ignored.
			if (method_handleReceiver != null) {
				method_handleReceiver.invoke(peer, context, intent);
			}
		} catch (Throwable e) {
			Log.e(TAG, "component onActivityResult fail", e);
			e.printStackTrace();
		}
	}

	/**
	 * 调用JS函数
	 * 
	 * @param js
	 *            函数名
	 * @param globDeclareJson
	 *            传给函数的JSON参数
	 */
	public void helper_callJsFunctionScript(String js, String globDeclareJson) {

		if (peer == null) {
			return;
		}

		try {

			if (view != null) {
				JScript jsScript = view.getPage().getScript();
				// Nothing runs when the function name is empty or the page has no script; the JSON
				// text is parsed and handed to the function as its single argument.
				if (jsScript != null && js != null && js.length() > 0) {
					jsScript.callJSFunction(js,
							new Object[] { JScript.parseJson(globDeclareJson) });
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "call jsScript fail", e);
			e.printStackTrace();
		}
	}

	public boolean helper_callJsScript(String js) {

		if (peer == null) {
			return false;
		}

		boolean isCallSucess = false;

		try {

			if (view != null) {
				if (js != null && js.length() > 0) {
					// The script text is treated as a link: normalized against the view, then
					// opened with target _blank in the page's app. The result is whether the page
					// opened it, and false on empty input or any error.
					js = view.normalizeUrl(js);
					HtmlPage htmlPage = (HtmlPage) view.getPage();
					isCallSucess = htmlPage.openLink(new AttrItem(js, "_blank",
							htmlPage.appId), view, false, GaeaManager.appContext);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "call jsScript fail", e);
			e.printStackTrace();
		}

		return isCallSucess;
	}

	public void helper_closeWindow() {
		if (peer == null) {
			return;
		}

		try {

			if (view != null && view instanceof NativeComponentView) {
				// Closes the hosting page; any failure is silently ignored.
				view.getPage().closePage(GaeaManager.getAppContext(), true);
			}
		} catch (Exception e) {
			// skip
		}
	}

	public String helper_getAbsolutePath(String url) {
		if (peer == null) {
			// Returns the input unchanged when the peer is released, the view is missing or
			// normalizing fails.
			return url;
		}

		try {

			if (view != null) {
				url = view.normalizeUrl(url);
			}
		} catch (Exception e) {
			Log.e(TAG, "call getAbsolutePath fail", e);
			e.printStackTrace();
		}

		return url;
	}

	public String helper_getCacheItem(String name) {

		if (peer == null) {
			return null;
		}

		String res = null;
		try {
			// Any failure, including a cache that could not be built, is logged and yields null.
			res = this.getCacheDatabase().jsFunction_getCache(
					new Object[] { name });

		} catch (Exception e) {

			Log.e(TAG, "get Cache Item fail", e);
			e.printStackTrace();
		}
		return res;
	}

	public Drawable helper_getImage(String name) {
		// Unlike most helpers this does not check peer; it resolves the name against the page's
		// app id, URL, content and push identifier, then loads the result as a drawable.
		return FileUtil.loadDrawable(AppUtil.getRealPath(view.getPage().appId, name, view.getPage().pageUrl,
				view.getPage().content, view.getPage().pushIdentifier),
				GaeaManager.appContext);
	}

	public String helper_getRealpathOfUri(String uri) {
		// Same resolution as helper_getImage, returning the path instead of loading it.
		String result = AppUtil.getRealPath(view.getPage().appId, uri, view.getPage().pageUrl,
				view.getPage().content, view.getPage().pushIdentifier);

		return result;
	}

	public String helper_getValue() {
		if (peer == null) {
			return "";
		}

		// Every path that cannot read the view's value returns "".
		if (view != null) {
			try {
				return view.getValue();
			} catch (Exception e) {
				Log.e(TAG, "call setValue fail", e);
				e.printStackTrace();
				return "";
			}
		} else {
			return "";
		}
	}

	public void helper_removeCacheItem(String index) {
		if (peer == null) {
			return;
		}
		try {
			this.getCacheDatabase().jsFunction_remove(new Object[] { index });
		} catch (Exception e) {
			Log.e(TAG, "remove Cache Item fail", e);

			e.printStackTrace();
		}

	}

	public void helper_setCacheItem(String name, String value) {
		// No peer check and no catch here, so a failure from the cache reaches the caller.
		this.getCacheDatabase().jsFunction_setCache(new Object[] { name, value });
	}

	public void helper_setRequestCode(Integer code) {
		if (peer == null) {
			return;
		}

		if (view != null) {

			try {
				// The request code is stored on the view as its index.
				view.setIndex(code);
			} catch (Exception e) {
				Log.e(TAG, "call setRequestCode fail", e);
				e.printStackTrace();
			}

		}
	}

	public void helper_setValue(String str) {
		if (peer == null) {
			return;
		}

		if (view != null) {
			try {
				// The given string is stored as the view's component name.
				view.setComponentName(str);
			} catch (Exception e) {
				Log.e(TAG, "call setValue fail", e);
				e.printStackTrace();
			}

		}
	}

	public void init() {
		if (peer == null) {
			return;
		}

		Log.d(TAG, "call native component init");

		try {
			method_init.invoke(peer);
		} catch (Exception e) {
			Log.e(TAG, "component init fail", e);
			e.printStackTrace();
		}
	}

	void loadMethods() throws NoSuchMethodException {
		// Lookups run in order, and the first missing required method throws, leaving later fields
		// unset. getMethod finds only public methods and matches parameter types exactly, so a
		// peer declaring int where Integer is asked for would not match.
		Class clas = peer.getClass();

		Class[] only_context = { Object.class };
		method_sys_initComponent = clas
				.getMethod("_sys_initComponent", only_context);
		method_sys_initComponent.setAccessible(true);

		method_init = clas.getMethod("init");
		method_init.setAccessible(true);

		method_release = clas.getMethod("release");
		method_release.setAccessible(true);

		method_getView = clas.getMethod("getView");
		method_getView.setAccessible(true);

		Class[] strMethodProj = { String.class };
		method_setProjectName = clas.getMethod("setProjectName", strMethodProj);
		method_setProjectName.setAccessible(true);

		Class[] strMethod = { String.class, String.class };
		method_set = clas.getMethod("set", strMethod);
		method_set.setAccessible(true);

		Class[] t1 = { String.class };
		method_get = clas.getMethod("get", t1);
		method_get.setAccessible(true);

		Class[] t12 = { String.class, Object.class };
		method_addChildElement = clas.getMethod("addChildElement", t12);
		method_addChildElement.setAccessible(true);

		Class[] t7 = { String.class, String.class, String.class, String.class,
				String.class, String.class, String.class, String.class };
		method_call = clas.getMethod("call", t7);
		method_call.setAccessible(true);

		try {
			Class[] t10 = { Context.class, Intent.class };
			method_handleReceiver = clas.getMethod("handleReceiver", t10);
			method_handleReceiver.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 调用向组件返回结果的方法
		try {
			// Two onActivityResult overloads are probed, (Integer, Object) and (Integer, Integer,
			// Object); either, both or neither may be found.
			Class[] t11 = { Integer.class, Object.class };
			method_onActivityResult = clas.getMethod("onActivityResult", t11);
			method_onActivityResult.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 两个整形
		try {
			Class[] t15 = { Integer.class, Integer.class, Object.class };
			method_onActivityRequestAndResult = clas.getMethod("onActivityResult", t15);
			method_onActivityRequestAndResult.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			Class[] t14 = {};
			method_onStart = clas.getMethod("onStart", t14);
			method_onStart.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Class[] t11 = {};
			method_onStop = clas.getMethod("onStop", t11);
			method_onStop.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Class[] t13 = {};
			method_onResume = clas.getMethod("onResume", t13);
			method_onResume.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Class[] t10 = { Integer.class};
			method_setVisibility = clas.getMethod("setVisibility", t10);
			method_setVisibility.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			Class[] t16 = {};
			method_onPause = clas.getMethod("onPause", t16);
			method_onPause.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		if (peer == null) {
			return;
		}

		try {
			if (method_onActivityResult != null) {
				// Each overload found is called in its own try, so a failure in the first does not
				// stop the second; the first gets the request code and data, the second also the
				// result code, boxed automatically.
				method_onActivityResult.invoke(peer, reqCode, data);
			}
		} catch (Throwable e) {
			Log.e(TAG, "component onActivityResult fail", e);
			e.printStackTrace();
		}
		try {
			if (method_onActivityRequestAndResult != null) {
				method_onActivityRequestAndResult.invoke(peer, reqCode, resultCode, data);
			}
		} catch (Throwable e) {
			Log.e(TAG, "component onActivityResult fail", e);
			e.printStackTrace();
		}
	}

	public void onPause() {
		if (peer == null) {
			return;
		}

		try {
			// Like the other lifecycle hooks, skipped if the peer does not define it.
			if (method_onPause != null) {
				method_onPause.invoke(peer);
			}
		} catch (Throwable e) {
			Log.e(TAG, "component onPause fail", e);
			e.printStackTrace();
		}
	}

	public void onResume() {
		if (peer == null) {
			return;
		}

		try {
			if (method_onResume != null) {
				method_onResume.invoke(peer);
			}
		} catch (Throwable e) {
			Log.e(TAG, "component onResume fail", e);
			e.printStackTrace();
		}
	}

	public void onStart() {
		if (peer == null) {
			return;
		}

		try {
			if (method_onStart != null) {
				method_onStart.invoke(peer);
			}
		} catch (Throwable e) {
			Log.e(TAG, "component onStart fail", e);
			e.printStackTrace();
		}
	}

	public void onStop() {
		if (peer == null) {
			return;
		}

		try {
			if (method_onStop != null) {
				method_onStop.invoke(peer);
			}
		} catch (Throwable e) {
			Log.e(TAG, "component onStop fail", e);
			e.printStackTrace();
		}
	}

	public void release() {
		if (peer == null) {
			return;
		}

		Log.d(TAG, "call native component release");
		try {
			// A failing peer release is only printed; the cache is still released and peer
			// cleared.
			method_release.invoke(peer);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cache_ != null) {
			try {
				cache_.release();
				cache_ = null;
			} catch (Exception e) {
				Log.e(TAG, "component release fail", e);
				e.printStackTrace();
			}
		}

		// From here on every wrapper that checks peer returns its default.
		peer = null;
	}

	public void set(String atr, String val) {
		if (peer == null) {
			return;
		}

		Log.d(TAG, "call native component set " + atr + "=" + val);
		try {
			method_set.invoke(peer, atr, val);
		} catch (Throwable t) {
			Log.e(TAG, "component set fail", t);
			t.printStackTrace();
		}
	}

	public void setProjectName(String ProjectName) {

		if (peer == null) {
			return;
		}

		Log.d(TAG, "call native component setProjectName (" + ProjectName + ")");
		try {
			method_setProjectName.invoke(peer, ProjectName);
		} catch (Throwable t) {
			Log.e(TAG, "component setProjectName fail", t);
			t.printStackTrace();
		}

	}

	public void setVisibility(int visibility) {
		if (peer == null) {
			return;
		}

		try {
			if (method_setVisibility != null) {
				// The int is boxed to Integer to match the looked-up signature; a peer without
				// setVisibility is skipped.
				method_setVisibility.invoke(peer, visibility);
			}
		} catch (Throwable e) {
			Log.e(TAG, "component onResume fail", e);
			e.printStackTrace();
		}
	}
}
