/*
 * Script-side wrapper for the page body, backed by a PullRefreshContainer. Each getter and setter
 * forwards to that view, which setView assigns, so setView must run before any of them.
 */
package com.welmerex.gaea.client.html.js;

import android.webkit.WebView;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.view.PullRefreshContainer;
import com.welmerex.gaea.client.html.view.HtmlView2;

public class JSBodyValue extends JSCtrlValue {

	private static final long serialVersionUID = -5777574271374817169L;

	private PullRefreshContainer bodyView;

	public String jsGet_objName() {
		return "body";
	}

	public String jsGet_id() {
		return bodyView.id;
	}
	
	public String jsGet_className() {
		return bodyView.getCssClass();
	}

	public String jsGet_innerHTML() {
		return bodyView.getInnerHtml();
	}

	public void jsSet_innerHTML(String val) {
		// Replacing the body first clears the views list held by dispatcher handler 0 and detaches
		// the page's web view. It then renders the new markup with the application context.
		WebView rootview = bodyView.getPage().getPageView().getWebView();
		((PageManager) MessageDispatcher.getInstance().getHandler(0)).addedViews.clear();
		if(rootview != null && bodyView.getPage().getPageView() != null) {
			bodyView.getPage().getPageView().removeWebView(false);
		}
		bodyView.setInnerHtml2(val,  GaeaManager.appContext);
	}
	
	/**
	 * 追加元素
	 * @param html  元素源码
	 * @param index 插入位置
	 * @return true为成功，false 为失败
	 */
	public boolean jsFunction_append(Object[] params){
		boolean bresult=false;
		String html=JSUtil2.getParamString(params,0);
		Integer index=JSUtil2.getParamInteger(params, 1);
		// A null index defaults to 0. A null html returns false without inserting anything.
		if(index==null){
			index=0;
		}
		
		if(html!=null&&index!=null){
			bresult=bodyView.insertHtml(html,index);
		}
		
		return bresult;
	}
	
	
	public void jsSet_className(String className) {
		bodyView.setText(className);
	}

	public Object jsGet_style() {
		return super.jsGet_style();
	}

	@Override
	public String getClassName() {
		return "JSBodyValue";
	}
	
	@Override
	public void setView(HtmlView2 v) {
		super.setView(v);
		bodyView=(PullRefreshContainer)v;
	}
}
