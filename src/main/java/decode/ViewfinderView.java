package decode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.util.AppUtil;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation.
 * 
 */
public final class ViewfinderView extends View {

	private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192,
			128, 64 };

	/**
	 * View context
	 */
	private Context viewContext;

	/**
	 * Drawing tools
	 */
	private final Paint paint;

	/**
	 * Laser scanner line
	 */
	private Drawable laserLine;

	/**
	 * Border of scanner region
	 */
	private Drawable scanFrame;

	/**
	 * Set from the framing rect on the first onDraw, because the rect is read there, not in the
	 * constructor.
	 */
	private int scannerY;

	private final int maskColor;
	private final int resultColor;

	/**
	 * Possible result point collection in viewfinder view
	 */
	private List possiblePoints;

	/**
	 * Result bitmap
	 */
	private Bitmap resultBitmap;

	/**
	 * whether the laser scanner line initiate
	 */
	private boolean scannerInit;

	/**
	 * Creates the view
	 */
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.viewContext = context;

		// Initialize draw object and parameters
		paint = new Paint();
		Resources resources = getResources();

		// Initialize scanner line and scan area
		laserLine = resources.getDrawable(AppUtil.getResourceId(context,
				"R.drawable.exmobi_qrcode_scan_line"));
		scanFrame = resources.getDrawable(AppUtil.getResourceId(context,
				"R.drawable.exmobi_qrcode_scan"));

		// Initialize color resources
		maskColor = resources.getColor(AppUtil.getResourceId(context,
				"R.color.exmobi_viewfinder_mask"));

		resultColor = resources.getColor(AppUtil.getResourceId(context,
				"R.color.exmobi_result_view"));

		// Initialize result point collection
		possiblePoints = new ArrayList(5);

	}

	/**
	 * Display result tip
	 */
	private void drawTip(Rect rect, int width, Canvas canvas, boolean before) {
		// The tip band is 50 dp high. With before true it sits 6 dp above the frame and shows
		// styledText. Otherwise it sits 6 dp below the frame and shows the default tip string.
		Rect2 rect2;
		if (before) {
			rect2 = new Rect2(0, rect.top - AppUtil.dipToPx(50) - AppUtil.dipToPx(6),
					width, AppUtil.dipToPx(50));
		} else {
			rect2 = new Rect2(0, rect.bottom + AppUtil.dipToPx(6), width,
					AppUtil.dipToPx(50));
		}
		String str = StringResources.getString("exmobi_qrcode_tipmessage", GaeaManager
				.getAppContext());
		if (before) {
			str = styledText;
		}
		Paint paint = new Paint();

		// Set style
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, 0));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		paint.setAlpha(255);
		paint.setTextSize(AppUtil.getTextSize(0.8, true));
		paint.setColor(ColorDefaults.textColor);

		float tipLength = paint.measureText(str);
		// Centred horizontally: width 1080 and text 400 give x = 340.
		float tipX = (rect2.width - tipLength) / 2;

		Paint.FontMetrics fm = paint.getFontMetrics();
		float descent = fm.descent;
		float top = fm.top;
		// Full line height from the metrics, rounded up.
		int tipHeight = (int) Math.ceil(descent - top + 0.5);
		int tempFixedPositionTop = rect2.y;

		int tempFixedLayoutHeight = rect2.height;
		// top is negative, so subtracting it moves the baseline down into the band. For y 600,
		// band 150, tipHeight 50 and top -40, the baseline is 600 + 50 + 40 = 690.
		float tipY = tempFixedPositionTop
				+ (tempFixedLayoutHeight - tipHeight) / 2 - top;

		canvas.drawText(str, tipX, tipY, paint);
	}

	public void clearBitmap() {
		resultBitmap = null;
		invalidate();
	}

	public void setResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}

	/**
	 * Add a possible result point in viewfinder view
	 * 
	 * @param point
	 *            A possible result point
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		List points = possiblePoints;
		synchronized (point) {
			points.add(point);
			int size = points.size();
			// Past 20 points the oldest are dropped and only the newest 10 kept: 21 points remove
			// 11.
			if (size > 20) {
				// trim it
				points.subList(0, size - 10).clear();
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		// Nothing is drawn until the camera supplies a framing rect.
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		if (!scannerInit) {
			scannerInit = true;
			scannerY = frame.top;
		}

		// Result color while a bitmap is shown, otherwise the mask color
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// With a result bitmap the frozen image replaces the mask and laser at alpha 0xA0. No
		// redraw is posted, so animation stops until the next invalidate.
		if (resultBitmap != null) {
			paint.setAlpha(0xA0);
			canvas.drawBitmap(resultBitmap, null, frame, paint);

			scannerY += 8;
			if (scannerY >= frame.bottom) {
				scannerY = frame.top;
			}
			// The border reaches 15 px beyond each side of the frame.
			scanFrame.setBounds(frame.left - 15, frame.top - 15,
					frame.right + 15, frame.bottom + 15);
			try {
				RectF r = new RectF(frame.left - 15, frame.top - 15,
						frame.right + 15, frame.bottom + 15);
				Bitmap b1 = ((BitmapDrawable) scanFrame).getBitmap();
				byte[] chunk = b1.getNinePatchChunk();
				// With a nine-patch chunk the border stretches without scaling its corners.
				// Otherwise, or on any exception such as a non-bitmap drawable, plain
				// Drawable.draw is used.
				if (chunk != null) {
					NinePatch np = new NinePatch(b1, chunk, null);
					np.draw(canvas, r);
				} else {
					scanFrame.draw(canvas);
				}
			} catch (Exception e) {
				scanFrame.draw(canvas);
			}
		} else {
			// Draw the external mask area
			canvas.drawRect(0, 0, width, frame.top, paint);
			// These bands leave column frame.left, column frame.right and row frame.bottom
			// unmasked.
			canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
			canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
					paint);
			canvas.drawRect(0, frame.bottom + 1, width, height, paint);

			// Move laser scanner line
			scannerY += 8;
			if (scannerY >= frame.bottom) {
				scannerY = frame.top;
			}

			// Draw laser scanner line and frame
			laserLine.setBounds(frame.left, scannerY, frame.right, scannerY
					+ laserLine.getIntrinsicHeight());
			laserLine.draw(canvas);
			scanFrame.setBounds(frame.left - 15, frame.top - 15,
					frame.right + 15, frame.bottom + 15);
			try {
				RectF r = new RectF(frame.left - 15, frame.top - 15,
						frame.right + 15, frame.bottom + 15);
				Bitmap b1 = ((BitmapDrawable) scanFrame).getBitmap();
				byte[] chunk = b1.getNinePatchChunk();
				if (chunk != null) {

					NinePatch np = new NinePatch(b1, chunk, null);
					np.draw(canvas, r);
				} else {
					scanFrame.draw(canvas);
				}
			} catch (Exception e) {
				scanFrame.draw(canvas);
			}

			drawTip(frame, width, canvas, false);
			// Scanner line animation
			postInvalidateDelayed(10, frame.left, frame.top, frame.right,
					frame.bottom);
		}

	}

	String styledText = "";

	/**
	 * Only stores the text; it does not trigger a redraw.
	 */
	public void setstyled(String styled) {
		this.styledText = styled;

	}

}
