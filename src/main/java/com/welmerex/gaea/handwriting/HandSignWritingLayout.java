package com.welmerex.gaea.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The signature canvas: draws the finger's strokes over its background drawable in the pen's
 * colour and width, and hides the pen size slider and colour panel once a stroke starts.
 */
public class HandSignWritingLayout extends View {
	final Paint paint = new Paint();

	final Path path = new Path();

	Bitmap strokes;

	Canvas strokeCanvas;

	boolean canDraw;

	/** 0 draws, any other type erases. */
	int penType;

	View paintSliderView;

	View colorPanelView;

	float lastX;
	float lastY;

	public HandSignWritingLayout(Context context) {
		super(context);
		initPaint();
	}

	public HandSignWritingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2);
	}

	public void setPenSize(int size) {
		paint.setStrokeWidth(size);
	}

	public void setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
	}

	public void setPenColor(int color) {
		paint.setColor(color);
	}

	public void setPenType(int type) {
		penType = type;
		paint.setXfermode(type == 0 ? null
				: new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
	}

	public void setCanDraw(boolean canDraw) {
		this.canDraw = canDraw;
	}

	public void setPaintSliderView(View view) {
		paintSliderView = view;
	}

	public void setColorPanelView(View view) {
		colorPanelView = view;
	}

	/** Whether any stroke has been drawn since the last clear. */
	public boolean hasStrokes() {
		return strokes != null;
	}

	/** Wipes the strokes and the background picture. */
	public void clear() {
		path.reset();
		if (strokes != null) {
			strokes.recycle();
		}
		strokes = null;
		strokeCanvas = null;
		setBackgroundDrawable(null);
		invalidate();
	}

	private void ensureStrokes() {
		if (strokes == null && getWidth() > 0 && getHeight() > 0) {
			strokes = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			strokeCanvas = new Canvas(strokes);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canDraw) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (paintSliderView != null) {
				paintSliderView.setVisibility(View.GONE);
			}
			if (colorPanelView != null) {
				colorPanelView.setVisibility(View.GONE);
			}
			ensureStrokes();
			path.reset();
			path.moveTo(x, y);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			if (strokeCanvas != null) {
				strokeCanvas.drawPath(path, paint);
			}
			path.reset();
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (strokes != null) {
			canvas.drawBitmap(strokes, 0, 0, null);
		}
		if (penType == 0) {
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * The canvas as a picture: background and strokes, at the view's size.
	 */
	public Bitmap toBitmap() {
		int width = Math.max(getWidth(), 1);
		int height = Math.max(getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (getBackground() != null) {
			getBackground().setBounds(0, 0, width, height);
			getBackground().draw(canvas);
		}
		if (strokes != null) {
			canvas.drawBitmap(strokes, 0, 0, null);
		}
		return bitmap;
	}
}
