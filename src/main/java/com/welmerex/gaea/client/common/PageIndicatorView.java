/*
 * Custom view that draws a vertical column of dot bitmaps, one per page, using a different
 * drawable for the current page. Dots are 6 dp square with 8 dp gaps, placed 17 dp in from the
 * right of a rectangle the size of the configured screen, not the size of the view. setTotalPage
 * and setCurrentPage change the count and the selection and ask for a redraw.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.util.AppUtil;

public class PageIndicatorView extends View {
	/**
	 * -1 means no page is selected, so no dot is highlighted until setCurrentPage picks one.
	 */
	private int currentPage = -1;
	private int totalPages = 0;
	Paint paint = new Paint (Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	Rect viewBounds = new Rect(0,0,AppConfig2.getInstance().screenWidth,AppConfig2.getInstance().screenHeight);
	Rect pageBounds = new Rect();
	Bitmap pageBitmap;
	
	private LinearLayout parentLayout;
	private int parentIndex;

	public PageIndicatorView(Context context) {
		super(context);
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		int left,top,width,height;
		
		width = AppUtil.dipToPx(6);
		height = AppUtil.dipToPx(6);
		int padding = AppUtil.dipToPx(8);
		left = viewBounds.width() - AppUtil.dipToPx(17);
		int temp = totalPages * width;
		temp+= (totalPages-1)*padding;
		// Drawing starts at the vertically centred position minus the column's whole height. For 3
		// pages at 1 px per dp, 3*6 + 2*8 = 34, so the first dot sits 34 px above where a single
		// centred dot would.
		top = (viewBounds.height() - height)/2 - temp;
		
		int draw = 0;
		while (draw < totalPages) {
			int resId = AppUtil.getResourceId(this.getContext(), "R.drawable.exmobi_round");
			if (draw == this.currentPage) {
				resId = AppUtil.getResourceId(this.getContext(), "R.drawable.exmobi_round_current");
			}
			
			pageBounds.left = left;
			pageBounds.top = top;
			pageBounds.right = pageBounds.left + width;
			pageBounds.bottom = pageBounds.top + height;
			
			pageBitmap = BitmapFactory.decodeResource(getResources(), resId);
			canvas.drawBitmap(pageBitmap, null, pageBounds, paint);
			// Each step moves down by the dot size plus the gap; width is used here and equals
			// height.
			top+=width + padding;
			draw++;
		}
	}
	
	public void setCurrentPage(int currentPage) {
		// Out-of-range indexes and repeats are ignored, so a redraw happens only on a real change.
		// The total must be set first, or every index is rejected.
		if (currentPage>=0 && currentPage<totalPages && this.currentPage!=currentPage) {
			this.currentPage = currentPage;
			invalidate();
		}
	}
	
	public void setCurrentPage(LinearLayout ll, int index, int currentPage) {
		
		// Records the given layout and index, then applies the same check as the single-argument
		// setCurrentPage.
		this.parentLayout = ll;
		this.parentIndex = index;
		if (currentPage>=0 && currentPage<totalPages && this.currentPage!=currentPage) {
			this.currentPage = currentPage;
			invalidate();
		}
	}
	
	public void setTotalPage(int totalPages) {
		this.totalPages = totalPages;
		// The selection is clamped down when the page count shrinks: current 4 with a new total of
		// 3 becomes 2, and a total of 0 makes it -1.
		if (this.currentPage>=this.totalPages) {
			this.currentPage = this.totalPages-1;
		}
		invalidate();
	}
	
}
