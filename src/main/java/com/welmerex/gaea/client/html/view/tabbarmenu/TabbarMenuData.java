package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.html.HtmlPage2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What a tab bar menu shows: its bar items and popup items, and the colours, sizes and alphas of
 * the bar, the popup and the popup's page indicators. It also builds the page requests its items
 * send.
 */
public class TabbarMenuData {
	private final HtmlPage2 page;

	public ArrayList<TabbarItem> tabItems = new ArrayList<TabbarItem>();
	public ArrayList popupItems = new ArrayList();

	public int tabbarHeight;
	public int columnCount = 4;
	public int tabBgColor;
	public int textColor;
	public float textSize;
	public int pressedTextColor;
	public int pressedBgColor;
	public int selectedTextColor;
	public int selectedBgColor = -1;
	public int toggleBgColor;
	public Drawable toggleDrawable;

	public int popupBgColor;
	public int popupFrameColor;
	public float popupAlpha = 1f;
	public int popupTextColor;
	public int popupPressedTextColor;
	public float popupTextSize;

	public int indicatorColor;
	public float indicatorAlpha = 1f;
	public int indicatorActiveColor;
	public float indicatorActiveAlpha = 1f;

	/** The request being built, or null. */
	private Request request;

	public TabbarMenuData(HtmlPage2 page) {
		this.page = page;
	}

	/** The page the menu belongs to. */
	public HtmlPage2 getPage() {
		return page;
	}

	/** Drops the request sent before, so that the next one starts anew. */
	public void prepareRequest() {
		request = null;
	}

	/** A request for the page at url, sent with the given method, body and parameters. */
	public Request createRequest(String url, String method, String body, HashMap params) {
		request = new Request();
		request.url = url;
		request.method = method;
		request.body = body;
		request.params = params;
		return request;
	}

	/** A page request of a menu item. */
	public static class Request {
		public String url;
		public String method;
		public String body;
		public HashMap params;
	}
}
