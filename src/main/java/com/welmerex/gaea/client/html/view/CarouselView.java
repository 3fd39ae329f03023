/*
 * Renders a horizontal carousel that shows one item at a time, built from the child nodes of its
 * HTML node, and turns horizontal drags into item changes. reloadChildren makes one
 * CarouselItemView for each matching child node, and onLayout places them side by side at a fixed
 * item width. onDraw paints them shifted by contentPaddingX, then draws an optional label strip
 * and page indicators. Touch down, move and up share press and drag state: moves shift
 * contentPaddingX, and the release picks a new selectedIndex and snaps to it, either at once or
 * through repeated animateScroll steps. Selection changes run a script function or the onSelect
 * script, and an optional timer drives auto play.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point2;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.ClickEvent2;
import com.welmerex.gaea.client.core.event.HoverEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.core.event.ViewEvent;
import com.welmerex.gaea.client.html.ElementFactory;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.HtmlParser;
import com.welmerex.gaea.client.html.node.TagTypes;
import com.welmerex.gaea.client.html.style.StyleAttributes;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.mozilla.javascript.Function;

/**
 * Horizontally swiping carousel of item views with optional page indicators
 * and item labels.
 */
public class CarouselView extends PullRefreshContainer2 {
	/**
	 * Values for dragAxis; they are instance fields, not static constants. DRAG_FORWARD marks a
	 * drag the carousel takes as horizontal, and DRAG_BACKWARD marks one it hands back to its
	 * parent.
	 */
	public int DRAG_NONE = 0;
	public int DRAG_FORWARD = 1;
	public int DRAG_BACKWARD = 2;

	/**
	 * Values for indicatorStyle. Dots are drawn with a corner radius equal to their size, and
	 * rects are drawn with square corners.
	 */
	public int INDICATOR_DOT = 3;
	public int INDICATOR_RECT = 4;

	/**
	 * Auto play period in seconds, kept as text and parsed when the timer is scheduled; if it does
	 * not parse, 3 is used.
	 */
	public String intervalSeconds = "3";
	public int transitionDuration = 100;

	public ArrayList pendingItems = new ArrayList();

	public boolean touchLocked = false;
	private Timer autoPlayTimer = null;
	private int counter = 0;

	/**
	 * Width of every item as set by onLayout: the full row width, unless the width attribute asks
	 * for less.
	 */
	public int contentWidth5;

	/**
	 * Extra gap that onLayout adds between neighbouring items when it computes their x positions.
	 */
	public int contentOffset;

	/**
	 * Set by the first move of a touch that could scroll horizontally, and reset to DRAG_NONE on
	 * touch down.
	 */
	public int dragAxis;

	/**
	 * Indicator colors and opacities, read from the style sheet on the first draw after each
	 * layout; the inactive opacity defaults to 0.4.
	 */
	public int activeIndicatorColor;
	public int inactiveIndicatorColor;

	public double activeIndicatorAlpha;
	public double inactiveIndicatorAlpha;

	/**
	 * Set once a touch really drags the carousel or snapToSelected runs; cleared on touch down.
	 */
	public boolean moved;
	/**
	 * True when at least one item has a non-empty label. In that case the indicators move to the
	 * right edge and the selected item gets a label strip.
	 */
	boolean hasLabels;

	/**
	 * Cleared by touch down, touch up and release, which ends the loop in awaitStop. Touch move
	 * starts a CarouselAnimationTask thread only while this is false.
	 */
	boolean animating = false;

	/**
	 * Receives the empty messages sent by loadImageUrl.
	 */
	Handler handler = new CarouselHandler(this);

	/**
	 * Placeholder shown when there is no background image, no background color and no items. It is
	 * created lazily and recycled in release.
	 */
	private ImageHolder placeholderImage;

	/**
	 * Text style for item labels; its height decides the height of the label strip. Set by
	 * loadStyleFlags.
	 */
	TextStyle indicatorSize;
	/**
	 * Label text color, then the fill color of the label strip, then the value passed as the
	 * strip's stroke width.
	 */
	int indicatorActiveColor;
	int indicatorInactiveColor;
	float indicatorStrokeWidth;

	/**
	 * Registers with ViewManager (undone in release), sets touch and swipe defaults, then reads
	 * attributes. loadStyleStrings must run last, because it overwrites screenWidth, dragThreshold
	 * and the flags set here and may start the auto play timer.
	 */
	public CarouselView(HtmlNode htmlNode) {
		super(htmlNode);
		ViewManager.getInstance().register(this);
		callback = null;
		maxSwipeStep = AppUtil.scaleSize(30);
		currentSwipeStep = maxSwipeStep;
		swipeDecay = 0;
		destroyed = false;
		layoutPending = false;
		clickable = true;
		screenWidth = AppConfig2.getInstance().getScreenWidth();
		dragThreshold = 5;

		// -1 means nothing is selected; reloadChildren sets it to 0 once items exist.
		selectedIndex = -1;
		padding.top = 0;
		padding.bottom = 0;
		snapPending = false;
		onSelectScript = "";
		widthAttribute = "";
		onChangeScript = "";
		imageUrl2 = "";
		flags |= 1;
		focusedIndexBeforeTouch = -1;
		showIndicators = false;
		autoPlay = false;
		flingDetected = false;
		indicatorStyle = INDICATOR_DOT;
		// Indicator dots default to 6 scaled pixels wide, with 8 scaled pixels between them.
		indicatorDotSize = AppUtil.scaleSize(6);
		indicatorSpacing = AppUtil.scaleSize(8);
		loadStyleStrings();
	}

	/**
	 * Reads carousel attributes by numeric key. Indicators are shown unless the value is "false",
	 * ignoring case. Auto play is on only for "true", and any indicator style other than "rect"
	 * gives dots. Numeric attributes that do not parse keep their current values.
	 */
	private void loadStyleStrings() {
		readAttributes();
		onSelectScript = attributes.getString(528, "");
		widthAttribute = attributes.getString(633, "");
		onChangeScript = attributes.getString(733, "");
		intervalSeconds = attributes.getString(816, "3");

		String strShowIndicators = attributes.getString(671, "true");
		if (strShowIndicators.equalsIgnoreCase("false")) {
			showIndicators = false;
		} else {
			showIndicators = true;
		}

		String strAutoPlay = attributes.getString(815, "false");
		if (strAutoPlay.equalsIgnoreCase("true")) {
			autoPlay = true;
		} else {
			autoPlay = false;
		}

		String strIndicatorsStyle = attributes.getString(672, "circle");
		if (strIndicatorsStyle.equalsIgnoreCase("rect")) {
			indicatorStyle = INDICATOR_RECT;
		} else {
			indicatorStyle = INDICATOR_DOT;
		}

		String strScreenWidth = attributes.getString(551, "");
		screenWidth = AppUtil.parseInt(strScreenWidth, screenWidth);

		String strDragThreshold = attributes.getString(725, "");
		transitionDuration = attributes.getInt(808, 100);

		dragThreshold = AppUtil.parseInt(strDragThreshold, dragThreshold);

		// The timer is created at most once per view. For example, an interval of "5" runs
		// CarouselAutoPlayTask every 5000 ms after a first delay of 5000 ms, and a non-numeric
		// interval falls back to 3000 ms. release cancels the timer.
		if (autoPlay) {
			if (autoPlayTimer == null) {
				autoPlayTimer = new Timer();
				CarouselAutoPlayTask task = new CarouselAutoPlayTask(this);
				long time = AppUtil.parseInt(intervalSeconds, 3) * 1000;
				autoPlayTimer.schedule(task, time, time);
			}
		}
	}

	/**
	 * Posts an empty message to handler. onDraw calls this on every frame while snapPending is
	 * set, and snapToSelected calls it when the selected item is too far from center to jump
	 * there.
	 */
	private void loadImageUrl() {
		Message msg = new Message();
		handler.sendMessage(msg);
	}

	/**
	 * Script function called by runSelectCallback; when set, it takes precedence over
	 * onSelectScript.
	 */
	public Function callback;

	/**
	 * Pixels moved by each animateScroll step. It shrinks by swipeDecay on every step but never
	 * drops below swipeDecay, and it resets to maxSwipeStep when a snap finishes or a touch
	 * starts.
	 */
	public int currentSwipeStep;

	/**
	 * Starting step size: 30 scaled pixels from the constructor. On each first draw after layout
	 * it becomes one tenth of the item width or of the drawn width, e.g. 36 for a 360 pixel wide
	 * item.
	 */
	public int maxSwipeStep;

	/**
	 * With the default of 0, every step has the same size.
	 */
	public int swipeDecay;

	/**
	 * Set by release so that snapToSelected no longer starts a snap animation.
	 */
	public boolean destroyed;

	public boolean layoutPending;

	public boolean clickable;

	public int screenWidth;

	/**
	 * Defaults to 5 and is overridden by the attribute when that value parses.
	 */
	public int dragThreshold;

	/**
	 * Index of the centered item, or -1 when there are no items.
	 */
	public int selectedIndex;

	/**
	 * True while an animated snap is running. animateScroll clears it on reaching the target, and
	 * touch down or release clears it earlier.
	 */
	public boolean snapPending;

	/**
	 * Script text run on selection when no callback function is set.
	 */
	public String onSelectScript;

	/**
	 * Raw width attribute. When it gives a positive size, items are narrower than the carousel and
	 * centered.
	 */
	public String widthAttribute;

	/**
	 * Script text run by removeChild before an item is removed.
	 */
	private String onChangeScript;

	/**
	 * Background image URL, read again on each first draw after layout.
	 */
	private String imageUrl2;
	/**
	 * Selected index stored by the first allowed requestFocus; -1 until then.
	 */
	public  int focusedIndexBeforeTouch;

	public boolean showIndicators;
	public boolean autoPlay;

	/**
	 * Set on touch up after a fast drag. It lets moveSelection change the item even when the drag
	 * was shorter than a third of the width.
	 */
	protected boolean flingDetected;

	public int indicatorStyle;

	public int indicatorDotSize;

	public int indicatorSpacing;

	/**
	 * If a drag or quick flick is still pending when pending state is cleared, this finishes it
	 * the way a release at the last touch point would: it picks the item and snaps before the
	 * superclass clears the state.
	 */
	@Override
	public void clearPending() {
		if (needsRedraw || quickFlick) {
			moveSelection(lastTouchPoint.x, lastTouchPoint.y);
			snapToSelected();
		}

		super.clearPending();
	}

	/**
	 * Returns the width (key 0) or the height (key 1) stored by the last onLayout; any other key
	 * gives 0.
	 */
	@Override
	public int getDefaultStyle(int whichStyle, Context context) {
		int styleValue = 0;

		switch (whichStyle) {
		case 0:
			styleValue = rowIndex;
			break;
		case 1:
			styleValue = spacing;
			break;
		default:
			break;
		}

		return styleValue;
	}

	/**
	 * Gives every item the same width and a shared height, then places them left to right. The
	 * height is the tallest item's height, unless displacementY is positive, in which case that
	 * value is used.
	 */
	@Override
	public void onLayout(int constraintWidth, int constraintHeight,
			int displacementX, int displacementY, Context context) {
		rowIndex = constraintWidth;
		spacing = 0;
		if (displacementY > 0) {
			spacing = displacementY;
		}

		contentWidth5 = constraintWidth;
		contentOffset = 0;
		// A positive width attribute narrows the items. Example: in a 300 pixel row, a width of 90
		// is raised to the minimum of 100 (one third of the row), and the contentOffset of
		// (300-100)/2 = 100 is then set to 0 by the checks below.
		int widthValue = StyleAttributes.parseDimensionWithLimit(widthAttribute,
				rowIndex, 0, true);
		if (widthValue > 0) {
			styleSheet.putAttribute("width", widthAttribute);
			contentWidth5 = styleSheet.getWidthClamped(rowIndex, -1);
			styleSheet.setUnitMode(getDisplayMode());

			// A width at least as large as the row falls back to the full row width.
			if (contentWidth5 >= rowIndex) {
				contentWidth5 = rowIndex;
				contentOffset = 0;
			} else {
				if (contentWidth5 < rowIndex / 3) {
					contentWidth5 = rowIndex / 3;
				}
				contentOffset = (rowIndex - contentWidth5) / 2;
				if (contentOffset > 0) {
					contentOffset = 0;
				} else if (contentOffset < 0) {
					contentOffset = 0 - contentOffset;
				}
			}
		}

		int maxChildHeight = 0;
		CarouselItemView child = null;

		// This first pass lays out each item at the item width so that its own height can be
		// measured.
		for (int i = 0; i < getChildCount(); i++) {
			child = (CarouselItemView) getChild(i);
			child.onLayout(contentWidth5, spacing, displacementX, displacementY,
					context);

			if (child.spacing > maxChildHeight) {
				maxChildHeight = child.spacing;
			}
		}

		if (maxChildHeight > 0) {
			spacing = (int) maxChildHeight;
		}

		if (displacementY > 0) {
			spacing = displacementY;
		}

		clearPositions();
		clearChildSizes();
		// The first item is inset by half the spare width so it sits centered, and each following
		// item starts contentWidth5 + contentOffset further right. Example: a 360 pixel row with
		// 300 pixel items gives x = 30, 330, 630.
		int xPosition = (rowIndex - contentWidth5) / 2;

		// Update child positions and sizes
		for (int i = 0; i < getChildCount(); i++) {
			child = (CarouselItemView) getChild(i);

			addChildPosition(i, new Point2(xPosition, 0));
			addChildSize(i, new Size(contentWidth5, spacing));

			// Each item's own copies of position and size are filled from the lists just built.
			child.sizeHint = getPosition(i).x;
			child.weight = getPosition(i).y;
			child.rowIndex = getChildSize(i).width;
			child.spacing = getChildSize(i).height;

			xPosition = (int) (xPosition + contentWidth5 + contentOffset);
			// Image children take the item's full size
			for (int j = 0; j < child.getChildCount(); j++) {
				if (((HtmlView2) (child.children.get(j))).getType() == 129) {
					child.setChildSize(j, new Size(child.rowIndex, child.spacing));
				}
			}
		}

		// The content width counts one full row width per item, so with two or more items it is
		// larger than the viewport width; touch move needs that before it treats a drag as a
		// swipe.
		contentSize.width = rowIndex * getChildCount();
		contentSize.height = spacing;
		viewportSize.width = rowIndex;
		viewportSize.height = spacing;

		// Each item scrolls within a rect of its own size; the snapping code reads this rect's
		// width to center the item.
		Rect2 rc = new Rect2(0, 0, contentWidth5, spacing);

		for (int i = 0; i < getChildCount(); i++) {
			child = (CarouselItemView) getChild(i);
			child.scrollBounds.set(rc);
		}

		// Makes onDraw reload colors, swipe step and background image, and re-center the selected
		// item.
		loaded = false;
	}

	/**
	 * Paints the background, items, label strip and indicators inside the clip of dirtyRect, then
	 * restores the canvas save count and the clip.
	 */
	@Override
	public void onDraw(Painter painter, Rect2 dirtyRect, Context context,
			Callback callback) {
		boundsRect.set(dirtyRect);

		Rect2 clipRect2 = painter.getClip();
		Rect2 oldRect = Rect2.intersect(clipRect2, dirtyRect);

		// Save the current canvas state
		int saveCount = painter.getCanvas().save();
		painter.clip(oldRect, getPage());

		if (!loaded) {
			activeIndicatorColor = styleSheet.getMarkCurrentColor(ColorDefaults.FOREGROUND);
			inactiveIndicatorColor = styleSheet.getMarkColor(ColorDefaults.FOREGROUND);
			activeIndicatorAlpha = styleSheet.getMarkCurrentOpacity(1.0);
			inactiveIndicatorAlpha = styleSheet.getMarkOpacity(0.4);

			int swipeStep = 0;
			if (widthAttribute != null && widthAttribute.length() > 0) {
				swipeStep = (int) (contentWidth5 * 1 / 10);
			} else {
				swipeStep = (int) (dirtyRect.width * 1 / 10);
			}

			if (swipeStep > 0) {
				maxSwipeStep = swipeStep;
				currentSwipeStep = maxSwipeStep;
			}

			loaded = true;
			styleValue = styleSheet.getBackgroundColor(Color.TRANSPARENT, true);

			// Re-centers the selected item using contentPaddingX = -(x + padding.bottom) + (bounds
			// width - item width)/2. With x = 630, padding.bottom 0, bounds 360 and item width
			// 300, this gives -630 + 30 = -600.
			if (children.size() > 0 && childPositions != null
					&& childPositions.size() == children.size()) {
				if (selectedIndex >= 0 && selectedIndex < children.size()) {
					CarouselItemView item = (CarouselItemView) children.get(selectedIndex);
					int w = boundsRect.width - item.scrollBounds.width;
					contentPaddingX = (0 - (getPosition(selectedIndex).x + padding.bottom))
							+ (w / 2);
				}
			}
			
			imageUrl2 = normalizeUrl(styleSheet.getBackgroundImage(""));
		}
		

		// A background color that is neither transparent nor zero fills the whole dirty rect.
		if (styleValue != Color.TRANSPARENT && styleValue != 0) {
			boundsRect.x = dirtyRect.x;
			boundsRect.y = dirtyRect.y;
			boundsRect.width = dirtyRect.width;
			boundsRect.height = dirtyRect.height;

			if (boundsRect.width > 0 && boundsRect.height > 0) {

				painter.fillRect(boundsRect,
						styleValue, 0, -1.0,
						Paint.Style.FILL);
			}
		}
		
		Drawable bg = GaeaManager.viewManager.loadDrawable(imageUrl2, HtmlPage2.getCurrentContext());

		if (bg != null && dirtyRect != null)
		{
			painter.drawDrawable(bg, painter.getCanvas(), dirtyRect, this);
		}
		
		// Without a background image, an empty carousel of type 27 whose background value is zero
		// shows a placeholder image, fitted and centered in the dirty rect.
		if (bg == null)
		{
			if (styleValue == 0 && this.getType() == 27 && this.children.size() <= 0)
			{
				if (placeholderImage == null)
					placeholderImage = new ImageHolder();
				placeholderImage.drawable = GaeaManager.viewManager.loadDrawable(ImageKind.SYSTEM_IMAGE_CANERA_PHOTO_NOPICTURE, HtmlPage2.getCurrentContext());
				if (placeholderImage.drawable != null && dirtyRect != null)
				{
					Rect2 phbounds = new Rect2(dirtyRect);
					phbounds = AppUtil.fitCenter(dirtyRect, placeholderImage.drawable.getIntrinsicWidth(), placeholderImage.drawable.getIntrinsicHeight());
					painter.drawDrawable(placeholderImage.drawable, painter.getCanvas(), phbounds, this);
				}
			}

		}
		
		// 画页面
		Rect2 drawRect = new Rect2();
		// Items are offset by the horizontal scroll contentPaddingX and the vertical
		// scrollOffsetY. An item is drawn and marked visible only if its rect overlaps dirtyRect;
		// fullyVisible means its whole height lies inside.
		int x = dirtyRect.x + padding.bottom + contentPaddingX;
		int y = dirtyRect.y + scrollOffsetY;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			Size sz = getChildSize(i);
			Point2 pos = getPosition(i);
			drawRect.x = pos.x + x;
			drawRect.y = pos.y + y;
			drawRect.width = sz.width;
			drawRect.height = sz.height;
			Rect2 newRect = Rect2.intersect(drawRect, dirtyRect);
			if (newRect.width > 0 && newRect.height > 0) {
				HtmlView2 c = getChild(i);
				c.setVisible(true);
				c.fullyVisible = newRect.height == drawRect.height;
				if (c.isVisible()) {
					c.onDraw(painter, drawRect, context, callback);
				}
			} else {
				HtmlView2 c = getChild(i);
				if (c instanceof CarouselItemView && ((CarouselItemView) c).keepVisible)
				{
				}
				c.setVisible(false);
			}	
		}

		// In label mode the indicator row is right-aligned 10 scaled pixels from the right edge.
		// When the label text is taller than a dot, the dots are centered vertically in the strip,
		// which is labelHeight tall: the text height plus 4 scaled pixels above and below.
		if (hasLabels && children.size() > 0) {
			int labelHeight = indicatorSize.height + AppUtil.scaleSize(4) * 2;

			int x2 = dirtyRect.x;
			x2 += (dirtyRect.width - (children.size() * indicatorDotSize + (children
					.size() - 1) * indicatorSpacing)) / 2;
			int y2 = dirtyRect.y + dirtyRect.height - AppUtil.scaleSize(10) - indicatorDotSize;

			if (hasLabels) {
				x2 = dirtyRect.x;
				x2 += dirtyRect.width
						- (children.size() * indicatorDotSize + (children
								.size() - 1)
								* indicatorSpacing) - AppUtil.scaleSize(10);

				if (indicatorSize.height > indicatorDotSize) {
					y2 = dirtyRect.y + dirtyRect.height
							- (labelHeight - indicatorDotSize) / 2
							- indicatorDotSize;
				}
			}

			for (int i = 0; i < children.size(); i++) {
				Rect2 indicatorRect = new Rect2();
				indicatorRect.width = (int) indicatorDotSize;
				indicatorRect.height = (int) indicatorDotSize;
				indicatorRect.x = x2;
				indicatorRect.y = y2;
				
				// Only the selected item gets a strip. It is drawn along the bottom of the item's
				// rect across the full dirty width, with the label text inset by 4 scaled pixels
				// on the left.
				if (hasLabels && this.getSelectedIndex() == i)
				{					
					int x1 = dirtyRect.x + padding.bottom + contentPaddingX;
					int y1 = dirtyRect.y + scrollOffsetY;
					
					Size sz = getChildSize(i);
					Point2 pos = getPosition(i);
					drawRect.x = pos.x + x1;
					drawRect.y = pos.y + y1;
					drawRect.width = sz.width;
					drawRect.height = sz.height;
					Rect2 newRect = Rect2.intersect(drawRect, dirtyRect);
					if (newRect.width > 0 && newRect.height > 0) {
						CarouselItemView item = (CarouselItemView) children.get(i);
						item.setVisible(true);

						if (item.isVisible()) {
							Rect2 bgRect = new Rect2(dirtyRect);
							bgRect.height = labelHeight;
							bgRect.y = drawRect.y + drawRect.height - bgRect.height;

							painter.fillRoundRect(bgRect,
									indicatorInactiveColor, 0,
									0,
									indicatorStrokeWidth, Paint.Style.FILL);

							Rect2 labelRect = new Rect2(bgRect);						
							int textPadding = AppUtil.scaleSize(4);
							labelRect.x += textPadding;
							labelRect.width -= textPadding;

							painter.drawText(item.label,
									(int) indicatorActiveColor, labelRect, 0, 50,
									indicatorSize, -1);
						}
					}
				}

				x2 = (int) (x2 + indicatorSpacing + indicatorDotSize);
			}
		}
		
		// Without labels the indicator row is centered. For 5 items with 6 pixel dots and 8 pixel
		// gaps, it is 5*6 + 4*8 = 62 pixels wide, starts (width - 62)/2 from the left, and sits 10
		// scaled pixels above the bottom.
		if (showIndicators && children.size() > 0) {
			int labelHeight = indicatorSize.height + AppUtil.scaleSize(4) * 2;

			int x2 = dirtyRect.x;
			x2 += (dirtyRect.width - (children.size() * indicatorDotSize + (children
					.size() - 1) * indicatorSpacing)) / 2;
			int y2 = dirtyRect.y + dirtyRect.height - AppUtil.scaleSize(10) - indicatorDotSize;

			if (hasLabels) {
				x2 = dirtyRect.x;
				x2 += dirtyRect.width
						- (children.size() * indicatorDotSize + (children
								.size() - 1)
								* indicatorSpacing) - AppUtil.scaleSize(10);
				if (indicatorSize.height > indicatorDotSize) {
					y2 = dirtyRect.y + dirtyRect.height
							- (labelHeight - indicatorDotSize) / 2
							- indicatorDotSize;
				}
			}

			for (int i = 0; i < children.size(); i++) {
				Rect2 indicatorRect = new Rect2();
				indicatorRect.width = (int) indicatorDotSize;
				indicatorRect.height = (int) indicatorDotSize;
				indicatorRect.x = x2;
				indicatorRect.y = y2;
				// The selected item's mark uses the active color and opacity; all others use the
				// inactive ones.
				if (indicatorStyle == INDICATOR_DOT) {
					if (this.getSelectedIndex() == i) {
						painter.fillRoundRect(indicatorRect,
								activeIndicatorColor, (int) indicatorDotSize,
								1, activeIndicatorAlpha, Paint.Style.FILL);
					} else {					
						painter.fillRoundRect(indicatorRect,
								inactiveIndicatorColor, (int) indicatorDotSize,
								1, inactiveIndicatorAlpha, Paint.Style.FILL);
					}
				} else {
					if (this.getSelectedIndex() == i) {						
						painter.fillRoundRect(indicatorRect,
								activeIndicatorColor, 0, 1,
								activeIndicatorAlpha, Paint.Style.FILL);
					} else {
						painter.fillRoundRect(indicatorRect,
								inactiveIndicatorColor, 0, 1,
								inactiveIndicatorAlpha, Paint.Style.FILL);
					}
				}
				x2 = (int) (x2 + indicatorSpacing + indicatorDotSize);
			}
		}

		// Restores both the painter clip and the canvas save count, so the clip set here does not
		// carry over to later drawing.
		painter.restoreClip(clipRect2, getPage());
		painter.getCanvas().restoreToCount(saveCount);

		clipRect.set(drawRect);

		// While flinging with a nonzero vertical offset, this posts a message carrying this view
		// to scrollHandler.
		if (flinging && scrollOffsetY != 0 && scrollHandler != null) {
			Message scrollMsg = new Message();
			scrollMsg.what = 1030;
			scrollMsg.obj = this;
			scrollHandler.sendMessage(scrollMsg);
		}

		// Keeps sending handler messages on every frame until the snap finishes.
		if (snapPending) {
			loadImageUrl();
		}
	}

	/**
	 * Styles are loaded before loadStyleFlags reads the label colors from the style sheet, and
	 * both run before reloadChildren builds the item views.
	 */
	@Override
	public void initWithParent(HtmlView2 parent, Context context) {
		this.parent = parent;
		loadStyles(node);
		styleSheet.putAll(styleMap);
		loadStyleFlags();

		reloadChildren();
	}

	/**
	 * The function is run with no arguments through the page's script engine when selection
	 * completes.
	 */
	public void setCallback(Function callback) {
		this.callback = callback;
	}

	/**
	 * Resets the per-touch state used by move and up, then passes the press, in item-local
	 * coordinates, to the first item under it that accepts it. Returns true if an item handled it
	 * or if the item hit is hidden; the carousel's own drag state is reset either way.
	 */
	@Override
	public boolean onEvent(TouchDownEvent event) {
		// With no items, every touch event is ignored.
		int count = getChildCount();
		if (count == 0)
			return false;

		moved = false;
		animating = false;

		pressPoint.x = event.x;
		pressPoint.y = event.y;

		lastTouchPoint.x = event.x;
		lastTouchPoint.y = event.y;

		touchMoved = false;
		pendingUpdate = true;
		needsRedraw = false;
		touchHandled = false;

		dragAxis = DRAG_NONE;
		touchStartTime = System.currentTimeMillis();
		lastSwipeTime = 0;
		touchEndTime = 0;
		scrollVelocity = 10;
		lastMoveDelta = 0;
		snapPending = false;
		quickFlick = false;
		flingDetected = false;
		currentSwipeStep = maxSwipeStep;

		int x = padding.bottom + contentPaddingX;
		int y = scrollOffsetY;

		Rect2 drawRect = new Rect2();
		for (int i = 0; i < count; i++) {
			Size sz = getChildSize(i);
			Point2 pos = getPosition(i);
			drawRect.x = pos.x + x;
			drawRect.y = pos.y + y;
			drawRect.width = sz.width;
			drawRect.height = sz.height;
			if (drawRect.contains(event.x, event.y)) {
				HtmlView2 c = getChild(i);
				if (!c.isVisible())
					return true;

				TouchDownEvent evt = new TouchDownEvent();
				evt.x = event.x - drawRect.x;
				evt.y = event.y - drawRect.y;
				evt.pressTask = event.pressTask;
				if (c.onEvent(evt))
					return true;
			}
		}

		return false;
	}

	/**
	 * Moves only count after a touch down on this carousel has set pendingUpdate. Each move first
	 * goes to an item under the finger, or to a docked item when the finger is in the bottom band
	 * of raw height. Once any item consumes a move, touchMoved stops later moves of the same touch
	 * from scrolling the carousel.
	 */
	@Override
	public boolean onEvent(TouchMoveEvent event) {
		int count = getChildCount();
		if (count == 0)
			return false;

		if (pendingUpdate) {
			int deltaX = Math.abs(event.x - pressPoint.x);
			int deltaY = Math.abs(event.y - pressPoint.y);

			if (touchHandled == false) {
				touchHandled = true;

				downPoint.x = event.x;
				downPoint.y = event.y;

				currentPoint.x = event.x;
				currentPoint.y = event.y;

				lastSwipeTime = System.currentTimeMillis();
			}

			int x = padding.bottom + contentPaddingX;
			int y = scrollOffsetY;

			Rect2 drawRect = new Rect2();
			
			int rH = AppConfig2.getInstance().getRawHeight();
			int sH = AppConfig2.getInstance().getScreenHeight();
			int sW = AppConfig2.getInstance().getScreenWidth();
			Rect2 threeRect = new Rect2(0, sH - rH, sW, rH);
			
			for (int i = 0; i < count; i++) {
				Size sz = getChildSize(i);
				Point2 pos = getPosition(i);
				drawRect.x = pos.x + x;
				drawRect.y = pos.y + y;
				drawRect.width = sz.width;
				drawRect.height = sz.height;
				HtmlView2 htmlView2 = getChild(i);
				if (htmlView2.isDisplayed() && (drawRect.contains(event.x, event.y)
						|| TagTypes.isDockedType(htmlView2.getType()) && threeRect.contains(event.x, event.y)))
				{
					TouchMoveEvent evt = new TouchMoveEvent();
					evt.x = event.x - drawRect.x;
					evt.y = event.y - drawRect.y;
					
					if (htmlView2.onEvent(evt)) {				
						if (htmlView2.propagateFocus(false)) {
							touchMoved = true;
						}
						
						touchMoved = true;
						return true;
					}
				}
			}

			if (touchMoved) {
				return true;
			}

			// Horizontal swipes are handled only when the content is wider than the viewport or a
			// refresh header exists. The first such move fixes the axis: |dx| >= |dy| from the
			// press point takes the drag, otherwise the rest of the touch is returned to the
			// parent.
			if ((viewportSize.width > 0 && viewportSize.width < contentSize.width)
					|| hasRefreshHeader) {
				if (dragAxis == DRAG_NONE) {
					if (deltaX >= deltaY) {
						dragAxis = DRAG_FORWARD;
					} else {
						dragAxis = DRAG_BACKWARD;
					}
				}

				if (dragAxis == DRAG_BACKWARD) {
					return false;
				}

				// Dragging right on the first item or left on the last one is refused, so the
				// carousel never scrolls past its ends.
				boolean reachedFirstChild = event.x - pressPoint.x > 0;
				boolean reachedLastChild = event.x - pressPoint.x < 0;
				if ((reachedFirstChild && selectedIndex == 0)
						|| (reachedLastChild && selectedIndex == getChildCount() - 1)) {
					return false;
				}

				moved = true;

				// needsRedraw becomes true once the recorded points are more than 3 pixels apart,
				// and then stays true for the rest of the touch; touch up uses it to decide
				// whether to change item.
				if (!needsRedraw) {
					needsRedraw = Math.abs(currentPoint.x - downPoint.x) > 3;
				}

				needRedraw = false;

				// The carousel follows the finger by the change since the previous move. A
				// positive contentPaddingX would show empty space before the first item, so it is
				// capped at 0.
				int deltaX2 = event.x - lastTouchPoint.x;
				contentPaddingX = (int) (contentPaddingX + deltaX2);

				if (contentPaddingX > 0) {
					contentPaddingX = 0;
				}

				// Lower bound: the scroll may not go past the point where the last item is
				// centered.
				if (getChildCount() > 0 && childPositions != null
						&& getPositionCount() == getChildCount()) {
					CarouselItemView lEle = (CarouselItemView) getChild(getChildCount() - 1);

					int offset = contentPaddingX
							+ (int) getPosition(getChildCount() - 1).x
							+ padding.bottom;
					offset = offset - (boundsRect.width - lEle.scrollBounds.width) / 2;

					if (offset < 0) {
						int w = boundsRect.width - lEle.scrollBounds.width;
						contentPaddingX = (0 - (getPosition(getChildCount() - 1).x
								+ padding.bottom))
								+ w / 2;
					}
				}

				HtmlPage2 page = getPage();
				if (page.syncScroll) {
					page.scrollOffsetY = scrollOffsetY;
				}

				long curTime = System.currentTimeMillis();
				// A CarouselAnimationTask thread is started on any such move while animating is
				// false.
				if (!animating && pendingUpdate) {
					new Thread(new CarouselAnimationTask(this)).start();
				}

				if (deltaX2 != 0) {
					lastMoveTime = curTime;
				}

				// When the move direction flips, downPoint and lastSwipeTime restart at this
				// point, so they describe only the movement after the reversal.
				if (lastMoveDelta == 0) {
					lastMoveDelta = deltaX2;
				} else if (((deltaX2 > 0) && (lastMoveDelta < 0))
						|| ((deltaX2 < 0) && (lastMoveDelta > 0))) {
					lastMoveDelta = deltaX2;

					lastSwipeTime = System.currentTimeMillis();
					downPoint.x = event.x;
					downPoint.y = event.y;
				}
				currentPoint.x = event.x;
				currentPoint.y = event.y;

				lastTouchPoint.x = event.x;
				lastTouchPoint.y = event.y;

				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * Decides whether the touch was a flick, passes the release to the item under it, then moves
	 * the selection by at most one item and snaps.
	 */
	@Override
	public boolean onEvent(TouchUpEvent event) {
		int count = this.getChildCount();
		if (count == 0) {
			return false;
		} else {
			this.needRedraw = false;
			this.animating = false;
			if (this.pendingUpdate) {
				this.touchEndTime = System.currentTimeMillis();
				long deltaTime = this.touchEndTime - this.touchStartTime;
				
				int deltaX = event.x - this.pressPoint.x;
				// quickFlick means the finger moved more than 10 pixels within 500 ms but never
				// registered as a drag. flingDetected means a registered drag of more than 10
				// scaled pixels within 250 ms, which lets moveSelection advance whatever the
				// distance.
				if (!this.needsRedraw && !this.touchMoved && Math.abs(deltaX) > 10 && deltaTime < 500L) {
					this.quickFlick = true;
				}
				
				if (this.needsRedraw && !this.touchMoved && Math.abs(deltaX) > AppUtil.scaleSize(10) && deltaTime < 250L) {
					this.flingDetected = true;
				}
				
				int x = this.padding.bottom + this.contentPaddingX;
				int y = this.scrollOffsetY;
				Rect2 drawRect = new Rect2();
				
				for (int i = 0; i < count; ++i) {
					Size sz = this.getChildSize(i);
					Point2 pos = this.getPosition(i);
					drawRect.x = pos.x + x;
					drawRect.y = pos.y + y;
					drawRect.width = sz.width;
					drawRect.height = sz.height;
					HtmlView2 c = this.getChild(i);
					if (c.isDisplayed() && drawRect.contains(event.x, event.y)) {
						TouchUpEvent evt = new TouchUpEvent();
						evt.x = event.x - drawRect.x;
						evt.y = event.y - drawRect.y;
						evt.pressTask = event.pressTask;
						if (c.onEvent(evt)) {
							if (c.propagateFocus(false)) {
								this.touchMoved = true;
							}
							break;
						}
					}
				}

				// Example: with bounds 360 wide, a finger moving from x 300 to 150 gives subX 150
				// >= 120, so the next item is selected and snapToSelected centers it.
				if (this.needsRedraw || this.quickFlick) {
					this.moveSelection(event.x, event.y);
					this.snapToSelected();
				}

				// Every per-touch flag is cleared so the next touch starts fresh.
				this.pendingUpdate = false;
				this.touchMoved = false;
				this.needsRedraw = false;
				this.touchHandled = false;
				this.quickFlick = false;
				this.flingDetected = false;
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Items receive clicks through the forwarded touch down and touch up events, not through this
	 * method.
	 */
	@Override
	public boolean onEvent(ClickEvent2 event) {
		return false;
	}

	/**
	 * Refuses when the finger has moved past the press point toward a missing neighbour at either
	 * end; otherwise claims the event only while a touch is pending.
	 */
	@Override
	public boolean onEvent(HoverEvent event) {
		boolean reachedFirstChild = event.x - pressPoint.x > 0;
		boolean reachedLastChild = event.x - pressPoint.x < 0;
		if ((reachedFirstChild && selectedIndex == 0)
				|| (reachedLastChild && selectedIndex == getChildCount() - 1)) {
			return false;
		}

		return pendingUpdate;
	}

	/**
	 * Busy-waits on the calling thread, requesting a redraw every 10 ms, until animating is
	 * cleared by touch down, touch up or release, or until the page's loadState becomes 2.
	 */
	public void awaitStop() {
		animating = true;

		while (animating && this.getPage().loadState != 2) {
			try {
				requestRedraw();
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Centers the selected item. Within 20 scaled distance units of center it jumps there and runs
	 * the select callback; otherwise it starts an animated snap. Does nothing while the page is
	 * not visible or when nothing is selected.
	 */
	public void snapToSelected() {
		if (!getPage().visibleFlag) {
			return;
		}

		if (selectedIndex == -1) {
			return;
		}

		moved = true;
		if (getChildCount() > 0 && childPositions != null
				&& getPositionCount() == getChildCount()) {
			if (selectedIndex >= 0 && selectedIndex < getChildCount()) {

				CarouselItemView item = (CarouselItemView) getChild(selectedIndex);

				int x = (int) getPosition(selectedIndex).x;

				int offset = contentPaddingX + x + padding.bottom;

				// Uses the same centering target as onDraw and animateScroll; offset is how far
				// the item is from its centered place. Example: padding -560, x 630 and w 60 give
				// 70 - 30 = 40.
				int w = boundsRect.width - item.scrollBounds.width;
				offset = offset - w / 2;

				if (offset != 0) {
					if (Math.abs(offset) <= AppUtil.scaleDistance(20)) {
						contentPaddingX = (0 - (x + padding.bottom)) + w / 2;
						runSelectCallback();
					} else {
						if (!destroyed) {
							snapPending = true;
							loadImageUrl();
						}
					}
				}
			}
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Keeps each item's index equal to its position in the list; rerun after any change to the
	 * list.
	 */
	public void updateChildIndices() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			CarouselItemView item = (CarouselItemView) getChild(i);
			item.setIndex(i);
		}
	}

	/**
	 * Returns the live children list itself.
	 */
	public List getItems() {
		return children;
	}

	/**
	 * Rebuilds the item views from the node's children. Only nodes of tag type 26 become items;
	 * each is initialized with this view as parent and appended. Selection resets to the first
	 * item, or to -1 when there are none, which drops any earlier selection.
	 */
	public void reloadChildren() {
		hasLabels = false;

		clearChildViews();
		HtmlNode htmlNode = this.node;
		int nChildNodeCount = htmlNode.getChildCount();
		// Add our child nodes as real subviews
		HtmlNode childNode;
		if (nChildNodeCount >= 0) {
			// The position and size lists are created empty; onLayout fills them, and code that
			// reads them first checks that their size matches the child count.
			childPositions = new ArrayList(nChildNodeCount);
			childSizes = new ArrayList(nChildNodeCount);
			HtmlView2 child;

			for (int i = 0; i < nChildNodeCount; i++) {
				childNode = htmlNode.getChild(i);
				if (childNode.getTagType() == 26) {
					child = ElementFactory.createView(childNode);
					if (child != null) {
						child.initWithParent(this,
								GaeaManager.getAppContext());
						addChild(-1, child);
					}
				}
			}
		}

		if (getChildCount() > 0) {
			selectedIndex = 0;
		} else {
			selectedIndex = -1;
		}

		updateHasLabels();
		updateChildIndices();
	}

	/**
	 * Rebuilds the items after the node tree changes and requests layout and repaint. Because
	 * reloadChildren resets selection to 0 and contentPaddingX goes back to 0, the carousel shows
	 * its first item afterwards.
	 */
	public void refreshAfterChange() {
		loaded = false;
		reloadChildren();

		RedrawRequest request = new RedrawRequest();
		request.needLayout = true;
		request.needRepaint = true;
		refreshView(request);
		contentPaddingX = 0;
	}

	/**
	 * Runs the callback function with no arguments if it is set and the page has a script engine;
	 * otherwise parses onSelectScript. Nothing runs when neither exists.
	 */
	public void runSelectCallback() {
		HtmlPage2 htmlPage = getPage();
		if (callback != null) {
			JScript js = htmlPage.getJScript();

			if (js != null) {

				js.callJSFunction(callback, new Object[0]);

			}
		} else if (onSelectScript != null && onSelectScript.length() > 0) {
			htmlPage.jsScript.parseScript(String.valueOf(onSelectScript), false);
		}
	}

	/**
	 * Moves contentPaddingX one step toward the centered position of the selected item and
	 * requests a redraw; callers repeat this until snapPending clears. Returns early while layout
	 * data is missing or the selection is out of range.
	 */
	public void animateScroll() {
		if (getChildCount() <= 0 || childPositions == null
				|| getPositionCount() != getChildCount()) {
			return;
		}

		if (selectedIndex < 0 || selectedIndex >= getChildCount()) {
			return;
		}

		CarouselItemView item = (CarouselItemView) getChild(selectedIndex);

		int x = (int) getPosition(selectedIndex).x;
		int offset = contentPaddingX + x + padding.bottom;

		int w = boundsRect.width - item.scrollBounds.width;
		offset = offset - w / 2;

		int newPadding = (0 - (x + padding.bottom)) + w / 2;

		// A positive offset means the item is right of center, so the content moves left. Example:
		// padding -560, target -600, step 36: next -596, then -632, which is clamped to -600.
		if (offset > 0) {
			contentPaddingX -= currentSwipeStep;

			currentSwipeStep -= swipeDecay;

			if (currentSwipeStep <= swipeDecay) {
				currentSwipeStep = swipeDecay;
			}

			if (contentPaddingX <= newPadding) {
				contentPaddingX = newPadding;
				currentSwipeStep = maxSwipeStep;
				snapPending = false;

				// On arrival, a ViewEvent for this view is posted to MessageDispatcher, but only
				// when there is a callback or script to run.
				if ((callback != null) || (onSelectScript != null &&
						(onSelectScript.length() > 0))) {
					ViewEvent evt2 = new ViewEvent();
					evt2.view = this;

					MessageDispatcher.getInstance().post(0, evt2, GaeaManager.getAppContext());
				}
			}
		} else {
			// With a zero or negative offset the content moves right toward the target and is
			// clamped on reaching it; a zero offset adds one step and is then clamped back in
			// place.
			contentPaddingX += currentSwipeStep;

			currentSwipeStep -= swipeDecay;

			if (currentSwipeStep <= swipeDecay) {
				currentSwipeStep = swipeDecay;
			}

			if (contentPaddingX >= newPadding) {
				contentPaddingX = newPadding;
				currentSwipeStep = maxSwipeStep;
				snapPending = false;

				if ((callback != null) || (onSelectScript != null &&
						(onSelectScript.length() > 0))) {
					ViewEvent evt2 = new ViewEvent();
					evt2.view = this;

					MessageDispatcher.getInstance().post(0, evt2, GaeaManager.getAppContext());
				}
			}
		}

		requestRedraw();
	}

	public Function getCallback() {
		return callback;
	}

	/**
	 * onDraw uses this flag to choose between the centered and the right-aligned indicator layout.
	 */
	public void updateHasLabels() {
		hasLabels = false;

		for (int i = 0; i < children.size(); ++i) {
			CarouselItemView item = (CarouselItemView) children.get(i);
			if (item.label != null && item.label.length() > 0) {
				hasLabels = true;
				break;
			}
		}
	}

	/**
	 * Moves selectedIndex by one in the direction the finger went, when the horizontal travel from
	 * the press point is at least a third of the bounds width or a fling was detected. A finger
	 * moving left (pressPoint.x - mx >= 0) selects the next item. The index stays put at either
	 * end; returns the resulting index, or -1 when nothing is selected.
	 */
	public int moveSelection(int mx, int my) {
		if (selectedIndex == -1) {
			return selectedIndex;
		}

		int subX = pressPoint.x - mx;

		int abs = Math.abs(subX);
		if (subX >= 0) {
			if (abs >= boundsRect.width / 3 || flingDetected) {
				if (selectedIndex + 1 < getChildCount()) {
					selectedIndex = selectedIndex + 1;
				}
			}
		} else {
			if (abs >= boundsRect.width / 3 || flingDetected) {
				if (selectedIndex - 1 >= 0) {
					selectedIndex = selectedIndex - 1;
				}
			}
		}

		return selectedIndex;
	}

	/**
	 * Views and node children must stay aligned. The view and its own node are removed before
	 * the item is released and everything is rebuilt.
	 */
	public void removeChild(HtmlView2 child) {
		// onChangeScript runs before the search, even if the child is not found.
		if (onChangeScript != null && onChangeScript.length() > 0) {
			getPage().jsScript
					.parseScript(String.valueOf(onChangeScript), false);
		}

		CarouselItemView item;
		for (int i = 0; i < children.size(); i++) {
			item = (CarouselItemView) children.get(i);
			// Items are matched with equals, and only the first match is removed.
			if (child.equals(item)) {
				removeChild(i);

				node.children.remove(item.node);

				item.release();
				refreshAfterChange();
				break;
			}
		}
	}

	/**
	 * Wraps the parsed html in a new node of tag type 26 under this carousel's node. The parsed
	 * root's attributes become the new node's attributes, and the root's children are moved into
	 * it. An index from 0 to the item count minus one inserts at that place in the node's child
	 * list; any other index appends. If the html yields no root, nothing changes, but true is
	 * still returned.
	 */
	public boolean addItem(String html, int index) {
		HtmlPage2 htmlPage = this.getPage();

		HtmlNode htmlNode = new HtmlNode(htmlPage.getDocument(), node,
				0, 0);
		htmlNode.type = 26;
		htmlNode.children.clear();

		HtmlParser parser = new HtmlParser(this.getPage());
		parser.loadXHtml(html);

		HtmlNode rootNode = parser.getRootNode();

		if (rootNode != null) {
			htmlNode.attributes = rootNode.getAttributes();
			int count = rootNode.getChildCount();
			for (int i = 0; i < count; i++) {
				HtmlNode child = rootNode.getChild(i);
				child.parent = htmlNode;
				child.document = htmlPage.getDocument();
				htmlNode.children.add(child);
			}

			if (index >= 0 && index < getChildCount()) {
				node.children.add(index, htmlNode);
			} else {
				node.children.add(htmlNode);
			}

			refreshAfterChange();
			htmlPage.refreshCurrent();
		}

		return true;
	}

	@Override
	public boolean requestFocus(boolean allowFocus) {
		// Stores the current selection the first time focus is requested with allowFocus and at
		// least one item; once set to a non-negative index, it is not changed here.
		if (focusedIndexBeforeTouch < 0) {
			if (allowFocus && getChildCount() > 0) {
				focusedIndexBeforeTouch = selectedIndex;
			} else {
				focusedIndexBeforeTouch = -1;
			}
		}

		return super.requestFocus(allowFocus);
	}

	/**
	 * Tears down in order: unregisters, marks the view destroyed so no new snap starts, releases
	 * and drops every item, recycles the placeholder and cancels the auto play timer. children is
	 * null afterwards.
	 */
	@Override
	public void release() {
		ViewManager.getInstance().unregister(this);

		destroyed = true;
		snapPending = false;
		animating = false;

		if (children != null) {
			int count = getChildCount();
			HtmlView2 c;
			for (int i = 0; i < count; i++) {
				c = getChild(i);

				if (c != null) {
					c.release();
				}
			}

			clearChildViews();
			children = null;
		}

		if (placeholderImage != null) {
			placeholderImage.recycle();
			placeholderImage = null;
		}

		animating = false;
		if (autoPlayTimer != null) {
			autoPlayTimer.cancel();
			autoPlayTimer = null;
		}
	}

	/**
	 * Replaces all items with the top-level nodes of the given html and keeps str as the node's
	 * innerHtml. A parse failure is only logged. If no root results, the method returns with the
	 * node's children already cleared and the views untouched.
	 */
	public void setInnerHtml3(String str) {
		node.children.clear();
		popupTarget = str;

		String html = wrapInnerHtml(str);

		node.innerHtml = str;
		innerHtmlParser = new HtmlParser(getPage());
		if (!innerHtmlParser.loadXHtml(html)) {
			Log.e("BlockView", "setInnerHtml(): loadXHtml Error!");
		}

		HtmlNode rootNode = innerHtmlParser.getRootNode();
		if (rootNode == null)
			return;

		clearChildren();
		childPositions = new ArrayList();
		childSizes = new ArrayList();

		node.children.clear();
		node.innerHtml = str;
		int count = rootNode.getChildCount();
		// An empty result resets the scroll and refreshes; otherwise the nodes are reparented to
		// this node and the items rebuilt.
		if (count <= 0) {
			resetScroll();

			RedrawRequest request = new RedrawRequest();
			request.needLayout = true;
			request.needRepaint = true;
			refreshView(request);

		} else {
			for (int i = 0; i < count; ++i) {
				HtmlNode child = rootNode.getChild(i);
				child.parent = node;

				node.children.add(child);
			}

			refreshAfterChange();
		}
	}

	/**
	 * Removes the view and its own node to keep them aligned. The removed view is not released
	 * here.
	 */
	public boolean removeItem(int index) {
		// Returns false for an index outside 0 to count minus one. Unlike removeChild, this runs
		// no change script.
		if (index < 0 || index >= getChildCount()) {
			return false;
		}

		HtmlView2 item = (HtmlView2) children.remove(index);
		node.children.remove(item.node);

		refreshAfterChange();

		return true;
	}

	/**
	 * A direct neighbour of the current item is reached with an animated snap, after clearing
	 * every item's keepVisible flag. Any other index jumps at once by setting contentPaddingX to
	 * its centered value and runs the select callback only if the index changed. Out-of-range
	 * indexes are ignored.
	 */
	public void selectItem(int index) {
		if (index < 0 || index >= getChildCount()) {
			return;
		}

		if ((index - 1 == selectedIndex) || (index + 1 == selectedIndex)) {
			selectedIndex = index;

			for (HtmlView2 hv : (ArrayList<HtmlView2>) children) {
				if (hv instanceof CarouselItemView) {
					((CarouselItemView) hv).keepVisible = false;
				}
			}

			snapToSelected();
			return;
		}

		boolean fireSelectCallback = false;
		if (selectedIndex != index) {
			fireSelectCallback = true;
		}

		selectedIndex = index;

		if (getChildCount() > 0 && childPositions != null
				&& getPositionCount() == getChildCount()) {
			if (selectedIndex >= 0 && selectedIndex < getChildCount()) {

				CarouselItemView item = (CarouselItemView) getChild(selectedIndex);

				int x = (int) getPosition(selectedIndex).x;

				int w = boundsRect.width - item.scrollBounds.width;
				contentPaddingX = (0 - (x + padding.bottom)) + w / 2;

				requestRedraw();
			}
		}

		if (fireSelectCallback) {
			runSelectCallback();
		}
	}
	
	@Override
	public void onUnload() {
		super.onUnload();
	}
	
	/**
	 * Reads the label style. The text color defaults to the foreground color, the strip color to
	 * the background color and the strip stroke value to 0.5. The text size starts at 20, then the
	 * resource default and the style-sheet scaling are applied.
	 */
	@Override
	public void loadStyleFlags() {		
		int activeColor = ColorDefaults.FOREGROUND;
		activeColor = this.styleSheet.getDescriptionColor(activeColor);
		this.indicatorActiveColor = activeColor;
		
		float strokeWidth = 0.5f;
		strokeWidth = this.styleSheet.getDescriptionBackgroundOpacity(strokeWidth);
		this.indicatorStrokeWidth = strokeWidth;
		
		int inactiveColor = ColorDefaults.BACKGROUND;
		inactiveColor = this.styleSheet.getDescriptionBackgroundColor(inactiveColor);
		this.indicatorInactiveColor = inactiveColor;
		
		int defaultTextSize = 20;
		defaultTextSize = StringResources.defaults.getTextSize(defaultTextSize);
		
		defaultTextSize = this.styleSheet.getScaledFontSize(defaultTextSize, this.isScaled());
		this.indicatorSize = new TextStyle(8, defaultTextSize);
	}
	

	/** The last touch was a short, quick move: the carousel flips a whole item. */
	public boolean quickFlick;
}
