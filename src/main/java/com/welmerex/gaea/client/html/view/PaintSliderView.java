/*
 * Draws a floating size slider for a pen, marker or eraser: a translucent rounded panel with a
 * downward-pointing triangle under it, a track, a round thumb and a square preview of the current
 * size. On the first onDraw after construction or reset(), the view measures itself, caps its
 * width, and updateLayout reads the size and maximum for the current mode from the InfoConstants
 * object and places the track, thumb and triangle. Each frame is painted by a Painter into an
 * offscreen bitmap, which is then copied onto the view canvas. setInfoConstants must be called
 * before the first draw, and releaseResources must be the last call.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.util.BitmapUtils;
import com.welmerex.gaea.client.util.AppUtil;

public class PaintSliderView extends View {

	/**
	 * Current tool, one of the InfoConstants mode values; updateLayout picks the size fields by it
	 * and treats any value other than pen or marker as eraser.
	 */
	private int mode;
	
	private Rect2 viewRect;
	private Rect2 fullRect;
	public Rect2 trackRect;
	private Rect2 highlightRect;
	public Rect2 thumbRect;
	
	private Rect2 indicatorRect;
	
	private Point3 handleLeft = new Point3();
	private Point3 handleRight = new Point3();
	private Point3 anchorPoint = new Point3();
	
	/**
	 * A value of -1 places the thumb in proportion to penSize over maxPenSize; any other value
	 * uses computeTrackOffset.
	 */
	public int anchorMode;
	public Point3 touchPoint;
	
	private Bitmap backgroundBitmap = null;
	private Bitmap footerBitmap = null;
	
	private Paint paint = new Paint();
	
	public int penSize;
	public int maxPenSize;
	private boolean sliderVisible;
	
	private Painter drawer;
	private Canvas offscreenCanvas;
	private Bitmap offscreenBitmap;
	
	/**
	 * False until the first onDraw has measured the view and run updateLayout; reset() clears it
	 * to force that again.
	 */
	private boolean initialized;
	
	private InfoConstants infoConfig;
	
	/**
	 * This constructor is for views created in code; it loads the same resources as the
	 * attribute constructor.
	 */
	public PaintSliderView(Context context) {
		super(context);
		initResources(context);
	}

	public PaintSliderView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		initResources(context);
	}
	
	private void initResources(Context context){
		
		if(this.backgroundBitmap == null){
			
			this.backgroundBitmap = BitmapUtils.drawableToBitmap(GaeaManager.getAppContext().getResources().getDrawable(
					AppUtil.getResourceId(context,"R.drawable.exmobi_dialog_bg")));
		}
		
		if(this.footerBitmap == null){
			this.footerBitmap = BitmapUtils.drawableToBitmap(GaeaManager.getAppContext().getResources().getDrawable(
					AppUtil.getResourceId(context, "R.drawable.exmobi_appinfobgfooter_applistview")));
		}
		
		this.touchPoint = new Point3();
		this.indicatorRect = new Rect2();
		
		this.initialized = false;
		this.mode = InfoConstants.MODE_PEN;
	}
	
	/**
	 * Returns how far the thumb sits from the track's left edge when anchorMode is not -1. In pen
	 * and eraser mode, and for sizes at or below the minimum, it is 0; otherwise the size's share
	 * of the MIN_PEN_SIZE to MAX_PEN_SIZE range is scaled to the track width, multiplying before
	 * the integer division, plus 20 dp. For a 400 px track and a range 10 wide, a size 5 above the
	 * minimum gives 400 * 5 / 10 = 200 px before the 20 dp.
	 */
	private int computeTrackOffset() {
		int trackOffset = 0;
		if (this.mode != InfoConstants.MODE_PEN && this.mode != InfoConstants.MODE_ERASER) {
			if (this.penSize > InfoConstants.MIN_PEN_SIZE) {
				trackOffset = this.trackRect.width * (this.penSize - InfoConstants.MIN_PEN_SIZE)
						/ (InfoConstants.MAX_PEN_SIZE - InfoConstants.MIN_PEN_SIZE) + AppUtil.dip2px(20);
			}
		}
		return trackOffset;
	}
	
	private void updateLayout() {
		
		// determine pen size
		if (this.mode == InfoConstants.MODE_PEN) {
			this.penSize = infoConfig.getPenSize();
			this.maxPenSize = infoConfig.getMaxPenSize();
		} else if (this.mode == InfoConstants.MODE_MARKER) {
			this.penSize = infoConfig.getMarkerSize();
			this.maxPenSize = infoConfig.getMaxMarkerSize();
		} else {
			this.penSize = infoConfig.getEraserSize();
			this.maxPenSize = infoConfig.getMaxEraserSize();
		}
		
		// A new offscreen bitmap and Painter sized to viewRect are made on every layout, so the
		// Painter draws into the bitmap that onDraw later copies out.
		this.offscreenBitmap = Bitmap.createBitmap(this.viewRect.width, this.viewRect.height,
				android.graphics.Bitmap.Config.ARGB_8888);
		this.offscreenCanvas = new Canvas(this.offscreenBitmap);
		
		this.drawer = new Painter(GaeaManager.getAppContext(),
				this.viewRect.width, this.viewRect.height, offscreenCanvas);
		
		if (this.trackRect == null) {
			this.trackRect = new Rect2();
		}
		if (this.highlightRect == null) {
			this.highlightRect = new Rect2();
		}
		if (this.thumbRect == null) {
			this.thumbRect = new Rect2();
		}
		
		// fullRect is built only once, so its size stays from the first layout even after reset();
		// the 20 dp taken off its height leaves room for the triangle below it.
		if (this.fullRect == null) {
			this.fullRect = new Rect2(0, 0, this.viewRect.width, this.viewRect.height - AppUtil.dip2px(20));
		}
		
		this.trackRect.x = this.viewRect.x + AppUtil.dip2px(20);
		this.trackRect.height = AppUtil.dip2px(10);
		// Centres the 10 dp track vertically in the panel, offset by the view's top.
		this.trackRect.y = this.viewRect.y + (this.fullRect.height - this.trackRect.height) / 2;
		this.trackRect.width = AppUtil.dip2px(222);
		
		this.thumbRect.width = AppUtil.dip2px(20);
		this.thumbRect.height = this.thumbRect.width;
		this.thumbRect.y = this.trackRect.y + this.trackRect.height / 2 - this.thumbRect.height / 2;
		// Example: with a 444 px track, penSize 5 and maxPenSize 20, the thumb centre lands 111 px
		// from viewRect.x, so with a 40 px thumb its x is viewRect.x + 91.
		if (this.anchorMode == -1) {
			double fractitionPos = ((double) this.penSize) / this.maxPenSize * this.trackRect.width;
			this.thumbRect.x = ((int) (this.viewRect.x + fractitionPos)) - this.thumbRect.width / 2;
		} else {
			this.thumbRect.x = this.trackRect.x + computeTrackOffset();
		}
		
		this.highlightRect.y = this.trackRect.y;
		
		int handleWidth = AppUtil.dip2px(8);
		int handleHeight = AppUtil.dip2px(6);
		
		this.indicatorRect.width = AppUtil.dip2px(32);
		this.indicatorRect.height = this.indicatorRect.width;
		this.indicatorRect.y = this.viewRect.bottom() - AppUtil.dip2px(20);
		this.indicatorRect.x = handleHeight;
		
		// The triangle's base lies on the indicator's top edge, 20 dp above the view's bottom,
		// which meets the panel's bottom edge when the view starts at y 0; its two base corners
		// sit 3 dp beyond half the 8 dp handle width on each side of the indicator centre, and the
		// tip hangs 8 dp below.
		this.handleLeft.x = this.indicatorRect.x + this.indicatorRect.width / 2 - handleWidth / 2 - AppUtil.dip2px(3);
		this.handleLeft.y = this.indicatorRect.y;
		this.handleRight.x = this.indicatorRect.x + this.indicatorRect.width / 2 + handleWidth / 2 + AppUtil.dip2px(3);
		this.handleRight.y = this.indicatorRect.y;
		this.anchorPoint.x = this.indicatorRect.x + this.indicatorRect.width / 2;
		this.anchorPoint.y = handleWidth + this.indicatorRect.y;
	}
	
	/**
	 * release bitmap resource
	 */
	public void releaseResources() {
		// release background bitmap
		if (this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
			// Each bitmap is recycled only if still live, so a second call leaves them alone; the
			// view must not draw afterwards, since onDraw and drawSlider read the fields cleared
			// below and initialized stays true.
			this.backgroundBitmap.recycle();
			this.backgroundBitmap = null;
		}
		// release footer bitmap
		if (this.footerBitmap != null && !this.footerBitmap.isRecycled()) {
			this.footerBitmap.recycle();
			this.footerBitmap = null;
		}
		
		// release bitmap holding canvas drawing operation
		if(this.offscreenBitmap != null && !this.offscreenBitmap.isRecycled()){
			this.offscreenBitmap.recycle();
			this.offscreenBitmap = null;
		}
		//release the canvas reference
		this.offscreenCanvas = null;
		this.drawer = null;
		
		// release all the graphic operation object(rect, point, paint)
		viewRect = null;
		fullRect = null;
		handleLeft = null;
		handleRight = null;
		anchorPoint = null;
		paint = null;
		highlightRect = null;
		trackRect = null;
		thumbRect = null;
		indicatorRect = null;
		touchPoint = null;
		
		infoConfig = null;
	}
	
	public void drawSlider(Painter drawer) {
		// Nothing is drawn while the slider is hidden, but onDraw still paints the panel and
		// triangle.
		if(!this.sliderVisible){
			return ;
		}
		
		// draw track
		drawer.drawRoundRect(this.trackRect, -1, AppUtil.dip2px(4), 0, Paint.Style.FILL);
		
		// draw thumb
		drawer.drawOval(-1, thumbRect.x, thumbRect.y, thumbRect.right(), thumbRect.bottom());
		
		// draw highlight rect
		
		int highlightSize = this.penSize;
		
		if(this.mode == InfoConstants.MODE_ERASER){
			highlightSize = highlightSize * 2;
		}
		
		// The preview square's side is the size itself, doubled for the eraser, centred
		// horizontally in the gap between the track's right end and the panel's right edge and
		// vertically on the thumb. Example: panel right 600, track right 500, size 10 gives x =
		// (600 - 500 - 10) / 2 + 500 = 545.
		this.highlightRect.width = highlightSize;
		this.highlightRect.height = this.highlightRect.width;
		this.highlightRect.x = (this.fullRect.right() - trackRect.right() - highlightSize) / 2
				+ this.trackRect.right();

		this.highlightRect.y = thumbRect.y - (this.highlightRect.height - this.thumbRect.height) / 2;
		drawer.drawRect(this.highlightRect, -1, 0, -1);
	}
	
	/**
	 * Flips between pen and eraser, so marker mode also goes to pen, moves the thumb to the track
	 * start and flags the switch on the InfoConstants object. The sizes for the new mode are read
	 * only when updateLayout runs again, after reset(); infoConfig must be set before this call.
	 */
	public void toggleMode() {
		// reset thumb position

		if(thumbRect != null && trackRect != null){
			thumbRect.x = this.trackRect.x;
		}
		if (mode == InfoConstants.MODE_PEN) {
			mode = InfoConstants.MODE_ERASER;
		} else {
			mode = InfoConstants.MODE_PEN;
		}
		infoConfig.setCommand(InfoConstants.COMMAND_SWITCH_MODE);
		infoConfig.setStatus(InfoConstants.STATUS_CHANGED);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		// The first draw fixes the view's bounds: width is the screen width minus 10 dp on each
		// side, capped at 316 dp, and height is the measured drawing rect's height.
		if (!this.initialized) {
			// initialize the whole rect
			if (this.viewRect == null) {
				this.viewRect = new Rect2();
			}
			Rect rect = new Rect();
			getDrawingRect(rect);
			this.viewRect.x = rect.left;
			this.viewRect.y = rect.top;
			
			// make the width be less or equal to the screen width
			
			int greatestRectWidth = AppConfig2.getInstance().screenWidth - AppUtil.dip2px(10) * 2; 
			int greatestAIUnitWidth = AppUtil.dip2px(316);
			int rectWidth = Math.min(greatestRectWidth, greatestAIUnitWidth);
			
			this.viewRect.width = rectWidth;
			this.viewRect.height = rect.bottom - rect.top;
			updateLayout();
			this.initialized = true;
		}
		
		// draw background
		if (this.offscreenBitmap != null) {
			// The offscreen bitmap is cleared each frame so the translucent panel does not build
			// up over earlier frames.
			this.offscreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		
		// Dark gray at alpha 178 of 255, about 70 percent opaque, shared by the panel and triangle
		// so they read as one shape.
		int maskColor = Color.argb(178, 64, 64, 64);
		this.drawer.drawRoundRect(this.fullRect, maskColor, AppUtil.dip2px(4), 0, Paint.Style.FILL);
		// draw anchor
		this.drawer.drawTriangle(this.handleLeft, this.handleRight, this.anchorPoint, maskColor, Paint.Style.FILL);
		
		// The slider is drawn into the same offscreen bitmap; the whole bitmap is then copied into
		// the viewRect area of the view canvas.
		this.drawSlider(this.drawer);
		// draw painting to canvas
		canvas.drawBitmap(
						this.offscreenBitmap,
						null,
						new Rect(this.viewRect.x, this.viewRect.y, this.viewRect.x
								+ this.viewRect.width, this.viewRect.y + this.viewRect.height), this.paint);
	
	}
	
	public void setInfoConstants(InfoConstants constants) {
		this.infoConfig = constants;
	}
	
	/**
	 * The size fields and thumb follow the new mode only at the next layout; drawSlider uses it at
	 * once for the eraser doubling.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Changes the preview square on the next draw; the thumb moves only at the next layout, which
	 * also replaces this value with the one stored for the mode.
	 */
	public void setPenSize(int size){
		this.penSize = size;
	}
	
	public void setSliderShow(boolean show){
		this.sliderVisible = show;
	}
	
	public void setWritingView(ImageCapture wView) {}

	/** Thumb x the slider's touch listener last moved the thumb to. */
	public int thumbX;

	/** Size the slider's touch listener last read from the thumb position. */
	public int sliderValue;

	/**
	 * Puts the thumb back where the layout places it for the current size, on the next draw.
	 */
	public void reset() {
		// postInvalidate schedules the redraw and may be called off the UI thread; that draw
		// reruns the sizing and updateLayout.
		this.initialized = false;
		postInvalidate();
	}

}
