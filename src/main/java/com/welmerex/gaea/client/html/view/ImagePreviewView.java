/*
 * Shows one image in a preview that can be zoomed and panned, with an overlaid toolbar of six
 * buttons: previous, up, downsize, full screen, normal and next. The constructor reads the node's
 * attributes to pick a source. Inline page data is written to a temporary file. A local path is
 * decoded in place. An http or cache@ URL is requested through an AppOpenRequest, and its bytes
 * come back in onBytesReceived. The first onDraw fixes the view bounds in menuPos, lays out the
 * buttons and builds an off-screen bitmap with its Painter; each draw then paints into that bitmap
 * and copies it to the target painter. Touch, pinch and key handlers change the shared scale,
 * panOffset, imageRect and pressed flags, then request a redraw.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.AppOpenRequest;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.PressEvent;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.ViewManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImagePreviewView extends HtmlView2 {

	/**
	 * Each toolbar button has three drawables (normal, pressed, disabled), loaded in initLayout
	 * only while still null; imageDrawable is the previewed image itself, which drawToolbar paints
	 * into imageRect.
	 */
	private Drawable prevImage, prevPressedImage, prevDisabledImage,nextImage, nextPressedImage, 
	  nextDisabledImage,upImage, upPressedImage, upDisabledImage,downsizeImage, downsizePressedImage, 
	  downsizeDisabledImage, fullScreenImage, fullScreenPressedImage, fullScreenDisabledImage, 
	  normalImage, normalPressedImage, normalDisabledImage,imageDrawable;

	private Drawable menuBarBackground;

	// 绘制用画布 
	public Canvas canvas;

	
	/**
	 * Painter over canvas, which wraps the off-screen bitmap; it is null until the first onDraw
	 * runs initLayout and again after release, so drawToolbar must not run outside that window.
	 */
	public Painter drawer;
	/**
	 * Set on each touch move as the last recorded touch point minus the new position, so a finger
	 * moving right or down gives negative values; the lastDragDelta pair keeps a copy for
	 * applyPan.
	 */
	private int dragDeltaX;
	private int dragDeltaY;
	private int lastDragDeltaX;
	private int lastDragDeltaY;
	private String imagePath;
	/**
	 * Point halfway between the two pinch pointers, captured when a pinch starts with the fingers
	 * more than 10 px apart; recenterImage positions the image around it.
	 */
	private PointF midPoint = new PointF();
	/**
	 * Previous pinch ratio passed to setZoom; the constructor resets it to -1 so the first ratio
	 * of any pinch counts as a change.
	 */
	private float lastScale = 1.0f;
	private String nextUrl, prevUrl;
	private Bitmap bitmap;
	private String errorText;
	private String loadingText;
	/**
	 * localSource is true while the image is read from a file path; fileExists becomes true only
	 * after that file decodes as a bitmap.
	 */
	private boolean localSource = true, fileExists = false;
	/**
	 * Size of the image in image pixels; -1 marks it as unknown and 0 is the default before any
	 * decode.
	 */
	private int imageWidth = 0, imageHeight = 0;
	// preview data
	private ByteArrayOutputStream imageData;

	private boolean prevDisabled = false;

	private boolean nextDisabled = false;

	private boolean normalDisabled = false;

	private boolean fullScreenDisabled = false;

	private boolean upDisabled = false;

	private boolean downsizeDisabled = false;

	private boolean prevPressed = false;

	private boolean nextPressed = false;

	private boolean normalPressed = false;

	private boolean fullScreenPressed = false;

	private boolean upPressed = false;

	private boolean downsizePressed = false;

	/**
	 * Toggled by taps and by key 23; while true, the arrow handlers move the keyboard highlight
	 * between buttons instead of panning.
	 */
	private boolean toolbarVisible = false;

	/**
	 * When true, layoutImage and centerImage replace scale with the value that fits the whole
	 * image on screen and reset the pan to the top-left.
	 */
	private boolean fitToScreen = false;

	/**
	 * Screen pixels per image pixel: the up and downsize buttons multiply it by 10/9 and 9/10, and
	 * pinch steps move it by 0.04.
	 */
	double scale = 1.0;

	private Rect2 screenRect;

	private Rect2 prevButtonRect;

	private Rect2 nextButtonRect;

	private Rect2 upButtonRect;

	private Rect2 downsizeButtonRect;

	private Rect2 fullScreenButtonRect;

	private Rect2 normalButtonRect;

	private Rect2 toolbarRect;

	/**
	 * Screen-space rectangle where the image drawable is painted.
	 */
	private Rect2 imageRect;

	/**
	 * Part of the image that is shown, in image pixels, as computed by layoutImage.
	 */
	private Rect2 visibleRect;

	public Rect2 pannedRect;

	private Point3 touchDownPoint;

	private Point3 lastTouchPoint;

	/**
	 * Top-left of the visible region in image pixels; layoutImage clamps it so that it is never
	 * negative and never runs past the image's right or bottom edge.
	 */
	private Point3 panOffset;

	private Point3 firstTouchPoint, secondTouchPoint;

	public Point3 tapPoint;

	/**
	 * Set once a move passes the 5 px drag threshold, so the matching touch up is not treated as a
	 * tap.
	 */
	private boolean eventBusy;
	private boolean touchActive;
	/**
	 * Finger distance at the start of the current pinch, or -1 before any pinch; setZoom receives
	 * the current distance divided by this value.
	 */
	private float pinchStartDistance;

	public ImagePreviewView(HtmlNode m) {
		// Each Rect2 and Point3 is allocated before initImage runs, because the inline-data path
		// calls updateImage and layoutImage, which use screenRect, panOffset, imageRect and
		// visibleRect.
		super(m);
		this.flags |= 1;
		loaded = false;
		menuPos = new Rect2();
		screenRect = new Rect2();
		prevButtonRect = new Rect2();
		nextButtonRect = new Rect2();
		upButtonRect = new Rect2();
		downsizeButtonRect = new Rect2();
		fullScreenButtonRect = new Rect2();
		normalButtonRect = new Rect2();
		imageRect = new Rect2();
		visibleRect = new Rect2();
		toolbarRect = new Rect2();
		pannedRect = new Rect2();
		touchDownPoint = new Point3();
		lastTouchPoint = new Point3();
		panOffset = new Point3();
		firstTouchPoint = new Point3();
		secondTouchPoint = new Point3();
		tapPoint = new Point3();
		pinchStartDistance = -1.0f;
		lastScale = -1.0f;
		this.initImage();
	}

	/**
	 * Reads the error text, image path and next and previous URLs from the node's attributes, then
	 * decides where the image bytes come from and sets imageWidth and imageHeight.
	 */
	private void initImage() {
		AttrMap attr = this.getAttributes();
		errorText = attr.getString(227,
				StringResources.getString("EXMOBI_RES_MSG_READPICFAIL", GaeaManager.getAppContext()));
		imagePath = attr.getString(253, "");
		String normalizedUrl = normalizeUrl(imagePath);
		// Inline data comes from the page's postData, or from an empty stream when there is none.
		// It is written to the temporary preview file and decoded only to learn its size. Previous
		// and next are disabled because there is nothing to navigate to.
		if (imagePath.startsWith("imgdata:")) {
			localSource = false;
			HtmlPage2 page = getPage();
			imageData = new ByteArrayOutputStream();
			if (page.postData != null) {
				imageData = page.postData;
			}
			// This local variable shadows the field until the slash-normalised path is copied back
			// into it below.
			String imagePath = AppConfig2.getFileRootPath()
					+ "data/tmp/preview.png";
			FileUtil.writeFile(imagePath, imageData
					.toByteArray());
			imagePath = imagePath.replace('\\', '/');
			this.imagePath = imagePath;
			Bitmap bmp = FileUtil.decodeBitmap(imagePath, GaeaManager.getAppContext());
			if (bmp != null) {
				this.imageWidth = bmp.getWidth();
				this.imageHeight = bmp.getHeight();
			}
			this.nextDisabled = true;
			this.prevDisabled = true;
			updateImage();
		} else {
			// Paths that do not start with http or cache@ are read as local files; remote images
			// are instead stored at the temporary preview path once downloaded.
			if (!normalizedUrl.startsWith("http") && !normalizedUrl.startsWith("cache@")) {
				localSource = true;
			} else {
				this.imagePath = AppConfig2.getFileRootPath() + "data/tmp/preview.png";
				localSource = false;
			}
			this.nextUrl = attr.getString(256, "");
			this.prevUrl = attr.getString(257, "");
			if (nextUrl.length() <= 0) {
				this.nextDisabled = true;
			}
			if (prevUrl.length() <= 0) {
				this.prevDisabled = true;
			}
			// -1 marks the size as unknown until the downloaded bytes arrive; onBytesReceived then
			// sets the size from each decoded image.
			imageHeight = -1;
			imageWidth = -1;
		}
		// A local file counts as present only if it both exists and decodes. Otherwise the size
		// falls back to the width of the error text and one scaled line of height, so layout never
		// divides by the -1 placeholders.
		if (localSource) {
			normalizedUrl = normalizeUrl(this.imagePath);
			fileExists = new File(normalizedUrl).exists();
			if (fileExists) {
				Bitmap bmp = FileUtil.decodeBitmap(this.imagePath, GaeaManager.getAppContext());
				fileExists = bmp != null;
				if (fileExists) {
					imageWidth = bmp.getWidth();
					imageHeight = bmp.getHeight();
				}
			}
			if (!fileExists) {
				// set to something sensible
				if (imageWidth < 0) {
					TextStyle style = StringResources.fonts.getFont(styleSheet.getFontName(), styleSheet.getFontSizeValue(
							AppUtil.scaleSize(1.0, isScaled()), isScaled()));
					imageWidth = GaeaManager.getDrawer().getTextWidth(style, this.errorText);
				}
				if (imageHeight < 0) {
					imageHeight = AppUtil.scaleSize(1.0, isScaled());
				}
			}
		} else if (imageData==null){
			HtmlPage2 page = this.getPage();
			AppOpenRequest req = new AppOpenRequest(page.appId, 6);
			req.showProgress = false;
			req.background = true;
			req.page = page;
			req.initialLoad = true;

			req.hostId = req.page.hostId;
			req.listener = this;
			req.timeout = 0;

			req.params.put("url", normalizedUrl);
			req.params.put("appid", req.page.appId);
			if (req.page != null && req.page.pushIdentifier.length() > 0) {
				req.params.put("pushidentifier", req.page.pushIdentifier);
			}
			if (req.page != null && req.page.channelId.length() > 0) {
				req.params.put("channelid", req.page.channelId);
			}
			if (page.charset.length() > 0) {
				req.params.put("charset", page.charset);
			}

			android.content.Context context = GaeaManager.getAppContext();

			ViewManager.getInstance().register(this);
			MessageDispatcher.getInstance().send(1, req, context);
		}
		// Text drawn by drawContent while a remote image has no data yet; onBytesReceived replaces
		// it with an error message if decoding fails.
		loadingText = StringResources.getString("EXMOBI_RES_MSG_NOWDOALP", GaeaManager.getAppContext());

	}

	/**
	 * In fit mode it takes the smaller of the two screen-to-image ratios. Example: on a 480x800
	 * screen with a 1000x500 image, w is 0.48 and h is 1.6; 500*0.48 = 240 fits within 800, so the
	 * scale is 0.48. The visible rect is then 1000x1666, clamped to 1000x500. It is drawn at
	 * 480x240, centred vertically at y + 280.
	 */
	private void layoutImage() {
		if (fitToScreen) {
			panOffset.x = 0;
			panOffset.y = 0;
			double w=(screenRect.width  / (double) imageWidth);
			double h=(screenRect.height  / (double) imageHeight);
			if(imageHeight*w>screenRect.height){
				scale=h;
			}else{
				scale=w;
			}
		}
		if (panOffset.x < 0) {
			panOffset.x = 0;
		}
		if (panOffset.y < 0) {
			panOffset.y = 0;
		}
		// The visible region is the screen size converted to image pixels; it is clipped to the
		// image and then shifted back inside it, and panOffset is updated to the shifted position
		// so later pans start from a valid origin.
		Rect2 rect = new Rect2(panOffset.x, panOffset.y,
				(int) (screenRect.width / scale),
				(int) (screenRect.height  / scale));
		if (rect.width > imageWidth) {
			rect.width = imageWidth;
		}
		if (rect.height > imageHeight) {
			rect.height = imageHeight;
		}

		if (rect.right() > imageWidth) {
			rect.x = imageWidth - rect.width;
			panOffset.x = rect.x;
		}
		if (rect.bottom() > imageHeight) {
			rect.y = imageHeight - rect.height;
			panOffset.y = rect.y;
		}
		// When the scaled image is smaller than the screen in either direction, it is centred on
		// that axis.
		Rect2 imgRect = new Rect2(screenRect.x,screenRect.y,(int) (rect.width * scale),
				(int) (rect.height * scale));
		if (imgRect.width < screenRect.width) {
			imgRect.x += (screenRect.width - imgRect.width) / 2;
		}
		if (imgRect.height < screenRect.height) {
			imgRect.y += (screenRect.height - imgRect.height) / 2;
		}
		imageRect.set(imgRect);
		visibleRect.set(rect);
	}

	/**
	 * Paints into the off-screen bitmap through drawer. It clears the bitmap, draws the image, and
	 * then, only when the toolbar is visible, draws the bar and each button; a disabled image wins
	 * over a pressed one, which wins over the normal one.
	 */
	private void drawToolbar() {
		// pintar o fundo
		Rect2 r = new Rect2(0, 0 , screenRect.width, screenRect.height);
		drawer.fillRect(r, ColorDefaults.BACKGROUND, 0, -1.0, Paint.Style.FILL);
		drawButton(drawer, imageDrawable, imageRect);
		// draw menu buttons
		if (toolbarVisible) {
			drawButton(drawer, menuBarBackground, toolbarRect);
			drawButton(drawer,
					this.prevDisabled ? prevDisabledImage
							: (prevPressed ? prevPressedImage : prevImage),
							prevButtonRect);
			drawButton(drawer,
					this.nextDisabled ? nextDisabledImage
							: (nextPressed ? nextPressedImage : nextImage),
							nextButtonRect);
			drawButton(drawer,
					this.upDisabled ? upDisabledImage
							: (upPressed ? upPressedImage : upImage),
							upButtonRect);
			drawButton(
					drawer,
					this.downsizeDisabled ? downsizeDisabledImage
							: (downsizePressed ? downsizePressedImage
									: downsizeImage), downsizeButtonRect);
			drawButton(drawer,
					this.fullScreenDisabled ? fullScreenDisabledImage
							: (fullScreenPressed ? fullScreenPressedImage
									: fullScreenImage), fullScreenButtonRect);
			drawButton(drawer,
					this.normalDisabled ? normalDisabledImage
							: (normalPressed ? normalPressedImage
									: normalImage), normalButtonRect);
		}
	}

	/**
	 * The drawable is loaded only when both sizes are positive. Every call then runs one
	 * fit-to-screen layout and clears the flag again, so later zoom and pan keep the computed
	 * scale instead of refitting.
	 */
	private void updateImage() {
		if (imageWidth > 0 && imageHeight > 0) {
			if (this.localSource && fileExists) {
				imagePath = this.normalizeUrl(imagePath);
				imageDrawable = ImageLoader2.getInstance().getImage(
						this.imagePath,HtmlPage2.getCurrentContext());
			} else if (this.imageData != null) {
				this.normalizeUrl(AppConfig2
						.getFileRootPath()
						+ "data/tmp/preview.png");
				imageDrawable = ImageLoader2.getInstance().getImage(
						this.imagePath, HtmlPage2.getCurrentContext());
			}
		}
		// Setting the flag just for this call means every new image starts out fitted to the
		// screen.
		this.fitToScreen = true;
		layoutImage();
		this.fitToScreen = false;
	}


	/**
	 * Moves imageRect so its current size is centred on the pinch midpoint, then gives it the
	 * screen size times the current scale.
	 */
	private void recenterImage() {
		Rect2 rect = new Rect2((int) midPoint.x - imageRect.width / 2,
				(int) midPoint.y - imageRect.height / 2, (int) (screenRect.width * scale),
				(int) (screenRect.height * scale));
		imageRect.set(rect);
	}


	private void setMidPoint(PointF pt1, PressEvent e) {
		pt1.set((e.first.x + e.second.x) / 2.0F, (e.first.y + e.second.y) / 2.0F);
	}


	/**
	 * Null images or rectangles are skipped silently, so a missing system image leaves a blank gap
	 * instead of failing the draw.
	 */
	private void drawButton(Painter painter, Drawable buttonImg, Rect2 buttonRect) {
		if (buttonImg != null && buttonRect != null) {
			painter.drawImage(buttonImg, painter.getPaint(), buttonRect, this);
		}
	}

	/**
	 * Four cases decide what is drawn. A local file that exists, or a remote source with data, is
	 * drawn into the off-screen bitmap and then copied into rect. A missing local file shows
	 * errorText, and a remote source without data shows loadingText.
	 */
	private void drawContent(Painter painter, Rect2 rect) {
		painter.fillRect(rect, ColorDefaults.BACKGROUND, 0, -1.0, Paint.Style.FILL);

		if (localSource) {
			if (this.fileExists) {
				drawToolbar();
				painter.drawBitmap(bitmap, rect);
			} else {
				TextStyle style = StringResources.fonts.getFont(styleSheet.getFontName(), styleSheet.getFontSizeValue(
						AppUtil.scaleSize(1.0, isScaled()), isScaled()));
				painter.drawText(this.errorText, styleSheet.getColor(ColorDefaults.FOREGROUND,false), rect, 50, 50,
						style, -1);
			}
		} else {
			if (imageData!=null) {
				drawToolbar();
				painter.drawBitmap(bitmap, rect);
			} else {
				TextStyle style = StringResources.fonts.getFont(styleSheet.getFontName(), styleSheet.getFontSizeValue(
						AppUtil.scaleSize(1.0, isScaled()), isScaled()));
				painter.drawText(this.loadingText, styleSheet.getColor(ColorDefaults.FOREGROUND,false), rect,
						50, 50, style, -1);
			}
		}
	}

	/**
	 * Straight-line distance between the two pointers, truncated to an int; pointers at (0,0) and
	 * (30,40) give 50.
	 */
	private int touchDistance(PressEvent e) {
		float xd = e.first.x - e.second.x;
		float yd = e.first.y - e.second.y;
		return(int)Math.sqrt(xd * xd + yd * yd);
	}


	/**
	 * Lays the six buttons along the bottom bar, each sw wide, with gaps of bw between them. If
	 * dipToPx gave 26 and 24 on a 480 px wide view, bw = (480-156)/7 = 46 and the buttons would
	 * start at x = 46, 118, 190, 262, 334 and 406, in index order prev, up, downsize, full screen,
	 * normal, next.
	 */
	private void initLayout(Context context) {
		Rect2 rect = new Rect2(0, 0, menuPos.width, menuPos.height);
		screenRect = new Rect2(0, 0, menuPos.width, menuPos.height);

		final int bh = AppUtil.dipToPx(24);
		final int sw = AppUtil.dipToPx(26);
		final int bw = (int) (rect.width - 6 * sw) / 7;

		toolbarRect.x = 0;
		toolbarRect.height = bh;
		toolbarRect.width = rect.width;
		toolbarRect.y = rect.height - bh;
		prevButtonRect.width = sw;
		prevButtonRect.height = bh;
		prevButtonRect.y = toolbarRect.y;
		prevButtonRect.x = bw;
		upButtonRect.set(prevButtonRect);
		upButtonRect.x = bw * 2 + sw * 1;
		downsizeButtonRect.set(prevButtonRect);
		downsizeButtonRect.x = bw * 3 + sw * 2;
		fullScreenButtonRect.set(prevButtonRect);
		fullScreenButtonRect.x = bw * 4 + sw * 3;
		normalButtonRect.set(prevButtonRect);
		normalButtonRect.x = bw * 5 + sw * 4;
		nextButtonRect.set(prevButtonRect);
		nextButtonRect.x = bw * 6 + sw * 5;
		if (this.menuBarBackground == null)
			menuBarBackground = ImageLoader2.getInstance().getSystemImage(
					ImageKind.SYSTEM_IMAGE_PREVIEW_MENUBARBG,HtmlPage2.getCurrentContext());
		if (prevImage == null)
			prevImage = ImageLoader2.getInstance().getSystemImage(ImageKind.SYSTEM_IMAGE_PREVIEW_PREV,HtmlPage2.getCurrentContext());
		if (prevPressedImage == null)
			prevPressedImage = ImageLoader2.getInstance().getSystemImage(
					ImageKind.SYSTEM_IMAGE_PREVIEW_PREV_S,HtmlPage2.getCurrentContext());
		if (prevDisabledImage == null)
			prevDisabledImage = ImageLoader2.getInstance().getSystemImage(
					ImageKind.SYSTEM_IMAGE_PREVIEW_PREV_D,HtmlPage2.getCurrentContext());
		if (nextImage == null)
			nextImage = ImageLoader2.getInstance().getSystemImage(ImageKind.SYSTEM_IMAGE_PREVIEW_NEXT,HtmlPage2.getCurrentContext());
		if (nextPressedImage == null)
			nextPressedImage = ImageLoader2.getInstance().getSystemImage(
					ImageKind.SYSTEM_IMAGE_PREVIEW_NEXT_S,HtmlPage2.getCurrentContext());
		if (nextDisabledImage == null)
			nextDisabledImage = ImageLoader2.getInstance().getSystemImage(
					ImageKind.SYSTEM_IMAGE_PREVIEW_NEXT_D,HtmlPage2.getCurrentContext());
		if (upImage == null)
			upImage = ImageLoader2.getInstance().getSystemImage(ImageKind.SYSTEM_IMAGE_PREVIEW_UP,HtmlPage2.getCurrentContext());
		if (upPressedImage == null)
			upPressedImage = ImageLoader2.getInstance().getSystemImage(
					ImageKind.SYSTEM_IMAGE_PREVIEW_UP_S,HtmlPage2.getCurrentContext());
		if (upDisabledImage == null)
			upDisabledImage = ImageLoader2.getInstance().getSystemImage(
					ImageKind.SYSTEM_IMAGE_PREVIEW_UP_D,HtmlPage2.getCurrentContext());
		if (downsizeImage == null)
			downsizeImage = ImageLoader2.getInstance().getSystemImage(
					ImageKind.SYSTEM_IMAGE_PREVIEW_DOWNSIZING,HtmlPage2.getCurrentContext());
		if (downsizePressedImage == null)
			downsizePressedImage = ImageLoader2.getInstance().getSystemImage(
					ImageKind.SYSTEM_IMAGE_PREVIEW_DOWNSIZING_S,HtmlPage2.getCurrentContext());
		if (downsizeDisabledImage == null)
			downsizeDisabledImage = ImageLoader2.getInstance().getSystemImage(
					ImageKind.SYSTEM_IMAGE_PREVIEW_DOWNSIZING_D,HtmlPage2.getCurrentContext());
		if (fullScreenImage == null)
			fullScreenImage = ImageLoader2.getInstance().getSystemImage(ImageKind.SYSTEM_IMAGE_PREVIEW_FULL,HtmlPage2.getCurrentContext());
		if (fullScreenPressedImage == null)
			fullScreenPressedImage = ImageLoader2.getInstance().getSystemImage(
					ImageKind.SYSTEM_IMAGE_PREVIEW_FULL_S,HtmlPage2.getCurrentContext());
		if (fullScreenDisabledImage == null)
			fullScreenDisabledImage = ImageLoader2.getInstance().getSystemImage(
					ImageKind.SYSTEM_IMAGE_PREVIEW_FULL_D,HtmlPage2.getCurrentContext());
		if (normalImage == null)
			normalImage = ImageLoader2.getInstance().getSystemImage(ImageKind.SYSTEM_IMAGE_PREVIEW_NORMAL,HtmlPage2.getCurrentContext());
		if (normalPressedImage == null)
			normalPressedImage = ImageLoader2.getInstance().getSystemImage(
					ImageKind.SYSTEM_IMAGE_PREVIEW_NORMAL_S,HtmlPage2.getCurrentContext());
		if (normalDisabledImage == null)
			normalDisabledImage = ImageLoader2.getInstance().getSystemImage(
					ImageKind.SYSTEM_IMAGE_PREVIEW_NORMAL_D,HtmlPage2.getCurrentContext());
		// The off-screen bitmap matches the view size captured on the first draw, and drawer
		// paints into it through canvas.
		bitmap = Bitmap.createBitmap(screenRect.width, screenRect.height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);

		drawer = new Painter(context, screenRect.width,
				screenRect.height, canvas);

		// Pan is reset before updateImage, so the first layout fits the whole image from its
		// top-left.
		panOffset.x = 0;
		panOffset.y = 0;
		updateImage();
	}


	/**
	 * A scale of 1 shows one image pixel per screen pixel; layoutImage then pulls panOffset back
	 * inside the image.
	 */
	public void resetZoom() {
		scale = 1;
		fitToScreen = false;
		layoutImage();
	}

	public void fitToScreen() {
		fitToScreen = true;
		layoutImage();
	}

	/**
	 * Zooming in and then out multiplies by 10/9 and 9/10, so the two steps cancel apart from
	 * rounding; for example 0.9 becomes 1.0 and then 0.9 again. fitToScreen is cleared first so
	 * centerImage keeps the new scale.
	 */
	public void zoomIn() {
		scale = scale * 10.0 / 9.0;
		fitToScreen=false;
		centerImage();
		requestRedraw();
	}

	public void zoomOut() {
		scale = scale * 9.0 / 10.0;
		fitToScreen=false;
		centerImage();
		requestRedraw();
	}

	/**
	 * In fit mode it recomputes the fitting scale as layoutImage does. It then sets imageRect to
	 * the whole image at the current scale, placed from the screen size minus imageRect's previous
	 * size.
	 */
	public void centerImage() {
		if (this.fitToScreen) {
			panOffset.x = 0;
			panOffset.y = 0;
			double w=(screenRect.width  / (double) imageWidth);
			double h=(screenRect.height  / (double) imageHeight);
			if(imageHeight*w>screenRect.height){
				scale=h;
			}else{
				scale=w;
			}
		}
		Rect2 rect = new Rect2((screenRect.width - imageRect.width) / 2,
				(screenRect.height - imageRect.height) / 2, (int) (imageWidth * scale),
				(int) (imageHeight * scale));
		imageRect.set(rect);
	}


	/**
	 * Moves imageRect by the negated last drag delta, so a finger moving 10 px right (delta -10)
	 * moves the image 10 px right.
	 */
	public void applyPan() {
		pannedRect.set(imageRect);
		pannedRect.x -= lastDragDeltaX;
		pannedRect.y -= lastDragDeltaY;
		imageRect.set(pannedRect);
	}


	// Button index order: prev, up, downsize, full screen, normal, next.
	public void pressNextIdle() {
		// With a button highlighted, the highlight moves to the next enabled button at a higher
		// index and stays put at the last one. With none highlighted, the first enabled button is
		// chosen.
		if (prevPressed || nextPressed || normalPressed || fullScreenPressed
				|| upPressed || downsizePressed) {
			int selected = -1;
			for (int i = 0; i < 6; i++) {
				if (isButtonPressed(i)) {
					selected = i;
					break;
				}
			}
			if (selected != -1) {
				for (int j = selected + 1; j < 6; j++) {
					if (!this.isButtonDisabled(j)) {
						setOnlyPressed(j);
						requestRedraw();
						break;
					}
				}
			}
		} else {
			for (int i = 0; i < 6; i++) {
				if (!this.isButtonDisabled(i)) {
					setOnlyPressed(i);
					break;
				}
			}
		}
	}


	/** 
	 * @see com.welmerex.gaea.client.html.view.HtmlView2#getStyleValue(int, int)
	 */
	@Override
	public int getStyleValue(int style, int defaultValue) {
		// The caller's default is ignored and 0 is always passed to the parent.
		return super.getStyleValue(style, 0);
	}

	/**
	 * @see com.welmerex.gaea.client.html.view.HtmlView2#getDefaultStyle(int, Context)
	 */
	@Override
	public int getDefaultStyle(int style, Context context) {

		// Style 0 yields the screen width and style 1 the available height, and each value is also
		// stored in rowIndex or spacing; any other style yields 0.
		int value = 0;
		switch (style) {
		case 0:
			value = rowIndex = AppUtil.getScreenWidth();
			break;

		case 1:
			value = spacing = getAvailableHeight(false);
			break;

		default:
			break;
		}
		return value;
	}

	/**
	 * Only the direction of change in the pinch ratio counts, not its size. A change under 0.01
	 * just updates lastScale. Any larger change moves scale by exactly 0.04, and a decrease is
	 * skipped if it would take scale below 0.04; for example 0.07 stays at 0.07.
	 */
	public void setZoom(float scale) {
		if (Math.abs(scale - lastScale) < 0.01) {
			lastScale = scale;
		} else if (scale > lastScale) {
			this.scale += 0.04;
			recenterImage();
			lastScale = scale;
			this.requestRedraw();
		} else if (scale < lastScale) {
			if (this.scale - 0.04 >= 0.04)
				this.scale -=0.04;
			recenterImage();
			lastScale = scale;
			this.requestRedraw();
		}

	}

	/**
	 * Indices outside 0 to 5 are ignored.
	 */
	public void setButtonPressed(int buttonIndex, boolean b) {
		switch (buttonIndex) {
		case 0:
			prevPressed = b;
			break;
		case 1:
			upPressed = b;
			break;
		case 2:
			downsizePressed = b;
			break;
		case 3:
			fullScreenPressed = b;
			break;
		case 4:
			normalPressed = b;
			break;
		case 5:
			nextPressed = b;
			break;
		}
	}

	@Override
	public void onDraw(Painter painter,Rect2 r, Context context, Callback callback) {
		// Layout and the off-screen bitmap are built once, on the first draw, using that draw's
		// rect; later draws reuse that size.
		if (!loaded) {
			menuPos = new Rect2(r);
			loaded = true;
			initLayout(context);
		}
		drawContent(painter,r);
	}

	/**
	 * Every response overwrites the single temporary preview file. The decoded bitmap is used only
	 * to read the size and is recycled at once, because updateImage loads its drawable from the
	 * file path. A successful decode turns the source into a local file so drawContent and
	 * updateImage take the file path from then on.
	 */
	@Override
	public void onBytesReceived(byte[] pageBytes, int offset,int size, String contentType) {
		if (this.imagePath != null && this.imagePath.length() > 0) {
			File file = new File(AppConfig2.getFileRootPath() + "data/tmp/preview.png");
			if (file.exists()) {
				file.delete();
			}
		}
		this.imagePath = AppConfig2.getFileRootPath()
				+ "data/tmp/preview.png";
		FileUtil.writeFile(this.imagePath, pageBytes);
		Bitmap bmp = FileUtil.decodeBitmap(this.imagePath,GaeaManager.getAppContext());
		if (bmp != null) {
			localSource = true;
			fileExists = true;
			this.imageWidth = bmp.getWidth();
			this.imageHeight = bmp.getHeight();
			bmp.recycle();
		}
		if (imageHeight > 0 && imageWidth > 0) {
			updateImage();
			RedrawRequest reqq = new RedrawRequest();
			reqq.needRepaint = true;
			reqq.needLayout = true;
			this.refreshView(reqq);
		} else {
			this.imageData = null;
			loadingText = StringResources.getString("exmobi_RES_MSG_PICERR", GaeaManager.getAppContext());
			requestRedraw();
		}
	}

	/**
	 * Clicks the lowest-indexed button that is both pressed and enabled; the result is true
	 * whether or not a button was clicked.
	 */
	public boolean activatePressedButton(Context context) {
		if (toolbarVisible) {
			for (int i = 0; i < 6; i++) {
				if (isButtonPressed(i) && !isButtonDisabled(i)) {
					clickButton(i);
					return true;
				}
			}
			return true;
		}
		return true;

	}

	@Override
	public boolean onEvent(KeyEvent2 e, Context context) {
		// Both flags are set for the duration of the key handling and cleared afterwards, and
		// every key ends with a redraw.
		this.eventBusy = true;
		touchActive = true;
		if(e.keyCode == 20){
			this.scrollDown(context);
		}else if(e.keyCode == 22){
			this.scrollLeft(context);
		}else if(e.keyCode == 19){
			this.scrollUp(context);
		}else if(e.keyCode == 21){
			this.scrollRight(context);
		}else if (e.keyCode == 23 && toolbarVisible && (prevPressed || nextPressed || normalPressed
				|| fullScreenPressed || upPressed || downsizePressed)){
			this.activatePressedButton(context);
		}else if(e.keyCode == 23){
			toolbarVisible = !toolbarVisible;
		}
		this.eventBusy = false;
		touchActive = false;
		requestRedraw();
		return true;

	}

	@Override
	public boolean onEvent(PressEvent e) {
		// Action 0 starts a pinch and action 2 continues it. At the start, the midpoint is
		// recorded only when the fingers are more than 10 px apart, and during the pinch readings
		// of 10 px or less are ignored.
		if (e.action == 0) {
			pinchStartDistance = touchDistance(e);
			this.firstTouchPoint.set(e.first.x, e.first.y);
			this.secondTouchPoint.set(e.second.x, e.second.y);
			if (pinchStartDistance > 10)
				setMidPoint(midPoint, e);
		} else if (e.action == 2) {
			float scale2 = touchDistance(e);
			if (scale2 > 10) {
				setZoom(scale2 / pinchStartDistance);
				this.firstTouchPoint.set(e.first.x, e.first.y);
				this.secondTouchPoint.set(e.second.x, e.second.y);
			}
		}
		return true;
	}

	/**
	 * Touching a button only sets its pressed flag for highlighting; the button's action runs on
	 * touch up. Start points are stored so moves can be measured from them.
	 */
	@Override
	public boolean onEvent(TouchDownEvent event) {
		boolean redraw = false;
		this.touchActive = true;
		this.eventBusy = false;
		this.touchDownPoint.x = event.x;
		this.touchDownPoint.y = event.y;
		this.lastTouchPoint.x = event.x;
		this.lastTouchPoint.y = event.y;
		if (toolbarRect.contains(event.x,event.y)) {

			if (prevButtonRect.contains(event.x,event.y)) {
				prevPressed = true;
				redraw = true;
			} else if (nextButtonRect.contains(event.x,event.y)) {
				nextPressed = true;
				redraw = true;
			} else if (upButtonRect.contains(event.x,event.y)) {
				upPressed = true;
				redraw = true;
			} else if (downsizeButtonRect.contains(event.x,event.y)) {
				downsizePressed = true;
				redraw = true;
			} else if (fullScreenButtonRect.contains(event.x,event.y)) {
				fullScreenPressed = true;
				redraw = true;
			} else if (normalButtonRect.contains(event.x,event.y)) {
				normalPressed = true;
				redraw = true;
			}
			if (redraw) {
				requestRedraw();
			}
		}
		return true;
	}

	@Override
	public boolean onEvent(TouchMoveEvent event) {
		// Movement is measured from the last point at which the image was panned, so small moves
		// add up. For example, two 3 px moves do nothing on the first event and pan on the second,
		// which is 6 px from the stored point.
		dragDeltaX = lastTouchPoint.x - event.x;
		dragDeltaY = lastTouchPoint.y - event.y;
		lastDragDeltaX = dragDeltaX;
		lastDragDeltaY = dragDeltaY;

		if (Math.abs(dragDeltaX ) > 5 || Math.abs(dragDeltaY ) > 5) {
			this.eventBusy = true;
			panOffset.x += event.x - lastTouchPoint.x;
			panOffset.y += event.y - lastTouchPoint.y;
			lastTouchPoint.y = event.y;
			lastTouchPoint.x = event.x;
			applyPan();
			// The redraw is posted to the UI handler through ImagePreviewRefresher rather than
			// drawn inline.
			AppUtil.handler.post(new ImagePreviewRefresher(this));
		}
		return false;
	}

	/**
	 * A tap on the preview shows the toolbar when it is hidden. When it is shown, the
	 * tap either triggers the button under it or hides the toolbar when it lands outside the bar.
	 */
	@Override
	public boolean onEvent(TouchUpEvent event) {
		// A touch counts as a tap only if no drag has passed the threshold since touch down and
		// the point lies inside the view bounds.
		if (touchActive && !eventBusy && hitTest(event.x,event.y)) {
			if (toolbarVisible) {
				if (toolbarRect.contains(event.x,event.y)) {
					if (prevButtonRect.contains(event.x,event.y)) {
						openPreviousPage();
					} else if (nextButtonRect.contains(event.x,event.y)) {
						openNextPage();
					} else if (upButtonRect.contains(event.x,event.y)) {
						zoomIn();
					} else if (downsizeButtonRect.contains(event.x,event.y)) {
						zoomOut();
					} else if (fullScreenButtonRect.contains(event.x,event.y)) {
						this.resetZoom();
					} else if (normalButtonRect.contains(event.x,event.y)) {
						this.fitToScreen();
					}
				} else {
					toolbarVisible = false;

				}
			} else {
				toolbarVisible = true;
			}
		}
		// Every touch up clears the touch state and all six pressed flags, whether or not a button
		// ran.
		touchActive = false;
		this.eventBusy = false;
		prevPressed = false;
		nextPressed = false;
		upPressed = false;
		downsizePressed = false;
		fullScreenPressed = false;
		normalPressed = false;
		requestRedraw();
		return true;
	}


	/**
	 * Mirror of pressNextIdle, moving the highlight towards index 0; with nothing highlighted it
	 * still chooses the lowest enabled index, not the highest.
	 */
	public void pressPreviousIdle() {
		if (prevPressed || nextPressed || normalPressed || fullScreenPressed
				|| upPressed || downsizePressed) {
			int selected = -1;
			for (int i = 0; i < 6; i++) {
				if (isButtonPressed(i)) {
					selected = i;
					break;
				}
			}
			if (selected != -1) {
				for (int j = selected - 1; j >= 0; j--) {
					if (!this.isButtonDisabled(j)) {
						setOnlyPressed(j);
						requestRedraw();
						break;
					}
				}
			}
		} else {
			for (int i = 0; i < 6; i++) {
				if (!this.isButtonDisabled(i)) {
					setOnlyPressed(i);
					break;
				}
			}
		}
	}

	/**
	 * Indices follow the toolbar order; any other value does nothing.
	 */
	public void clickButton(int selected) {
		switch (selected) {
		case 0:
			openPreviousPage();
			break;
		case 1:
			zoomIn();
			break;
		case 2:
			zoomOut();
			break;
		case 3:
			resetZoom();
			break;
		case 4:
			fitToScreen();
			break;
		case 5:
			openNextPage();
			break;
		}
	}

	/**
	 * With the toolbar shown, the key moves the button highlight; otherwise it pans down one
	 * scaled step, and layoutImage stops the pan at the bottom edge.
	 */
	public boolean scrollDown(Context context) {
		if (toolbarVisible) {
			this.pressNextIdle();
		} else {
			panOffset.y += AppUtil.scaleStep(20);
			layoutImage();
			requestRedraw();
		}
		return true;
	}


	public boolean scrollUp(Context context) {
		if (toolbarVisible) {
			this.pressPreviousIdle();
		} else {
			// At the top edge the key is passed on through postMessage instead of panning, and the
			// offset is pinned at 0.
			if (panOffset.y <= 0) {
				postMessage(19,
						context);
				panOffset.y = 0;
			} else {
				panOffset.y -= AppUtil.scaleStep(20);
				layoutImage();
				requestRedraw();
			}

		}
		return true;
	}

	/**
	 * Disabled buttons keep their flags unchanged, so selecting a disabled index leaves no enabled
	 * button pressed.
	 */
	public void setOnlyPressed(int selected) {
		for (int j = 0; j < 6; j++) {
			if (j != selected) {
				if(!this.isButtonDisabled(j))
					this.setButtonPressed(j, false);
			} else {
				if(!this.isButtonDisabled(j))
					this.setButtonPressed(j, true);
			}
		}
	}

	/**
	 * Pans by one scaled step towards smaller x; layoutImage clamps a negative offset back to 0.
	 */
	public boolean scrollRight(Context context) {
		if (toolbarVisible) {
			this.pressPreviousIdle();
		} else {
			panOffset.x -= AppUtil.scaleStep(20);
			layoutImage();
			requestRedraw();
		}
		return true;
	}

	@Override
	public void release() {
		// The bitmap, canvas and drawer are dropped together, so nothing can draw until a new
		// layout is built.
		if (bitmap != null && !bitmap.isRecycled()) {
			this.bitmap.recycle();
			bitmap = null;
			canvas = null;
			drawer = null;
		}
		if (this.menuBarBackground != null) {
			menuBarBackground = null;
		}
		prevImage = null;
		prevPressedImage = null;
		prevDisabledImage = null;
		nextImage = null;
		nextPressedImage = null;
		nextDisabledImage = null;
		upImage = null;
		upPressedImage = null;
		upDisabledImage = null;
		downsizeImage = null;
		downsizePressedImage = null;
		downsizeDisabledImage = null;
		fullScreenImage = null;
		fullScreenPressedImage = null;
		fullScreenDisabledImage = null;
		normalImage = null;
		normalPressedImage = null;
		normalDisabledImage = null;
		this.imageDrawable = null;
		// Undoes the register calls made when requests were sent.
		ViewManager.getInstance().unregister(this);
		try {
			if (imageData != null) {
				imageData.close();
				imageData = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Indices outside 0 to 5 report enabled.
	 */
	public boolean isButtonDisabled(int i) {
		boolean disabled = false;
		switch (i) {
		case 0:
			disabled = prevDisabled;
			break;
		case 1:
			disabled = upDisabled;
			break;
		case 2:
			disabled = downsizeDisabled;
			break;
		case 3:
			disabled = fullScreenDisabled;
			break;
		case 4:
			disabled = normalDisabled;
			break;
		case 5:
			disabled = nextDisabled;
			break;
		}
		return disabled;
	}

	public boolean scrollLeft(Context context) {
		if (toolbarVisible) {
			this.pressNextIdle();
		} else {
			panOffset.x += AppUtil.scaleStep(20);
			layoutImage();
			requestRedraw();
		}
		return true;
	}

	/**
	 * Indices outside 0 to 5 report not pressed.
	 */
	public boolean isButtonPressed(int i) {
		boolean pressed = false;
		switch (i) {
		case 0:
			pressed = prevPressed;
			break;
		case 1:
			pressed = upPressed;
			break;
		case 2:
			pressed = downsizePressed;
			break;
		case 3:
			pressed = fullScreenPressed;
			break;
		case 4:
			pressed = normalPressed;
			break;
		case 5:
			pressed = nextPressed;
			break;
		}
		return pressed;
	}

	/**
	 * Builds the same background request as initImage, with mode set to 0 and the previous URL.
	 * The reply comes back to this view as listener and replaces the current preview.
	 */
	public void openPreviousPage() {
		if(prevUrl!=null &&prevUrl.length()>0){

			HtmlPage2 page = this.getPage();

			AppOpenRequest req = new AppOpenRequest(page.appId, 6);
			req.showProgress = false;
			req.background = true;
			req.mode = 0;
			req.page = page;
			
			req.hostId = req.page.hostId;
			String url = this.normalizeUrl(prevUrl);
			req.listener = this;
			req.timeout = 0;

			req.params.put("url", url);
			req.params.put("appid", req.page.appId);
			if (req.page != null && req.page.pushIdentifier.length() > 0) {
				req.params.put("pushidentifier", req.page.pushIdentifier);
			}
			if (req.page != null && req.page.channelId.length() > 0) {
				req.params.put("channelid", req.page.channelId);
			}
			if (page.charset.length() > 0) {
				req.params.put("charset", page.charset);
			}

			android.content.Context context = GaeaManager.getAppContext();

			ViewManager.getInstance().register(this);
			MessageDispatcher.getInstance().send(1, req, context);
		}
	}


	/**
	 * Same request as openPreviousPage, but for the next URL.
	 */
	public void openNextPage() {
		if(nextUrl!=null && nextUrl.length()>0){

			HtmlPage2 page = this.getPage();

			AppOpenRequest req = new AppOpenRequest(page.appId, 6);
			req.showProgress = false;
			req.background = true;
			req.page = page;
			req.mode = 0;

			req.hostId = req.page.hostId;
			String normalizedUrl = this.normalizeUrl(nextUrl);
			req.listener = this;
			req.timeout = 0;

		
			req.params.put("url", normalizedUrl);
			req.params.put("appid", req.page.appId);
			if (req.page != null && req.page.pushIdentifier.length() > 0) {
				req.params.put("pushidentifier", req.page.pushIdentifier);
			}
			if (req.page != null && req.page.channelId.length() > 0) {
				req.params.put("channelid", req.page.channelId);
			}
			if (page.charset.length() > 0) {
				req.params.put("charset", page.charset);
			}

			android.content.Context context = GaeaManager.getAppContext();

			ViewManager.getInstance().register(this);
			MessageDispatcher.getInstance().send(1, req, context);
		}
	}

	/** Whether a point lies on the preview. */
	private boolean hitTest(int x, int y) {
		return menuPos.contains(x, y);
	}
}
