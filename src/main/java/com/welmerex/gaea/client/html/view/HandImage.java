package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.activity.HandwritingActivity;

import java.util.ArrayList;
import java.util.Timer;

/**
 * The writing pad of the handwriting screen. In line mode (ImageSizes.typeLink) each character is
 * written over the whole pad and, after a short pause, shrunk onto a line of text at the cursor;
 * in free mode (ImageSizes.typeButton) the strokes stay where they are drawn. Done saves the
 * result into the page's image capture view.
 */
public class HandImage extends View {
	/** Milliseconds of pause after a stroke before a written character moves onto the line. */
	private static final int CHAR_DELAY = 800;

	/** Something was written. */
	public boolean hasStrokes;
	/** Nothing is on the pad nor on the line. */
	public boolean isEmptyCanvas = true;

	private HandwritingActivity activity;
	private Rect2 area = new Rect2();
	private ImageSizes sizes = new ImageSizes();
	private int viewId;

	/** Line mode (true) or free mode (false). */
	private boolean lineMode = true;
	private boolean drawCursor;
	private int color = Color.BLACK;

	private final Paint paint = new Paint();
	private Path path = new Path();
	/** What is being written now: the character in line mode, the whole drawing in free mode. */
	private Bitmap pad;
	private Canvas padCanvas;
	/** The characters written so far, in line mode. */
	private final ArrayList<Bitmap> chars = new ArrayList<Bitmap>();
	private Timer timer;
	private float lastX;
	private float lastY;

	public HandImage(Context context) {
		super(context);
		initPaint();
	}

	public HandImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(color);
	}

	/** Tells the pad its screen, size and settings, and which view of the page receives it. */
	public void setViewInfo(HandwritingActivity activity, Rect2 area, ImageSizes sizes, int viewId) {
		this.activity = activity;
		this.area = new Rect2(area);
		this.sizes = sizes;
		this.viewId = viewId;
		HtmlView2 target = findTarget();
		if (target instanceof ImageCapture && ((ImageCapture) target).customButton == ImageSizes.typeButton) {
			lineMode = false;
		}
		makePad();
	}

	private void makePad() {
		int width = Math.max(area.width, 1);
		int height = Math.max(area.height, 1);
		pad = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		padCanvas = new Canvas(pad);
	}

	/** ImageSizes.typeLink in line mode, ImageSizes.typeButton in free mode. */
	public int getMode() {
		return lineMode ? ImageSizes.typeLink : ImageSizes.typeButton;
	}

	/** Switches to line mode (true) or free mode (false). */
	public void setHandType(boolean line) {
		lineMode = line;
	}

	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
	}

	public void setDrawCursor(boolean draw) {
		drawCursor = draw;
	}

	/** Shows the cursor at the end of the line. */
	public void showCursor() {
		drawCursor = lineMode;
	}

	/** Wipes the pad and the line. */
	public void clearDrawing() {
		cancelTimer();
		path.reset();
		chars.clear();
		if (pad != null) {
			pad.eraseColor(Color.TRANSPARENT);
		}
		hasStrokes = false;
		isEmptyCanvas = true;
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			cancelTimer();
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
			paint.setStrokeWidth(penWidth());
			if (padCanvas != null) {
				padCanvas.drawPath(path, paint);
			}
			path.reset();
			hasStrokes = true;
			isEmptyCanvas = false;
			if (lineMode) {
				timer = new Timer();
				timer.schedule(new HandImageTask(this, CHAR_DELAY), CHAR_DELAY);
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private float penWidth() {
		int width = sizes.getPadding();
		// a character shrinks onto the line, so it is written with a wider pen
		return lineMode ? width * 3 : width;
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Moves the character written on the pad onto the line, shrunk to the line height; run by the
	 * timer the given milliseconds after the last stroke.
	 */
	public void showNextBitmap(int delay) {
		synchronized (chars) {
			if (pad == null) {
				return;
			}
			Rect bounds = inkBounds(pad);
			if (bounds != null) {
				Bitmap ink = Bitmap.createBitmap(pad, bounds.left, bounds.top, bounds.width(), bounds.height());
				int lineHeight = lineHeight();
				int width = Math.max(1, ink.getWidth() * lineHeight / Math.max(ink.getHeight(), 1));
				chars.add(Bitmap.createScaledBitmap(ink, Math.min(width, lineHeight), lineHeight, true));
			}
			pad.eraseColor(Color.TRANSPARENT);
		}
		timer = null;
		postInvalidate();
	}

	private int lineHeight() {
		return Math.max(sizes.getMinSize(), ImageSizes.iconSize);
	}

	/** The smallest rectangle holding every drawn pixel, or null when nothing is drawn. */
	private static Rect inkBounds(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int left = w, top = h, right = -1, bottom = -1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (pixels[y * w + x] != 0) {
					if (x < left) left = x;
					if (x > right) right = x;
					if (y < top) top = y;
					if (y > bottom) bottom = y;
				}
			}
		}
		return right < 0 ? null : new Rect(left, top, right + 1, bottom + 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (lineMode) {
			drawLine(canvas);
		}
		if (pad != null) {
			canvas.drawBitmap(pad, 0, 0, null);
		}
		paint.setStrokeWidth(penWidth());
		canvas.drawPath(path, paint);
	}

	/** Draws the written characters row by row, and the cursor after the last one. */
	private int drawLine(Canvas canvas) {
		int lineHeight = lineHeight();
		int gap = ImageSizes.borderWidth * 2;
		int x = gap;
		int y = gap;
		int width = Math.max(getWidth(), area.width);
		synchronized (chars) {
			for (int i = 0; i < chars.size(); i++) {
				Bitmap c = chars.get(i);
				if (x + c.getWidth() > width - gap) {
					x = gap;
					y += lineHeight + gap;
				}
				if (canvas != null) {
					canvas.drawBitmap(c, x, y, null);
				}
				x += c.getWidth() + gap;
			}
		}
		if (drawCursor && canvas != null) {
			Paint cursor = new Paint();
			cursor.setColor(color);
			cursor.setStrokeWidth(ImageSizes.borderWidth * 2);
			canvas.drawLine(x, y, x, y + lineHeight, cursor);
		}
		return y + lineHeight + gap;
	}

	/** Saves what was written into the page's image capture view. */
	public void save() {
		cancelTimer();
		Bitmap result;
		if (lineMode) {
			if (inkBounds(pad) != null) {
				showNextBitmap(0);
			}
			boolean cursor = drawCursor;
			drawCursor = false;
			int height = drawLine(null);
			result = Bitmap.createBitmap(Math.max(area.width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
			drawLine(new Canvas(result));
			drawCursor = cursor;
		} else {
			result = pad.copy(Bitmap.Config.ARGB_8888, false);
		}
		HtmlView2 target = findTarget();
		if (target instanceof ImageCapture) {
			((ImageCapture) target).saveBitmap(result, getMode());
		}
	}

	/** The view of the current page that opened the handwriting screen, or null. */
	private HtmlView2 findTarget() {
		PageManager manager = (PageManager) MessageDispatcher.getInstance().getListener(0);
		if (manager == null || manager.currentStack() == null
				|| manager.currentStack().getCurrentPage() == null) {
			return null;
		}
		Object view = manager.currentStack().getCurrentPage().indexMap.get(viewId);
		return view instanceof HtmlView2 ? (HtmlView2) view : null;
	}

	/** Drops the pad and the written characters. */
	public void release() {
		cancelTimer();
		synchronized (chars) {
			chars.clear();
		}
		if (pad != null) {
			pad.recycle();
			pad = null;
		}
		padCanvas = null;
		activity = null;
	}
}
