package com.welmerex.gaea.client.html;

/**
 * A page that groups itself over the page below it in its stack: when another page opens, the page
 * below is hidden instead of it. blockAlerts keeps alerts from closing it; slideClose lets a swipe
 * close it.
 */
public class PageGroup extends HtmlPage2 {
	public boolean blockAlerts;
	public boolean slideClose;
}
