// Stand-in for the support library's ViewPager: a small working replacement that pages
// horizontally between the pages its PagerAdapter builds.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the adapter's pages side by side, one pager width apart, keeps the current page and
 * {@link #setOffscreenPageLimit(int)} pages on each side of it built, and moves between them by
 * dragging or by {@link #setCurrentItem(int)}.
 */
public class ViewPager extends ViewGroup {
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	private static final int SETTLE_DURATION = 300;
	private static final int MIN_FLING_VELOCITY = 400;

	/** Told of the pager's movement: scroll offsets, the page selected, and drag/settle state. */
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	/** Changes a page's look from its position relative to the current one (-1 left, 0 shown, 1 right). */
	public interface PageTransformer {
		void transformPage(View page, float position);
	}

	/** A built page: the adapter's key object and its position. */
	private static class ItemInfo {
		Object object;
		int position;
	}

	private PagerAdapter adapter;
	private final List<ItemInfo> items = new ArrayList<ItemInfo>();
	private int curItem;
	private int offscreenPageLimit = 1;
	private OnPageChangeListener pageChangeListener;
	private PageTransformer pageTransformer;
	private boolean reverseDrawingOrder;
	private int scrollState = SCROLL_STATE_IDLE;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private float lastMotionX;
	private float initialMotionX;
	private float initialMotionY;
	private boolean dragging;
	/** Only the first layout reports the scroll position, as the support library's pager does. */
	private boolean firstLayout = true;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}
	};

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public void setAdapter(PagerAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
			for (ItemInfo ii : items) {
				adapter.destroyItem(this, ii.position, ii.object);
			}
			items.clear();
			removeAllViews();
		}
		adapter = newAdapter;
		curItem = 0;
		scrollTo(0, 0);
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			populate();
		}
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return curItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, getWidth() > 0);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		if (adapter == null || adapter.getCount() <= 0) {
			return;
		}
		if (item < 0) {
			item = 0;
		} else if (item >= adapter.getCount()) {
			item = adapter.getCount() - 1;
		}
		boolean changed = item != curItem;
		curItem = item;
		populate();
		int destX = item * getPageWidth();
		if (smoothScroll) {
			smoothScrollTo(destX);
		} else {
			scroller.abortAnimation();
			scrollTo(destX, 0);
			pageScrolled(getScrollX());
		}
		if (changed && pageChangeListener != null) {
			pageChangeListener.onPageSelected(item);
		}
	}

	public void setOffscreenPageLimit(int limit) {
		if (limit < 1) {
			limit = 1;
		}
		if (limit != offscreenPageLimit) {
			offscreenPageLimit = limit;
			populate();
		}
	}

	public int getOffscreenPageLimit() {
		return offscreenPageLimit;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		this.reverseDrawingOrder = reverseDrawingOrder;
		this.pageTransformer = transformer;
		setChildrenDrawingOrderEnabled(transformer != null);
		pageScrolled(getScrollX());
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		return reverseDrawingOrder ? childCount - 1 - i : i;
	}

	private int getPageWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	/** Builds the pages within the kept range of the current one and destroys the rest. */
	private void populate() {
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		int start = Math.max(0, curItem - offscreenPageLimit);
		int end = Math.min(count - 1, curItem + offscreenPageLimit);
		for (int i = items.size() - 1; i >= 0; i--) {
			ItemInfo ii = items.get(i);
			if (ii.position < start || ii.position > end) {
				items.remove(i);
				adapter.destroyItem(this, ii.position, ii.object);
			}
		}
		for (int pos = start; pos <= end; pos++) {
			if (infoForPosition(pos) == null) {
				ItemInfo ii = new ItemInfo();
				ii.position = pos;
				ii.object = adapter.instantiateItem(this, pos);
				items.add(ii);
			}
		}
		requestLayout();
	}

	private ItemInfo infoForPosition(int position) {
		for (ItemInfo ii : items) {
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : items) {
			if (adapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	/** Drops or moves pages the adapter reports as gone or moved, then rebuilds the range. */
	private void dataSetChanged() {
		int count = adapter.getCount();
		for (int i = items.size() - 1; i >= 0; i--) {
			ItemInfo ii = items.get(i);
			int newPos = adapter.getItemPosition(ii.object);
			if (newPos == PagerAdapter.POSITION_UNCHANGED) {
				continue;
			}
			if (newPos == PagerAdapter.POSITION_NONE) {
				items.remove(i);
				adapter.destroyItem(this, ii.position, ii.object);
			} else {
				ii.position = newPos;
			}
		}
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).position >= count) {
				ItemInfo ii = items.remove(i);
				adapter.destroyItem(this, ii.position, ii.object);
			}
		}
		if (curItem >= count) {
			curItem = Math.max(0, count - 1);
			scrollTo(curItem * getPageWidth(), 0);
		}
		populate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = width - getPaddingLeft() - getPaddingRight();
		int childHeight = height - getPaddingTop() - getPaddingBottom();
		int ws = MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY);
		int hs = MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(ws, hs);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			scroller.abortAnimation();
			scrollTo(curItem * getPageWidth(), 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pageWidth = getPageWidth();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo ii = adapter == null ? null : infoForChild(child);
			if (ii == null || child.getVisibility() == GONE) {
				continue;
			}
			int left = getPaddingLeft() + ii.position * pageWidth;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		if (firstLayout) {
			pageScrolled(getScrollX());
		}
		firstLayout = false;
	}

	private void setScrollState(int state) {
		if (scrollState != state) {
			scrollState = state;
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	private void smoothScrollTo(int destX) {
		int sx = getScrollX();
		int dx = destX - sx;
		if (dx == 0) {
			setScrollState(SCROLL_STATE_IDLE);
			pageScrolled(sx);
			return;
		}
		setScrollState(SCROLL_STATE_SETTLING);
		scroller.startScroll(sx, 0, dx, 0, SETTLE_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			pageScrolled(scroller.getCurrX());
			invalidate();
			return;
		}
		if (scrollState == SCROLL_STATE_SETTLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	/** Reports the scroll position to the listener and the transformer. */
	private void pageScrolled(int scrollX) {
		int pageWidth = getPageWidth();
		if (pageWidth <= 0) {
			return;
		}
		int position = scrollX / pageWidth;
		int offsetPixels = scrollX - position * pageWidth;
		float offset = (float) offsetPixels / pageWidth;
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, offset, offsetPixels);
		}
		if (pageTransformer != null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				float transformPos = (float) (child.getLeft() - getPaddingLeft() - scrollX) / pageWidth;
				pageTransformer.transformPage(child, transformPos);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialMotionX = lastMotionX = ev.getX();
			initialMotionY = ev.getY();
			dragging = scrollState == SCROLL_STATE_SETTLING;
			if (dragging) {
				scroller.abortAnimation();
				setScrollState(SCROLL_STATE_DRAGGING);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - initialMotionX);
			float dy = Math.abs(ev.getY() - initialMotionY);
			if (dx > touchSlop && dx > dy) {
				startDrag(ev.getX());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	private void startDrag(float x) {
		dragging = true;
		lastMotionX = x;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		setScrollState(SCROLL_STATE_DRAGGING);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			initialMotionX = lastMotionX = ev.getX();
			initialMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - initialMotionX) > touchSlop) {
				startDrag(ev.getX());
			}
			if (dragging) {
				float deltaX = lastMotionX - ev.getX();
				lastMotionX = ev.getX();
				int maxX = (adapter.getCount() - 1) * getPageWidth();
				int newX = (int) Math.max(0, Math.min(maxX, getScrollX() + deltaX));
				scrollTo(newX, 0);
				pageScrolled(newX);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				int pageWidth = Math.max(1, getPageWidth());
				int target = (getScrollX() + pageWidth / 2) / pageWidth;
				if (Math.abs(velocity) > MIN_FLING_VELOCITY) {
					int basePage = getScrollX() / pageWidth;
					target = velocity < 0 ? basePage + 1 : basePage;
				}
				endDrag();
				settleTo(target);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				endDrag();
				settleTo(curItem);
			}
			break;
		}
		return true;
	}

	private void endDrag() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/** Selects the page a drag ended on and scrolls to rest on it. */
	private void settleTo(int target) {
		target = Math.max(0, Math.min(adapter.getCount() - 1, target));
		boolean changed = target != curItem;
		curItem = target;
		populate();
		if (changed && pageChangeListener != null) {
			pageChangeListener.onPageSelected(target);
		}
		smoothScrollTo(target * getPageWidth());
	}
}
