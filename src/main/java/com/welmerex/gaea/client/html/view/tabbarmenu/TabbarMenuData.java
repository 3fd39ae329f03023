package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.parser.LinkAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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

	/** The link being built, or null. */
	private LinkAction request;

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

	/**
	 * A link to the page at url in the menu page's app, its parameters sent as the query of the
	 * address and a body, when there is one, as the link's extra data. Page links are fetched
	 * with GET, so the method is not carried.
	 */
	public LinkAction createRequest(String url, String method, String body, HashMap params) {
		StringBuffer address = new StringBuffer(url);
		if (params != null && !params.isEmpty()) {
			char separator = url.indexOf('?') >= 0 ? '&' : '?';
			Iterator it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				address.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
				separator = '&';
			}
		}
		request = new LinkAction(address.toString(), "_self", page != null ? page.appId : null);
		if (body != null && body.length() > 0) {
			request.extra = body;
		}
		return request;
	}
}
