package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.common.ParamMap;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.ArrayList;

/**
 * Base of the views that show one page of a document as an image above a tool bar (the signature
 * view): the page image is fitted into the view, dragged when it is larger, and the bar's buttons
 * step through the pages and open the editor.
 */
public class HtmlBaseView extends HtmlView2 {
	/** Indexes of the base tool bar's buttons in {@link #drawItems}. */
	static final int ITEM_PREV = 0;
	static final int ITEM_PAGE = 1;
	static final int ITEM_NEXT = 2;
	static final int ITEM_EDIT = 3;

	public ViewState viewState;
	public boolean interactive;
	/** Draws the page image at its own size instead of fitted to the display area. */
	public boolean fullRectMode;
	public boolean previewOnly;
	/** Where the view is drawn, as its last draw was given it. */
	public Rect2 bounds = new Rect2();
	/** The bounds the current layout was made for. */
	public Rect2 boundsHelper = new Rect2();
	/** Where the page image is shown. */
	public Rect2 displayRect = new Rect2();
	/** The part of the view the tool bar's background fills. */
	public Rect2 clipRect = new Rect2();
	public Rect2 messageRect = new Rect2();
	public int messageColor = ColorDefaults.TEXT;
	/** The page image's own size. */
	public Size imageSize = new Size();
	/** The part of the page image that the display area shows. */
	public Rect2 scrollArea = new Rect2();
	public Point3 scrollStart = new Point3();
	public Point3 touchDownPoint = new Point3();
	public Point3 touchPoint = new Point3();
	/** -1 no drag, 1 the image can be dragged on, 2 it is at its left edge. */
	public int scrollDirection = -1;
	public int maxScrollX;
	public boolean touchPending;
	public boolean touchHandled;
	public String sourcePath;
	public boolean contentLoading;
	public String senderId;
	public String actionId;
	public int currentPage = -1;
	public int totalPages = -1;
	/** The key the page registers the view under, so an activity can find it again. */
	public int viewId;
	public boolean drawItemsEnabled = true;
	public ArrayList drawItems = new ArrayList();
	private Bitmap pageBitmap;

	public HtmlBaseView(HtmlNode node, ViewState state) {
		super(node);
		this.viewState = state;
		this.flags |= 1;
		this.viewId = this.density;
		AttrMap attrs = getAttributes();
		this.sourcePath = attrs.getString(253, "");
		this.actionId = attrs.getString(216, "");
		Object session = attrs.get("sessionid");
		this.senderId = session == null ? "" : session.toString();
	}

	public Context getContext() {
		return HtmlPage2.getContext();
	}

	public void refresh() {
		requestRedraw();
	}

	/** Redraws the view; full marks the whole view for repainting, not only what changed. */
	public void invalidateView(boolean full) {
		if (full) {
			needsRedraw = true;
		}
		requestRedraw();
	}

	/** The key the server knows this view's document page by: the view's id. */
	public String getPageKey() {
		return getElementId();
	}

	/** The parameters of a request for the given page of the document. */
	public ParamMap getEventParam(int page) {
		ParamMap params = new ParamMap();
		params.add("pageindex", String.valueOf(page));
		params.add("pagekey", getPageKey());
		return params;
	}

	/** The local file path a page path stands for. */
	public String resolveFilePath(String path) {
		return AppUtil.resolvePath(resolveUrl(path));
	}

	/** Lays the view out again when its bounds changed since the last layout. */
	public void prepareLayout() {
		if (loaded && (bounds.x != boundsHelper.x || bounds.y != boundsHelper.y
				|| bounds.width != boundsHelper.width || bounds.height != boundsHelper.height)) {
			boundsHelper.set(bounds);
			resetLayout();
		}
	}

	/** Builds the tool bar's buttons once and lays the view out in area. */
	public void initLayout(Painter painter, Rect2 area, Context context) {
		boundsHelper.set(area);
		drawItems.clear();
		for (int i = 0; i < 4; i++) {
			SignButton item = new SignButton();
			item.state = 6;
			switch (i) {
			case ITEM_PREV:
				item.icon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_PREVIEW_PREV, context);
				item.selectedIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_PREVIEW_PREV_S, context);
				break;
			case ITEM_PAGE:
				item.showPageNumber = true;
				break;
			case ITEM_NEXT:
				item.icon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_PREVIEW_NEXT, context);
				item.selectedIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_PREVIEW_NEXT_S, context);
				break;
			default:
				item.icon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_EDIT, context);
				item.selectedIcon = ImageLoader2.getInstance().loadImage(ImageKind.SYSTEM_IMAGE_SIGNATURE_EDIT_SELECTED, context);
			}
			drawItems.add(item);
		}
		resetLayout();
	}

	/**
	 * Places the tool bar (screenRect, in view coordinates) along the bottom edge, its buttons in
	 * equal cells, and the display area above it with the page image fitted inside.
	 */
	public void resetLayout() {
		int barHeight = drawItemsEnabled ? AppUtil.dp(50) : 0;
		screenRect.set(0, boundsHelper.height - barHeight, boundsHelper.width, barHeight);
		clipRect.set(boundsHelper.x, boundsHelper.y + screenRect.y, screenRect.width, barHeight);
		int cell = drawItems.size() > 0 ? boundsHelper.width / drawItems.size() : 0;
		int size = AppUtil.dp(40);
		for (int i = 0; i < drawItems.size(); i++) {
			SignButton item = (SignButton) drawItems.get(i);
			item.bounds.set(i * cell + (cell - size) / 2, screenRect.y + (barHeight - size) / 2, size, size);
		}
		int areaHeight = boundsHelper.height - barHeight;
		displayRect.set(boundsHelper.x, boundsHelper.y, boundsHelper.width, areaHeight);
		if (imageSize.width > 0 && imageSize.height > 0) {
			double scale = Math.min((double) boundsHelper.width / imageSize.width, (double) areaHeight / imageSize.height);
			if (scale > 1.0D) {
				scale = 1.0D;
			}
			displayRect.width = (int) (imageSize.width * scale);
			displayRect.height = (int) (imageSize.height * scale);
			displayRect.x = boundsHelper.x + (boundsHelper.width - displayRect.width) / 2;
			displayRect.y = boundsHelper.y + (areaHeight - displayRect.height) / 2;
		}
		maxScrollX = Math.max(0, imageSize.width - displayRect.width);
		scrollX = Math.min(scrollX, maxScrollX);
		scrollArea.set(scrollX, 0, Math.min(imageSize.width, displayRect.width), imageSize.height);
		messageRect.set(displayRect);
	}

	/** Loads the page image from the source path and lays the view out for its size. */
	public void loadContent(Rect2 area, Context context) {
		Drawable image = ImageLoader2.getInstance().loadImage(resolveFilePath(sourcePath), context);
		if (image instanceof BitmapDrawable) {
			pageBitmap = ((BitmapDrawable) image).getBitmap();
		}
		if (pageBitmap != null) {
			imageSize.width = pageBitmap.getWidth();
			imageSize.height = pageBitmap.getHeight();
		} else {
			imageSize.width = 0;
			imageSize.height = 0;
		}
		resetLayout();
	}

	/** Draws the shown part of the page image into area, or the broken image mark. */
	public void drawArea(Painter painter, Rect2 area) {
		if (pageBitmap == null || pageBitmap.isRecycled()) {
			painter.drawBrokenImage(area);
			return;
		}
		if (fullRectMode) {
			Rect src = new Rect(scrollX, 0, scrollX + Math.min(area.width, imageSize.width - scrollX),
					Math.min(area.height, imageSize.height));
			painter.drawBitmap(pageBitmap, src, new Rect(area.x, area.y, area.x + src.width(), area.y + src.height()));
		} else {
			painter.drawBitmap(pageBitmap, area);
		}
	}

	/** Fills the tool bar's background. */
	public void drawArea(Painter painter, Rect2 clip, Rect2 bar) {
		painter.fillRect(clip, ColorDefaults.BACKGROUND, 0, 255, Paint.Style.FILL);
	}

	/** Frames the display area. */
	public void drawOverlay(Painter painter) {
		painter.drawRect(displayRect, ColorDefaults.FOREGROUND, 0, 1, Paint.Style.STROKE);
	}

	/** Draws the horizontal scroll mark when the image is wider than the display area. */
	public void drawContent(Painter painter) {
		if (fullRectMode && maxScrollX > 0 && imageSize.width > 0) {
			int width = displayRect.width * displayRect.width / imageSize.width;
			int x = displayRect.x + (displayRect.width - width) * scrollX / maxScrollX;
			painter.fillRect(new Rect2(x, displayRect.getBottom() - AppUtil.dp(3), width, AppUtil.dp(3)),
					ColorDefaults.FOREGROUND, 0, 0.5, Paint.Style.FILL);
		}
	}

	public void drawIcon(Painter painter, Drawable icon, Rect2 area) {
		painter.drawDrawable(icon, painter.getCanvas(), area, this);
	}

	/** Whether a point in view coordinates lies outside the view. */
	public boolean isOutsideView(int x, int y) {
		return x < 0 || y < 0 || x >= boundsHelper.width || y >= boundsHelper.height;
	}

	@Override
	public void onDraw(Painter painter, Rect2 clip, Context context, Callback callback) {
		drawSignView(painter, clip, context, callback);
	}

	/** Draws the page image and the tool bar. */
	public void drawSignView(Painter painter, Rect2 area, Context context, Callback callback) {
		bounds.set(area);
		prepareLayout();
		if (!loaded) {
			initLayout(painter, area, context);
			loaded = true;
		}
		if (!contentLoading && sourcePath != null && sourcePath.length() > 0) {
			contentLoading = true;
			loadContent(area, context);
		}
		if (sourcePath != null && sourcePath.length() > 0) {
			drawArea(painter, displayRect);
			drawOverlay(painter);
			drawContent(painter);
		} else {
			TextStyle style = StringResources.styleFactory.getStyle(8, AppUtil.scaleValue(1.0D, isScaled()));
			painter.drawText(StringResources.getString("exmobi_EXMOBI_RES_MSG_NOWDOALP", context), messageColor,
					messageRect, 50, 50, style, -1);
		}
		drawButtons(painter);
	}

	/** Draws the tool bar's buttons and the page counter. */
	public void drawButtons(Painter painter) {
		if (!drawItemsEnabled) {
			return;
		}
		drawArea(painter, clipRect, screenRect);
		for (int i = 0; i < drawItems.size(); i++) {
			SignButton item = (SignButton) drawItems.get(i);
			Rect2 r = new Rect2(bounds.x + item.bounds.x, bounds.y + item.bounds.y, item.bounds.width, item.bounds.height);
			Drawable icon = item.state == 4 && item.selectedIcon != null ? item.selectedIcon : item.icon;
			if (icon != null) {
				drawIcon(painter, icon, r);
			}
			if (item.showPageNumber && currentPage != -1 && totalPages != -1) {
				TextStyle style = StringResources.styleFactory.getStyle(8, AppUtil.scaleValue(1.0D, isScaled()));
				painter.drawText(currentPage + "/" + totalPages, ColorDefaults.TEXT, r, 50, 50, style, -1);
			}
		}
	}

	/** Opens the page for editing: the tool bar goes away and the image takes the whole view. */
	public void openSignatureActivity() {
		drawItemsEnabled = false;
		resetLayout();
		refresh();
	}

	/** Lets go of the page image. */
	public void releaseBitmap() {
		pageBitmap = null;
		contentLoading = false;
	}

	/**
	 * Shows another page of the document: the view takes the page and its data as its value and
	 * loads the page image again.
	 */
	public void submitSignatureData(int page, String data) {
		if (page < 1 || (totalPages != -1 && page > totalPages)) {
			return;
		}
		currentPage = page;
		value = data;
		releaseBitmap();
		refresh();
	}

	@Override
	public boolean onEvent(TouchDownEvent event) {
		return onTouchDown(event);
	}

	@Override
	public boolean onEvent(TouchMoveEvent event) {
		return onTouchMoveEvent(event);
	}

	@Override
	public boolean onEvent(TouchUpEvent event) {
		return onTouchUpEvent(event);
	}

	/** Presses the tool bar button under the touch, or starts dragging a wide page image. */
	@Override
	public boolean onTouchDown(TouchDownEvent event) {
		touchPending = true;
		touchHandled = false;
		touchDownPoint.x = event.x;
		touchDownPoint.y = event.y;
		touchPoint.x = event.x;
		touchPoint.y = event.y;
		scrollDirection = -1;
		if (fullRectMode && maxScrollX > 0) {
			scrollDirection = scrollX <= 0 ? 2 : 1;
			scrollStart.x = event.x;
			scrollStart.y = event.y;
		}
		for (int i = 0; drawItemsEnabled && i < drawItems.size(); i++) {
			SignButton item = (SignButton) drawItems.get(i);
			if (item.bounds.contains(event.x, event.y)) {
				item.state = 4;
				refresh();
			}
		}
		return true;
	}

	/** Drags the page image along while it is wider than the display area. */
	public boolean onTouchMoveEvent(TouchMoveEvent event) {
		if (!touchPending) {
			return false;
		}
		touchPoint.x = event.x;
		touchPoint.y = event.y;
		if (scrollDirection != -1) {
			int x = scrollX - (event.x - scrollStart.x);
			scrollX = Math.max(0, Math.min(maxScrollX, x));
			scrollArea.x = scrollX;
			scrollStart.x = event.x;
			scrollStart.y = event.y;
			touchHandled = true;
			refresh();
		}
		return true;
	}

	/** Runs the tool bar button the touch was let go on, unless the touch dragged the image. */
	public boolean onTouchUpEvent(TouchUpEvent event) {
		if (!touchPending) {
			return false;
		}
		touchPending = false;
		for (int i = 0; i < drawItems.size(); i++) {
			SignButton item = (SignButton) drawItems.get(i);
			boolean hit = item.state == 4 && item.bounds.contains(event.x, event.y);
			item.state = 6;
			if (!hit || touchHandled || !drawItemsEnabled) {
				continue;
			}
			// Before the first page is known (-1) the view stands on page 1.
			int page = currentPage < 1 ? 1 : currentPage;
			if (i == ITEM_PREV) {
				submitSignatureData(page - 1, "");
			} else if (i == ITEM_NEXT) {
				submitSignatureData(page + 1, "");
			} else if (i == ITEM_EDIT && !previewOnly) {
				openSignatureActivity();
			}
		}
		touchHandled = false;
		scrollDirection = -1;
		refresh();
		return true;
	}

	/** Lets go of the page image and the tool bar when the view is destroyed. */
	public void onDestroyView() {
		releaseBitmap();
		for (int i = 0; i < drawItems.size(); i++) {
			((SignButton) drawItems.get(i)).release();
		}
		drawItems.clear();
	}

	@Override
	public void release() {
		onDestroyView();
		super.release();
	}
}
