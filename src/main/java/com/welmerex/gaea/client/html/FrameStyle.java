package com.welmerex.gaea.client.html;

/**
 * The frame of a page shown as a window over another page, as read from its frame style text:
 * size, zoom, whether it is modal, and where it sits ("normal", "top", "right", "bottom", "left",
 * "owndefine" with x and y, or "position" with top, right, bottom and left offsets, -1 when unset).
 */
public class FrameStyle {
	public HtmlPage2 page;
	public int width;
	public int height;
	public double zoom = 1.0;
	public boolean modal;
	public boolean anchored;
	public String position = "normal";
	public int x;
	public int y;
	public int top = -1;
	public int right = -1;
	public int bottom = -1;
	public int left = -1;

	public FrameStyle(HtmlPage2 page) {
		this.page = page;
	}
}
