package com.welmerex.photoview;

import android.view.View;

import android.support.v4.view.ViewPager;

/**
 * Page-turn look for the preview pager: the page leaving to the left stays put and fades and
 * shrinks, while the incoming page slides over it.
 */
public class PageTransformer implements ViewPager.PageTransformer {
	static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		int width = page.getWidth();
		if (position < -1 || position > 1) {
			page.setAlpha(0);
		} else if (position <= 0) {
			page.setAlpha(1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			page.setAlpha(1 - position);
			page.setTranslationX(width * -position);
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
