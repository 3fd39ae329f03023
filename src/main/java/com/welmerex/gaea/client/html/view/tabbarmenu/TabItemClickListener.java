package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.view.View;

/**
 * A tapped bar item: becomes the selected one and opens its page or sub-page; the view's id is
 * the item's index.
 */
class TabItemClickListener implements View.OnClickListener {
	final TabbarmenuLayout layout;

	TabItemClickListener(TabbarmenuLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.selectedPosition = v.getId();
		layout.resetAllItems(v);
	}
}
