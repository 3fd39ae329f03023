package com.welmerex.gaea.client.config;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * Font of a piece of page text: the style flags as the style sheet gives them (8 normal, 16 bold,
 * 32 italic), the size in pixels, colours and decoration, with the Paint that draws it.
 */
public class TextStyle {
	public static final int NORMAL = 8;
	public static final int BOLD = 16;
	public static final int ITALIC = 32;

	public int flags;
	public int fontStyle;
	public int fontSize;
	/** Whether the size is still the one the style was made with (no font-size has set it since). */
	public boolean defaultSize = true;
	public int height;
	public int color = 0xFF000000;
	public int clickColor = 0xFF000000;
	public boolean strike;
	public boolean strikethrough;
	public boolean decorationSet;
	private TextPaint paint;

	public TextStyle(int flags, int fontSize) {
		this.flags = flags;
		this.fontStyle = flags;
		this.fontSize = fontSize;
		this.height = getLineHeight(0);
	}

	/** A style of the given flags, pixel size and text colour. */
	public TextStyle(int flags, int fontSize, int color) {
		this(flags, fontSize);
		this.color = color;
	}

	/** Height of one line of normal text of the given pixel size. */
	public static int lineHeight(int size) {
		return new TextStyle(NORMAL, size).getLineHeight(0);
	}

	/** A paint set up for this style's size, weight, slant and decoration. */
	public TextPaint getPaint() {
		if (paint == null) {
			paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		}
		int typefaceStyle = Typeface.NORMAL;
		if ((fontStyle & BOLD) != 0 && (fontStyle & ITALIC) != 0) {
			typefaceStyle = Typeface.BOLD_ITALIC;
		} else if ((fontStyle & BOLD) != 0) {
			typefaceStyle = Typeface.BOLD;
		} else if ((fontStyle & ITALIC) != 0) {
			typefaceStyle = Typeface.ITALIC;
		}
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, typefaceStyle));
		paint.setTextSize(fontSize);
		paint.setStrikeThruText(strike || strikethrough);
		paint.setColor(color);
		return paint;
	}

	/** Height of one line of text plus extra pixels of spacing. */
	public int getLineHeight(int extra) {
		Paint.FontMetrics fm = getPaint().getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent) + extra;
	}

	public int measureWidth(String text) {
		return text == null ? 0 : (int) Math.ceil(getPaint().measureText(text));
	}
}
