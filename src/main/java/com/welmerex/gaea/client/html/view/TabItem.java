package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;

/**
 * One tab of a tab bar: its text and icons for the normal, pressed and current states, the
 * link it opens, the page element it is bound to, and the rectangles laid out for it.
 */
public class TabItem {
	public String id;
	public String text;
	public String title;
	public String href;
	public short target;
	/** Id of the page element the tab shows, and whether it was found. */
	public String bindPage;
	public boolean bindLoaded;
	public CheckableNode page;
	public boolean selected;
	public String iconUrl;
	public String clickIconUrl;
	public String currentIconUrl;
	public ImageHolder icon;
	public ImageHolder clickIcon;
	public ImageHolder currentIcon;
	public boolean showTip;
	/** The tip bubble shown over the tab. */
	public CellContent tip = new CellContent();
	public Rect2 bounds = new Rect2();
	public Rect2 iconBounds = new Rect2();
	public Rect2 textBounds = new Rect2();

	/**
	 * Frees the icons and lets go of the bound page.
	 */
	public void release() {
		if (icon != null) {
			icon.release();
			icon = null;
		}
		if (clickIcon != null) {
			clickIcon.release();
			clickIcon = null;
		}
		if (currentIcon != null) {
			currentIcon.release();
			currentIcon = null;
		}
		page = null;
		tip = null;
	}
}
