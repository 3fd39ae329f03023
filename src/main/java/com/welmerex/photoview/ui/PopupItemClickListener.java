package com.welmerex.photoview.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a row of the page list popup jumps the preview to that page (row i is page i + 1).
 */
class PopupItemClickListener implements AdapterView.OnItemClickListener {
	final PreviewPagePopup popup;

	PopupItemClickListener(PreviewPagePopup popup) {
		this.popup = popup;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		popup.dismiss();
		if (popup.context instanceof ViewPagerActivity) {
			ViewPagerActivity activity = (ViewPagerActivity) popup.context;
			if (position + 1 != activity.currentPage) {
				activity.preloadNeeded = false;
				activity.loadPage(position + 1);
			}
		}
	}
}
