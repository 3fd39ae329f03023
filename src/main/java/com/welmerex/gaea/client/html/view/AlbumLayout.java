package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.TextStyle;

/**
 * What an album hands each of its cells to lay out and draw a photo: the caption's colour, font
 * and visibility, the image shown while a photo loads, and the sizes of the image and caption.
 * The album and the cells name some of these differently; each pair holds one value.
 */
public class AlbumLayout {
	/** The album the cells belong to. */
	public AlbumView view;

	/** Caption colour (the album sets color, the cells read textColor). */
	public int color;
	public int textColor;
	/** Caption font. */
	public TextStyle textStyle;
	public TextStyle font;
	/** Image shown until a photo loads. */
	public String defaultIcon;
	public String defaultImageUrl;
	/** Whether captions are hidden. */
	public boolean hideCaption;
	public boolean hideText;

	/** Sizes of one cell's image and caption. */
	public final Metrics metrics = new Metrics();

	/** Sizes of one cell's image and caption, shared with the album's own. */
	public static class Metrics {
		public Size imageSize = new Size();
		public Size textSize = new Size();
	}

	/** Copies what the album set under its names to the names the cells read. */
	void sync() {
		textColor = color;
		font = textStyle;
		defaultImageUrl = defaultIcon;
		hideText = hideCaption;
		if (view != null) {
			metrics.imageSize = view.imageBounds;
			metrics.textSize = view.captionBounds;
		}
	}
}
