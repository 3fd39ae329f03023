package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.welmerex.gaea.client.html.HtmlPage2;

/**
 * Holds a page's main view between its left and right side-menu pages. Opening a side menu slides
 * the main view aside (menu type 0) or slides the menu in over it (any other type); a tap on the
 * part of the main view still showing closes the menu.
 */
public class SlidingMenu extends ViewGroup {
	private static final int DURATION = 300;

	private final int menuType;
	private final Scroller scroller;

	private View leftView;
	private View centerView;
	private View rightView;
	private HtmlPage2 leftPage;
	private HtmlPage2 centerPage;
	private HtmlPage2 rightPage;
	/** Widths of the side menus. */
	private int leftWidth;
	private int rightWidth;
	/** Extra shift of the right menu against the main view's offset. */
	private int rightShift;
	/** How far the main view is moved: positive while the left menu shows, negative for the right. */
	private int offset;

	public SlidingMenu(Context context, int menuType) {
		super(context);
		this.menuType = menuType;
		this.scroller = new Scroller(context);
	}

	/** Puts the left menu page's view in; offset is the menu's width, 0 for four fifths of the screen. */
	public void setLeftView(View view, int menuOffset, HtmlPage2 page) {
		leftView = replace(leftView, view);
		leftWidth = menuOffset;
		leftPage = page;
	}

	public void setCenterView(View view, HtmlPage2 page) {
		centerView = replace(centerView, view);
		centerPage = page;
	}

	/** Puts the right menu page's view in; dx shifts it against the main view. */
	public void setRightView(View view, int menuOffset, int dx, HtmlPage2 page) {
		rightView = replace(rightView, view);
		rightWidth = menuOffset;
		rightShift = dx;
		rightPage = page;
	}

	private View replace(View old, View view) {
		if (old != null) {
			removeView(old);
		}
		if (view != null) {
			// the main view is always added last, so it is drawn over the menus
			addView(view, view == centerView || centerView == null ? -1 : indexOfChild(centerView));
		}
		return view;
	}

	public void openLeft() {
		if (leftView != null) {
			slideTo(menuWidth(leftWidth));
		}
	}

	public void openRight() {
		if (rightView != null) {
			slideTo(-menuWidth(rightWidth));
		}
	}

	/** Slides the main view back over both menus. */
	public void close() {
		slideTo(0);
	}

	public boolean isOpen() {
		return offset != 0;
	}

	private int menuWidth(int width) {
		return width > 0 ? width : getWidth() * 4 / 5;
	}

	private void slideTo(int target) {
		scroller.forceFinished(true);
		scroller.startScroll(offset, 0, target - offset, 0, DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			offset = scroller.getCurrX();
			requestLayout();
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		measureView(centerView, width, height);
		measureView(leftView, menuWidth(leftWidth), height);
		measureView(rightView, menuWidth(rightWidth), height);
	}

	private static void measureView(View view, int width, int height) {
		if (view != null) {
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		boolean push = menuType == 0;
		if (leftView != null) {
			int w = menuWidth(leftWidth);
			int x = push || offset <= 0 ? 0 : offset - w;
			leftView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
			leftView.layout(x, 0, x + w, height);
		}
		if (rightView != null) {
			int w = menuWidth(rightWidth);
			int x = (push || offset >= 0 ? width - w : width + offset) + (offset < 0 ? rightShift : 0);
			rightView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
			rightView.layout(x, 0, x + w, height);
		}
		if (centerView != null) {
			int x = push ? offset : 0;
			centerView.layout(x, 0, x + width, height);
			if (!push && offset != 0) {
				// an overlaid menu is drawn over the main view
				(offset > 0 ? leftView : rightView).bringToFront();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (offset == 0 || event.getAction() != MotionEvent.ACTION_DOWN) {
			return false;
		}
		float x = event.getX();
		// a touch on the part of the main view left showing closes the open menu
		return offset > 0 ? x > offset : x < getWidth() + offset;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (offset != 0 && event.getAction() == MotionEvent.ACTION_UP) {
			close();
		}
		return offset != 0;
	}
}
