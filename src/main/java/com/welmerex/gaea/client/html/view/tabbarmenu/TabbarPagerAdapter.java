package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import android.support.v4.view.PagerAdapter;

/**
 * The pages of the popup grid: one grid view per page.
 */
class TabbarPagerAdapter extends PagerAdapter {
	private final ArrayList pages;

	TabbarPagerAdapter(Context context, ArrayList pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = (View) pages.get(position);
		if (page.getParent() == null) {
			container.addView(page);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
