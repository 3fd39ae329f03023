package com.welmerex.gaea.client.html.view;

import android.graphics.Paint;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.TextStyle;

import java.util.ArrayList;

/**
 * One laid-out piece of an efont view: a single character of text, a box placeholder, a break or
 * the zero-size mark of a named span. Characters of a span are members of the span's item, so a
 * press highlights the whole span.
 */
public class LayoutItem {
	final EfontView view;
	public int tagId;
	public String text;
	public String name;
	public String className;
	public TextStyle style;
	public int color;
	public int clickColor;
	public String link;
	public String transition;
	public String target;
	public String prompt;
	/** Vertical alignment in the line: 50 middle, 100 bottom. */
	public int align;
	public boolean pressed;
	public Size size = new Size();
	/** Position in the text block, relative to its top left. */
	public Rect2 bounds = new Rect2();
	/** The item of the span this one belongs to, and the items that belong to this one. */
	public LayoutItem owner;
	public ArrayList members = new ArrayList();

	public LayoutItem(EfontView view) {
		this.view = view;
	}

	/**
	 * Draws the item into rect: text in its own style and colour, or the view's when it has none,
	 * in the click colour while pressed; a box as an outlined frame.
	 */
	public void draw(Painter painter, Rect2 rect, TextStyle paintStyle, int textColor, int pressedColor) {
		if (tagId == 45 && text != null) {
			TextStyle drawStyle = style != null ? style : paintStyle;
			int drawColor;
			if (pressed) {
				drawColor = clickColor != 0 ? clickColor : pressedColor;
			} else {
				drawColor = color != 0 ? color : textColor;
			}
			painter.drawText(text, drawColor, rect, 0, 50, drawStyle, -1);
		} else if (tagId == 141) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(textColor);
			painter.canvas.drawRect(rect.x, rect.y, rect.x + rect.width - 1, rect.y + rect.height - 1, paint);
		}
	}
}
