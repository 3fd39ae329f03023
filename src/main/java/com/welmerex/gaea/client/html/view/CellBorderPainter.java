package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.TextStyle;

/**
 * The look of the tip badges that a menu bar, grid or tab bar draws on its cells: colours, border,
 * size, padding, offset from the cell's corner, font and images. CellContent fills it from the
 * owner's style sheet and draws each tip with it.
 */
public class CellBorderPainter {
	/** The view whose style the badge look came from. */
	public HtmlView2 owner;

	public int fillColor;
	public int strokeColor;
	public int strokeWidth;
	public int cornerRadius;
	public int textColor;
	public TextStyle fontSize;

	/** Fixed size of the badge, -1 to fit its text. */
	public int width = -1;
	public int height = -1;

	public int tipPaddingLeft;
	public int tipPaddingRight;
	public int tipPaddingTop;
	public int tipPaddingBottom;
	/** Offset of the badge from the cell's top right corner. */
	public int tipTop;
	public int tipRight;

	public ImageHolder iconImage;
	public ImageHolder overlayImage;

	/** Drops the badge images and the owner. */
	public void release() {
		if (iconImage != null) {
			iconImage.release();
			iconImage = null;
		}
		if (overlayImage != null) {
			overlayImage.release();
			overlayImage = null;
		}
		owner = null;
	}
}
