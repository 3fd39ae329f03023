package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A colour cell of the handwriting colour picker: it fills itself with its colour in a rectangle
 * with rounded corners.
 */
public class RoundCornerImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private Integer color;

	public RoundCornerImageView(Context context) {
		super(context);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the colour the cell shows and redraws it.
	 */
	public void setColor(Integer color) {
		this.color = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (color != null) {
			paint.setColor(color.intValue());
			rect.set(0, 0, getWidth(), getHeight());
			float radius = Math.min(getWidth(), getHeight()) / 6f;
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
		super.onDraw(canvas);
	}
}
