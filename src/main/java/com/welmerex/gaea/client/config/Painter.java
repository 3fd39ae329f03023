package com.welmerex.gaea.client.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.welmerex.gaea.client.core.event.TextOptions;
import com.welmerex.gaea.client.common.Font;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.view.ImageLoader2;
import com.welmerex.gaea.client.html.view.MenuCorner;

/**
 * Draws page views on a Canvas: filled and stroked (round) rectangles, frames, triangles, bitmaps
 * and aligned text, inside a clip kept as a Rect2. Colours are ARGB ints; an alpha argument below
 * 0 means "as the colour says", otherwise 0..1 scales the colour's alpha.
 */
public class Painter {
	// Corner masks for partly rounded shapes.
	public static final int CORNER_LEFT = 1;
	public static final int CORNER_RIGHT = 2;
	public static final int CORNER_TOP = 4;
	public static final int CORNERS_LEFT = CORNER_LEFT;
	public static final int CORNERS_RIGHT = CORNER_RIGHT;
	public static final int LEFT_CORNERS = CORNER_LEFT;
	public static final int RIGHT_CORNERS = CORNER_RIGHT;
	public static final int ROUND_LEFT = CORNER_LEFT;
	public static final int ROUND_RIGHT = CORNER_RIGHT;
	/**
	 * The same left and right corner masks under the names the field views use for the button
	 * half of a split frame: the first of each pair rounds the left corners (button on the left),
	 * the second the right ones.
	 */
	public static final int BORDER_NORMAL = CORNER_LEFT;
	public static final int BORDER_DIVIDED = CORNER_RIGHT;
	public static final int FILL_TRANSLUCENT = CORNER_LEFT;
	public static final int FILL_OPAQUE = CORNER_RIGHT;
	public static final int STYLE_TRANSLUCENT = CORNER_LEFT;
	public static final int STYLE_OPAQUE = CORNER_RIGHT;
	public static final int MODE_NORMAL = CORNER_LEFT;
	public static final int MODE_ZOOM = CORNER_RIGHT;

	public Canvas canvas;
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public int width;
	public int height;
	/** Opacity applied to everything drawn, 0..255. */
	public int alpha = 255;
	public int leftButtonStyle = CORNER_LEFT;
	public int rightButtonStyle = CORNER_RIGHT;
	private Context context;
	private Rect2 clip;
	private int clipSave = -1;

	public Painter(Context context, int width, int height, Canvas canvas) {
		this.context = context;
		this.width = width;
		this.height = height;
		this.canvas = canvas;
		this.clip = new Rect2(0, 0, width, height);
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public Paint getPaint() {
		return paint;
	}

	public Painter getGraphics() {
		return this;
	}

	public Paint.Style getDrawStyle() {
		return paint.getStyle();
	}

	public int getAlpha() {
		return alpha;
	}

	public float getOpacity() {
		return alpha / 255.0F;
	}

	public float getDensity() {
		return context == null ? 1.0F : context.getResources().getDisplayMetrics().density;
	}

	// ---------------------------------------------------------------- clip

	public Rect2 getClip() {
		return new Rect2(clip);
	}

	public Rect2 getClipRect() {
		return getClip();
	}

	public Rect2 getClipBounds() {
		return getClip();
	}

	/** Replaces the clip by rect (not intersected with the old one). */
	public void setClip(Rect2 rect, HtmlPage2 page) {
		if (clipSave >= 0) {
			canvas.restoreToCount(clipSave);
		}
		clipSave = canvas.save();
		clip = new Rect2(rect);
		canvas.clipRect(clip.x, clip.y, clip.right(), clip.bottom());
	}

	public void restoreClip(Rect2 rect, HtmlPage2 page) {
		setClip(rect, page);
	}

	public void restoreClipRect(Rect2 rect, HtmlPage2 page) {
		setClip(rect, page);
	}

	/** Narrows the clip to its overlap with rect. */
	public void clip(Rect2 rect, HtmlPage2 page) {
		setClip(Rect2.intersect(clip, rect), page);
	}

	public void clipRect(Rect2 rect, HtmlPage2 page) {
		clip(rect, page);
	}

	public void clipTo(Rect2 rect, HtmlPage2 page) {
		clip(rect, page);
	}

	// ---------------------------------------------------------------- shapes

	private Paint prepare(int color, double opacity, Paint.Style style, float lineWidth) {
		paint.setShader(null);
		paint.setStyle(style);
		paint.setStrokeWidth(lineWidth);
		int a = Color.alpha(color);
		if (opacity >= 0) {
			a = (int) (a * Math.min(1.0, opacity));
		}
		a = a * alpha / 255;
		paint.setColor((color & 0x00FFFFFF) | (a << 24));
		return paint;
	}

	private RectF toRectF(Rect2 r, Paint.Style style, float lineWidth) {
		RectF f = new RectF(r.x, r.y, r.right(), r.bottom());
		if (style == Paint.Style.STROKE) {
			f.inset(lineWidth / 2.0F, lineWidth / 2.0F);
		}
		return f;
	}

	/** A rectangle of the colour, with corners of the given radius when it is above 0. */
	public void fillRect(Rect2 r, int color, int radius, double opacity, Paint.Style style) {
		Paint p = prepare(color, opacity, style, 1.0F);
		RectF f = toRectF(r, style, 1.0F);
		if (radius > 0) {
			canvas.drawRoundRect(f, radius, radius, p);
		} else {
			canvas.drawRect(f, p);
		}
	}

	public void fillRect(Rect2 r, int color, int radius, float opacity, Paint.Style style) {
		fillRect(r, color, radius, (double) opacity, style);
	}

	/** As drawRoundRect: colour, corner radius and line width. */
	public void fillRect(Rect2 r, int color, int radius, int lineWidth, Paint.Style style) {
		drawRoundRect(r, color, radius, (double) lineWidth, style);
	}

	public void fillRect(Rect r, int color, int radius, double opacity, Paint.Style style) {
		fillRect(new Rect2(r.left, r.top, r.width(), r.height()), color, radius, opacity, style);
	}

	/** As fillCornerRect: radius, line width, colour and corner mask (the field views' split frames). */
	public void fillRect(Rect2 r, int radius, int lineWidth, int color, int cornerMask, Paint.Style style) {
		fillCornerRect(r, radius, lineWidth, color, cornerMask, style);
	}

	public void drawRect(Rect2 r, int radius, int lineWidth, int color, int cornerMask, Paint.Style style) {
		fillCornerRect(r, radius, lineWidth, color, cornerMask, style);
	}

	public void fillRectAlpha(Rect2 r, int color, int radius, int lineWidth, double opacity, Paint.Style style) {
		Paint p = prepare(color, opacity, style, Math.max(1, lineWidth));
		canvas.drawRoundRect(toRectF(r, style, Math.max(1, lineWidth)), radius, radius, p);
	}

	/** A rectangle of the colour with the corner radius, at the opacity (below 0: as the colour says). */
	public void drawRect(Rect2 r, int color, int radius, double opacity, Paint.Style style) {
		fillRect(r, color, radius, opacity, style);
	}

	public void drawRect(Rect2 r, int color, int radius, float opacity, Paint.Style style) {
		fillRect(r, color, radius, (double) opacity, style);
	}

	/** Outline (or fill, by style) of the given corner radius and line width. */
	public void drawRect(Rect2 r, int color, int radius, int lineWidth, Paint.Style style) {
		drawRoundRect(r, color, radius, (double) lineWidth, style);
	}

	public void drawRect(Rect r, int color, int radius, int lineWidth, Paint.Style style) {
		drawRoundRect(new Rect2(r.left, r.top, r.width(), r.height()), color, radius, (double) lineWidth, style);
	}

	/** A box filled with background, corners of radius, and a one-pixel border of the border colour. */
	public void drawRect(Rect2 r, int background, int radius, int border) {
		drawFrame(r, background, border, radius, 1, false, -1.0);
	}

	public void strokeRect(Rect2 r, int color, int lineWidth, int radius, Paint.Style style) {
		drawRoundRect(r, color, radius, (double) lineWidth, style);
	}

	public void drawRectAlpha(Rect2 r, int color, int lineWidth, double opacity, Paint.Style style) {
		float w = Math.max(1, lineWidth);
		canvas.drawRect(toRectF(r, style, w), prepare(color, opacity, style, w));
	}

	public void drawRectAlpha(Rect2 r, int color, int lineWidth, float opacity, Paint.Style style) {
		drawRectAlpha(r, color, lineWidth, (double) opacity, style);
	}

	public void drawRoundRect(Rect2 r, int color, int radius, double lineWidth, Paint.Style style) {
		float w = (float) Math.max(1.0, lineWidth);
		canvas.drawRoundRect(toRectF(r, style, w), radius, radius, prepare(color, -1.0, style, w));
	}

	public void drawRoundRect(Rect2 r, int color, int radius, int lineWidth, Paint.Style style) {
		drawRoundRect(r, color, radius, (double) lineWidth, style);
	}

	/** As drawFrame: background, border, corner radius, line width, the view's flag and opacity. */
	public void drawRoundRect(Rect2 r, int background, int border, int radius, int lineWidth, boolean disabled, double opacity) {
		drawFrame(r, background, border, radius, lineWidth, disabled, opacity);
	}

	public void drawRoundRect(Rect2 r, int color, int radius, int lineWidth, float opacity, Paint.Style style) {
		float w = Math.max(1, lineWidth);
		canvas.drawRoundRect(toRectF(r, style, w), radius, radius, prepare(color, opacity, style, w));
	}

	public void drawRoundRectAlpha(Rect2 r, int color, int radius, int lineWidth, float opacity, Paint.Style style) {
		drawRoundRect(r, color, radius, lineWidth, opacity, style);
	}

	public void strokeRoundRect(Rect2 r, int color, int radius, int lineWidth, Paint.Style style) {
		drawRoundRect(r, color, radius, (double) lineWidth, style);
	}

	public void fillRoundRect(Rect2 r, int color, int radius, int lineWidth, Paint.Style style) {
		drawRoundRect(r, color, radius, (double) lineWidth, style);
	}

	/** As fillCornerRect: radius, line width, colour and corner mask. */
	public void fillRoundRect(Rect2 r, int radius, int lineWidth, int color, int cornerMask, Paint.Style style) {
		fillCornerRect(r, radius, lineWidth, color, cornerMask, style);
	}

	/** As fillCornerRect: radius, line width, colour and corner mask. */
	public void drawRoundRect(Rect2 r, int radius, int lineWidth, int color, int cornerMask, Paint.Style style) {
		fillCornerRect(r, radius, lineWidth, color, cornerMask, style);
	}

	public void fillRoundRect(Rect2 r, int color, int radius, int lineWidth, double opacity, Paint.Style style) {
		drawRoundRect(r, color, radius, lineWidth, (float) opacity, style);
	}

	public void fillRoundRect(Rect2 r, int color, int radius, int lineWidth, float opacity, Paint.Style style) {
		drawRoundRect(r, color, radius, lineWidth, opacity, style);
	}

	/**
	 * A field frame: background fill, then a border of lineWidth in the border colour; radius
	 * rounds the corners. The views choose their own disabled colours; the flag they pass (their
	 * multi-line, flat or read-only state) does not change how the frame is drawn.
	 */
	public void drawFrame(Rect2 r, int background, int border, int radius, int lineWidth, boolean flag, double opacity) {
		canvas.drawRoundRect(toRectF(r, Paint.Style.FILL, 1), radius, radius, prepare(background, opacity, Paint.Style.FILL, 1));
		float w = Math.max(1, lineWidth);
		canvas.drawRoundRect(toRectF(r, Paint.Style.STROKE, w), radius, radius, prepare(border, opacity, Paint.Style.STROKE, w));
	}

	/** As drawFrame, with the opacity as 0..255 (below 0: as the colours say). */
	public void drawFrame(Rect2 r, int background, int border, int radius, int lineWidth, boolean flag, int opacity) {
		drawFrame(r, background, border, radius, lineWidth, flag, opacity < 0 ? -1.0 : opacity / 255.0);
	}

	public void drawBackground(Rect2 r, int background, int border, int radius, int lineWidth, boolean disabled, double opacity) {
		drawFrame(r, background, border, radius, lineWidth, disabled, opacity);
	}

	public void drawBorderedRect(Rect2 r, int background, int border, int radius, int lineWidth, boolean disabled, double opacity) {
		drawFrame(r, background, border, radius, lineWidth, disabled, opacity);
	}

	public void drawBorderedRect(Rect2 r, int background, int border, int radius, int lineWidth, boolean disabled, float opacity) {
		drawFrame(r, background, border, radius, lineWidth, disabled, (double) opacity);
	}

	public void drawBox(Rect2 r, int background, int border, int radius, int lineWidth, boolean flag, double opacity) {
		drawFrame(r, background, border, radius, lineWidth, flag, opacity);
	}

	public void clearRect(Rect2 r) {
		Paint p = prepare(Color.WHITE, -1.0, Paint.Style.FILL, 1);
		canvas.drawRect(r.x, r.y, r.right(), r.bottom(), p);
	}

	public void drawTriangle(Point3 a, Point3 b, Point3 c, int color, Paint.Style style) {
		Path path = new Path();
		path.moveTo(a.x, a.y);
		path.lineTo(b.x, b.y);
		path.lineTo(c.x, c.y);
		path.close();
		canvas.drawPath(path, prepare(color, -1.0, style, 1));
	}

	public void fillTriangle(Point3 a, Point3 b, Point3 c, int color, Paint.Style style) {
		drawTriangle(a, b, c, color, style);
	}

	// ---------------------------------------------------------------- images

	/** The bitmap scaled into r. */
	public void drawBitmap(Bitmap bitmap, Rect2 r) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, null, r.toRect(), paint);
	}

	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst) {
		drawBitmapRegion(bitmap, src, dst);
	}

	public void drawBitmapRegion(Bitmap bitmap, Rect src, Rect dst) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, src, dst, paint);
	}

	public void drawDrawable(Drawable drawable, Canvas target, Rect2 r, Object owner) {
		drawable.setBounds(r.toRect());
		drawable.draw(target == null ? canvas : target);
	}

	/** The drawable in r at the given alpha (0..255), on this painter's canvas. */
	public void drawDrawable(Drawable drawable, int imageAlpha, Rect2 r, Object owner) {
		drawImage(drawable, canvas, r, imageAlpha, owner);
	}

	/**
	 * A page body's background: the colour (when not 0) with corners of radius, greyed when
	 * disabled, then the image at path, stretched over r in mode 0 and tiled at its own size
	 * otherwise; opacity as in drawFrame.
	 */
	public void drawImageFill(Rect2 r, String path, int mode, int background, int radius, boolean disabled, double opacity) {
		if (background != 0 || disabled) {
			fillRect(r, disabled ? 0xFFEEEEEE : background, radius, opacity, Paint.Style.FILL);
		}
		if (path == null || path.length() == 0) {
			return;
		}
		Drawable image = ImageLoader2.getInstance().loadDrawable(path, HtmlPage2.getImageContext());
		if (image == null) {
			return;
		}
		int a = opacity < 0 ? 255 : (int) (255 * Math.min(1.0, opacity));
		int w = image.getIntrinsicWidth();
		int h = image.getIntrinsicHeight();
		if (mode == 0 || w <= 0 || h <= 0) {
			drawImage(image, canvas, r, a, null);
			return;
		}
		canvas.save();
		canvas.clipRect(r.x, r.y, r.right(), r.bottom());
		for (int y = r.y; y < r.bottom(); y += h) {
			for (int x = r.x; x < r.right(); x += w) {
				drawImage(image, canvas, new Rect2(x, y, w, h), a, null);
			}
		}
		canvas.restore();
	}

	/** The drawable in r less inset on each side (a border's width). */
	public void drawDrawable(Drawable drawable, Canvas target, Rect2 r, int inset, Object owner) {
		Rect2 inner = new Rect2(r);
		inner.inset(inset);
		drawDrawable(drawable, target, inner, owner);
	}

	public void drawImage(Bitmap bitmap, Rect2 r) {
		drawBitmap(bitmap, r);
	}

	/** A picture taken of a page (its snapshot) drawn into r. */
	public void drawSnapshot(Bitmap bitmap, Rect2 r) {
		drawBitmap(bitmap, r);
	}

	/** Grey box with a light border, standing for an image that is not there yet. */
	public void drawPlaceholder(Rect2 r) {
		drawFrame(r, 0xFFF0F0F0, 0xFFCCCCCC, 0, 1, false, -1.0);
	}

	public void drawBlank(Rect2 r) {
		drawPlaceholder(r);
	}

	public void drawLoading(Rect2 r) {
		drawPlaceholder(r);
	}

	public void drawLoadingImage(Rect2 r) {
		drawPlaceholder(r);
	}

	public void drawLoadingFrame(Rect2 r) {
		drawPlaceholder(r);
	}

	public void drawEmptyFrame(Rect2 r) {
		drawPlaceholder(r);
	}

	/** Placeholder crossed out, for an image that failed to load. */
	public void drawBrokenImage(Rect2 r) {
		drawPlaceholder(r);
		Paint p = prepare(0xFFCCCCCC, -1.0, Paint.Style.STROKE, 1);
		canvas.drawLine(r.x, r.y, r.right(), r.bottom(), p);
		canvas.drawLine(r.right(), r.y, r.x, r.bottom(), p);
	}

	/** The canvas state images are drawn with (the painter's canvas). */
	public Canvas getDrawState() {
		return canvas;
	}

	/**
	 * Draws a Drawable or Bitmap into r on the given Canvas (this painter's canvas when target is
	 * a Paint or anything else); owner is the view the image belongs to.
	 */
	public void drawImage(Object image, Object target, Rect2 r, Object owner) {
		drawImage(image, target, r, 255, owner);
	}

	/** As drawImage, with the image's alpha (0..255; 1 or less draws it opaque). */
	public void drawImage(Object image, Object target, Rect2 r, int imageAlpha, Object owner) {
		Canvas c = target instanceof Canvas ? (Canvas) target : canvas;
		int a = (imageAlpha <= 1 ? 255 : Math.min(255, imageAlpha)) * alpha / 255;
		if (image instanceof Drawable) {
			Drawable d = (Drawable) image;
			d.setBounds(r.toRect());
			d.setAlpha(a);
			d.draw(c);
		} else if (image instanceof Bitmap && !((Bitmap) image).isRecycled()) {
			Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
			p.setAlpha(a);
			c.drawBitmap((Bitmap) image, null, r.toRect(), p);
		}
	}

	public void drawBackgroundImage(Drawable image, Canvas target, Rect2 r, int imageAlpha) {
		drawImage(image, target, r, imageAlpha, null);
	}

	/** The drawable inside r with its corners rounded by radius. */
	public void drawRoundedDrawable(Drawable image, Paint.Style style, Rect2 r, int radius) {
		canvas.save();
		Path path = new Path();
		path.addRoundRect(new RectF(r.x, r.y, r.right(), r.bottom()), radius, radius, Path.Direction.CW);
		canvas.clipPath(path);
		drawImage(image, canvas, r, 255, null);
		canvas.restore();
	}

	/** A straight line of the colour and width from (x1, y1) to (x2, y2). */
	public void drawLine(int x1, int y1, int x2, int y2, int color, float width) {
		canvas.drawLine(x1, y1, x2, y2, prepare(color, -1.0, Paint.Style.STROKE, Math.max(1.0F, width)));
	}

	public void drawLine(int x1, int y1, int x2, int y2, int color, int width) {
		drawLine(x1, y1, x2, y2, color, (float) width);
	}

	/** A filled oval in the box left, top, right, bottom. */
	public void drawOval(int color, int left, int top, int right, int bottom) {
		canvas.drawOval(new RectF(left, top, right, bottom), prepare(color, -1.0, Paint.Style.FILL, 1));
	}

	/**
	 * A rectangle rounded only on the corners in cornerMask (CORNER_LEFT, CORNER_RIGHT,
	 * CORNER_TOP), with the given radius.
	 */
	public void fillCornerRect(Rect2 r, int radius, int lineWidth, int color, int cornerMask, Paint.Style style) {
		float w = Math.max(1, lineWidth);
		RectF f = toRectF(r, style, w);
		boolean left = (cornerMask & CORNER_LEFT) != 0;
		boolean right = (cornerMask & CORNER_RIGHT) != 0;
		boolean top = (cornerMask & CORNER_TOP) != 0;
		float[] radii = {
				left || top ? radius : 0, left || top ? radius : 0,
				right || top ? radius : 0, right || top ? radius : 0,
				right ? radius : 0, right ? radius : 0,
				left ? radius : 0, left ? radius : 0};
		Path path = new Path();
		path.addRoundRect(f, radii, Path.Direction.CW);
		canvas.drawPath(path, prepare(color, -1.0, style, w));
	}

	public void drawCornerRect(Rect2 r, int color, int radius, int lineWidth, Paint.Style style, int cornerMask) {
		fillCornerRect(r, radius, lineWidth, color, cornerMask, style);
	}

	/**
	 * A menu cell's background rounded only where the cell meets the menu's rounded outline: both
	 * corners of the named side (LEFT, RIGHT, TOP, BOTTOM) or the one named corner; square when
	 * corner is null (a cell inside the menu).
	 */
	public void fillCornerRect(Rect2 r, int color, int radius, int lineWidth, Paint.Style style, MenuCorner corner) {
		boolean tl = false, tr = false, br = false, bl = false;
		if (corner != null) {
			switch (corner) {
			case LEFT: tl = bl = true; break;
			case RIGHT: tr = br = true; break;
			case TOP: tl = tr = true; break;
			case BOTTOM: bl = br = true; break;
			case LEFT_TOP: tl = true; break;
			case RIGHT_TOP: tr = true; break;
			case LEFT_BOTTOM: bl = true; break;
			case RIGHT_BOTTOM: br = true; break;
			}
		}
		float w = Math.max(1, lineWidth);
		float[] radii = {
				tl ? radius : 0, tl ? radius : 0, tr ? radius : 0, tr ? radius : 0,
				br ? radius : 0, br ? radius : 0, bl ? radius : 0, bl ? radius : 0};
		Path path = new Path();
		path.addRoundRect(toRectF(r, style, w), radii, Path.Direction.CW);
		canvas.drawPath(path, prepare(color, -1.0, style, w));
	}

	public void drawCornerRect(Rect2 r, int color, int radius, int lineWidth, Paint.Style style, MenuCorner corner) {
		fillCornerRect(r, color, radius, lineWidth, style, corner);
	}

	/** A rectangle filled with a top-to-bottom gradient from one colour to the other. */
	public void fillGradient(Rect2 r, int topColor, int bottomColor, Paint.Style style) {
		Paint p = prepare(topColor, -1.0, style, 1);
		p.setShader(new android.graphics.LinearGradient(r.x, r.y, r.x, r.bottom(), topColor, bottomColor, android.graphics.Shader.TileMode.CLAMP));
		canvas.drawRect(toRectF(r, style, 1), p);
		p.setShader(null);
	}

	public void fillRectWithAlpha(Rect2 r, int color, int radius, int lineWidth, double opacity, Paint.Style style) {
		fillRectAlpha(r, color, radius, lineWidth, opacity, style);
	}

	// ---------------------------------------------------------------- text

	public int measureText(TextStyle style, String text) {
		return style.measureWidth(text);
	}

	public int measureTextWidth(TextStyle style, String text) {
		return style.measureWidth(text);
	}

	public int measureWidth(TextStyle style, String text) {
		return style.measureWidth(text);
	}

	public int textWidth(TextStyle style, String text) {
		return style.measureWidth(text);
	}

	public int getTextWidth(TextStyle style, String text) {
		return style.measureWidth(text);
	}

	public int getTextHeight(TextStyle style, String text) {
		return style.getLineHeight(0);
	}

	/** Height of text wrapped to width (or unwrapped when width is 0 or less). */
	/** Height of text wrapped to width (see measureTextHeight). */
	public int getTextHeight(TextStyle style, String text, int width, int lineSpacing, TextOptions options) {
		return measureTextHeight(style, text, width, lineSpacing, options);
	}

	public int measureTextHeight(TextStyle style, String text, int width, int lineSpacing, TextOptions options) {
		if (width <= 0 || text == null) {
			return style.getLineHeight(lineSpacing);
		}
		StaticLayout layout = new StaticLayout(text, style.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0F, lineSpacing, false);
		return layout.getHeight();
	}

	public int measureHeight(TextStyle style, String text, int width, int lineSpacing, TextOptions options) {
		return measureTextHeight(style, text, width, lineSpacing, options);
	}

	/**
	 * One line of text in r, placed by hAlign and vAlign as percentages (0 start, 50 centre, 100
	 * end) of the free space; maxWidth above 0 cuts the text to that width.
	 */
	public void drawText(String text, int color, Rect2 r, int hAlign, int vAlign, TextStyle style, int maxWidth) {
		if (text == null) {
			return;
		}
		TextPaint p = style.getPaint();
		p.setColor(color);
		p.setAlpha(Color.alpha(color) * alpha / 255);
		String s = text;
		if (maxWidth > 0) {
			int n = p.breakText(s, true, maxWidth, null);
			s = s.substring(0, n);
		}
		float w = p.measureText(s);
		Paint.FontMetrics fm = p.getFontMetrics();
		float h = fm.descent - fm.ascent;
		float x = r.x + (r.width - w) * clampPercent(hAlign) / 100.0F;
		float y = r.y + (r.height - h) * clampPercent(vAlign) / 100.0F - fm.ascent;
		canvas.drawText(s, x, y, p);
	}

	public void drawText(String text, int color, Rect2 r, int hAlign, int vAlign, TextStyle style, int maxWidth, TextOptions options) {
		drawText(text, color, r, hAlign, vAlign, style, maxWidth);
	}

	public void drawMultilineText(String text, int color, Rect2 r, int hAlign, int vAlign, TextStyle style, int lineSpacing, TextOptions options) {
		drawWrappedText(text, color, r, hAlign, vAlign, style, lineSpacing, options);
	}

	public void drawTextLine(String text, int color, Rect2 r, int hAlign, int vAlign, TextStyle style, int maxWidth, TextOptions options) {
		drawText(text, color, r, hAlign, vAlign, style, maxWidth);
	}

	public void drawLabel(String text, int color, Rect2 r, int hAlign, int vAlign, TextStyle style, int maxWidth) {
		drawText(text, color, r, hAlign, vAlign, style, maxWidth);
	}

	public void drawTextSingle(String text, int color, Rect2 r, int hAlign, int vAlign, TextStyle style, int maxWidth) {
		drawText(text, color, r, hAlign, vAlign, style, maxWidth);
	}

	/** Text wrapped to the width of r. */
	public void drawWrappedText(String text, int color, Rect2 r, int hAlign, int vAlign, TextStyle style, int lineSpacing, TextOptions options) {
		TextPaint p = style.getPaint();
		p.setColor(color);
		p.setAlpha(Color.alpha(color) * alpha / 255);
		Layout.Alignment align = hAlign >= 100 ? Layout.Alignment.ALIGN_OPPOSITE : hAlign >= 50 ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL;
		StaticLayout layout = new StaticLayout(text, p, Math.max(1, r.width), align, 1.0F, Math.max(0, lineSpacing), false);
		canvas.save();
		canvas.translate(r.x, r.y + (r.height - layout.getHeight()) * clampPercent(vAlign) / 100.0F);
		layout.draw(canvas);
		canvas.restore();
	}

	public void drawTextWrapped(String text, int color, Rect2 r, int hAlign, int vAlign, TextStyle style, int lineSpacing, TextOptions options) {
		drawWrappedText(text, color, r, hAlign, vAlign, style, lineSpacing, options);
	}

	public void drawTextLines(String text, int color, Rect2 r, int hAlign, int vAlign, TextStyle style, int lineSpacing, TextOptions options) {
		drawWrappedText(text, color, r, hAlign, vAlign, style, lineSpacing, options);
	}

	/** Text of a list row; highlight names the part the row matched, drawn like the rest. */
	public void drawTextWithHighlight(String text, int color, Rect2 r, int hAlign, int vAlign, TextStyle style, int maxWidth, String highlight) {
		drawText(text, color, r, hAlign, vAlign, style, maxWidth);
	}

	private static int clampPercent(int value) {
		return value < 0 ? 0 : value > 100 ? 100 : value;
	}
}
